/*
 * Reads a railway employee summary row and a date range from the launching Intent, then asks the
 * API for that row's stop records in the range and shows them in a table. onCreate sets
 * summaryItem, fromDate, toDate and adapter before calling loadStops, because the request reads
 * the first three and the reply is written into the adapter. The request runs on an io scheduler
 * and its reply is handled on the main thread, where the progress indicator and the table are
 * touched.
 */
package com.taltator.flitrack.vts.masterreport.railwayemployee;

import android.os.Bundle;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.RailwayEmployeeDetailItem;
import com.taltator.flitrack.vts.models.RailwayEmployeeSummaryItem;
import com.taltator.flitrack.vts.observer.AppObserver;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.welratec.report.overview.adapter.BaseTableAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The stops of one railway employee (a row of the railway employee summary) in the summary's
 * range: number, start, duration, end and place of each.
 */
public class MasterRailwayEmployeeDetail extends BaseActivity {

    /**
     * Built in onCreate with no rows; it receives rows only when the detail request succeeds.
     */
    private BaseTableAdapter<RailwayEmployeeDetailItem> adapter;
    private RailwayEmployeeSummaryItem summaryItem;
    private Calendar fromDate, toDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_railway_employee_detail);
        setupToolbar();
        setupBackButton();
        // Precondition: the Intent must carry all three extras with these types, since the title
        // line below calls summaryItem directly and loadStops reads both dates without null
        // checks.
        summaryItem = (RailwayEmployeeSummaryItem) getIntent().getSerializableExtra(AppConstants.railwayEmployeeSummaryDataKey);
        fromDate = (Calendar) getIntent().getSerializableExtra(AppConstants.fromDateKey);
        toDate = (Calendar) getIntent().getSerializableExtra(AppConstants.toDateKey);
        setToolbarTitle(summaryItem.getEmployeeName());
        // The table starts empty and is filled by loadStops once the reply arrives.
        adapter = new BaseTableAdapter<>(findViewById(R.id.fixTableLayout),
                RailwayEmployeeDetailItem.Companion.getTitleItems(this), new ArrayList<>(),
                getString(R.string.master_report_stop_no));
        // Must come after the adapter is built, as onSuccess writes into it.
        loadStops();
    }

    /** The stops of the employee's device in the range. */
    private void loadStops() {
        showProgress(true);
        // The vehicle id of the summary row selects the device; both range ends use day-month-year
        // with a 24-hour HH, so two in the afternoon is sent as 14:00:00, not 02:00:00.
        getApiService().getRailwayEmployeeDetail("getRailwayEmployeeDetail", getSessionHelper().getUserId(),
                summaryItem.getVehicleId(),
                ScreenHelper.formatDate("dd-MM-yyyy HH:mm:ss", fromDate.getTimeInMillis()),
                ScreenHelper.formatDate("dd-MM-yyyy HH:mm:ss", toDate.getTimeInMillis()),
                "Open", "2569", "Detail", 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AppObserver<ApiResponse<ArrayList<RailwayEmployeeDetailItem>>>(this) {
                    @Override
                    public void onSuccess(ApiResponse<ArrayList<RailwayEmployeeDetailItem>> response) {
                        // Progress is hidden before the success check so it clears in both
                        // branches.
                        showProgress(false);
                        // A failed reply leaves the table as it was (empty on this first load) and
                        // only shows the error message.
                        if (response.isSuccess()) {
                            adapter.setData(response.getData());
                        } else {
                            showErrorMessage();
                        }
                    }
                });
    }
}
