/*
 * Replays a vehicle's recorded route over a chosen date range on a map. fetchPlaybackData sends
 * calFrom and calTo and fills path, stoppages and patrolPois from the response. It then calls
 * drawPlaybackRoute, which draws speed-coloured polylines and stop markers, and for patrol users
 * drawPatrolRoute. startPlayback moves one vehicle marker along path, one point per CountDownTimer
 * tick; playIndex, currentMarker and prevLatLng are shared by drawing and playback and reset
 * before each fetch. The settings dialog writes thresholds to helper and redraws, and the date
 * pickers set isPlaying so that the next play tap refetches first.
 */
package com.taltator.flitrack.vts.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import com.taltator.cartrack.vts.R
import com.taltator.flitrack.vts.adapters.MapTypeSpinnerAdapter
import com.taltator.flitrack.vts.extra.AppConstants
import com.taltator.flitrack.vts.extra.AppHelper
import com.taltator.flitrack.vts.extra.ScreenHelper
import com.taltator.flitrack.vts.extra.MapProvider
import com.taltator.flitrack.vts.extra.VTSApplication
import com.taltator.flitrack.vts.extra.VehicleIconFactory
import com.taltator.flitrack.vts.models.GeofenceDataBean
import com.taltator.flitrack.vts.models.MapTypeBean
import com.taltator.flitrack.vts.models.PlayPathItem
import com.taltator.flitrack.vts.models.PlayPatrolPoiItem
import com.taltator.flitrack.vts.models.PlayStopItem
import com.taltator.flitrack.vts.remote.DashboardResponse
import com.taltator.flitrack.vts.slideDatePicker.DatePickerDialog2
import com.taltator.flitrack.vts.slideDatePicker.DateSelectListener
import com.taltator.flitrack.vts.widgets.map.AbstractMapWidget
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

class PlayBackActivity : AbstractMapWidget(), CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
     /**
      * Route points in server order; playback steps through them by playIndex.
      */
     private lateinit var path: ArrayList<PlayPathItem>
     /**
      * Stop items keyed by their millis value. A put on a repeated key replaces the item but keeps
      * the key's first position, so markers follow first-arrival order.
      */
     private lateinit var stoppages: LinkedHashMap<String,PlayStopItem>
     private var patrolPois = ArrayList<PlayPatrolPoiItem>()
     /**
      * Every route polyline drawn so far; clearMapOverlays removes them from the map, but the list
      * keeps its entries.
      */
     private lateinit var polyLines: ArrayList<Any?>
     private lateinit var patrolLatLngs: ArrayList<LatLng>
     /**
      * Holds the previous point while drawing, where it joins the colour runs, and during
      * playback, where it gives a bearing; null marks the start of a run.
      */
     private var prevLatLng: LatLng? = null
    private var bearing: Float = 0.toFloat()
     private lateinit var bottomSheetBehavior: BottomSheetBehavior<ViewGroup>
     /**
      * Tick intervals in milliseconds, indexed by the speed spinner position: position 0 gives
      * 1000 ms per point and position 5 gives 50 ms.
      */
     private lateinit var playSpeeds: Array<Int>
    /**
     * Set true when a date is picked, meaning the drawn route no longer matches the dates. The
     * next play tap then refetches instead of playing, and the camera-idle handler from
     * drawPlaybackRoute uses the flag to start playback once.
     */
    private var isPlaying:Boolean=false
     private var markerAnchor = 0.toFloat()

      private var patrolPolyline: Any? = null
     private lateinit var iconFactory: VehicleIconFactory
     private var playTimer: CountDownTimer? = null
    /**
     * Index of the next path point to show; at 0 playback starts over and the old vehicle marker
     * is removed.
     */
    private var playIndex: Int = 0
     private var currentMarker: Any? = null
    /**
     * Whether the run now held in segmentPoints is within the speed limit; reset to false before
     * each full draw.
     */
    private   var isWithinLimit = false
      private lateinit var fromDateListener: DateFromListener
     private lateinit var toDateListener: DateToListener
    private lateinit var sdfMain: SimpleDateFormat
    private lateinit var sdfDisplay: SimpleDateFormat
    private lateinit var calFrom: Calendar
    private lateinit var calTo: Calendar
     private lateinit var etStoppage: EditText
     private lateinit var etOverSpeed: EditText
     private var vehicleType: String? = null
     private var vehicleId = 0
    private var lastLatLng: LatLng? = null
     private lateinit var stopMarkers: ArrayList<Any?>
     private lateinit var patrolMarkers: ArrayList<Any?>
      private var patrolCircles = ArrayList<Any>()
    private lateinit var settingDialog: AppCompatDialog
     private lateinit var geofenceCheckBox: AppCompatCheckBox
    private lateinit var patrolRouteCheckBox: AppCompatCheckBox
    private lateinit var patrolPoiRouteText: TextView
    private var isFromPatrolMan = false
    private var isFromGeofenceTrip = false
     private lateinit var overSpeedMinText: TextView
     private var speedUnit: String = ""
     /**
      * Points of the current single-colour run; after a flush, the previous run's last point is
      * kept as the first entry so the runs join without a gap.
      */
     private val segmentPoints = ArrayList<LatLng>()

    override fun getLayoutId(): Int = R.id.map_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.playback_activity)

        setupToolbar()
        enableHomeButton()
        setToolbarSubtitle(getString(R.string.playback))

        // calFrom starts at midnight today and calTo at the current time, unless the intent extras
        // below replace them.
        calFrom = ScreenHelper.getCalendar(this)
        calTo = ScreenHelper.getCalendar(this)
        calFrom.set(Calendar.SECOND, 0)
        calFrom.set(Calendar.MINUTE, 0)
        calFrom.set(Calendar.HOUR_OF_DAY, 0)

        // From geofence trip page
        isFromGeofenceTrip = intent.getBooleanExtra("isFromGrofenceTrip", false)

        if (isFromGeofenceTrip) {
            findViewById<CardView>(R.id.cdSettings).visibility = View.INVISIBLE
            // Missing extras give 0, the epoch; cdSettings is hidden for this caller.
            calTo.timeInMillis = intent.getLongExtra(AppConstants.toDateKey, 0)
            calFrom.timeInMillis = intent.getLongExtra(AppConstants.fromDateKey, 0)

        }
        this.isFromPatrolMan = intent.getBooleanExtra("isFromPatrolMan", false)
        if (isFromPatrolMan) {
            // A patrol caller may pass either date; a missing from keeps midnight today and a
            // missing to uses now. When both flags are true, these values replace the dates set by
            // the geofence branch.
            calFrom.timeInMillis = this.intent.getLongExtra(AppConstants.fromDateKey, calFrom.timeInMillis)
            calTo.timeInMillis = this.intent.getLongExtra(AppConstants.toDateKey, System.currentTimeMillis())
        } else {
            // Both values are replaced by the server's vehicle_type and speed_unit once a fetch
            // succeeds.
            this.vehicleType = intent.getStringExtra("vehicletype")
            this.speedUnit = intent.getStringExtra(" ") ?: ""
        }

        initMap(true)

        path = ArrayList()
        stoppages = LinkedHashMap()
       polyLines = ArrayList()
       this.patrolLatLngs = ArrayList()
       this.stopMarkers = ArrayList()
       this.patrolMarkers = ArrayList()
        this.playSpeeds = arrayOf(1000, 800, 600, 250, 150, 50)
       this.iconFactory = VehicleIconFactory(this)

        findViewById<AppCompatCheckBox>(R.id.tg_play).setOnCheckedChangeListener(this)
        val speedAdapter = ArrayAdapter(this, R.layout.lay_playback_spin, resources.getStringArray(R.array.spinner_item))
        findViewById<Spinner>(R.id.sb_speed).adapter = speedAdapter
        findViewById<Spinner>(R.id.sb_speed).onItemSelectedListener = this

        sdfMain = ScreenHelper.createDateFormat(this, "dd-MM-yyyy HH:mm:ss")
        // The display pattern puts the date and the time on separate lines.
        sdfDisplay = ScreenHelper.createDateFormat(this, "${helper.dateFormat}\n${helper.timeFormat}")
        findViewById<TextView>(R.id.tv_from_date).text = sdfDisplay.format(calFrom.time)
        findViewById<TextView>(R.id.tv_to_date).text = sdfDisplay.format(calTo.time)
        fromDateListener = DateFromListener()
        toDateListener = DateToListener()
       vehicleId = intent.getIntExtra("vehicleId", 0)
        setupBottomSheet()
        setupSettingDialog()

        try {
            val metrics = resources.displayMetrics
            // On screens with a density below 2, the tooltip scroll view's height is fixed at 250
            // pixels.
            if (metrics.density < 2) {
                val lp = findViewById<NestedScrollView>(R.id.nsv_tooltip).layoutParams
                lp.height = 250
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Opening the settings loads the current values from helper into the dialog and pauses
        // playback by unchecking the play toggle; playIndex is kept, so play resumes from the same
        // point.
        findViewById<ImageView>(R.id.img_setting).setOnClickListener {
            geofenceCheckBox.isChecked = helper.isGeofenceEnabled
            etStoppage.setText(helper.stoppagePointDuration.toString())
            etOverSpeed.setText(helper.overSpeed.toString())
            if (!settingDialog.isShowing) {
                settingDialog.show()
                overSpeedMinText.setText(speedUnit)
            }
            findViewById<AppCompatCheckBox>(R.id.tg_play).isChecked = false
            stopPlaybackTimer()
            settingDialog.show()
            overSpeedMinText.setText(speedUnit)

        }
        // From a geofence trip the date fields get no click handlers, so the range passed in stays
        // fixed.
        if (!isFromGeofenceTrip) {
            findViewById<LinearLayout>(R.id.img_from_date).setOnClickListener(this::onDateIconClick)
            findViewById<LinearLayout>(R.id.img_to_date).setOnClickListener(this::onDateIconClick)
        }
        // The route icon shares the date handler; there it validates the range and refetches.
        findViewById<ImageView>(R.id.img_route).setOnClickListener(this::onDateIconClick)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPlaybackTimer()
    }

    override fun initMapFragment() {
        if (!isFromGeofenceTrip) {
            // The stored geofence JSON is parsed only when it is not the literal empty array "[]",
            // and the geofences' visibility then follows helper.isGeofenceEnabled.
            if (!helper.geofenceData.equals("[]", ignoreCase = true)) {
                val type = GeofenceListType().type
                drawGeofences(Gson().fromJson<ArrayList<GeofenceDataBean>>(helper.geofenceData, type))
                showGeofences(helper.isGeofenceEnabled)
            }
        }
        // The first fetch is made here, before the tap handlers below are assigned.
        fetchPlaybackData()
        // Tapping a stop fills the bottom sheet with that stop's details and expands it; the
        // sheet's expand callback then pads the map and centres on lastLatLng.
        onStopItemClick = { _, item: PlayStopItem ->
            if (item.getLOCATION() != null) {
                lastLatLng = LatLng(item.getLAT(), item.getLON())
                if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
                findViewById<ImageView>(R.id.img_stop).setImageBitmap(iconFactory.getStoppageMarker(item.getSTOPNO(), false))
                findViewById<TextView>(R.id.tv_location).text = item.getLOCATION()
                findViewById<TextView>(R.id.tv_arr_time).text = item.getARRIVAL()
                findViewById<TextView>(R.id.tv_dep_time).text = item.getDEPARTURE()
                findViewById<TextView>(R.id.tv_duration).text = item.getDURATION()
                // The distance unit is the part of spdUnit before the first slash, so "km/h" gives
                // "km".
                findViewById<TextView>(R.id.tv_distance).text = "${item.getDISTANCE()} " +
                        item.spdUnit.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                findViewById<TextView>(R.id.tv_avg_speed).text = "${item.getAVGSPEED()} " + item.spdUnit
                findViewById<TextView>(R.id.tv_alert).text = item.getNOOFALERT()
                findViewById<TextView>(R.id.tv_parking).text = item.getPARKING()
                findViewById<TextView>(R.id.tv_total_distance).text = "${item.getTOTALDISTANCE()} " +
                        item.spdUnit.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                findViewById<TextView>(R.id.tv_total_duration).text = item.getTOTALDURATION()
            }
        }
        onPatrolPoiClick = { marker, _ ->
            // Only the Google map provider opens the point's info window; for other providers the call does
            // nothing.
            when (VTSApplication.getInstance ().mapProvider) {
                MapProvider.MAP_PROVIDER_GOOGLE -> (marker as Marker).showInfoWindow()
                else      -> {
                }
            }
        }
        // A map tap collapses an expanded bottom sheet, and with a peek height of 0 this hides it.
        onMapClick = { _: LatLng ->
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        setupMapTypeSpinner()
    }

   private fun onDateIconClick(view: View) {
        // The date icons open a picker seeded with the current value. img_route refetches only for
        // a valid range with a connection, and it clears isPlaying so the camera-idle handler does
        // not start playback.
        when (view.id) {
            R.id.img_from_date -> {
                val builder = DatePickerDialog2.Builder(supportFragmentManager)
                builder.setListener(fromDateListener)
                builder.setInitialDate(calFrom.time)
                setDateBuilderCommon(builder)
            }
            R.id.img_to_date -> {
                val builder = DatePickerDialog2.Builder(supportFragmentManager)
                builder.setListener(toDateListener)
                builder.setInitialDate(calTo.time)
                setDateBuilderCommon(builder)
            }
            R.id.img_route -> {
                if (validateDateRange() && isInternetAvailable()) {
                    isPlaying = false
                    fetchPlaybackData()
                }
            }
        }
        // Any of these clicks stops playback while keeping playIndex.
        findViewById<AppCompatCheckBox>(R.id.tg_play).isChecked = false
        stopPlaybackTimer()
    }

   private fun setDateBuilderCommon(builder: DatePickerDialog2.Builder) {
        builder.setTheme(1)
        builder.setIs24HourTime(ScreenHelper.is24HourFormat(this))
        // Dates after the current time cannot be picked.
        builder.setMaxDate(ScreenHelper.getCalendar(this).time)
        builder.setIndicatorColor(Color.parseColor("#1B9FCF"))
        builder.build().show()
    }

    private fun setSpannedText(view: TextView, value: String, unit: String) {
        // Only the value part is enlarged to 20 dp, converted to pixels, and the unit keeps the
        // view's own size; for the value "45" and the unit "km/h" the span covers indexes 0 to 2.
        val spannedValue = SpannableString("$value$unit")
        spannedValue.setSpan(AbsoluteSizeSpan(ScreenHelper.dpToPx(applicationContext, 20)), 0, value.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.setText(spannedValue, TextView.BufferType.SPANNABLE)
    }

    // Segments within the speed limit are drawn blue, over-speed segments red
    private fun drawPathSegment(point: PlayPathItem) {
        // Trace with overSpeed 60 and speeds 40, 50, 70, 30 for p1 to p4: p1 only starts
        // segmentPoints. p2 flushes a red line of p1 alone, because isWithinLimit starts false,
        // leaving [p1, p2]. p3 flushes blue [p1, p2], leaving [p2, p3]. p4 flushes red [p2, p3],
        // leaving [p3, p4], which drawPlaybackRoute draws blue after the last point. Each segment
        // takes the colour of its end point's speed.
        val currentPointLatLng = LatLng(point.lat, point.lng)

        // point.spd must parse as a whole number for the comparison below; otherwise the exception
        // is caught in drawPlaybackRoute and the remaining points are not drawn.
        Log.e("SPEED_POLYLINE", point.spd)
        // On a route's first point only that point is recorded; both branches below then return
        // before it could be added a second time.
        if (prevLatLng == null) {
            segmentPoints.add(currentPointLatLng)
        }
        // The segmentPoints list holds the run being drawn. isWithinLimit is true while the current
        // run is within the limit and false while it is over it. A run is flushed as a polyline
        // only when the speed crosses the limit, so each run is drawn once, in one colour.
        if (point.spd.toInt() > helper.overSpeed) {
            if (prevLatLng == null)
                return
            if (isWithinLimit) {
                val polyLine = addPolyline(Color.BLUE, 5, segmentPoints)
                polyLines.add(polyLine)
                Log.e("red", point.spd)
                segmentPoints.clear()
                // The joining point is kept so that the next run starts where the flushed one
                // ended.
                segmentPoints.add(0, prevLatLng!!)
            }

            isWithinLimit= false
        } else {
            // Reached when the speed is at or below helper.overSpeed, so a speed exactly at the
            // limit counts as within it.
            if (prevLatLng == null)
                return

            if (!isWithinLimit) {
                val polyLine = addPolyline(Color.RED, 5, segmentPoints)
                polyLines.add(polyLine)

                segmentPoints.clear()
                segmentPoints.add(0, prevLatLng!!)
            }
            isWithinLimit= true

        }
        segmentPoints.add(currentPointLatLng)
    }

    private fun addStopMarker(point: PlayStopItem) {
        try {
            // Computed before the Start, Continue and End check, so if ScreenHelper.timeToMinutes
            // throws, even those markers are skipped by the catch below.
            val timeInMinutes = ScreenHelper.timeToMinutes(point.getPARKING())
            val segment = point.getSTOPNO()
            // Start, Continue and End markers are always shown, anchored at 0.1, 1.0 rather than
            // centred.
            if (segment.equals("Start", ignoreCase = true) || segment.equals("Continue", ignoreCase = true)
                    || segment.equals("End", ignoreCase = true)) {
                val latLng = LatLng(point.getLAT(), point.getLON())
                val icon = iconFactory.getStoppageMarker(segment, true)
                val marker = addTaggedMarker(point, latLng, icon, 0.1f, 1.0f, 0f)
                this.stopMarkers.add(marker)
                return
            }
            // Other stops appear only when their parking time reaches
            // helper.stoppagePointDuration; with a limit of 5, a stop worth 3 minutes is skipped
            // and one worth 5 is kept.
            if (timeInMinutes < helper.stoppagePointDuration) return
            val latLng = LatLng(point.getLAT(), point.getLON())
            val icon = iconFactory.getStoppageMarker(segment, true)
            val marker = addTaggedMarker(point, latLng, icon, 0.5f, 0.5f, 0f)
            this.stopMarkers.add(marker)
        } catch (ex: Exception) {
            Log.e("e", "error in place marker")
        }
    }

    private fun drawGeofences(geofences: ArrayList<GeofenceDataBean>?) {


        try {
            // A null list or a null geopoint list throws, and the catch ends the loop, so
            // geofences after the failing one are not drawn.
            for (geofence in geofences!!) {
               val geoType = geofence.geotype
                val region = geofence.region
                val geoName = geofence.geoname
                val points = ArrayList<LatLng>()
                for (point in geofence.geopoint!!)
                    points.add(LatLng(point.lat, point.lon))

                addGeoShape(points, region, geoType, geoName)

            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }


    private fun updateGeofenceTooltip(isEnabled: Boolean) {
        showProgress(true)
        // The server call settles the preference: helper.isGeofenceEnabled and the shown geofences
        // change only on a SUCCESS result, and an error just hides progress and logs.
        viewModel.setGeofenceTooltip("setGeofenceTooltip", helper.userId, isEnabled)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<DashboardResponse> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(response: DashboardResponse) {
                        showProgress(false)
                        if (response.result == "SUCCESS") {
                            helper.isGeofenceEnabled = isEnabled
                            // Uses the checkbox's state at the time of the response, not the
                            // isEnabled that was sent.
                            showGeofences(geofenceCheckBox.isChecked)
                        } else {
                            notifyServerError()
                        }
                    }

                    override fun onError(e: Throwable) {
                        showProgress(false)
                        Log.e(TAG, e.message);
                    }
                })
    }

    private fun clearMapOverlays() {

        // Clears the vehicle marker, the stop markers and the route polylines; patrol shapes are
        // cleared by their own methods.
        if(currentMarker!= null) {
            removeMarker(currentMarker)
            currentMarker=null
        }

        if (stopMarkers.size > 0) {
            for (marker in this.stopMarkers) {
                removeMarker(marker)
            }
            this.stopMarkers.clear()
        }

        // The list is not emptied here, so each call passes every polyline drawn since the
        // activity started to removePolyline.
        if (polyLines.size > 0) {
            polyLines.forEach {
                removePolyline(it)
            }
        }
    }

    private fun hideKeyboard() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(etStoppage.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun validateDateRange(): Boolean {
        val from = calFrom.timeInMillis
        val to = calTo.timeInMillis
        val diffInMillis = to - from
        val diffInHours = diffInMillis / (60 * 60 * 1000)
        // Whole days, truncated: 7 days and 23 hours gives 7 and is allowed, while 8 days gives 8
        // and is rejected.
        val diffInDays = diffInMillis / (24 * 60 * 60 * 1000)
        // Returns true only when neither message is shown.
        if (diffInHours < 0) showMessage(getString(R.string.to_date_must_be_grater_then_from_date)) else if (diffInDays > 7) showMessage(getString(R.string.date_difference_not_allow_more_then_seven_day)) else return true
        return false
    }

    private fun fetchPlaybackData() {
        // The dates are sent in the sdfMain pattern, whatever display format the user has chosen.
        val from = sdfMain.format(calFrom.time)
        val to = sdfMain.format(calTo.time)
        // The map and the playback position are reset before the request, so a failed request
        // leaves the map without a route.
        clearMapOverlays()

        if (patrolPolyline != null) {
            removePolyline(patrolPolyline)

        }
        clearPatrolCircles()
        clearPatrolMarkers()
        showProgress(true)
        this.playIndex = 0
        findViewById<LinearLayout>(R.id.panel_top_tool_tip).visibility = View.INVISIBLE
        this.prevLatLng = null
        this.currentMarker = null
        // The same flag later decides whether patrol_poi is read from the response.
        viewModel.getPlayBackData("getPlayBackData", helper.userId, vehicleId
                , from, to, isFromPatrolMan)
                .enqueue(object : Callback<DashboardResponse> {
                    override fun onResponse(call: Call<DashboardResponse>, response: Response<DashboardResponse>) {
                        try {
                            showProgress(false)
                            var message: String? = null
                            val apiResult = response.body()
                            if (apiResult != null) {
                                if (apiResult.result == "SUCCESS") {
                                    // The lists are emptied only on success, so after a failed
                                    // fetch the old data is still there for the settings dialog's
                                    // redraw.
                                    if (path.size > 0) {
                                        path.clear()
                                        stoppages.clear()
                                        patrolPois.clear()
                                        currentMarker = null
                                        clearMapOverlays()
                                    }
                                    if (apiResult.data.size > 0) {
                                        // Only the first data element is read. It must hold PATH,
                                        // STOPPAGE and a non-empty VECHICLEINFO array, or the
                                        // access throws and the catch shows "error".
                                        val data = apiResult.data[0]
                                        val patrolRoutePoints = if (isFromPatrolMan) data.getAsJsonArray("patrol_poi") else JsonArray()
                                        val points = data.getAsJsonArray("PATH")
                                        val stops = data.getAsJsonArray("STOPPAGE")
                                        val vehicleInfo = data.getAsJsonArray("VECHICLEINFO")[0]
                                        val vehicleNumber = vehicleInfo.asJsonObject.get("VehicleNumber").asString
                                        // The server's speed_limit replaces the over-speed
                                        // threshold on every fetch, overriding any value set in
                                        // the settings dialog. Without it, the fallback is 120 for
                                        // one particular package name and 60 otherwise.
                                        helper.overSpeed =
                                                if (data.has("speed_limit")) data.get("speed_limit")
                                                        .asInt else if (packageName == "com.taltator.dsntracking.vts") 120 else 60
                                        vehicleType = if (data.has("vehicle_type")) data.get("vehicle_type").asString else ""
                                        speedUnit = if (data.has("speed_unit")) data.get("speed_unit").asString else "km/h"

                                        setToolbarSubtitle(vehicleNumber)

                                        // Fewer than two points is treated as having no playback
                                        // data, and in that case the stops are not read.
                                        if (points.size() > 1) {
                                            for (i in 0 until points.size()) {
                                                val pathItem = gson.fromJson(points.get(i).toString(), PlayPathItem::class.java)
                                                path.add(pathItem)
                                            }
                                            if (stops.size() > 0)
                                                for (i in 0 until stops.size()) {
                                                    val stopItem = gson.fromJson(stops.get(i).toString(), PlayStopItem::class.java)
                                                    stoppages.put(stopItem.millis, stopItem)
                                                }

                                            drawPlaybackRoute()
                                        } else {
                                            showToast(getString(R.string.playback_data_is_not_available))
                                        }
                                        // Every non-patrol success returns here, so the final
                                        // showToast is reached only for an empty data array, a
                                        // non-SUCCESS result or a null body.
                                        if (!isFromPatrolMan) {
                                            return
                                        }
                                        // Patrol points are drawn only if at least one came back;
                                        // otherwise a patrol-specific message is shown.
                                        if (patrolRoutePoints.size() > 0) {
                                            for (i in 0 until patrolRoutePoints.size()) {
                                                val poi = gson.fromJson(patrolRoutePoints[i].toString(), PlayPatrolPoiItem::class.java)
                                                patrolPois.add(poi)
                                            }

                                            drawPatrolRoute()
                                            return
                                        } else {
                                            message = getString(R.string.patrol_poi_data_is_not_available)
                                            showToast(message)
                                            return
                                        }
                                    } else {
                                        message = getString(R.string.playback_data_is_not_available)
                                    }
                                } else {
                                    message = getString(R.string.oops_something_wrong_server)
                                }
                            } else {
                                message = getString(R.string.oops_something_wrong_server)
                            }

                            showToast(message)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            showToast("error")
                            Log.e("e", "error in get playback data " + ex.localizedMessage, ex)
                        }

                    }

                    override fun onFailure(call: Call<DashboardResponse>, e: Throwable) {
                        showProgress(false)
                        showToast(getString(R.string.oops_something_wrong_server))
                    }

                })
    }

    private fun setupBottomSheet() {
        try {
            // The peekHeight of 0 set below makes the collapsed state show nothing, so the sheet
            // is visible only when expanded.
            bottomSheetBehavior = BottomSheetBehavior.from(findViewById<ViewGroup>(R.id.bottomsheet_playback))
            bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                @SuppressLint("SwitchIntDef")
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            if (this@PlayBackActivity.lastLatLng != null) {
                                // The map's bottom padding matches the sheet content's height, so
                                // the centred stop stays above the sheet.
                                setMapPadding(0, 0, 0, findViewById<NestedScrollView>(R.id.nsv_tooltip).height)
                                centerOnLocation(this@PlayBackActivity.lastLatLng!!)
                            }
                            // Posted to the spinner's queue, so the padding is applied after this
                            // callback returns.
                            findViewById<Spinner>(R.id.sp_map_type).post { findViewById<Spinner>(R.id.sp_map_type).setPadding(0, 0, 0, findViewById<NestedScrollView>(R.id.nsv_tooltip).height) }
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            if (this@PlayBackActivity.lastLatLng != null) {
                                setMapPadding(0, 0, 0, 0)
                            }
                            findViewById<Spinner>(R.id.sp_map_type).post { findViewById<Spinner>(R.id.sp_map_type).setPadding(0, 0, 0, 0) }
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })
            bottomSheetBehavior.peekHeight = 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun clearPatrolCircles() {
        for (circle in this.patrolCircles) {
            removeShape(circle)
        }
        this.patrolCircles.clear()
    }

    private fun clearPatrolMarkers() {
        for (marker in this.patrolMarkers) {
            removeMarker(marker)
        }
        this.patrolMarkers.clear()
    }

    private fun setupMapTypeSpinner() {
        val gson = Gson()
        // helper.mapProvider is parsed as a MapTypeBean; when it parses to null or has no types,
        // the spinner stays hidden.
        val mapTypeBean = gson.fromJson(helper.mapProvider, MapTypeBean::class.java)
        if (mapTypeBean != null && mapTypeBean.getTypes().size > 0) {
            findViewById<Spinner>(R.id.sp_map_type).visibility = View.VISIBLE
            val mapTypes = ArrayList<String>()
            var selectedPosition: Int = 0
            for (i in 0 until mapTypeBean.getTypes().size) {
                mapTypes.add(mapTypeBean.getTypes().get(i).getTypeName())
                // Preselects the stored map type; if no type matches, position 0 is preselected.
                if (mapTypeBean.getTypes().get(i).getTypeId() == helper.mapType) {
                    helper.mapType = mapTypeBean.getTypes().get(i).getTypeId()
                    selectedPosition = i
                }
            }

            val adapter = MapTypeSpinnerAdapter(this)
            findViewById<Spinner>(R.id.sp_map_type).adapter = adapter
            adapter.setItems(mapTypes)
            findViewById<Spinner>(R.id.sp_map_type).setSelection(selectedPosition)


            findViewById<Spinner>(R.id.sp_map_type).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Choosing a type saves it and redraws the overlays through
                    // refreshMapOverlays.
                    helper.mapType = mapTypeBean.getTypes().get(position).getTypeId()
                    refreshMapOverlays()
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {

                }
            }
        }
    }

    private fun drawPlaybackRoute() {


        try {

            // The segment state is reset so that a redraw does not continue the previous run's
            // colour.
            segmentPoints.clear()
            isWithinLimit = false
            showProgress(true)
            clearMapOverlays()

            val routePoints = ArrayList<LatLng>()
            // Unchecking the toggle stops any running playback through onCheckedChanged.
            findViewById<AppCompatCheckBox>(R.id.tg_play).isChecked = false
            this.prevLatLng = null
            this.currentMarker = null

            try {
                for (i in 0 until this.path.size) {

                    val currentPoint = this.path[i]

                    val currentPointLatLng = LatLng(currentPoint.lat, currentPoint.lng)

                    Log.e("lat", "" + currentPoint.lat + "\t lng" + currentPoint.lng + "\t" + this.path.size)

                    routePoints.add(currentPointLatLng)



                    // drawPathSegment needs prevLatLng to still hold the previous point, so
                    // prevLatLng is updated only after the call.
                    drawPathSegment(currentPoint)
                    prevLatLng = currentPointLatLng
                    // After the last point, the open run is flushed in the colour of its state,
                    // and prevLatLng is cleared so playback starts without a previous point.
                    if (this.path.size - 1 == i) {
                        this.prevLatLng = null
                        val polyLine = addPolyline(if (isWithinLimit) Color.BLUE else Color.RED,5,  segmentPoints)
                        polyLines.add(polyLine)
                        segmentPoints.clear()
                    }

                }
            } catch (ex: Exception) {
                Log.e("e", "error in draw polyline", ex)
            }

            // Stop markers are added in the map's insertion order.
            val stopItems = ArrayList<PlayStopItem>(stoppages.values)
            for (stop in stopItems) {
                addStopMarker(stop)
            }

            showProgress(false)
            try {

                moveCameraToBounds(150, routePoints, true)
                // When the camera settles after the fit while isPlaying is set, which happens on a
                // refetch started from the play toggle, the flag is cleared and the toggle
                // rechecked, and onCheckedChanged then plays from point 0.
                onCameraIdle = {
                    if (this.isPlaying) {
                        this.isPlaying = false
                        findViewById<AppCompatCheckBox>(R.id.tg_play).isChecked = true
                    }
                }

            } catch (e: Exception) {
                showProgress(false)
                e.printStackTrace()
            }

        } catch (ex: Exception) {
            showProgress(false)
            showToast("error")
            ex.printStackTrace()
            Log.e("e", "error in set playback data" + ex.localizedMessage, ex)

        }

    }










    private fun setupSettingDialog() {
      // The dialog cannot be cancelled, so it closes only through its buttons.
      settingDialog= AppCompatDialog(this)
        settingDialog.setContentView(R.layout.dialog_live_tracking_playback_setting)
        val window = settingDialog.window!!
        val attributes = window.attributes
        attributes.gravity = Gravity.CENTER
        window.attributes = attributes
        settingDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        settingDialog.setCancelable(false)
        etStoppage = settingDialog.findViewById<EditText>(R.id.et_stoppage)!!
        etOverSpeed = settingDialog.findViewById<EditText>(R.id.et_over_speed)!!
        this.geofenceCheckBox = settingDialog.findViewById<AppCompatCheckBox>(R.id.ch_geofence)!!
        patrolRouteCheckBox = settingDialog.findViewById<AppCompatCheckBox>(R.id.ch_patrol_route)!!
        patrolPoiRouteText = settingDialog.findViewById<TextView>(R.id.tvPatrolPoiRoute)!!
        // The patrol route option is shown only to patrol users.
        patrolRouteCheckBox.visibility = if (isFromPatrolMan) View.VISIBLE else View.GONE
        patrolPoiRouteText.visibility = if (isFromPatrolMan) View.VISIBLE else View.GONE


        overSpeedMinText = settingDialog.findViewById<TextView>(R.id.tv_over_speed_min)!!

        val positiveButton = settingDialog.findViewById<View>(R.id.btn_positive)
        positiveButton?.setOnClickListener{
            // The checks run in order: stoppage not empty, stoppage at most 300, speed not empty,
            // speed at most 199. The first failure shows a toast and leaves the dialog open.
            if (etStoppage.text.toString().trim { it <= ' ' } == "") {
                showToast(getString(R.string.please_enter_valid_stoppage))
            } else {
                val stoppage = etStoppage.getText().toString().trim { it <= ' ' }.toInt()
                if (stoppage > 300) {
                    showToast(getString(R.string.stoppage_time_toast))
                } else {
                    if (etOverSpeed.text.toString().trim { it <= ' ' } == "") {
                        showToast(getString(R.string.please_enter_valid_speed))
                    } else {
                        val speed = etOverSpeed.getText().toString().trim { it <= ' ' }.toInt()
                        if (speed > 199) {
                            showToast(getString(R.string.over_speed_time_toast))
                        } else {
                            // playIndex is reset so that the next play starts at the first point
                            // of the redrawn route.
                            playIndex = 0
                            helper.stoppagePointDuration = stoppage
                            helper.overSpeed = speed
                            // The geofence preference is sent to the server. helper.isGeofenceEnabled
                            // changes only when the server answers SUCCESS, while the route is
                            // redrawn at once with the new thresholds.
                            updateGeofenceTooltip(geofenceCheckBox.isChecked)
                            if (patrolPolyline != null) removePolyline(patrolPolyline)
                            if (settingDialog.isShowing) settingDialog.dismiss()
                            hideKeyboard()
                            clearMapOverlays()
                            // Redraws from the data already loaded, with no new request, so the
                            // new stoppage and speed thresholds take effect at once.
                            drawPlaybackRoute()
                            drawPatrolRoute()
                        }
                    }
                }
            }
        }
        val negativeButton = settingDialog.findViewById<View>(R.id.btn_negative)
        negativeButton?.setOnClickListener{ settingDialog.dismiss() }

    }

    private fun stopPlaybackTimer() {
        // Cancelling keeps playIndex and currentMarker, so the next startPlayback resumes from the
        // same point.
        playTimer?.cancel()
    }

    private fun startPlayback() {
        // With an empty path, the playback state is reset and the toggle unchecked instead of
        // starting.
        if (this.path.size > 0) {
            this.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            if (this.playIndex == 0) {
                if (this.currentMarker != null) {
                    removeMarker(this.currentMarker)
                    this.currentMarker = null
                }
                this.prevLatLng = null
            }
            if (findViewById<LinearLayout>(R.id.panel_top_tool_tip).visibility != View.VISIBLE) {
                findViewById<LinearLayout>(R.id.panel_top_tool_tip).visibility = View.VISIBLE
            }
            try {
                // The timer's total duration is the current epoch time in milliseconds, so in
                // practice it runs until cancelled; playback ends through the playIndex check in
                // onTick, not through onFinish.
                val duration = System.currentTimeMillis()

                // Spinner positions 0 to 5 map to 1000, 800, 600, 250, 150 and 50 ms per point;
                // any other position throws, and the catch below handles it.
                val interval = playSpeeds[findViewById<Spinner>(R.id.sb_speed).selectedItemPosition].toLong()

                playTimer = object : CountDownTimer(duration, interval) {
                    override fun onTick(millisUntilFinished: Long) {
                        if (playIndex != path.size) {
                            val point = path[playIndex]
                            val latLng = LatLng(point.lat, point.lng)
                            // Person or weapon icons are not rotated. Other icons use the point's
                            // agl, and an agl of 0 is replaced by the bearing from the previous
                            // point when there is one.
                            if (ScreenHelper.isPersonOrWeapon(vehicleType)) {
                                bearing = 0f
                            } else {
                                bearing = point.agl.toFloat()
                                if (bearing == 0f && prevLatLng != null && prevLatLng !== latLng) {
                                    Log.e("new Angle", "" + ScreenHelper.bearingBetween(prevLatLng!!, latLng))
                                    bearing = ScreenHelper.bearingBetween(prevLatLng!!, latLng)
                                }
                            }
                            markerAnchor = 0.5f
                            prevLatLng = latLng

                            // Cleared after the last point, so a later replay does not compute a
                            // bearing from the route's end.
                            if (path.size - 1 == playIndex) {
                                prevLatLng = null
                            }
                            findViewById<TextView>(R.id.tv_date_time).text = point.tm
                            // The distance gets the unit before the slash, for example "km" from
                            // "km/h", and the speed gets the full unit.
                            setSpannedText(findViewById(R.id.tv_km), point.km, point.spdUnit.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                            setSpannedText(findViewById(R.id.tv_speed), point.spd, point.spdUnit)
                            // The first tick adds the marker unrotated; later ticks move and
                            // rotate it through updateMarkerIcon.
                            if (currentMarker == null) {
                                currentMarker = addMarker(latLng
                                        , iconFactory.getVehicleIcon(vehicleType, point.sts)
                                        , markerAnchor, markerAnchor, 0f)
                            } else {
                                updateMarkerIcon(currentMarker!!, latLng, iconFactory.getVehicleIcon(vehicleType, point.sts)
                                        , bearing)
                            }
                            playIndex++
                            moveCamera(latLng)
                        } else {
                            // The tick after the last point ends playback: the marker is removed
                            // and the index reset, and unchecking the toggle cancels the timer
                            // through onCheckedChanged.
                            if (currentMarker != null) removeMarker(currentMarker)
                            currentMarker = null
                            playIndex = 0
                            findViewById<AppCompatCheckBox>(R.id.tg_play).isChecked = false
                            findViewById<LinearLayout>(R.id.panel_top_tool_tip).visibility = View.INVISIBLE
                            stopPlaybackTimer()
                        }
                    }

                    override fun onFinish() {

                    }
                }.start()
            } catch (ex: Exception) {
                showToast("error in play ")
                Log.e("e", "error in play", ex)
                ex.printStackTrace()
            }

        } else {
            this.currentMarker = null
            this.playIndex = 0
            findViewById<AppCompatCheckBox>(R.id.tg_play).isChecked = false
            findViewById<LinearLayout>(R.id.panel_top_tool_tip).visibility = View.INVISIBLE
            stopPlaybackTimer()
        }
    }

    fun drawPatrolRoute() {
        // The previous patrol line is always removed. With the checkbox unchecked nothing is
        // redrawn, and circles and markers from an earlier draw remain.
        if (patrolPolyline != null) {
            removePolyline(patrolPolyline)


        }
        patrolLatLngs.clear()
        try {
            // Sorted by point number, so the connecting line follows the patrol order.
            patrolPois.sortWith(PointNoComparator())
            if (patrolRouteCheckBox.isChecked) {
                this.clearPatrolCircles()
                for (i in 0 until patrolPois.size) {
                    val poi = patrolPois[i]

                    // A null circle throws here, and the catch ends the drawing of the remaining
                    // points.
                    val circle = addPatrolPoiCircle(poi.getTolerance(), poi.getPosition())!!
                    val marker = addPatrolPoiMarker(poi, poi.getPosition()
                            , AppHelper(context).getCategoryIcon(poi.getCategoryId().toString()), 0.5f, 0f, 0f)
                    patrolCircles.add(circle)
                    patrolMarkers.add(marker)
                }

                for (i in 0 until patrolPois.size) {
                    val point = patrolPois[i]
                    patrolLatLngs.add(point.getPosition())
                }
                // A line needs at least two points.
                if (patrolLatLngs.size > 1) {

                    patrolPolyline = addPolyline(Color.GRAY,3, patrolLatLngs)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Turning the toggle on plays the loaded route, unless isPlaying marks changed dates. In that
     * case the range is validated and the data refetched, and playback starts later from the
     * camera-idle handler in drawPlaybackRoute. Every other path ends by stopping the timer.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            if (!isPlaying) {
                startPlayback()
                return
            }
            if (validateDateRange()) {
                if (isInternetAvailable()) {
                    // Unchecking re-enters this listener with false, which stops the timer before
                    // the fetch.
                    findViewById<AppCompatCheckBox>(R.id.tg_play).isChecked = false
                    stopPlaybackTimer()
                    fetchPlaybackData()
                } else {
                    showNoInternetMessage()
                }
                return
            } else findViewById<AppCompatCheckBox>(R.id.tg_play).isChecked = false

        }
        stopPlaybackTimer()
    }

    override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        when (adapterView.id) {

            // A speed change during playback restarts the timer with the new interval, continuing
            // from the current playIndex.
            R.id.sb_speed -> if (findViewById<AppCompatCheckBox>(R.id.tg_play).isChecked) {
                stopPlaybackTimer()
                startPlayback()
            }
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {

    }

   /**
    * Picking a date only updates calFrom and its label; the route is fetched later through
    * img_route or the play toggle.
    */
   private inner class DateFromListener : DateSelectListener() {

        override fun onDateSelected(date: Date) {
            calFrom.time = date
            findViewById<TextView>(R.id.tv_from_date).text = sdfDisplay.format(calFrom.time)
            // Marks the drawn route as out of date for the next play tap.
            isPlaying = true
        }
    }

    private inner class DateToListener : DateSelectListener() {

        override fun onDateSelected(date: Date) {
            calTo.time = date
            findViewById<TextView>(R.id.tv_to_date).text = sdfDisplay.format(calTo.time)
            isPlaying = true
        }
    }

    private class PointNoComparator : Comparator<PlayPatrolPoiItem> {
        override fun compare(first: PlayPatrolPoiItem, second: PlayPatrolPoiItem): Int =
                compareValues(first.getPointNo(), second.getPointNo())
    }

    /**
     * Captures the generic list type for Gson, since ArrayList<GeofenceDataBean> cannot be written
     * as a plain class literal.
     */
    class GeofenceListType : TypeToken<ArrayList<GeofenceDataBean>>()

    companion object {
        private val TAG: String = PlayBackActivity::class.java.simpleName
    }
}
