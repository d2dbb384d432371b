/*
 * An activity that lists stoppage detail rows for one vehicle. onCreate sets the layout and calls
 * initViews, which reads the vehicle id, vehicle number and the from/to date strings from the
 * intent, attaches the adapter and starts loadStopDetails. That method subscribes to a Single on a
 * new thread, observes it on the main thread and passes the Disposable to addDisposable. Tapping a
 * row parses its latitude and longitude and opens StoppageMap for that point.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.StopDetailAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.StoppageMap;
import com.taltator.flitrack.vts.models.StopReportDetailItem;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import com.taltator.flitrack.vts.remote.ApiResponse;

import java.util.ArrayList;

public class StopDetail extends BaseActivity implements AdapterView.OnItemClickListener {
    /*ui*/
    private StopDetailAdapter adapter;
    private ProgressBar progressBar;
    private TextView noDataText;

    /*data*/
    private int vehicleId;
    /**
     * Both defaults are overwritten in initViews by getStringExtra, which returns null when the
     * intent lacks the key.
     */
    private String fromDate = "";
    private String toDate = "";
    private String vehicleNumber;

    /**
     * Loads the stoppage details of the vehicle
     */
    private void loadStopDetails() {
        if (isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            try {
                // The date strings are sent exactly as they arrived in the intent, with no parsing
                // or reformatting here.
                getViewModel().getStopDetailSummary("getStopPageDetailSummary",
                        getSession().getUserId(), vehicleId, fromDate, toDate,
                        "Open", "1218", "Overview", 0, getSession().getProjectId())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<ApiResponse<ArrayList<StopReportDetailItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(ApiResponse<ArrayList<StopReportDetailItem>> apiResponse) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // equalsIgnoreCase lets any capitalisation of "SUCCESS" through, unlike
                        // the exact match used in the other reports.
                        if (apiResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                            // Only a non-empty list reaches the adapter; an empty one just shows
                            // the no-data text and leaves any earlier rows in place.
                            if (apiResponse.getData().size() > 0) {
                                noDataText.setVisibility(View.GONE);
                                adapter.setItems(apiResponse.getData());
                            } else {
                                noDataText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a non-success status the list is left as it was and only the
                            // server error notice is shown.
                            notifyServerError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.INVISIBLE);
                        notifyServerError();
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
        setupToolbar();
        enableHomeButton();

        ListView lvStopDetail = findViewById(R.id.lv_StopDetailList);
        adapter = new StopDetailAdapter(StopDetail.this);
        lvStopDetail.setAdapter(adapter);
        progressBar = findViewById(R.id.pb_stopDetail);
        progressBar.setVisibility(View.VISIBLE);
        noDataText = findViewById(R.id.txtNoDataAvalable);

        fromDate = getIntent().getStringExtra(AppConstants.fromKey);
        toDate = getIntent().getStringExtra(AppConstants.toKey);
        // A missing vehicleId extra falls back to 1.
        vehicleId = getIntent().getIntExtra("vehicleId", 1);
        vehicleNumber = getIntent().getStringExtra("vehicleNumber");
        setToolbarSubtitle(vehicleNumber);

        // Row taps go to onItemClick, which reads the row from the adapter by position.
        lvStopDetail.setOnItemClickListener(this);

        if (isConnected()) {
            loadStopDetails();
        } else {
            showNetworkError();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stop_detail_fragment);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            StopReportDetailItem item = adapter.getItem(position);
            Intent intent = new Intent(this, StoppageMap.class);
            intent.putExtra("latitude", Double.parseDouble(item.getLat()));
            intent.putExtra("longitude", Double.parseDouble(item.getLon()));
            intent.putExtra("vehicleNo", vehicleNumber);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            showMessage("No address found.");
        }
    }
}
