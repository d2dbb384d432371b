/*
 * Shows one vehicle's current position on a map and refreshes it on a fixed period. onCreate reads
 * the VehicleId extra and starts an interval. Each tick calls loadTooltipData, and its response
 * goes through addVehicleMarker, which replaces the single marker and recentres the camera. The
 * interval's Disposable is kept in disposable and disposed in onDestroy, while each request's
 * subscription is handed to addDisposable. The toolbar's right icon opens a confirmation dialog
 * that leads to a server logout, which on success clears the stored session and restarts at
 * LoginActivity.
 */
package com.taltator.flitrack.vts.main

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.taltator.flitrack.vts.remote.ApiResponse
import com.taltator.flitrack.vts.remote.DashboardResponse
import com.google.android.gms.maps.model.LatLng
import com.taltator.cartrack.vts.R
import com.taltator.flitrack.vts.extra.LocaleHelper
import com.taltator.flitrack.vts.models.TooltipItem
import com.taltator.flitrack.vts.widgets.map.AbstractMapWidget
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.TimeUnit

class FindMyVehicleDetail : AbstractMapWidget() {
    /**
     * Kept so that a successful logout can dismiss the confirmation dialog before the activity
     * stack is finished.
     */
    private var dialog: AlertDialog? = null
    private var disposable: Disposable? = null
    private var vehicleId: String? = null
    /**
     * The one vehicle marker on the map; addVehicleMarker removes it before adding a new one, so
     * at most one is shown.
     */
    private var vehicleMarker : Any? = null

    // Reloads the vehicle position every [duration] milliseconds
    private fun startTooltipTimer(duration: Int, vehicleId: String?) {

        // An initial delay of 0 makes the first load happen at once; with the 30000 passed from
        // onCreate, later loads follow at 30 s, 60 s and so on. Ticks are observed on the main
        // thread because loadTooltipData and the marker code touch the map.
        Observable.interval(0L, duration.toLong(), TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onComplete() {
                    Log.e("TIME", "Call : onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    // Stored so that disposeSubscription can stop the polling; the interval keeps
                    // emitting until this Disposable is disposed.
                    disposable = d
                }

                override fun onNext(tick: Long) {
                    this@FindMyVehicleDetail.loadTooltipData(vehicleId)
                }

                override fun onError(e: Throwable) {
                    Log.d("start", "listsize " + e.message)
                }
            })
    }

    private fun logout() {
        try {
            setProgressVisible(true)
            // Sends the fixed logout arguments together with the IMEI, push token and subAction
            // held by helper; the answer arrives on the Retrofit callback.
            viewModel.logout(
                "doLogout",
                helper.imei,
                "VTS",
                helper.fcmToken,
                "Logout",
                "0",
                "Overview",
                0,
                helper.subAction
            ).enqueue(object : Callback<DashboardResponse?> {
                override fun onResponse(call: Call<DashboardResponse?>, response: Response<DashboardResponse?>) {
                    setProgressVisible(false)

                    Log.e("Logout", response.body().toString())
                    try {
                        val body = response.body()
                        if (body != null) {
                            // Only the exact result string SUCCESS counts; any other result keeps
                            // the user signed in and asks them to try again.
                            if (body.result == "SUCCESS") {
                                if (dialog != null) dialog?.dismiss()
                                // Cleared before LoginActivity starts, and all of the app's
                                // notifications are cancelled so none remain from the ended
                                // session.
                                helper.clearCredentials()
                                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
                                try {
                                    // Resets the app locale to the system language; a failure here
                                    // is only logged, so the logout still completes.
                                    val current = Resources.getSystem().configuration.locale
                                    LocaleHelper().setLocale(this@FindMyVehicleDetail, current.language)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // Finishes every activity of this task's affinity, then starts
                                // LoginActivity as the new root with NEW_TASK and CLEAR_TOP.
                                ActivityCompat.finishAffinity(this@FindMyVehicleDetail)
                                startActivity(
                                    Intent(
                                        this@FindMyVehicleDetail,
                                        LoginActivity::class.java
                                    ).addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    )
                                )
                            } else {
                                this@FindMyVehicleDetail.showMessage(getString(R.string.try_again))
                            }
                        } else {
                            this@FindMyVehicleDetail.showMessage(getString(R.string.oops_something_wrong_server))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Network or conversion failure: progress is hidden and a generic server error is
                // shown, and the credentials are left untouched.
                override fun onFailure(call: Call<DashboardResponse?>, t: Throwable) {
                    setProgressVisible(false)
                    showMessage(getString(R.string.oops_something_wrong_server))
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showLogoutDialog() {
        try {
            val builder = AlertDialog.Builder(
                this,
                R.style.MyDialogStyle
            )
            builder.setTitle(getString(R.string.log_out))
            builder.setMessage(getString(R.string.are_you_sure_want_to_log_out))
            builder.setPositiveButton(getString(R.string.yes),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, which: Int) {
                        // Connectivity is checked before the request, so an offline tap shows a
                        // message instead of making a call that would fail.
                        if (isConnected) {
                            this@FindMyVehicleDetail.logout()
                        } else {
                            showMessage(getString(R.string.no_internet))
                        }
                    }
                })
            builder.setNegativeButton(
                getString(R.string.no),
                DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }
            )

            // Stored in the field so that the success path of logout can dismiss it.
            dialog = builder.create()
            dialog?.show()
        } catch (e: java.lang.Exception) {

        }
    }

    private fun disposeSubscription() {
        disposable?.dispose()
    }

    private fun addVehicleMarker(tooltipItem: TooltipItem?) {

        // Removing the previous marker first keeps exactly one vehicle marker on the map; on the
        // first load the field is null and nothing is removed.
        if (vehicleMarker != null) {

            removeMarker(vehicleMarker!!)
        }
        // tooltipItem must not be null, because the !! throws otherwise. The marker is centred on
        // the position with anchor 0.5, 0.5 and rotated by ANGLE.
        vehicleMarker = addMarker(
            "At " + tooltipItem!!.LOCATION,
            LatLng(tooltipItem.LAT, tooltipItem.LON),
            helper.getVehicleIcon(tooltipItem.VEHICLETYPE, tooltipItem.VEHICLESTATUS),
            0.5f,
            0.5f,
            tooltipItem.ANGLE.toFloat()
        )
        moveCamera(
            LatLng(tooltipItem.LAT, tooltipItem.LON)
        )
    }

    override fun getLayoutId(): Int {
        return R.id.map
    }


     fun loadTooltipData(vehicleId: String?) {
        // When offline, only a network error is shown; the interval keeps running, so the next
        // tick tries again.
        if (isConnected) {
          viewModel.getTooltipData(
                "getToolTipData",
                helper.userId,
                vehicleId,
                "VTS"
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object :
                    Observer<ApiResponse<ArrayList<TooltipItem>>> {
                    override fun onComplete() {}
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    @SuppressLint("SetTextI18n")
                    override
                    fun onNext(response: ApiResponse<ArrayList<TooltipItem>>) {

                        // Each item replaces the marker in turn, so with several items only the
                        // last stays on the map and the camera ends on it; an empty list leaves
                        // the previous marker in place.
                        for (tooltipItem in response.data) {
                            addVehicleMarker(tooltipItem)
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e("FindMyVehicleDetail", e.message)
                    }
                })

        } else {
            showNetworkError()
        }
    }


    override fun initMapFragment() {
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_my_vehicle_detail)
        this.setStatusBarColor("#000000")
        setupToolbar()
        enableHomeButton()
        setToolbarSubtitle("Find My Vehicle")
        initDrawer()
        initMap()
        if (intent != null) {
            // The extra may be absent, in which case null is passed on to every tooltip request.
            vehicleId =intent.getStringExtra("VehicleId");
            this.startTooltipTimer(30000, this.vehicleId)

        }
        findViewById<ImageView>(R.id.ivToolbarRightIcon).setOnClickListener { showLogoutDialog() }
    }

    override fun onDestroy() {

        super.onDestroy()
        // Stops the polling interval, so no further ticks reach the destroyed activity.
        disposeSubscription()
    }
}
