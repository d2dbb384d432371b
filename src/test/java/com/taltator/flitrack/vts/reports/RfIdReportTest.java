/*
 * Exercises the RFID report. It reuses the date pickers of ReportScreens but reaches the screen by
 * logging in through an intent and tapping the drawer row by its shown title, not through open().
 * The list is a RecyclerView, so row() binds a fresh view holder for a position rather than
 * reading laid-out children. The tests cover a range with reads, a range without any and a range
 * over seven days.
 */
package com.taltator.flitrack.vts.reports;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.masterreport.ReportScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The RFID report of the demo user: the five tags read on its vehicles in the stand-in's last
 * three days (a sixth was read on another company's vehicle), newest first; a range without reads
 * and one over seven days.
 */
@RunWith(RobolectricTestRunner.class)
public class RfIdReportTest extends ReportScreens {

    /**
     * Found once after the report opens; both applies in a test read this same view.
     */
    private RecyclerView list;

    @Before
    public void openTheReport() {
        // MainActivity is built with the intent returned by logIn, so the login goes through the
        // app's own path.
        main = Robolectric.buildActivity(MainActivity.class, logIn("demo", "demo123")).setup().get();
        // The drawer row is matched by the same string that later titles the action bar.
        tapDrawerRow(main, main.getString(R.string.RF_ID_REPORT));
        idleUntil(() -> main.findViewById(R.id.rv_report) != null);
        list = main.findViewById(R.id.rv_report);
    }

    @Test
    public void aRangeListsItsReadsNewestFirstAndOneWithoutReadsShowsNoData() {
        assertEquals(main.getString(R.string.RF_ID_REPORT), main.getSupportActionBar().getTitle());
        // Only the start of the range is picked, four days ago; the end keeps its default.
        pick(main, R.id.btnFromDate, daysAgo(4, 0, 0));
        click(main, R.id.btnApply);
        idleUntil(() -> list.getAdapter().getItemCount() == 5);

        // Position 0 is the newest read and position 4 the oldest.
        View newest = row(0);
        assertEquals("E2000017221101441907", text(newest, R.id.tv_rf_id));
        assertEquals("Pistol(103)", text(newest, R.id.tv_weapon_type));
        // The company and branch cells carry their label prefixes.
        assertEquals("Company : Demo Logistics Pvt Ltd", text(newest, R.id.tv_company));
        assertEquals("Branch : Bengaluru South", text(newest, R.id.tv_branch));
        assertEquals("Rifle(101)", text(row(4), R.id.tv_weapon_type));
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_data).getVisibility());

        // Six to five days ago holds no reads. The adapter empties and the no-data text appears.
        pick(main, R.id.btnFromDate, daysAgo(6, 0, 0));
        pick(main, R.id.btnToDate, daysAgo(5, 0, 0));
        click(main, R.id.btnApply);
        idleUntil(() -> list.getAdapter().getItemCount() == 0);

        TextView noData = main.findViewById(R.id.tv_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(main.getString(R.string.no_data), noData.getText().toString());
    }

    @Test
    public void aRangeOverSevenDaysShowsTheCodesMessage() {
        // A start eight days ago makes the range longer than seven days.
        pick(main, R.id.btnFromDate, daysAgo(8, 0, 0));
        click(main, R.id.btnApply);
        assertEquals(main.getString(R.string.date_difference_not_allow_more_then_seven_day),
                ShadowToast.getTextOfLatestToast());
    }

    /** A row as the list shows it. */
    @SuppressWarnings("unchecked")
    private View row(int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The view holder is created and bound for this position alone, so the test does not
        // depend on what the RecyclerView has laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
