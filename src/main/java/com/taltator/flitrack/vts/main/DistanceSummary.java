package com.taltator.flitrack.vts.main;

import android.os.Bundle;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.reports.TravelSummaryReport;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * The distance summary of the reports menu: the distance each vehicle ran in a range, which is
 * the travel summary (the menu shows its card to users with the travel summary's right, 1228),
 * under a toolbar whose back arrow returns to the menu. A row opens the vehicle's days.
 */
public class DistanceSummary extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_host);
        setupToolbar();
        enableHomeButton();
        setToolbarTitle(getString(R.string.DISTANCE_SUMMARY));
        // Only on a fresh start: after recreation the fragment manager restores the report itself,
        // and replacing it would discard its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.report_container, new TravelSummaryReport()).commit();
        }
    }
}
