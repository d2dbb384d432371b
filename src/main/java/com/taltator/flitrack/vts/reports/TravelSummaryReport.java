package com.taltator.flitrack.vts.reports;

import android.content.Intent;

import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.models.TravelSummaryItem;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.welratec.report.overview.model.TitleItem;

import java.util.ArrayList;

import io.reactivex.Single;

/**
 * The travel summary: for each vehicle, the distance it ran in the range, its running time and
 * its top and average speed. A row opens the vehicle's travel day by day (TravelDetail).
 */
public class TravelSummaryReport extends VehicleSummaryReport<TravelSummaryItem> {

    @Override
    protected ArrayList<TitleItem> getTitleItems() {
        // These headers must stay in the order of TravelSummaryItem.getTableRowData.
        return TravelSummaryItem.getTitleItems(getBaseActivity());
    }

    @Override
    protected Single<ApiResponse<ArrayList<TravelSummaryItem>>> requestSummary(String fromDate, String toDate,
                                                                             String branchIds, String event) {
        // The method name "getTravelSummary" and the other fixed arguments go to the server
        // exactly as written.
        return getApiService().getTravelSummary("getTravelSummary", getSession().getUserId(), fromDate, toDate,
                branchIds, event, "1228", "Overview", 0, getSession().getProjectId());
    }

    @Override
    protected Intent getDetailIntent(TravelSummaryItem row, String fromDate, String toDate) {
        // These keys must match what TravelDetail reads. vehicleId is an int extra, and the
        // distance unit carries the summary's unit over.
        return new Intent(getBaseActivity(), TravelDetail.class)
                .putExtra("vehicleId", row.getVehicleId())
                .putExtra(AppConstants.fromKey, fromDate)
                .putExtra(AppConstants.toKey, toDate)
                .putExtra("vehicleNumber", row.getVehicleNumber())
                .putExtra(AppConstants.distanceUnitKey, row.getDistanceUnit());
    }
}
