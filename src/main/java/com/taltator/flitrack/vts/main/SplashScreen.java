/*
 * Runs the app's start-up sequence on every resume. It first checks for network and asks the Play
 * in-app update service whether an update is pending, then either starts the immediate update flow
 * or moves on. A stored login is renewed at once by posting the saved user name, password, push
 * token and device id through the view model's doLogin observable. The work runs on an IO thread
 * and the reply is handled on the main thread, where its status string picks between storing the
 * session and opening MainActivity, a blocking dialog, a store-update dialog, or a failure
 * message. Without a stored login, the login or activation screen opens after three seconds.
 */
package com.taltator.flitrack.vts.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import butterknife.ButterKnife;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.LoginDetail;
import com.taltator.flitrack.vts.models.LoginDetailUserRights;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.util.ArrayList;

public class SplashScreen extends BaseActivity {

    /**
     * Created only when the network is up, and kept in a field so the success listener can start
     * the update flow with the same instance.
     */
    private AppUpdateManager updateManager;
    /**
     * Main-thread handler whose only posted task is the delayed move to the login or activation
     * screen, so onPause can cancel exactly that.
     */
    private final Handler handler = new Handler();

    /**
     * Logo view filled in by the view binding in onCreate; startNextScreen swaps its image for one
     * package name.
     */
    ImageView splashProgress;

    /**
     * Called from onResume and from the no-internet dialog's retry button. An available update
     * with the immediate type allowed launches the update flow with request code 1001, whose
     * result onActivityResult handles. Every other answer of the check, including a failed check,
     * calls startNextScreen.
     */
    private void checkAppUpdate() {
        if (isInternetAvailable()) {
            updateManager = AppUpdateManagerFactory.create(this);
            // The check is asynchronous; the listeners run later on the main thread, and a failed
            // check goes on as without an update.
            updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // an update is available or already in progress: start the immediate update flow
                if (appUpdateInfo.updateAvailability() == 2 ||
                        appUpdateInfo.updateAvailability() == 3) {
                    // If the immediate type is not allowed, the app goes on as without an update.
                    if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                        try {
                            // The result comes back to onActivityResult under request code 1001,
                            // which then closes this screen.
                            updateManager.startUpdateFlowForResult(appUpdateInfo, 1, SplashScreen.this, 1001);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        startNextScreen();
                    }
                } else {
                    startNextScreen();
                }
            }).addOnFailureListener(e -> startNextScreen());
        } else {
            // Nothing else runs until the user retries from the dialog, or onResume fires again
            // after coming back from the system settings.
            showNoInternetDialog();
        }
    }

    /**
     * Only reached for a user with a stored login. A missing or empty server URL stops here with a
     * support toast and leaves the splash screen showing. No network shows a message rather than
     * the dialog that checkAppUpdate uses.
     */
    private void validateAndLogin() {
        if (isInternetAvailable()) {
            if (getHelper().getServerUrl() != null && !getHelper().getServerUrl().equals("")) {
                performLogin();
            } else {
                showToast("Please Contact support team");
            }
        } else {
            showNoInternetMessage();
        }
    }

    /**
     * Re-authenticates with the credentials kept by the helper and turns the reply into stored
     * session state and the next screen. Besides the stored user name, password, push token and
     * device id, the doLogin call passes fixed app identity fields. The subscription is handed to
     * the base activity through addDisposable in onSubscribe. An exception thrown while building
     * the call ends the same way as a failed reply: a toast and the login screen.
     */
    private void performLogin() {

        try {
            showLoading(true);

            getViewModel().doLogin(
                    "doLogin",
                    getHelper().getUserName(),
                    getHelper().getPassword(),
                    getHelper().getFcmToken(),
                    getHelper().getImei(),
                    "2.6.19",
                    "com.taltator.cartrack.vts",
                    "android",
                    false,
                    false,
                    "Login",
                    "0",
                    "Detail",
                    0,
                    "",
                    "16"
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ApiResponse<ArrayList<LoginDetail>>>() {
                // Left empty because all handling happens in onNext and onError.
                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onNext(ApiResponse<ArrayList<LoginDetail>> response) {
                    // The whole reply handler is wrapped so that any exception while reading the
                    // reply ends on the login screen with a generic toast. Examples are an empty
                    // data list, a non-numeric group id or a null message.
                    try {

                        showLoading(false);
                        if (response == null) {
                            showLoading(false);
                            showToast(getString(R.string.oops_something_wrong_server));
                            goToLoginScreen();
                        } else {
                            // A null status throws inside the switch and is caught below. Any
                            // status other than the three named ones is treated as a failure.
                            switch (response.getStatus()) {
                                case "SUCCESS":
                                    // The server-chosen language is applied before initMenuStrings
                                    // runs, so the menu strings are built after the language
                                    // change.
                                    if (response.language != null) {
                                        language = response.language;
                                        setupLanguage();

                                    }
                                    initMenuStrings();

                                    // Get Login datas
                                    if (response.getData() != null) {
                                        // Only the first entry of the data list is used; an empty
                                        // list throws here and lands in the catch block.
                                        LoginDetail loginDetail = response.getData().get(0);

                                        AppConstants.privacyPolicyUrl = loginDetail.getPrivacyPolicyUrl();
                                        getHelper().setShowChangePassword(loginDetail.isShowChangePassword());
                                        LoginDetailUserRights userRights = loginDetail.getUserRights();

                                        getHelper().setSmooth(loginDetail.isSmooth());
                                        // The group id arrives as a string and is parsed here. The
                                        // password saved is the stored one, not a value from the
                                        // reply.
                                        getHelper().saveUser(loginDetail.getUserId(),
                                                Integer.valueOf(loginDetail.getUserGroupId()),
                                                loginDetail.getUserName(),
                                                loginDetail.getUserType(),
                                                loginDetail.getReSellerId(),
                                                getHelper().getPassword(),
                                                loginDetail.getTimeZone(),
                                                loginDetail.getServerTime(),
                                                ScreenHelper.getTimeFormat(loginDetail.getTimeFormate()),
                                                userRights.getsUserDateFormate(),
                                                userRights.getsUserLevelRights(),
                                                loginDetail.isGeofence(),
                                                loginDetail.isBatteryVoltage(),
                                                loginDetail.isBatteryPercentage(),
                                                loginDetail.getSupportName(),
                                                loginDetail.getSupportEmail(),
                                                loginDetail.getSupportMobile(),
                                                loginDetail.getSupportLogo(),
                                                loginDetail.isShowSupportDetail());

                                        // The screen list is kept in a static field because
                                        // saveDashboardId and saveLiveTrackingId read it right
                                        // after.
                                        AppConstants.screenRights = loginDetail.getScreenInfo();

                                        // Stored as a JSON string. When the reply has no maps
                                        // entry, the value saved earlier is left in place.
                                        if (response.getData().get(0).getMaps() != null) {
                                            getHelper().setMaps(getGson().toJson(response.getData().get(0).getMaps()));
                                        }

                                        // Runs after saveUser and setMaps so it
                                        // sees the stored values.
                                        new ScreenHelper(SplashScreen.this).loadMapProvider();

                                        saveDashboardId(AppConstants.screenRights);
                                        saveLiveTrackingId(AppConstants.screenRights);
                                        getHelper().setScreenInfo(loginDetail.getScreenInfo());

                                        // An empty startup screen keeps whatever was saved before,
                                        // while a null one throws and is caught below.
                                        String startupScreenData = loginDetail.getStartupScreen();
                                        if (!startupScreenData.equalsIgnoreCase(""))
                                            getHelper().setStartupScreen(startupScreenData);

                                        setupMenuLabels();

                                        // A non-null message is a licence warning that must be
                                        // acknowledged in a dialog before MainActivity opens.
                                        // Without one, MainActivity opens at once and the
                                        // sub-action is reset.
                                        if (response.getMessage() != null) {

                                            String mobile_warning = response.getMessage();

                                            // The localized text replaces the plain message only
                                            // when the language is not en, the device supports
                                            // that locale and the reply carries a localized copy.
                                            // For example, language fr with a localizedMessage
                                            // shows that copy, while language en always shows the
                                            // plain message.
                                            if (!language.equals("en")) {
                                                if (ScreenHelper.isLocaleAvailable(language)) {
                                                    if (response.localizedMessage != null) {
                                                        mobile_warning = response.localizedMessage;
                                                    }
                                                }
                                            }

                                            showLicenceDialog(mobile_warning);
                                        } else {
                                            openActivity(MainActivity.class);
                                            getHelper().setSubAction("");
                                            finish();
                                        }
                                    } else {
                                        goToLoginScreen();
                                    }
                                    break;
                                // The dialog cannot be dismissed by back or outside taps. Its only
                                // button, labelled with the reply's negative text, closes this
                                // screen and opens the login screen.
                                case "BLOCK":
                                    try {
                                        AlertDialog.Builder alertBlock = new AlertDialog.Builder(SplashScreen.this);
                                        alertBlock.setCancelable(false);
                                        alertBlock.setTitle(response.title);
                                        alertBlock.setMessage(response.getMessage());
                                        alertBlock.setPositiveButton(response.negativeText, (dialog, which) -> {
                                            finish();
                                            goToLoginScreen();
                                        });
                                        alertBlock.create().show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // The single button opens the app's store page. If no app handles
                                // the market scheme, it falls back to the store's web page, then
                                // closes the splash screen without going to login.
                                case "UPDATE":
                                    try {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(SplashScreen.this);
                                        alert.setCancelable(false);
                                        alert.setTitle(response.title);
                                        alert.setMessage(response.getMessage());
                                        alert.setPositiveButton(response.positiveText, (dialog, which) -> {
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.taltator.cartrack.vts")));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.taltator.cartrack.vts")));
                                            }
                                            finish();
                                        });

                                        alert.create().show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    // An empty message is replaced by the generic server error
                                    // text, while a null one throws and is caught below. The same
                                    // localisation rule as the success path then picks the text
                                    // shown before returning to login.
                                    String messageFailure = response.getMessage();
                                    if (messageFailure.equals("")) {
                                        messageFailure = getResources().getString(R.string.oops_something_wrong_server);
                                    }

                                    if (response.language != null) {
                                        language = response.language;
                                    }
                                    String msg_failure = messageFailure;
                                    if (!language.equals("en")) {
                                        if (ScreenHelper.isLocaleAvailable(language)) {
                                            if (response.localizedMessage != null) {
                                                msg_failure = response.localizedMessage;
                                            }
                                        }
                                        showMessage(msg_failure);
                                    } else {
                                        showMessage(msg_failure);
                                    }
                                    goToLoginScreen();
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLoading(false);
                        showToast("error");
                        goToLoginScreen();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Network or stream errors end the same way as a null reply.
                    showLoading(false);
                    showToast(getString(R.string.oops_something_wrong_server));
                    goToLoginScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false);
            showToast("error");
            goToLoginScreen();
        }
    }

    /**
     * Picks the next step once the update check has passed. A stored login triggers an immediate
     * re-login. Otherwise the login screen opens after three seconds if the device is activated,
     * or the activation screen if not. The delay is posted on the field handler so that onPause
     * can cancel it.
     */
    private void startNextScreen() {
        // For this one package name, the splash image is stretched to fill the view and loaded
        // through Glide from a raw resource.
        if (getPackageName().equalsIgnoreCase("com.taltator.strax.vts")) {
            splashProgress.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(this).load(R.raw.strax_logo).into(splashProgress);
        }

        if (getHelper().isLoggedIn()) {
            validateAndLogin();
        } else {
            handler.postDelayed(() -> {
                startActivity(getHelper().isActivated() ? new Intent(SplashScreen.this, LoginActivity.class) : new Intent(SplashScreen.this, Activation.class));
                finish();
            }, 3000);
        }
    }


    /**
     * Shared exit for failed logins; finishing the splash screen keeps back from returning to it.
     */
    private void goToLoginScreen() {
        openActivity(LoginActivity.class);
        finish();
    }

    /**
     * Non-cancelable dialog shown when the update check finds no network. Settings opens the
     * system settings in a new task, and coming back fires onResume and a fresh check. Retry shows
     * the loader for two seconds and then runs checkAppUpdate again.
     */
    private void showNoInternetDialog() {
        // instantiate the dialog with the custom Theme
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        alert.setTitle(getString(R.string.network_connection));
        alert.setMessage(getString(R.string.internet_connection_not_available));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.settings), (dialogInterface, which) -> {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        alert.setNegativeButton(getString(R.string.retry), (dialogInterface, which) -> {
            showLoading(true);
            // This retry uses a new handler, not the field, so onPause does not cancel it.
            new Handler().postDelayed(() -> {
                showLoading(false);
                checkAppUpdate();
            }, 2000);
        });
        alert.create().show();
    }

    /**
     * Shows the server's licence warning with OK as the only way forward. If building or showing
     * the dialog throws, the error is only printed and the splash screen stays.
     */
    private void showLicenceDialog(String temp) {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(getString(R.string.licence_warning));
            alertBuilder.setIcon(R.drawable.alert_licence);
            alertBuilder.setMessage(temp);
            alertBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                openActivity(MainActivity.class);
                finish();
            });
            alertBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {
            // Handle changes
            if (resultCode == 1) {
                showToast(getString(R.string.oops_something_wrong_server_internet));
            }
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkAppUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The delayed start is posted again by the next onResume.
        handler.removeCallbacksAndMessages(null);
    }
}
