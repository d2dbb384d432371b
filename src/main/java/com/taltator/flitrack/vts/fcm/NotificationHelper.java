/*
 * Parking notifications: the constructor gets the system notification manager and, on Android 8.0
 * and later, registers the high-importance parking channel if it is not there yet.
 * buildNotification then returns a builder on that channel that is not yet shown, and the caller
 * posts it through getNotificationManager.
 */
package com.taltator.flitrack.vts.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.main.parkingmode.ParkingViolationActivity;

/**
 * The parking notifications: one per watched vehicle that left the place it was parked at, on a
 * channel of their own. Tapping one opens the parking alarm.
 */
public class NotificationHelper {

    /**
     * Keep this ID fixed: a new ID makes a new channel, and the user's sound and importance
     * settings stay on the old one.
     */
    private static final String CHANNEL_ID = "com.taltator.cartrack.vts_parking";

    private final Context context;
    private final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; below that, the builder's PRIORITY_HIGH decides how the
        // notification interrupts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.parking_violation), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** The notification that the vehicle with this number has moved. */
    public NotificationCompat.Builder buildNotification(String objectNumber) {
        // Request code 0 and an intent without extras make every notification share one
        // PendingIntent, so each tap opens the same alarm screen; Android 12 and later require
        // FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent openAlarm = PendingIntent.getActivity(context, 0,
                new Intent(context, ParkingViolationActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(ContextCompat.getColor(context, R.color.color_parking_status))
                .setContentTitle(context.getString(R.string.parking_violation))
                .setContentText(context.getString(R.string.parking_violation_message, objectNumber))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(openAlarm)
                .setAutoCancel(true);
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
