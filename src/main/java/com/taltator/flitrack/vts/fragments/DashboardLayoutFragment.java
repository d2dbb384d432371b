/*
 * Shows vehicle counts by status as seven tiles (total, running, idle, inactive, no-data, stop and
 * alerts) and routes a tap to a status list or to the alert report. onCreateView binds only the
 * container layouts as click targets, sets the action bar title, and then applyAccessRights
 * removes listeners the user has no right to. onResume and swipe refresh call loadDashboard, which
 * hides the texts and shows progress. Its callback fills the count strings from the first data
 * row, and updateViews shows them. onClick checks the count strings for status tiles, and the
 * displayed alert text for the alert tile, before it navigates.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardLayoutFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView totalText;
    private TextView runningText;
    private TextView idleText;
    private TextView inactiveText;
    /**
     * Text for the no-data tile. Here NODATA has its own tile and click case.
     */
    private TextView nodataText;
    private TextView alertText;
    /**
     * Label shown and hidden together with alertText. alertText itself carries only the bare
     * count.
     */
    private TextView alertLabel;
    private TextView stopText;
    /**
     * Server strings that start as "0". checkHasData treats only the exact string "0" as empty.
     */
    private String stopCount = "0";
    private String runningCount = "0";
    private String inactiveCount = "0";
    private String idleCount = "0";
    private String nodataCount = "0";
    private String totalCount = "0";
    private String alertCount = "0";
    /**
     * Alert tile container, looked up under the id imgAlert. It is also the snackbar anchor when
     * the alert tile has no data.
     */
    private RelativeLayout alertLayout;
    /**
     * The rl_* containers are the only status click targets here; the texts get no listener.
     */
    private ViewGroup totalLayout;
    private ViewGroup runningLayout;
    private ViewGroup stopLayout;
    private ViewGroup inactiveLayout;
    private ViewGroup idleLayout;
    private ViewGroup nodataLayout;
    /**
     * True until the first onResponse. It selects the "Open" request in onResume.
     */
    private boolean initialLoad = true;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isConnected()) {
                if (initialLoad) {
                    // After any response arrives, resumes send null event, sender, view and time
                    // zone. A failure keeps "Open" for the next resume.
                    loadDashboard("Open", getAppHelper().getSenderId(), "Overview", 0, getAppHelper().getTimeZone());
                } else {
                    loadDashboard(null, null, null, 0, null);
                }

            } else {
                showConnectionError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs only after a SUCCESS response. It restores the visibility that loadDashboard removed,
     * alertLabel included.
     */
    private void updateViews() {

        totalText.setVisibility(View.VISIBLE);
        runningText.setVisibility(View.VISIBLE);
        idleText.setVisibility(View.VISIBLE);
        inactiveText.setVisibility(View.VISIBLE);
        nodataText.setVisibility(View.VISIBLE);
        stopText.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.VISIBLE);
        alertLabel.setVisibility(View.VISIBLE);
        // Integer.parseInt throws on a TOTAL that is not an integer. The callback's catch then
        // shows "error", and no text below is updated.
        getAppHelper().setTotalVehicles(Integer.parseInt(totalCount));
        // One-line format "count label". For example, runningCount "5" gives "5 " plus the running
        // label. String.valueOf returns a non-null String unchanged.
        totalText.setText(String.valueOf(totalCount).concat(" ").concat(getParentActivity().getString(R.string.total)));
        runningText.setText(String.valueOf(runningCount).concat(" ").concat(getParentActivity().getString(R.string.running)));
        idleText.setText(String.valueOf(idleCount).concat(" ").concat(getParentActivity().getString(R.string.idle)));
        inactiveText.setText(String.valueOf(inactiveCount).concat(" ").concat(getParentActivity().getString(R.string.inactive)));
        nodataText.setText(String.valueOf(nodataCount).concat(" ").concat(getParentActivity().getString(R.string.no_data)));
        stopText.setText(String.valueOf(stopCount).concat(" ").concat(getParentActivity().getString(R.string.stop)));


        // The bare count written here is what onClick reads back for the alert check.
        alertText.setText(alertCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.lay_dashboard_sigvtsngt, container, false);
        // The title goes straight to the support action bar. This assumes the host is an
        // AppCompatActivity, or the cast throws.
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.DASHBOARD);
            }
        }
        alertLayout = view.findViewById(R.id.imgAlert);
        totalText = view.findViewById(R.id.txtTotal);
        runningText = view.findViewById(R.id.txtRunning);
        idleText = view.findViewById(R.id.txtIdle);
        inactiveText = view.findViewById(R.id.txtInactive);
        nodataText = view.findViewById(R.id.txtNodata);
        stopText = view.findViewById(R.id.txtStop);
        alertText = view.findViewById(R.id.txtDasAlert);
        alertLabel = view.findViewById(R.id.lblAlert);
        totalLayout = view.findViewById(R.id.rl_Total);
        runningLayout = view.findViewById(R.id.rl_running);
        stopLayout = view.findViewById(R.id.rl_stop);
        inactiveLayout = view.findViewById(R.id.rl_inactive);
        idleLayout = view.findViewById(R.id.rl_idle);
        nodataLayout = view.findViewById(R.id.rl_nodata);

        totalLayout.setOnClickListener(this);
        runningLayout.setOnClickListener(this);
        idleLayout.setOnClickListener(this);
        inactiveLayout.setOnClickListener(this);
        nodataLayout.setOnClickListener(this);
        stopLayout.setOnClickListener(this);
        alertLayout.setOnClickListener(this);
        this.swipeRefresh = view.findViewById(R.id.swipeRefresh);
        if (this.swipeRefresh != null) {

            this.swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(this.getResources(), R.color.mapBlue, null), ResourcesCompat.getColor(this.getResources(), R.color.mapGreen, null), ResourcesCompat.getColor(this.getResources(), R.color.mapYellow, null));
            this.swipeRefresh.setOnRefreshListener(this);

        }
        // Must follow the listener setup above, since it clears some of those listeners.
        applyAccessRights();
        return view;
    }

    /**
     * Hides every count text and alertLabel, and turns progress on, until the callback resolves.
     * Every callback path turns progress off again.
     */
    private void loadDashboard(String event, String senderId, String viewName, int index, String timeZone) {

        totalText.setVisibility(View.INVISIBLE);
        runningText.setVisibility(View.INVISIBLE);
        idleText.setVisibility(View.INVISIBLE);
        inactiveText.setVisibility(View.INVISIBLE);
        nodataText.setVisibility(View.INVISIBLE);
        stopText.setVisibility(View.INVISIBLE);
        alertText.setVisibility(View.INVISIBLE);
        alertLabel.setVisibility(View.INVISIBLE);
        showProgress(true);


        try {
            // Same request as the dashboard tiles: fixed action name, user id, null and false,
            // then the caller's five values. enqueue returns immediately.
            getApiService().getDashboardData("getDashboardData", getAppHelper().getUserId(), null, false, event, senderId, viewName, index, timeZone).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {

                    getAppHelper().setSubAction("");

                    // Set before the body is checked, so an error response also ends the initial
                    // "Open" mode.
                    initialLoad = false;
                    Log.e("getDashboardData", String.valueOf(response.body()));
                    try {

                        if (response.body() != null) {
                            DashboardResponse dashboardResponse = response.body();
                            if (dashboardResponse.status.equals("SUCCESS")) {
                                // Progress is stopped before parsing. If parsing then throws, the
                                // catch calls showProgress(false) a second time.
                                showProgress(false);
                                // An empty list keeps the previous counts, but the tiles are still
                                // shown again.
                                if (dashboardResponse.data.size() > 0) {
                                    JsonObject jsonObject = dashboardResponse.data.get(0);
                                    // A missing key makes get return null and getAsString throw.
                                    // Keys read earlier keep their new values, and updateViews is
                                    // skipped.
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
                                showProgress(false);
                            }
                        } else {
                            showMessage(getParentActivity().getString(R.string.oops_something_wrong_server));
                            showProgress(false);
                        }
                    } catch (Exception e) {
                        Log.e("dashboard", "msg", e);
                        showMessage("error");
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // Transport or conversion failure. The texts stay hidden, initialLoad is
                    // unchanged, and progress is stopped.
                    Log.e("getDashboardData", String.valueOf(t.getMessage()));
                    showMessage(getParentActivity().getString(R.string.oops_something_wrong_server));
                    showProgress(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        // Stores the host in the inherited parentActivity field before super runs. A context that
        // is not a FragmentActivity throws ClassCastException.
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

                // A pull sends "Reset" regardless of initialLoad.
                loadDashboard("Reset", getAppHelper().getSenderId(), "Overview", 0, getAppHelper().getTimeZone());

            } else {
                showConnectionError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared right after the request is enqueued, so the progress from showProgress is what
        // shows the load in flight.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Shows the no-data snackbar on the given view and returns false only for the exact string
     * "0". For example, "0" gives false and "3" gives true.
     */
    private boolean checkHasData(View view, String text) {
        if (text.equals("0")) {
            ScreenHelper.showSnackbar(view, getParentActivity().getString(R.string.nodata_available));
        } else {
            return true;
        }
        return false;
    }

    /**
     * The openFromDashboard flag is put before the switch, so it is in the bundle on every status
     * branch.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppConstants.openFromDashboard, true);
        switch (v.getId()) {
            // TOTAL opens without a count check. Each other status tile anchors its snackbar on
            // its own text view.
            case R.id.rl_Total: {
                bundle.putString("status", "TOTAL");
                MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
                break;
            }
            case R.id.rl_stop: {
                if (checkHasData(stopText, stopCount)) {
                    bundle.putString("status", "STOP");
                    MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
                }
                break;
            }
            case R.id.rl_inactive: {
                if (checkHasData(inactiveText, inactiveCount)) {
                    bundle.putString("status", "INACTIVE");
                    MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
                }
                break;
            }
            case R.id.rl_running: {
                if (checkHasData(runningText, runningCount)) {
                    bundle.putString("status", "RUNNING");
                    MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
                }
                break;
            }
            case R.id.rl_idle: {
                if (checkHasData(idleText, idleCount)) {
                    bundle.putString("status", "IDLE");
                    MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
                }
                break;
            }
            case R.id.rl_nodata: {
                if (checkHasData(nodataText, nodataCount)) {
                    bundle.putString("status", "NODATA");
                    MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
                }
                break;
            }
            case R.id.txtDasAlert:
            case R.id.imgAlert: {

                // Reads the displayed alert text, trimmed, instead of alertCount. Before
                // updateViews first runs, this is whatever text the layout gives txtDasAlert.
                if (checkHasData(alertLayout, alertText.getText().toString().trim())) {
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

    }


    /**
     * Only the container layouts and alertLayout are cleared, because they are the only views
     * onCreateView made clickable here.
     */
    public void applyAccessRights() {

        // Remove click handling for sections the user has no rights to open
        if (!AppConstants.screenRights.contains("1243")) {
            totalLayout.setOnClickListener(null);
            runningLayout.setOnClickListener(null);
            idleLayout.setOnClickListener(null);
            inactiveLayout.setOnClickListener(null);
            nodataLayout.setOnClickListener(null);
            stopLayout.setOnClickListener(null);
        }
        // The alert tile is gated by its own code, independently of the status tiles.
        if (!AppConstants.screenRights.contains("1212")) {
            alertLayout.setOnClickListener(null);
        }


    }


}
