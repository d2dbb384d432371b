/*
 * Shows vehicle counts by status (running, idle, stop, inactive, no data and total) and an alert
 * count, all fetched from the dashboard API, with each status shown as a percentage of the total.
 * onCreateView binds the views through ButterKnife, wires the panels and swipe-refresh, and sends
 * an "Open" request. onResume sends another request: "Open" until a response has arrived, and one
 * with null mode, project and user after that. Each parsed response stores the counts as strings
 * in fields. updateCounts displays these fields, and onClick reads them to decide whether a panel
 * opens a StatusListFragment or the alert report.
 */
package com.taltator.flitrack.vts.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.remote.DashboardResponse;

import com.google.gson.JsonObject;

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

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MarutiDashboard extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    /**
     * Counts are kept as the server's strings and are parsed back to int only in calculatePercent.
     * They start at "0", so a panel clicked before any response shows the no-data snackbar.
     */
    private String totalCount="0",runningCount="0",stopCount="0",idleCount="0",inactiveCount="0",noDataCount="0",alertCount="0";
    TextView tvRunningVehicleCount;
    TextView tvRunningVehicleRatio;
    TextView tvIdleVehicleCount;
    TextView tvIdleVehicleRatio;
    TextView tvStopVehicleCount;
    TextView tvStopVehicleRatio;
    TextView tvInactiveVehicleCount;
    TextView tvInactiveVehicleRatio;
    TextView tvNoDataVehicleCount;
    TextView tvNoDataVehicleRatio;
    TextView tvAllVehicleCount;
    TextView tvAllVehicleRatio;
    TextView tvAlertCount;
    ViewGroup panelRunning;
    ViewGroup panelIdle;
    ViewGroup panelStop;
    ViewGroup panelInactive;
    ViewGroup panelNoData;
    ViewGroup panelAlert;
    ViewGroup panelAll;
    SwipeRefreshLayout swipeRefresh;
    private FragmentManager fragmentManager;
    /**
     * Created once in onCreateView and reused by every openStatusList call, which overwrites its
     * "status" and openFromDashboard keys each time.
     */
    private Bundle statusArgs;
    /**
     * firstLoad turns false on the first onResponse, whatever that response holds, and onResume
     * uses it to choose the request parameters. unbinder comes from ButterKnife.bind in
     * onCreateView.
     */
    private Unbinder unbinder; private boolean firstLoad=true;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets every bound view field back to null. A response that arrives later fails inside
        // updateCounts, and the try/catch in onResponse absorbs the exception.
        unbinder.unbind();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Without a connection no request is sent, and the counts on screen stay as they were.
        if(isInternetAvailable()){
            if(firstLoad){
                fetchDashboardData("Open",getSessionHelper().getProjectId(),"Overview",0,getSessionHelper().getUserId());
            }else{
                fetchDashboardData(null,null,null,0,null);
            }
        }else {
            showNoInternetMessage();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.maruti_dashboard, container, false);
        unbinder = ButterKnife.bind(this,rootView);
        statusArgs=new Bundle();
        // The host activity and its action bar are both
        // null-checked before the title is set.
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.DASHBOARD);
            }
        }
        // Taken from the host activity, so the status list replaces the activity's
        // frame_container, not a container inside this fragment.
        fragmentManager=getHostActivity().getSupportFragmentManager();
        //OnClick
        panelAll.setOnClickListener(this);
        panelRunning.setOnClickListener(this);
        panelIdle.setOnClickListener(this);
        panelStop.setOnClickListener(this);
        panelInactive.setOnClickListener(this);
        panelNoData.setOnClickListener(this);
        panelAlert.setOnClickListener(this);
        //SwipeRefresh
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null), ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
        //Fetch Data
        fetchDashboardData("Open",getSessionHelper().getProjectId(),"Overview",0,getSessionHelper().getUserId());
        return rootView;
    }
    /**
     * Shows progress, then sends the request asynchronously. Both callbacks hide the progress
     * again, and only onResponse updates the count fields. mode is "Open" on first display,
     * "Reset" on swipe-refresh, or null after the first response; projectId, type and userId are
     * passed through unchanged.
     */
    private void fetchDashboardData(String mode, String projectId, String type, int index, String userId){
        showProgress(true);
        try{
            // The session user id is always sent as the second argument, while the userId
            // parameter may be null. "getDashboardData" is passed as the first argument, and the
            // null and false arguments are fixed for every call.
            getApiService().getDashboardData("getDashboardData", getSessionHelper().getUserId(),null,false,mode,projectId,type,index,userId).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    getSessionHelper().setSubAction("");
                    // firstLoad is cleared even when the result is not "SUCCESS" or the body is
                    // null, so later onResume calls send null parameters.
                    firstLoad=false;showProgress(false);
                    Log.e("getDashboardData", String.valueOf(response.body()));
                    try{
                        // body() is null for a non-2xx reply or an empty body, which leads to the
                        // server-error message below.
                        DashboardResponse dashModal=response.body();
                        if(dashModal!=null){
                            // A null result throws here, and the catch below absorbs it without
                            // showing any message.
                            if(dashModal.result.equals("SUCCESS")){
                                // With an empty data list, updateCounts still runs and redisplays
                                // the counts from the previous response.
                                if(dashModal.data.size()>0){
                                    JsonObject jsonObject= dashModal.data.get(0);
                                    // A missing key makes get() return null, throwing here; the
                                    // catch below then skips updateCounts, and counts already set
                                    // keep their new values.
                                    runningCount=jsonObject.get("RUNNING").getAsString();
                                    stopCount=jsonObject.get("STOP").getAsString();
                                    inactiveCount=jsonObject.get("INACTIVE").getAsString();
                                    idleCount=jsonObject.get("IDLE").getAsString();
                                    noDataCount=jsonObject.get("NODATA").getAsString();
                                    totalCount=jsonObject.get("TOTAL").getAsString();
                                    alertCount=jsonObject.get("ALERTS").getAsString();
                                }
                                updateCounts();
                            }else{
                                showMessage(getHostActivity().getString(R.string.oops_something_wrong_server));
                            }
                        }else{
                            showMessage(getHostActivity().getString(R.string.oops_something_wrong_server));
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // Reached on a network or conversion failure. firstLoad keeps its value, so
                    // the next onResume still sends "Open".
                    Log.e("getDashboardData",""+t.getMessage());
                    showProgress(false);showMessage(getHostActivity().getString(R.string.oops_something_wrong_server));
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Parses both strings, so a non-numeric count throws NumberFormatException. A total of 0 gives
     * "0.0%", the text String.valueOf(0f) produces. For 3 of 8, 300/8 = 37.5, giving "37.5%". For
     * 1 of 3, 33.333332 rounds to "33.33%". Multiplying before dividing keeps the fraction,
     * because the cast to float comes before the division.
     */
    private String calculatePercent(String count){
        int total=Integer.parseInt(totalCount);
        int currentCount=Integer.parseInt(count);
        if(total==0){
            return String.valueOf(0f).concat("%");
        }
        return String.valueOf(roundFloat((float) (100*currentCount)/total,2)).concat("%");
    }
    /**
     * new BigDecimal(float) takes the exact binary value of the float, and HALF_UP then rounds
     * that value to the given number of decimal places before converting back to float.
     */
    public float roundFloat(float value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).floatValue();
    }
    /**
     * Treats null, "" and "0" as zero. Any other text, such as "00", counts as non-zero.
     */
    private boolean isNonZero(String count) {
        if(count!=null && !count.equals("") && !count.equals("0")){
            return true;
        }else{
            return false;
        }
    }
    /**
     * The total ratio is set to "100%" without any calculation, and the alert count has no ratio.
     * Each calculatePercent call divides by totalCount as it stands now.
     */
    @SuppressLint("SetTextI18n")
    private void updateCounts() {
        tvAllVehicleCount.setText(totalCount);
        tvRunningVehicleCount.setText(runningCount);
        tvIdleVehicleCount.setText(idleCount);
        tvStopVehicleCount.setText(stopCount);
        tvInactiveVehicleCount.setText(inactiveCount);
        tvNoDataVehicleCount.setText(noDataCount);
        tvAlertCount.setText(alertCount);
        tvAllVehicleRatio.setText("100%");
        tvRunningVehicleRatio.setText(calculatePercent(runningCount));
        tvIdleVehicleRatio.setText(calculatePercent(idleCount));
        tvStopVehicleRatio.setText(calculatePercent(stopCount));
        tvInactiveVehicleRatio.setText(calculatePercent(inactiveCount));
        tvNoDataVehicleRatio.setText(calculatePercent(noDataCount));
    }
    /**
     * The status string passed in matches the JSON key its count was read from, such as "RUNNING"
     * or "NODATA".
     */
    private void openStatusList(String status) {
        Fragment fragment=new StatusListFragment();
        getSessionHelper().setSubAction("");
        statusArgs.putString("status",status);
        statusArgs.putBoolean(AppConstants.openFromDashboard,true);
        fragment.setArguments(statusArgs);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        // The back-stack entry lets Back return to this dashboard, and onResume then requests
        // fresh data.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    @Override
    public void onRefresh() {
        // The swipe spinner is hidden at once, and the progress from showProgress shows the load
        // instead.
        swipeRefresh.setRefreshing(false);
        if(isInternetAvailable()){
            fetchDashboardData("Reset",getSessionHelper().getProjectId(),"Overview",0,getSessionHelper().getUserId());
        }else {
            showNoInternetMessage();
        }
    }
    @Override
    public void onClick(View v) {
        if(isInternetAvailable()){
            switch (v.getId()) {
                case R.id.panel_all:
                    if(isNonZero(totalCount)){
                        openStatusList("TOTAL");
                    }else{
                        ScreenHelper.showSnackbar(v,getHostActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_running:
                    if(isNonZero(runningCount)){
                        openStatusList("RUNNING");
                    }else{
                        ScreenHelper.showSnackbar(v,getHostActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_idle:
                    if(isNonZero(idleCount)){
                        openStatusList("IDLE");
                    }else{
                        ScreenHelper.showSnackbar(v,getHostActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_stop:
                    if(isNonZero(stopCount)){
                        openStatusList("STOP");
                    }else{
                        ScreenHelper.showSnackbar(v,getHostActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_inactive:
                    if(isNonZero(inactiveCount)){
                        openStatusList("INACTIVE");
                    }else{
                        ScreenHelper.showSnackbar(v,getHostActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_no_data:
                    if(isNonZero(noDataCount)){
                        openStatusList("NODATA");
                    }else{
                        ScreenHelper.showSnackbar(v,getHostActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_alert:
                    // Only an exact "0" blocks the alert panel. Unlike the status panels, an empty
                    // alert count still opens AlertReport.
                    if(alertCount.equals("0")){
                        ScreenHelper.showSnackbar(v,getHostActivity().getString(R.string.nodata_available));
                    }else{
                        if(isInternetAvailable())
                            startActivity(new Intent(getActivity(), AlertReport.class));
                        else
                            showNoInternetMessage();
                    }
                    break;
            }
        }else {
            showNoInternetMessage();
        }
    }
}
