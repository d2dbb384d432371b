package com.taltator.flitrack.vts.slideDatePicker;

import java.util.Date;

/**
 * Told the date (and time) the user confirmed in a DatePickerDialog2.
 */
public abstract class DateSelectListener {

    /**
     * Called from the OK button, on the main thread.
     */
    public abstract void onDateSelected(Date date);
}
