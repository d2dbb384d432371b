/*
 * Gives an activity one map API over two back ends, a Google Maps fragment and an osmdroid
 * MapView. Every operation reads the provider from VTSApplication at call time and runs the
 * matching branch. initMap must come first: it creates the shape lists and the map fragment, then
 * commits that fragment. setupGoogleMap or setupOsmMap later store the map, build the cluster
 * manager, wire the click listeners and call the subclass's initMapFragment. Markers and shapes
 * are returned as Any, and callers pass them back to the update and remove methods, which cast
 * them to the current provider's type.
 */
package com.taltator.flitrack.vts.widgets.map

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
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
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.taltator.cartrack.vts.BuildConfig
import com.taltator.cartrack.vts.R
import com.taltator.flitrack.vts.dialogs.PermissionDialogs
import com.taltator.flitrack.vts.extra.ScreenHelper
import com.taltator.flitrack.vts.extra.ImageHelper
import com.taltator.flitrack.vts.extra.MapProvider
import com.taltator.flitrack.vts.extra.MapProviderFactory
import com.taltator.flitrack.vts.extra.VTSApplication
import com.taltator.flitrack.vts.models.MapTypeBean
import com.taltator.flitrack.vts.models.PlayPatrolPoiItem
import com.taltator.flitrack.vts.models.PlayStopItem
import com.taltator.flitrack.vts.widgets.BaseActivity
import com.taltator.flitrack.vts.widgets.map.google.BaseGoogleMapFragment
import com.taltator.flitrack.vts.widgets.map.google.GoogleClusterManager
import com.taltator.flitrack.vts.widgets.map.google.GoogleMapCallback
import com.taltator.flitrack.vts.widgets.map.osm.BaseOsmFragment
import com.taltator.flitrack.vts.widgets.map.osm.OsmClusterManager
import com.taltator.flitrack.vts.widgets.map.osm.OsmMapCallback
import com.tbruyelle.rxpermissions2.RxPermissions

import org.osmdroid.api.IGeoPoint
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.tileprovider.util.StorageUtils
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint

import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.TilesOverlay
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow
import org.osmdroid.views.overlay.infowindow.InfoWindow
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint

/**
 * Activity base that is itself the callback for both map fragments, the osmdroid tap receiver and
 * the Google cluster click listener. Subclasses supply the container id and initMapFragment, which
 * runs last in either setup method.
 */
abstract class AbstractMapWidget : BaseActivity(), MapCallback, OsmMapCallback, GoogleMapCallback,
    MapEventsReceiver, ClusterManager.OnClusterItemClickListener<VehicleMarkerItem>, ClusterManager.OnClusterClickListener<VehicleMarkerItem> {


    /**
     * Bottom padding in pixels, used only on OSM. setMapPadding stores it and centerOnLocation
     * offsets its target by half of it. It is 0 until setMapPadding runs.
     */
    private var mapPadding = 0
    /**
     * Assigned in initMap. setupGoogleMap casts it to BaseGoogleMapFragment, so on the Google path
     * it must hold that fragment.
     */
    private lateinit var mapFragment: Fragment
    /**
     * Assigned in setupOsmMap. Every OSM branch reads it, and before that assignment any such read
     * throws UninitializedPropertyAccessException.
     */
    lateinit var osmMap: MapView
    /**
     * Null until setupGoogleMap. Methods that use ?. silently do nothing before then, while those
     * that use !! throw.
     */
    var googleMap: GoogleMap? = null
        private set
    /**
     * Geofence shapes from addGeoShape, kept per provider and per kind. setGeoShapesVisible
     * toggles them, removeOsmOverlays takes the OSM ones off the map and clearGeoLists forgets
     * them. All six lists are created in initMap.
     */
    private lateinit var googleCircles: ArrayList<Circle>
    private lateinit var googlePolylines: ArrayList<Polyline>
    private lateinit var googlePolygons: ArrayList<Polygon>
    /**
     * OSM circles are Polygon overlays filled with the points from pointsAsCircle, hence the
     * Polygon element type.
     */
    private lateinit var osmCircles: ArrayList<org.osmdroid.views.overlay.Polygon>
    private lateinit var osmPolylines: ArrayList<org.osmdroid.views.overlay.Polyline>
    private lateinit var osmPolygons: ArrayList<org.osmdroid.views.overlay.Polygon>

    /**
     * Receives the clicked marker, either Google or osmdroid (hence Any), with its stop item.
     * Markers with no stop tag are reported with a new, empty PlayStopItem.
     */
    var onStopItemClick: ((Any, PlayStopItem) -> Unit)? = null
    /**
     * Invoked only from the Google marker click listener, for markers tagged with a
     * PlayPatrolPoiItem by addPatrolPoiMarker.
     */
    var onPatrolPoiClick: ((Any?, PlayPatrolPoiItem) -> Unit)? = null
    /**
     * Fed by Google map clicks and by osmdroid confirmed single taps, both given as a LatLng.
     */
    var onMapClick: ((LatLng) -> Unit)? = null
    /**
     * Invoked only from the Google marker drag listener, with the marker's position at drag start,
     * during the drag and at drag end. The OSM long press never calls it.
     */
    var onMapLongClick: ((LatLng) -> Unit)? = null

    /**
     * Centers the map instantly on lat/lng, then returns the coordinates under the screen pixel at
     * mid-width and half the padding above or below mid-height. Animating to that point leaves
     * lat/lng off center by that amount. Example: height 1000, padding 200, up false gives y = 500
     * + 100 = 600. The returned point sits 100 px below the target, so centering on it puts the
     * target at y 400, the middle of the 800 px above the padding.
     */
    private fun centerOffsetPoint(
        lat: Double,
        lng: Double,
        up: Boolean,
        mapPaddingBottom: Int
    ): GeoPoint {
        // Calculate the new marker position to be center-aligned at custom paddingBottom
        // top or bottom depending on up or down
        val y: Int = if (up) osmMap.height / 2 - mapPaddingBottom / 2 else osmMap.height / 2 + mapPaddingBottom / 2;
        // Centering first makes the projection below relative to the target. centerOnLocation's
        // animation then starts from this position.
        osmMap.controller.setCenter(GeoPoint(lat, lng))
        val projection = this.osmMap.projection
        val point = projection.fromPixels(osmMap.width / 2, y)
        return toGeoPoint(point)
    }

    /**
     * fromPixels yields the IGeoPoint interface, so the coordinates are copied into a concrete
     * GeoPoint for animateTo.
     */
    private fun toGeoPoint(point: IGeoPoint): GeoPoint {
        return GeoPoint(point.latitude, point.longitude)
    }

    /**
     * Invoked only after an animated moveCameraToBounds. On Google it fires when the animation
     * finishes or is cancelled; on OSM it is posted right after the zoom starts.
     */
    var onCameraIdle: (() -> Unit)? = null

    /**
     * Receives a VehicleMarkerItem, from Google cluster item clicks or from the OSM vehicle
     * markers made in updateMarkerInBounds.
     */
    var onMarkerClick: ((Any?) -> Unit)? = null

    /**
     * Triggered only through BaseGoogleMapFragment.setOnReady in setupGoogleMap. The OSM setup
     * never invokes it.
     */
    var onMapReady: (() -> Unit)? = null

    /**
     * Built in setupGoogleMap around the map and googleClusterManager. setClusterVisible switches
     * clustering on it.
     */
    var googleRenderer: GoogleClusterManager? = null
        private set

    /**
     * Gets vehicle items from updateMarkerInBounds. It is also the camera idle listener and, when
     * markerClickEnabled is false, the marker click listener.
     */
    var googleClusterManager: ClusterManager<VehicleMarkerItem>? = null
        private set

    /**
     * Created in setupOsmMap and replaced by resetClusterRenderer. Its !! call sites throw if
     * setupOsmMap has not run.
     */
    var osmClusterRenderer: OsmClusterManager? = null
        private set

    /**
     * Grows on every non-patrol Google marker click and becomes that marker's z-index. The first
     * click gives 1.0, which is still below markers added at 2.0; from the third click on, the
     * clicked marker draws above them.
     */
    private var clickCount = 0
    /**
     * Written by saveCurrentZoom and read by zoomToSavedLevel, on OSM only.
     */
    private var savedZoomLevel = 0.0
    /**
     * The single text label for the last clicked geofence circle, polygon or polyline. It is
     * removed before a new one is added, so at most one label shows.
     */
    private var selectedMarker: Marker? = null
    /**
     * Set by initMap and read once in setupGoogleMap to choose the marker click listener. Changing
     * it after the map is set up has no effect.
     */
    private var markerClickEnabled = false

    /**
     * Assigned anew on each requestStoragePermission call.
     */
    lateinit var rxPermissions: RxPermissions

    /**
     * Spread with * into hasPermissions and into the RxPermissions request.
     */
    val storagePermissions = listOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    ).toTypedArray()

    /**
     * Passed to FragmentTransaction.replace as the id of the container view that receives the map
     * fragment.
     */
    protected abstract fun getLayoutId(): Int
    /**
     * Called at the end of both setup methods, after the map, cluster manager and listeners are in
     * place.
     */
    abstract fun initMapFragment()

    /**
     * Shows the rationale dialog only when a storage permission is missing. The system request
     * runs only after the positive button is pressed, and its result is subscribed to without
     * being read.
     */
    fun requestStoragePermission() {
        rxPermissions = RxPermissions(this)
        if (!ScreenHelper.hasPermissions(this, *this.storagePermissions)) {
            PermissionDialogs.showPermissionDialog(
                this,
                getString(R.string.storage_permission),
                getString(R.string.storage_permission_application),
                getString(R.string.allow),
                false,
                object : PermissionDialogs.OnPositiveClickListener {
                    override fun onPositiveClick() {
                        rxPermissions.request(*this@AbstractMapWidget.storagePermissions).subscribe()
                    }
                })
        }
    }

    /**
     * Draws one segment between two points and returns the Google Polyline or osmdroid Polyline,
     * which removePolyline accepts. On OSM, insertion at index 1 puts the segment after the first
     * overlay and before overlays appended later, such as markers.
     */
    override fun addLine(prevLatLng: LatLng, nextLatLng: LatLng, color: Int, width: Int): Any? {
        return when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val polylineOptions = PolylineOptions()
                    .add(prevLatLng, nextLatLng)
                    .width(width.toFloat())
                    .color(color)

                googleMap!!.addPolyline(polylineOptions)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val polyLine = org.osmdroid.views.overlay.Polyline()
                polyLine.setColor(color)
                polyLine.setWidth(width.toFloat())
                polyLine.addPoint(GeoPoint(prevLatLng.latitude, prevLatLng.longitude))
                polyLine.addPoint(GeoPoint(nextLatLng.latitude, nextLatLng.longitude))
                osmMap.overlayManager.add(1, polyLine)
                polyLine
            }
        }
    }

    /**
     * Same as addLine but for a whole path: points are joined in list order. The returned object
     * can again be passed to removePolyline or removeOverlays.
     */
    override fun addPolyline(color: Int, width: Int, data: ArrayList<LatLng>): Any? {
        return when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val polylineOptions = PolylineOptions()
                    .addAll(data)
                    .width(width.toFloat())
                    .color(color)
                googleMap!!.addPolyline(polylineOptions)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val points = ArrayList<GeoPoint>()
                for (latLng in data) {
                    points.add(GeoPoint(latLng.latitude, latLng.longitude))
                }
                val polyLine = org.osmdroid.views.overlay.Polyline()
                polyLine.setColor(color)
                polyLine.setWidth(width.toFloat())
                polyLine.setPoints(points)
                osmMap.overlayManager.add(1, polyLine)
                polyLine
            }
        }
    }

    /**
     * On Google all four values go to the map. On OSM only the bottom value is kept, for
     * centerOnLocation, and left, top and right are dropped.
     */
    open fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                googleMap?.setPadding(left, top, right, bottom)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                mapPadding = bottom
            }
        }
    }

    /**
     * One pass over data fills both the Google bounds builder and the osmdroid point list. On the
     * Google path, empty data makes LatLngBounds.Builder.build throw IllegalStateException.
     * Example: three vehicles give the smallest box holding all three, inset by padding pixels.
     */
    open fun moveCameraToBounds(padding: Int, data: java.util.ArrayList<LatLng>, animate: Boolean) {
        val latLngBoundsBuilder = LatLngBounds.Builder()
        var points = ArrayList<LabelledGeoPoint>()
        for (latLng in data) {
            latLngBoundsBuilder.include(latLng)
            points.add(LabelledGeoPoint(latLng.latitude, latLng.longitude))
        }
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                if(animate) {
                    googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), padding), object : GoogleMap.CancelableCallback {
                        override fun onCancel() {
                            onCameraIdle?.invoke()
                        }

                        override fun onFinish() {
                            onCameraIdle?.invoke()
                        }
                    })
                }else{
                    googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), padding))
                }
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                // Before its first layout the map has no size to fit the bounds in, so the move
                // waits for that layout.
                if (!osmMap.isLayoutOccurred) {
                    // The listener re-enters this method with the same arguments once the layout
                    // has happened, and the return stops the move from running now.
                    osmMap.addOnFirstLayoutListener { _, _, _, _, _ -> moveCameraToBounds(padding, data, animate) }
                    return
                }
                osmMap.zoomToBoundingBox(BoundingBox.fromGeoPoints(points), animate, padding)
                // As on Google, an animated move ends in onCameraIdle (once the move is under way).
                if (animate) osmMap.post { onCameraIdle?.invoke() }
            }
        }
    }

    /**
     * On Google, clearItems followed by cluster() removes every vehicle from screen. On OSM, the
     * marker overlays and the cluster overlay are taken off the map and a fresh OsmClusterManager
     * replaces the old one. The new manager gets an OsmClusterClickListener, where setupOsmMap
     * gave an OsmClusterRenderListener.
     */
    fun resetClusterRenderer() {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                googleClusterManager?.clearItems()
                googleClusterManager?.cluster()
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                // Overlays are removed before the item list is cleared, because once cleared the
                // list no longer names them.
                osmMap.overlays.removeAll(osmClusterRenderer!!.items)
                osmClusterRenderer?.items?.clear()
                osmMap.overlays.remove(osmClusterRenderer!!)
                osmClusterRenderer = OsmClusterManager(this)
                osmClusterRenderer?.setClusterClickCallback(OsmClusterClickListener())
            }
        }
    }

    /**
     * Stores the map, then builds the cluster manager and renderer before any listener that refers
     * to them is attached. Ends by registering onMapReady with the fragment and calling
     * initMapFragment.
     */
    override fun setupGoogleMap(googleMap: GoogleMap) {
        this.googleMap = googleMap

        googleMap.setTrafficEnabled(helper.isTrafficEnabled)
        /// CLUSTER SETTINGS
        googleClusterManager = ClusterManager(this, googleMap)
        // The renderer needs both the map and the manager, so it is built after the manager.
        googleRenderer = GoogleClusterManager(this, googleMap, googleClusterManager!!)
        // ClusterManager reclusters on camera idle, which is also when items added through
        // updateMarkerInBounds appear.
        googleMap.setOnCameraIdleListener(googleClusterManager)
        googleMap.uiSettings.setMapToolbarEnabled(false)
        googleClusterManager!!.setOnClusterItemClickListener(this)
        googleClusterManager!!.setOnClusterClickListener(this)
        googleClusterManager!!.setRenderer(googleRenderer)
        // With this branch the cluster manager no longer receives marker clicks, so onClusterClick
        // and onClusterItemClick do not fire; every marker goes through the tag checks instead.
        if (markerClickEnabled) {
            googleMap.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
                override fun onMarkerClick(marker: Marker): Boolean {
                    // The tag decides the route: a PlayPatrolPoiItem goes to onPatrolPoiClick, and
                    // anything else is cast to PlayStopItem?. Any other non-null tag type makes
                    // that cast throw.
                    if (marker.tag is PlayPatrolPoiItem) {
                        onPatrolPoiClick?.invoke(marker, marker.tag as PlayPatrolPoiItem)
                    } else {
                        val stopItem = marker.tag as PlayStopItem?
                        if (stopItem != null) {
                            onStopItemClick?.invoke(marker, stopItem)
                        } else {
                            onStopItemClick?.invoke(marker, PlayStopItem())
                        }
                        // Patrol markers are excluded from the z-index bump.
                        clickCount++
                        marker.setZIndex(clickCount.toFloat())
                    }
                    // Returning true consumes the click, so Google's default camera move and info
                    // window do not happen.
                    return true
                }
            })
        } else {
            // Marker clicks go to the cluster manager, which dispatches them to onClusterClick or
            // onClusterItemClick.
            googleMap.setOnMarkerClickListener(googleClusterManager)
        }
        googleMap.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                onMapClick?.invoke(latLng)
            }
        })
        // All three drag phases report the same way, so a consumer of onMapLongClick sees every
        // intermediate position.
        googleMap.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
            override fun onMarkerDrag(marker: Marker) {
                onMapLongClick?.invoke(marker.position)
            }

            override fun onMarkerDragEnd(marker: Marker) {
                onMapLongClick?.invoke(marker.position)
            }

            override fun onMarkerDragStart(marker: Marker) {
                onMapLongClick?.invoke(marker.position)
            }
        })

        // Only tagged circles get a label. addGeoShape tags its circles with the geofence name,
        // while addPatrolPoiCircle's circles are untagged, so clicks on them are ignored.
        googleMap.setOnCircleClickListener(object : GoogleMap.OnCircleClickListener {
            override fun onCircleClick(circle: Circle) {
                if (circle.tag != null) {
                    if (selectedMarker != null) selectedMarker?.remove()
                    // The label goes at the point ScreenHelper.destinationPoint returns for the
                    // circle's center, its radius and 90.0.
                    val newLatLng = ScreenHelper.destinationPoint(circle.center, circle.radius, 90.0)
                    selectedMarker = ScreenHelper.addTextMarker(
                        newLatLng,
                        this@AbstractMapWidget,
                        this@AbstractMapWidget.googleMap!!,
                        "${circle.tag}",
                        3
                    )
                }
            }
        })

        googleMap.setOnPolygonClickListener(object : GoogleMap.OnPolygonClickListener {
            override fun onPolygonClick(polygon: Polygon) {
                if (selectedMarker != null) selectedMarker?.remove()
                // The label position comes from ScreenHelper.farthestPoint, given the bounds of
                // all polygon vertices and the vertices themselves.
                val cameraBoundsBuilder = LatLngBounds.Builder()
                val points = polygon.points as ArrayList<LatLng>
                for (point in points) {
                    cameraBoundsBuilder.include(point)
                }
                val bounds = cameraBoundsBuilder.build()
                val newLatLng = ScreenHelper.farthestPoint(bounds, points)
                selectedMarker = ScreenHelper.addTextMarker(
                    newLatLng,
                    this@AbstractMapWidget,
                    this@AbstractMapWidget.googleMap!!,
                    "${polygon.tag}",
                    4
                )
            }
        })
        googleMap.setOnPolylineClickListener(object : GoogleMap.OnPolylineClickListener {
            override fun onPolylineClick(polyline: Polyline) {
                if (selectedMarker != null) selectedMarker?.remove()
                // The label sits on the second vertex. For addGeoShape's closed outline, that is
                // the second corner.
                val newLatLng = polyline.points[1]
                selectedMarker = ScreenHelper.addTextMarker(
                    newLatLng,
                    this@AbstractMapWidget,
                    this@AbstractMapWidget.googleMap!!,
                    "${polyline.tag}"
                )
            }
        })
        (mapFragment as BaseGoogleMapFragment).setOnReady {
            onMapReady?.invoke()
        }
        // Runs last, after all listeners are attached and onMapReady has been handed to the
        // fragment's ready hook.
        initMapFragment()
    }

    /**
     * The zoom range is fixed to 3–18 and the built-in zoom buttons are hidden. The overlay added
     * last takes map taps and sends them to longPressHelper and singleTapConfirmedHelper below.
     */
    override fun setupOsmMap(mapView: MapView) {
        // Stored first because every OSM branch in this class reads osmMap.
        this.osmMap = mapView
        this.osmMap.setMinZoomLevel(3.0)
        this.osmMap.setMaxZoomLevel(18.0)
        this.osmMap.setMultiTouchControls(true)
        this.osmMap.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        // setupOsmMap gives this manager an OsmClusterRenderListener, while resetClusterRenderer
        // later uses OsmClusterClickListener.
        osmClusterRenderer = OsmClusterManager(this)
        osmClusterRenderer!!.setClusterClickCallback(OsmClusterRenderListener())
        osmMap.overlayManager.add(MapEventsOverlay(this))
        // As on Google, the subclass hook runs after the map, cluster manager and event overlay
        // are set up.
        initMapFragment()
    }

    /**
     * Must run before any other map call: it sets markerClickEnabled for setupGoogleMap, creates
     * the six shape lists and starts the provider's fragment. Calling it again replaces the lists,
     * dropping references to shapes already drawn without removing them.
     */
    override fun initMap(markerClickEnabled: Boolean) {
        this.markerClickEnabled = markerClickEnabled
        googleCircles = ArrayList()
        googlePolylines = ArrayList()
        googlePolygons = ArrayList()
        osmCircles = ArrayList()
        osmPolylines = ArrayList()
        osmPolygons = ArrayList()
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                mapFragment = BaseGoogleMapFragment()
                (mapFragment as BaseGoogleMapFragment).setCallback(this)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                // osmdroid configuration is set before the fragment is created: the user agent
                // comes from the application id, and the tile cache and base path from
                // StorageUtils.getStorage().
                val conf = Configuration.getInstance()
                conf.setUserAgentValue(BuildConfig.APPLICATION_ID)
                conf.setOsmdroidTileCache(StorageUtils.getStorage())
                conf.setOsmdroidBasePath(StorageUtils.getStorage())
                mapFragment = BaseOsmFragment()
                (mapFragment as BaseOsmFragment).setCallback(this)
            }
        }
        // commit() only schedules the transaction, so neither map exists when initMap returns; the
        // setup callbacks come later.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(getLayoutId(), mapFragment)
        transaction.commit()
    }

    /**
     * Zooms, animated with 100 px padding, to the bounds of every vehicle in the cluster, and
     * returns true so the manager does nothing further. Example: a cluster of three items zooms to
     * the box holding those three.
     */
    override fun onClusterClick(cluster: Cluster<VehicleMarkerItem>?): Boolean {
        val locations = ArrayList<LatLng>()
        var itMarker: Iterator<VehicleMarkerItem> = cluster?.items!!.iterator()
        while (itMarker.hasNext()) {
            val vehicleMarker = itMarker.next()
            locations.add(vehicleMarker.position)
        }
        moveCameraToBounds(100, locations, true)
        return true
    }

    /**
     * Forwards the clicked vehicle item to onMarkerClick, and returns true so no default marker
     * handling follows.
     */
    override fun onClusterItemClick(markerItem: VehicleMarkerItem): Boolean {
        onMarkerClick?.invoke(markerItem)
        return true
    }

    /**
     * type 1 draws a circle at list[0] with radius times 1000 as metres, so 0.5 gives 500 m. type
     * 2 draws a closed outline through the first four points and back to the first; it needs at
     * least four points, otherwise nothing is drawn, and extra points are ignored. type 3 draws a
     * polygon through all points, and any other type draws nothing. geoName becomes the tag or
     * title used for click labels. Any exception, such as a null list or a missing map, is caught
     * and only printed.
     */
    fun addGeoShape(list: ArrayList<LatLng>?, radius: Double, type: Int, geoName: String) {
        try {
            when (VTSApplication.getInstance().mapProvider) {
                MapProvider.MAP_PROVIDER_GOOGLE -> {
                    when (type) {
                        1 -> {
                            val circleOptions = CircleOptions()
                                .center(list!![0])
                                .radius((radius * 1000))
                                .fillColor(ContextCompat.getColor(this, R.color.transparent_red))
                                .strokeColor(Color.RED)
                                .clickable(true)
                                .strokeWidth(5f)
                            val circle = googleMap?.addCircle(circleOptions)
                            circle?.tag = geoName
                            // Only shapes added to these lists are reached by setGeoShapesVisible
                            // and the removal helpers.
                            googleCircles.add(circle!!)
                        }
                        2 -> {
                            if (list != null && list.size > 3) {
                                val options = PolylineOptions()
                                    .add(list[0])
                                    .add(list[1])
                                    .add(list[2])
                                    .add(list[3])
                                    .add(list[0])
                                    .color(Color.BLUE)
                                    .width(5f)
                                    .clickable(true)
                                val polyline = googleMap?.addPolyline(options)
                                polyline?.tag = geoName
                                googlePolylines.add(polyline!!)
                            }
                        }
                        3 -> {
                            val polygonOptions = PolygonOptions()
                                .fillColor(ContextCompat.getColor(this, R.color.transparent_blue))
                                .strokeColor(Color.BLUE)
                                .clickable(true)
                                .strokeWidth(5f)
                                .addAll(list!!)
                            val polygon = googleMap?.addPolygon(polygonOptions)
                            polygon?.tag = geoName
                            googlePolygons.add(polygon!!)
                        }
                    }
                }
                MapProvider.MAP_PROVIDER_OSM -> {
                    when (type) {
                        1 -> {
                            val circle = org.osmdroid.views.overlay.Polygon()
                            circle.setPoints(org.osmdroid.views.overlay.Polygon.pointsAsCircle(GeoPoint(
                                list!![0].latitude,
                                list[0].longitude
                            ), (radius * 1000)))
                            circle.setStrokeWidth(5f)
                            circle.setStrokeColor(Color.RED)
                            circle.setFillColor(ContextCompat.getColor(this, R.color.transparent_red))
                            circle.setTitle(geoName)
                            circle.setInfoWindow(BasicInfoWindow(R.layout.bonuspack_bubble, osmMap))
                            // minOf keeps the index valid: with fewer than two overlays the shape
                            // is appended, for example at index 1 when there is one overlay;
                            // otherwise it goes in at index 2, below overlays appended later.
                            osmMap.overlayManager.add(minOf(2, osmMap.overlayManager.size), circle)
                            osmCircles.add(circle)
                        }
                        2 -> {
                            if (list != null && list.size > 3) {
                                val polyline = org.osmdroid.views.overlay.Polyline()
                                polyline.setColor(Color.BLUE)
                                polyline.setWidth(5f)
                                polyline.addPoint(GeoPoint(list[0].latitude, list[0].longitude))
                                polyline.addPoint(GeoPoint(list[1].latitude, list[1].longitude))
                                polyline.addPoint(GeoPoint(list[2].latitude, list[2].longitude))
                                polyline.addPoint(GeoPoint(list[3].latitude, list[3].longitude))
                                polyline.addPoint(GeoPoint(list[0].latitude, list[0].longitude))
                                polyline.setTitle(geoName)
                                polyline.setInfoWindow(BasicInfoWindow(R.layout.bonuspack_bubble, osmMap))
                                osmMap.overlayManager.add(minOf(2, osmMap.overlayManager.size), polyline)
                                osmPolylines.add(polyline)
                            }
                        }
                        3 -> {
                            val polygon = org.osmdroid.views.overlay.Polygon()
                            val points = ArrayList<GeoPoint>()
                            for (latLng in list!!) {
                                points.add(GeoPoint(latLng.latitude, latLng.longitude))
                            }
                            polygon.setPoints(points)
                            polygon.setStrokeColor(Color.BLUE)
                            polygon.setStrokeWidth(3.0f)
                            polygon.setFillColor(ContextCompat.getColor(this, R.color.transparent_blue))
                            polygon.setTitle(geoName)
                            polygon.setInfoWindow(BasicInfoWindow(R.layout.bonuspack_bubble, osmMap))
                            osmMap.overlayManager.add(minOf(2, osmMap.overlayManager.size), polygon)
                            osmPolygons.add(polygon)
                        }
                    }
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Adds a marker whose info window shows the location, alert type and time, and opens that
     * window at once. On Google, setInfoWindowAdapter replaces the adapter for the whole map, so
     * every later info window uses this view until another adapter is set. On OSM the texts are
     * written each time the window opens.
     */
    open fun addInfoMarker(
        location: String,
        type: String,
        dateTime: String,
        latLng: LatLng,
        resourceId: Int,
        anchorU: Float,
        anchorV: Float,
        rotation: Float
    ): Any? {
        return when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val infoWindowLayout = LayoutInflater.from(this)
                    .inflate(R.layout.lay_info_window, null)
                val tvLocationAddr = infoWindowLayout.findViewById(R.id.tv_location) as TextView
                val tvAlertType = infoWindowLayout.findViewById(R.id.tv_alerttype) as TextView
                val tvAlertTime = infoWindowLayout.findViewById(R.id.tv_alertdatetime) as TextView
                tvLocationAddr.text = location
                tvAlertType.text = type
                tvAlertTime.text = dateTime
                googleMap?.setInfoWindowAdapter(InfoWindowAdapter(infoWindowLayout))
                val markerOptions = MarkerOptions()
                    .position(latLng)
                    .flat(true)
                    .title(location)
                    .rotation((rotation))
                    .zIndex(2.0f)
                    .icon(BitmapDescriptorFactory.fromResource(resourceId))
                    .anchor(anchorU, anchorV)
                val mapMarker = googleMap!!.addMarker(markerOptions)
                mapMarker!!.showInfoWindow()
                mapMarker
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapMarker = org.osmdroid.views.overlay.Marker(osmMap)
                mapMarker.setPosition(GeoPoint(latLng.latitude, latLng.longitude))
                val bmOverlay = BitmapFactory.decodeResource(
                    resources, resourceId
                )
                mapMarker.setIcon(BitmapDrawable(resources, bmOverlay))
                mapMarker.setFlat(true)
                // Google turns markers clockwise and osmdroid counter-clockwise, so 360 - rotation
                // gives the same heading; for example, 90 becomes 270.
                mapMarker.setRotation(360 - rotation)
                mapMarker.setAnchor(anchorU, anchorV)
                mapMarker.setInfoWindowAnchor(0.5f, 0.7f)
                mapMarker.setInfoWindow(object :
                    InfoWindow(R.layout.lay_info_window_osm, osmMap) {
                    override fun onOpen(marker: Any) {
                        (mView.findViewById(R.id.tv_location) as TextView).text = location
                        (mView.findViewById(R.id.tv_alerttype) as TextView).text = type
                        (mView.findViewById(R.id.tv_alertdatetime) as TextView).text = dateTime
                    }

                    override fun onClose() {
                    }
                })
                mapMarker.showInfoWindow()
                osmMap.overlays.add(mapMarker)
                mapMarker
            }
        }
    }

    /**
     * The argument must match the provider: a Google Circle or an osmdroid Polygon, such as those
     * from addPatrolPoiCircle. Any other type throws ClassCastException. On OSM, invalidate
     * redraws the map at once.
     */
    fun removeShape(shape: Any?) {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val circle = shape as Circle
                circle.remove()
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                osmMap.overlayManager.remove(shape as org.osmdroid.views.overlay.Polygon)
                osmMap.invalidate()
            }
        }
    }

    /**
     * Takes the objects returned by addLine or addPolyline and casts them to the current
     * provider's Polyline type.
     */
    open fun removePolyline(marker: Any?) {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val polyline = marker as Polyline
                polyline.remove()
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val polyline = marker as org.osmdroid.views.overlay.Polyline
                osmMap.overlayManager.remove(polyline)
            }
        }
    }

    /**
     * A marker with no title and no tag. On Google, the markerClickEnabled listener reports it
     * with an empty PlayStopItem. On OSM, the window is removed and the click listener sends the
     * same empty item.
     */
    open fun addMarker(
        latLng: LatLng,
        resourceId: Int,
        anchorU: Float,
        anchorV: Float,
        rotation: Float
    ): Any? {
        return when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val markerOptions = MarkerOptions()
                    .position(latLng)
                    .flat(true)
                    .rotation((rotation))
                    .zIndex(2.0f)
                    .icon(BitmapDescriptorFactory.fromResource(resourceId))
                    .anchor(anchorU, anchorV)
                googleMap!!.addMarker(markerOptions)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapMarker = org.osmdroid.views.overlay.Marker(osmMap)
                mapMarker.setPosition(GeoPoint(latLng.latitude, latLng.longitude))
                val bmOverlay = BitmapFactory.decodeResource(
                    resources, resourceId
                )
                mapMarker.setIcon(BitmapDrawable(resources, bmOverlay))
                mapMarker.setFlat(true)
                mapMarker.setRotation(360 - rotation)
                mapMarker.setInfoWindow(null as MarkerInfoWindow?)
                mapMarker.setAnchor(anchorU, anchorV)
                mapMarker.setOnMarkerClickListener(object : org.osmdroid.views.overlay.Marker.OnMarkerClickListener {
                    override fun onMarkerClick(marker: org.osmdroid.views.overlay.Marker, mapView: MapView?): Boolean {
                        onStopItemClick?.invoke(marker, PlayStopItem())
                        return true
                    }
                })
                osmMap.overlays.add(mapMarker)
                mapMarker
            }
        }
    }

    /**
     * Like the plain addMarker, but with a title. On OSM the marker keeps the default info window
     * and gets no click listener, so the title window anchored at the icon's center is what a tap
     * shows.
     */
    open fun addMarker(
        title: String,
        latLng: LatLng,
        resourceId: Int,
        anchorU: Float,
        anchorV: Float,
        rotation: Float
    ): Any? {
        return when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val markerOptions = MarkerOptions()
                    .position(latLng)
                    .flat(true)
                    .title(title)
                    .rotation((rotation))
                    .zIndex(2.0f)
                    .icon(BitmapDescriptorFactory.fromResource(resourceId))
                    .anchor(anchorU, anchorV)
                googleMap!!.addMarker(markerOptions)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapMarker = org.osmdroid.views.overlay.Marker(osmMap)
                mapMarker.setPosition(GeoPoint(latLng.latitude, latLng.longitude))
                val bmOverlay = BitmapFactory.decodeResource(
                    resources, resourceId
                )
                mapMarker.setIcon(BitmapDrawable(resources, bmOverlay))
                mapMarker.setFlat(true)
                mapMarker.setTitle(title)
                mapMarker.setInfoWindowAnchor(0.5f, 0.5f)
                mapMarker.setRotation(360 - rotation)
                mapMarker.setAnchor(anchorU, anchorV)
                osmMap.overlays.add(mapMarker)
                mapMarker
            }
        }
    }

    /**
     * In the OSM branch the marker is built but not added to the map's overlays;
     * updateMarkerInBounds hands it to osmClusterRenderer instead. Its title carries the vehicle
     * id as text.
     */
    private fun addBitmapMarker(
        position: LatLng,
        bitmap: Bitmap,
        anchorU: Float,
        anchorV: Float,
        rotation: Float,
        vehicleId: Int
    ): Any? {
        return when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val markerOptions = MarkerOptions()
                    .position(position)
                    .flat(true)
                    .rotation((rotation))
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor(anchorU, anchorV)
                googleMap!!.addMarker(markerOptions)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapMarker = org.osmdroid.views.overlay.Marker(osmMap)
                mapMarker.setPosition(GeoPoint(position.latitude, position.longitude))
                mapMarker.setIcon(BitmapDrawable(resources, bitmap))
                mapMarker.setFlat(true)
                mapMarker.setTitle(vehicleId.toString())
                mapMarker.setRotation(360 - rotation)
                mapMarker.setInfoWindow(null as InfoWindow?)
                mapMarker.setAnchor(anchorU, anchorV)
                mapMarker
            }
        }
    }

    /**
     * The marker must be the type the current provider created. On OSM, the resource is decoded
     * into a new bitmap on every call, and the rotation is mirrored as in the add methods.
     */
    open fun updateMarkerIcon(marker: Any, position: LatLng, resourceId: Int, rotation: Float) {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val mapMarker = marker as Marker
                mapMarker.setIcon(BitmapDescriptorFactory.fromResource(resourceId))
                mapMarker.setPosition(position)
                mapMarker.setRotation(rotation)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapMarker = marker as org.osmdroid.views.overlay.Marker
                mapMarker.setIcon(
                    BitmapDrawable(
                        resources, BitmapFactory.decodeResource(
                            resources, resourceId
                        )
                    )
                )
                mapMarker.setPosition(GeoPoint(position.latitude, position.longitude))
                mapMarker.setRotation(360 - rotation)
            }
        }
    }

    /**
     * On Google, clustering is switched on the renderer. On OSM, the cluster radius becomes 100
     * when visible and 0 otherwise.
     */
    fun setClusterVisible(visible: Boolean) {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                googleRenderer?.enableClustering(visible)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                osmClusterRenderer!!.setRadius(if (visible) 100 else 0)
            }
        }
    }

    /**
     * The Google branch throws if googleMap is still null. On OSM the double zoom level is
     * narrowed to Float.
     */
    val currentZoom: Float
        get() = when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                googleMap!!.cameraPosition.zoom
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                osmMap.zoomLevelDouble.toFloat()
            }
        }
    /**
     * Reads only the Google projection. With googleMap null, as it stays on OSM, the !! throws.
     */
    val latLngBounds: LatLngBounds
        get() = googleMap!!.projection.visibleRegion.latLngBounds

    /**
     * On Google, the item is added to the cluster manager only if bounds, which must be non-null,
     * contain it. The addition shows on the next cluster() call, such as the one on camera idle.
     * On OSM, bounds are ignored and a bitmap marker is built for every item.
     */
    fun updateMarkerInBounds(bounds: LatLngBounds?, item: Any) {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val vMarker = item as VehicleMarkerItem
                if (bounds!!.contains(vMarker.position)) {
                    googleClusterManager?.addItem(vMarker)
                }
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val vMarker = item as VehicleMarkerItem
                // Person and weapon types are drawn upright, with angle 0. Other types get their
                // heading drawn into the bitmap itself.
                val angle =
                    if (ScreenHelper.isPersonOrWeapon(vMarker.vehicleType)) 0f else vMarker.angle.toFloat()
                // Passing 360f for rotation leaves the osmdroid marker unrotated (360 - 360 = 0),
                // since the heading is already in the bitmap. The anchor 0.5, 1 puts the bottom
                // middle of the icon on the position.
                val osmMarker = addBitmapMarker(
                    vMarker.position,
                    ImageHelper(this).getMarkerBitmap(
                        vMarker.vehicleType,
                        vMarker.vehicleStatus,
                        vMarker.vehicleNumber,
                        angle
                    ),
                    0.5f, 1f, 360f, vMarker.vehicleId
                ) as org.osmdroid.views.overlay.Marker
                // Forwards the original VehicleMarkerItem, matching what onClusterItemClick does
                // on Google.
                osmMarker.setOnMarkerClickListener(object : org.osmdroid.views.overlay.Marker.OnMarkerClickListener {
                    override fun onMarkerClick(marker: org.osmdroid.views.overlay.Marker, mapView: MapView?): Boolean {
                        this@AbstractMapWidget.onMarkerClick?.invoke(item)
                        return true
                    }
                })
                osmClusterRenderer?.add(osmMarker)
            }
        }
    }

    /**
     * Keeps the current zoom on both providers. Google jumps without animation, and OSM calls
     * animateTo with a last argument of 0.
     */
    open fun moveToLocation(latLng: LatLng) {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                if (googleMap != null) {
                    val zoomLevel = googleMap!!.cameraPosition.zoom
                    googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))
                }
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapController = osmMap.controller
                mapController?.animateTo(GeoPoint(latLng.latitude, latLng.longitude), osmMap.zoomLevelDouble, 0)
            }
        }
    }

    /**
     * On Google the map's own padding, set by setMapPadding, already shifts the center. On OSM,
     * centerOffsetPoint with up false aims below the location, so it ends in the middle of the
     * area above mapPadding; the animation takes 1000 ms.
     */
    open fun centerOnLocation(latLng: LatLng) {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                if (googleMap != null) {
                    val zoomLevel = googleMap!!.cameraPosition.zoom
                    googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))
                }
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val centerGeoPoint =
                    centerOffsetPoint(
                        latLng.latitude,
                        latLng.longitude,
                        false,
                        mapPadding
                    )
                osmMap.controller?.animateTo(
                    GeoPoint(
                        centerGeoPoint.latitude,
                        centerGeoPoint.longitude
                    ), osmMap.zoomLevelDouble, 1000
                )
            }
        }
    }

    /**
     * On OSM the zoom argument is used as given.
     */
    override fun moveCamera(latLng: LatLng, zoom: Double) {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                // The Google branch ignores the zoom argument and always uses DEFAULT_ZOOM.
                googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MapCallback.DEFAULT_ZOOM.toFloat()))
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapController = osmMap.controller
                mapController?.animateTo(GeoPoint(latLng.latitude, latLng.longitude), zoom, 0)
            }
        }
    }

    /**
     * Both providers zoom to MapCallback.DEFAULT_ZOOM. Google moves instantly, and OSM goes
     * through animateTo with a last argument of 0.
     */
    open fun zoomToLocation(latLng: LatLng) {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, MapCallback.DEFAULT_ZOOM.toFloat()))
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapController = osmMap.controller
                mapController?.animateTo(GeoPoint(latLng.latitude, latLng.longitude), MapCallback.DEFAULT_ZOOM, 0)
            }
        }
    }


    /**
     * Affects only shapes recorded by addGeoShape, not patrol circles or lines. Any exception,
     * including unset lists before initMap, is caught and printed.
     */
    fun setGeoShapesVisible(visible: Boolean) {
        try {
            when (VTSApplication.getInstance().mapProvider) {
                MapProvider.MAP_PROVIDER_GOOGLE -> {
                    for (circle in googleCircles) {
                        circle.isVisible = visible
                    }
                    for (polyline in googlePolylines) {
                        polyline.isVisible = visible
                    }
                    for (polygon in googlePolygons) {
                        polygon.isVisible = visible
                    }
                }
                MapProvider.MAP_PROVIDER_OSM -> {
                    for (circle in osmCircles) {
                        circle.isVisible = visible
                    }
                    for (polyline in osmPolylines) {
                        polyline.isVisible = visible
                    }
                    for (polygon in osmPolygons) {
                        polygon.isVisible = visible
                    }
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Same as setGeoShapesVisible.
     */
    fun showGeofences(visible: Boolean) = setGeoShapesVisible(visible)

    /**
     * Only forgets the shapes; they stay drawn. On OSM, call removeOsmOverlays first if they
     * should leave the map. After this, setGeoShapesVisible can no longer reach them.
     */
    fun clearGeoLists() {
        googleCircles.clear()
        googlePolylines.clear()
        googlePolygons.clear()
        osmCircles.clear()
        osmPolylines.clear()
        osmPolygons.clear()
    }


    /**
     * Takes the recorded OSM geofences off the map but keeps them in the lists, and does nothing
     * on Google. Exceptions are printed, not thrown.
     */
    fun removeOsmOverlays(){
        try {
            if (VTSApplication.getInstance().mapProvider == MapProvider.MAP_PROVIDER_OSM) {
                osmMap.overlayManager.removeAll(osmCircles)
                osmMap.overlayManager.removeAll(osmPolylines)
                osmMap.overlayManager.removeAll(osmPolygons)
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Removes the given osmdroid overlays in one call. On Google the list is ignored.
     */
    fun removeOverlays(polyLines: ArrayList<Any>) {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {

            }
            MapProvider.MAP_PROVIDER_OSM -> {
                osmMap.overlayManager.removeAll(polyLines)
            }
        }
    }

    /**
     * A null marker is ignored. On OSM the marker leaves the overlay list without an explicit
     * invalidate, and cluster manager contents are not touched.
     */
    open fun removeMarker(marker: Any?) {
        if (marker != null) {
            when (VTSApplication.getInstance().mapProvider) {
                MapProvider.MAP_PROVIDER_GOOGLE -> (marker as Marker).remove()

                MapProvider.MAP_PROVIDER_OSM -> osmMap.overlays.remove(marker)
            }
        }
    }

    /**
     * Radius is used directly as metres, unlike addGeoShape's times 1000 (50 gives 50 m). The
     * circle is clickable but untagged, so the Google circle listener gives it no label. On OSM it
     * has no title or info window.
     */
    fun addPatrolPoiCircle(radius: Int, center: LatLng): Any? {
        return when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val circleOptions = CircleOptions()
                    .center(center)
                    .radius(radius.toDouble())
                    .fillColor(ContextCompat.getColor(this, R.color.patrol_poi_circle))
                    .strokeColor(Color.RED)
                    .clickable(true)
                    .strokeWidth(5f)
                googleMap!!.addCircle(circleOptions)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val circle = org.osmdroid.views.overlay.Polygon()
                circle.setPoints(org.osmdroid.views.overlay.Polygon.pointsAsCircle(GeoPoint(
                    center.latitude,
                    center.longitude
                ), radius.toDouble()))
                circle.setStrokeWidth(5f)
                circle.setStrokeColor(Color.RED)
                circle.setFillColor(ContextCompat.getColor(this, R.color.patrol_poi_circle))
                osmMap.overlayManager.add(minOf(2, osmMap.overlayManager.size), circle)
                circle
            }
        }
    }

    /**
     * On Google the marker is tagged with item, which the markerClickEnabled listener routes to
     * onPatrolPoiClick, and a PatrolInfoWindowAdapter built on the inflated views replaces the
     * map-wide adapter. On OSM the info window opens at once and shows the place name and
     * coordinates with the time line hidden. No OSM click listener calls onPatrolPoiClick.
     */
    @SuppressLint("SetTextI18n")
    fun addPatrolPoiMarker(
        item: PlayPatrolPoiItem,
        latLng: LatLng,
        resourceId: Int,
        anchorU: Float,
        anchorV: Float,
        rotation: Float
    ): Any? {
        return when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val infoWindowLayout = LayoutInflater.from(this)
                    .inflate(R.layout.lay_info_window, null)
                val tvLocationAddr = infoWindowLayout.findViewById(R.id.tv_location) as TextView
                val tvAlertType = infoWindowLayout.findViewById(R.id.tv_alerttype) as TextView
                val tvAlertTime = infoWindowLayout.findViewById(R.id.tv_alertdatetime) as TextView
                googleMap?.setInfoWindowAdapter(
                    PatrolInfoWindowAdapter(
                        tvAlertType,
                        tvAlertTime,
                        tvLocationAddr,
                        infoWindowLayout
                    )
                )
                val markerOptions = MarkerOptions()
                    .position(latLng)
                    .flat(true)
                    .rotation((rotation))
                    .zIndex(2.0f)
                    .icon(BitmapDescriptorFactory.fromResource(resourceId))
                    .anchor(anchorU, anchorV)
                val mapMarker = googleMap!!.addMarker(markerOptions)
                mapMarker!!.tag = item
                mapMarker
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapMarker = org.osmdroid.views.overlay.Marker(osmMap)
                mapMarker.setPosition(GeoPoint(latLng.latitude, latLng.longitude))
                val bmOverlay = BitmapFactory.decodeResource(
                    resources, resourceId
                )
                mapMarker.setIcon(BitmapDrawable(resources, bmOverlay))
                mapMarker.setFlat(true)
                mapMarker.setRotation(360 - rotation)
                mapMarker.setAnchor(anchorU, anchorV)
                mapMarker.setInfoWindowAnchor(0.5f, 0.7f)
                mapMarker.setInfoWindow(object :
                    InfoWindow(R.layout.lay_info_window_osm, osmMap) {
                    override fun onOpen(marker: Any) {
                        (mView.findViewById(R.id.tv_alerttype) as TextView).text = item.placeName
                        (mView.findViewById(R.id.tv_alertdatetime) as TextView).visibility = View.GONE
                        (mView.findViewById(R.id.tv_location) as TextView).text = "${item.lat}, ${item.lng}"
                    }
                    override fun onClose() {
                    }
                })
                mapMarker.showInfoWindow()
                osmMap.overlays.add(mapMarker)
                mapMarker
            }
        }
    }

    /**
     * Markers stand upright (flat false) and carry playStopItem. On Google it is the tag read by
     * the markerClickEnabled listener; on OSM the marker's own listener sends the same item to
     * onStopItemClick.
     */
    fun addTaggedMarker(
        playStopItem: PlayStopItem,
        latLng: LatLng,
        bitmap: Bitmap,
        anchorU: Float,
        anchorV: Float,
        rotation: Float
    ): Any? {
        return when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val markerOptions = MarkerOptions()
                    .position(latLng)
                    .flat(false)
                    .rotation((rotation))
                    .zIndex(2.0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor(anchorU, anchorV)
                val mapMarker = googleMap!!.addMarker(markerOptions)
                mapMarker!!.tag = playStopItem
                mapMarker
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapMarker = org.osmdroid.views.overlay.Marker(osmMap)
                mapMarker.setPosition(GeoPoint(latLng.latitude, latLng.longitude))
                mapMarker.setIcon(BitmapDrawable(resources, bitmap))
                mapMarker.setFlat(false)
                mapMarker.setRotation(360 - rotation)
                mapMarker.setInfoWindow(null as MarkerInfoWindow?)
                mapMarker.setAnchor(anchorU, anchorV)
                mapMarker.setOnMarkerClickListener(object : org.osmdroid.views.overlay.Marker.OnMarkerClickListener {
                    override fun onMarkerClick(marker: org.osmdroid.views.overlay.Marker, mapView: MapView?): Boolean {
                        onStopItemClick?.invoke(marker, playStopItem)
                        return true
                    }
                })
                osmMap.overlays.add(mapMarker)
                mapMarker
            }
        }
    }

    /**
     * GoogleMap.clear removes every marker, shape and overlay from the map, while the geofence
     * lists keep their references. On OSM this does nothing.
     */
    fun clearGoogleMap() {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                googleMap?.clear()
            }
            MapProvider.MAP_PROVIDER_OSM -> {}
        }
    }

    /**
     * Returning false leaves long presses unhandled by this overlay.
     */
    override fun longPressHelper(point: GeoPoint?): Boolean {
        return false
    }

    /**
     * Converts the tap to a LatLng for onMapClick and returns true, marking the tap as handled.
     */
    override fun singleTapConfirmedHelper(point: GeoPoint?): Boolean {
        onMapClick?.invoke(LatLng(point!!.latitude, point.longitude))
        return true
    }

    /**
     * On Google, ScreenHelper.applyMapType restyles the map. On OSM, the zoom is saved and pushed
     * to maximum, the tile cache is cleared and a new base tile overlay is built and swapped in,
     * then the saved zoom is restored. Example: at zoom 12 the map goes to 18 and, after the swap,
     * back to 12.
     */
    fun refreshMapOverlays() {
        when (VTSApplication.getInstance().mapProvider) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                ScreenHelper(this).applyMapType(googleMap)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                saveCurrentZoom()
                osmMap.tileProvider.clearTileCache()
                val baseTileOsm = MapTileProviderBasic(context)

                val gson = Gson()
                // The stored setting is parsed as a MapTypeBean. mapId 4 selects
                // MapProviderFactory.tileSource(context); 3, any other id or a null result keeps
                // the default source.
                val activeMap = gson.fromJson(helper.mapProvider, MapTypeBean::class.java)
                var tileSource = MapProviderFactory.defaultTileSource()
                if (activeMap != null) {
                    when (activeMap.mapId) {
                        3 -> tileSource = MapProviderFactory.defaultTileSource()
                        4 -> tileSource = MapProviderFactory.tileSource(context)
                    }
                }
                baseTileOsm.setTileSource(tileSource)
                val tilesOverlay = TilesOverlay(baseTileOsm, context)

                // The base tile overlay is kept at index 0, so the old one is dropped from that
                // slot, and its tile provider detached, before the new one goes in; without the
                // removal, tile layers would stack up under every other overlay on each refresh.
                if (osmMap.overlays.size > 0 && osmMap.overlays[0] is TilesOverlay) {
                    // onDetach lets the old overlay release its tile provider as it leaves the
                    // list.
                    osmMap.overlays.removeAt(0).onDetach(osmMap)
                }
                osmMap.overlays.add(0, tilesOverlay)
                // Must follow saveCurrentZoom, which pushed the zoom to the maximum.
                zoomToSavedLevel()
            }
        }
    }


    /**
     * Restores savedZoomLevel only while the current zoom is above 16, as it is right after
     * saveCurrentZoom raises it to the maximum of 18. If the zoom has meanwhile dropped to 16 or
     * lower, it is left alone. It does nothing on Google.
     */
    fun zoomToSavedLevel() {
        if (VTSApplication.getInstance().mapProvider == MapProvider.MAP_PROVIDER_OSM) {
            if (osmMap.zoomLevelDouble > 16) {
                osmMap.controller.setZoom(savedZoomLevel)
            }
        }
    }

    /**
     * Remembers the OSM zoom and then jumps to the maximum zoom, 18 as set in setupOsmMap.
     * zoomToSavedLevel undoes this.
     */
    fun saveCurrentZoom() {
        if (VTSApplication.getInstance().mapProvider == MapProvider.MAP_PROVIDER_OSM) {
            savedZoomLevel = osmMap.zoomLevelDouble
            osmMap.controller.setZoom(osmMap.maxZoomLevel)
        }
    }

}
