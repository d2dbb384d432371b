/*
 * Builds and shows a date and time picker. Builder collects the options, build copies them into an
 * immutable DatePickerDialog2, and show hands that object to a new PickerFragment. The fragment
 * builds the dialog in code, keeps the tab texts in step with both pickers and switches pages with
 * the tabs. On OK it reads the pickers into one moment, clamps it to the maximum and passes it to
 * the listener; Cancel only closes the dialog.
 */
package com.taltator.flitrack.vts.slideDatePicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.taltator.cartrack.vts.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time picker dialog in two tabs, Date and Time (only Date with setShowDateOnly). The
 * tabs show the chosen date and time; a bar in the indicator colour marks the open tab. OK tells
 * the listener the chosen moment, never later than the maximum date. Built with Builder, shown
 * over the given fragment manager.
 */
public class DatePickerDialog2 {

    /**
     * The tag the fragment is shown under in the fragment manager.
     */
    public static final String TAG = "DatePickerDialog2";
    /** setTheme: dark (as every caller asks) or light. */
    public static final int THEME_DARK = 1;
    /** setPickerMode: the date and time as spinners instead of a calendar and a clock. */
    public static final int MODE_SPINNER = 1;

    private final FragmentManager fragmentManager;
    private final DateSelectListener listener;
    private final Date initialDate;
    private final Date maxDate;
    private final boolean showDateOnly;
    private final boolean is24HourTime;
    private final int theme;
    private final int pickerMode;
    private final int indicatorColor;

    private DatePickerDialog2(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        // A missing initial date becomes the moment build is called.
        initialDate = builder.initialDate != null ? builder.initialDate : new Date();
        maxDate = builder.maxDate;
        showDateOnly = builder.showDateOnly;
        is24HourTime = builder.is24HourTime;
        theme = builder.theme;
        pickerMode = builder.pickerMode;
        indicatorColor = builder.indicatorColor;
    }

    /**
     * The picker travels in a field, not in the fragment's arguments, so a fragment that the
     * system recreates has no picker and closes.
     */
    public void show() {
        PickerFragment fragment = new PickerFragment();
        fragment.picker = this;
        fragment.show(fragmentManager, TAG);
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private DateSelectListener listener;
        private Date initialDate;
        private Date maxDate;
        private boolean showDateOnly;
        private boolean is24HourTime;
        /**
         * The defaults are the dark theme, calendar and clock pickers (pickerMode 0), 12-hour time
         * and no maximum.
         */
        private int theme = THEME_DARK;
        private int pickerMode;
        private int indicatorColor = 0xFF1B9FCF;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(DateSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public Builder setShowDateOnly(boolean showDateOnly) {
            this.showDateOnly = showDateOnly;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setPickerMode(int pickerMode) {
            this.pickerMode = pickerMode;
            return this;
        }

        public Builder setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            return this;
        }

        public DatePickerDialog2 build() {
            return new DatePickerDialog2(this);
        }
    }

    /** The dialog itself. Without its picker (restored by the system) it closes at once. */
    public static class PickerFragment extends DialogFragment {

        private DatePickerDialog2 picker;
        private DatePicker datePicker;
        private TimePicker timePicker;
        private Button dateTab;
        private Button timeTab;
        private View dateIndicator;
        private View timeIndicator;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment has lost its picker, so it closes before any dialog is built
            // from it.
            if (picker == null) dismissAllowingStateLoss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Still returns a plain dialog in that case, so nothing below reads a null picker.
            if (picker == null) return super.onCreateDialog(savedInstanceState);
            // Any value other than THEME_DARK gives the light theme.
            int theme = picker.theme == THEME_DARK ? R.style.Theme_AppCompat_Dialog_Alert
                    : R.style.Theme_AppCompat_Light_Dialog_Alert;
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), theme);
            // The pickers take the dialog's theme, so they read well on its background.
            Context context = builder.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.lay_date_picker_dialog, null);
            Calendar initial = Calendar.getInstance();
            initial.setTime(picker.initialDate);

            boolean spinner = picker.pickerMode == MODE_SPINNER;
            // The spinner form comes from a style passed as the default style resource; otherwise
            // the platform's calendar and clock are used.
            datePicker = spinner ? new DatePicker(context, null, 0, R.style.DatePickerSpinner)
                    : new DatePicker(context);
            // The ids let Android save and restore each picker's state, because views built in
            // code have no id.
            datePicker.setId(R.id.date_picker);
            // The picker keeps days past the maximum from being chosen; the hour and minute are
            // not limited here, and confirm makes up for that.
            if (picker.maxDate != null) datePicker.setMaxDate(picker.maxDate.getTime());
            // Calendar and DatePicker both count months from zero, so the month passes unchanged.
            datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                    initial.get(Calendar.DAY_OF_MONTH));
            datePicker.setOnDateChangedListener((v, year, month, day) -> showTabTexts());

            timePicker = spinner ? new TimePicker(context, null, 0, R.style.TimePickerSpinner)
                    : new TimePicker(context);
            timePicker.setId(R.id.time_picker);
            timePicker.setIs24HourView(picker.is24HourTime);
            timePicker.setHour(initial.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(initial.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener((v, hour, minute) -> showTabTexts());

            LinearLayout pages = view.findViewById(R.id.picker_pages);
            pages.addView(datePicker);
            pages.addView(timePicker);
            dateTab = view.findViewById(R.id.tab_date);
            timeTab = view.findViewById(R.id.tab_time);
            dateIndicator = view.findViewById(R.id.tab_date_indicator);
            timeIndicator = view.findViewById(R.id.tab_time_indicator);
            dateIndicator.setBackgroundColor(picker.indicatorColor);
            timeIndicator.setBackgroundColor(picker.indicatorColor);
            dateTab.setOnClickListener(v -> showPage(true));
            timeTab.setOnClickListener(v -> showPage(false));
            // Date only hides the time tab; the time picker stays added but is never shown,
            // because only its tab would open it.
            if (picker.showDateOnly) view.findViewById(R.id.tab_time_group).setVisibility(View.GONE);
            // Runs after both pickers exist, since the tab texts read both of them through
            // chosenDate.
            showPage(true);
            showTabTexts();

            // OK confirms through the listener; Cancel has no handler and just closes the dialog.
            return builder
                    .setView(view)
                    .setPositiveButton(R.string.ok, (dialog, which) -> confirm())
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        private void showPage(boolean date) {
            datePicker.setVisibility(date ? View.VISIBLE : View.GONE);
            timePicker.setVisibility(date ? View.GONE : View.VISIBLE);
            // The indicators go INVISIBLE rather than GONE, so they keep their space and the tabs
            // do not shift.
            dateIndicator.setVisibility(date ? View.VISIBLE : View.INVISIBLE);
            timeIndicator.setVisibility(date ? View.INVISIBLE : View.VISIBLE);
        }

        private void showTabTexts() {
            Date chosen = chosenDate();
            // English formats keep the tab texts in English whatever the device language. For
            // example, 14:05 shows as 14:05 in 24-hour mode and as 02:05 PM otherwise.
            dateTab.setText(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH).format(chosen));
            timeTab.setText(new SimpleDateFormat(picker.is24HourTime ? "HH:mm" : "hh:mm a", Locale.ENGLISH)
                    .format(chosen));
        }

        /** The picked day; its time from the time tab, or the initial date's time when date only. */
        private Date chosenDate() {
            Calendar calendar = Calendar.getInstance();
            // Starting from the initial date keeps its seconds and milliseconds, and with date
            // only its hour and minute too; setting year, month and day leaves the time untouched.
            calendar.setTime(picker.initialDate);
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            if (!picker.showDateOnly) {
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                calendar.set(Calendar.MINUTE, timePicker.getMinute());
                // With a picked time, seconds and milliseconds are zeroed: an initial 09:41:27
                // with 10:15 picked gives 10:15:00.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
            return calendar.getTime();
        }

        private void confirm() {
            Date chosen = chosenDate();
            // Clamping covers a time later than the maximum on its last allowed day. With the
            // maximum at 10:15:30 and 11:00 picked that day, the listener gets 10:15:30.
            if (picker.maxDate != null && chosen.after(picker.maxDate)) chosen = picker.maxDate;
            // Without a listener the pick is dropped.
            if (picker.listener != null) picker.listener.onDateSelected(chosen);
        }
    }
}
