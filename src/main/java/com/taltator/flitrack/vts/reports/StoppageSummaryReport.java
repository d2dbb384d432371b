/*
 * Supplies the stoppage summary to VehicleSummaryReport: its columns, its request and the detail
 * screen a row opens, while the base class handles the range, the branches, the loading and the
 * table.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Intent;

import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.models.StoppageSummaryItem;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.welratec.report.overview.model.TitleItem;

import java.util.ArrayList;

import io.reactivex.Single;

/**
 * The stoppage summary: for each vehicle, how many stops it made in the range and how long they
 * lasted together. A row opens the vehicle's stops (StopDetail).
 */
public class StoppageSummaryReport extends VehicleSummaryReport<StoppageSummaryItem> {

    @Override
    protected ArrayList<TitleItem> getTitleItems() {
        return StoppageSummaryItem.getTitleItems(getBaseActivity());
    }

    @Override
    protected Single<ApiResponse<ArrayList<StoppageSummaryItem>>> requestSummary(String fromDate, String toDate,
                                                                               String branchIds, String event) {
        // The range, branch ids and event come from the base class as given; the user and project
        // come from the session, and the remaining arguments are fixed for this report.
        return getApiService().getStoppageSummary("getStopPageSummary", getSession().getUserId(), fromDate, toDate,
                branchIds, event, "1217", "Overview", 0, getSession().getProjectId());
    }

    @Override
    protected Intent getDetailIntent(StoppageSummaryItem row, String fromDate, String toDate) {
        // StopDetail gets the same range the rows were loaded for, plus the row's vehicle id and
        // number.
        return new Intent(getBaseActivity(), StopDetail.class)
                .putExtra(AppConstants.fromKey, fromDate)
                .putExtra(AppConstants.toKey, toDate)
                .putExtra("vehicleId", row.getVehicleId())
                .putExtra("vehicleNumber", row.getVehicleNumber());
    }
}
