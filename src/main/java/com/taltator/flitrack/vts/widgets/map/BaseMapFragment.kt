/*
 * Hosts one map that runs on either Google Maps or osmdroid, with the choice read from
 * VTSApplication's mapProvider at each call. onViewCreated calls initMapFragment, which puts a
 * child map fragment into the container. That fragment calls back setupGoogleMap or setupOsmMap,
 * which store the map, build the marker clusterer, wire tap handling and then run onMapInitialized
 * and mapLoaded. Most later methods branch on the provider: vehicle markers go through the cluster
 * managers, geofence shapes are kept in per-provider lists for clearOverlays and setShapesVisible,
 * and taps are handed to callbacks that subclasses set. Many methods assume the setup callback has
 * already run, since the OSM branches read the lateinit mapView and several Google branches use
 * !!.
 */
package com.taltator.flitrack.vts.widgets.map

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.taltator.cartrack.vts.BuildConfig
import com.taltator.cartrack.vts.R
import com.taltator.flitrack.vts.extra.AppConstants
import com.taltator.flitrack.vts.extra.ScreenHelper
import com.taltator.flitrack.vts.extra.ImageHelper
import com.taltator.flitrack.vts.extra.MapProvider
import com.taltator.flitrack.vts.extra.MapProvider.MAP_PROVIDER_GOOGLE
import com.taltator.flitrack.vts.extra.MapProvider.MAP_PROVIDER_OSM
import com.taltator.flitrack.vts.extra.MapProviderFactory
import com.taltator.flitrack.vts.extra.VTSApplication
import com.taltator.flitrack.vts.models.MapTypeBean
import com.taltator.flitrack.vts.widgets.BaseFragment
import com.taltator.flitrack.vts.widgets.map.google.BaseGoogleMapFragment
import com.taltator.flitrack.vts.widgets.map.google.GoogleClusterManager
import com.taltator.flitrack.vts.widgets.map.google.GoogleMapCallback
import com.taltator.flitrack.vts.widgets.map.osm.BaseOsmFragment
import com.taltator.flitrack.vts.widgets.map.osm.OsmClusterManager
import com.taltator.flitrack.vts.widgets.map.osm.OsmMapCallback
import org.osmdroid.bonuspack.clustering.StaticCluster
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.util.StorageUtils
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.TilesOverlay
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow
import org.osmdroid.views.overlay.infowindow.InfoWindow
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint
import org.osmdroid.views.overlay.Marker as OsmMarker
import org.osmdroid.views.overlay.Polygon as OsmPolygon
import org.osmdroid.views.overlay.Polyline as OsmPolyline
import java.util.ArrayList

/**
 * Subclasses supply the container view id and onMapInitialized, and may override onMapLoaded and
 * pauseMap. The class itself receives the setup callbacks from the child map fragment and the
 * Google cluster tap events.
 */
abstract class BaseMapFragment:BaseFragment(),OsmMapCallback,GoogleMapCallback,MapCallback,
    ClusterManager.OnClusterItemClickListener<VehicleMarkerItem>,
    ClusterManager.OnClusterClickListener<VehicleMarkerItem> {

    /**
     * Set only in setupOsmMap. Any OSM branch that runs before that callback throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mapView: MapView

    /**
     * Null until setupGoogleMap runs. Google branches that use ?. do nothing before then, and
     * those that use !! throw.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Set by initMapFragment to the child fragment of the active provider. setupGoogleMap casts it
     * to BaseGoogleMapFragment, so under Google it must be that type.
     */
    private lateinit var mapFragment: Fragment
    /**
     * The renderer built on clusterManager; setClusteringEnabled switches Google clustering
     * through it.
     */
    private var markerManager: GoogleClusterManager? = null
    /**
     * Receives Google marker taps and camera-idle events, and routes item and cluster taps back to
     * this class.
     */
    private var clusterManager: ClusterManager<VehicleMarkerItem>? = null
    /**
     * The osmdroid clusterer. resetClusters replaces it with a new instance, so callers should
     * fetch it through getOsmClusterer each time rather than keep an old reference.
     */
    private var osmClusterer: OsmClusterManager? = null
    /**
     * These callbacks are read when each event happens, so setting them after the map is ready
     * still takes effect.
     */
    private var onMapReadyCallback:(() -> Unit)? = null
    private var onMarkerClickCallback: ((Any) -> Unit)? = null
    private var onClusterClickCallback: ((ArrayList<String>) -> Unit)? = null
    private var onMapClickCallback: ((LatLng) -> Unit)? = null
    /**
     * The OSM zoom that saveZoom records before a tile layer swap and restoreZoom applies again.
     */
    private var savedZoom=0.0

    /**
     * Google geofence and segment shapes, kept so clearOverlays and setShapesVisible can reach
     * them. They are null until initMapFragment runs, and methods that use !! on them throw before
     * then.
     */
    private var googleCircles: ArrayList<Circle>? = null
    private var googlePolylines: ArrayList<Polyline>? = null
    private var googlePolygons: ArrayList<Polygon>? = null

    /**
     * The osmdroid counterparts. Circles are stored as polygons because osmdroid builds a circle
     * from a ring of points (pointsAsCircle).
     */
    private var osmCircles: ArrayList<OsmPolygon>? = null
    private var osmPolylines: ArrayList<OsmPolyline>? = null
    private var osmPolygons: ArrayList<OsmPolygon>? = null
    /**
     * The single label for the last tapped Google shape. Each shape tap removes the previous label
     * before adding a new one.
     */
    private var infoMarker:Marker?=null

    /**
     * Called once a provider's setup callback has stored the map, before mapLoaded and onMapLoaded
     * run.
     */
    abstract fun onMapInitialized()
    /**
     * Hook called from onDestroyView; it is empty here.
     */
    public open fun pauseMap() {}
    protected abstract fun getMapContainerId(): Int

    private fun addMarker(latLng: LatLng, iconRes: Int, anchorU: Float, anchorV: Float,
                          rotation: Float, id: Int): Any {
        return when (VTSApplication.getInstance().mapProvider) {
            MAP_PROVIDER_GOOGLE -> {
                googleMap?.addMarker(MarkerOptions().apply {
                    position(latLng)
                    flat(true)
                    rotation(rotation)
                    zIndex(2f)
                    icon(BitmapDescriptorFactory.fromResource(iconRes))
                    anchor(anchorU, anchorV)
                })!!
            }
            MAP_PROVIDER_OSM -> {
                val marker = OsmMarker(mapView)
                marker.position = GeoPoint(latLng.latitude, latLng.longitude)
                marker.setIcon(BitmapDrawable(resources, BitmapFactory.decodeResource(resources, iconRes)))
                marker.setFlat(true)
                marker.setTitle(id.toString())
                marker.setRotation(rotation)
                marker.setInfoWindow(null as MarkerInfoWindow?)
                marker.setAnchor(anchorU, anchorV)
                marker
            }
        }
    }

    /**
     * Returns a Google Marker that is already on the map, or an osmdroid Marker that is not yet on
     * any overlay, which the caller must add (addItemToCluster adds it to the clusterer). On OSM
     * the id becomes the marker title, and the cluster tap handlers read that title back as the
     * vehicle id.
     */
    private fun addMarkerWithBitmap(latLng: LatLng, bitmap: Bitmap, anchorU: Float, anchorV: Float,
                                    rotation: Float, id: Int): Any {
        return when (VTSApplication.getInstance().mapProvider) {
            MAP_PROVIDER_GOOGLE -> {
                // The !! throws a NullPointerException while googleMap is still null.
                googleMap?.addMarker(MarkerOptions().apply {
                    position(latLng)
                    flat(true)
                    rotation(rotation)
                    icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    anchor(anchorU, anchorV)
                })!!
            }
            MAP_PROVIDER_OSM -> {
                val marker = OsmMarker(mapView)
                marker.position = GeoPoint(latLng.latitude, latLng.longitude)
                marker.setIcon(BitmapDrawable(resources, bitmap))
                marker.setFlat(true)
                marker.setTitle(id.toString())
                // The angle is mirrored for osmdroid: a rotation of 90 becomes 270, and the 360
                // passed by addItemToCluster becomes 0, which leaves the bitmap unturned.
                marker.setRotation(360 - rotation)
                marker.setInfoWindow(null as InfoWindow?)
                marker.setAnchor(anchorU, anchorV)
                marker
            }
        }
    }

    /**
     * Resets every shape list to empty, so shapes drawn before a second call are no longer
     * tracked. It then puts a fresh child map fragment of the active provider into the container.
     * commit() is asynchronous, so the map is usable only once that fragment later calls
     * setupGoogleMap or setupOsmMap.
     */
    fun initMapFragment(markerClickEnabled:Boolean = false){
        googlePolylines = ArrayList<Polyline>()
        googleCircles = ArrayList<Circle>()
        googlePolygons = ArrayList<Polygon>()

        osmCircles = ArrayList<OsmPolygon>()
        osmPolylines =ArrayList<OsmPolyline>()
        osmPolygons = ArrayList<OsmPolygon>()

        when(VTSApplication.getInstance().mapProvider){

            MapProvider.MAP_PROVIDER_GOOGLE -> {
                mapFragment = BaseGoogleMapFragment()
                (mapFragment as BaseGoogleMapFragment).setCallback(this)

            }
            MapProvider.MAP_PROVIDER_OSM->{
                // The osmdroid configuration is set before the OSM fragment creates its MapView:
                // the user agent is the application id, and both the tile cache and the base path
                // go to StorageUtils.getStorage().
                val configuration = Configuration.getInstance()
                configuration.setUserAgentValue(BuildConfig.APPLICATION_ID)
                configuration.setOsmdroidTileCache(StorageUtils.getStorage())
                configuration.setOsmdroidBasePath(StorageUtils.getStorage())
                mapFragment = BaseOsmFragment()
                (mapFragment as BaseOsmFragment).setCallback(this)
            }

        }
        // replace swaps out any map fragment already in the container, so repeated calls leave a
        // single map.
        childFragmentManager.beginTransaction().also {
            it.replace(
                getMapContainerId(), mapFragment)
            it.commit()
        }
    }

    /**
     * The MapCallback entry point; it behaves exactly like initMapFragment.
     */
    override fun initMap(markerClickEnabled: Boolean) = initMapFragment(markerClickEnabled)

    fun getOsmClusterer(): OsmClusterManager? {
        return osmClusterer
    }

    fun getClusterManager(): ClusterManager<VehicleMarkerItem>? {
        return clusterManager
    }

    fun getClusterRenderer(): GoogleClusterManager? {
        return markerManager
    }

    /**
     * These three are aliases for getOsmClusterer, mapView and setClusteringEnabled and add no
     * behaviour.
     */
    fun getMarkerClusterer(): OsmClusterManager? = getOsmClusterer()

    fun getOsmMapView(): MapView = mapView

    fun setOsmClusteringEnabled(enabled: Boolean) = setClusteringEnabled(enabled)

    fun getGoogleMap(): GoogleMap? {
        return googleMap
    }

    /**
     * Each new view builds a new map fragment, so the map, its clusterer and its shape lists are
     * set up again whenever the view is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMapFragment()
    }

    fun setOnMapReadyCallback(callback: (() -> Unit)?) {
        onMapReadyCallback = callback
    }

    fun getOnMapReadyCallback(): (() -> Unit)? {
        return onMapReadyCallback
    }

    /**
     * Called by BaseOsmFragment once its MapView exists. mapView is assigned first because
     * updateTileOverlay and the subclass hooks read it. The zoom range set here, 3 to 18, is also
     * the range saveZoom and refreshMap jump within.
     */
    override fun setupOsmMap(mapView: MapView) {
        this.mapView = mapView

        mapView.setTileSource(TileSourceFactory.MAPNIK)
        mapView.setMultiTouchControls(true)
        mapView.setMinZoomLevel(3.0)
        mapView.setMaxZoomLevel(18.0)
        mapView.zoomController.setVisibility(
            CustomZoomButtonsController.Visibility.NEVER)
        // A tap on an OSM cluster reads each member marker's title, which addMarkerWithBitmap set
        // to the vehicle id.
        osmClusterer = OsmClusterManager(myContext)
        osmClusterer?.setClusterClickCallback(object : OsmClusterManager.OnClusterClickListener{
            override fun onClusterClick(marker: OsmMarker, mapView: MapView,
                                        cluster: StaticCluster) {

                val ids = ArrayList<String>()
                // This app's id has no "eyesline" in it, so the same branch always runs: the one
                // that collects ids and passes them to the cluster click callback.
                if(!BuildConfig.APPLICATION_ID.contains("eyesline")){
                    // For a cluster of three markers titled "12", "15" and "40", the callback
                    // receives ["12", "15", "40"].
                    for(i in 0 until cluster.size){
                        val item = cluster.getItem(i)
                        ids.add(item.title)
                    }
                    getOnClusterClickCallback()?.invoke(ids)
                }else{
                    val geoPoints = ArrayList<GeoPoint>()
                    for(i in 0 until cluster.size){
                        val item = cluster.getItem(i)
                        geoPoints.add(item.position)
                    }
                    mapView.zoomToBoundingBox(BoundingBox.fromGeoPoints(geoPoints),true,100)
                }
            }
        })
        // The tile layer goes in at overlay index 0 before the subclass draws anything in
        // onMapInitialized.
        updateTileOverlay()
        onMapInitialized()
        mapLoaded()
    }

    /**
     * Zooms all the way out to the provider's minimum zoom (3.0 on OSM) and leaves the centre
     * where it is.
     */
    fun refreshMap() {
        when(VTSApplication.getInstance().mapProvider){
            MAP_PROVIDER_GOOGLE -> {
                googleMap?.apply {
                    this.moveCamera(CameraUpdateFactory.zoomTo(this.minZoomLevel))
                }
            }
            MAP_PROVIDER_OSM->{
                mapView.controller.setZoom(mapView.minZoomLevel)
                mapView.invalidate()
            }

        }
    }

    /**
     * Called by BaseGoogleMapFragment with the ready map. The cluster manager is built before the
     * renderer because the renderer takes it. The shape tap listeners below show labels through
     * infoMarker.
     */
    override fun setupGoogleMap(map: GoogleMap) {
        this.googleMap = map
        // Traffic follows the saved preference, and onResume reads it again on every resume.
        map.setTrafficEnabled(helper.isTrafficEnabled)
        clusterManager = ClusterManager(myContext, map)
        markerManager = GoogleClusterManager(myContext, googleMap!!, clusterManager!!)
        // Marker taps and camera-idle events go to the cluster manager. It turns taps into
        // onClusterItemClick or onClusterClick and regroups its items when the camera stops.
        googleMap?.setOnMarkerClickListener(clusterManager)
        googleMap?.setOnCameraIdleListener(clusterManager)
        googleMap?.uiSettings?.setMapToolbarEnabled(false)
        clusterManager?.setOnClusterItemClickListener(this)
        clusterManager?.setOnClusterClickListener(this)
        clusterManager?.setRenderer(markerManager)
        (mapFragment as BaseGoogleMapFragment).setOnReady { getOnMapReadyCallback()?.invoke() }
        map.setOnMapClickListener {
            getOnMapClickCallback()?.invoke(it)
        }
        // Shows the geofence name, which is the tag set by addShape, beside the tapped circle and
        // replaces any earlier label. tag!! throws if the circle has no tag.
        map.setOnCircleClickListener { circle ->
            if (infoMarker != null) {
                infoMarker?.remove()
                infoMarker = null
            }
            // The label position comes from ScreenHelper.destinationPoint with the centre, the
            // radius in metres and 90.0. A 2 km geofence from addShape has a radius of 2000 here.
            val position = ScreenHelper.destinationPoint(circle.center, circle.radius, 90.0)
            infoMarker = ScreenHelper.addTextMarker(position, myContext, getGoogleMap(),
                circle.tag!!.toString(), 3)
        }
        // Same label handling for polygons. The label is placed at ScreenHelper.farthestPoint of
        // the polygon's vertices within their bounds.
        map.setOnPolygonClickListener { polygon ->
            if (infoMarker != null) {
                infoMarker?.remove()
            }
            val bounds = LatLngBounds.Builder()
            val points = polygon.points as ArrayList<LatLng>
            for (point in points)
                bounds.include(point)
            val latLngBounds = bounds.build()
            val position = ScreenHelper.farthestPoint(latLngBounds, points)
            infoMarker = ScreenHelper.addTextMarker(position, myContext, getGoogleMap(),
                polygon.tag!!.toString(), 4)
        }
        // Polyline labels go on the second vertex, so the line needs at least two points. The
        // closed outlines from addShape have five.
        map.setOnPolylineClickListener { polyline ->
            if (infoMarker != null) {
                infoMarker?.remove()
                infoMarker = null
            }
            val position = polyline.points[1]
            infoMarker = ScreenHelper.addTextMarker(position, myContext, getGoogleMap(),
                polyline.tag!!.toString())
        }
        // The subclass sets up first. mapLoaded then shows the user's location if it was requested
        // and calls onMapLoaded.
        onMapInitialized()
        mapLoaded()
    }

    /**
     * Google only. Reads the camera's visible region, and the !! throws whenever googleMap is
     * null, which includes the whole time the OSM provider is active.
     */
    fun getVisibleBounds(): LatLngBounds {
        return googleMap?.projection?.visibleRegion?.latLngBounds!!
    }

    /**
     * OSM only. Records the current zoom and jumps to the maximum zoom while the tile layer is
     * rebuilt; restoreZoom later goes back to the recorded value.
     */
    fun saveZoom(){
        if(VTSApplication.getInstance().mapProvider == MAP_PROVIDER_OSM){
            savedZoom= mapView.zoomLevelDouble
            mapView.controller.setZoom(mapView.maxZoomLevel)
        }
    }

    /**
     * Applies the stored map type. On Google, ScreenHelper.applyMapType does the work. On OSM, the
     * tile layer at overlay index 0 is rebuilt from the saved MapTypeBean.
     */
    fun updateTileOverlay() {
        when (VTSApplication.getInstance().mapProvider) {

            MAP_PROVIDER_GOOGLE -> {
                ScreenHelper(myContext).applyMapType(googleMap)
            }
            MAP_PROVIDER_OSM -> {
                saveZoom()
                mapView.tileProvider.clearTileCache()
                val tileProvider = MapTileProviderBasic(requireContext())
                val gson = Gson()
                // helper.mapProvider holds the chosen map type as JSON, and Gson returns null for
                // a null string, in which case the default source stays. mapId 3 gives the default
                // source, 4 gives MapProviderFactory.tileSource, and any other id also keeps the
                // default.
                val savedMapType =
                    gson.fromJson(helper.mapProvider,
                        MapTypeBean::class.java)
                var source = MapProviderFactory.defaultTileSource()
                if (savedMapType != null) {
                    when (savedMapType.mapId) {
                        3 -> {
                            source = MapProviderFactory.defaultTileSource()
                        }
                        4 -> {
                            source = MapProviderFactory.tileSource(requireContext())
                        }
                    }
                }
                tileProvider.setTileSource(source)
                val tilesOverlay = TilesOverlay(tileProvider, requireContext())
                // Index 0 is the tile layer. Shapes are inserted at index 1 or above, so they stay
                // drawn over the tiles. The replaced layer's tile provider is detached.
                if (mapView.overlays.size > 0 && mapView.overlays[0] is TilesOverlay) {
                    mapView.overlays.removeAt(0).onDetach(mapView)
                }
                mapView.overlays.add(0, tilesOverlay)
                // Example: at zoom 12, saveZoom stores 12 and jumps to 18. After the swap the zoom
                // is 18, which is above 16, so restoreZoom sets 12 again.
                restoreZoom()
            }
        }
    }

    /**
     * Restores only when the current zoom is above 16, as it is right after saveZoom's jump to the
     * maximum of 18. A call without a preceding saveZoom applies whatever value was last stored,
     * 0.0 at first.
     */
    fun restoreZoom(){
        if(VTSApplication.getInstance().mapProvider == MAP_PROVIDER_OSM){
            if(mapView.zoomLevelDouble>16){
                mapView.controller.setZoom(savedZoom)
            }
        }
    }

    /**
     * Both Google item taps and OSM marker taps pass the tapped VehicleMarkerItem to this
     * callback.
     */
    fun getOnMarkerClickCallback(): ((Any) -> Unit)? {
        return onMarkerClickCallback
    }
    fun setOnMarkerClickCallback(callback: ((Any) -> Unit)?) {
        onMarkerClickCallback = callback
    }

    /**
     * The callback receives the vehicle ids of the tapped cluster's members as strings.
     */
    fun getOnClusterClickCallback(): ((ArrayList<String>) -> Unit)? {
        return onClusterClickCallback
    }
    fun setOnClusterClickCallback(callback: ((ArrayList<String>) -> Unit)?) {
        onClusterClickCallback = callback
    }

    fun getOnMapClickCallback(): ((LatLng) -> Unit)? {
        return onMapClickCallback
    }

    override fun addLine(prevLatLng: LatLng, nextLatLng: LatLng, color: Int,
                   width: Int): Any {
        return Any()
    }

    /**
     * On OSM the view pans and zooms to the point over 1000 ms and is then invalidated.
     */
    override fun moveCamera(latLng: LatLng, zoom: Double) {
        when(VTSApplication.getInstance().mapProvider){
            MAP_PROVIDER_GOOGLE -> {
                googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,MapCallback.DEFAULT_ZOOM.toFloat()))
            }

            MAP_PROVIDER_OSM->{
                mapView.controller?.apply {
                    animateTo(GeoPoint(latLng.latitude,latLng.longitude),zoom,1000L)
                }
                mapView.invalidate()
            }
        }
    }

    /**
     * item must be a VehicleMarkerItem for both providers, or the cast throws. On Google, the item
     * is added only when its position lies inside bounds, which must then be non-null. It is drawn
     * at the cluster manager's next clustering. On OSM, bounds is ignored and each item becomes a
     * bitmap marker added to osmClusterer.
     */
    fun addItemToCluster(bounds: LatLngBounds?, item: Any) {
        when (VTSApplication.getInstance().mapProvider) {
            MAP_PROVIDER_GOOGLE -> {
                val marker = item as VehicleMarkerItem
                if (bounds!!.contains(marker.position)){
                    clusterManager?.addItem(marker)
                }
            }
            MAP_PROVIDER_OSM -> {
                val vMarkerItem = item as VehicleMarkerItem
                val angle = vMarkerItem.angle
                // Vehicles get a bitmap carrying type, status, number and heading. Types that
                // ScreenHelper.isPersonOrWeapon accepts get heading 0, so their icon is never
                // turned. Every other type gets ImageHelper.getMarker built from the id.
                if (vMarkerItem.type == AppConstants.TYPE_VEHICLE) {
                    val iconAngle =
                        if (ScreenHelper.isPersonOrWeapon(vMarkerItem.vehicleType)) 0f else angle.toFloat()
                    val markerBitmap: Bitmap = ImageHelper(myContext)
                        .getMarkerBitmap(vMarkerItem.vehicleType, vMarkerItem.vehicleStatus,
                            vMarkerItem.vehicleNumber,
                            iconAngle)
                    // Anchor 0.5, 1 puts the bottom centre of the bitmap on the position. The
                    // rotation of 360 becomes 0 on OSM because the heading is already drawn into
                    // the bitmap.
                    val osmMarker = addMarkerWithBitmap(vMarkerItem.position, markerBitmap, 0.5f, 1f, 360f,
                        vMarkerItem.vehicleId) as OsmMarker
                    // The listener returns true, so osmdroid treats the tap as handled after the
                    // callback gets the whole item.
                    osmMarker.setOnMarkerClickListener { _, _ ->
                        getOnMarkerClickCallback()?.invoke(item)
                        true
                    }
                    osmClusterer?.add(osmMarker)
                } else {
                    val osmMarker = addMarkerWithBitmap(vMarkerItem.position, ImageHelper(myContext)
                        .getMarker(vMarkerItem.vehicleId.toString()), 0.5f, 1f,360f,
                        vMarkerItem.vehicleId) as OsmMarker
                    osmMarker.setOnMarkerClickListener { _, _ ->
                        getOnMarkerClickCallback()?.invoke(item)
                        true
                    }
                    osmClusterer?.add(osmMarker)
                }
            }
        }
    }

    /**
     * On OSM, a radius of 100 groups nearby markers and 0 stops grouping. The !! throws before
     * setupOsmMap has run.
     */
    fun setClusteringEnabled(enabled:Boolean){
        when(VTSApplication.getInstance().mapProvider){

            MAP_PROVIDER_GOOGLE -> {
                markerManager?.enableClustering(enabled)
            }
            MAP_PROVIDER_OSM -> {
                osmClusterer!!.setRadius(if(enabled) 100 else 0)
            }
        }
    }

    /**
     * Drops every vehicle item. On Google the manager is cleared and clustered again so the old
     * markers disappear. On OSM the markers and the clusterer leave the overlays, and a new
     * clusterer with the same tap handling takes its place. A reference from an earlier
     * getOsmClusterer call still points to the old, detached instance.
     */
    fun resetClusters(){
        when(VTSApplication.getInstance().mapProvider){

            MAP_PROVIDER_GOOGLE -> {
                clusterManager?.clearItems()
                clusterManager?.cluster()
            }
            MAP_PROVIDER_OSM -> {
                mapView.overlays.removeAll(osmClusterer!!.items)
                osmClusterer?.items?.clear()
                mapView.overlays.remove(osmClusterer!!)
                osmClusterer = OsmClusterManager(myContext)
                osmClusterer?.setClusterClickCallback(object : OsmClusterManager.OnClusterClickListener{
                    override fun onClusterClick(marker: OsmMarker, mapView: MapView,
                                                cluster: StaticCluster) {

                        val ids = ArrayList<String>()
                        // As in setupOsmMap, the app id decides, and the branch that runs collects
                        // the ids for the cluster click callback.
                        if(!BuildConfig.APPLICATION_ID.contains("eyesline")){
                            for(i in 0 until cluster.size){
                                val item = cluster.getItem(i)
                                ids.add(item.title)
                            }
                            getOnClusterClickCallback()?.invoke(ids)
                        }else{
                            val geoPoints = ArrayList<GeoPoint>()
                            for(i in 0 until cluster.size){
                                val item = cluster.getItem(i)
                                geoPoints.add(item.position)
                            }
                            mapView.zoomToBoundingBox(BoundingBox.fromGeoPoints(geoPoints),true,100)
                        }
                    }
                })

            }
        }

    }

    /**
     * Removes the tracked circles, outlines, polygons and segments of both providers and empties
     * the lists; vehicle markers and addPolyline lines are left alone. It needs initMapFragment to
     * have run, or the !! throws on a null list. Under Google the OSM lists stay empty, so the
     * lateinit mapView is never read.
     */
    fun clearOverlays(){
        for(poly in osmCircles!!){
            mapView.overlayManager.remove(poly)
        }
        for(poly in osmPolylines!!){
            mapView.overlayManager.remove(poly)
        }
        for(poly in osmPolygons!!){
            mapView.overlayManager.remove(poly)
        }

        for(circle in googleCircles!!){
            circle.remove()
        }
        for(polyLine in googlePolylines!!){
            polyLine.remove()
        }
        for(polygon in googlePolygons!!){
            polygon.remove()
        }
        googleCircles?.clear()
        googlePolylines?.clear()
        googlePolygons?.clear()

        osmCircles?.clear()
        osmPolylines?.clear()
        osmPolygons?.clear()
    }

    /**
     * radius is in kilometres, so 2.5 gives a 2500 m circle with no fill. On OSM the circle is
     * inserted at overlay index 1, just above the tile layer.
     */
    fun addCircle(center: LatLng?, radius: Double?,color:Int) {
        when(VTSApplication.getInstance().mapProvider){

            MAP_PROVIDER_GOOGLE -> {
                val circleOptions = CircleOptions()
                circleOptions.center(center!!)
                circleOptions.radius(radius!! * 1000)
                circleOptions.fillColor(0)
                circleOptions.clickable(true)
                circleOptions.strokeColor(color)
                circleOptions.strokeWidth(5f)
                val circle = googleMap!!.addCircle(circleOptions)
                googleCircles?.add(circle)
            }
            MAP_PROVIDER_OSM -> {
                val circle = OsmPolygon()
                circle.setPoints(OsmPolygon.pointsAsCircle(GeoPoint(center!!.latitude,
                    center.longitude), radius!! * 1000))
                circle.setStrokeWidth(5f)
                circle.setStrokeColor(color)
                circle.setFillColor(0)
                circle.setInfoWindow(BasicInfoWindow(
                    R.layout.bonuspack_bubble, mapView))
                mapView.overlayManager.add(1, circle)
                osmCircles?.add(circle)
            }
        }
    }

    /**
     * The returned line is not added to any shape list, so clearOverlays leaves it. The caller
     * keeps it and passes it to removePolyline, setOverlayVisible or isOverlayVisible. On Google
     * the !! throws while the map is not ready.
     */
    override fun addPolyline(color: Int, width: Int, data: ArrayList<LatLng>): Any {
        return when(VTSApplication.getInstance().mapProvider){

            MAP_PROVIDER_GOOGLE -> {
                val polyline = googleMap?.addPolyline(PolylineOptions().apply {
                    addAll(data)
                    width(width.toFloat())
                    color(color)
                })
                polyline!!
            }

            MAP_PROVIDER_OSM -> {
                val points = ArrayList<GeoPoint>()
                data.forEach {
                    points.add(GeoPoint(it.latitude, it.longitude))
                }
                val polyline = OsmPolyline()
                polyline.setColor(color)
                polyline.setWidth(width.toFloat())
                polyline.setPoints(points)
                mapView.overlayManager.add(1, polyline)

                polyline
            }
        }
    }

    /**
     * Draws one named geofence. Type 1 is a circle around data[0] with the radius in kilometres,
     * type 2 is a closed outline through the first four points, and type 3 is a filled polygon
     * through every point. Other types draw nothing. Any exception, such as null data for type 1
     * or 3, is printed and swallowed, so nothing is drawn and the caller is not told.
     */
    fun addShape(data: ArrayList<LatLng>?, radius: Double, type: Int,geoName:String) {
        try {
            when(VTSApplication.getInstance().mapProvider){

                MAP_PROVIDER_GOOGLE -> {
                    when(type){

                        1 -> {
                            val circleOptions = CircleOptions()
                            circleOptions.center((data)!!.get(0))
                            circleOptions.radius(1000 * radius)
                            circleOptions.fillColor(ContextCompat.getColor(myContext, R.color.transparent_red))
                            circleOptions.strokeColor(Color.RED)
                            circleOptions.clickable(true)
                            circleOptions.strokeWidth(5f)
                            val circle = googleMap?.addCircle(circleOptions)
                            // The geofence name becomes the tag that the Google shape tap
                            // listeners display.
                            circle?.tag = geoName
                            googleCircles?.add(circle!!)
                        }
                        2 -> {
                            // With fewer than four points nothing is drawn, and points beyond the
                            // fourth are ignored. Repeating data[0] closes the outline: points A,
                            // B, C, D give A, B, C, D, A.
                            if(data != null && data.size>3){
                                val polylineOptions =
                                    PolylineOptions()
                                polylineOptions.add(data.get(0))
                                polylineOptions.add(data.get(1))
                                polylineOptions.add(data.get(2))
                                polylineOptions.add(data.get(3))
                                polylineOptions.add(data.get(0))
                                polylineOptions.color(Color.BLUE)
                                polylineOptions.width(5f)
                                polylineOptions.clickable(true)
                                val polyline = googleMap?.addPolyline(polylineOptions)
                                polyline?.tag = geoName
                                googlePolylines?.add(polyline!!)
                            }
                        }
                        3 -> {
                            val polygonOptions =
                                PolygonOptions()
                            polygonOptions.fillColor(ContextCompat.getColor(myContext, R.color.transparent_blue))
                            polygonOptions.strokeColor(Color.BLUE)
                            polygonOptions.clickable(true)
                            polygonOptions.strokeWidth(5f)
                            polygonOptions.addAll(data!!)
                            val polygon = googleMap?.addPolygon(polygonOptions)
                            polygon?.tag = geoName
                            googlePolygons?.add(polygon!!)
                        }
                    }
                }
                // The OSM shapes are appended after every existing overlay, unlike addCircle and
                // addSegment, which insert at index 1. Each OSM shape gets the name as its title
                // for the BasicInfoWindow bubble.
                MAP_PROVIDER_OSM -> {
                    when(type){

                        1 -> {
                            val polygon = OsmPolygon()
                            val center = GeoPoint(data!![0].latitude,
                                data[0].longitude)
                            polygon.setPoints(OsmPolygon.pointsAsCircle(center, 1000 * radius))
                            polygon.setStrokeWidth(5f)
                            polygon.setStrokeColor(Color.RED)
                            polygon.setFillColor(ContextCompat.getColor(myContext, R.color.transparent_red))
                            polygon.setTitle(geoName)
                            polygon.setInfoWindow(BasicInfoWindow(
                                R.layout.bonuspack_bubble, mapView))
                            mapView.overlayManager.add(polygon)
                            osmCircles?.add(polygon)
                        }
                        2 -> {
                            if(data != null && data.size>3){
                                val polyLine = OsmPolyline()
                                polyLine.setColor(Color.BLUE)
                                polyLine.setWidth(5f)
                                polyLine.addPoint(GeoPoint(data[0].latitude, data[0].longitude))
                                polyLine.addPoint(GeoPoint(data[1].latitude, data[1].longitude))
                                polyLine.addPoint(GeoPoint(data[2].latitude, data[2].longitude))
                                polyLine.addPoint(GeoPoint(data[3].latitude, data[3].longitude))
                                polyLine.addPoint(GeoPoint(data[0].latitude, data[0].longitude))
                                polyLine.setTitle(geoName)
                                polyLine.setInfoWindow(BasicInfoWindow(
                                    R.layout.bonuspack_bubble, mapView))
                                mapView.overlayManager.add(polyLine)
                                osmPolylines?.add(polyLine)
                            }
                        }
                        3 -> {
                            val points: ArrayList<GeoPoint> = ArrayList()
                            for (latLng in data!!) {
                                points.add(GeoPoint(latLng.latitude, latLng.longitude))
                            }
                            val polygon = OsmPolygon()
                            polygon.setPoints(points)
                            polygon.setStrokeColor(Color.BLUE)
                            polygon.setStrokeWidth(3f)
                            polygon.setFillColor(ContextCompat.getColor(myContext, R.color.transparent_blue))
                            polygon.setTitle(geoName)
                            polygon.setInfoWindow(BasicInfoWindow(
                                R.layout.bonuspack_bubble, mapView))

                            mapView.overlayManager.add(polygon)
                            osmPolygons?.add(polygon)
                        }
                    }
                }

            }

        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * overlay must be the polyline type of the active provider, otherwise a ClassCastException is
     * thrown.
     */
    fun isOverlayVisible(overlay: Any?) =
        when (VTSApplication.getInstance().mapProvider) {
            MAP_PROVIDER_GOOGLE -> {
                (overlay as Polyline).isVisible
            }
            MAP_PROVIDER_OSM -> {
               (overlay as OsmPolyline).isVisible
            }
        }

    /**
     * The same cast rule as isOverlayVisible applies: focusedOverlay must be the active provider's
     * polyline type.
     */
    open fun setOverlayVisible(focusedOverlay: Any?, visible: Boolean) {
        when(VTSApplication.getInstance().mapProvider){

            MAP_PROVIDER_GOOGLE -> {
                (focusedOverlay as Polyline).isVisible = visible
            }
            MAP_PROVIDER_OSM -> {
                (focusedOverlay as OsmPolyline).isVisible = visible
            }
        }
    }

    /**
     * On Google the argument must be a Marker. On OSM it is removed from mapView.overlays, the
     * list that addInfoMarker and addInfoMarkerWithImage add their markers to.
     */
    open fun removeMarker(marker: Any?) {
        when(VTSApplication.getInstance().mapProvider){

            MAP_PROVIDER_GOOGLE -> {
                (marker as Marker).remove()
            }
            MAP_PROVIDER_OSM -> {
                mapView.overlays.remove(marker)
            }
        }
    }

    /**
     * Counterpart of addPolyline for the line object that call returned.
     */
    open fun removePolyline(polyline: Any?) {
        when(VTSApplication.getInstance().mapProvider){

            MAP_PROVIDER_GOOGLE -> {
                (polyline as Polyline).remove()
            }
            MAP_PROVIDER_OSM -> {
                mapView.overlayManager.remove(polyline as OsmPolyline)
            }
        }
    }

    /**
     * Hides or shows every tracked shape of the active provider without removing it. Exceptions,
     * such as null lists before initMapFragment, are printed and swallowed.
     */
    fun setShapesVisible(visible: Boolean) {
        try {
            when(VTSApplication.getInstance().mapProvider){

                MAP_PROVIDER_GOOGLE -> {
                    for(circle in googleCircles!!){
                        circle.isVisible = visible
                    }
                    for(polyLine in googlePolylines!!){
                        polyLine.isVisible = visible
                    }
                    for(polygon in googlePolygons!!){
                        polygon.isVisible = visible
                    }
                }
                MAP_PROVIDER_OSM -> {
                    for(circle in osmCircles!!){
                        circle.isVisible = visible
                    }
                    for(polyLine in osmPolylines!!){
                        polyLine.isVisible = visible
                    }
                    for(polygon in osmPolygons!!){
                        polygon.isVisible = visible
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Returning true marks the tap as handled by this class.
     */
    override fun onClusterItemClick(markerItem: VehicleMarkerItem): Boolean {
        onMarkerClickCallback?.invoke(markerItem)
        return true
    }

    /**
     * An application id that contains "eyesline" sends the cluster's vehicle ids to the cluster
     * click callback. Any other id takes the else branch, which fits the camera around the
     * cluster's items with 100 px padding and calls no callback.
     */
    override fun onClusterClick(cluster: Cluster<VehicleMarkerItem>?): Boolean {
        val ids = ArrayList<String>()
        if(BuildConfig.APPLICATION_ID.contains("eyesline")){
            val alCluster = ArrayList(cluster?.items)
            for (i in 0 until alCluster.size) {
                ids.add(alCluster[i].vehicleId.toString())
            }
            onClusterClickCallback?.invoke(ids)
        }else{
            val geoPoints = ArrayList<LatLng>()
            for (model in cluster?.items!!) {
                geoPoints.add(model.position)
            }
            fitCameraTo(100,geoPoints,true)
        }
        return true
    }

    /**
     * Adds a marker whose bubble shows location, type and time and is opened at once; an empty
     * location hides its line. On Google, the info window adapter belongs to the whole map, so
     * this call replaces any earlier adapter and every marker's window then shows this latest
     * view. On OSM the angle is mirrored (90 becomes 270), and the marker goes straight into the
     * overlays, outside the clusterer.
     */
    open fun addInfoMarker(location: String, type: String, dateTime: String, latLng: LatLng, imageId: Int, anchorU: Float, anchorV: Float, angle: Float): Any {
        return when (VTSApplication.getInstance().mapProvider) {
            MAP_PROVIDER_GOOGLE -> {
                val infoView = LayoutInflater.from(myContext).inflate(R.layout.lay_info_window, null)
                val tvLocation = infoView.findViewById<TextView>(R.id.tv_location)
                val tvAlertType = infoView.findViewById<TextView>(R.id.tv_alerttype)
                val tvAlertTime = infoView.findViewById<TextView>(R.id.tv_alertdatetime)
                if (location.isNotEmpty()) {
                    tvLocation.visibility = View.VISIBLE
                } else {
                    tvLocation.visibility = View.GONE
                }
                tvLocation.text = location
                tvAlertType.text = type
                tvAlertTime.text = dateTime
                // getInfoWindow returns the whole window view, so getInfoContents is not used and
                // returns null.
                googleMap?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                    override fun getInfoContents(marker: Marker): View? {
                        return null
                    }

                    override fun getInfoWindow(marker: Marker): View {
                        return infoView
                    }
                })
                val mapMarker = googleMap?.addMarker(MarkerOptions().apply {
                    position(latLng)
                    flat(true)
                    title(location)
                    rotation(angle)
                    zIndex(2f)
                    icon(BitmapDescriptorFactory.fromResource(imageId))
                    anchor(anchorU, anchorV)
                })!!
                mapMarker.showInfoWindow()
                mapMarker
            }
            MAP_PROVIDER_OSM -> {
                val osmMarker = OsmMarker(mapView)
                osmMarker.position = GeoPoint(latLng.latitude, latLng.longitude)
                osmMarker.setIcon(BitmapDrawable(resources,
                    BitmapFactory.decodeResource(resources, imageId)))
                osmMarker.setFlat(true)
                val rotation = 360 - angle
                osmMarker.setRotation(rotation)
                osmMarker.setAnchor(anchorU, anchorV)
                // osmdroid calls onOpen each time the bubble opens, and it fills the fields from
                // the values captured here.
                osmMarker.setInfoWindow(object : InfoWindow(R.layout.lay_info_window_osm, mapView) {
                    override fun onOpen(item: Any) {
                        val tvLocation = mView.findViewById<View>(R.id.tv_location) as TextView
                        val tvAlertType = mView.findViewById<View>(R.id.tv_alerttype) as TextView
                        val tvAlertTime = mView.findViewById<View>(R.id.tv_alertdatetime) as TextView
                        if (location.isNotEmpty()) {
                            tvLocation.visibility = View.VISIBLE
                        } else {
                            tvLocation.visibility = View.GONE
                        }
                        tvLocation.text = location
                        tvAlertType.text = type
                        tvAlertTime.text = dateTime
                    }

                    override fun onClose() {}
                })
                osmMarker.showInfoWindow()
                osmMarker.setRotation(rotation)
                osmMarker.setAnchor(anchorU, anchorV)
                mapView.overlays.add(osmMarker)

                osmMarker
            }
        }
    }

    /**
     * Works like addInfoMarker but takes a ready bitmap as the icon instead of a drawable
     * resource.
     */
    fun addInfoMarkerWithImage(location: String, type: String, dateTime: String, latLng: LatLng, bitmap: Bitmap,anchorU:Float,anchorV:Float,angle:Float): Any {
        return when (VTSApplication.getInstance().mapProvider) {
            MAP_PROVIDER_GOOGLE -> {
                val infoView = LayoutInflater.from(myContext).inflate(R.layout.lay_info_window, null)
                val tvLocation = infoView.findViewById<TextView>(R.id.tv_location)
                val tvAlertType = infoView.findViewById<TextView>(R.id.tv_alerttype)
                val tvAlertTime = infoView.findViewById<TextView>(R.id.tv_alertdatetime)
                if (location.isNotEmpty()) {
                    tvLocation.visibility = View.VISIBLE
                } else {
                    tvLocation.visibility = View.GONE
                }
                tvLocation.text = location
                tvAlertType.text = type
                tvAlertTime.text = dateTime
                googleMap?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                    override fun getInfoContents(marker: Marker): View? {
                        return null
                    }

                    override fun getInfoWindow(marker: Marker): View {
                        return infoView
                    }
                })
                val mapMarker = googleMap?.addMarker(MarkerOptions().apply {
                    position(latLng)
                    flat(true)
                    title(location)
                    rotation(angle)
                    zIndex(2f)
                    icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    anchor(anchorU, anchorV)
                })!!
                mapMarker.showInfoWindow()
                mapMarker
            }
            MAP_PROVIDER_OSM -> {
                val osmMarker = OsmMarker(mapView)
                osmMarker.position = GeoPoint(latLng.latitude, latLng.longitude)
                osmMarker.setIcon(BitmapDrawable(resources, bitmap))
                osmMarker.setFlat(true)
                val rotation = 360 - angle
                osmMarker.setRotation(rotation)
                osmMarker.setAnchor(anchorU, anchorV)
                osmMarker.setInfoWindow(object : InfoWindow(R.layout.lay_info_window_osm, mapView) {
                    override fun onOpen(item: Any) {
                        val tvLocation = mView.findViewById<View>(R.id.tv_location) as TextView
                        val tvAlertType = mView.findViewById<View>(R.id.tv_alerttype) as TextView
                        val tvAlertTime = mView.findViewById<View>(R.id.tv_alertdatetime) as TextView
                        if (location.isNotEmpty()) {
                            tvLocation.visibility = View.VISIBLE
                        } else {
                            tvLocation.visibility = View.GONE
                        }
                        tvLocation.text = location
                        tvAlertType.text = type
                        tvAlertTime.text = dateTime
                    }

                    override fun onClose() {}
                })
                osmMarker.showInfoWindow()
                osmMarker.setRotation(rotation)
                osmMarker.setAnchor(anchorU, anchorV)
                mapView.overlays.add(osmMarker)

                osmMarker
            }
        }
    }

    /**
     * Builds both a LatLngBounds and an osmdroid bounding box from the same points, then fits the
     * active provider's camera to them with padding pixels around the edge. With empty data,
     * LatLngBounds.Builder.build throws IllegalStateException on Google.
     */
    open fun fitCameraTo(padding: Int, data:ArrayList<LatLng>, animate:Boolean) {
        val bounds = LatLngBounds.Builder()
        val geoPoints = ArrayList<LabelledGeoPoint>()
        for(point in data){
            bounds.include(point)
            geoPoints.add(LabelledGeoPoint(point.latitude,point.longitude))
        }

        when(VTSApplication.getInstance().mapProvider){
            MAP_PROVIDER_GOOGLE -> {
                if(animate){
                    googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding))
                }else{
                    googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding))
                }
            }
            MAP_PROVIDER_OSM -> {
                val boundingBox = BoundingBox.fromGeoPoints(geoPoints)
                mapView.apply {
                    if(animate){
                        zoomToBoundingBox(boundingBox,true,padding)
                    }else{
                        zoomToBoundingBox(boundingBox,false,padding)
                    }
                    invalidate()

                }
            }
        }
    }

    /**
     * Applies the traffic setting again, picking up a change made while the fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        googleMap?.setTrafficEnabled(helper.isTrafficEnabled)
    }

    /**
     * The subclass's pauseMap runs after the view has been torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pauseMap()
    }

    /**
     * Returns the current zoom as a Float. On Google the !! throws before the map is ready; on OSM
     * the lateinit mapView throws before setupOsmMap.
     */
    fun getZoomLevel():Float{
        return when(VTSApplication.getInstance().mapProvider){
            MAP_PROVIDER_GOOGLE -> {
                googleMap?.cameraPosition?.zoom!!
            }
            MAP_PROVIDER_OSM -> {
                (mapView.zoomLevelDouble.toFloat())
            }
        }
    }

    // ---- the live map ----

    private var onRefreshListener: (() -> Unit)? = null
    /**
     * Records a request from enableMyLocation, so mapLoaded can still apply it if the map did not
     * exist yet when the request was made.
     */
    private var myLocationEnabled = false

    /** Runs once the map is set up, after onMapInitialized: the live map draws its content here. */
    open fun onMapLoaded() {
    }

    /**
     * Runs at the end of both setup callbacks.
     */
    private fun mapLoaded() {
        showMyLocation()
        onMapLoaded()
    }

    fun setOnRefreshListener(listener: (() -> Unit)?) {
        onRefreshListener = listener
    }

    /**
     * While a change is pending (refreshing = true) the progress shows; otherwise the progress
     * hides and the refresh listener redraws the map.
     */
    fun refreshLiveTracking(refreshing: Boolean = false) {
        setProgressVisible(refreshing)
        if (!refreshing) onRefreshListener?.invoke()
    }

    /** Shows or hides the geofences (the shapes). */
    fun setOverSpeedEnabled(enabled: Boolean) = setShapesVisible(enabled)

    /**
     * Removes every vehicle marker and cluster; the shapes stay, and so does the OSM clusterer with
     * its cluster tap handling (it is taken off the overlays until markers are added again).
     */
    fun clearMap() {
        when (VTSApplication.getInstance().mapProvider) {
            MAP_PROVIDER_GOOGLE -> {
                clusterManager?.clearItems()
                clusterManager?.cluster()
            }
            MAP_PROVIDER_OSM -> {
                // Returns quietly before setupOsmMap, unlike the other OSM branches that read
                // mapView directly.
                if (!::mapView.isInitialized) return
                osmClusterer?.let {
                    mapView.overlays.removeAll(it.items)
                    it.items.clear()
                    it.invalidate()
                    mapView.overlays.remove(it)
                }
                mapView.invalidate()
            }
        }
    }

    /** The nearby map's reset of its results: their markers and clusters (clearOverlays takes the circles). */
    fun clearShapes() = clearMap()

    /** Draws a dashed grey line through the points (dashes of the given length), removed by clearOverlays. */
    fun addSegment(dashLength: Int, points: ArrayList<LatLng>, dashed: Boolean) {
        // A null pattern on Google draws a solid line. Example: a dashLength of 20 gives 20-pixel
        // dashes with 10-pixel gaps on both providers.
        when (VTSApplication.getInstance().mapProvider) {
            MAP_PROVIDER_GOOGLE -> googleMap?.addPolyline(PolylineOptions().addAll(points).color(Color.DKGRAY).width(5f)
                .pattern(if (dashed) listOf(Dash(dashLength.toFloat()), Gap(dashLength / 2f)) else null))
                ?.let { googlePolylines?.add(it) }
            MAP_PROVIDER_OSM -> {
                val line = OsmPolyline()
                line.setPoints(points.map { GeoPoint(it.latitude, it.longitude) })
                line.outlinePaint.color = Color.DKGRAY
                line.outlinePaint.strokeWidth = 5f
                if (dashed) line.outlinePaint.pathEffect = DashPathEffect(floatArrayOf(dashLength.toFloat(), dashLength / 2f), 0f)
                // Index 1 keeps the segment above the tile layer at index 0 and below every other
                // overlay.
                mapView.overlayManager.add(1, line)
                osmPolylines?.add(line)
            }
        }
    }

    /** Shows the phone's own position on the map, once it is ready and if location access is granted. */
    fun enableMyLocation() {
        // The flag stays set, so mapLoaded calls showMyLocation again once the map has been set
        // up.
        myLocationEnabled = true
        showMyLocation()
    }

    private fun showMyLocation() {
        // Without ACCESS_FINE_LOCATION nothing happens; no permission is requested here.
        if (!myLocationEnabled || !ScreenHelper.hasPermissions(myContext, Manifest.permission.ACCESS_FINE_LOCATION)) return
        when (VTSApplication.getInstance().mapProvider) {
            MAP_PROVIDER_GOOGLE -> googleMap?.isMyLocationEnabled = true
            MAP_PROVIDER_OSM -> {
                // Skipped while the map view is missing or a location overlay is already present,
                // so repeated calls add only one overlay.
                if (!::mapView.isInitialized || mapView.overlays.any { it is MyLocationNewOverlay }) return
                val overlay = MyLocationNewOverlay(GpsMyLocationProvider(myContext), mapView)
                overlay.enableMyLocation()
                mapView.overlays.add(overlay)
            }
        }
    }

    /** Shows the whole country, where there is nothing to show. */
    fun moveToDefaultLocation() {
        // The OSM branch reads mapView and throws before setupOsmMap, while the Google branch does
        // nothing until its map exists.
        when (VTSApplication.getInstance().mapProvider) {
            MAP_PROVIDER_GOOGLE -> {
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LOCATION, COUNTRY_ZOOM.toFloat()))
            }
            MAP_PROVIDER_OSM -> {
                mapView.controller.setZoom(COUNTRY_ZOOM)
                mapView.controller.setCenter(GeoPoint(DEFAULT_LOCATION.latitude, DEFAULT_LOCATION.longitude))
                mapView.invalidate()
            }
        }
    }

    /** Redraws the markers at the camera the user has left the map at; the camera stays. */
    fun updateCamera() {
        when (VTSApplication.getInstance().mapProvider) {
            // Passes a camera-idle event to the cluster manager, the same call the map makes when
            // its camera stops.
            MAP_PROVIDER_GOOGLE -> clusterManager?.onCameraIdle()
            MAP_PROVIDER_OSM -> if (::mapView.isInitialized) mapView.invalidate()
        }
    }

    companion object {
        /** The centre of India, shown at a zoom that holds the whole country. */
        private val DEFAULT_LOCATION = LatLng(20.5937, 78.9629)
        /**
         * Google takes this zoom of 4.5 as a Float; osmdroid takes it as a Double.
         */
        private const val COUNTRY_ZOOM = 4.5
    }
}
