/*
 * Reports menu in which each of six cards opens a report screen. Views and click handling come
 * from ReportsHome_ViewBinding through ButterKnife.bind. onCreateView binds the views, sets the
 * toolbar title, hides the playback card, and then lets updateVisibility hide or show cards
 * according to the codes in AppConstants.screenRights. Clicks reach onViewClicked, which checks
 * for a connection and then starts DistanceSummary, AlertReport, or RoutInfoReportsActivity with a
 * "ScreenName" extra naming the report.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.DistanceSummary;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

public class ReportsHome extends BaseFragment {
    CardView cvDistanceSummary;
    CardView cvStoppageSummary;
    CardView cvVehicleInfo;
    CardView cvDriverInfo;
    CardView cvAlertReport;
    CardView cvPlaybackReport;
    Unbinder unbinder;
    /**
     * Called by the debounced listeners that the binding sets on every card, so view is always one
     * of the six cards.
     */
    public void onViewClicked(View view) {
        if(isInternetAvailable()){
            // Every known case assigns intent and unknown ids return early, so startActivity never
            // receives null.
            Intent intent = null;
            switch (view.getId()) {
                case R.id.cv_distance_summary:
                    intent = new Intent(getHostActivity(), DistanceSummary.class);
                    break;

                case R.id.cv_stoppage_summary:
                    // The stoppage, vehicle, driver and playback cards all open the same activity,
                    // and the "ScreenName" extra is the only difference between them.
                    intent = new Intent(getHostActivity(), RoutInfoReportsActivity.class).putExtra("ScreenName", "stoppageSummary");
                    break;

                case R.id.cv_vehicle_info:
                    intent = new Intent(getHostActivity(), RoutInfoReportsActivity.class).putExtra("ScreenName", "vehicleInfo");
                    break;

                case R.id.cv_driver_info:
                    intent = new Intent(getHostActivity(), RoutInfoReportsActivity.class).putExtra("ScreenName", "driverInfo");
                    break;

                case R.id.cv_alert_report:
                    intent = new Intent(getHostActivity(), AlertReport.class);
                    break;

                case R.id.cv_playback_report:
                    intent = new Intent(getHostActivity(), RoutInfoReportsActivity.class).putExtra("ScreenName", "playback");
                    break;

                default:
                    return;
            }
            startActivity(intent);
        }else {
            showNoInternetMessage();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the card fields and their click listeners, so onViewClicked cannot run after the
        // view is destroyed.
        unbinder.unbind();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reports_home, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setToolbarTitle(getHostActivity().getString(R.string.reports));
        // Hidden before updateVisibility runs, because playback is shown only when one of its
        // codes is present, unlike the other cards.
        cvPlaybackReport.setVisibility(View.GONE);
        updateVisibility();
        return rootView;
    }
    /**
     * Each card is hidden unless the user's rights list (AppConstants.stringList) holds its code;
     * playback is the other way round, shown only when one of its two codes is there.
     */
    public void updateVisibility() {
        if (!AppConstants.screenRights.contains("1228")) {
            cvDistanceSummary.setVisibility(View.GONE);
        }
        if (!AppConstants.screenRights.contains("1217")) {
            cvStoppageSummary.setVisibility(View.GONE);
        }
        if (AppConstants.screenRights.contains("1475") || AppConstants.screenRights.contains("2032")) {
            cvPlaybackReport.setVisibility(View.VISIBLE);
        }
        if (!AppConstants.screenRights.contains("1212")) {
            cvAlertReport.setVisibility(View.GONE);
        }
        if (!AppConstants.screenRights.contains("1243")) {
            // A single code controls both the vehicle-info and driver-info cards.
            cvVehicleInfo.setVisibility(View.GONE);
            cvDriverInfo.setVisibility(View.GONE);
        }
    }
}
