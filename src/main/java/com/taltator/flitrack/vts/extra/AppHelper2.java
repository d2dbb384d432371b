package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.widget.Toast;

/**
 * Static helpers shared by the screens: messages, dates, locale and list filters.
 */
public class AppHelper2 {

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
