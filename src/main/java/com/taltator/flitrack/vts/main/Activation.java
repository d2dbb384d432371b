/*
 * Activates the app against a server chosen by name, before login. onClick reads the name from a
 * radio group or a text field depending on the package name, and activate checks connectivity on
 * the UI thread. checkServerStatus then asks for the server's details through an RxJava request. A
 * successful answer stores the returned server URL and activation data in the session and moves to
 * LoginActivity, while a not-found answer retries with each URL in ServerUrls.urls in turn before
 * giving up. onCreate skips all of this when the session is already activated.
 */
package com.taltator.flitrack.vts.main;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Objects;

import app.network.api.core.ServerUrls;
import app.network.api.core.model.ServerHelper;
import com.google.gson.JsonObject;
import com.taltator.flitrack.vts.remote.DashboardResponse;

import butterknife.ButterKnife;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.extra.LocaleHelper;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

public class Activation extends com.taltator.flitrack.vts.widgets.BaseActivity implements View.OnClickListener {
    /**
     * Static reference to the current activity, set in onCreate and passed to helpers that need an
     * Activation; each onCreate replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    static Activation instance;
    private PasswordEditText activationKeyInput;
    private String serverName;

    ViewGroup panelServerName;
    ImageView imgLogo;
    RadioGroup rgStartUp;

    private void checkServerStatus(String serverNameValue) {
        try {
            setProgressVisible(true);

            // The request runs on the io scheduler and onNext runs on the main thread, so the view
            // and session updates in onNext need no thread switch.
            getViewModel().request("getToConnectStatus", serverNameValue)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(error -> DashboardResponse.errorResponse())
                    .subscribe(new Observer<DashboardResponse>() {
                        @Override public void onComplete() {}

                        @Override
                        public void onError(Throwable e) {
                            // Errors arrive as an error response through the fallback above
                        }

                        @Override
                        public void onSubscribe(Disposable d) {}

                        @Override
                        public void onNext(DashboardResponse response) {
                            if (response != null) {
                                if (response.isSuccess()) {
                                    setProgressVisible(false);
                                    JsonObject data = response.data.get(0);
                                    String serverName = data.get("SERVERNAME").getAsString();
                                    String ipAddress = data.get("IPADDRESS").getAsString();
                                    // SENDERID is optional; when it is absent, a fixed placeholder
                                    // string is saved instead.
                                    String senderId = data.has("SENDERID") ? data.get("SENDERID").getAsString() : "YOUR_SENDER_ID";
                                    // The server URL is stored both in the static ServerHelper
                                    // field and in the session before the activation is saved.
                                    ServerHelper.serverUrl = data.get("SERVERURL").getAsString();
                                    getSession().setServerUrl(ServerHelper.serverUrl);
                                    ServerHelper.currentCall = null;
                                    // The trimmed name the user entered is saved alongside the
                                    // name returned by the server.
                                    getSession().saveActivation(serverNameValue.trim(), serverName, ipAddress, senderId);
                                    openActivity(LoginActivity.class);
                                    finish();
                                } else {
                                    ServerHelper.currentCall = null;
                                    if (response.isNotFound()) {
                                        // serverIndex counts the fallback URLs already tried. With
                                        // three URLs the retries use urls[0], urls[1] and urls[2],
                                        // and the fourth not-found answer falls through to the
                                        // failure below.
                                        boolean hasMoreUrls = serverIndex < ServerUrls.urls.length;
                                        if (hasMoreUrls) {
                                            // Try again against the next fallback server URL
                                            getSession().setServerUrl(ServerUrls.urls[serverIndex]);
                                            serverIndex++;
                                            // The retry uses the serverName field set in onClick;
                                            // the local serverName from the success branch is not
                                            // in scope here.
                                            checkServerStatus(serverName);
                                            return;
                                        }
                                        setProgressVisible(false);
                                        // Resetting the index lets a later activation attempt walk
                                        // the whole list again.
                                        serverIndex = 0;
                                        ServerHelper.showFailure(instance);
                                        showMessage(getString(R.string.oops_something_wrong_server));
                                        return;
                                    } else {
                                        // Any other non-success answer is treated as an unknown
                                        // server name and is not retried.
                                        setProgressVisible(false);
                                        ServerHelper.showFailure(instance);
                                        showMessage(getString(R.string.invalid_server_name));
                                    }
                                }
                            } else {
                                setProgressVisible(false);
                                showMessage(getString(R.string.oops_something_wrong_server));
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position of the next fallback URL in ServerUrls.urls, shared across the recursive retries in
     * checkServerStatus.
     */
    private int serverIndex = 0;

    /**
     * Posts to the UI thread, so hiding the keyboard and showing progress work from any calling
     * thread.
     */
    public void activate() {
        try {
            runOnUiThread(() -> {
                ScreenHelper.hideKeyboard(instance, activationKeyInput);
                if (isConnected()) {
                    setProgressVisible(true);
                    checkServerStatus(serverName);
                } else {
                    showNoInternetMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // For this one package the server name is the label of the checked radio button; for every
        // other package it is the typed activation key.
        if (this.getPackageName().equalsIgnoreCase("com.taltator.ans.vts")) {
            serverName = ((RadioButton) rgStartUp.findViewById(rgStartUp.getCheckedRadioButtonId())).getText().toString().trim();
        } else {
            serverName = Objects.requireNonNull(activationKeyInput.getText()).toString().trim();
        }
        // An empty or whitespace-only entry is rejected before any network call.
        if (TextUtils.isEmpty(serverName)) {
            showMessage(getString(R.string.please_enter_server_name));
        } else {
            activate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout depends on the package name. Both layouts must contain btnActive and the
        // three views Activation_ViewBinding requires.
        if (getPackageName().equals("com.taltator.tcsgps.vts")) {
            setContentView(R.layout.activation_page_tcsgps);
        } else {
            setContentView(R.layout.activation_page);
        }
        ButterKnife.bind(this);
        instance = this;
        try {
            // Applies the device's system language to this activity; a failure is only logged and
            // leaves the current locale in place.
            String language = Resources.getSystem().getConfiguration().locale.getLanguage();
            new LocaleHelper().setLocale(this, language);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getSession().setPackageName(getPackageName());
        activationKeyInput = findViewById(R.id.edActivationKey);
        Button btnActive = findViewById(R.id.btnActive);
        btnActive.setOnClickListener(this);

        // An already activated session goes straight to login; finish() only schedules closing, so
        // openActivity still runs after it. Without internet the activity closes after showing the
        // message.
        if (isConnected()) {
            if (getSession().isActivated()) {
                finish();
                openActivity(LoginActivity.class);
            } else {
                ServerHelper.showFailure(instance);
            }
        } else {
            showMessage(getString(R.string.please_turn_on_internet));
            finish();
        }
    }
}
