package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppHelper;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.extra.NetworkUtils;
import com.taltator.flitrack.vts.main.LoginActivity;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerDialog2;
import com.taltator.flitrack.vts.slideDatePicker.DateSelectListener;

import common.base.app.core.network.ApiClient;
import common.base.app.core.network.ApiService;
import common.base.app.core.view.BaseView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's fragments: the host activity, the session, the server API, the network
 * check and the messages, progress and toolbar title of the host. The screens reach each of
 * these under several names (getSession / getSessionHelper / getAppHelper ..., activity /
 * baseActivity / parentActivity ...); all of them give the same objects.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    /** The host activity and its context, set when the fragment is attached. */
    protected FragmentActivity activity;
    protected FragmentActivity baseActivity;
    protected FragmentActivity parentActivity;
    protected FragmentActivity mActivity;
    protected Context context;
    protected FragmentActivity myContext;

    private AppHelper helper;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be a FragmentActivity, or this cast throws.
        activity = (FragmentActivity) context;
        this.myContext = activity;
        baseActivity = activity;
        parentActivity = activity;
        mActivity = activity;
        // Built again here on every attach. getHelper builds one lazily through requireContext,
        // which throws while detached.
        helper = new AppHelper(context);
    }

    @Override
    public void onDestroy() {
        // clear, unlike dispose, lets disposables be added again afterwards. These live until
        // onDestroy, not until the view is destroyed.
        disposables.clear();
        super.onDestroy();
    }

    // ---- host ----

    public Context getAppContext() {
        return context;
    }

    public Context getHostContext() {
        return context;
    }

    public Context getFragmentContext() {
        return context;
    }

    public Context getActivityContext() {
        return context;
    }

    public Context getSafeContext() {
        return context;
    }

    public FragmentActivity getParentActivity() {
        return activity;
    }

    public FragmentActivity getBaseActivity() {
        return activity;
    }

    public FragmentActivity getHostActivity() {
        return activity;
    }

    // ---- session and server ----

    /** The session (one store, several names). */
    public AppHelper getHelper() {
        if (helper == null) helper = new AppHelper(requireContext());
        return helper;
    }

    public AppHelper getSession() {
        return getHelper();
    }

    public AppHelper getSessionHelper() {
        return getHelper();
    }

    public AppHelper getAppHelper() {
        return getHelper();
    }

    public AppHelper getUserPreferences() {
        return getHelper();
    }

    /** The tracking server's API on the server stored in the session. */
    public ApiService getApiService() {
        // A new service object on every call, from ApiClient's shared instance.
        return ApiClient.getInstance(requireContext()).create(ApiService.class);
    }

    public ApiService getViewModel() {
        return getApiService();
    }

    public ApiService getRemoteApi() {
        return getApiService();
    }

    public boolean isLoggedIn() {
        return getHelper().isLoggedIn();
    }

    /** The session has ended: the user logs in again. */
    public void onNotLoggedIn() {
        if (activity == null) return;
        // Clearing the task keeps Back from returning to the screens of the ended session.
        startActivity(new Intent(activity, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Drops the value the session sends once (AppPreferences.clearSubAction). */
    public void clearSubAction() {
        getHelper().clearSubAction();
    }

    // ---- network ----

    public boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public boolean isInternetAvailable() {
        return isConnected();
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }

    /** What the screens show when they cannot go on without a connection. */
    public void showNoInternet() {
        showMessage(getString(R.string.internet_connection_not_available));
    }

    public void showNoInternetMessage() {
        showNoInternet();
    }

    public void showConnectionError() {
        showNoInternet();
    }

    public void showNoNetwork() {
        showNoInternet();
    }

    public void onNoInternet() {
        showNoInternet();
    }

    public void showNetworkError() {
        if (activity != null) NetworkUtils.showNetworkError(activity);
    }

    // ---- messages and progress ----

    public void showMessage(String message) {
        // Nothing is shown while detached or for a null message.
        if (context != null && message != null) ScreenHelper.showShortToast(context, message);
    }

    public void showAlertMessage(String message) {
        showMessage(message);
    }

    /** A short message at the top of the screen. */
    public void showToastTop(String message) {
        if (context == null || message == null) return;
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    /** The server answered with an error or not at all. */
    public void showError() {
        // Only while attached: getString throws otherwise, before showMessage's null check is
        // reached.
        showMessage(getString(R.string.oops_something_wrong_server));
    }

    public void showErrorMessage() {
        showError();
    }

    public void showApiError() {
        showError();
    }

    public void notifyServerError() {
        showError();
    }

    public void onServerError() {
        showError();
    }

    /** The host's progress dialog. */
    public void setProgressVisible(boolean show) {
        // Hosts that are not a BaseActivity show no progress.
        if (activity instanceof BaseActivity) ((BaseActivity) activity).setProgressVisible(show);
    }

    public void showProgress(boolean show) {
        setProgressVisible(show);
    }

    /** A date and time picker for one end of a report range, up to now; the pick shows on the button. */
    protected void showRangePicker(Calendar calendar, Button button, SimpleDateFormat format) {
        // The chosen moment is written into the caller's own Calendar. VehicleSummaryReport, for
        // example, reads its range from those objects.
        new DatePickerDialog2.Builder(requireActivity().getSupportFragmentManager())
                .setListener(new DateSelectListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        calendar.setTime(date);
                        button.setText(format.format(date));
                    }
                })
                .setInitialDate(calendar.getTime())
                .setTheme(DatePickerDialog2.THEME_DARK)
                .setIs24HourTime(ScreenHelper.is24HourFormat(requireActivity()))
                .setMaxDate(ScreenHelper.getCalendar(requireActivity()).getTime())
                .setIndicatorColor(Color.parseColor("#1B9FCF"))
                .build().show();
    }

    public void setToolbarTitle(String title) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) actionBar.setTitle(title);
        }
    }

    // ---- BaseView: what the observers of server calls report ----

    @Override
    public void hideProgress() {
        setProgressVisible(false);
    }

    @Override
    public void onError(String message) {
        // The message is not shown. The user gets the generic server error.
        hideProgress();
        showError();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }
}
