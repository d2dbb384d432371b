/*
 * Runs the login screen. It restores saved credentials and, if the session is already logged in,
 * re-verifies them without user input; otherwise it waits for the user to submit a username and
 * password. A manual submit goes from btnLogin (asking for phone-state permission first if needed)
 * to loginWithFcmToken, which fetches a fresh push token off the main thread, then to
 * verifyLicence, which checks reachability, and finally to performLogin, which calls the view
 * model and branches on the response status. A successful response is copied into the session and
 * into static AppConstants fields before MainActivity opens, either directly or after a licence
 * warning dialog. The static instance, the username and password fields and the login card's
 * visibility are shared by these callbacks, all of which run on the main thread.
 */
package com.taltator.flitrack.vts.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.AutoCorrectAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.extra.LocaleHelper;
import com.taltator.flitrack.vts.extra.NetworkUtils;
import com.taltator.flitrack.vts.models.AutoCorrectItem;
import com.taltator.flitrack.vts.models.LoginDetail;
import com.taltator.flitrack.vts.models.LoginDetailUserRights;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.VerticalTextView;

import app.common.core.base.storage.AutoCorrectStore;
import common.base.app.core.network.ApiClient;
import com.taltator.flitrack.vts.remote.ApiResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Also acts as the username dropdown's item-click listener, filling both fields from a saved
 * entry. Its TextWatcher callbacks are registered on the username field but do nothing.
 */
@SuppressWarnings("ConstantConditions") public class LoginActivity extends BaseActivity
        implements AdapterView.OnItemClickListener , TextWatcher {

    /**
     * Loaded and attached only for one fixed group of package names in onCreate; it stays null for
     * every other build.
     */
    Animation loginAnimation = null;
    private AutoCompleteTextView usernameField;
    private EditText passwordField;
    /**
     * The credentials that performLogin sends. onCreate fills them from the session for
     * auto-login, and btnLogin fills them from the trimmed field text.
     */
    private String username, password;
    private CheckBox rememberCheckBox;
    /**
     * Set from shouldShowRequestPermissionRationale after a denial, deciding between an
     * explanation dialog and the app settings screen.
     */
    boolean phoneStateRationale, locationRationale;
    /**
     * Points to the most recently created instance of this screen. It is used as the Context for
     * the store, adapter, dialogs and the permission request, and as the target of finish() after
     * a successful login.
     */
    @SuppressLint("StaticFieldLeak")
    private static LoginActivity instance;
    /**
     * Starts at 0, so the first back press always falls into the toast branch of onBackPressed.
     */
    private long lastBackPressTime;
    ViewGroup loginContainer;
    private AutoCorrectAdapter autoCorrectAdapter;
    private AutoCorrectStore autoCorrectStore;
    /**
     * Becomes true only when loginWithFcmToken's token fetch succeeds, and is passed to doLogin.
     * On the onCreate auto-login path it stays false, because no token fetch happens there.
     */
    private boolean fcmTokenReady;
    @BindView(R.id.tv_change_server)
    TextView tvChangeServer;
    @BindView(R.id.card_view)
    ViewGroup cardView;

    @BindView(R.id.tv_connected_to)
    TextView tvConnectedTo;
    @BindView(R.id.img_logo)
    ImageView imgLogo;

    @BindView(R.id.rl_main)
    RelativeLayout relativeLogin;

    /**
     * Characters stripped from both text fields: ampersand, backslash, double quote, single quote,
     * percent sign and the two angle brackets.
     */
    private String invalidChars = "&\\\"'%<>";

    /**
     * Copies every character of the incoming range that is not in invalidChars. Returning null
     * tells the framework to accept the input unchanged. For example, pasting "a&b" keeps "ab" (2
     * < 3), so "ab" is inserted instead, while typing "abc" keeps all 3 characters and returns
     * null.
     */
    private InputFilter invalidCharFilter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (invalidChars.indexOf(source.charAt(i)) < 0) kept.append(source.charAt(i));
        }
        // A shorter result means something was removed. Returning null when nothing was removed
        // keeps any spans in the original source text.
        return kept.length() < end - start ? kept : null;
    }

            ;

    /**
     * Builds the screen in a fixed order: set the instance, bind views, choose whether the card is
     * visible, wire up the fields and autocomplete, start auto-login if a session exists, then
     * apply per-package branding and the server label.
     */
    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the AutoCorrectStore and AutoCorrectAdapter are constructed, because
        // both are given this static reference as their Context.
        instance = this;

        String packageName = getPackageName();
        getSession().setPackageName(packageName);
        setContentView(R.layout.activity_login);
        // Binding has to happen before setLoginCardVisible, which uses the bound cardView and
        // relativeLogin.
        ButterKnife.bind(this);

        // While a stored session is being verified, the card is hidden. Each failure path in the
        // login chain calls setLoginCardVisible(true) to bring it back.
        if (getSession().isLoggedIn()) {
            setLoginCardVisible(false);
        } else {
            setLoginCardVisible(true);
        }

        // Auto complete for login
        autoCorrectStore = new AutoCorrectStore(instance);
        ArrayList<AutoCorrectItem> items = autoCorrectStore.getItems();

        usernameField = findViewById(R.id.edUsername);
        passwordField = findViewById(R.id.edPassword);
        rememberCheckBox = findViewById(R.id.checkbox_remember);
        // setFilters replaces the whole filter array, so this filter becomes the only one on each
        // field, including for text set later through setText.
        usernameField.setFilters(new InputFilter[] {invalidCharFilter});
        passwordField.setFilters(new InputFilter[] {invalidCharFilter});
        // A threshold of 1 makes saved usernames appear in the dropdown after the first typed
        // character.
        usernameField.setThreshold(1);

        // Set Auto Complete Adapter
        autoCorrectAdapter = new AutoCorrectAdapter(instance);
        autoCorrectAdapter.updateItems(items);
        usernameField.setAdapter(autoCorrectAdapter);
        usernameField.setOnItemClickListener(this);
        usernameField.addTextChangedListener(this);

        // Branding for one fixed set of four package names: a login animation is attached to the
        // login container.
        if (packageName.equals("com.example.clientone") || packageName.equals("com.example.clienttwo") || packageName.equals(
                "com.example.clientthree") || packageName.equals("com.example.clientfour")) {
            loginAnimation = AnimationUtils.loadAnimation(this, R.anim.animatio_login);
            loginContainer = findViewById(R.id.login_container);
            loginContainer.setAnimation(loginAnimation);
        }
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        //get data

        if (getSession().isLoggedIn()) {

            // The stored credentials are shown in the fields and become the values performLogin
            // sends.
            username = getSession().getUserName();
            password = getSession().getPassword();
            usernameField.setText(username);

            passwordField.setText(password);

            // The auto-login path calls verifyLicence directly. It skips btnLogin's validation,
            // the permission check and the token refresh.
            if (isConnected()) {
                verifyLicence();
            } else {
                showNetworkError();
                setLoginCardVisible(true);
            }
        }

        // Branding for another fixed set of package names: a 5000 ms bounce-in on the detail
        // panel, played once.
        if (packageName.equals("com.example.clientfive")
                || packageName.equals("com.example.clientsix")
                || packageName.equals("com.example.clientseven")
                || packageName.equals("com.example.clienteight")) {
            YoYo.with(Techniques.BounceInDown).duration(5000).repeat(0)
                    .playOn(findViewById(R.id.panel_detail));
        }
        // A single package gets a 1500 ms slide-up on the same panel instead.
        if (packageName.equals("com.example.clientnine")) {
            Animation animation =
                    AnimationUtils.loadAnimation(this, R.anim.slide_to_up); // Create Animation
            animation.setDuration(1500);// set Animation duration time
            findViewById(R.id.panel_detail).startAnimation(
                    animation); // START Animation
        }

        // Builds a label made of the connected-to string, a space, and the server name in bold and
        // the ActionBar color. For a server name "alpha", both spans cover offsets 0 to 5 of that
        // name only, so the prefix keeps its plain style.
        if (tvConnectedTo != null) {

            String connectedTo = getSession().getServerName();

            final SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(getString(R.string.connected_to));

            final int[] color =
                    new int[] {ContextCompat.getColor(this, R.color.ActionBar)};

            final int length;

            final Spannable spannableText;
            final CharacterStyle span;

            length = connectedTo.length();
            spannableText = new SpannableString(connectedTo);
            span = new StyleSpan(Typeface.BOLD);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color[0]);

            // The spans are set on the standalone name before it is appended. The builder shifts
            // them along with the text, so they still cover only the name.
            spannableText.setSpan(foregroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(" ").append(spannableText);

            tvConnectedTo.setText(sb);

        }

        // verifyLicence has already been started above, but performLogin only runs from a
        // main-thread callback after onCreate returns, so this assignment happens before the login
        // request.
        ApiClient.client = null;

        // The comparison ignores case. This build shows a raw-resource logo through Glide,
        // stretched with FIT_XY to fill the view.
        if (packageName.equalsIgnoreCase("com.example.clientten")) {
            imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);
            com.bumptech.glide.Glide.with(this)
                    .load(R.raw.strax_logo)
                    .into(imgLogo);
        }

        if (packageName.equalsIgnoreCase("com.example.clienteleven")) {
            // For this build, the support-number view gets a font loaded from the assets folder.
            VerticalTextView verticalTextView = findViewById(R.id.tv_support_no);
            verticalTextView.setTypeface(Typeface.createFromAsset(getAssets(), "BankGthd.ttf"));
        }

    }

    @Optional
    @OnClick(R.id.tv_change_server)
    void onClickChangeServer() {

        NotificationManager nMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null) {
            nMgr.cancelAll();
        }

        getSession().clearSession();
        ApiClient.reset(LoginActivity.this);

        try {
            // Resources.getSystem() reports the device configuration rather than this app's
            // overridden locale. A failure here is only logged, and the screen switch still
            // happens.
            String language = Resources.getSystem()
                    .getConfiguration().locale.getLanguage();
            new LocaleHelper().setLocale(instance, language);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();

        openActivity(Activation.class);
    }

    /**
     * Validates the trimmed inputs, showing the username message before the password message. It
     * then requires a network connection, the phone-state permission and an FCM token already
     * stored in the session before handing off to loginWithFcmToken.
     */
    void btnLogin() {

        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        if (username.equals("")) {
            showMessage(getString(R.string.enter_user_name));
        } else if (password.equals("")) {
            showMessage(getString(R.string.enter_password));
        } else {
            if (isConnected()) {
                if (isPhoneStatePermissionDenied()) {
                    // Request code 1 is the one onRequestPermissionsResult handles. The
                    // permissions array comes from the base class, and the login continues from
                    // that callback rather than here.
                    ActivityCompat.requestPermissions(instance, permissions,
                            1);
                } else {
                    setProgressVisible(true);
                    // A null or empty stored token stops the login with a support message.
                    // loginWithFcmToken repeats this check but still fetches a new token.
                    if (getSession().getFcmToken() != null && !getSession().getFcmToken().equals("")) {
                        loginWithFcmToken();
                    } else {
                        showMessage("Please Contact support team");
                        setProgressVisible(false);
                    }
                }

            } else {
                showNetworkError();
            }
        }
    }

    /**
     * Two presses within 3000 ms leave the screen. For example, a press at t=10000 shows the
     * toast; a press at 12500 exits because 13000 > 12500; a press at 13500 instead shows the
     * toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            showToast(getString(R.string.back_again_exit));
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs NetworkUtils.isOnline on the IO scheduler and handles the result on the main thread.
     * true leads to performLogin; false shows the card and a no-network dialog; an error shows the
     * card and a retry message.
     */
    private void verifyLicence() {
        setProgressVisible(true);
        NetworkUtils networkUtils = new NetworkUtils();

        Single.fromCallable((Callable<Boolean>) networkUtils::isOnline).
                subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
                subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // The progress indicator is hidden here, then shown again at the start of
                        // performLogin when the check passes.
                        setProgressVisible(false);
                        if (aBoolean) {
                            performLogin();
                        } else {
                            setLoginCardVisible(true);
                            networkUtils.showNoNetworkDialog(instance);
                        }
                        Log.e("Jordan", aBoolean + "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        setLoginCardVisible(true);
                        setProgressVisible(false);
                        showMessage(getString(R.string.try_again));
                        Log.e("Jordan", e.getMessage() + "");
                    }
                });
    }

    /**
     * Sends the stored credentials, device id, IMEI, the token-ready flag and fixed client values
     * through the view model. It handles each emitted response on the main thread by its status
     * string: SUCCESS, UPDATE, BLOCK, or anything else.
     */
    private void performLogin() {

        try {

            setProgressVisible(true);

            getViewModel().doLogin("doLogin", username, password, getSession().getDeviceId(),
                    getSession().getImei(), "2.6.19",
                    "com.example.fleetapp",
                    "android", fcmTokenReady, false, "Login", "0", "Detail", 0,
                    "", "16")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<ArrayList<LoginDetail>>>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onNext(ApiResponse<ArrayList<LoginDetail>> response) {

                            // This try wraps the whole handler. Any exception while reading the
                            // response, such as an empty data list at get(0), ends in the generic
                            // error message with the card shown again.
                            try {

                                setProgressVisible(false);

                                if (response == null) {
                                    setProgressVisible(false);
                                    showMessage(getString(R.string.oops_something_wrong_server));
                                    setLoginCardVisible(true);
                                    return;
                                }

                                switch (response.getStatus()) {
                                    case "SUCCESS": {

                                        // A server-sent language replaces the current one and is
                                        // applied before the menu strings are initialised, so
                                        // those strings use it.
                                        if (response.language != null) {
                                            language = response.language;
                                            setupLanguage();
                                        }
                                        initMenuStrings();

                                        if (response.getData() != null) {
                                            // Only the first LoginDetail in the list is used.
                                            LoginDetail loginDetail = response.getData().get(0);

                                            AppConstants.privacyPolicyUrl = loginDetail.getPrivacyPolicyUrl();

                                            getSession().setShowChangePassword(loginDetail.isShowChangePassword());

                                            LoginDetailUserRights userRights = loginDetail.getUserRights();

                                            getSession().setSmooth(loginDetail.isSmooth());

                                            // With remember checked, the server's spelling of the
                                            // username and the untrimmed password text are saved
                                            // for the autocomplete list.
                                            if (rememberCheckBox != null && rememberCheckBox.isChecked()) {
                                                autoCorrectStore.save(loginDetail.getUserName(),
                                                        passwordField.getText().toString());
                                            }

                                            // Only the password field's text is read here; every
                                            // other value comes from the server's LoginDetail and
                                            // its user rights.
                                            getSession().saveUser(loginDetail.getUserId(),
                                                    Integer.valueOf(loginDetail.getUserGroupId()),
                                                    loginDetail.getUserName(),
                                                    loginDetail.getUserType(),
                                                    loginDetail.getReSellerId(),
                                                    passwordField.getText().toString().trim(),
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

                                            // Screen rights are kept both in the static
                                            // AppConstants field and in the session. The dashboard
                                            // and live-tracking ids are derived from the static
                                            // copy just assigned.
                                            AppConstants.screenRights = loginDetail.getScreenInfo();
                                            getSession().setScreenInfo(loginDetail.getScreenInfo());
                                            getSession().setPortOrder(loginDetail.getPortInfo());
                                            saveDashboardId(AppConstants.screenRights);
                                            saveLiveTrackingId(AppConstants.screenRights);


                                            // The map list is stored as a JSON string produced
                                            // with the base class's Gson instance.
                                            if (response.getData().get(0).getMaps() != null) {
                                                getSession().setMaps(getGson().toJson(response.getData().get(0).getMaps()));
                                            }

                                            new ScreenHelper(LoginActivity.this).loadMapProvider();
                                            // An empty startup screen leaves the stored value
                                            // unchanged. A null value would throw and reach the
                                            // catch below.
                                            String startupScreen = loginDetail.getStartupScreen();
                                            if (!startupScreen.equalsIgnoreCase("")) {
                                                getSession().setStartupScreen(startupScreen);
                                            }

                                            setupMenuLabels();

                                            boolean isTandC = loginDetail.isAcceptTerms();

                                            // A non-null message means the user must acknowledge a
                                            // licence warning before MainActivity opens. Without a
                                            // message the app moves on at once and clears the
                                            // session's sub-action.
                                            if (response.getMessage() != null) {

                                                String message = response.getMessage();

                                                // The localized text replaces the plain message only
                                                // when all three conditions hold. For example, a
                                                // supported non-English locale with a non-null
                                                // localizedMessage uses it, while "en" always keeps
                                                // the plain message.
                                                if (!language.equals("en")) {
                                                    if (ScreenHelper.isLocaleAvailable(language)) {
                                                        if (response.localizedMessage != null) {
                                                            message = response.localizedMessage;
                                                        }
                                                    }
                                                }
                                                showLicenceWarning(message, isTandC);
                                            } else {
                                                openActivity(MainActivity.class);
                                                getSession().setSubAction("");
                                                instance.finish();
                                            }
                                        } else {
                                            setLoginCardVisible(true);
                                        }
                                        break;
                                    }

                                    // A non-cancelable dialog whose only button opens the app's
                                    // store listing. If no app handles the market URI, the web
                                    // listing opens instead, and the screen finishes either way.
                                    case "UPDATE": {
                                        try {
                                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(instance);
                                            dialogBuilder.setCancelable(false);
                                            dialogBuilder.setTitle(response.title);
                                            dialogBuilder.setMessage(response.getMessage());
                                            dialogBuilder.setPositiveButton(response.positiveText, (dialog, which) -> {
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                                            "market://details?id=com.example.fleetapp")));
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                                            "https://play.google.com/store/apps/details?id=com.example.fleetapp")));
                                                }
                                                finish();
                                            });
                                            dialogBuilder.create().show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }

                                    // A non-cancelable dialog whose single button, labelled with
                                    // the response's negativeText, only closes this screen.
                                    case "BLOCK": {
                                        try {
                                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(instance);
                                            dialogBuilder.setCancelable(false);
                                            dialogBuilder.setTitle(response.title);
                                            dialogBuilder.setMessage(response.getMessage());
                                            dialogBuilder.setPositiveButton(response.negativeText, (dialog, which) -> finish());
                                            dialogBuilder.create().show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }

                                    // Any other status counts as a failure. An empty message falls
                                    // back to the generic server error, and a null message throws
                                    // into the catch. The language is updated but not applied, and
                                    // the message is shown as a toast.
                                    default: {
                                        String message = response.getMessage();
                                        if (message.equals("")) {
                                            message = getResources().getString(R.string.oops_something_wrong_server);
                                        }

                                        if (response.language != null) {
                                            language = response.language;
                                        }

                                        if (!language.equals("en")) {
                                            if (ScreenHelper.isLocaleAvailable(language)) {
                                                if (response.localizedMessage != null) {
                                                    message = response.localizedMessage;
                                                }
                                            }
                                            showToast(message);
                                        } else {
                                            showToast(message);
                                        }
                                        setLoginCardVisible(true);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                setProgressVisible(false);
                                showMessage("error");
                                setLoginCardVisible(true);
                            }
                        }

                        // Stream-level failures, such as transport or parsing errors, all lead to
                        // the same server-error message with the card shown again.
                        @Override
                        public void onError(Throwable e) {
                            setProgressVisible(false);
                            showMessage(getString(R.string.oops_something_wrong_server));
                            setLoginCardVisible(true);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            setProgressVisible(false);
            showMessage("error");
            setLoginCardVisible(true);
        }
    }

    /**
     * Hides the keyboard and requires a connection and an existing stored token. It then fetches a
     * fresh token on the IO scheduler, and on success stores it, marks it ready and continues with
     * verifyLicence.
     */
    private void loginWithFcmToken() {

        ScreenHelper.hideKeyboard(instance, passwordField);

        if (isConnected()) {
            if (getSession().getFcmToken() != null && !getSession().getFcmToken().equals("")) {
                setProgressVisible(true);
                // Runs inside the callable, so exceptions thrown by fetchFcmToken, including a
                // rethrown IOException, arrive in onError below.
                Single.fromCallable(() -> fetchFcmToken(getSession().getSenderId()))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<String>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            }

                            @Override
                            public void onSuccess(String token) {

                                Log.e("fcm_token", "token received");

                                getSession().setFcmToken(token);

                                LoginActivity.this.fcmTokenReady = true;

                                verifyLicence();
                            }

                            @Override
                            public void onError(Throwable e) {

                                Log.e("e", "e", e);
                                // The card is not touched here; on this manual path it is already
                                // visible.
                                setProgressVisible(false);
                                showMessage(getString(R.string.try_again));
                            }
                        });

            } else {
                showMessage("Please Contact support team");
            }
        } else {
            showNetworkError();
        }
    }

    /**
     * Non-cancelable, so OK is the only way forward, opening MainActivity and finishing this
     * screen. If building the dialog throws, the error is only logged and the user stays on the
     * login screen.
     */
    private void showLicenceWarning(String message, boolean tc) {

        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(instance, R.style.MyDialogStyle);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(getString(R.string.licence_warning));
            dialogBuilder.setIcon(R.drawable.alert_licence);
            dialogBuilder.setMessage(message);

            dialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                openActivity(MainActivity.class);
                finish();
            });

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing the card also resets the session's ringtone to the default notification sound and
     * turns vibration on, so every failed login resets both. Hiding it centres the layout
     * horizontally and removes the card from layout with GONE.
     */
    private void setLoginCardVisible(boolean visible) {
        if (visible) {
            cardView.setVisibility(View.VISIBLE);
            getSession().setRingtoneUri(String.valueOf(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
            getSession().setVibrateEnabled(true);
        } else {

            if (relativeLogin != null) {
                relativeLogin.setGravity(Gravity.CENTER_HORIZONTAL);
                relativeLogin.requestLayout();
            }

            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the current instance id first so that getToken returns a new token. A failed delete
     * is only logged, while a failed getToken is rethrown so the caller's Single ends in onError.
     */
    private String fetchFcmToken(String senderId) throws IOException {

        String token = "";

        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            token = FirebaseInstanceId.getInstance()
                    .getToken(senderId.trim(), "FCM");
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        // Logs only whether a non-empty token was obtained, never the token itself.
        Log.d("TAG", "token fetched: " + (token != null && !token.isEmpty()));
        return token;
    }

    /**
     * These handlers each open a fixed external page in a browser. Their View parameter matches
     * the signature the framework requires for click handlers declared in a layout.
     */
    public void onClickFb(View view) {
        openUrl("https://www.facebook.com/sampletracking");
    }

    public void onClickPaymentGetWay(View view) {
        openUrl("https://pages.razorpay.com/samplepayment");
    }

    public void onClickTwitter(View view) {
        openUrl("https://twitter.com/SampleTracking");
    }

    public void onClickWhatsApp(View view) {
        openUrl("https://wa.me/10000000000");
    }

    public void onClickYouTube(View view) {
        openUrl("https://www.youtube.com/channel/UC0000000000000000000000");
    }

    /**
     * Any exception from starting the activity, for example when no app can handle the VIEW
     * intent, becomes a browser-not-found message.
     */
    private void openUrl(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            showMessage("Browser not found");
        }
    }

    /**
     * Handles request code 1 from btnLogin. The code treats result 0 as phone state and result 1
     * as fine location. Both granted continues the login; a phone-state denial shows the rationale
     * dialog or the app settings screen; a location denial shows its rationale dialog only when
     * the system allows it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (getSession().getFcmToken() != null && !getSession().getFcmToken().equals("")) {
                        loginWithFcmToken();
                    } else {
                        showMessage("Please Contact support team");
                        setProgressVisible(false);
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // When the rationale is not to be shown, the user cannot be asked again
                    // in-app, so the settings screen is opened instead.
                    phoneStateRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE);
                    if (phoneStateRationale) {
                        showPermissionDialog(getResources().getString(R.string.read_phone_state),
                                getResources().getString(R.string.read_phone_description));
                    }

                    if (!phoneStateRationale) {
                        openAppSettings();
                    }

                } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    locationRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    if (locationRationale) {
                        showPermissionDialog(getResources().getString(R.string.location),
                                getResources().getString(R.string.access_fine_location_description));
                    }
                }
            }
        }
    }

    /**
     * Checked in btnLogin before every manual login attempt.
     */
    public boolean isPhoneStatePermissionDenied() {
        return ContextCompat.checkSelfPermission(instance,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The Close button's outcome depends on the title. For the phone-state title it shows a
     * permission-required message; for any other title, such as the location one, the login
     * carries on through loginWithFcmToken. The check compares against the localized resource
     * string.
     */
    public void showPermissionDialog(String permissionType, String permissionDescription) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(permissionType);
        builder.setMessage(permissionDescription);
        builder.setNegativeButton(getString(R.string.close), (dialog, which) -> {
            dialog.dismiss();

            if (permissionType.equals(getResources().getString(R.string.read_phone_state))) {
                showMessage(getString(R.string.permission_application));
            } else {
                loginWithFcmToken();
            }
        });
        builder.show();
    }

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Fills both fields from the chosen saved entry. Because setText passes through
     * invalidCharFilter, any rejected characters in the stored values are stripped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        AutoCorrectItem item = (AutoCorrectItem) autoCorrectAdapter.getItem(position);
        String password = item.getPassword();
        String username = item.getUserName();
        passwordField.setText(password);
        usernameField.setText(username);
    }

}
