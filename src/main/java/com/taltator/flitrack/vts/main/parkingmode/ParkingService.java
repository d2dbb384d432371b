/*
 * A foreground service that polls a backend every 30 seconds for parking violations. onCreate
 * posts the ongoing notification and then starts the poll. Each tick calls fetchParkingViolations,
 * which sends the user id and the stored parking object data to the API. It then marks every
 * returned object as violated in the Room database, and either posts one notification per watched
 * object or opens ParkingViolationActivity. The poll subscription is kept in pollDisposable so
 * that onDestroy can cancel it.
 */
package com.taltator.flitrack.vts.main.parkingmode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import common.base.app.core.network.ApiClient;
import com.taltator.flitrack.vts.remote.ApiResponse;
import common.base.app.core.network.ApiService;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.fcm.NotificationHelper;
import com.taltator.flitrack.vts.models.ParkedObjectBean;
import com.taltator.flitrack.vts.roomdatabase.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ParkingService extends Service {

    private AppPreferences settingsHelper;
    private NotificationHelper notificationHelper;
    /**
     * Handle to the interval subscription; onSubscribe sets it and stopPolling disposes it.
     */
    private Disposable pollDisposable;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only ever started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
        settingsHelper = new AppPreferences(this);
        startForegroundNotification();
        startPolling();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed,
        // possibly with a null intent; the intent is ignored here anyway.
        return START_STICKY;
    }

    private void fetchParkingViolations() {
        // onErrorReturn turns any request failure into ApiResponse.error(), so the stream emits a
        // response instead of ending with an error.
        ApiClient.getInstance(this).create(ApiService.class)
                .requestData("getParkingViolationObjectData",
                        settingsHelper.getUserId(), settingsHelper.getParkingObjectData(), null, null, null, null, null)
                .onErrorReturn(throwable -> ApiResponse.error())
                .flatMap(response -> {
                    // A failed, null or empty response leads to no database write, notification or
                    // screen.
                    if (response.isSuccess() && response.getData() != null && response.getData().size() > 0) {

                        List<Integer> allObjectIds = new ArrayList<>();
                        ArrayList<ParkedObjectBean> violatedObjects = new ArrayList<>();
                        for (ParkedObjectBean object : response.getData()) {
                            allObjectIds.add(object.getObjectId());

                            // Every returned id goes to the database, but only ids found, as
                            // strings, among the stored parking ids count for notifications. For
                            // example, returned ids 7 and 9 with stored ids holding "7" mark both
                            // 7 and 9 as violated but notify only for 7.
                            if (settingsHelper.getParkingObjectIds().contains(String.valueOf(object.getObjectId()))) {
                                violatedObjects.add(object);
                            }
                        }

                        // With subscribeOn(io) and no observeOn, this database write runs on an io
                        // thread rather than the main thread.
                        AppDatabase.getInstance(ParkingService.this).parkingViolationDao().setViolated(allObjectIds, true);

                        // Notifications are posted only while parking watch is active and the app
                        // is in the background. In every other case, including before the watch
                        // starts, the violation screen opens directly.
                        if (AppConstants.parkingWatchStarted && !settingsHelper.isAppInForeground()) {
                            showViolationNotifications(violatedObjects);
                        } else {
                            openParkingViolationScreen();
                        }
                    }
                    return Observable.just(response);
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void showViolationNotifications(ArrayList<ParkedObjectBean> violatedObjects) {
        try {
            for (ParkedObjectBean object : violatedObjects) {
                NotificationCompat.Builder builder = notificationHelper.buildNotification(object.getObjectNumber());
                // The object id is also the notification id, so a repeat violation for the same
                // object replaces its earlier notification instead of adding another.
                notificationHelper.getNotificationManager().notify(object.getObjectId(), builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startForegroundNotification() {
        final String id = "com.taltator.cartrack.vts".concat("_notification_id");
        final String name = "com.taltator.cartrack.vts".concat("_notification_name");

        NotificationCompat.Builder builder;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when it does not exist yet, so later starts reuse the
            // same channel.
            if (notificationManager.getNotificationChannel(id) == null)
                notificationManager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_NONE));
            builder = new NotificationCompat.Builder(this, id);
        } else {
            // Below API 26 NotificationCompat ignores the channel id.
            builder = new NotificationCompat.Builder(this, id);
        }

        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setColor(ContextCompat.getColor(this, R.color.ActionBar))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_message)).build();

        // Runs the service in the foreground under notification id 100, with the notification
        // built above.
        startForeground(100, notification);
    }

    private void openParkingViolationScreen() {
        Intent intent = new Intent(this, ParkingViolationActivity.class);
        // NEW_TASK is needed because a Service context has no task to start the activity into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startPolling() {
        try {
            // An initial delay of 0 fetches at once, then again every 30000 ms. Ticks are
            // delivered on the main thread, while the request itself subscribes on io.
            Observable.interval(0, 30000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            pollDisposable = disposable;
                        }

                        @Override
                        public void onNext(Long tick) {
                            fetchParkingViolations();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPolling() {
        // The null check covers onDestroy running before onSubscribe has stored a handle.
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPolling();
    }
}
