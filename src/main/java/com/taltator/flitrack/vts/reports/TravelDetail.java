/*
 * An activity that shows per-day travel rows for one vehicle. onCreate creates items, sets up the
 * toolbar and calls initViews, which reads the vehicle id, dates, vehicle number and distance unit
 * from the intent, attaches the adapter and calls loadTravelDetails. That method enqueues the
 * report request, and on success it rebuilds items from twelve JSON keys per row and passes them
 * to the adapter with the unit. items must exist before initViews, because the response handler
 * clears and fills it.
 */
package com.taltator.flitrack.vts.reports;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.TravelDetailAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.models.TravelItem;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.taltator.flitrack.vts.remote.DashboardResponse;

import java.util.ArrayList;

public class TravelDetail extends BaseActivity {
    /*ui*/
    private TravelDetailAdapter adapter;
    private ProgressBar progressBar;
    private TextView noDataText;
    /*data*/
    private ArrayList<TravelItem> items;
    private int vehicleId;
    private String fromDate = "";
    private String toDate = "";
    private String distanceUnit;

    /**
     * loading travel
     **/
    private void loadTravelDetails() {
        if (isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            try {
                // The call is enqueued asynchronously, so initViews returns before any rows
                // arrive.
                getViewModel().getDetailReport("getTravelDetailSummary",
                        getSession().getUserId(), vehicleId, fromDate, toDate,
                        "Open", "1229",
                        "Overview", 0, getSession().getProjectId()).enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                            DashboardResponse apiResponse = response.body();
                            String message;
                            if (apiResponse != null) {
                                // The status is matched exactly and case-sensitively; anything
                                // else leads to the server error message.
                                if (apiResponse.status.equals("SUCCESS")) {
                                    /**if item is present*/
                                    if (items.size() > 0) {
                                        items.clear();
                                        adapter.clearItems();
                                    }
                                    // The no-data text is hidden before parsing and shown again
                                    // only when data is empty.
                                    noDataText.setVisibility(View.GONE);

                                    if (apiResponse.data.size() > 0) {
                                        for (int i = 0; i < apiResponse.data.size(); i++) {
                                            JsonObject reportObject = apiResponse.data.get(i);
                                            // Each of the twelve keys must be present in every
                                            // row. A missing key makes get return null and throws,
                                            // and the catch then shows "error". Rows parsed before
                                            // the failing one stay in items but never reach the
                                            // adapter.
                                            String date = reportObject.get("DATE").getAsString();
                                            String runningDistance = reportObject.get("RUNNINGDISTANCE").getAsString();
                                            String runningTime = reportObject.get("RUNNINGTIME").getAsString();
                                            String idleTime = reportObject.get("IDELTIME").getAsString();
                                            String stopDuration = reportObject.get("STOPTIME").getAsString();
                                            String inActiveTime = reportObject.get("INACTIVETIME").getAsString();
                                            String avgSpeed = reportObject.get("AVGSPEED").getAsString();
                                            String maximumSpeed = reportObject.get("MAXSPEED").getAsString();
                                            String acAlert = reportObject.get("ALERT").getAsString();
                                            String vehicleNumber = reportObject.get("VEHICLE_NUMBER").getAsString();
                                            String orgName = reportObject.get("COMPANY").getAsString();
                                            String vehicleType = reportObject.get("VEHICLE_TYPE").getAsString();
                                            // The constructor arguments follow the same order as
                                            // the reads above.
                                            items.add(new TravelItem(date, runningDistance, runningTime, idleTime, stopDuration,
                                                    inActiveTime, avgSpeed, maximumSpeed, acAlert, vehicleNumber, orgName, vehicleType));

                                        }
                                        // distanceUnit is filled from the distance-unit extra and
                                        // passed to the adapter with the rows.
                                        adapter.setItems(items, distanceUnit);
                                    } else {
                                        noDataText.setVisibility(View.VISIBLE);
                                    }
                                    // Returning skips showMessage, so a successful load never
                                    // shows a toast.
                                    return;
                                }
                                message = getString(R.string.oops_something_wrong_server);
                            } else {
                                message = getString(R.string.oops_something_wrong_server);
                            }
                            showMessage(message);
                        } catch (Exception ex) {
                            showMessage("error");
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {
                        // A transport failure hides the progress bar and shows the generic server
                        // message; earlier rows stay.
                        progressBar.setVisibility(View.INVISIBLE);
                        showMessage(getString(R.string.oops_something_wrong_server));
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            showNetworkError();
        }
    }

    /**
     * initialize the UI
     */
    private void initViews() {
        ListView lvTravellist = findViewById(R.id.lv_TravelDetailList);
        progressBar = findViewById(R.id.pb_travelDetail);
        noDataText = findViewById(R.id.tv_no_data);
        progressBar.setVisibility(View.VISIBLE);

        // When extras are absent, vehicleId becomes 1 and the strings become null, and the load is
        // sent with those values.
        if (getIntent() != null) {
            vehicleId = getIntent().getIntExtra("vehicleId", 1);
            fromDate = getIntent().getStringExtra(AppConstants.fromKey);
            toDate = getIntent().getStringExtra(AppConstants.toKey);
            String vehicleNumber = getIntent().getStringExtra("vehicleNumber");
            distanceUnit = getIntent().getStringExtra(AppConstants.distanceUnitKey);
            setToolbarSubtitle(vehicleNumber);
        }
        adapter = new TravelDetailAdapter(TravelDetail.this);
        lvTravellist.setAdapter(adapter);

        // loadTravelDetails does its own connectivity check and shows the network error itself
        // when offline.
        loadTravelDetails();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel_detail);

        items = new ArrayList<>();
        setupToolbar();
        enableHomeButton();
        initViews();

    }

    /**
     * Inflates menu_main into the action bar and returns the superclass result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
