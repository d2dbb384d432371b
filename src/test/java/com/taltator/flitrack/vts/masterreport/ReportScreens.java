package com.taltator.flitrack.vts.masterreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerDialog2;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * Base of the master report tests: the demo user logged in on a phone in the user's time zone
 * (the stand-in's days are the account's days), the report opened in MainActivity, and what a
 * user reads and does on the report tables, the date pickers and the filter lists.
 */
public abstract class ReportScreens extends StandInTest {

    /**
     * Kept so the JVM default zone can be put back after each test.
     */
    private TimeZone deviceZone;
    protected MainActivity main;

    @Before
    public void logInTheDemoUser() {
        deviceZone = TimeZone.getDefault();
        // Set before any Calendar or activity is made, so daysAgo and the app's formatting use the
        // zone the user is saved with at 268.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        activateDemo();
        // The zone matches the default set above, and "hh:mm:ss a" is the 12-hour format the
        // railway cells ("07:05 AM") are checked against.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser("1001", 3, "demo", "2",
                "1", "demo123", "Asia/Kolkata", "", "hh:mm:ss a", "dd-MM-yyyy", "ADMIN", true, false,
                false, "", "", "", "", false);
    }

    @After
    public void restoreTheZone() {
        // Restored so later tests in the same JVM do not run in this zone.
        TimeZone.setDefault(deviceZone);
    }

    /**
     * MainActivity showing the screen of a menu title, as the drawer opens it; the title is read
     * once the menu titles are set (AppConstants).
     */
    protected void open(Supplier<String> title) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.initMenuStrings();
        // title.get() is evaluated only here, after initMenuStrings, because the AppConstants
        // titles are set by that call.
        main.showFragment(title.get(), null, false);
        // The fragment is shown asynchronously; waiting for the table means the screen is inflated
        // before a test touches it.
        idleUntil(() -> main.findViewById(R.id.fixTableLayout) != null);
    }

    /** Midnight of the day so many days before today, plus the hour and minute. */
    protected static Calendar daysAgo(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Adding on DAY_OF_MONTH carries across a month: on the 1st, daysAgo(1, ...) gives the
        // last day of the previous month.
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so equal arguments give equal times, matching the
        // minute-only pickers.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Applies a range that starts so many days ago (more than seven) and then one that ends
     * before it starts; each shows the code's message.
     */
    protected void assertRangeMessages(int daysAgo) {
        // Only the start is changed, so the end stays at the screen's default; the caller passes
        // more than seven days.
        pick(main, R.id.btnFromDate, daysAgo(daysAgo, 0, 0));
        click(main, R.id.btnApply);
        assertEquals(main.getString(R.string.date_difference_not_allow_more_then_seven_day),
                ShadowToast.getTextOfLatestToast());

        pick(main, R.id.btnFromDate, daysAgo(1, 0, 0));
        // The end, two days ago, is a day before the start, yesterday.
        pick(main, R.id.btnToDate, daysAgo(2, 0, 0));
        click(main, R.id.btnApply);
        assertEquals(main.getString(R.string.to_date_must_be_grater_then_from_date),
                ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the button that opens a date picker, sets the day and time in it and confirms. */
    protected static void pick(FragmentActivity activity, int button, Calendar when) {
        StandInTest.click(activity, button);
        // Runs the pending transaction so the picker fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DatePickerDialog2.TAG);
        assertNotNull("no date picker", picker);
        Dialog dialog = picker.getDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(when.get(Calendar.YEAR),
                when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = dialog.findViewById(R.id.time_picker);
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm listener update the button and the chosen date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the report table as a user reads them; a cell showing an icon reads "<icon>". */
    protected static List<List<String>> rows(Activity screen) {
        // The fixed first column and the scrolling body are separate layouts, and child i of each
        // is the same row, so both must have the same number of children.
        LinearLayout left = screen.findViewById(R.id.table_left);
        LinearLayout body = screen.findViewById(R.id.table_rows);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < body.getChildCount(); i++) {
            List<String> cells = new ArrayList<>();
            cells.add(cell(left.getChildAt(i)));
            LinearLayout row = (LinearLayout) body.getChildAt(i);
            for (int c = 0; c < row.getChildCount(); c++) cells.add(cell(row.getChildAt(c)));
            rows.add(cells);
        }
        return rows;
    }

    /** The cells of one column, top to bottom. */
    protected static List<String> column(Activity screen, int column) {
        List<String> cells = new ArrayList<>();
        for (List<String> row : rows(screen)) cells.add(row.get(column));
        return cells;
    }

    /** The icon view of a cell. */
    protected static ImageView icon(Activity screen, int row, int column) {
        // Column 0 lives in the fixed layout, so body columns are shifted by one.
        View cell = column == 0 ? ((LinearLayout) screen.findViewById(R.id.table_left)).getChildAt(row)
                : ((LinearLayout) ((LinearLayout) screen.findViewById(R.id.table_rows)).getChildAt(row)).getChildAt(column - 1);
        return cell.findViewById(R.id.cell_icon);
    }

    private static String cell(View cell) {
        TextView text = cell.findViewById(R.id.cell_text);
        ImageView icon = cell.findViewById(R.id.cell_icon);
        // A visible icon wins over any text the cell still holds.
        return icon.getVisibility() == View.VISIBLE ? "<icon>" : text.getText().toString();
    }

    /** Taps the header of a column (0 is the corner over the fixed column). */
    protected static void tapHeader(Activity screen, int column) {
        View header = column == 0 ? screen.findViewById(R.id.table_corner)
                : ((LinearLayout) screen.findViewById(R.id.table_header)).getChildAt(column - 1);
        assertTrue(header.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row (on its fixed first cell). */
    protected static void tapRow(Activity screen, int row) {
        assertTrue(((LinearLayout) screen.findViewById(R.id.table_left)).getChildAt(row).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks a row of a filter list as a tap does. */
    protected static void tick(FragmentActivity activity, int list, int position) {
        // Idles first so the list's adapter is set before the click.
        shadowOf(Looper.getMainLooper()).idle();
        ListView view = activity.findViewById(list);
        // Calls the item-click listener as a tap does; there is no row view to pass.
        view.performItemClick(null, position, position);
    }
}
