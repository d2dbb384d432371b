/*
 * Builds the settings screen: it shows or hides rows based on the OS version, session flags, the
 * build's application id and the screen-rights list, and it opens prebuilt dialogs for port order,
 * alerts, start-up screen and map type. onCreate builds the port, alert, start-up and map dialogs
 * once, before any code touches their radios and switches, and onClick later shows them. The
 * check-change, radio-group and click callbacks write user choices into the session. Server calls
 * for logout, password change and mobile settings go through the view model as enqueued Retrofit
 * calls; only a "SUCCESS" result updates the session or leaves the screen. syncParkingObjects
 * mirrors stored parking violations into the session and starts or stops ParkingService to match.
 */
package com.taltator.flitrack.vts.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.flitrack.vts.remote.DashboardResponse;
import com.taltator.flitrack.vts.extra.AppPreferences;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltator.cartrack.vts.BuildConfig;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.MapTypeAdapter;
import com.taltator.flitrack.vts.adapters.PortSettingAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.extra.LocaleHelper;
import com.taltator.flitrack.vts.extra.MapProvider;
import com.taltator.flitrack.vts.extra.VTSApplication;
import com.taltator.flitrack.vts.main.parkingmode.ParkingMapActivity;
import com.taltator.flitrack.vts.main.parkingmode.ParkingService;
import com.taltator.flitrack.vts.models.MapTypeBean;
import com.taltator.flitrack.vts.roomdatabase.entity.ParkingViolationEntity;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.PasswordEditText;
import com.taltator.flitrack.vts.widgets.touchhelper.DragStartListener;
import com.taltator.flitrack.vts.widgets.touchhelper.ItemMoveCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for the deactivate switch, the dialog switches and
 * checkboxes, every clickable row, the start-up radio group, and drag starts from the port list;
 * each callback dispatches on the view id.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, DragStartListener {

    /**
     * Backs the port dialog's list, and updateMobileSetting serializes its current order into the
     * session after a successful save.
     */
    private PortSettingAdapter portAdapter;
    /**
     * deactivateSwitch comes from the activity layout; the other three come from the alert dialog
     * layout and stay null until showAlertDialog runs.
     */
    private SwitchCompat deactivateSwitch, vibrateSwitch, notificationSwitch, customNotificationSwitch;
    private SwitchCompat soundSwitch;
    /**
     * Taken from the start-up dialog layout, so they are null until showStartUpDialog runs;
     * updatePortVisibility and selectStartUpRadio both rely on that order.
     */
    private AppCompatRadioButton dashboardRadio, statusRadio, liveTrackingRadio;
    private Context context;
    /**
     * Reassigned each time showChangePasswordDialog inflates a new layout, so validation and the
     * show-password checkbox always act on the latest dialog.
     */
    private PasswordEditText oldPasswordField, newPasswordField, retypePasswordField;

    /**
     * The alert, port, start-up and map dialogs are built once in onCreate and shown again on each
     * click; the disconnect and change-password dialogs are created anew each time they open.
     */
    private AlertDialog alertDialog, disconnectDialog, changePasswordDialog, portDialog, startUpDialog, mapDialog;
    /**
     * Set in showPortDialog and used by onStartDrag, so drags only work after the port dialog has
     * been built.
     */
    private ItemTouchHelper itemTouchHelper;
    private MapTypeAdapter mapTypeAdapter;


    @BindView(R.id.panelSupportContact)
    RelativeLayout panelSupportContact;
 @BindView(R.id.linePermission)
    View linePermission;

    @BindView(R.id.panel_parking)
    RelativeLayout panelParking;
    @BindView(R.id.tvStartUp)
    RelativeLayout tvStartUp;

    @BindView(R.id.panelPermission)
    RelativeLayout panelPermission;
    @BindView(R.id.lays_changePass)
    View viewChangePwd;

    @BindView(R.id.lineSupportContact)
    View lineSupportContact;
    @BindView(R.id.lineStartUp)
    View lineStartUp;

    @BindView(R.id.tvAppVersion)
    TextView tvAppVersion;

    /**
     * Comes from the alert dialog layout; it is shown only while custom notifications are on, and
     * tapping it opens the ringtone picker.
     */
    ConstraintLayout notificationLayout;

    /**
     * Shows the title of the chosen notification sound, or nothing when the URI does not resolve
     * to a ringtone.
     */
    TextView ringtoneText;
    private ViewGroup mapSettingView;

    /**
     * Overwritten by the language in a password-change response, then used to decide whether that
     * response's translated message can be shown.
     */
    private String language = "en";

    /**
     * Holds the id picked in the start-up radio group; the Save button sends whatever value it
     * holds, so before any radio is checked it sends "0".
     */
    private String startUpScreen = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // @BindView fields such as panelPermission are null until this call, and they are used a
        // few lines below.
        ButterKnife.bind(this);
        context = this;
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.settings);
        }

        // Created before showPortDialog, which attaches it to the dialog's RecyclerView and to the
        // drag callback.
        portAdapter = new PortSettingAdapter(this, this);
        deactivateSwitch = findViewById(R.id.swDeactivate);
        ViewGroup tv_password_edit = findViewById(R.id.tvChangePass);
        deactivateSwitch.setOnCheckedChangeListener(this);
        tv_password_edit.setOnClickListener(this);
        // This local looks up the same id as the bound tvStartUp field, so later visibility
        // changes through either name affect that row.
        ViewGroup tvStartUp = findViewById(R.id.tvStartUp);
        mapSettingView = findViewById(R.id.vg_map_Setting);
        tvStartUp.setOnClickListener(this);
        ViewGroup tv_port = findViewById(R.id.tvPort);
        tv_port.setOnClickListener(this);
        ViewGroup tvAlert = findViewById(R.id.tvAlert);
        tvAlert.setOnClickListener(this);
        panelPermission.setOnClickListener(this);


        // Runtime permissions arrived with Android 6.0, so the permission row and its divider are
        // shown only from that version up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            panelPermission.setVisibility(View.GONE);
            linePermission.setVisibility(View.GONE);

        } else {
            panelPermission.setVisibility(View.VISIBLE);
            linePermission.setVisibility(View.VISIBLE);

        }

        // && binds tighter than ||, so user type "2" always shows the support row. A normal user
        // sees it only when the support phone or email has at least two characters. For example, a
        // normal user with phone "" and email "a@b" sees it; one with phone "1" and email "" does
        // not.
        if ("2".equals(getSession().getUserType()) || getSession().isNormalUser() && (getSession().getSupportPhone().length() > 1
                || getSession().getSupportEmail().length() > 1)) {
            panelSupportContact.setVisibility(View.VISIBLE);
            lineSupportContact.setVisibility(View.VISIBLE);

        } else {
            panelSupportContact.setVisibility(View.GONE);
            lineSupportContact.setVisibility(View.GONE);
        }
        if (getSession().isPasswordChangeHidden()){
            tv_password_edit.setVisibility(View.GONE);
            viewChangePwd.setVisibility(View.GONE);
        }else {
           tv_password_edit.setVisibility(View.VISIBLE);
            viewChangePwd.setVisibility(View.VISIBLE);
        }
        panelSupportContact.setOnClickListener(this);
        panelParking.setOnClickListener(this);
        // An exception anywhere in this block is logged, and the visibility rules after the
        // failing line are skipped.
        try {
            // Copies the session's screen ids into a new list held in a static field, which the
            // other methods here read for every rights check.
            AppConstants.screenRights = new ArrayList<>(getSession().getScreenInfo());
            findViewById(R.id.vg_map_Setting).setOnClickListener(this);
            // The four dialogs are built here, before the statusRadio check and
            // updatePortVisibility, which both change visibility on views inflated by these
            // dialogs.
            showPortDialog();
            showAlertDialog();
            showStartUpDialog();
            showMapSettingDialog();
            // statusRadio only exists once the start-up dialog has been built
            if (getSession().getPackageName().equalsIgnoreCase("com.taltator.tracknovate.vts")
                    && getSession().getAppId() == 100) {
                statusRadio.setVisibility(View.GONE);
            }
            // Without right "1824" only the change-password row is hidden; its divider keeps the
            // visibility set just above.
            if (!AppConstants.screenRights.contains("1824")) {
                tv_password_edit.setVisibility(View.GONE);

            }
            // The start-up row shows if any one of these six ids is present; an id such as "2032"
            // on its own does not show it.
            if (!AppConstants.screenRights.contains("1258")
                    && !AppConstants.screenRights.contains("1694")
                    && !AppConstants.screenRights.contains("1697")
                    && !AppConstants.screenRights.contains("1749")
                    && !AppConstants.screenRights.contains("1475")
                    && !AppConstants.screenRights.contains("1243")) {
                tvStartUp.setVisibility(View.GONE);
                lineStartUp.setVisibility(View.GONE);
            } else {
                tvStartUp.setVisibility(View.VISIBLE);
                lineStartUp.setVisibility(View.VISIBLE);
            }

            // Hides the radios, port row and map row that the rights list does not cover; the
            // rules after it can hide more rows but never show them.
            updatePortVisibility();
            // The variant checks use the build's application id and run last, so they override the
            // rights-based visibility set above.
            if (ScreenHelper.isRetailVariant(BuildConfig.APPLICATION_ID)
                    || ScreenHelper.isPersonalTrackerVariant(BuildConfig.APPLICATION_ID)){
                tvStartUp.setVisibility(View.GONE);
                findViewById(R.id.line_start_up).setVisibility(View.GONE);
                findViewById(R.id.view_port).setVisibility(View.GONE);
                findViewById(R.id.tvPort).setVisibility(View.GONE);

            }

            if (ScreenHelper.isAssetTagVariant(BuildConfig.APPLICATION_ID)){
                findViewById(R.id.tvPort).setVisibility(View.GONE);
                findViewById(R.id.tvStartUp).setVisibility(View.GONE);
                findViewById(R.id.tvStartUp).setVisibility(View.GONE);
                findViewById(R.id.view_port).setVisibility(View.GONE);
                findViewById(R.id.view_change_pwd).setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("rrrrrrrrrrrrrr", e.getMessage());
        }

        // Runs outside the try block, so the version label is set even when the rights setup
        // fails.
        showAppVersion();
        // AppConstants.screenRights is read outside the try block, so this line depends on the list
        // having been set earlier in onCreate or before this activity started.
        Log.e("setting", savedInstanceState + "\nsize=" + AppConstants.screenRights.size());

        // Registers a LiveData observer tied to this activity's lifecycle, so the parking sync
        // runs again on every change to the violation table while the screen is active.
        syncParkingObjects();
        // Clears the stored last route each time this screen is created.
        getSession().setLastRoute("");
    }

    /**
     * Opened when the deactivate switch is turned on. Each path that does not log out turns the
     * switch back off, so the switch always reads off unless a logout is in progress.
     */
    private void showDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);

        builder.setCancelable(false);
        builder.setTitle(R.string.disconnect);
        builder.setMessage(R.string.are_you_want_to_dicconnect);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            // Connectivity is checked when the user confirms, not when the dialog opens.
            if (isConnected()) {
                logout();
            } else {
                showNetworkError();
                // Turning the switch off calls onCheckedChanged with false, and that branch does
                // nothing, so the dialog does not reopen.
                deactivateSwitch.setChecked(false);
            }
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            dialog.dismiss();
            deactivateSwitch.setChecked(false);
        });
        disconnectDialog = builder.create();
        disconnectDialog.show();


    }

    /**
     * Shows progress and enqueues the logout request. The callbacks hide progress again, and on
     * success they tear down local state and restart at the Activation screen.
     */
    private void logout() {
        setProgressVisible(true);
        try {
            // The fixed strings and the 0 are sent with the logout request as given, together with
            // the user's name and id.
            getViewModel().
                    logout("doLogout",
                            getSession().getUserName(),
                            "VTS",
                            getSession().getUserId(),
                            "Logout",
                            "0",
                            "Overview",
                            0,
                            getSession().getUserId())
                    .enqueue(new Callback<DashboardResponse>() {
                        @Override
                        public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                            setProgressVisible(false);
                            Log.e("Logout", "" + response.body());
                            try {
                                final DashboardResponse logoutResponse = response.body();

                                if (logoutResponse != null) {
                                    // Only the exact string "SUCCESS" counts as success. A null
                                    // result throws inside this try, and the catch below only logs
                                    // it.
                                    if (logoutResponse.result.equals("SUCCESS")) {
                                        if (disconnectDialog != null && disconnectDialog.isShowing()) {
                                            disconnectDialog.dismiss();
                                        }

                                        // Checked before clearSession, because this flag is read
                                        // from the session that is about to be cleared.
                                        if (getSession().isParkingEnabled()) {
                                            stopParkingService();
                                        }

                                        // Deletes the stored violations on an IO thread without
                                        // waiting, so the session clearing and navigation below go
                                        // ahead at once.
                                        Observable.fromCallable(() -> {
                                            return getDatabase().parkingViolationDao().deleteAll();
                                        }).subscribeOn(Schedulers.io())
                                                .subscribe();

                                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                                        // Both session stores are cleared, so no login data is
                                        // left behind for the next start.
                                        getSession().clearSession();
                                        AppPreferences.getInstance(SettingActivity.this).clearSession();

                                        try {

                                            // Resets the app locale to the device's system
                                            // language, so the next screen no longer uses the
                                            // logged-out user's language.
                                            String languageToLoad = Resources.getSystem().getConfiguration().locale.getLanguage();
                                            new LocaleHelper().setLocale(context, languageToLoad);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Finishes the main screen as well as this one, so Back
                                        // from Activation cannot return to a logged-in screen.
                                        MainActivity.getInstance().finish();
                                        startActivity(new Intent(SettingActivity.this, Activation.class));
                                        finish();


                                    } else {
                                        // A non-success result or an empty body turns the switch
                                        // back off, so the user can try again.
                                        showMessage(getString(R.string.try_again));
                                        deactivateSwitch.setChecked(false);
                                    }
                                } else {
                                    showMessage(getString(R.string.oops_something_wrong_server));
                                    deactivateSwitch.setChecked(false);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Call<DashboardResponse> call, Throwable t) {
                            setProgressVisible(false);
                            showMessage(getString(R.string.oops_something_wrong_server));
                            deactivateSwitch.setChecked(false);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First clears a stored start-up id that the rights list no longer grants. An id of 1 picks
     * the first allowed group in order: dashboard, status, live tracking. Any other id is matched
     * to its radio, and an id with no match leaves the group as it was. Checking a radio fires the
     * group listener, which sets startUpScreen. For example, a stored 1694 with rights containing
     * both 1258 and 1694 checks dashboardRadio, and startUpScreen becomes "1258".
     */
    private void selectStartUpRadio() {
        if (!AppConstants.screenRights.contains("" + getSession().getStartupScreenId())) {
            getSession().clearStartupScreen();
        }
        if (getSession().getStartupScreenId() == 1) {
            if (AppConstants.screenRights.contains("1258")
                    || AppConstants.screenRights.contains("1694")
                    || AppConstants.screenRights.contains("1697")
                    || AppConstants.screenRights.contains("1749")) {
                dashboardRadio.setChecked(true);
            } else if (AppConstants.screenRights.contains("1243")) {
                statusRadio.setChecked(true);
            } else if (AppConstants.screenRights.contains("1475") || AppConstants.screenRights.contains("2032")) {
                liveTrackingRadio.setChecked(true);
            }

        } else {
            switch (getSession().getStartupScreenId() + "") {
                case "1258":
                case "1694":
                case "1697":
                case "1749":

                    dashboardRadio.setChecked(true);
                    break;
                case "1243":
                    statusRadio.setChecked(true);
                    break;
                case "2032":
                case "1475":
                    liveTrackingRadio.setChecked(true);
                    break;
                default:


            }
        }


    }

    /**
     * For a non-empty violation list, builds an id list and a JSON array with one object per
     * violation, for example {"object_id":"12","lat":"23.1","lon":"72.5","imei_no":...}. Both go
     * into the session, parking is marked enabled, and the service is started. A null or empty
     * list turns parking off only if it was enabled.
     */
    private void syncParkingObjects() {
        getDatabase().parkingViolationDao().getAllViolations().observe(this, violations -> {
            if (violations != null && violations.size() > 0) {

                ArrayList<String> ids = new ArrayList<>();

                JSONArray jsonArray = new JSONArray();

                // If a JSONException occurs partway, the entries built before it are kept, and the
                // session and service are still updated with them.
                try {
                    for (ParkingViolationEntity entity : violations) {
                        ids.add(String.valueOf(entity.getObjectId()));
                        JSONObject object = new JSONObject();
                        object.put("object_id", String.valueOf(entity.getObjectId()));
                        object.put("lat",String.valueOf(entity.getLat()));
                        object.put("lon",String.valueOf(entity.getLon()));
                        object.put("imei_no",entity.getImeiNo());
                        jsonArray.put(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                getSession().setParkingObjectIds(ids);

                getSession().setParkingJson(jsonArray.toString());

                getSession().setParkingEnabled(true);

                // Runs on every non-empty emission, so the service start request is repeated
                // whenever the table changes.
                startParkingService();

            } else {

                // The guard keeps an empty table from stopping the service or touching the session
                // when parking is already off.
                if (getSession().isParkingEnabled()) {

                    getSession().getParkingObjectIds().clear();

                    getSession().setParkingJson(null);

                    stopParkingService();

                    getSession().setParkingEnabled(false);
                }
            }
        });
    }

    private void showAppVersion() {
        // Builds the label by concatenation, giving "V 2.6.19".
        tvAppVersion.setText("V".concat(" ").concat("2.6.19"));
    }

    /**
     * Opens the system ringtone picker for notification sounds. The device's current default
     * notification sound is preselected, the silent choice is hidden and the default entry is
     * shown. The result returns to onActivityResult under request code 999.
     */
    private void pickRingtone() {
        Uri currentUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentUri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        startActivityForResult(intent, 999);
    }

    /**
     * Copies the session's notification flags onto the alert dialog's switches. onClick detaches
     * the switch listeners before calling this, so these setChecked calls do not write back to the
     * session. When notifications are off, every sub-switch is unchecked and disabled and the
     * ringtone row is hidden, whatever the sub-flags hold.
     */
    private void refreshNotificationSettings() {

        // The stored ringtone string is parsed as given. getRingtone returns null for a URI it
        // cannot resolve, and no name is shown then.
        Uri currentUri = Uri.parse(getSession().getRingtoneUri());
        Ringtone ringtone = RingtoneManager.getRingtone(this, currentUri);
        String toneName = ringtone != null ? ringtone.getTitle(this) : "";
        ringtoneText.setText(toneName);

        if (getSession().isCustomNotificationEnabled()) {
            customNotificationSwitch.setChecked(true);
            notificationLayout.setVisibility(View.VISIBLE);
        } else {
            customNotificationSwitch.setChecked(false);
            notificationLayout.setVisibility(View.GONE);
        }

        if (getSession().isSoundEnabled()) {
            soundSwitch.setChecked(true);
        } else {
            soundSwitch.setChecked(false);
        }

        if (getSession().isVibrateEnabled()) {
            vibrateSwitch.setChecked(true);
        } else {
            vibrateSwitch.setChecked(false);
        }

        if (getSession().isNotificationEnabled()) {
            notificationSwitch.setChecked(true);
        } else {
            soundSwitch.setEnabled(false);
            vibrateSwitch.setEnabled(false);
            soundSwitch.setChecked(false);
            vibrateSwitch.setChecked(false);
            notificationSwitch.setChecked(false);
            customNotificationSwitch.setChecked(false);
            customNotificationSwitch.setEnabled(false);
            notificationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The dashboard radio shows only when one of the four dashboard ids is present. Without 1243
     * and 1475, the status radio, the port row and the alert divider are hidden. Without 1475, the
     * live-tracking radio and the map-setting row are hidden. An exception, for example from a
     * radio that has not been inflated, is only logged.
     */
    private void updatePortVisibility() {
        try {
            if (AppConstants.screenRights.contains("1258") || AppConstants.screenRights.contains("1694") || AppConstants.screenRights.contains("1697") || AppConstants.screenRights.contains("1749")) {
                dashboardRadio.setVisibility(View.VISIBLE);
            } else {
                dashboardRadio.setVisibility(View.GONE);
            }

            // The empty branch leaves these views as they are when either right is present.
            if (AppConstants.screenRights.contains("1243") || AppConstants.screenRights.contains("1475")) {

            } else {
                statusRadio.setVisibility(View.GONE);
                findViewById(R.id.tvPort).setVisibility(View.GONE);
                findViewById(R.id.view_alert).setVisibility(View.GONE);
            }


            if (!AppConstants.screenRights.contains("1475")) {
                liveTrackingRadio.setVisibility(View.GONE);
                mapSettingView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * From Android 8.0 a service started from the app must be started as a foreground service, so
     * the platform call is chosen by version.
     */
    private void startParkingService() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(new Intent(this, ParkingService.class));
        else
            startService(new Intent(this, ParkingService.class));
    }

    private void stopParkingService() {
        stopService(new Intent(this, ParkingService.class));
    }

    /**
     * Sends the stored session password together with the typed old and new passwords. On success,
     * the user is logged out to the login screen so they can sign in with the new password.
     */
    private void changePassword(String oldPassword, String newPassword) {


        try {
            setProgressVisible(true);

            getViewModel().changePassword("changePassword",
                    getSession().getUserName(),
                    getSession().getPassword(),
                    oldPassword,
                    newPassword,
                    "Update",
                    "0",
                    "Detail",
                    getSession().getUserName(),
                    getSession().getUserId())
                    .enqueue(new Callback<DashboardResponse>() {
                        @Override
                        public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                            setProgressVisible(false);
                            try {
                                DashboardResponse passwordResponse = response.body();

                                if (passwordResponse != null) {


                                    // The language is stored even when the change fails, because
                                    // the error branch below uses it to choose which message to
                                    // show.
                                    if (passwordResponse.language != null)
                                        language = passwordResponse.language;

                                    if (passwordResponse.result.equals("SUCCESS")) {
                                        if (changePasswordDialog != null && changePasswordDialog.isShowing()) {
                                            changePasswordDialog.dismiss();

                                        }

                                        try {
                                            String languageToLoad = Resources.getSystem().getConfiguration().locale.getLanguage();
                                            new LocaleHelper().setLocale(context, languageToLoad);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Stored credentials are cleared, and both this screen and
                                        // the main screen are finished before the login screen
                                        // opens.
                                        getSession().clearCredentials();
                                        finish();
                                        MainActivity.getInstance().finish();
                                        openActivity(LoginActivity.class);
                                        showMessage(getString(R.string.password_change_successfully));

                                    } else {
                                        // Falls back to the plain server message unless the
                                        // response language is supported and a translated message
                                        // was sent.
                                        String msg = passwordResponse.message;
                                        if (ScreenHelper.isLocaleAvailable(language) && passwordResponse.translatedMessage != null) {
                                            msg = passwordResponse.translatedMessage;
                                        }


                                        showMessage(msg);
                                    }
                                } else {
                                    showMessage(getString(R.string.oops_something_wrong_server));
                                }

                            } catch (Exception e) {
                                // An exception while handling the response, such as a null result
                                // field, shows the generic text "error".
                                showMessage("error");
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Call<DashboardResponse> call, Throwable t) {
                            setProgressVisible(false);
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends one key/value pair to the server. On success the key decides what happens: "port_info"
     * stores the adapter's serialized port order and closes the port dialog, and any other key
     * stores startUpScreen (not the value argument) and closes the start-up dialog. The session
     * changes only after the server reports success, so a failed save leaves the dialog open with
     * the old stored value.
     */
    private void updateMobileSetting(String key_name, String value) {
        try {
            setProgressVisible(true);

            getViewModel().requestMobileSettings("setMobilesetting",
                    getSession().getUserName(),
                    key_name,
                    value,
                    "Update",
                    "0",
                    "Detail",
                    getSession().getUserName(),
                    getSession().getUserId())
                    .enqueue(new Callback<DashboardResponse>() {
                        @Override
                        public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                            setProgressVisible(false);
                            try {
                                DashboardResponse settingResponse = response.body();

                                if (settingResponse != null) {

                                    if (settingResponse.result.equals("SUCCESS")) {
                                        Log.e("Success : ", "Success port update");
                                        if (key_name.equalsIgnoreCase("port_info")) {
                                            // The order is serialized again from the adapter at
                                            // this point instead of reusing the string that was
                                            // sent.
                                            getSession().setPortOrder(portAdapter.serializePorts());
                                            portDialog.dismiss();
                                            showMessage(getString(R.string.port_save_successfully));
                                        } else {
                                            getSession().setStartupScreen(startUpScreen);
                                            startUpDialog.dismiss();
                                            showMessage(getString(R.string.startup_screen_changed_successfully));
                                        }


                                    } else {
                                        showMessage(getString(R.string.oops_something_wrong_server));
                                    }
                                } else {
                                    showMessage(getString(R.string.oops_something_wrong_server));
                                }

                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Call<DashboardResponse> call, Throwable t) {
                            setProgressVisible(false);
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks the fields in order and shows the first problem found: empty old password (trimmed),
     * empty new or retype field (not trimmed), mismatch after trimming, then spaces. For example,
     * new "abc1 " and retype "abc1" pass the mismatch check because both trim to "abc1". Only when
     * every check passes and the device is online is the trimmed retype value sent as the new
     * password.
     */
    public void validatePasswordChange() {


        if (oldPasswordField.getText().toString().trim().equals("")) {
            showMessage(getString(R.string.please_enter_old_password));

        } else if (newPasswordField.getText().toString().equals("")) {
            showMessage(getString(R.string.please_enter_new_password));

        } else if (retypePasswordField.getText().toString().equals("")) {
            showMessage(getString(R.string.please_retype_new_password));

        } else if (!newPasswordField.getText().toString().trim().
                equals(retypePasswordField.getText().toString().trim())) {
            showMessage(getString(R.string.retype_password_doesn_match));
        } else if (!ScreenHelper.containsSpace(newPasswordField) && !ScreenHelper.containsSpace(retypePasswordField)) {
            try {
                ScreenHelper.hideKeyboard(context, oldPasswordField);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isConnected()) {
                changePassword(oldPasswordField.getText().toString().trim(), retypePasswordField.getText().toString().trim());
            } else {
                showNetworkError();
            }
        } else {
            showMessage(getString(R.string.space_not_allowed_in_password));
        }


    }

    /**
     * Inflates a new layout on each call and rebinds the three password fields. The dialog's
     * buttons are given null listeners in the builder and replaced in the show listener, so a tap
     * does not close the dialog automatically, and it stays open when validation fails.
     */
    public void showChangePasswordDialog() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);

            LayoutInflater inflater = LayoutInflater.from(context);


            final View dialogLayout = inflater.inflate(R.layout.dialog_change_password, null);

            builder.setPositiveButton(R.string.apply, null);

            builder.setNegativeButton(R.string.cancel, null);

            builder.setView(dialogLayout);
            builder.setCancelable(false);


            oldPasswordField = dialogLayout.findViewById(R.id.txtOldPass);
            newPasswordField = dialogLayout.findViewById(R.id.txtNewPass);
            retypePasswordField = dialogLayout.findViewById(R.id.reyTypeNewPass);

            Button btn_apply = dialogLayout.findViewById(R.id.btnSavePass);
            Button btn_cancel = dialogLayout.findViewById(R.id.btnCanPass);
            AppCompatCheckBox mCBoxShowPwd = dialogLayout.findViewById(R.id.chShowPassword);
            // This checkbox shares the activity's onCheckedChanged, which switches all three
            // fields between masked and plain text.
            mCBoxShowPwd.setOnCheckedChangeListener(this);

            btn_apply.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);


            changePasswordDialog = builder.create();


            if (oldPasswordField.length() > 0 || retypePasswordField.length() > 0 || newPasswordField.length() > 0) {
                oldPasswordField.setCursorVisible(true);
                oldPasswordField.setText("");
                newPasswordField.setText("");
                retypePasswordField.setText("");

            }

            // getButton only returns the buttons once the dialog is shown, so the click handlers
            // are attached inside the show listener.
            changePasswordDialog.setOnShowListener(dialog -> {

                Button apply = changePasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                apply.setOnClickListener(view -> {
                     validatePasswordChange();
                });

                Button cancel = changePasswordDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancel.setOnClickListener(view -> {
                    try {

                        ScreenHelper.hideKeyboard(context, oldPasswordField);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    changePasswordDialog.dismiss();
                });
            });

            changePasswordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 999 && resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                String uriString = uri.toString();
                getSession().setRingtoneUri(uriString);
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                String toneName = ringtone != null ? ringtone.getTitle(this) : "";
                ringtoneText.setText(toneName);
                Log.e("ringtone", uriString + "\t" + toneName);
            }
        }
    }

    /**
     * Builds the alert dialog and captures its switches but does not show it. onClick shows the
     * dialog, loads the session flags and only then attaches the switch listeners.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.dialog_alert, null);
        builder.setCancelable(false);
        soundSwitch = dialogLayout.findViewById(R.id.swSound);
        customNotificationSwitch = dialogLayout.findViewById(R.id.swCustomNotification);
        ringtoneText = dialogLayout.findViewById(R.id.tv_ringtone);
        vibrateSwitch = dialogLayout.findViewById(R.id.swVibrate);
        notificationSwitch = dialogLayout.findViewById(R.id.swNotification);
        notificationLayout = dialogLayout.findViewById(R.id.lay_change_notification);
        builder.setPositiveButton(R.string.close, null);
        builder.setView(dialogLayout);

        alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog -> {

            Button close = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            close.setOnClickListener(view -> alertDialog.dismiss());
        });
    }


    /**
     * Builds the map dialog: the traffic checkbox starts from the session value, and the map-type
     * list is filled from the session's JSON. Picking a type sets the map provider (id 1 for
     * Google, any other for OSM), stores the chosen bean and the full list with only matching ids
     * marked as default, and sets RESULT_OK for the calling screen.
     */
    public void showMapSettingDialog() {
        boolean trafficEnable = getSession().isTrafficEnabled();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.dialog_map_setting, null);
        builder.setCancelable(false);
        AppCompatCheckBox trafficCheckBox = dialogLayout.findViewById(R.id.chk_traffic);
        RecyclerView mapTypeList = dialogLayout.findViewById(R.id.rvMapType);
        mapTypeList.setLayoutManager(new LinearLayoutManager(this));
        mapTypeAdapter = new MapTypeAdapter();
        mapTypeList.setAdapter(mapTypeAdapter);
        trafficCheckBox.setChecked(trafficEnable);
        trafficCheckBox.setOnCheckedChangeListener(this);

        builder.setPositiveButton(R.string.close, null);
        builder.setView(dialogLayout);
        mapDialog = builder.create();


        mapDialog.setOnShowListener(dialog -> {

            Button close = mapDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            close.setOnClickListener(view -> mapDialog.dismiss());
        });



        // A null or empty JSON string leaves the adapter without any map types.
        if (getSession().getMapTypeJson()!=null && !getSession().getMapTypeJson().equalsIgnoreCase("")){

            // The TypeToken keeps the generic element type, so Gson builds MapTypeBean objects
            // rather than plain maps.
            Type type = new TypeToken<ArrayList<MapTypeBean>>() {
            }.getType();

            Gson gson = new Gson();

            ArrayList<MapTypeBean> mapTypes = gson.fromJson(getSession().getMapTypeJson(),type);
            mapTypeAdapter.loadMapTypes(mapTypes);

        }

        mapTypeAdapter.setOnMapTypeSelected((position,selectedBean)->{

            if (selectedBean.getMapId()==1){
                VTSApplication.instance.setMapProvider(MapProvider.MAP_PROVIDER_GOOGLE);
            }else {
                VTSApplication.instance.setMapProvider(MapProvider.MAP_PROVIDER_OSM);
            }
            Gson gson = new Gson();
            String selected = gson.toJson(selectedBean);

            getSession().setSelectedMapType(selected);
            getSession().setMapType(1);

            List<MapTypeBean> mapTypes = mapTypeAdapter.getMapTypes();
            for (MapTypeBean mapBean:mapTypes){
                // Marks every entry whose id equals the selected id as default and clears the flag
                // on all others before the list is saved.
                mapBean.setDefaultMap(mapBean.getMapId()==selectedBean.getMapId());
            }

            String json = gson.toJson(mapTypeAdapter.getMapTypes());
            getSession().setMaps(json);
            setResult(RESULT_OK);
            mapTypeAdapter.notifyDataSetChanged();



            return null;
        });


    }
    /**
     * Builds the start-up dialog without showing it. The radio group reports changes to this
     * activity, which updates startUpScreen, and Save sends that value under the "startupscreen"
     * key. The dialog closes only after the server reports success.
     */
    public void showStartUpDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);

        LayoutInflater inflater = LayoutInflater.from(context);


        final View dialogLayout = inflater.inflate(R.layout.dialog_start_up, null);

        builder.setCancelable(false);
        RadioGroup startUpRadio = dialogLayout.findViewById(R.id.rgStartUp);
        startUpRadio.setOnCheckedChangeListener(this);

        dashboardRadio = dialogLayout.findViewById(R.id.rbDashboard);
        liveTrackingRadio = dialogLayout.findViewById(R.id.rbLiveTracking);
        statusRadio = dialogLayout.findViewById(R.id.rbStatus);
        builder.setNegativeButton(R.string.close, null);
        builder.setPositiveButton(R.string.save, null);

        builder.setView(dialogLayout);
        startUpDialog = builder.create();
        startUpDialog.setOnShowListener(dialog -> {

            Button close = startUpDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            close.setOnClickListener(view -> startUpDialog.dismiss());

            Button save = startUpDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            save.setOnClickListener(view -> {
                updateMobileSetting("startupscreen", startUpScreen);

            });
        });

    }


    /**
     * Builds the port dialog around the shared adapter, with ItemMoveCallback and ItemTouchHelper
     * handling drag reordering. The note is hidden without right 1243. Apply sends the serialized
     * order only when online and does nothing otherwise. The dialog stays open until a save
     * succeeds or the user cancels.
     */
    public void showPortDialog() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogLayout = inflater.inflate(R.layout.dialog_setting, null);

            builder.setPositiveButton(R.string.apply, null);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.settings));
            RecyclerView rcv = dialogLayout.findViewById(R.id.rv_ports);
            rcv.setHasFixedSize(true);
            rcv.setAdapter(portAdapter);
            rcv.setLayoutManager(new LinearLayoutManager(this));
            ItemMoveCallback callback = new ItemMoveCallback(portAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(rcv);

            if (!AppConstants.screenRights.contains("1243"))
                dialogLayout.findViewById(R.id.tv_port_note).setVisibility(View.GONE);

            portDialog = builder.create();

            portDialog.setOnShowListener(dialog -> {

                Button apply = portDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                apply.setOnClickListener(view -> {
                    Log.e("CHECKDE_ITEM", portAdapter.serializePorts());

                    if (isConnected()) {
                        updateMobileSetting("port_info", portAdapter.serializePorts());

                    }
                });

                Button cancel = portDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancel.setOnClickListener(view -> {

                    portDialog.dismiss();
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.swDeactivate:
                // Only turning the switch on reacts; the off calls made while resetting the switch
                // after the disconnect dialog fall through.
                if (isChecked) {
                    showDisconnectDialog();
                }
                break;
            case R.id.chShowPassword:

                if (!isChecked) {
                    // hide password
                    oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    retypePasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {
                    // show password
                    oldPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    retypePasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }


                break;
            case R.id.swSound:
                getSession().setSoundEnabled(isChecked);
                break;
            case R.id.swVibrate:
                getSession().setVibrateEnabled(isChecked);
                break;
            case R.id.swNotification:
                // While the listeners are attached, each setChecked below calls this method again,
                // so the sound, vibrate and custom-notification flags in the session follow the
                // master switch. They are written before the notification flag itself.
                if (isChecked) {
                    soundSwitch.setEnabled(true);
                    vibrateSwitch.setEnabled(true);
                    customNotificationSwitch.setEnabled(true);
                    soundSwitch.setChecked(true);
                    vibrateSwitch.setChecked(true);
                    customNotificationSwitch.setChecked(true);

                } else {
                    soundSwitch.setEnabled(false);
                    vibrateSwitch.setEnabled(false);
                    customNotificationSwitch.setEnabled(false);
                    soundSwitch.setChecked(false);
                    vibrateSwitch.setChecked(false);
                    customNotificationSwitch.setChecked(false);
                }
                getSession().setNotificationEnabled(isChecked);
                break;
            case R.id.chk_traffic:
                getSession().setTrafficEnabled(isChecked);
                break;
            case R.id.swCustomNotification:
                getSession().setCustomNotification(isChecked);
                // The ringtone row is visible only while custom notifications are on.
                if (isChecked)
                    notificationLayout.setVisibility(View.VISIBLE);
                else
                    notificationLayout.setVisibility(View.GONE);
                break;

        }


    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {

            case R.id.rbDashboard:
                if (AppConstants.screenRights.contains("1258")) {
                    startUpScreen = "1258";
                } else if (AppConstants.screenRights.contains("1694")) {
                    startUpScreen = "1694";
                } else if (AppConstants.screenRights.contains("1697")) {
                    startUpScreen = "1697";
                } else if (AppConstants.screenRights.contains("1749")) {
                    startUpScreen = "1749";
                }
                break;


            case R.id.rbLiveTracking:
                if (AppConstants.screenRights.contains("2032")) {
                    startUpScreen = "2032";
                } else if (AppConstants.screenRights.contains("1475")) {
                    startUpScreen = "1475";
                }

                break;

            case R.id.rbStatus:

                startUpScreen = "1243";
                break;
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lay_change_notification:
                pickRingtone();
                break;
            case R.id.vg_map_Setting:
                mapDialog.show();
                break;
            case R.id.tvStartUp:
                // The radio is preselected before showing, so startUpScreen holds the current
                // choice even if the user saves without touching a radio.
                selectStartUpRadio();
                startUpDialog.show();
                break;
            case R.id.tvAlert:

                // Listeners are removed while refreshNotificationSettings loads the switches, so
                // loading does not write to the session or trigger the master switch's cascade.
                // They are attached again afterwards.
                soundSwitch.setOnCheckedChangeListener(null);
                vibrateSwitch.setOnCheckedChangeListener(null);
                notificationSwitch.setOnCheckedChangeListener(null);
                customNotificationSwitch.setOnCheckedChangeListener(null);

                alertDialog.show();

                refreshNotificationSettings();

                soundSwitch.setOnCheckedChangeListener(this);
                vibrateSwitch.setOnCheckedChangeListener(this);
                notificationSwitch.setOnCheckedChangeListener(this);
                customNotificationSwitch.setOnCheckedChangeListener(this);
                notificationLayout.setOnClickListener(this);

                break;
            case R.id.tvChangePass:
                showChangePasswordDialog();
                break;
            case R.id.tvPort:
                // Reloads the stored order each time the dialog opens, so a reorder that was never
                // applied is discarded.
                portAdapter.loadPortOrder(getSession().getPortOrder());
                portDialog.show();
                break;

            case R.id.panelSupportContact:
                if (isConnected()) {
                    // User type "2" opens the full support screen and a normal user opens the
                    // simpler one; any other user gets no response from the tap.
                    if ("2".equals(getSession().getUserType()))

                        openActivity(SupportContactActivity.class);
                    else if (getSession().isNormalUser())
                        openActivity(SupportNormalUserActivity.class);


                } else {
                    showNetworkError();
                }
                break;

            case R.id.panel_parking:
                if (isConnected()){
                    // The static flag is set before ParkingMapActivity opens.
                    AppConstants.parkingWatchStarted = true;
                    openActivity(ParkingMapActivity.class);
                }else {
                    showNetworkError();
                }
                break;
            case R.id.panelPermission:
                openActivity(PermissionActivity.class);
                break;
        }
    }
}
