/*
 * Shows vehicle counts by status as tiles and routes a tap to a status list or to the alert
 * report. onCreateView binds each tile's text and container to this fragment as click listener,
 * then applyAccessRights removes listeners that screenRights does not allow. onResume and swipe
 * refresh call loadDashboard, which hides the counts and enqueues the dashboard request. Its
 * callback copies the first data row into the count strings, and updateViews shows them again.
 * onClick reads the same count strings through checkHasData before it navigates, so the tiles open
 * only once a response has filled them.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.taltator.flitrack.vts.remote.DashboardResponse;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.extra.NetworkUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.VerticalTextView;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView totalText;
    private TextView runningText;
    private TextView idleText;
    private TextView inactiveText;
    private TextView alertText;
    private TextView stopText;
    /**
     * Counts are kept as the server's strings and start as "0". checkHasData compares them to "0"
     * exactly, so a value such as "00" counts as having data.
     */
    private String stopCount = "0";
    private String runningCount = "0";
    private String inactiveCount = "0";
    private String idleCount = "0";
    private String nodataCount = "0";
    private String totalCount = "0";
    private String alertCount = "0";
    /**
     * Stays true until the first onResponse. It makes onResume send the "Open" request with
     * sender, view and time zone instead of the all-null one.
     */
    private boolean initialLoad = true;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Also used as the snackbar anchor in checkHasData and as the start of the root lookup in
     * applyAccessRights.
     */
    private View alertView;

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isConnected()) {
                if (initialLoad) {
                    // Any response, even an unsuccessful one, clears initialLoad, so later resumes
                    // fall to the null-parameter call below. A failed call leaves it set, and the
                    // next resume sends "Open" again.
                    loadDashboard("Open", getAppHelper().getSenderId(), "Overview", 0, getAppHelper().getTimeZone());
                } else {
                    loadDashboard(null, null, null, 0, null);
                }

            } else {
                // No request is made, so the tiles keep whatever state they had.
                showConnectionError();
            }
        } catch (Exception e) {
            // Exceptions from the helper lookups or from building the call are only printed, and
            // the screen keeps its current state.
            e.printStackTrace();
        }


    }

    /**
     * Needs the count fields already assigned, and reverses the INVISIBLE state set by
     * loadDashboard. Error paths never reach it, so on failure the tiles stay hidden.
     */
    private void updateViews() {

        totalText.setVisibility(View.VISIBLE);
        runningText.setVisibility(View.VISIBLE);
        idleText.setVisibility(View.VISIBLE);
        inactiveText.setVisibility(View.VISIBLE);
        stopText.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.VISIBLE);
        // This text is overwritten by setCountText below.
        alertText.setText(alertCount);
        // Integer.parseInt throws on a TOTAL that is not an integer, such as "". The callback's
        // catch then shows "error", and the tile texts keep their old values. For example, "12"
        // stores 12.
        getAppHelper().setTotalVehicles(Integer.parseInt(totalCount));
        setCountText(totalText, totalCount, getParentActivity().getString(R.string.total));
        setCountText(runningText, runningCount, getParentActivity().getString(R.string.running));
        setCountText(inactiveText, inactiveCount, getParentActivity().getString(R.string.inactive));
        setCountText(idleText, idleCount, getParentActivity().getString(R.string.idle));
        setCountText(stopText, stopCount, getParentActivity().getString(R.string.stop));
        setCountText(alertText, alertCount, getParentActivity().getString(R.string.alert));


    }

    /**
     * Builds two-line tile text with the count larger than the label. For example, value "7" and
     * label "Running" give "7\nRunning", and the span covers index 0 to 1. For "120" it covers 0
     * to 3.
     */
    private void setCountText(TextView tv, String value, String label) {
        String tvValue = value + "\n" + label;
        SpannableString formattedText = new SpannableString(tvValue);
        // AbsoluteSizeSpan's int size is in pixels. The label part keeps the TextView's own text
        // size.
        formattedText.setSpan(new AbsoluteSizeSpan(50), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(formattedText);
    }

    /**
     * Listeners go on both the text and its view_* container, so a tap on either reaches the same
     * onClick case. applyAccessRights runs last because it clears those listeners; calling it
     * earlier would have its removals overwritten.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.samtracker_dashboard, container, false);

        setToolbarTitle(getParentActivity().getString(R.string.DASHBOARD));
        totalText = view.findViewById(R.id.txtTotal);
        runningText = view.findViewById(R.id.txtRunning);
        idleText = view.findViewById(R.id.txtIdle);
        inactiveText = view.findViewById(R.id.txtInactive);
        VerticalTextView tvSupportNo = view.findViewById(R.id.tv_support_no);
        stopText = view.findViewById(R.id.txtStop);
        alertText = view.findViewById(R.id.txtDasAlert);
        alertView = view.findViewById(R.id.view_alert);

        View totalView = view.findViewById(R.id.view_total);
        View stopView = view.findViewById(R.id.view_stop);
        View inactiveView = view.findViewById(R.id.view_inactive);
        View runningView = view.findViewById(R.id.view_running);
        View idleView = view.findViewById(R.id.view_idle);


        totalText.setOnClickListener(this);
        runningText.setOnClickListener(this);
        idleText.setOnClickListener(this);
        inactiveText.setOnClickListener(this);
        stopText.setOnClickListener(this);

        totalView.setOnClickListener(this);
        alertView.setOnClickListener(this);
        stopView.setOnClickListener(this);
        inactiveView.setOnClickListener(this);
        runningView.setOnClickListener(this);
        idleView.setOnClickListener(this);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // The layout may lack swipeRefresh. onRefresh runs only through the listener set here, so
        // swipeRefresh is non-null whenever it runs.
        if (swipeRefresh != null) {

            swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            swipeRefresh.setOnRefreshListener(this);

        }

        // Typeface.createFromAsset loads the font from the activity's assets each time the view is
        // created.
        tvSupportNo.setTypeface(Typeface.createFromAsset(getParentActivity().getAssets(), "BankGthd.ttf"));


        applyAccessRights();
        return view;
    }

    /**
     * Passes its arguments in order to getDashboardData, after a fixed action name, the user id,
     * null and false. The counts are hidden while the call is in flight, so stale numbers are not
     * shown.
     */
    private void loadDashboard(String event, String senderId, String viewName, int index, String timeZone) {

        totalText.setVisibility(View.INVISIBLE);
        runningText.setVisibility(View.INVISIBLE);
        idleText.setVisibility(View.INVISIBLE);
        inactiveText.setVisibility(View.INVISIBLE);
        stopText.setVisibility(View.INVISIBLE);
        alertText.setVisibility(View.INVISIBLE);


        try {
            // enqueue returns at once. On Android, Retrofit delivers the callback on the main
            // thread, so the callback can touch the views.
            getApiService().getDashboardData("getDashboardData", getAppHelper().getUserId(), null, false, event, senderId, viewName, index, timeZone).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {

                    // Set before the body is checked, so an error response also ends the initial
                    // "Open" mode.
                    initialLoad = false;

                    getAppHelper().setSubAction("");

                    Log.e("getDashboardData", String.valueOf(response.body()));
                    try {

                        if (response.body() != null) {
                            DashboardResponse dashboardResponse = response.body();
                            // The status match is case-sensitive. A null status throws here and is
                            // handled by the catch below.
                            if (dashboardResponse.status.equals("SUCCESS")) {
                                // An empty data list keeps the previous counts, yet still calls
                                // updateViews, so the last known values (or the initial "0")
                                // reappear.
                                if (dashboardResponse.data.size() > 0) {
                                    JsonObject jsonObject = dashboardResponse.data.get(0);
                                    // JsonObject.get returns null for a missing key, so
                                    // getAsString throws and the catch shows "error". Fields
                                    // assigned before that key keep their new values. For example,
                                    // if IDLE is missing, RUNNING, STOP and INACTIVE are updated,
                                    // the rest are not, and updateViews is skipped.
                                    runningCount = jsonObject.get("RUNNING").getAsString();
                                    stopCount = jsonObject.get("STOP").getAsString();
                                    inactiveCount = jsonObject.get("INACTIVE").getAsString();
                                    idleCount = jsonObject.get("IDLE").getAsString();
                                    nodataCount = jsonObject.get("NODATA").getAsString();
                                    totalCount = jsonObject.get("TOTAL").getAsString();
                                    alertCount = jsonObject.get("ALERTS").getAsString();
                                }
                                updateViews();

                            } else {
                                showMessage(getParentActivity().getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showMessage(getParentActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        Log.e("dashboard", "msg", e);
                        showMessage("error");
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // Covers transport and conversion failures. initialLoad is untouched here, and
                    // the tiles stay hidden.
                    Log.e("getDashboardData", String.valueOf(t.getMessage()));
                    showMessage(getParentActivity().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        // Stores the host in the inherited parentActivity field before super runs. The cast throws
        // ClassCastException if the context is not a FragmentActivity.
        parentActivity = (FragmentActivity) context;
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onRefresh() {
        try {
            if (isConnected()) {

                // A pull always sends "Reset", whatever initialLoad holds, and does not change
                // initialLoad.
                loadDashboard("Reset", getAppHelper().getSenderId(), "Overview", 0, getAppHelper().getTimeZone());

            } else {
                showConnectionError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs right after the request is enqueued, so the spinner stops before the response
        // arrives. The hidden tiles are what show that a load is pending.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Returns false and shows the no-data snackbar anchored on alertView only when count is
     * exactly "0". Any other string, "" included, returns true.
     */
    private boolean checkHasData(String count) {
        if (count.equals("0")) {

            ScreenHelper.showSnackbar(alertView, getParentActivity().getString(R.string.nodata_available));

        } else {
            return true;
        }

        return false;
    }


    /**
     * Text ids and container ids share a case. TOTAL opens without a count check; the other
     * statuses open only when their count is not "0".
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.txtTotal:
            case R.id.view_total:
                bundle.putString("status", "TOTAL");
                bundle.putBoolean(AppConstants.openFromDashboard, true);
                // Opens the vehicle status screen with the "status" string and the
                // openFromDashboard flag in the bundle, through MainActivity's static instance.
                MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);

                break;
            case R.id.txtStop:
            case R.id.view_stop:

                if (checkHasData(stopCount)) {
                    bundle.putString("status", "STOP");
                    bundle.putBoolean(AppConstants.openFromDashboard, true);
                    MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
                }
                break;
            case R.id.txtInactive:
            case R.id.view_inactive:

                if (checkHasData(inactiveCount)) {

                    bundle.putString("status", "INACTIVE");
                    bundle.putBoolean(AppConstants.openFromDashboard, true);
                    MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
                }
                break;
            case R.id.txtRunning:
            case R.id.view_running:

                if (checkHasData(runningCount)) {
                    bundle.putString("status", "RUNNING");
                    bundle.putBoolean(AppConstants.openFromDashboard, true);
                    MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
                }
                break;
            case R.id.txtIdle:
            case R.id.view_idle:

                if (checkHasData(idleCount)) {
                    bundle.putString("status", "IDLE");
                    bundle.putBoolean(AppConstants.openFromDashboard, true);
                    MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
                }
                break;

            case R.id.txtNodata:

                // nodataCount is read from NODATA in the response but is shown on no tile in
                // updateViews.
                if (checkHasData(nodataCount)) {

                    bundle.putString("status", "NODATA");
                    bundle.putBoolean(AppConstants.openFromDashboard, true);
                    MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);

                }
                break;

            case R.id.view_alert:

                // Reads alertCount: the displayed text is "count\nlabel", which never equals "0".
                if (checkHasData(alertCount)) {
                    // After the count check, NetworkUtils decides between starting AlertReport and
                    // showing its network error.
                    if (NetworkUtils.isNetworkAvailable(getParentActivity())) {
                        Intent intent = new Intent(getParentActivity(), AlertReport.class);
                        startActivity(intent);
                    } else {
                        NetworkUtils.showNetworkError(getParentActivity());
                    }
                }
                break;

        }

    }


    /**
     * Public and driven by the static AppConstants.screenRights. If both codes are present, the
     * listeners set in onCreateView remain.
     */
    public void applyAccessRights() {

        // Remove click handling for sections the user has no rights to open
        if (!AppConstants.screenRights.contains("1243")) {
            // Each tile's text and its view_* container lose their listener.
            View root = alertView.getRootView();
            totalText.setOnClickListener(null);
            runningText.setOnClickListener(null);
            idleText.setOnClickListener(null);
            inactiveText.setOnClickListener(null);
            stopText.setOnClickListener(null);
            root.findViewById(R.id.view_total).setOnClickListener(null);
            root.findViewById(R.id.view_running).setOnClickListener(null);
            root.findViewById(R.id.view_idle).setOnClickListener(null);
            root.findViewById(R.id.view_inactive).setOnClickListener(null);
            root.findViewById(R.id.view_stop).setOnClickListener(null);
        }
        // The alert tile is gated by its own code, independently of the status tiles.
        if (!AppConstants.screenRights.contains("1212")) {
            alertView.setOnClickListener(null);
        }


    }


}
