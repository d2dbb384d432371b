/*
 * Binds the dashboard fragment's views from its inflated layout and routes clicks to it. The
 * constructor looks up each view by id, stores it in the matching fragment field and attaches
 * debouncing click listeners. The five status icons and the total icon call onViewClicked, and the
 * alert icon calls onAlertClicked. The clickable views are kept so unbind can detach their
 * listeners and null every field it assigned.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.PieChart;
import com.taltator.cartrack.vts.R;

public class AnsDashboard_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind also uses it to detect a second call.
     */
    private AnsDashboard target;

    /**
     * The views that received click listeners, kept so unbind can remove those listeners.
     */
    private View viewIdle;
    private View viewStop;
    private View viewInactive;
    private View viewNoData;
    private View viewRunning;
    private View viewAlert;
    private View viewTotal;

    public AnsDashboard_ViewBinding(AnsDashboard target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent from the layout or the view has a
        // different type. The quoted string names the field in that error.
        target.pieChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'pieChart'", PieChart.class);
        target.tvRunning = Utils.findRequiredViewAsType(source, R.id.tv_running, "field 'tvRunning'", TextView.class);
        target.tvStop = Utils.findRequiredViewAsType(source, R.id.tv_stop, "field 'tvStop'", TextView.class);
        target.tvIdle = Utils.findRequiredViewAsType(source, R.id.tv_idle, "field 'tvIdle'", TextView.class);
        target.tvInactive = Utils.findRequiredViewAsType(source, R.id.tv_inactive, "field 'tvInactive'", TextView.class);
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
        target.tvAlert = Utils.findRequiredViewAsType(source, R.id.tv_alert, "field 'tvAlert'", TextView.class);
        // Icons that also need a field are found first as a plain View, which gets the listener,
        // then cast for the field assignment.
        View view = Utils.findRequiredView(source, R.id.iv_idle, "field 'ivIdle' and method 'onViewClicked'");
        target.ivIdle = Utils.castView(view, R.id.iv_idle, "field 'ivIdle'", AppCompatImageView.class);

        viewIdle = view;
        // DebouncingOnClickListener filters rapid repeated clicks, so a double tap does not
        // navigate twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The constructor parameter is captured here, not the field, so the callback does
                // not depend on this.target.
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_stop, "field 'ivStop' and method 'onViewClicked'");
        target.ivStop = Utils.castView(view, R.id.iv_stop, "field 'ivStop'", AppCompatImageView.class);

        viewStop = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_inactive, "field 'ivInactive' and method 'onViewClicked'");
        target.ivInactive = Utils.castView(view, R.id.iv_inactive, "field 'ivInactive'", AppCompatImageView.class);

        viewInactive = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_no_data, "field 'ivNoData' and method 'onViewClicked'");
        target.ivNoData = Utils.castView(view, R.id.iv_no_data, "field 'ivNoData'", AppCompatImageView.class);

        viewNoData = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_running, "field 'ivRunning' and method 'onViewClicked'");
        target.ivRunning = Utils.castView(view, R.id.iv_running, "field 'ivRunning'", AppCompatImageView.class);

        viewRunning = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_alert, "field 'ivAlert' and method 'onAlertClicked'");
        target.ivAlert = Utils.castView(view, R.id.iv_alert, "field 'ivAlert'", ImageView.class);

        viewAlert = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlertClicked(v);
            }
        });

        target.pbDashboard = Utils.findRequiredViewAsType(source, R.id.pbDashboard, "field 'pbDashboard'", ProgressBar.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.tvTotalAlert = Utils.findRequiredViewAsType(source, R.id.tv_total_alert, "field 'tvTotalAlert'", TextView.class);

        // The total icon has no field; it is looked up only to attach its click handler.
        view = Utils.findRequiredView(source, R.id.iv_total, "method 'onViewClicked'");

        viewTotal = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        AnsDashboard target = this.target;
        // A second unbind throws instead of silently running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding views of a destroyed layout; the
        // fragment checks pbDashboard for null before loading.
        target.pieChart = null;
        target.tvRunning = null;
        target.tvStop = null;
        target.tvIdle = null;
        target.tvInactive = null;
        target.tvNoData = null;
        target.tvAlert = null;
        target.ivIdle = null;
        target.ivStop = null;
        target.ivInactive = null;
        target.ivNoData = null;
        target.ivRunning = null;
        target.ivAlert = null;
        target.pbDashboard = null;
        target.swipeRefresh = null;
        target.tvTotalAlert = null;

        // Removing the listeners drops the anonymous classes that reference the fragment.
        viewIdle.setOnClickListener(null);
        viewIdle = null;
        viewStop.setOnClickListener(null);
        viewStop = null;
        viewInactive.setOnClickListener(null);
        viewInactive = null;
        viewNoData.setOnClickListener(null);
        viewNoData = null;
        viewRunning.setOnClickListener(null);
        viewRunning = null;
        viewAlert.setOnClickListener(null);
        viewAlert = null;
        viewTotal.setOnClickListener(null);
        viewTotal = null;
    }
}
