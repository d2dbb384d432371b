/*
 * Shows a user's vehicles live on a map, refreshed by a polling timer. Each tick of startLiveTimer
 * calls loadLiveTrackingData, whose response passes through calculateAngle. updateVehicleList then
 * copies the response into alLiveTrackData and runs MarkerUpdateTask, which redraws the markers,
 * sets clustering and frames the camera. A slide-in filter panel loads company, branch, group and
 * vehicle lists in turn. It keeps the checks as comma-separated names in the *Filter fields and as
 * comma-separated ids in the selected*Ids fields, and the poll sends those ids. Polling stops
 * while the panel is open or the fragment is paused, and restarts when the panel closes, a filter
 * is applied or the fragment resumes.
 */
package com.taltator.flitrack.vts.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.maps.android.SphericalUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.taltator.cartrack.vts.BuildConfig
import com.taltator.cartrack.vts.R
import com.taltator.flitrack.vts.adapters.LiveTrackingVehicleListAdapter
import com.taltator.flitrack.vts.adapters.MapTypeSpinnerAdapter
import com.taltator.flitrack.vts.dialogs.PermissionDialogs
import com.taltator.flitrack.vts.extra.AppUtils
import com.taltator.flitrack.vts.extra.ScreenHelper
import com.taltator.flitrack.vts.main.SingleVehicleActivity
import com.taltator.flitrack.vts.models.BranchItem
import com.taltator.flitrack.vts.models.CompanyItem
import com.taltator.flitrack.vts.models.GeofenceDataBean
import com.taltator.flitrack.vts.models.GroupItem
import com.taltator.flitrack.vts.models.LiveTrackingItem
import com.taltator.flitrack.vts.models.MapTypeBean
import com.taltator.flitrack.vts.models.VehicleItem
import com.taltator.flitrack.vts.observer.AppObserver
import com.taltator.flitrack.vts.remote.ApiResponse
import com.taltator.flitrack.vts.remote.DashboardResponse
import com.taltator.flitrack.vts.widgets.map.BaseMapFragment
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Hashtable
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class LiveTrackingFragment : BaseMapFragment(), View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * False until MarkerUpdateTask has moved or zoomed the camera for the current result. btnDone
     * sets it back to false, so the first drawing after a new filter frames the camera again.
     */
    private var cameraFramed = false

    /**
     * Adapters for the filter lists. Each is recreated whenever its list is loaded and is notified
     * from clearSelections, so each stays null until its first load.
     */
    private var groupAdapter: ArrayAdapter<String>? = null
    private var vehicleAdapter: ArrayAdapter<String>? = null
    private var branchAdapter: ArrayAdapter<String>? = null

    /**
     * Last heading per vehicle id. calculateAngle writes it and reads it back when a vehicle
     * reports angle 0 without having moved.
     */
    private lateinit var htPrevAngle: Hashtable<Int, Float>
    /**
     * Last position per vehicle id. calculateAngle compares each new position with it to decide
     * whether the vehicle has moved.
     */
    private lateinit var htLastLatLng: Hashtable<Int, LatLng>
    /**
     * Copy of the latest non-empty poll, which MarkerUpdateTask draws. The refresh listener reruns
     * the task on this same copy without a new request.
     */
    private lateinit var alDynamicAddData: ArrayList<LiveTrackingItem>

    private lateinit var rxPermissions: RxPermissions
    /**
     * Built once in settingsDialogSetup. The settings icon reopens it after syncing chGeofence
     * with the stored preference.
     */
    private lateinit var dSetting: AppCompatDialog
    private lateinit var etOverSpeed: EditText
    private lateinit var chGeofence: AppCompatCheckBox
    private lateinit var lineGeofence: View
    private lateinit var panelOverSpeed: ViewGroup

    /**
     * Each names list runs parallel to its ids list. Index 0 is the "All" row with id "0", and
     * index i in one list is the same entry in the other. collectCheckedItems relies on this when
     * it turns checked rows into ids.
     */
    private lateinit var alCompanyNames: ArrayList<String>
    private lateinit var alCompanyIds: ArrayList<String>

    private lateinit var alVehicleNames: ArrayList<String>
    private lateinit var alVehicleIds: ArrayList<String>

    private lateinit var alGroupNames: ArrayList<String>
    private lateinit var alGroupIds: ArrayList<String>

    private lateinit var alBranchNames: ArrayList<String>
    private lateinit var alBranchIds: ArrayList<String>

    /**
     * Comma-separated ids sent with each poll, where null means the level has not been chosen.
     * When company, branch or group is null, the filter buttons read the current checks from the
     * list itself.
     */
    private var selectedCompanyIds: String? = null
    private var selectedGroupIds: String? = null
    private var selectedVehicleIds: String? = null
    private var selectedBranchIds: String? = null

    /**
     * Checked entries of each list as names. restoreCheckedItems uses them to re-check rows when a
     * list is reloaded. They start empty, and clearSelections empties them again.
     */
    private var companyFilter: String? = ""
    private var groupFilter: String? = ""
    private var vehicleFilter: String? = ""
    private var branchFilter: String? = ""

    private var companyAdapter: ArrayAdapter<String>? = null

    /**
     * Number of checked vehicle rows, the All row included, as counted by collectCheckedItems.
     * btnDone treats exactly 1 as a single-vehicle request.
     */
    private var checkedCount = 0

    /**
     * Result of the latest poll. Cluster clicks look vehicles up in it, and MarkerUpdateTask
     * decides how to frame the camera from its size.
     */
    private lateinit var alLiveTrackData: ArrayList<LiveTrackingItem>

    private lateinit var adVehicleList: LiveTrackingVehicleListAdapter
    private lateinit var tvVehicleListTitle: TextView

    /**
     * Lists the vehicles of a clicked cluster. While it is showing, each non-empty poll refreshes
     * its rows.
     */
    private lateinit var bsVehicleList: BottomSheetDialog
    /**
     * True only between btnDone applying a multi-vehicle filter and the next poll response. While
     * it is true, loadLiveTrackingData adds the extra filter arguments to the request.
     */
    private var filterApplied = false

    /**
     * Tells the base map fragment which container in the inflated layout holds the map.
     */
    override fun getMapContainerId(): Int {
        return R.id.mapContainer
    }

    /** Applies the stored map type; the map-type spinner rebuilds the map through it. */
    override fun onMapInitialized() {
        updateTileOverlay()
    }

    /**
     * Stops the polling timer whenever the base map fragment pauses the map.
     */
    override fun pauseMap() {
        stopLiveData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called, since the
        // filter panel opens from that menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tracking, container, false)
        // setupView builds the dialogs, the bottom sheet and all the lists before any click or
        // response can reach them. It does not use the inflated view.
        setupView()
        view.findViewById<ImageView>(R.id.img_setting).setOnClickListener {
            // The checkbox is synced each time because the negative button closes the dialog
            // without resetting it, which would otherwise leave the box in the user's unsaved
            // state.
            chGeofence.setChecked(helper.isGeofenceEnabled())
            if (!dSetting.isShowing()) dSetting.show()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Company, vehicle and group stay unclickable until loadVehicles gets its first response.
        // Branch is clickable from the start.
        requireView().findViewById<Button>(R.id.btnCompany).setClickable(false)
        requireView().findViewById<Button>(R.id.btnVehicle).setClickable(false)
        requireView().findViewById<Button>(R.id.btnGroup).setClickable(false)
        requireView().findViewById<Button>(R.id.btnBranch).setClickable(true)

        requireView().findViewById<Button>(R.id.btnBranch).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.btnCompany).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnVehicle).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnGroup).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.btnDone).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivOverlay).setOnClickListener(this)

        // All four lists share onItemClick, which tells them apart by view id.
        requireView().findViewById<ListView>(R.id.lvCompany).onItemClickListener = this
        requireView().findViewById<ListView>(R.id.lvGroup).onItemClickListener = this
        requireView().findViewById<ListView>(R.id.lvVehicle).onItemClickListener = this
        requireView().findViewById<ListView>(R.id.lvBranch).onItemClickListener = this
    }

    /**
     * Runs once the base map is ready. It wires the refresh, marker and cluster callbacks, draws
     * the geofences (cached or fetched), loads the map-type spinner and applies the map style.
     */
    override fun onMapLoaded() {
        onMapInitialized()
        setOnRefreshListener {
            // Redraws from the last poll only if there is one. Nothing is requested from the
            // server here.
            if (alLiveTrackData.size > 0) {
                MarkerUpdateTask().execute()
            }
        }
        // A marker carries its LiveTrackingItem; the cast throws for any other item type.
        setOnMarkerClickCallback { item: Any ->
            startActivity(
                Intent(myContext, SingleVehicleActivity::class.java)
                    .putExtra("openTooltipModel", item as LiveTrackingItem)
            )
        }
        // Vehicle ids arrive as strings, so each item's numeric vehicleId is converted to a string
        // before the contains check. The sheet title shows the number of matches, which is lower
        // than alIds.size when an id is missing from the latest poll.
        setOnClusterClickCallback { alIds: ArrayList<String> ->
            if (alIds.isNotEmpty()) {
                val list = ArrayList<LiveTrackingItem>()
                for (item in alLiveTrackData) {
                    if (alIds.contains(item.vehicleId.toString())) {
                        list.add(item)
                    }
                }
                tvVehicleListTitle.setText(myContext.getString(R.string.total) + " - " + list.size.toString())
                adVehicleList.setItems(list)
                bsVehicleList.show()
            }
        }
        // This listener is set after the one from setupVehicleSheet. Unlike that one, it does not
        // dismiss the sheet.
        adVehicleList.setOnVehicleClickListener(object :
            LiveTrackingVehicleListAdapter.LiveTrackingVehicleClickListener {
            override fun onVehicleClick(item: LiveTrackingItem?) {
                val intent = Intent(myContext, SingleVehicleActivity::class.java)
                startActivity(intent.putExtra("openTooltipModel", item as LiveTrackingItem))
            }
        })
        // A cached value equal to "[]" (in any case) means no geofences are cached, so they are
        // fetched; any other value is parsed and drawn without a request. loadGeofenceData fills
        // the cache, but an empty server list is cached as "[]" and so is fetched again on the
        // next map load.
        if (helper.getGeofenceData().equals("[]", true)) {
            loadGeofenceData()
        } else {
            val type = object : TypeToken<ArrayList<GeofenceDataBean>>() {}.type
            drawGeofenceLines(Gson().fromJson<ArrayList<GeofenceDataBean>>(helper.getGeofenceData(), type))
            setOverSpeedEnabled(helper.isGeofenceEnabled())
        }
        loadMapTypes()
        // The style is applied after the map types are set; onResume applies it again whenever the
        // map exists.
        AppUtils.setMapStyle(context, getGoogleMap())
    }

    /**
     * Builds whose package name contains a given substring get no menu at all, and so no filter
     * entry.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        try {
            val packageName = myContext.packageName
            if (!packageName.contains("findme")) {
                inflater.inflate(R.menu.menu_livetracking, menu)
                val item = menu.findItem(R.id.action_notification)
                // The notification item is hidden whenever the menu is inflated.
                item?.setVisible(false)
            }
            super.onCreateOptionsMenu(menu, inflater)
        } catch (e: Exception) {
            // Any exception while building the menu is only logged.
            Log.d("create option menu ", "" + e.message)
        }
    }

    /**
     * Only the filter item is handled here; every item is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_filter) {
            toggleFilterPanel()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles the four level buttons, the overlay and Done. Each level button either closes its
     * open list or, when the levels above it are chosen, closes the other lists and loads its own.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnCompany -> {
                // Opening the company list closes the other three and resets their arrows. The
                // rotated drawable marks the list that is open.
                if (requireView().findViewById<ListView>(R.id.lvCompany).getVisibility() == View.GONE) {
                    requireView().findViewById<ListView>(R.id.lvCompany).setVisibility(View.VISIBLE)
                    requireView().findViewById<ListView>(R.id.lvGroup).setVisibility(View.GONE)
                    requireView().findViewById<ListView>(R.id.lvVehicle).setVisibility(View.GONE)
                    requireView().findViewById<ListView>(R.id.lvBranch).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnCompany)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0)
                    requireView().findViewById<Button>(R.id.btnGroup)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    requireView().findViewById<Button>(R.id.btnVehicle)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    requireView().findViewById<Button>(R.id.btnBranch)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    // Re-checks rows from the stored names, then sets the All row from whether
                    // every other row is checked.
                    restoreCheckedItems(companyFilter, requireView().findViewById(R.id.lvCompany))
                    requireView().findViewById<ListView>(R.id.lvCompany).setItemChecked(
                        0,
                        isAllChecked(requireView().findViewById(R.id.lvCompany), alCompanyNames)
                    )
                } else {
                    requireView().findViewById<ListView>(R.id.lvCompany).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnCompany)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                }
            }

            R.id.btnBranch -> {
                // A company applied earlier takes priority; otherwise the ids come from what is
                // checked in the company list right now.
                var companyIds = selectedCompanyIds
                if (companyIds == null) {
                    companyIds = AppUtils.getSelectedIds(requireView().findViewById(R.id.lvCompany), alCompanyIds)
                }
                // Three cases: an open branch list is closed; a missing company shows a toast;
                // otherwise the other lists close and branches are fetched, and the branch list
                // opens only if some arrive.
                if (requireView().findViewById<ListView>(R.id.lvBranch).getVisibility() == View.VISIBLE) {
                    requireView().findViewById<ListView>(R.id.lvBranch).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnBranch)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                } else if (companyIds == null) {
                    requireView().findViewById<ListView>(R.id.lvBranch).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnBranch)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    ScreenHelper.showShortToast(mActivity, mActivity.getString(R.string.please_select_company))
                } else {
                    requireView().findViewById<ListView>(R.id.lvCompany).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnCompany)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    requireView().findViewById<ListView>(R.id.lvVehicle).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnVehicle)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    requireView().findViewById<ListView>(R.id.lvGroup).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnGroup)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    requireView().findViewById<Button>(R.id.btnDone).setEnabled(true)
                    try {
                        loadBranches(companyIds)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Needs a company; branch is optional. The condition below reduces to companyIds !=
            // null with the group list GONE, because its first clause only adds a branch test to
            // the second. For example, company "5" with no branch checked still loads groups, with
            // a null branch id. A group list that is INVISIBLE rather than GONE falls through to
            // the toast.
            R.id.btnGroup -> {
                var companyIds = selectedCompanyIds
                if (companyIds == null) {
                    companyIds = AppUtils.getSelectedIds(requireView().findViewById(R.id.lvCompany), alCompanyIds)
                }
                var branchIds = selectedBranchIds
                if (branchIds == null) {
                    branchIds = AppUtils.getSelectedIds(requireView().findViewById(R.id.lvBranch), alBranchIds)
                }
                if (requireView().findViewById<ListView>(R.id.lvGroup).getVisibility() == View.VISIBLE) {
                    requireView().findViewById<ListView>(R.id.lvGroup).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnGroup)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                } else if (companyIds != null && branchIds != null
                    && requireView().findViewById<ListView>(R.id.lvGroup).getVisibility() == View.GONE
                    || companyIds != null
                    && requireView().findViewById<ListView>(R.id.lvGroup).getVisibility() == View.GONE
                ) {
                    requireView().findViewById<ListView>(R.id.lvCompany).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnCompany)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    requireView().findViewById<ListView>(R.id.lvVehicle).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnVehicle)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    requireView().findViewById<ListView>(R.id.lvBranch).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnBranch)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    requireView().findViewById<Button>(R.id.btnDone).setEnabled(true)
                    try {
                        loadGroups(companyIds, branchIds)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    requireView().findViewById<ListView>(R.id.lvGroup).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnGroup)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    ScreenHelper.showShortToast(mActivity, mActivity.getString(R.string.please_select_company))
                }
            }

            // Each level falls back to the list's current checks when nothing is stored. Only the
            // company is required.
            R.id.btnVehicle -> {
                var companyIds = selectedCompanyIds
                if (companyIds == null) {
                    companyIds = AppUtils.getSelectedIds(requireView().findViewById(R.id.lvCompany), alCompanyIds)
                }
                var branchIds = selectedBranchIds
                if (branchIds == null) {
                    branchIds = AppUtils.getSelectedIds(requireView().findViewById(R.id.lvBranch), alBranchIds)
                }
                var groupIds = selectedGroupIds
                if (groupIds == null) {
                    groupIds = AppUtils.getSelectedIds(requireView().findViewById(R.id.lvGroup), alGroupIds)
                }
                // The company list is closed on every vehicle click, whichever branch below runs.
                requireView().findViewById<ListView>(R.id.lvCompany).setVisibility(View.GONE)
                requireView().findViewById<Button>(R.id.btnCompany)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                val vehicleListVisibility = requireView().findViewById<ListView>(R.id.lvVehicle).getVisibility()
                // The three clauses reduce to: list GONE and companyIds non-null. Group and branch
                // may be null and are then sent as null, so a company alone lists all of its
                // vehicles. The vehicle list is shown by loadVehicles when its response arrives,
                // not here.
                if (vehicleListVisibility == View.VISIBLE) {
                    requireView().findViewById<ListView>(R.id.lvVehicle).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnVehicle)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                } else if (vehicleListVisibility == View.GONE && groupIds != null && companyIds != null && branchIds != null
                    || vehicleListVisibility == View.GONE && groupIds != null && companyIds != null
                    || vehicleListVisibility == View.GONE && companyIds != null
                ) {
                    loadVehicles(companyIds, groupIds, branchIds)
                } else {
                    requireView().findViewById<ListView>(R.id.lvVehicle).setVisibility(View.GONE)
                    requireView().findViewById<Button>(R.id.btnVehicle)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    ScreenHelper.showShortToast(mActivity, mActivity.getString(R.string.please_select_company))
                }
            }

            R.id.ivOverlay -> {
                requireView().findViewById<ImageView>(R.id.ivOverlay).setVisibility(View.GONE)
                requireView().findViewById<RelativeLayout>(R.id.filterPanel)
                    .setVisibility(View.GONE)
                moveMainContainer(0F)
                // the panel stopped the polling when it opened
                startLiveTimer()
            }

            // A company selection kept from earlier is not reread from the list, while branch,
            // group and vehicle are reread on every Done. collectCheckedItems also sets
            // checkedCount, which chooses the branch below. Rows 0 (All) and 2 checked, with ids
            // ["0","11","12"], give "0,12" and a count of 2, so the filter path runs even though
            // only one real vehicle is named.
            R.id.btnDone -> {
                if (this.selectedCompanyIds == null) {
                    selectedCompanyIds = AppUtils.getSelectedIds(
                        requireView().findViewById(R.id.lvCompany),
                        alCompanyIds
                    )
                }
                selectedBranchIds = AppUtils.getSelectedIds(
                    requireView().findViewById(R.id.lvBranch),
                    alBranchIds
                )
                selectedGroupIds = AppUtils.getSelectedIds(
                    requireView().findViewById(R.id.lvGroup),
                    alGroupIds
                )
                selectedVehicleIds = collectCheckedItems(
                    requireView().findViewById(R.id.lvVehicle),
                    alVehicleIds
                )

                try {
                    // Reset so that the first drawing of the new result frames the camera.
                    cameraFramed = false
                    if (checkedCount == 1) {
                        // One checked vehicle: it is fetched once, and that call closes the panel
                        // and restarts polling. If nothing comes back, the panel stays open with a
                        // toast.
                        loadLiveTrackingForVehicle(selectedVehicleIds)
                    } else {
                        // Marks the next poll as a filter request; loadLiveTrackingData clears the
                        // flag when the response arrives.
                        filterApplied = true


                        moveMainContainer(0F)

                        requireView().findViewById<RelativeLayout>(R.id.filterPanel)
                            .setVisibility(View.GONE)
                        requireView().findViewById<ImageView>(R.id.ivOverlay)
                            .setVisibility(View.GONE)


                        // Stopping before starting keeps a single interval subscription alive. The
                        // first tick fires at once with the new ids.
                        clearMap()
                        stopLiveData()
                        startLiveTimer()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Resets the company choice and every level below it: names become empty and ids null. The
     * branch, group and vehicle lists are emptied, while the company list keeps its rows.
     * Notifying the adapters makes the emptied lists show no rows.
     */
    private fun clearSelections() {
        companyFilter = ""
        groupFilter = ""
        vehicleFilter = ""
        branchFilter = ""

        selectedCompanyIds = null
        selectedGroupIds = null
        selectedVehicleIds = null
        selectedBranchIds = null

        alBranchIds.clear()
        alBranchNames.clear()
        alGroupIds.clear()
        alGroupNames.clear()
        alVehicleNames.clear()
        alVehicleIds.clear()
        companyAdapter?.notifyDataSetChanged()
        groupAdapter?.notifyDataSetChanged()
        vehicleAdapter?.notifyDataSetChanged()
        branchAdapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // startLiveTimer runs even when the map is not ready yet, and its first tick polls at
        // once.
        if (getGoogleMap() != null) {
            AppUtils.setMapStyle(context, getGoogleMap())
        }
        clearMap()
        // onPause and onStop both dispose the timer, so each resume starts from no running timer.
        startLiveTimer()
        setOverSpeedEnabled(helper.isGeofenceEnabled())
    }

    override fun onPause() {
        stopLiveData()
        super.onPause()
    }

    override fun onStop() {
        stopLiveData()
        super.onStop()
    }

    /**
     * Opens or closes the filter panel. Polling is stopped in both cases. Closing restarts it
     * here, while opening leaves it off until Done, the overlay or another toggle.
     */
    private fun toggleFilterPanel() {
        stopLiveData()
        requireView().findViewById<ListView>(R.id.lvCompany).setVisibility(View.GONE)
        requireView().findViewById<Button>(R.id.btnCompany)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
        requireView().findViewById<ListView>(R.id.lvGroup).setVisibility(View.GONE)
        requireView().findViewById<Button>(R.id.btnGroup)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
        requireView().findViewById<ListView>(R.id.lvBranch).setVisibility(View.GONE)
        requireView().findViewById<Button>(R.id.btnBranch)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)

        val layout = requireView().findViewById<RelativeLayout>(R.id.filterPanel)
        // Closing here sets the panel INVISIBLE, while the other close paths use GONE. Either
        // state makes the next toggle take the opening branch.
        if (layout.getVisibility() == View.VISIBLE) {
            startLiveTimer()

            moveMainContainer(0F)
            requireView().findViewById<RelativeLayout>(R.id.filterPanel)
                .setVisibility(View.INVISIBLE)

            requireView().findViewById<ImageView>(R.id.ivOverlay)
                .setVisibility(View.GONE)
        } else {
            // For one package name, the panel only lists vehicles: the four level buttons are
            // hidden, and every vehicle is fetched with company id "0".
            if (myContext.getPackageName() != "com.taltator.gpsdeskretail.vts") {
                requireView().findViewById<RelativeLayout>(R.id.filterPanel)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<ImageView>(R.id.ivOverlay)
                    .setVisibility(View.VISIBLE)


                // Slides the map container left by the panel's current width to make room;
                // moveMainContainer(0F) undoes this.
                moveMainContainer(-layout.getWidth().toFloat())

                try {
                    if (!isLoggedIn) {
                        onNotLoggedIn()
                    } else {
                        // Companies are fetched only once per view, because clearSelections never
                        // empties the company lists; later openings reuse the rows already loaded.
                        if (alCompanyIds.size == 0) loadCompanies()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                requireView().findViewById<Button>(R.id.btnCompany).setVisibility(View.GONE)
                requireView().findViewById<Button>(R.id.btnVehicle).setVisibility(View.GONE)
                requireView().findViewById<Button>(R.id.btnGroup).setVisibility(View.GONE)
                requireView().findViewById<Button>(R.id.btnBranch).setVisibility(View.GONE)

                try {
                    if (isLoggedIn) {
                        loadVehicles("0", null, null)
                    } else {
                        onNotLoggedIn()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                requireView().findViewById<RelativeLayout>(R.id.filterPanel).setVisibility(View.VISIBLE)
                requireView().findViewById<ImageView>(R.id.ivOverlay).setVisibility(View.VISIBLE)
            }
            // A new company adapter is set on every opening over the same alCompanyNames list, so
            // rows already loaded show again without a request.
            companyAdapter =
                ArrayAdapter<String>(mActivity, R.layout.lay_live_track_filter, alCompanyNames)
            requireView().findViewById<ListView>(R.id.lvCompany).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE)
            requireView().findViewById<ListView>(R.id.lvCompany).setAdapter(companyAdapter)
        }
    }

    /**
     * Fetch the list of company from the server based on the user id
     */
    private fun loadCompanies() {
        // The progress bar is shown before the request and hidden on the response and again on
        // completion.
        requireView().findViewById<ProgressBar>(R.id.pbFilter).setVisibility(View.VISIBLE)
        try {
            apiService.getCompany("getCompany", helper.getUserId(), null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : AppObserver<ApiResponse<ArrayList<CompanyItem>>>(this) {
                    override fun onNext(response: ApiResponse<ArrayList<CompanyItem>>?) {
                        try {
                            requireView().findViewById<ProgressBar>(R.id.pbFilter)
                                .setVisibility(View.INVISIBLE)
                            requireView().findViewById<RelativeLayout>(R.id.filterPanel)
                                .setVisibility(View.VISIBLE)
                            requireView().findViewById<ImageView>(R.id.ivOverlay)
                                .setVisibility(View.VISIBLE)

                            // The lists are rebuilt from scratch on each response, with "All"/"0"
                            // first, so names and ids stay index-aligned.
                            alCompanyNames.clear()
                            alCompanyIds.clear()
                            alCompanyIds.add("0")
                            alCompanyNames.add("All")
                            // A null data list throws here and is caught below, which leaves only
                            // the All row.
                            for (item in response?.data!!) {
                                var companyName = item.companyName
                                if (alCompanyNames.contains(companyName)) {
                                    // A repeated name gets a trailing space so that name-based
                                    // matching in restoreCheckedItems and contains() treats the
                                    // entries apart. A third copy gets the same single space and
                                    // so is not told apart.
                                    companyName = "$companyName "
                                }
                                alCompanyNames.add(companyName)
                                alCompanyIds.add(item.companyId.toString())
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        requireView().findViewById<ProgressBar>(R.id.pbFilter)
                            .setVisibility(View.INVISIBLE)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetch the list of geofence data from the server based on the user id
     */
    private fun loadGeofenceData() {
        // When not logged in, nothing is fetched and onNotLoggedIn is called instead.
        if (isLoggedIn) {
            // The map is cleared first; the response draws the geofences, and the polls redraw the
            // markers.
            clearMap()
            apiService.getGeofenceData(
                "getGeofenceData", helper.getUserId(), "Open",
                helper.getServerName(),
                "Overview", 0,
                helper.getSubAction()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    AppObserver<ApiResponse<ArrayList<GeofenceDataBean>>>(this) {
                    override fun onNext(response: ApiResponse<ArrayList<GeofenceDataBean>>?) {
                        refreshLiveTracking()
                        drawGeofenceLines(response?.data)
                        setOverSpeedEnabled(helper.isGeofenceEnabled())
                        // The list is cached as JSON after it is drawn; onMapLoaded reads this
                        // cache instead of fetching again.
                        helper.setGeofenceData(Gson().toJson(response?.data))
                    }
                })
        } else {
            onNotLoggedIn()
        }
    }

    /**
     * Fetch the live tracking data of the selected filter from the server
     */
    private fun loadLiveTrackingData() {
        // The five trailing arguments are sent only on the first poll after btnDone. Later polls
        // send the user and the selected ids, with nulls for the rest.
        apiService.getLiveTrackingData(
            "getLiveTrackingData", helper.getUserId(),
            selectedCompanyIds, selectedGroupIds, selectedVehicleIds,
            selectedBranchIds,
            if (filterApplied) "Filter" else null,
            if (filterApplied) helper.getServerName() else null,
            if (filterApplied) "Overview" else null,
            if (filterApplied) "0" else null,
            if (filterApplied) helper.getSubAction() else null
        )
            .map(this::calculateAngle)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : AppObserver<ApiResponse<ArrayList<LiveTrackingItem>>>(this) {
                override fun onNext(response: ApiResponse<ArrayList<LiveTrackingItem>>) {
                    // The sub-action and filterApplied are cleared on every response, so the
                    // filter arguments go out only once.
                    helper.setSubAction("")
                    filterApplied = false

                    // A null list leaves the map and the sheet as they were. An empty list reaches
                    // updateVehicleList and clears the map.
                    if (response.data != null) {
                        updateVehicleList(response.data)
                    }
                }
            })
    }

    /**
     * Keeps the last known heading of a vehicle that has not moved since the previous update
     */
    private fun calculateAngle(
        response: ApiResponse<ArrayList<LiveTrackingItem>>
    ): ApiResponse<ArrayList<LiveTrackingItem>> {
        // Only successful, non-empty responses are changed; any other response is returned as it
        // is.
        if (response.isSuccess && response.data.size > 0) {
            for (item in response.data) {
                var angle = item.angle
                try {
                    if (htLastLatLng.containsKey(item.vehicleId)) {
                        // If the vehicle has moved since the last update, the heading from the old
                        // position to the new one replaces the reported angle. computeHeading
                        // gives degrees from -180 to 180, clockwise from north. A move from (0, 0)
                        // to (0, 0.001) gives 90, and a move due west gives -90.
                        if (SphericalUtil.computeDistanceBetween(htLastLatLng[item.vehicleId], item.position) > 0) {
                            angle = SphericalUtil.computeHeading(htLastLatLng[item.vehicleId], item.position).toFloat()
                            htPrevAngle[item.vehicleId] = angle
                        } else if (angle == 0.0F) {
                            angle = htPrevAngle[item.vehicleId]!!
                        }
                    } else {
                        // First sighting: the reported angle is stored, so a later stationary 0
                        // has a value to fall back on.
                        htPrevAngle[item.vehicleId] = angle
                    }
                    // The position is stored on every path, so the next call measures from this
                    // update.
                    htLastLatLng[item.vehicleId] = item.position
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Rounded to a whole degree, so 89.6 becomes 90.
                item.setAngle(angle.roundToInt())
            }
        }
        return response
    }

    private fun setupView() {
        rxPermissions = RxPermissions(myContext)
        // The dialog appears only when a storage permission is missing; its positive button
        // requests both permissions.
        if (!AppUtils.hasPermissions(myContext, PERMISSIONS_STORAGE)) {
            PermissionDialogs.showPermissionDialog(
                myContext,
                getString(R.string.storage_permission),
                getString(R.string.storage_permission_application),
                getString(R.string.allow),
                false,
                object : PermissionDialogs.OnPositiveClickListener {
                    override fun onPositiveClick() {
                        rxPermissions.request(
                            *PERMISSIONS_STORAGE
                        ).subscribe()
                    }
                })
        }

        setupVehicleSheet()
        enableMyLocation()
        setToolbarTitle(myContext.getString(R.string.LIVE_TRACKING))
        settingsDialogSetup()

        // The collections are created here, called from onCreateView, so they exist before any
        // click or response touches them. Recreating the view discards the earlier lists and
        // headings.
        htPrevAngle = Hashtable()
        htLastLatLng = Hashtable()
        alDynamicAddData = ArrayList()
        alLiveTrackData = ArrayList()
        alCompanyNames = ArrayList()
        alCompanyIds = ArrayList()
        alVehicleNames = ArrayList()
        alVehicleIds = ArrayList()
        alGroupNames = ArrayList()
        alGroupIds = ArrayList()
        alBranchIds = ArrayList()
        alBranchNames = ArrayList()
    }

    private fun setupVehicleSheet() {
        // Built once. Cluster clicks fill and show it, and polls refresh it while it is showing.
        bsVehicleList = BottomSheetDialog(myContext)

        val view: View = LayoutInflater.from(myContext)
            .inflate(R.layout.sheet_live_track_vehicle, null)
        bsVehicleList.setContentView(view)
        val closeFilter = view.findViewById<ImageView>(R.id.img_close_vehicle_list)
        tvVehicleListTitle = view.findViewById<TextView>(R.id.tv_vehicle_list_title)
        closeFilter.setOnClickListener { bsVehicleList.dismiss() }

        val rvVehicleList = view.findViewById<RecyclerView>(R.id.rv_vehicle_list)
        rvVehicleList.setLayoutManager(LinearLayoutManager(myContext))
        adVehicleList =
            LiveTrackingVehicleListAdapter(myContext)
        rvVehicleList.setAdapter(adVehicleList)

        // Opening a vehicle from the sheet also dismisses the sheet.
        adVehicleList.setOnVehicleClickListener(object :
            LiveTrackingVehicleListAdapter.LiveTrackingVehicleClickListener {
            override fun onVehicleClick(item: LiveTrackingItem?) {
                startActivity(
                    Intent(
                        myContext,
                        SingleVehicleActivity::class.java
                    ).putExtra("openTooltipModel", item)
                )
                bsVehicleList.dismiss()
            }
        })

        bsVehicleList.setOnShowListener(ExpandBottomSheetListener)
    }

    private fun settingsDialogSetup() {
        // Built once and reused; the settings icon in onCreateView only shows it.
        dSetting = AppCompatDialog(myContext)
        dSetting.setContentView(R.layout.dialog_live_tracking_playback_setting)

        val window = dSetting.window!!
        val wlp = window.attributes
        wlp.gravity = Gravity.CENTER
        window.attributes = wlp
        dSetting.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )


        // Not cancelable, so only the two buttons close it; both hide the keyboard and dismiss it.
        dSetting.setCancelable(false)

        etOverSpeed = dSetting.findViewById<EditText>(R.id.et_over_speed)!!

        val tvOverSpeedMin =
            dSetting.findViewById<TextView>(R.id.tv_over_speed_min)!!

        chGeofence = dSetting.findViewById<AppCompatCheckBox>(R.id.ch_geofence)!!
        val panelStoppage = dSetting.findViewById<RelativeLayout>(R.id.panel_stoppage)
        panelStoppage?.setVisibility(View.GONE)!!

        panelOverSpeed = dSetting.findViewById<ViewGroup>(R.id.panel_over_speed)!!
        panelOverSpeed.setVisibility(View.GONE)

        lineGeofence = dSetting.findViewById<View>(R.id.line_geofence)!!
        lineGeofence.setVisibility(View.GONE)
        val chBatteryVol = dSetting.findViewById<AppCompatCheckBox>(R.id.ch_battery_voltage)!!
        val chBatteryPp = dSetting.findViewById<AppCompatCheckBox>(R.id.ch_battery_percentage)!!

        val panelBatteryPercentage = dSetting.findViewById<ViewGroup>(R.id.panel_battery_percentage)!!
        val panelBatteryVoltage = dSetting.findViewById<ViewGroup>(R.id.panel_battery_voltage)!!

        val positive =
            dSetting.findViewById<Button>(R.id.btn_positive)
        // Sends the geofence checkbox to the server. The stored preference changes only when
        // updateGeofenceTooltip gets a SUCCESS result.
        positive?.setOnClickListener {
            if (isLoggedIn) {
                updateGeofenceTooltip(chGeofence.isChecked())
            } else {
                onNotLoggedIn()
            }

            try {
                ScreenHelper.hideKeyboard(myContext, etOverSpeed)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (dSetting.isShowing()) dSetting.dismiss()
        }

        val negative =
            dSetting.findViewById<Button>(R.id.btn_negative)
        // Closes without sending anything; the checkbox is reset from the preference the next time
        // the dialog opens.
        negative?.setOnClickListener {
            try {
                ScreenHelper.hideKeyboard(myContext, etOverSpeed)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (dSetting.isShowing()) dSetting.dismiss()
        }
    }

    /**
     * Holds only the latest poll subscription, so stopLiveData has to run before a new
     * startLiveTimer for a single loop to stay alive.
     */
    private var pollingDisposable: Disposable? = null

    private fun startLiveTimer() {
        try {
            // The initial delay is 0, so the first poll goes out at once, then one every
            // helper.getRefreshInterval() milliseconds; a value of 10000 polls every 10 seconds.
            // interval emits on its own scheduler, and observeOn brings each tick to the main
            // thread.
            Observable.interval(
                0,
                helper.getRefreshInterval().toLong(),
                TimeUnit.MILLISECONDS
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        // Kept so that stopLiveData can end this loop.
                        pollingDisposable = d
                    }

                    override fun onNext(tick: Long) {
                        try {
                            // Ticks while logged out are skipped, but the timer keeps running.
                            if (isLoggedIn) {
                                loadLiveTrackingData()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetch the vehicle details from the server based on the user id and selected vehicle id
     *
     * @param selectedVehicleId - Vehicle Id from the vehicle list
     */
    private fun loadLiveTrackingForVehicle(selectedVehicleId: String?) {
        // Only the vehicle id is sent, with no company, group, branch or filter arguments.
        try {
            clearMap()

            apiService.getLiveTrackingData(
                "getLiveTrackingData", helper.getUserId(),
                null,
                null,
                selectedVehicleId,
                null,
                null,
                null,
                null,
                null,
                null
            )
                .map(this::calculateAngle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : AppObserver<ApiResponse<ArrayList<LiveTrackingItem>>>(this) {
                    override fun onNext(response: ApiResponse<ArrayList<LiveTrackingItem>>) {
                        // The response is only checked for emptiness. The markers come from the
                        // polls that startLiveTimer begins, which send selectedVehicleIds.
                        if (response.data.size == 0) {
                            // On an empty result the panel stays open, so another vehicle can be
                            // picked.
                            showToastTop(mActivity.getString(R.string.nodata_available))
                        } else {
                            moveMainContainer(0F)
                            helper.clearSubAction()
                            requireView().findViewById<RelativeLayout>(R.id.filterPanel)
                                .setVisibility(View.GONE)
                            requireView().findViewById<ImageView>(R.id.ivOverlay)
                                .setVisibility(View.GONE)
                            // Stopping before starting keeps a single polling loop.
                            stopLiveData()
                            startLiveTimer()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the groups for the given company and optional branch and fills lvGroup, restoring
     * earlier checks by name.
     */
    private fun loadGroups(companyId: String?, branchId: String?) {
        requireView().findViewById<ProgressBar>(R.id.pbFilter).setVisibility(View.VISIBLE)
        try {
            apiService.getGroup("getGroup", helper.getUserId(), companyId, branchId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : AppObserver<ApiResponse<ArrayList<GroupItem>>>(this) {
                    override fun onNext(response: ApiResponse<ArrayList<GroupItem>>?) {
                        // The lists are cleared before the size check, so an empty response leaves
                        // the group list with no rows.
                        alGroupIds.clear()
                        alGroupNames.clear()
                        if (response?.data?.size!! > 0) {
                            // When groups arrive, the company list closes and the group list opens
                            // with a rotated arrow.
                            requireView().findViewById<ListView>(R.id.lvCompany)
                                .setVisibility(View.GONE)
                            alGroupIds.add("0")
                            alGroupNames.add("All")
                            for (item in response!!.data!!) {
                                var groupName = item.groupName
                                if (alGroupNames.contains(groupName)) {
                                    groupName = "$groupName "
                                }
                                alGroupNames.add(groupName)
                                alGroupIds.add(item.groupId.toString())
                            }
                            requireView().findViewById<ListView>(R.id.lvGroup).setVisibility(View.VISIBLE)
                            requireView().findViewById<Button>(R.id.btnGroup)
                                .setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.rotatedrawable,
                                    0
                                )
                            groupAdapter = ArrayAdapter<String>(
                                mActivity,
                                R.layout.lay_live_track_filter,
                                android.R.id.text1,
                                alGroupNames
                            )
                            requireView().findViewById<ListView>(R.id.lvGroup).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE)
                            requireView().findViewById<ListView>(R.id.lvGroup)
                                .setAdapter(groupAdapter)
                            // The condition reduces to companyFilter != null; the branch part adds
                            // nothing.
                            if ((companyFilter != null) && (branchFilter != null) || companyFilter != null) {
                                restoreCheckedItems(
                                    groupFilter,
                                    requireView().findViewById<ListView>(R.id.lvGroup)
                                )
                            }
                            requireView().findViewById<ListView>(R.id.lvGroup)
                                .setItemChecked(
                                    0,
                                    isAllChecked(
                                        requireView().findViewById<ListView>(R.id.lvGroup),
                                        alGroupNames
                                    )
                                )
                        } else {
                            // With no groups, a toast is shown and the arrow is reset; the list
                            // visibility is not changed here.
                            val toast = Toast.makeText(
                                mActivity,
                                mActivity.getString(R.string.no_group_available),
                                Toast.LENGTH_SHORT
                            )
                            // The toast is placed at the end edge with an x offset of 50 pixels.
                            toast.setGravity(
                                Gravity.END,
                                50,
                                0
                            )
                            toast.show()

                            requireView().findViewById<Button>(R.id.btnGroup)
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // The progress bar shown at the start is hidden when the request
                        // completes.
                        requireView().findViewById<ProgressBar>(R.id.pbFilter).setVisibility(View.GONE)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the vehicles for the given company, group and branch, opens the panel and lvVehicle,
     * and restores earlier checks by name. Null group or branch ids are sent as null.
     */
    private fun loadVehicles(companyId: String?, groupId: String?, branchId: String?) {
        try {
            apiService.getAllVehicle(
                "getAllVehicle",
                helper.getUserId(),
                companyId,
                groupId,
                branchId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : AppObserver<ApiResponse<ArrayList<VehicleItem>>>(this) {
                    override fun onNext(response: ApiResponse<ArrayList<VehicleItem>>?) {
                        requireView().findViewById<ProgressBar>(R.id.pbFilter)
                            .setVisibility(View.INVISIBLE)
                        // The first vehicle response unlocks the company, group, branch and
                        // vehicle buttons that onViewCreated left unclickable.
                        requireView().findViewById<Button>(R.id.btnCompany).setClickable(true)
                        requireView().findViewById<Button>(R.id.btnGroup).setClickable(true)
                        requireView().findViewById<Button>(R.id.btnBranch).setClickable(true)
                        requireView().findViewById<Button>(R.id.btnVehicle).setClickable(true)

                        // For the vehicles-only package name, Done also becomes clickable here.
                        if (helper.getPackageName() == "com.taltator.gpsdeskretail.vts") {
                            requireView().findViewById<Button>(R.id.btnDone).setClickable(true)
                        }

                        requireView().findViewById<RelativeLayout>(R.id.filterPanel)
                            .setVisibility(View.VISIBLE)
                        requireView().findViewById<ImageView>(R.id.ivOverlay)
                            .setVisibility(View.VISIBLE)
                        alVehicleNames.clear()
                        alVehicleIds.clear()
                        // "All"/"0" goes first, so vehicle names and ids stay index-aligned for
                        // collectCheckedItems.
                        alVehicleIds.add("0")
                        alVehicleNames.add("All")

                        // Vehicle names are not made distinct, so restoreCheckedItems checks or
                        // unchecks rows that share a name together.
                        for (item in response?.data!!) {
                            alVehicleNames.add(item.vehicleName)
                            alVehicleIds.add(item.vehicelId.toString())
                        }
                        // The group and branch lists close so that only the vehicle list is open.
                        requireView().findViewById<ListView>(R.id.lvGroup).setVisibility(View.GONE)
                        requireView().findViewById<Button>(R.id.btnGroup)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                        requireView().findViewById<ListView>(R.id.lvBranch).setVisibility(View.GONE)
                        requireView().findViewById<Button>(R.id.btnBranch)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                        requireView().findViewById<ListView>(R.id.lvVehicle).setVisibility(View.VISIBLE)
                        requireView().findViewById<Button>(R.id.btnVehicle)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.rotatedrawable,
                                0
                            )
                        vehicleAdapter = ArrayAdapter<String>(
                            mActivity,
                            R.layout.lay_live_track_filter,
                            android.R.id.text1,
                            alVehicleNames
                        )
                        requireView().findViewById<ListView>(R.id.lvVehicle).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE)
                        requireView().findViewById<ListView>(R.id.lvVehicle)
                            .setAdapter(vehicleAdapter)

                        // When all three filters are non-null, the method returns right after
                        // restoring, so the All row is not recomputed. The next block runs only
                        // when group or branch filter is null, and it then reduces to
                        // companyFilter != null.
                        if ((companyFilter != null) && (groupFilter != null) && (branchFilter != null)) {
                            restoreCheckedItems(
                                vehicleFilter,
                                requireView().findViewById<ListView>(R.id.lvVehicle)
                            )
                            return
                        }
                        if ((companyFilter != null) && (groupFilter != null) || companyFilter != null) {
                            restoreCheckedItems(
                                vehicleFilter,
                                requireView().findViewById<ListView>(R.id.lvVehicle)
                            )
                        }
                        // Checks the All row only when every vehicle row is checked.
                        requireView().findViewById<ListView>(R.id.lvVehicle).setItemChecked(
                            0, isAllChecked(
                                requireView().findViewById<ListView>(R.id.lvVehicle),
                                alVehicleNames
                            )
                        )
                    }

                    override fun onComplete() {
                        super.onComplete()
                        requireView().findViewById<ProgressBar>(R.id.pbFilter).setVisibility(View.GONE)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns each geofence into one addShape call with its points in order, its region value, its
     * type and its name. A null list throws at data!! and is caught, so nothing is drawn.
     */
    private fun drawGeofenceLines(data: ArrayList<GeofenceDataBean>?) {
        try {
            for (item in data!!) {
                val type = item.geotype
                val radius = item.region
                val name = item.geoname
                val geofenceLatLngList = ArrayList<LatLng>()

                // A geofence with a null point list is skipped; the ones after it are still drawn.
                for (geopointData in item.geopoint ?: continue) {
                    geofenceLatLngList.add(LatLng(geopointData.lat, geopointData.lon))
                }
                addShape(geofenceLatLngList, radius, type, name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the map-type spinner from the stored provider JSON. The spinner stays hidden unless
     * that JSON parses to a bean with at least one type.
     */
    private fun loadMapTypes() {
        val mapTypeBean =
            Gson().fromJson<MapTypeBean>(helper.getMapProvider(), MapTypeBean::class.java)
        if (mapTypeBean != null && mapTypeBean.types.size > 0) {
            requireView().findViewById<Spinner>(R.id.spinnerMapType)
                .setVisibility(View.VISIBLE)
            val types = ArrayList<String>()
            var selectedPos = 0
            for (i in 0 until mapTypeBean.types.size) {
                types.add(mapTypeBean.types.get(i).typeName)
                // The stored type picks the starting position; with no match, position 0 is shown.
                // Writing back the same id leaves the stored value unchanged.
                if (mapTypeBean.types.get(i).typeId == helper.getMapType()) {
                    helper.setMapType(mapTypeBean.types.get(i).typeId)
                    selectedPos = i
                }
            }

            val mapTypeAdapter =
                MapTypeSpinnerAdapter(myContext)
            requireView().findViewById<Spinner>(R.id.spinnerMapType)
                .setAdapter(mapTypeAdapter)
            mapTypeAdapter.setItems(types)
            requireView().findViewById<Spinner>(R.id.spinnerMapType)
                .setSelection(selectedPos)
            requireView().findViewById<Spinner>(R.id.spinnerMapType)
                .setOnItemSelectedListener(object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Stores the chosen type id and reapplies the map through
                        // onMapInitialized.
                        helper.setMapType(mapTypeBean.types.get(position).typeId)
                        onMapInitialized()
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {
                    }
                })
        }
    }

    /**
     * Walks the adapter's rows and maps each checked row to the id at the same index in list,
     * joined with commas in row order. If no row is checked, it returns null and leaves
     * checkedCount at 0, and a missing adapter counts as no rows. Rows 1 and 3 checked, with ids
     * ["0","11","12","13"], give "11,13" and a count of 2.
     */
    private fun collectCheckedItems(view: ListView, list: ArrayList<String>): String? {
        var selectedIDs = ""
        checkedCount = 0
        val count: Int = if ((view.adapter != null)) view.adapter.getCount() else 0
        for (i in 0 until count) {
            if (view.isItemChecked(i)) {
                if (selectedIDs.length > 0) {
                    selectedIDs = selectedIDs + "," + list[i]
                    checkedCount++
                } else {
                    selectedIDs = list[i]
                    checkedCount = 1
                }
            }
        }
        return if (selectedIDs == "") null else selectedIDs
    }

    /**
     * If the vehicle sheet is open, it is refreshed with the data of this poll.
     */
    private fun updateVehicleList(data: ArrayList<LiveTrackingItem>) {
        // The sheet is refreshed only with non-empty data, so an empty poll leaves its last rows
        // in place.
        if (bsVehicleList.isShowing()) {
            if (data.size > 0) {
                adVehicleList.updateItems(data)
            }
        }

        // alLiveTrackData always holds the latest poll, even an empty one, while alDynamicAddData
        // is replaced only by non-empty polls.
        alLiveTrackData.clear()
        alLiveTrackData.addAll(data)

        if (alLiveTrackData.size > 0) {
            alDynamicAddData.clear()
            alDynamicAddData.addAll(alLiveTrackData)
            MarkerUpdateTask().execute()
        } else {
            // An empty poll clears the map without running MarkerUpdateTask.
            clearMap()
        }
    }

    /**
     * doInBackground does nothing, so all the work runs on the main thread: onPreExecute runs
     * inside execute(), and onPostExecute runs after the empty background step. Each run clears
     * the map and redraws every item in alDynamicAddData.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class MarkerUpdateTask : AsyncTask<Void, Void, Void>() {
        /**
         * Captured before the map is cleared and passed with each item to addItemToCluster; it
         * stays null when there is no cluster manager.
         */
        private var visibleRegion: LatLngBounds? = null

        /**
         * Positions of every drawn item, used to fit the camera when there is more than one.
         */
        private val markersPositions = ArrayList<LatLng>()

        override fun onPreExecute() {
            super.onPreExecute()
            if (getClusterManager() != null) {
                visibleRegion = getVisibleBounds()
            }
            clearMap()
        }

        override fun doInBackground(vararg params: Void): Void? {
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            try {
                // Cleared again right before the redraw, so each run shows only alDynamicAddData.
                clearMap()
                for (newdata in alDynamicAddData) {
                    addItemToCluster(visibleRegion, newdata)
                    markersPositions.add(newdata.position)
                }

                // Zoom level 16 turns clustering off and shows every marker; at 14 it is on,
                // except in the build named by the application id check.
                if (getClusterManager() != null) {
                    // clustering stays off when zoomed in, and always off in the satcop build
                    if (getZoomLevel() > 14.6) {
                        getClusterRenderer()?.setClusteringEnabled(false)
                    } else if (BuildConfig.APPLICATION_ID != "com.taltator.satcop.vts") {
                        getClusterRenderer()?.setClusteringEnabled(true)
                    } else {
                        getClusterRenderer()?.setClusteringEnabled(false)
                    }
                    getClusterManager()?.cluster()
                } else {
                    // Without a cluster manager, the OSM view is used: the clusterer is added as
                    // an overlay, clustered against the view and redrawn with invalidate.
                    getOsmMapView().getOverlays().add(getMarkerClusterer())
                    // This build's application id is not satcop's, so OSM clustering is turned
                    // on.
                    if (BuildConfig.APPLICATION_ID == "com.taltator.satcop.vts") {
                        setOsmClusteringEnabled(false)
                    } else {
                        setOsmClusteringEnabled(true)
                    }
                    getMarkerClusterer()?.clusterer(getOsmMapView())
                    getOsmMapView().invalidate()
                }

                if (alLiveTrackData.size == 0) {
                    // An empty result resets cameraFramed, so the next non-empty poll frames the
                    // camera again.
                    cameraFramed = false
                    showMessage(myContext.getString(R.string.no_data_available))
                }

                // cameraFramed marks that the camera has already been framed. Only the first update
                // after a filter change, or after an empty result, moves or zooms the camera.
                // Later polls call updateCamera, so the user's own panning is kept.
                if (!cameraFramed) {
                    cameraFramed = true
                    // One vehicle: centre on it. Several: fit all their positions. None: go to the
                    // default location.
                    if (alLiveTrackData.size == 1) {
                        moveCamera(alLiveTrackData[0].position)
                    } else if (alLiveTrackData.size > 0) {
                        fitCameraTo(200, markersPositions, true)
                    } else {
                        moveToDefaultLocation()
                    }
                } else {
                    // Already framed: updateCamera runs instead of a move or zoom.
                    updateCamera()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Checks each row whose displayed name appears in the comma-separated list and unchecks all
     * the others; null leaves the checks untouched. Trailing empty pieces are dropped, so "A,B,"
     * gives [A, B]. Names must match exactly, so "Depot " with its trailing space and "Depot" are
     * different rows.
     */
    fun restoreCheckedItems(selectedItems: String?, listView: ListView) {
        val list = ArrayList<String>()
        if (selectedItems != null) {
            list.addAll(listOf(*selectedItems.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()))
            val count = listView.adapter.count
            for (i in 0 until count) {
                if (list.contains(listView.adapter.getItem(i) as String)) {
                    listView.setItemChecked(i, true)
                } else {
                    listView.setItemChecked(i, false)
                }
            }
        }
    }

    /**
     * True only when every row after index 0 is checked; row 0, the All row, is skipped. For names
     * [All, A, B], rows 1 and 2 checked give true, and only row 1 checked gives false. A list
     * holding just the All row, or no rows at all, gives false.
     */
    fun isAllChecked(listView: ListView, list: ArrayList<String>): Boolean {
        var allChecked = false
        if (list.size > 0) {
            for (i in 1 until list.size) {
                allChecked = listView.isItemChecked(i)
                if (!allChecked) {
                    return allChecked
                }
            }
            return allChecked
        }
        return allChecked
    }

    /**
     * In multiple-choice mode the ListView has already toggled the tapped row when this runs, so
     * isItemChecked(position) is the new state.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent?.id) {
            R.id.lvCompany -> {
                // Any company tap discards every stored selection and the branch, group and
                // vehicle lists, since they depend on the companies.
                clearSelections()

                // Unchecking All clears every row, and checking All checks every row. Any other
                // tap unchecks All, and the last step checks it again if every other row is now
                // checked.
                if ((position == 0) && !requireView().findViewById<ListView>(R.id.lvCompany)
                        .isItemChecked(0)
                ) {
                    requireView().findViewById<ListView>(R.id.lvCompany).clearChoices()
                    requireView().findViewById<ListView>(R.id.lvCompany).requestLayout()
                } else if (position == 0) {
                    var i = 0
                    while (i < alCompanyNames.size) {
                        requireView().findViewById<ListView>(R.id.lvCompany).setItemChecked(i, true)
                        i++
                    }
                } else {
                    requireView().findViewById<ListView>(R.id.lvCompany).setItemChecked(0, false)
                }
                // getCheckedItemPositions is non-null in multiple-choice mode, so the filter is
                // taken from the list's checks on every tap.
                if (requireView().findViewById<ListView>(R.id.lvCompany).getCheckedItemPositions() != null) {
                    companyFilter = ScreenHelper.getCheckedItems(requireView().findViewById(R.id.lvCompany))
                }
                requireView().findViewById<ListView>(R.id.lvCompany).setItemChecked(
                    0,
                    isAllChecked(requireView().findViewById(R.id.lvCompany), alCompanyNames)
                )
            }

            R.id.lvBranch -> {
                // A branch tap resets the group and vehicle levels but keeps the company choice.
                vehicleFilter = ""
                selectedGroupIds = null
                selectedVehicleIds = null
                selectedBranchIds = null
                alVehicleNames.clear()
                alVehicleIds.clear()
                selectedBranchIds = null
                groupFilter = ""
                alGroupIds.clear()
                alGroupNames.clear()

                if ((position == 0) && !requireView().findViewById<ListView>(R.id.lvBranch)
                        .isItemChecked(0)
                ) {
                    requireView().findViewById<ListView>(R.id.lvBranch).clearChoices()
                    requireView().findViewById<ListView>(R.id.lvBranch).requestLayout()
                } else if (position == 0) {
                    var i = 0
                    while (i < alBranchNames.size) {
                        requireView().findViewById<ListView>(R.id.lvBranch).setItemChecked(i, true)
                        i++
                    }
                } else {
                    requireView().findViewById<ListView>(R.id.lvBranch).setItemChecked(0, false)
                }
                if (requireView().findViewById<ListView>(R.id.lvBranch).getCheckedItemPositions() != null) {
                    branchFilter = ScreenHelper.getCheckedItems(requireView().findViewById(R.id.lvBranch))
                }
                requireView().findViewById<ListView>(R.id.lvBranch).setItemChecked(
                    0,
                    isAllChecked(requireView().findViewById(R.id.lvBranch), alBranchNames)
                )
            }

            R.id.lvGroup -> {
                // A group tap resets only the vehicle level.
                vehicleFilter = ""
                selectedGroupIds = null
                selectedVehicleIds = null
                alVehicleNames.clear()
                alVehicleIds.clear()

                if ((position == 0) && !requireView().findViewById<ListView>(R.id.lvGroup)
                        .isItemChecked(0)
                ) {
                    requireView().findViewById<ListView>(R.id.lvGroup).clearChoices()
                    requireView().findViewById<ListView>(R.id.lvGroup).requestLayout()
                } else if (position == 0) {
                    var i = 0
                    while (i < alGroupNames.size) {
                        requireView().findViewById<ListView>(R.id.lvGroup).setItemChecked(i, true)
                        i++
                    }
                } else {
                    requireView().findViewById<ListView>(R.id.lvGroup).setItemChecked(0, false)
                }
                if (requireView().findViewById<ListView>(R.id.lvGroup).getCheckedItemPositions() != null) {
                    groupFilter = ScreenHelper.getCheckedItems(requireView().findViewById(R.id.lvGroup))
                }
                requireView().findViewById<ListView>(R.id.lvGroup).setItemChecked(
                    0,
                    isAllChecked(requireView().findViewById(R.id.lvGroup), alGroupNames)
                )
            }

            R.id.lvVehicle -> {
                // A vehicle tap drops the last applied vehicle ids; btnDone recomputes them and
                // checkedCount from the list.
                selectedVehicleIds = null
                checkedCount = 0

                if ((position == 0) && !requireView().findViewById<ListView>(R.id.lvVehicle)
                        .isItemChecked(0)
                ) {
                    requireView().findViewById<ListView>(R.id.lvVehicle).clearChoices()
                    requireView().findViewById<ListView>(R.id.lvVehicle).requestLayout()
                    requireView().findViewById<ListView>(R.id.lvVehicle).requestLayout()
                } else if (position == 0) {
                    var i = 0
                    while (i < alVehicleNames.size) {
                        requireView().findViewById<ListView>(R.id.lvVehicle).setItemChecked(i, true)
                        i++
                    }
                } else {
                    requireView().findViewById<ListView>(R.id.lvVehicle).setItemChecked(0, false)
                }
                if (requireView().findViewById<ListView>(R.id.lvVehicle).getCheckedItemPositions() != null) {
                    vehicleFilter = ScreenHelper.getCheckedItems(requireView().findViewById(R.id.lvVehicle))
                }
                requireView().findViewById<ListView>(R.id.lvVehicle).setItemChecked(
                    0,
                    isAllChecked(requireView().findViewById(R.id.lvVehicle), alVehicleNames)
                )
            }
        }
    }

    /**
     * Fetches the branches of the given companies and fills lvBranch, restoring earlier checks by
     * name. When branches arrive, the company and group lists close and the branch list opens.
     */
    private fun loadBranches(companyId: String?) {
        requireView().findViewById<ProgressBar>(R.id.pbFilter).setVisibility(View.VISIBLE)
        try {
            apiService.getBranch("getBranch", helper.getUserId(), companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : AppObserver<ApiResponse<ArrayList<BranchItem>>>(this) {
                    override fun onNext(response: ApiResponse<ArrayList<BranchItem>>?) {
                        alBranchIds.clear()
                        alBranchNames.clear()
                        // An empty response leaves the branch list with no rows and shows a toast;
                        // the list visibility is not changed in that case.
                        if (response?.data?.size!! > 0) {
                            alBranchIds.add("0")
                            alBranchNames.add("All")
                            requireView().findViewById<ListView>(R.id.lvCompany)
                                .setVisibility(View.GONE)
                            requireView().findViewById<ListView>(R.id.lvGroup).setVisibility(View.GONE)
                            requireView().findViewById<ListView>(R.id.lvBranch)
                                .setVisibility(View.VISIBLE)
                            requireView().findViewById<Button>(R.id.btnBranch)
                                .setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.rotatedrawable,
                                    0
                                )
                            for (item in response!!.data!!) {
                                var branchName = item.branchName
                                if (alBranchNames.contains(branchName)) {
                                    branchName = "$branchName "
                                }
                                alBranchNames.add(branchName)
                                alBranchIds.add(item.branchId.toString())
                            }
                            branchAdapter = ArrayAdapter<String>(
                                mActivity,
                                R.layout.lay_live_track_filter,
                                android.R.id.text1,
                                alBranchNames
                            )
                            requireView().findViewById<ListView>(R.id.lvBranch)
                                .setChoiceMode(ListView.CHOICE_MODE_MULTIPLE)
                            requireView().findViewById<ListView>(R.id.lvBranch)
                                .setAdapter(branchAdapter)
                            // Earlier branch checks are restored only when a company filter
                            // exists.
                            if (companyFilter != null) {
                                restoreCheckedItems(
                                    branchFilter!!,
                                    requireView().findViewById<ListView>(R.id.lvBranch)
                                )
                            }
                            requireView().findViewById<ListView>(R.id.lvBranch)
                                .setItemChecked(
                                    0,
                                    isAllChecked(
                                        requireView().findViewById<ListView>(R.id.lvBranch),
                                        alBranchNames
                                    )
                                )
                        } else {
                            val toast = Toast.makeText(
                                mActivity,
                                mActivity.getString(R.string.no_branch_available),
                                Toast.LENGTH_SHORT
                            )
                            toast.setGravity(
                                Gravity.END,
                                50,
                                0
                            )
                            toast.show()

                            requireView().findViewById<Button>(R.id.btnBranch)
                                .setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.down_arrow,
                                    0
                                )
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // The progress bar shown at the start is hidden when the request
                        // completes.
                        requireView().findViewById<ProgressBar>(R.id.pbFilter)
                            .setVisibility(View.GONE)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * refreshLiveTracking(true) is called before the request, and refreshLiveTracking(false) on
     * any answer or error. Only a SUCCESS result stores the checkbox value and applies it through
     * setOverSpeedEnabled. Any other result calls clearSubAction and leaves the stored preference
     * unchanged.
     */
    private fun updateGeofenceTooltip(checked: Boolean) {
        refreshLiveTracking(true)
        apiService.setGeofenceTooltip("setGeofenceTooltip", helper.getUserId(), checked)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object :
                Observer<DashboardResponse> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(apiResult: DashboardResponse) {
                    refreshLiveTracking(false)
                    if (apiResult.result == "SUCCESS") {
                        helper.setGeofenceEnabled(checked)
                        setOverSpeedEnabled(chGeofence.isChecked())
                    } else {
                        clearSubAction()
                    }
                }

                override fun onError(e: Throwable) {
                    refreshLiveTracking(false)
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Does nothing when no timer has been started; disposing an already disposed subscription has
     * no effect.
     */
    private fun stopLiveData() {
        pollingDisposable?.dispose()
    }

    /**
     * Sets the map container's horizontal offset in pixels: a negative value slides it left, and 0
     * puts it back.
     */
    private fun moveMainContainer(moveIn: Float) {
        val container = requireView().findViewById<FrameLayout>(R.id.mainContainer)
        container.setTranslationX(moveIn)
    }

    companion object {
        /**
         * Requested from setupView when either permission is missing.
         */
        private val PERMISSIONS_STORAGE = arrayOf<String>(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }
}
