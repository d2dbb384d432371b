/*
 * Shows, on a map, the vehicles or points of interest within a chosen radius of one selected
 * vehicle, and draws a driving route to a result when it is tapped. The vehicle list for the
 * search box is loaded once. Picking an entry stores the vehicle, its position and a
 * LiveTrackingItem copy, and refreshResults then fetches vehicles or POIs depending on the
 * segmented control. Results are copied into alDynamicAddData and drawn by MarkerUpdateTask, which
 * leaves out the item whose key equals destinationKey. Tapping a result calls the directions
 * service, and drawRoute keeps the polyline in htPath and an info marker in alMarker, so later
 * taps can toggle the route and later searches can clear it.
 */
package com.taltator.flitrack.vts.fragments

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SearchView
import com.taltator.flitrack.vts.remote.ApiResponse
import common.base.app.core.network.ApiService
import com.taltator.flitrack.vts.observer.AppObserver
import com.google.gson.GsonBuilder
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.taltator.cartrack.vts.BuildConfig
import com.taltator.cartrack.vts.R
import com.taltator.flitrack.vts.adapters.NearbyVehicleAdapter
import com.taltator.flitrack.vts.extra.AppConstants
import com.taltator.flitrack.vts.extra.AppHelper
import com.taltator.flitrack.vts.extra.ScreenHelper as KeyboardHelper
import com.taltator.flitrack.vts.main.MainActivity
import com.taltator.flitrack.vts.models.FindNearbyVehicleModel
import com.taltator.flitrack.vts.models.LiveTrackingItem
import com.taltator.flitrack.vts.models.PoiBean
import com.taltator.flitrack.vts.models.WayPointItem
import com.taltator.flitrack.vts.widgets.map.BaseMapFragment
import com.taltator.flitrack.vts.widgets.map.VehicleMarkerItem
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import info.hoang8f.android.segmented.SegmentedGroup
import kotlinx.android.synthetic.main.find_near_by.*
import java.lang.reflect.Field
import java.net.CookieManager
import java.util.ArrayList
import java.util.Hashtable
import java.util.concurrent.TimeUnit

/**
 * Acts as its own listener for the radius seek bar, the search suggestions and the vehicle/POI
 * segmented control, so all three inputs lead into the same refresh path.
 */
class FindNearbyFragment : BaseMapFragment(), SeekBar.OnSeekBarChangeListener,
    AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Seek bar progress. The label multiplies it by 1000 and appends the meter string, and no
     * search runs while it is 0.
     */
    private var radius: Int = 0
    /**
     * Key of the result currently routed to: a vehicleId for vehicles, the numeric vehicleType for
     * other items, and 0 when no route is shown. MarkerUpdateTask skips the item with this key.
     */
    private var destinationKey: Int = 0
    /**
     * Id of the vehicle chosen in the search box; 0 means none has been picked yet, and refreshes
     * are blocked while it is 0.
     */
    private var vehicleId: Int = 0

    /**
     * Position of the chosen vehicle, used as both the search centre and the route origin; a
     * latitude of exactly 0.0 is treated as having no position.
     */
    private var selectedPosition: LatLng? = null
    private var selectedItem: LiveTrackingItem? = null

    /**
     * Info markers added by drawRoute, kept so clearMarkers can remove them.
     */
    private lateinit var alMarker: ArrayList<Any>
    /**
     * Latest result set from the server; alDynamicAddData holds the copy that MarkerUpdateTask
     * draws.
     */
    private lateinit var alLiveTrackData: ArrayList<VehicleMarkerItem>
    private lateinit var alDynamicAddData: ArrayList<VehicleMarkerItem>
    /**
     * Route polyline for each destination item, used to toggle a route on a second tap and removed
     * before a new search.
     */
    private lateinit var htPath: Hashtable<VehicleMarkerItem, Any>

    private var directionsService: Retrofit? = null
    private lateinit var imageHelper: AppHelper

    private lateinit var sbRadius: AppCompatSeekBar
    private lateinit var sg: SegmentedGroup

    private var vehicleAdapter: NearbyVehicleAdapter? = null
    /**
     * Only ever set to true, when a suggestion is picked; refreshResults asks the user to pick a
     * vehicle while it is false.
     */
    private var vehicleSelected: Boolean = false
    private var hasData: Boolean = false
    private lateinit var searchTextArea: SearchView.SearchAutoComplete

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.find_near_by, container, false)
        sbRadius = rootView.findViewById(R.id.sbRadius)
        sg = rootView.findViewById(R.id.sg)
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The search view lives in the options menu, so the search field is wired again once the
        // menu exists; initViews calls the same method.
        setupSearchField()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // Nearby mode is switched on here and in initViews, and switched off again in onDestroy.
        MainActivity.getInstance().setNearbyMode(true)
    }

    override fun getMapContainerId(): Int = R.id.mapContainer

    override fun onMapInitialized() {
        // A tapped item that already has a route toggles its polyline. Any other vehicle or point
        // removes the previous info markers and starts a new route from the selected vehicle.
        setOnMarkerClickCallback { item ->
            val markerData = item as VehicleMarkerItem
            if (htPath.containsKey(markerData)) {
                val polyline = htPath[markerData]
                setOverlayVisible(polyline, !isOverlayVisible(polyline))
            } else if (markerData.type == AppConstants.TYPE_VEHICLE) {
                // Tapping the selected vehicle itself does nothing, and so does a tap made before
                // a valid search centre and radius exist.
                if (vehicleId == markerData.vehicleId) return@setOnMarkerClickCallback
                if (selectedPosition!!.latitude == 0.0 || radius <= 0) return@setOnMarkerClickCallback
                clearMarkers()
                destinationKey = markerData.vehicleId
                requestDirections(markerData, selectedPosition!!)
            } else {
                clearMarkers()
                // For items that are not vehicles, the destination key is the numeric vehicleType,
                // which matches the key MarkerUpdateTask computes.
                destinationKey = markerData.vehicleType.toInt()
                requestDirections(markerData, selectedPosition!!)
            }
        }
        // When the map becomes ready after a vehicle was already picked, the stored results are
        // drawn again.
        setOnMapReadyCallback {
            if (selectedItem != null) {
                MarkerUpdateTask().execute()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MainActivity.getInstance().setNearbyMode(false)
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Switching between vehicles and POIs reloads only once a vehicle with a position has been
        // picked and the radius is above zero.
        if (vehicleId != 0 && selectedPosition!!.latitude != 0.0 && radius > 0) {
            refreshResults()
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        KeyboardHelper.hideKeyboard(myContext, searchViewToolbar)
        vehicleSelected = true

        val item = vehicleAdapter!!.getItem(position)
        vehicleId = item.vehicleId
        selectedPosition = item.position
        // The chosen suggestion is copied into a LiveTrackingItem, so it can be added to the map
        // as a cluster item in POI mode and can take its heading from later results.
        selectedItem = LiveTrackingItem().apply {
            setVehicleId(item.vehicleId)
            setVehicleNumber(item.vehicleNumber)
            setVehicleStatus(item.vehicleStatus)
            setVehicleType(item.vehicleType)
            setLat(item.position.latitude)
            setLon(item.position.longitude)
        }

        searchTextArea.setText(item.vehicleNumber)

        // A latitude of 0.0 leaves nothing to search around, so the query is cleared and a dialog
        // names the vehicle.
        if (selectedPosition!!.latitude != 0.0) {
            if (isNetworkAvailable()) {
                refreshResults()
            } else {
                onNoInternet()
                searchViewToolbar.setQuery(null, false)
            }
        } else {
            searchViewToolbar.setQuery(null, false)
            showNoDataDialog(item.vehicleNumber)
        }
    }

    /**
     * While offline, the bar is pushed back to the last accepted radius, so the radius and its
     * label change only when a request could follow.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (isNetworkAvailable()) {
            radius = progress
            updateRadiusLabel()
        } else {
            sbRadius.progress = radius
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    /**
     * The search runs once the drag ends rather than on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (isNetworkAvailable()) {
            if (vehicleId != 0 && selectedPosition!!.latitude != 0.0 && radius > 0) {
                refreshResults()
            }
        } else {
            showMessage(getString(R.string.no_internet))
        }
    }

    /**
     * The helper, adapter, collections and radius are set before the listeners are attached and
     * the vehicle list is requested, because those callbacks read them.
     */
    private fun initViews() {
        setToolbarTitle(myContext.getString(R.string.near_by_vehicle))
        initMap()
        imageHelper = AppHelper(myContext)
        MainActivity.getInstance().setNearbyMode(true)
        htPath = Hashtable()
        vehicleAdapter = NearbyVehicleAdapter(myContext)
        radius = sbRadius.progress
        alLiveTrackData = ArrayList()
        alDynamicAddData = ArrayList()
        alMarker = ArrayList()
        sg.setOnCheckedChangeListener(this)
        sbRadius.setOnSeekBarChangeListener(this)
        updateRadiusLabel()
        loadVehicleList()
        setupSearchField()
        toolbar.setNavigationOnClickListener {
            KeyboardHelper.hideKeyboard(myContext, searchViewToolbar)
            MainActivity.getInstance().drawer.openDrawer(Gravity.START)
        }
    }

    /**
     * A radius of 0 clears the drawn overlays and shapes instead of searching; otherwise a
     * connection and a picked vehicle are both needed.
     */
    private fun refreshResults() {
        if (radius == 0) {
            resetState()
        } else if (isNetworkAvailable()) {
            if (vehicleSelected) {
                // Routes from the previous search are removed before new results replace the
                // markers; the destination key is reset, so the new results show that item again.
                if (htPath.size > 0) {
                    for (key in htPath.keys()) {
                        removePolyline(htPath[key])
                    }
                    htPath.clear()
                }
                destinationKey = 0

                // Neither request is made if no segment is checked.
                if (sg.checkedRadioButtonId == R.id.rb_vehicle) {
                    fetchNearbyVehicles()
                } else if (sg.checkedRadioButtonId == R.id.rb_poi) {
                    fetchPoiData()
                }
            } else {
                showMessage(myContext.getString(R.string.select_vehicle_first))
            }
        } else {
            showMessage(myContext.getString(R.string.no_internet))
        }
    }

    private fun resetState() {
        clearOverlays()
        clearShapes()
    }

    /**
     * Loads the fleet for the search suggestions. A null response is ignored and an empty list
     * shows a message, while an exception thrown while building the request is only printed.
     */
    private fun loadVehicleList() {
        if (isNetworkAvailable()) {
            try {
                val preferences = helper
                getApiService().getDashboardVehicles(
                    "getDashboardData",
                    preferences.getUserId(),
                    "TOTAL",
                    false,
                    "Open",
                    preferences.getServerHost(),
                    "Overview",
                    0,
                    preferences.getTimeZone()
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        AppObserver<ApiResponse<ArrayList<FindNearbyVehicleModel>>>(this) {

                        public override fun onSuccess(response: ApiResponse<ArrayList<FindNearbyVehicleModel>>?) {
                            if (response != null) {
                                if (!response.data.isNullOrEmpty()) {
                                    vehicleAdapter!!.setVehicles(response.data)
                                } else {
                                    showMessage(myContext.getString(R.string.nodata_available))
                                }
                            }
                        }
                    })
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        } else {
            onNoInternet()
        }
    }

    /**
     * Asks the server for vehicles within radius of vehicleId, clearing the previous overlays
     * first.
     */
    private fun fetchNearbyVehicles() {
        setProgressVisible(true)
        KeyboardHelper.hideKeyboard(myContext, searchViewToolbar)
        searchViewToolbar.clearFocus()
        resetState()
        val preferences = helper
        getApiService().getFindNearByData(
            "getFindNearByData",
            preferences.getUserId(),
            vehicleId,
            radius
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                AppObserver<ApiResponse<ArrayList<LiveTrackingItem>>>(this) {

                public override fun onSuccess(response: ApiResponse<ArrayList<LiveTrackingItem>>) {
                    if (response.data.size > 0) {
                        showVehicleResults(response.data)

                        // The selected vehicle's heading is refreshed from its own entry in the
                        // results, if it is there.
                        selectedItem?.let { currentItem ->
                            for (datum in response.data) {
                                if (datum.getVehicleId() == currentItem.getVehicleId()) {
                                    currentItem.setAngle(datum.getAngle())
                                }
                            }
                        }
                        drawRadiusCircles()
                    } else {
                        showMessage(myContext.getString(R.string.nodata_available))
                    }
                }

            })
    }

    /**
     * Queries points of interest around the selected position. Unlike the vehicle search, it
     * checks the response status string and reports a server error for anything else.
     */
    private fun fetchPoiData() {
        setProgressVisible(true)
        KeyboardHelper.hideKeyboard(myContext, searchViewToolbar)
        searchViewToolbar.clearFocus()
        resetState()
        getApiService().getPoiInRange(
            "getPOIInRange",
            helper.getUserId(),
            selectedPosition!!.latitude,
            selectedPosition!!.longitude,
            radius
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                AppObserver<ApiResponse<ArrayList<PoiBean>>>(this) {

                public override fun onSuccess(response: ApiResponse<ArrayList<PoiBean>>) {
                    if (response.status == "SUCCESS") {
                        showPoiResults(response.data)
                        drawRadiusCircles()
                    } else {
                        onServerError()
                    }
                }

            })
    }

    /**
     * Replaces the stored results and hands a copy to MarkerUpdateTask; an empty list only clears
     * the overlays.
     */
    private fun showVehicleResults(response: ArrayList<LiveTrackingItem>) {
        clearMarkers()
        alLiveTrackData.clear()
        alLiveTrackData.addAll(response)
        if (alLiveTrackData.size > 0) {
            alDynamicAddData.clear()
            alDynamicAddData.addAll(alLiveTrackData)
            MarkerUpdateTask().execute()
        } else {
            clearOverlays()
        }
    }

    /**
     * Works like showVehicleResults; PoiBean entries go into the same VehicleMarkerItem lists, so
     * both kinds of result are drawn and keyed the same way.
     */
    private fun showPoiResults(response: ArrayList<PoiBean>) {
        clearMarkers()
        alLiveTrackData.clear()
        alLiveTrackData.addAll(response)
        if (alLiveTrackData.size > 0) {
            alDynamicAddData.clear()
            alDynamicAddData.addAll(alLiveTrackData)
            MarkerUpdateTask().execute()
        } else {
            clearOverlays()
        }
    }

    /**
     * Built lazily and cached in directionsService, so every route request reuses one client with
     * 60-second connect and read timeouts, an in-memory cookie store and lenient Gson parsing.
     */
    private fun getDirectionsService(): Retrofit? {
        if (directionsService == null) {
            val builder = OkHttpClient.Builder()
            val cookieHandler = CookieManager()
            builder.connectTimeout(60, TimeUnit.SECONDS)
            builder.readTimeout(60, TimeUnit.SECONDS)
            builder.cookieJar(JavaNetCookieJar(cookieHandler))

            val retrofitBuilder = Retrofit.Builder()
            retrofitBuilder.baseUrl(BuildConfig.DIRECTIONS_URL)
            val gsonBuilder = GsonBuilder()
            gsonBuilder.setLenient()
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gsonBuilder.create()))
            retrofitBuilder.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
            retrofitBuilder.client(builder.build())

            directionsService = retrofitBuilder.build()
        }
        return directionsService
    }

    private fun requestDirections(marker: VehicleMarkerItem, origin: LatLng) {
        setProgressVisible(true)
        // Coordinates are sent as "lat,lng" text; an origin of LatLng(12.5, 77.25) becomes
        // "12.5,77.25".
        val originStr = origin.latitude.toString() + "," + origin.longitude
        val destinationStr = marker.position.latitude.toString() + "," + marker.position.longitude

        getDirectionsService()!!
            .create(ApiService::class.java)
            .getDirections(originStr, destinationStr, "true", "driving", "true", mActivity.getString(R.string.google_maps_key))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<WayPointItem> {
                override fun onComplete() {}

                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}

                override fun onNext(response: WayPointItem) {
                    setProgressVisible(false)
                    // A reply without routes shows the service's error message instead of drawing
                    // anything.
                    if (response.getRoutes() != null && response.getRoutes().size > 0) {
                        drawRoute(response, marker)
                    } else {
                        showMessage(response.getErrorMessage())
                    }
                }

                override fun onError(e: Throwable) {
                    setProgressVisible(false)
                    showMessage(e.message)
                }
            })
    }

    /**
     * Draws the route from the first leg of the first route and labels the destination with its
     * distance and duration. It records both so that later taps and searches can find them.
     */
    fun drawRoute(response: WayPointItem, model: VehicleMarkerItem) {
        try {
            // Marker anchor offsets follow the vehicle heading
            val anchorU = Math.sin(-model.angle * Math.PI / 180) * 0.5 + 0.5
            // For example, angle 0 gives the anchor (0.5, 0), angle 90 gives (0, 0.5) and angle
            // 180 gives (0.5, 1), so the anchor moves around the icon edge as the heading turns.
            val anchorV = -(Math.cos(-model.angle * Math.PI / 180) * 0.5 - 0.5)

            // Only the first route and its first leg are read; a reply missing either throws, and
            // the catch below logs it.
            val distance =
                response.getRoutes()[0].getLegs()[0].getDistance().getText()
            val duration =
                response.getRoutes()[0].getLegs()[0].getDuration().getText()

            val points = PolyUtil.decode(
                response.getRoutes()[0].getOverviewPolyline().getPoints()
            )
            // The destination position is appended, so the line ends on the tapped item even if
            // the decoded path stops short of it.
            points.add(model.position)

            val latLngList: ArrayList<LatLng> = ArrayList()
            for (latLng in points) {
                latLngList.add(latLng)
            }

            val polyline = addPolyline(Color.parseColor("#05b1fb"), 10, latLngList)
            // The line is keyed by the tapped item, which lets a second tap on that item find and
            // toggle it.
            htPath[model] = polyline

            // For a distance of "5 km" and a duration of "9 mins", the label starts "5 km-9 mins"
            // and is followed by the away-from-target text.
            val info = "$distance-$duration" + myContext.getString(R.string.away_from_target)

            // Vehicles get an icon built from their type, status, number and heading; other items
            // get a category icon looked up by their vehicleId.
            val markerObject = if (AppConstants.TYPE_VEHICLE == model.type) {
                addInfoMarker(
                    "",
                    model.vehicleNumber,
                    info,
                    model.position,
                    imageHelper.getMarkerIcon(model.vehicleType, model.vehicleStatus, model.vehicleNumber, model.angle.toFloat()),
                    anchorU.toFloat(),
                    anchorV.toFloat(),
                    model.angle.toFloat()
                )
            } else {
                addInfoMarker(
                    "",
                    model.vehicleNumber,
                    info,
                    model.position,
                    imageHelper.getCategoryIcon(model.vehicleId.toString()),
                    anchorU.toFloat(),
                    anchorV.toFloat(),
                    model.angle.toFloat()
                )
            }
            alMarker.add(markerObject)
            // Redraws the remaining results, now leaving out this destination through destinationKey.
            MarkerUpdateTask().execute()
        } catch (exception: Exception) {
            Log.e("Json exception", exception.message, exception)
        }
    }

    /**
     * At the seek bar maximum, five rings with values 100 to 500 are drawn in the first five
     * circle_color colours; otherwise one red circle takes radius as it stands. The dashed line
     * joins points sqrt(2) times radiusMeters away at bearings 225 and 45, which are the corners
     * of a square with half-side radiusMeters; a radius of 2 puts each about 2828 m from the
     * centre.
     */
    private fun drawRadiusCircles() {
        val radiusMeters = (radius * 1000).toDouble()
        val circleColors = myContext.resources.getIntArray(R.array.circle_color)

        try {
            if (radius == sbRadius.max) {
                for (i in 1..5) {
                    addCircle(selectedPosition, (i * 100).toDouble(), circleColors[i - 1])
                }
            } else {
                addCircle(selectedPosition, radius.toDouble(), Color.RED)
            }

            val southWest = SphericalUtil.computeOffset(selectedPosition, Math.sqrt(2.0) * radiusMeters, 225.0)
            val northEast = SphericalUtil.computeOffset(selectedPosition, radiusMeters * Math.sqrt(2.0), 45.0)
            val dashedPoints = ArrayList<LatLng>().apply {
                add(southWest)
                add(northEast)
            }
            addSegment(200, dashedPoints, true)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Removes only the route info markers held in alMarker.
     */
    private fun clearMarkers() {
        for (marker in alMarker) {
            removeMarker(marker)
        }
        alMarker.clear()
    }

    private fun setupSearchField() {
        try {
            // Reaches the autocomplete text view inside the toolbar SearchView by its platform id,
            // then attaches the vehicle adapter and this fragment as its item click listener.
            searchTextArea = searchViewToolbar.findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete

            searchTextArea.setAdapter(vehicleAdapter)
            searchTextArea.hint = myContext.getString(R.string.search_target)
            searchTextArea.setHintTextColor(androidx.core.content.res.ResourcesCompat.getColor(myContext.resources, android.R.color.white, null))
            searchTextArea.onItemClickListener = this

            // The cursor drawable is set through reflection on a private TextView field; if that
            // field is absent, the exception ends the method here and the settings made above
            // remain.
            val mCursorDrawableRes: Field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            mCursorDrawableRes.isAccessible = true
            mCursorDrawableRes.set(searchTextArea, R.drawable.search_cursor)
        } catch (exception: Exception) {
            // Search field styling is best effort
        }
    }

    private fun updateRadiusLabel() {
        // A radius of 3 shows "3000 " followed by the meter string.
        tvRadius!!.text = (radius * 1000).toString() + " " + myContext.getString(R.string.meter)
    }

    private fun showNoDataDialog(vehicleNumber: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(myContext)
        // The dialog cannot be cancelled, so it closes only through its OK button.
        builder.setCancelable(false)
        builder.setMessage(myContext.getString(R.string.no_data_available) + " " + vehicleNumber)
        builder.setPositiveButton(myContext.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Does no background work. onPreExecute runs at once on the calling thread to record the
     * bounds and clear the overlays, and onPostExecute later adds the items back on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class MarkerUpdateTask : AsyncTask<Void, Void, Void>() {

        private var bounds: LatLngBounds? = null
        private var points: ArrayList<LatLng> = ArrayList()

        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                for (currentMarker in alDynamicAddData) {
                    // Uses the same keying as the marker tap handler, vehicles by vehicleId and
                    // other items by numeric vehicleType, so the routed destination is skipped
                    // here and shows only as its info marker.
                    val markerKey = if (currentMarker.type == AppConstants.TYPE_VEHICLE) currentMarker.vehicleId else currentMarker.vehicleType.toInt()
                    if (destinationKey != markerKey) {
                        addItemToCluster(bounds, currentMarker)
                        points.add(currentMarker.position)
                    }
                }

                // In POI mode the selected vehicle is added as well, so the search centre shows
                // among the points.
                if (sg.checkedRadioButtonId == R.id.rb_poi && selectedItem != null) {
                    addItemToCluster(bounds, selectedItem!!)
                }

                if (getClusterManager() != null) {
                    // On the Google map, clusters split into single markers above zoom 14.6;
                    // without a cluster manager, the OSM clusterer overlay is added and redrawn
                    // instead.
                    if (getZoomLevel() > 14.6) {
                        getClusterRenderer()?.setClusterEnabled(false)
                    } else {
                        getClusterRenderer()?.setClusterEnabled(true)
                    }
                    getClusterManager()?.cluster()
                } else {
                    getOsmMapView().overlays.add(getOsmClusterer())
                    setClusteringEnabled(true)
                    getOsmClusterer()?.clusterer(getOsmMapView())
                    getOsmMapView().invalidate()
                }

                // An empty result set gets an alert even though the overlays were already cleared.
                if (alLiveTrackData.size == 0) {
                    hasData = false
                    showAlertMessage(myContext.getString(R.string.no_data_available))
                }
                // Clustering stays on only for 100 or more items, so a set of 99 results is left
                // unclustered.
                setClusteringEnabled(alDynamicAddData.size >= 100)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            if (getClusterManager() != null) {
                // Bounds are captured only for the Google map and are passed to each
                // addItemToCluster call.
                bounds = getVisibleBounds()
            }
            clearOverlays()
        }
    }

}
