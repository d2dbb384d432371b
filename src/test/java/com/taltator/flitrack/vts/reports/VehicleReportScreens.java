package com.taltator.flitrack.vts.reports;

import android.view.View;
import android.widget.LinearLayout;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.masterreport.ReportScreens;

import java.util.function.Supplier;

/**
 * Base of the per-vehicle summary report tests: the report opened in MainActivity with its first
 * rows (today so far) loaded, and a range applied once the server's rows for it are shown.
 */
public abstract class VehicleReportScreens extends ReportScreens {

    /** The demo user's six vehicles. */
    protected static final int DEMO_VEHICLES = 6;

    /**
     * Opens the report under the supplied title and waits until its first load shows one row per
     * demo vehicle.
     */
    protected void openWithItsFirstRows(Supplier<String> title) {
        open(title);
        idleUntil(() -> rows(main).size() == DEMO_VEHICLES);
    }

    /** Picks a range from four days ago (all the stand-in's points) until now and applies it. */
    protected void showTheLastFourDays() {
        pick(main, R.id.btnFromDate, daysAgo(4, 0, 0));
        // The old first row is kept because a child count alone would already pass before the new
        // rows arrive.
        View before = table().getChildAt(0);
        click(main, R.id.btnApply);
        // the table is rebuilt when the answer arrives
        idleUntil(() -> table().getChildCount() > 0 && table().getChildAt(0) != before);
    }

    private LinearLayout table() {
        return main.findViewById(R.id.table_rows);
    }
}
