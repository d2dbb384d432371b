/*
 * Fetches status counts from a remote dashboard API, shows them in count tiles, and lets a tap on
 * a tile open a list filtered by that status or an alert report. onCreateView finds the views,
 * registers this fragment as click and refresh listener, then strips handlers through
 * restrictClickListeners. onResume and swipe-to-refresh call loadDashboard, whose callback stores
 * the counts in string fields and pushes them to the views through showCounts. onClick reads those
 * same fields to choose between navigating and showing a "no data" snackbar.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.taltator.flitrack.vts.remote.DashboardResponse;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AmbicaDashboard extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    Unbinder unbinder;
    private TextView totalText, runningText, stopText, idleText, inactiveText, noDataText, alertText;
    private FragmentManager fragmentManager;
    private View rootView;
    private Bundle arguments;
    RelativeLayout vgDashboard;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Counts are kept as the strings the server returns. Starting at "0" means a tap before the
     * first response shows the snackbar instead of navigating.
     */
    private String totalCount = "0", runningCount = "0", stopCount = "0", idleCount = "0", inactiveCount = "0", noDataCount = "0", alertCount = "0";
    private ProgressBar progressBar;
    /**
     * Cleared only in onResponse, so a failed first load sends the "Open" request again on the
     * next resume.
     */
    private boolean firstLoad = true;

    public AmbicaDashboard() {
    }

    /**
     * Relies on the text views assigned in onCreateView, so it must not run before the view
     * exists.
     */
    private void showCounts() {
        totalText.setText(totalCount);
        runningText.setText(runningCount);
        stopText.setText(stopCount);
        idleText.setText(idleCount);
        inactiveText.setText(inactiveCount);
        noDataText.setText(noDataCount);
        alertText.setText(alertCount);

    }

    /**
     * The progress bar shows until the response or the failure arrives.
     */
    private void loadDashboard(String event, String projectId, String viewName, int index, String userId) {
        progressBar.setVisibility(View.VISIBLE);
        // Used both as the API method argument and as the log tag in both callbacks.
        String methodName = "getDashboardData";
        try {
            // The session user id is sent in the second argument as well as in the userId
            // parameter, which onResume may pass as null.
            getApiService().getDashboardData(methodName, getSessionHelper().getUserId(), null, false, event, projectId, viewName, index, userId).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    getSessionHelper().setSubAction("");
                    firstLoad = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.e(methodName, response.body() + "");
                    try {
                        DashboardResponse dashboardResponse = response.body();
                        String msg;
                        if (dashboardResponse != null) {
                            if (dashboardResponse.status.equals("SUCCESS")) {
                                // An empty data list keeps the previous counts, and showCounts
                                // still redraws them; for example, a first SUCCESS with no rows
                                // leaves every tile at "0".
                                if (dashboardResponse.data.size() > 0) {
                                    // Only the first row is read. A missing key makes get return
                                    // null, and the getAsString call then throws; the catch below
                                    // swallows it, so no counts are shown and no message appears,
                                    // although the keys read before it keep their new values.
                                    JsonObject dataObject = dashboardResponse.data.get(0);
                                    runningCount = dataObject.get("RUNNING").getAsString();
                                    stopCount = dataObject.get("STOP").getAsString();
                                    inactiveCount = dataObject.get("INACTIVE").getAsString();
                                    idleCount = dataObject.get("IDLE").getAsString();
                                    noDataCount = dataObject.get("NODATA").getAsString();
                                    totalCount = dataObject.get("TOTAL").getAsString();
                                    alertCount = dataObject.get("ALERTS").getAsString();
                                }

                                showCounts();
                                // Returning here keeps the error message below for the non-success
                                // paths only.
                                return;
                            } else
                                msg = getAppContext().getString(R.string.oops_something_wrong_server);
                        } else
                            msg = getAppContext().getString(R.string.oops_something_wrong_server);

                        // Reached when the body is null, as for a non-2xx response, or when status
                        // is anything but "SUCCESS".
                        showMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // firstLoad is left unchanged here, so the next resume repeats the full first
                    // request.
                    Log.e(methodName, t.getMessage() + "");
                    progressBar.setVisibility(View.INVISIBLE);
                    showMessage(getAppContext().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exact string comparison: null, "" and "0" are false, while "00" or " 0" count as non-zero.
     */
    private boolean isNonZero(String val) {
        if (val == null || val.equals("") || val.equals("0"))
            return false;
        else
            return true;
    }

    /**
     * The same arguments bundle is reused on every tap, so "status" is overwritten and the
     * openFromDashboard flag stays true.
     */
    private void openStatusList(String status) {
        Fragment fragment = new StatusListFragment();
        getSessionHelper().setSubAction("");
        this.arguments.putString("status", status);
        this.arguments.putBoolean(AppConstants.openFromDashboard, true);
        fragment.setArguments(this.arguments);
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // The new list replaces whatever is in frame_container, and the back-stack entry lets Back
        // return to this dashboard.
        transaction.replace(R.id.frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears vgDashboard through the binding created at the end of onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInternetAvailable()) {
            // The first resume sends the "Open" event with project, view name and user. Later
            // resumes send nulls for these.
            if (firstLoad) {
                loadDashboard("Open", getSessionHelper().getProjectId(), "Overview", 0, getSessionHelper().getUserId());
            } else {
                loadDashboard(null, null, null, 0, null);
            }
        } else {
            showNoInternet();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ambica_dashboard, container, false);
        // A fresh bundle is made on each view creation, so arguments from an earlier view are not
        // carried over.
        this.arguments = new Bundle();
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.DASHBOARD);
            }
        }
        this.fragmentManager = getActivity().getSupportFragmentManager();
        // Runs before onResume, which reads project and user ids from the session.
        getSessionHelper().initSession();
        progressBar = rootView.findViewById(R.id.progress_bar);
        totalText = rootView.findViewById(R.id.tv_total);
        runningText = rootView.findViewById(R.id.tv_running);
        idleText = rootView.findViewById(R.id.tv_idle);
        stopText = rootView.findViewById(R.id.tv_stop);
        inactiveText = rootView.findViewById(R.id.tv_inactive);
        noDataText = rootView.findViewById(R.id.tv_no_data);
        alertText = rootView.findViewById(R.id.tv_alert);

        // All six tiles share this fragment as listener, and onClick tells them apart by id. The
        // no-data count has no tile handler.
        rootView.findViewById(R.id.vg_total).setOnClickListener(this);
        rootView.findViewById(R.id.vg_moving).setOnClickListener(this);
        rootView.findViewById(R.id.vg_idle).setOnClickListener(this);
        rootView.findViewById(R.id.vg_stop).setOnClickListener(this);
        rootView.findViewById(R.id.vg_in_active).setOnClickListener(this);
        rootView.findViewById(R.id.vg_alert).setOnClickListener(this);
        this.swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        // The layout may lack a swipe view, so colors and the refresh listener are set only when
        // it exists.
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null), ResourcesCompat.getColor(getResources(), R.color.mapGreen, null), ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            this.swipeRefreshLayout.setOnRefreshListener(this);
        }
        // Must run after the listeners above are set, since it only clears them. Listeners set
        // later would undo the restriction.
        restrictClickListeners();
        // ButterKnife binds only vgDashboard.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onRefresh() {
        if (isInternetAvailable()) {
            // A pull sends "Reset" instead of "Open" and does not touch firstLoad.
            loadDashboard("Reset", getSessionHelper().getProjectId(), "Overview", 0, getSessionHelper().getUserId());
        } else {
            showNoInternet();
        }
        // The swipe spinner is stopped at once; the progress bar alone shows the request in
        // flight.
        this.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        if (isInternetAvailable()) {
            // The tile id selects the status string passed to openStatusList, and it must match a
            // key read from the response.
            switch (view.getId()) {
                case R.id.vg_alert:
                    // The alert tile checks only for "0" and opens the AlertReport activity
                    // instead of a status list.
                    if (alertCount.equals("0")) {
                        ScreenHelper.showSnackbar(view, getAppContext().getString(R.string.nodata_available));
                    } else if (isInternetAvailable()) {
                        startActivity(new Intent(getActivity(), AlertReport.class));
                    } else {
                        showNoInternet();
                    }
                    break;
                case R.id.vg_idle:
                    if (isNonZero(idleCount)) {
                        openStatusList("IDLE");
                    } else {
                        ScreenHelper.showSnackbar(view, getAppContext().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.vg_in_active:
                    if (isNonZero(inactiveCount)) {
                        openStatusList("INACTIVE");
                    } else {
                        ScreenHelper.showSnackbar(view, getAppContext().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.vg_moving:
                    if (isNonZero(runningCount)) {
                        openStatusList("RUNNING");
                    } else {
                        ScreenHelper.showSnackbar(view, getAppContext().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.vg_stop:
                    if (isNonZero(stopCount)) {
                        openStatusList("STOP");
                    } else {
                        ScreenHelper.showSnackbar(view, getAppContext().getString(R.string.nodata_available));
                    }
                    break;
                // "TOTAL" is passed as the status so the list shows every status.
                case R.id.vg_total:
                    if (isNonZero(totalCount)) {
                        openStatusList("TOTAL");
                    } else {
                        ScreenHelper.showSnackbar(view, getAppContext().getString(R.string.nodata_available));
                    }
                    break;
            }
        } else {
            showNoInternet();
        }
    }

    // Removes the tile click handlers unless the matching ids are in the list
    public void restrictClickListeners() {
        // The two checks are independent: without "1243" all six tiles lose their handlers, and
        // with "1243" but not "1212" only the alert tile does.
        if (!AppConstants.screenRights.contains("1243")) {
            rootView.findViewById(R.id.vg_total).setOnClickListener(null);
            rootView.findViewById(R.id.vg_moving).setOnClickListener(null);
            rootView.findViewById(R.id.vg_idle).setOnClickListener(null);
            rootView.findViewById(R.id.vg_stop).setOnClickListener(null);
            rootView.findViewById(R.id.vg_in_active).setOnClickListener(null);
            rootView.findViewById(R.id.vg_alert).setOnClickListener(null);
        }
        if (!AppConstants.screenRights.contains("1212")) {
            rootView.findViewById(R.id.vg_alert).setOnClickListener(null);
        }
    }


}
