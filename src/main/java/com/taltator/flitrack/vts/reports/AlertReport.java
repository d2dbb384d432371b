/*
 * Shows the alert report: onCreate builds a list whose rows open AlertMap with the tapped alert,
 * then loads the alerts when connected or shows the no-internet message. The request runs on the
 * io scheduler and its reply lands on the main thread, where a successful one replaces the
 * adapter's items and shows the empty text only when the list is empty.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.AlertAdapter;
import com.taltator.flitrack.vts.main.AlertMap;
import com.taltator.flitrack.vts.models.AlertDetailItem;
import com.taltator.flitrack.vts.observer.AppObserver;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The alert report: the alerts of the user's vehicles that the dashboards count (the server's
 * alert window), newest first, each with its vehicle, type, time and place.
 */
public class AlertReport extends BaseActivity {

    private AlertAdapter adapter;
    private TextView noDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_report);
        setupToolbar();
        setToolbarTitle(getString(R.string.ALERT));
        enableHomeButton();

        ListView list = findViewById(R.id.lv_alerts);
        adapter = new AlertAdapter(this);
        list.setAdapter(adapter);
        // AlertMap receives the adapter's item at the tapped position as the "data" extra, not
        // anything read from the row's view.
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, AlertMap.class).putExtra("data", adapter.getItem(position))));
        noDataText = findViewById(R.id.tv_no_alerts);

        if (isConnected()) {
            loadAlerts();
        } else {
            showNoInternetMessage();
        }
    }

    private void loadAlerts() {
        setProgressVisible(true);
        getViewModel().getAlertData("getAlertData", getSession().getUserId(), getSession().getTimeZone())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AppObserver<ApiResponse<ArrayList<AlertDetailItem>>>(this) {
                    @Override
                    public void onSuccess(ApiResponse<ArrayList<AlertDetailItem>> response) {
                        // A failed status or a missing list shows the server error and leaves the
                        // earlier items and empty text as they were.
                        if (!response.isSuccess() || response.getData() == null) {
                            showServerError();
                            return;
                        }
                        adapter.setItems(response.getData());
                        // Set after setItems, so the empty text matches the list just shown; a
                        // reply with any rows hides it.
                        noDataText.setVisibility(response.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
