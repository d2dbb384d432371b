package com.taltator.flitrack.vts.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.reports.StoppageSummaryReport;
import com.taltator.flitrack.vts.reports.VehicleServiceInfo;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Shows the report of the reports menu that the "ScreenName" extra names, under a toolbar whose
 * back arrow returns to the menu: "stoppageSummary" the stoppage summary, "vehicleInfo" the
 * vehicle info list. The menu's other names ("driverInfo", "playback") open screens this build
 * does not have yet; this activity closes at once for them and for any unknown name.
 */
public class RoutInfoReportsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_host);
        setupToolbar();
        enableHomeButton();

        String screenName = getIntent().getStringExtra("ScreenName");
        Fragment report;
        if ("stoppageSummary".equals(screenName)) {
            setToolbarTitle(getString(R.string.STOPPAGE_SUMMARY));
            report = new StoppageSummaryReport();
        } else if ("vehicleInfo".equals(screenName)) {
            report = new VehicleServiceInfo();
        } else {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.report_container, report).commit();
        }
    }
}
