package com.taltator.flitrack.vts.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.VehicleServiceAdapter;
import com.taltator.flitrack.vts.models.VehicleServiceBean;
import com.taltator.flitrack.vts.reports.StoppageSummaryReport;
import com.taltator.flitrack.vts.reports.VehicleServiceInfo;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Shows the report of the reports menu that the "ScreenName" extra names, under a toolbar whose
 * back arrow returns to the menu: "stoppageSummary" the stoppage summary, "vehicleInfo" and
 * "driverInfo" the vehicle list with each vehicle's driver and device, "playback" that list to
 * pick the vehicle whose route plays back. It closes at once for an unknown name.
 */
public class RoutInfoReportsActivity extends BaseActivity implements VehicleServiceAdapter.OnVehicleClickListener {

    private boolean playback;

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
        } else if ("vehicleInfo".equals(screenName) || "driverInfo".equals(screenName)
                || "playback".equals(screenName)) {
            playback = "playback".equals(screenName);
            report = new VehicleServiceInfo();
        } else {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.report_container, report).commit();
        }
    }

    @Override
    public void onVehicleClick(VehicleServiceBean vehicle) {
        if (playback) {
            startActivity(new Intent(this, PlayBackActivity.class)
                    .putExtra("vehicleId", vehicle.getVehicleId())
                    .putExtra("vehicletype", vehicle.getVehicleType()));
        }
    }
}
