/*
 * Vehicle search screen: on creation it downloads the live-tracking vehicle list and feeds it to
 * an autocomplete field that suggests after three typed characters. Choosing a suggestion records
 * its vehicle id and requests tooltip data, which fills the location line and reveals the find
 * icon; tapping either one opens FindMyVehicleDetail with that id. The toolbar's right icon leads
 * to a logout confirmation. When online, its yes button calls the logout API and on success clears
 * stored credentials and notifications, resets the locale and returns to LoginActivity. Each
 * network callback that ends a request also hides the progress indicator.
 */
package com.taltator.flitrack.vts.main

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import com.taltator.flitrack.vts.remote.ApiResponse
import com.taltator.flitrack.vts.remote.DashboardResponse
import butterknife.ButterKnife
import io.reactivex.Observer
import com.taltator.cartrack.vts.R
import com.taltator.flitrack.vts.adapters.VehicleFindAdapter
import com.taltator.flitrack.vts.extra.LocaleHelper
import com.taltator.flitrack.vts.models.LiveTrackingVehicleFind
import com.taltator.flitrack.vts.models.TooltipItem
import com.taltator.flitrack.vts.widgets.BaseActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlinx.android.synthetic.main.lay_find_my_vehicle.*

class FindMyVehicle : BaseActivity(), View.OnClickListener {
    // Null until a suggestion is chosen; onClick passes it unchanged as the "VehicleId" extra, so
    // tapping before a choice sends null.
    private var selectedVehicleId: String? = null
    private var autoCompleteAdapter: VehicleFindAdapter? = null
    // Holds the last item from the latest tooltip response.
    private var tooltipItem: TooltipItem? = null

    private fun logout() {
        try {
            setProgressVisible(true)
            viewModel.logout(
                "doLogout", helper.imei, "VTS", helper.getFcmToken(), "Logout",
                "0", "Overview", 0, helper.subAction
            )
                .enqueue(object : Callback<DashboardResponse?> {
                    override fun onResponse(
                        call: Call<DashboardResponse?>,
                        response: Response<DashboardResponse?>
                    ) {
                        setProgressVisible(false)
                        Log.e("Logout", response.body()?.toString() + "")
                        try {
                            // Only a non-null body whose result is "SUCCESS" counts as logged out.
                            // The following steps dismiss the confirmation, wipe credentials and
                            // cancel every notification before leaving for the login screen.
                            if (response.body() != null && response.body()!!.result == "SUCCESS") {
                                logoutDialog?.dismiss()
                                helper.clearCredentials()
                                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
                                try {
                                    // The system configuration gives the device language rather
                                    // than any language set inside the app, so the app locale
                                    // returns to the device default; a failure here is only
                                    // printed and logout still finishes.
                                    val locale: String =
                                        Resources.getSystem().configuration.locale.getLanguage()
                                    LocaleHelper().setLocale(
                                        this@FindMyVehicle,
                                        locale
                                    )
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                                finish()
                                startActivity(
                                    Intent(
                                        this@FindMyVehicle,
                                        LoginActivity::class.java
                                    )
                                )
                            } else {
                                // A body with another result asks the user to try again; a missing
                                // body is reported as a server problem.
                                showMessage(
                                    if (response.body() != null) getString(R.string.try_again) else getString(
                                        R.string.oops_something_wrong_server
                                    )
                                )
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Transport failures, such as an unreachable server, end the progress and show
                    // the server error.
                    override fun onFailure(
                        call: Call<DashboardResponse?>,
                        t: Throwable
                    ) {
                        setProgressVisible(false)
                        showMessage(getString(R.string.oops_something_wrong_server))
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // Kept so a successful logout can dismiss the confirmation that triggered it.
    private var logoutDialog: AlertDialog? = null
    private fun showLogoutConfirmDialog() {
        try {
            val builder: AlertDialog.Builder =
                AlertDialog.Builder(
                    this,
                    R.style.MyDialogStyle
                )
            builder.setTitle(getString(R.string.log_out))
            builder.setMessage(getString(R.string.are_you_sure_want_to_log_out))
            // Yes checks connectivity first; offline, it only shows the no-internet message and
            // sends no request.
            builder.setPositiveButton(
                getString(R.string.yes),
                DialogInterface.OnClickListener { dialogInterface, which ->
                    if (isConnected()) logout() else showMessage(
                        getString(
                            R.string.no_internet
                        )
                    )
                })
            builder.setNegativeButton(
                getString(R.string.no),
                DialogInterface.OnClickListener { dialogInterface, which ->
                    dialogInterface.dismiss()
                })
            logoutDialog = builder.create()
            logoutDialog?.show()
        } catch (e: java.lang.Exception) {
        }
    }

    // Called with each list response; it ends the progress indicator, loads the vehicles into the
    // shared adapter and reattaches the adapter to the field.
    private fun updateVehicleSuggestions(vehicles: ArrayList<LiveTrackingVehicleFind>) {
        setProgressVisible(false)
        autoCompleteAdapter?.setVehicles(vehicles)
        tvAutoComplete.setAdapter(autoCompleteAdapter)
        // With threshold 3, suggestions start only after the third typed character.
        tvAutoComplete.setThreshold(3)
    }

    private fun fetchLiveTrackingData(userId: String) {
        // Offline, no request is made and only the network error shows.
        if (isConnected) {
            setProgressVisible(true)
            // The request runs on the io scheduler and results are delivered on the main thread,
            // so onNext runs only after onCreate returns and autoCompleteAdapter has been created.
            viewModel.getLiveTrackingData("getLiveTrackingData", userId, "Open", "2436", "Detail", 0, "")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(object : Observer<ApiResponse<ArrayList<LiveTrackingVehicleFind>>> {
                    override fun onComplete() {}
                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}
                    override fun onNext(response: ApiResponse<ArrayList<LiveTrackingVehicleFind>>) {
                        updateVehicleSuggestions(response.data)
                    }

                    // On failure no suggestions are loaded and the user sees the server error.
                    override fun onError(e: Throwable) {
                        setProgressVisible(false)
                        notifyServerError()
                        Log.e("error", e.message)
                    }
                })
        } else {
            showNetworkError()
        }
    }

    // time is the chosen vehicle's insertedTime and is shown as given, not reformatted.
    fun loadTooltip(vehicleId: String, time: String) {
        if (isConnected) {
            setProgressVisible(true)
            viewModel.getTooltipData("getToolTipData", helper.userId, vehicleId, "VTS")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(object : Observer<ApiResponse<ArrayList<TooltipItem>>> {
                    override fun onComplete() {}

                    @SuppressLint("SetTextI18n")
                    override fun onNext(response: ApiResponse<ArrayList<TooltipItem>>) {
                        setProgressVisible(false)
                        // Each item overwrites the field and the text, so the last one wins; an
                        // empty list keeps the old text yet still reveals the find icon. Example:
                        // LOCATION "Depot" with time "10:15" shows "At Depot at 10:15" in blue.
                        for (tooltipItem in response.data) {
                            this@FindMyVehicle.tooltipItem = tooltipItem
                            tvLocation.setText("At " + this@FindMyVehicle.tooltipItem!!.LOCATION + " at " + time)
                            tvLocation.setTextColor(Color.BLUE)
                        }
                        ivFindVehicle.setVisibility(View.VISIBLE)
                    }

                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}
                    // Errors only end the progress and log; the location text and the icon stay as
                    // they were.
                    override fun onError(e: Throwable) {
                        setProgressVisible(false)
                        Log.e("FindMyVehicleDetail", e.message)
                    }
                })
        } else {
            showNetworkError()
        }
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    // Both tvLocation and ivFindVehicle route here, so either one opens the detail screen for the
    // selected id.
    override fun onClick(v: View) {
        startActivity(
            Intent(this, FindMyVehicleDetail::class.java).putExtra(
                "VehicleId",
                selectedVehicleId
            )
        )
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lay_find_my_vehicle)
        ButterKnife.bind(this)
        setStatusBarColor("#000000")
        fetchLiveTrackingData(helper.userId)
        autoCompleteAdapter = VehicleFindAdapter(this)
        tvLocation.setOnClickListener(this)
        ivFindVehicle.setOnClickListener(this)
        // Picking a suggestion writes its number into the field, moves the cursor to the end,
        // stores its id and loads its tooltip.
        this.tvAutoComplete.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, position, id ->
                val item =
                    autoCompleteAdapter?.getItem(position) as LiveTrackingVehicleFind
                tvAutoComplete.setText(item.vehicleNumber)
                tvAutoComplete.setSelection(tvAutoComplete.getText().length)
                selectedVehicleId = item.vehicleId
                loadTooltip(item.vehicleId, item.insertedTime)
            }
        ivToolbarRightIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showLogoutConfirmDialog()
            }

        })
    }
}
