/*
 * Shows a fleet dashboard: per-status vehicle counts, an alert count and a pie chart of status
 * shares. onCreateView binds the views, then calls loadDashboard. loadDashboard fetches the data
 * on an io thread and handles the result on the main thread. Its onNext stores the counts in
 * fields, and showCounts turns them into styled text and pie entries for drawPieChart. Clicks on
 * the status icons read the same count fields to choose between a "no data" snackbar and the
 * vehicle status screen. onDestroyView disposes the pending request before the bindings are
 * cleared.
 */
package com.taltator.flitrack.vts.fragments;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.remote.DashboardResponse;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AnsDashboard extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    PieChart pieChart;

    TextView tvRunning;
    TextView tvStop;
    TextView tvIdle;
    TextView tvInactive;
    TextView tvNoData;
    TextView tvAlert;

    AppCompatImageView ivIdle;
    AppCompatImageView ivStop;
    AppCompatImageView ivInactive;
    AppCompatImageView ivNoData;
    AppCompatImageView ivRunning;
    ImageView ivAlert;

    ProgressBar pbDashboard;

    SwipeRefreshLayout swipeRefresh;
    /**
     * Filled from the first object of a successful response and read by showCounts and
     * onViewClicked. They stay zero until a response arrives, and they keep their previous values
     * when the response carries an empty data list.
     */
    private int stopCount = 0, runningCount = 0, inactiveCount = 0, idleCount = 0,
            noDataCount = 0, totalCount = 0, alertCount = 0;
    private Unbinder unbinder;
    /**
     * The subscription of the latest dashboard request, disposed in onDestroyView.
     */
    private Disposable disposable;
    TextView tvTotalAlert;


    /**
     * Builds a two-line label with the count on top and the name below, e.g. "12\nRunning". The
     * count line is drawn at 40 px and in bold; the spans cover only the count's characters, 0 to
     * 2 here.
     */
    private void setStyledCount(TextView tv, String count, String name) {
        Spannable styledText = new SpannableString(count + "\n" + name);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        int pxSize = 40;
        styledText.setSpan(new AbsoluteSizeSpan(pxSize), 0, count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(bold, 0, count.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(styledText);
    }

    /**
     * Returns count's share of total as a percent, e.g. 3 of 12 gives 25.0. With total 0 the
     * float division yields NaN or infinity rather than throwing, so an empty fleet feeds those
     * values to the chart.
     */
    private float percentOf(int count, int total) {
        return (count * 100.0f) / total;
    }

    /**
     * Draws a ring chart with the total in its centre. Entries are matched to colours by position,
     * so the entry order built in showCounts must follow the colour order below.
     */
    private void drawPieChart(ArrayList<PieEntry> entries, int totalCount) {

        pieChart.removeAllViews();

        String countStr = "" + totalCount;

        String total = getHostContext().getString(R.string.total);
        Spannable spannable = new SpannableString(countStr + "\n" + getHostContext().getString(R.string.total).toUpperCase());
        ForegroundColorSpan countColor = new ForegroundColorSpan(Color.WHITE);
        ForegroundColorSpan totalColor = new ForegroundColorSpan(Color.WHITE);

        //set color
        spannable.setSpan(countColor, 0, countStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The end index spans the newline plus the label, e.g. "12\nTOTAL" gives 2 + 5 + 1 = 8,
        // the full text length.
        spannable.setSpan(totalColor, countStr.length(), countStr.length() + total.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        //set size for both
        int firstTextSize = 100;
        // The count is drawn at 100 px; the second span runs from the end of the count to the end
        // of the text, so the newline and label get 50 px.
        int secondTextSize = 50;

        // Set the size for first line
        spannable.setSpan(new AbsoluteSizeSpan(firstTextSize), 0, countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Set the size for second line
        spannable.setSpan(new AbsoluteSizeSpan(secondTextSize), countStr.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //adding underline
        spannable.setSpan(new UnderlineSpan(),
                0,
                spannable.length(),
                0);
        pieChart.setCenterText(spannable);
        pieChart.setHoleColor(Color.parseColor("#454444"));

        pieChart.getDescription().setEnabled(false);

        pieChart.getLegend().setEnabled(false);


        // Colour order is running, stop, idle, inactive, no data, the same order showCounts adds
        // its entries.
        List<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(getHostContext(), R.color.cMoving));
        colors.add(ContextCompat.getColor(getHostContext(), R.color.cStop));
        colors.add(ContextCompat.getColor(getHostContext(), R.color.cIdle));
        colors.add(ContextCompat.getColor(getHostContext(), R.color.cInActive));
        colors.add(ContextCompat.getColor(getHostContext(), R.color.cNoData));
        // No label is needed because the legend is disabled.
        PieDataSet pieDataSet = new PieDataSet(entries, null);

        pieChart.setHighlightPerTapEnabled(false);
        pieDataSet.setColors(colors);
        pieChart.setDrawHoleEnabled(true);
        // An 84 percent hole leaves a thin ring and room for the two-line centre text.
        pieChart.setHoleRadius(84f);

        PieData pieData = new PieData();
        pieData.addDataSet(pieDataSet);

        pieData.setValueTextColor(Color.WHITE);
        // Slice values are not printed, so the percentages only set the slice sizes.
        pieData.setDrawValues(false);

        pieChart.setData(pieData);
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        pieChart.invalidate();
        pieChart.notifyDataSetChanged();


    }

    /**
     * Acts only when screenRights contains "1243"; without that right a click does nothing. The
     * internet check comes first, so a missing connection shows its message even for users without
     * the right.
     */
    public void onViewClicked(View view) {
        if (!isInternetAvailable()) {
            showNoInternet();
            return;
        }
        if (AppConstants.screenRights.contains("1243")) {
            boolean noData = false;

            Fragment fragment = new StatusListFragment();
            // The session sub-action is reset to empty before navigating.
            getSessionHelper().setSubAction("");
            Bundle bundle = new Bundle();
            bundle.putBoolean(AppConstants.openFromDashboard, true);
            fragment.setArguments(bundle);
            // Each status icon maps to the status string passed to the next screen. A zero count
            // for that status sets noData, which shows a snackbar instead of navigating. An id not
            // listed here leaves "status" out of the bundle and still navigates.
            switch (view.getId()) {
                case R.id.iv_idle:
                    if (idleCount == 0) {
                        noData = true;
                        break;
                    }
                    bundle.putString("status", "IDLE");
                    break;
                case R.id.iv_stop:
                    if (stopCount == 0) {
                        noData = true;
                        break;
                    }
                    bundle.putString("status", "STOP");
                    break;
                case R.id.iv_total:
                    if (totalCount == 0) {
                        noData = true;
                        break;
                    }
                    bundle.putString("status", "TOTAL");
                    break;
                case R.id.iv_inactive:
                    if (inactiveCount == 0) {
                        noData = true;
                        break;
                    }
                    bundle.putString("status", "INACTIVE");
                    break;
                case R.id.iv_no_data:
                    if (noDataCount == 0) {
                        noData = true;
                        break;
                    }
                    bundle.putString("status", "NODATA");
                    break;
                case R.id.iv_running:
                    if (runningCount == 0) {
                        noData = true;
                        break;
                    }
                    bundle.putString("status", "RUNNING");
                    break;
            }
            if (noData) {
                ScreenHelper.showSnackbar(view, getHostContext().getString(R.string.nodata_available));
                return;
            }
            // Opens the vehicle status screen through the MainActivity instance. The bundle
            // carries openFromDashboard and the chosen status.
            MainActivity.getInstance().showFragment(AppConstants.vehicleStatusTitle, bundle, true);
        }

    }

    /**
     * Renders the stored counts. The text views that loadDashboard hid are shown again here, and
     * the total is saved in the session for other screens.
     */
    private void showCounts() {

        tvRunning.setVisibility(View.VISIBLE);
        tvIdle.setVisibility(View.VISIBLE);
        tvInactive.setVisibility(View.VISIBLE);
        tvNoData.setVisibility(View.VISIBLE);
        tvStop.setVisibility(View.VISIBLE);
        tvAlert.setVisibility(View.VISIBLE);

        getSessionHelper().setTotalVehicles(totalCount);

        setStyledCount(tvRunning, String.valueOf(runningCount), getHostContext().getString(R.string.running));
        setStyledCount(tvInactive, String.valueOf(inactiveCount), getHostContext().getString(R.string.inactive));
        setStyledCount(tvIdle, String.valueOf(idleCount), getHostContext().getString(R.string.idle));
        setStyledCount(tvStop, String.valueOf(stopCount), getHostContext().getString(R.string.stop));
        setStyledCount(tvNoData, String.valueOf(noDataCount), getHostContext().getString(R.string.no_data));

        // The alert count is drawn alone at 40 px, bold and underlined. onAlertClicked later reads
        // this text to decide whether there are alerts.
        Spannable spannable = new SpannableString(String.valueOf(alertCount));
        //set size
        int pxSize = 40;

        //bold
        StyleSpan bold = new StyleSpan(Typeface.BOLD);

        //underline
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannable.setSpan(new AbsoluteSizeSpan(pxSize), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //set bold
        spannable.setSpan(bold, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        //add underline
        spannable.setSpan(underlineSpan, 0, spannable.length(), 0);
        tvAlert.setText(spannable);

        Spannable totalAlertText = new SpannableString(getHostContext().getString(R.string.total_alert));
        totalAlertText.setSpan(bold, 0, totalAlertText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        tvTotalAlert.setText(totalAlertText);

        // Each slice is a status share of totalCount, e.g. 6 running of 24 gives 25.0. The second
        // argument numbers the entries 1 to 5 in the colour order used by drawPieChart.
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(percentOf(runningCount, totalCount), 1));

        entries.add(new PieEntry(percentOf(stopCount, totalCount), 2));
        entries.add(new PieEntry(percentOf(idleCount, totalCount), 3));

        entries.add(new PieEntry(percentOf(inactiveCount, totalCount), 4));
        entries.add(new PieEntry(percentOf(noDataCount, totalCount), 5));

        drawPieChart(entries, totalCount);
    }

    /**
     * Requests the dashboard data. clickEvent is sent to the server as is: "Open" on first display
     * and "Reset" on a swipe refresh. Without internet it returns silently.
     */
    private void loadDashboard(String clickEvent) {
        if (!isInternetAvailable()) {
            return;
        }
        // The request is made only while the progress bar is bound; otherwise the no-internet
        // message is shown.
        if (pbDashboard != null) {


            // Count labels are hidden while loading; tvAlert stays visible with its old value.
            tvRunning.setVisibility(View.INVISIBLE);
            tvIdle.setVisibility(View.INVISIBLE);
            tvInactive.setVisibility(View.INVISIBLE);
            tvNoData.setVisibility(View.INVISIBLE);
            tvStop.setVisibility(View.INVISIBLE);

            pbDashboard.setVisibility(View.VISIBLE);
            try {
                // Work runs on the io scheduler and results are delivered on the main thread,
                // where the callbacks update views.
                getApiService().request("getDashboardData", getSessionHelper().getUserId(), null, false, clickEvent, getSessionHelper().getProjectId(),
                        "Overview", 0, getSessionHelper().getTimeZone()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DashboardResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroyView can dispose the request and stop callbacks
                        // reaching unbound views; a request still pending is disposed first.
                        if (disposable != null) disposable.dispose();
                        disposable = d;
                    }

                    @Override
                    public void onNext(DashboardResponse response) {
                        // Any failure while reading the response is logged and reported as
                        // "error". This covers a missing key, which makes get return null, and a
                        // non-numeric value.
                        try {
                            pbDashboard.setVisibility(View.GONE);
                            if (response == null) {
                                showMessage(getHostContext().getString(R.string.oops_something_wrong_server));
                                return;
                            }

                            // A null status would throw here and be caught below.
                            if (!response.status.equals("SUCCESS")) {
                                showMessage(getHostContext().getString(R.string.oops_something_wrong_server));
                                return;
                            }

                            // Only the first object in data is used; with an empty list the
                            // previous counts are shown again.
                            if (response.data.size() > 0) {
                                JsonObject jsonObject = response.data.get(0);

                                runningCount = jsonObject.get("RUNNING").getAsInt();
                                stopCount = jsonObject.get("STOP").getAsInt();
                                inactiveCount = jsonObject.get("INACTIVE").getAsInt();
                                idleCount = jsonObject.get("IDLE").getAsInt();
                                noDataCount = jsonObject.get("NODATA").getAsInt();
                                totalCount = jsonObject.get("TOTAL").getAsInt();
                                alertCount = jsonObject.get("ALERTS").getAsInt();
                            }
                            showCounts();
                        } catch (Exception e) {
                            Log.e("dashboard", "msg", e);
                            showMessage("error");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        // On failure only the progress bar is hidden; the count labels hidden
                        // before the request remain invisible.
                        pbDashboard.setVisibility(View.GONE);
                        Log.e("getDashboardData", "" + e.getMessage());
                        showMessage(getHostContext().getString(R.string.oops_something_wrong_server));

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showNoInternet();
        }


    }


    /**
     * The request is disposed before unbinding, so a late onNext cannot reach fields that unbind
     * has set to null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposable != null) {
            disposable.dispose();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding must come before swipeRefresh is used, because ButterKnife assigns that field.
        // The load then starts at once.
        View rootView = inflater.inflate(R.layout.ans_dashboard, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setToolbarTitle(getHostContext().getString(R.string.DASHBOARD));
        swipeRefresh.setOnRefreshListener(this);
        loadDashboard("Open");
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // baseActivity is set before super.onAttach runs.
        baseActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped right away; pbDashboard shows progress while the request
        // runs.
        loadDashboard("Reset");
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Requires screenRights to contain "1212". The choice rests on the displayed alert text, not
     * on alertCount, so before the first load the layout's own text decides.
     */
    public void onAlertClicked(View view) {
        if (!AppConstants.screenRights.contains("1212")) {
            return;
        }
        if (tvAlert.getText().toString().trim().equals("0")) {
            Snackbar.make(view, getHostContext().getString(R.string.nodata_available), Snackbar.LENGTH_SHORT).show();
        } else {
            if (isInternetAvailable()) {
                startActivity(new Intent(getActivity(), AlertReport.class));
            } else {
                showNoInternet();
            }
        }

    }
}
