package com.taltator.flitrack.vts.extra;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Text helpers of the list screens.
 */
public class CommonUtils {

    /** Shows the text in the view with the characters from start to end in bold red. */
    public static void highlightText(String text, int start, int end, TextView textView) {
        SpannableString spannable = new SpannableString(text);
        // start and end must lie within the text with start <= end, else setSpan throws
        // IndexOutOfBoundsException. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge plain.
        spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
