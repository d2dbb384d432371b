/*
 * Shows a vehicle's immobilize ("I") and security ("S") command status, sends toggle commands, and
 * lists past commands per type in a bottom sheet. onCreate reads the vehicle extras and starts a
 * poll that calls refreshCommandStatus immediately and then on each tick. Each successful refresh
 * stores both Status objects in fields that updateStatusViews renders and sendCommand reads to
 * build the next command. Status and history requests go through the view model, while commands
 * are posted as a comma-joined string through a separate Retrofit client built lazily by
 * getRetrofit. The poll's Disposable is kept apart so onDestroy can stop it.
 */
package com.taltator.flitrack.vts.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.remote.ApiResponse;
import common.base.app.core.network.ApiService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import butterknife.ButterKnife;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.HistoryAdapter;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.HistoryBean;
import com.taltator.flitrack.vts.models.StatusCommandBean;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ImmobilizeActivity extends BaseActivity {
    /**
     * Tag shared by the command and error log lines in this class.
     */
    private static String logTag = "IMB";

    static String getLogTag() {
        return logTag;
    }

    private Context context;
    ViewGroup panelHistory;
    ImageView imgHistory;
    TextView tvNoData;
    Button btnImb;
    TextView tvImbInactive;
    TextView tvImmobilize;
    TextView tvImbLastSendCommand;
    TextView tvImbMsg;
    ViewGroup panelImbLastActivity;
    ImageView imgImbHistory;
    Button btnSec;
    TextView tvSecInactive;
    TextView tvSecurity;
    TextView tvSecLastSendCommand;
    TextView tvSecMsg;
    ViewGroup panelSecLastActivity;
    ImageView imgSecHistory;
    ViewGroup panelIMB;
    ViewGroup panelSEC;
    RecyclerView rvHistory;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Static, so one lenient Gson is built on first use and shared by every instance of this
     * activity.
     */
    private static Gson gson;
    private String vehicleId;
    private String imeiNo;
    private Retrofit retrofit;
    /**
     * Holds only the polling subscription; one-off requests are passed to addDisposable instead.
     */
    private Disposable disposable;
    private BottomSheetBehavior bottomSheetBehavior;
    private HistoryAdapter historyAdapter;


    /**
     * Latest status per type from refreshCommandStatus; null until a refresh returns data, which
     * makes sendCommand show a retry message.
     */
    private StatusCommandBean.Status immobilizeStatus;
    private StatusCommandBean.Status securityStatus;
    /**
     * Progress is shown only while this is true: it turns false on the first answer and returns to
     * true after a failure, so later background polls stay silent.
     */
    private boolean isFirstLoad = true;

    // Commands go straight to the device server on port 2131
    private Retrofit getRetrofit() {
        // The base URL is built on each call but only used when the client is first built; later
        // calls return the cached instance.
        String baseUrl = "http://" + getSession().getServerHost() + ":2131";
        if (retrofit == null) {
            if (gson == null) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Lenient parsing lets the converter accept a response that is not strict JSON.
                gsonBuilder.setLenient();
                gson = gsonBuilder.create();
            }
            // 60-second read and connect timeouts.
            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS);

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            builder.client(okHttpClient.build());
            retrofit = builder.build();
        }
        return retrofit;
    }

    private void refreshCommandStatus() {
        if (isConnected()) {
            if (isFirstLoad) setProgressVisible(true);
            // Asks for both statuses at once; the answer replaces both fields even when only one
            // is present, so a missing one becomes null and its section is left as last drawn.
            getViewModel().getCommandStatus("getCommandStatus", getSession().getUserId(), vehicleId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse<StatusCommandBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onSuccess(ApiResponse<StatusCommandBean> response) {
                            isFirstLoad = false;
                            setProgressVisible(false);
                            if (response.isSuccess()) {
                                // Rendering happens only if at least one of the two statuses came
                                // back; otherwise a "No Data" toast appears and isFirstLoad stays
                                // false.
                                if (response.getData() != null && (response.getData().getStatusImmobilize() != null || response.getData().getStatusSecurity() != null)) {
                                    immobilizeStatus = response.getData().getStatusImmobilize();
                                    securityStatus = response.getData().getStatusSecurity();
                                    updateStatusViews("I");
                                    updateStatusViews("S");
                                } else
                                    showToast("No Data");
                            } else {
                                // Resetting this means the next poll shows the progress indicator
                                // again.
                                isFirstLoad = true;
                                notifyServerError();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            isFirstLoad = true;
                            setProgressVisible(false);
                            notifyServerError();
                        }
                    });
        }
    }

    // Polls the command status every 10 seconds until the activity is destroyed
    private void startStatusPolling() {
        // The initial delay of 0 makes the first tick fire at once, so this poll also does the
        // screen's first load.
        Observable.interval(0, 10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long tick) {
                        // The tick counter starts at 0 and rises by one per period.
                        Log.e("TIME", "Call : " + tick);
                        refreshCommandStatus();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TIME", "Call : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.e("TIME", "Call : onComplete");
                    }
                });
    }

    /**
     * Example: imeiNo "123", type "I", a command value c from sendNewCommandStatus and user id "7"
     * give the payload "123,I,c,M,7".
     */
    private void sendCommand(String type) {
        StatusCommandBean.Status model;
        // Any type other than "I", case-insensitively, is treated as security.
        if (type.equalsIgnoreCase("I")) {
            model = immobilizeStatus;
        } else {
            model = securityStatus;
        }
        if (model != null) {
            setProgressVisible(true);
            // The command sent is the one the button text advertises, since updateStatusViews
            // labels the button with the same sendNewCommandStatus value.
            String command = model.sendNewCommandStatus();
            String userInitiatedValue = imeiNo + "," + type + "," + command + ",M," + getSession().getUserId();
            Log.e(logTag, userInitiatedValue);
            getRetrofit().create(ApiService.class)
                    .sendCommand(userInitiatedValue)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onSuccess(String response) {
                            setProgressVisible(false);
                            Log.e(logTag, "" + response);
                            // A null body only hides the progress indicator and shows no message.
                            if (response != null) {
                                if (response.equalsIgnoreCase("ok")) {
                                    (type.equals("I") ? btnImb : btnSec).setEnabled(false);
                                    refreshCommandStatus();
                                } else {
                                    showMessage(getString(R.string.try_again));
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            setProgressVisible(false);
                            showMessage(getString(R.string.try_again));
                            Log.e(logTag, "Error : " + e.getMessage());
                        }
                    });
        } else {
            showMessage(getString(R.string.try_again));
        }
    }

    private void loadHistory(String type) {
        if (isConnected()) {
            setProgressVisible(true);
            // The type "I" or "S" is passed through so the server returns only that kind of
            // history.
            getViewModel().getHistory("getImmobilizeAndSecurityHistory", getSession().getUserId(), vehicleId, type)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse<ArrayList<HistoryBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onSuccess(ApiResponse<ArrayList<HistoryBean>> response) {
                            setProgressVisible(false);
                            if (response.isSuccess()) {
                                // The adapter's items are replaced with this list, and the empty
                                // label then follows the adapter's item count.
                                historyAdapter.setItems(response.getData());
                                if (historyAdapter.getItemCount() == 0) {
                                    tvNoData.setVisibility(View.VISIBLE);
                                } else {
                                    // INVISIBLE keeps the label's layout space while hiding it.
                                    tvNoData.setVisibility(View.INVISIBLE);
                                }
                                // The sheet is expanded only after a successful load, and the list
                                // is scrolled back to the newest position 0.
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                rvHistory.scrollToPosition(0);
                            } else {
                                notifyServerError();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            notifyServerError();
                            setProgressVisible(false);
                        }
                    });
        } else {
            showNetworkError();
        }
    }

    /**
     * Text is built by string concatenation, hence the suppressed lint warning.
     */
    @SuppressLint("SetTextI18n")
    private void updateStatusViews(String type) {
        if (type.equals("I")) {
            // Returning early on null keeps the section as last drawn.
            if (immobilizeStatus == null) return;

            tvImbMsg.setText(getString(R.string.status) + " - " + immobilizeStatus.getMessage());
            tvImmobilize.setText(getString(R.string.immobilize) + " " + ScreenHelper.toOnOff(context, immobilizeStatus.getCurrentStatus()));
            tvImbLastSendCommand.setText(getString(R.string.command_sent) + " - " + getString(R.string.immobilize) + " " + ScreenHelper.toOnOff(context, immobilizeStatus.getLastAction()));
            btnImb.setText(getString(R.string.turn) + " " + ScreenHelper.toOnOff(context, immobilizeStatus.sendNewCommandStatus()) + " " + getString(R.string.immobilize));
            btnImb.setEnabled(immobilizeStatus.isSwitchEnable());

            if (immobilizeStatus.getStatus().equalsIgnoreCase("inactive")) {
                tvImbInactive.setVisibility(View.VISIBLE);
                tvImbInactive.setText(immobilizeStatus.getMessage());
                tvImbMsg.setVisibility(View.GONE);
                panelImbLastActivity.setVisibility(View.GONE);
            } else {
                tvImbMsg.setVisibility(View.VISIBLE);
                tvImbInactive.setVisibility(View.GONE);
            }

            if (immobilizeStatus.getStatus().equalsIgnoreCase("ok")) {
                panelImbLastActivity.setVisibility(View.VISIBLE);
                tvImbMsg.setVisibility(View.VISIBLE);
                btnImb.setVisibility(View.GONE);
            } else if (immobilizeStatus.getStatus().equalsIgnoreCase("success") || immobilizeStatus.getStatus().equalsIgnoreCase("fail")
                    || immobilizeStatus.getStatus().equalsIgnoreCase("send")) {
                panelImbLastActivity.setVisibility(View.VISIBLE);
                tvImbMsg.setVisibility(View.VISIBLE);
                btnImb.setVisibility(View.VISIBLE);
            } else if (immobilizeStatus.getStatus().equalsIgnoreCase("--")) {
                panelImbLastActivity.setVisibility(View.GONE);
                tvImbMsg.setVisibility(View.GONE);
                btnImb.setVisibility(View.VISIBLE);
            }

        } else {
            if (securityStatus == null) return;

            tvSecMsg.setText(getString(R.string.status) + " - " + securityStatus.getMessage());
            tvSecurity.setText(getString(R.string.security) + " " + ScreenHelper.toOnOff(context, securityStatus.getCurrentStatus()));
            tvSecLastSendCommand.setText(getString(R.string.command_sent) + " - " + getString(R.string.security) + " " + ScreenHelper.toOnOff(context, securityStatus.getLastAction()));
            btnSec.setText(getString(R.string.turn) + " " + ScreenHelper.toOnOff(context, securityStatus.sendNewCommandStatus()) + " " + getString(R.string.security));
            btnSec.setEnabled(securityStatus.isSwitchEnable());

            if (securityStatus.getStatus().equalsIgnoreCase("inactive")) {
                tvSecInactive.setVisibility(View.VISIBLE);
                tvSecInactive.setText(securityStatus.getMessage());
                tvSecMsg.setVisibility(View.GONE);
                panelSecLastActivity.setVisibility(View.GONE);
            } else {
                tvSecMsg.setVisibility(View.VISIBLE);
                tvSecInactive.setVisibility(View.GONE);
            }

            if (securityStatus.getStatus().equalsIgnoreCase("ok")) {
                panelSecLastActivity.setVisibility(View.VISIBLE);
                tvSecMsg.setVisibility(View.VISIBLE);
                // Unlike the immobilize branch, INVISIBLE here keeps the button's space in the
                // layout.
                btnSec.setVisibility(View.INVISIBLE);
            } else if (securityStatus.getStatus().equalsIgnoreCase("success") || securityStatus.getStatus().equalsIgnoreCase("fail")
                    || securityStatus.getStatus().equalsIgnoreCase("send")) {
                panelSecLastActivity.setVisibility(View.VISIBLE);
                tvSecMsg.setVisibility(View.VISIBLE);
                btnSec.setVisibility(View.VISIBLE);
            } else if (securityStatus.getStatus().equalsIgnoreCase("--")) {
                panelSecLastActivity.setVisibility(View.GONE);
                tvSecMsg.setVisibility(View.GONE);
                btnSec.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open history sheet and only closes the screen when the sheet is
        // not expanded.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by the generated view binding for five clickable views.
     */
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_imb:
                // Command buttons check connectivity here, while the history icons rely on the
                // check inside loadHistory.
                if (isConnected()) sendCommand("I");
                else showNetworkError();
                break;
            case R.id.btn_sec:
                if (isConnected()) sendCommand("S");
                else showNetworkError();
                break;
            case R.id.img_close_history:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.img_imb_history:
                loadHistory("I");
                break;
            case R.id.img_sec_history:
                loadHistory("S");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up the views in it; the
        // bottom sheet, list and panels below all depend on those bound fields.
        setContentView(R.layout.activation_immobilize);
        ButterKnife.bind(this);

        // Kept for ScreenHelper.toOnOff when building status texts.
        context = this;

        setupToolbar();
        enableHomeButton();

        // These extras hold the device and vehicle ids used by every request and command.
        imeiNo = getIntent().getStringExtra("imeiNo");
        vehicleId = getIntent().getStringExtra("vehicleId");
        String vehicleNo = getIntent().getStringExtra("vehicleNumber");
        String isImmobilize = getIntent().getStringExtra("isImmobilize");
        String isSecurity = getIntent().getStringExtra("isSecurity");

        // panelHistory must be a child that BottomSheetBehavior can attach to; its state drives
        // onBackPressed and loadHistory.
        bottomSheetBehavior = BottomSheetBehavior.from(panelHistory);
        historyAdapter = new HistoryAdapter(this);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvHistory.setAdapter(historyAdapter);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once; refreshCommandStatus shows the activity's own
            // progress only while isFirstLoad is true.
            swipeRefreshLayout.setRefreshing(false);
            refreshCommandStatus();
        });

        setToolbarSubtitle(vehicleNo);

        // Only the exact text "FALSE", in any case, hides a panel; any other value leaves it
        // shown.
        if (isImmobilize.equalsIgnoreCase("FALSE")) {
            panelIMB.setVisibility(View.GONE);
        }
        if (isSecurity.equalsIgnoreCase("FALSE")) {
            panelSEC.setVisibility(View.GONE);
        }

        startStatusPolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll so no further refresh runs after the activity is gone.
        if (disposable != null) disposable.dispose();
    }
}
