package com.taltator.flitrack.vts.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.taltator.cartrack.vts.R;

/**
 * The dialog that explains why the app needs a permission before the system asks for it.
 */
public final class PermissionDialogs {

    /** Told when the user accepts the explanation. */
    public interface OnPositiveClickListener {
        void onPositiveClick();
    }

    private PermissionDialogs() {
    }

    /** Shows the title and message with one button; the button closes the dialog and tells the listener. */
    public static void showPermissionDialog(Context context, String title, String message, String button,
                                            boolean cancelable, OnPositiveClickListener listener) {
        // With cancelable true, closing the dialog by back or an outside tap does not tell the
        // listener. With false, the button is the only way to close it.
        new AlertDialog.Builder(context, R.style.MyDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(button, (dialog, which) -> {
                    // Closes the dialog first, then tells the listener. With a null listener it
                    // only closes.
                    dialog.dismiss();
                    if (listener != null) listener.onPositiveClick();
                })
                .show();
    }
}
