/*
 * Shows a dashboard of vehicle status counts (running, stopped, idle, inactive, no data) and an
 * alert count, fetched from the API and shown around a circular menu. fetchDashboardData hides the
 * count views and requests the counts through Retrofit. It stores them in the string fields and
 * shows them again through showCounts; onResume and onRefresh are the two triggers. The stored
 * counts are shared with the menu listener and hasData, which block navigation into a status list
 * or the alert report when the matching count is exactly "0". onCreateView must run before any
 * fetch, because the fetch and the click handlers use the views it looks up.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.res.ResourcesCompat;

import com.taltator.flitrack.vts.remote.DashboardResponse;
import com.google.gson.JsonObject;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.extra.NetworkUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.widgets.circleMenu.CircleMenuView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Counts are kept as the strings returned by the API. They start at "0", so hasData blocks
     * navigation until a response supplies other values, and they keep their last values when a
     * later response has an empty data list.
     */
    private String stopCount = "0";
    private String runningCount = "0";
    private String inactiveCount = "0";
    private String idleCount = "0";
    private String noDataCount = "0";
    private String alertCount = "0";
    private TextView txtRunning;
    private TextView txtIdle;
    private TextView txtInactive;
    private TextView txtNodata;
    private TextView txtStop;
    private TextView txtDasAlert;
    private TextView lblAlert;
    private ImageView imgAlert;
    private SwipeRefreshLayout swipeRefresh;
    private CircleMenuView circleMenu;
    /**
     * Set to false on the first response of any kind, so a failed first request leaves the next
     * onResume sending the "Open" event again.
     */
    private boolean isFirstLoad = true;
    
    /**
     * Maps circle-menu button positions 0 to 4 to RUNNING, STOP, IDLE, INACTIVE and NODATA and
     * opens the vehicle status screen with that status. A position whose count is "0" only shows
     * the snackbar from hasData, and any other position is ignored.
     */
    private void setupMenuListener() {
        this.circleMenu.setEventListener(new CircleMenuView.CircleMenuListener() {
            
            @Override
            public void onButtonClick(CircleMenuView circleMenuView, int index) {
                String status;
                Bundle bundle = new Bundle();
                switch (index) {
                    case 0:
                        if (!hasData(runningCount)) {
                            return;
                        }
                        status = "RUNNING";
                        break;
                    case 1:
                        if (!hasData(stopCount)) {
                            return;
                        }
                        status = "STOP";
                        break;
                    case 2:
                        if (!hasData(idleCount)) {
                            return;
                        }
                        status = "IDLE";
                        break;
                    case 3:
                        if (!hasData(inactiveCount)) {
                            return;
                        }
                        status = "INACTIVE";
                        break;
                    case 4:
                        if (!hasData(noDataCount)) {
                            return;
                        }
                        status = "NODATA";
                        break;
                    default:
                        return;
                }
                // The status string plus the openFromDashboard flag are the arguments passed to
                // the vehicle status screen.
                bundle.putString("status", status);
                bundle.putBoolean(AppConstants.openFromDashboard, true);
                MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
            }
        });
    }
    
    /**
     * Reverses the hiding done in fetchDashboardData; the alert count is set as plain text while
     * the five status counts get the enlarged span.
     */
    private void showCounts() {
        this.txtRunning.setVisibility(View.VISIBLE);
        this.txtIdle.setVisibility(View.VISIBLE);
        this.txtInactive.setVisibility(View.VISIBLE);
        this.txtNodata.setVisibility(View.VISIBLE);
        this.txtStop.setVisibility(View.VISIBLE);
        this.txtDasAlert.setVisibility(View.VISIBLE);
        this.lblAlert.setVisibility(View.VISIBLE);
        this.txtDasAlert.setText(this.alertCount);
        setLargeText(this.txtRunning, this.runningCount);
        setLargeText(this.txtInactive, this.inactiveCount);
        setLargeText(this.txtIdle, this.idleCount);
        setLargeText(this.txtStop, this.stopCount);
        setLargeText(this.txtNodata, this.noDataCount);
    }
    
    /**
     * Wraps the whole text in a 36-pixel AbsoluteSizeSpan, so "12" renders both digits at that
     * size whatever the view's own text size; an empty string gives a zero-length span.
     */
    private void setLargeText(TextView textView, String text) {
        Spannable spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(36), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
    
    /**
     * Only the exact string "0" counts as empty. "0" shows the no-data snackbar anchored to the
     * circle menu and returns false, while any other value such as "3" returns true without a
     * message.
     */
    private boolean hasData(String count) {
        if (!count.equals("0")) {
            return true;
        }
        ScreenHelper.showSnackbar(this.circleMenu, getBaseActivity().getString(R.string.nodata_available));
        return false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isConnected()) {
                // The first fetch sends the "Open" event with the project id as both project and
                // company id; later resumes pass nulls for those values.
                if (this.isFirstLoad) {
                    fetchDashboardData("Open", getSession().getProjectId(), "Overview", 0, getSession().getProjectId());
                } else {
                    fetchDashboardData(null, null, null, 0, null);
                }
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tracknsync_dashboard, container, false);
        setToolbarTitle(getBaseActivity().getString(R.string.DASHBOARD));
        this.circleMenu = rootView.findViewById(R.id.circle_menu);
        this.imgAlert = rootView.findViewById(R.id.imgAlert);
        this.txtRunning = rootView.findViewById(R.id.txtRunning);
        this.txtIdle = rootView.findViewById(R.id.txtIdle);
        this.txtInactive = rootView.findViewById(R.id.txtInactive);
        this.txtNodata = rootView.findViewById(R.id.txtNodata);
        this.txtStop = rootView.findViewById(R.id.txtStop);
        this.txtDasAlert = rootView.findViewById(R.id.txtDasAlert);
        this.lblAlert = rootView.findViewById(R.id.lblAlert);
        // The listener is attached before applyPermissions runs, so that method can remove it when
        // the alert right is missing.
        this.imgAlert.setOnClickListener(this);
        this.swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        // The null check lets the layout omit the refresh view. onRefresh is only reached once
        // this listener is set, so it relies on swipeRefresh being present.
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null), ResourcesCompat.getColor(getResources(), R.color.mapGreen, null), ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            this.swipeRefresh.setOnRefreshListener(this);
        }
        // Must follow the findViewById calls above, because it dereferences the views they found.
        applyPermissions();
        setupMenuListener();
        return rootView;
    }
    
    @Override
    public void onAttach(Context context) {
        // Casts the host to FragmentActivity before super.onAttach, so a host of any other type
        // fails here with ClassCastException.
        this.activity = (FragmentActivity) context;
        super.onAttach(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Hides all count views, shows progress, then enqueues the dashboard request asynchronously.
     * The count views only become visible again through showCounts when the response status is
     * SUCCESS; after a failed or rejected request they stay hidden and an error message is shown.
     */
    private void fetchDashboardData(String event, String projectId, String viewName, int pageIndex, String companyId) {
        showProgress(true);
        this.txtRunning.setVisibility(View.INVISIBLE);
        this.txtIdle.setVisibility(View.INVISIBLE);
        this.txtInactive.setVisibility(View.INVISIBLE);
        this.txtNodata.setVisibility(View.INVISIBLE);
        this.txtStop.setVisibility(View.INVISIBLE);
        this.txtDasAlert.setVisibility(View.INVISIBLE);
        this.lblAlert.setVisibility(View.INVISIBLE);
        try {
            getApiService().getDashboardData("getDashboardData", getSession().getUserId(), null, false, event, projectId, viewName, pageIndex, companyId).enqueue(new Callback<DashboardResponse>() {
                
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    getSession().setSubAction("");
                    isFirstLoad = false;
                    Log.e("getDashboardData", "" + response.body());
                    showProgress(false);
                    try {
                        DashboardResponse body = response.body();
                        if (body != null) {
                            if (body.status.equals("SUCCESS")) {
                                // Only the first element of data is read. For example
                                // {"RUNNING":"5","STOP":"2",...} sets runningCount to "5" and
                                // stopCount to "2", and getAsString turns numeric JSON values into
                                // their string form. A missing key makes get return null, and the
                                // exception that follows lands in the catch below.
                                if (body.data.size() > 0) {
                                    JsonObject jsonObject = body.data.get(0);
                                    runningCount = jsonObject.get("RUNNING").getAsString();
                                    stopCount = jsonObject.get("STOP").getAsString();
                                    inactiveCount = jsonObject.get("INACTIVE").getAsString();
                                    idleCount = jsonObject.get("IDLE").getAsString();
                                    noDataCount = jsonObject.get("NODATA").getAsString();
                                    alertCount = jsonObject.get("ALERTS").getAsString();
                                }
                                // Runs even when data is empty, redisplaying whatever counts were
                                // stored before.
                                showCounts();
                                return;
                            }
                            showProgress(false);
                            showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                            return;
                        }
                        showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                    } catch (Exception e) {
                        // Reached on a null status or a missing key in the first data object; the
                        // count views stay hidden and a generic error message is shown.
                        showProgress(false);
                        Log.e("dashboard", "msg", e);
                        showMessage("error");
                    }
                }
                
                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // Network and response conversion failures end here; isFirstLoad is left
                    // unchanged, so the next resume sends the "Open" event again.
                    showProgress(false);
                    Log.e("getDashboardData", "" + t.getMessage());
                    showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void applyPermissions() {
        // Without the matching rights the status counts and the alert icon stay inactive
        if (!AppConstants.screenRights.contains("1243")) {
            this.txtRunning.setOnClickListener(null);
            this.txtIdle.setOnClickListener(null);
            this.txtInactive.setOnClickListener(null);
            this.txtNodata.setOnClickListener(null);
            this.txtStop.setOnClickListener(null);
        }
        if (!AppConstants.screenRights.contains("1212")) {
            this.imgAlert.setOnClickListener(null);
        }
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Accepts the alert icon or the alert count text as the source. The trimmed alert count
        // text decides via hasData whether the report opens: with "0" only the snackbar appears.
        if ((id == R.id.imgAlert || id == R.id.txtDasAlert) && hasData(this.txtDasAlert.getText().toString().trim())) {
            if (NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                startActivity(new Intent(getBaseActivity(), AlertReport.class));
            } else {
                NetworkUtils.showNetworkError(getBaseActivity());
            }
        }
    }
    
    @Override
    public void onRefresh() {
        try {
            if (isConnected()) {
                // A pull-to-refresh sends the "Reset" event with the same project values as the
                // first load.
                fetchDashboardData("Reset", getSession().getProjectId(), "Overview", 0, getSession().getProjectId());
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The swipe spinner is stopped at once because the request is asynchronous; the progress
        // shown by fetchDashboardData signals loading instead.
        this.swipeRefresh.setRefreshing(false);
    }
}
