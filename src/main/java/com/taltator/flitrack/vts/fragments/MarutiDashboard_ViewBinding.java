/*
 * ButterKnife binding for MarutiDashboard. The constructor runs from ButterKnife.bind in
 * onCreateView and fills the fragment's 21 view fields from the inflated layout; unbind runs from
 * onDestroyView and sets them back to null. A missing id or a wrong view class throws during bind,
 * before onCreateView reaches its listener and swipe-refresh setup. No click listeners are set
 * here, because the fragment attaches its own.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

public class MarutiDashboard_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind. A null here marks bindings that are already cleared.
     */
    private MarutiDashboard target;
    /**
     * The view argument is the root that onCreateView inflated, and each id is looked up beneath
     * it.
     */
    public MarutiDashboard_ViewBinding(MarutiDashboard target, View view) {
        this.target = target;
        // Utils.findRequiredViewAsType looks up each id in the given view and casts it to the stated class; the quoted
        // text names the field in any error it raises.
        target.tvRunningVehicleCount = Utils.findRequiredViewAsType(view, R.id.tv_running_vehicle_count, "field 'tvRunningVehicleCount'", TextView.class);
        target.tvRunningVehicleRatio = Utils.findRequiredViewAsType(view, R.id.tv_running_vehicle_ratio, "field 'tvRunningVehicleRatio'", TextView.class);
        target.tvIdleVehicleCount = Utils.findRequiredViewAsType(view, R.id.tv_idle_vehicle_count, "field 'tvIdleVehicleCount'", TextView.class);
        target.tvIdleVehicleRatio = Utils.findRequiredViewAsType(view, R.id.tv_idle_vehicle_ratio, "field 'tvIdleVehicleRatio'", TextView.class);
        target.tvStopVehicleCount = Utils.findRequiredViewAsType(view, R.id.tv_stop_vehicle_count, "field 'tvStopVehicleCount'", TextView.class);
        target.tvStopVehicleRatio = Utils.findRequiredViewAsType(view, R.id.tv_stop_vehicle_ratio, "field 'tvStopVehicleRatio'", TextView.class);
        target.tvInactiveVehicleCount = Utils.findRequiredViewAsType(view, R.id.tv_inactive_vehicle_count, "field 'tvInactiveVehicleCount'", TextView.class);
        target.tvInactiveVehicleRatio = Utils.findRequiredViewAsType(view, R.id.tv_inactive_vehicle_ratio, "field 'tvInactiveVehicleRatio'", TextView.class);
        target.tvNoDataVehicleCount = Utils.findRequiredViewAsType(view, R.id.tv_no_data_vehicle_count, "field 'tvNoDataVehicleCount'", TextView.class);
        target.tvNoDataVehicleRatio = Utils.findRequiredViewAsType(view, R.id.tv_no_data_vehicle_ratio, "field 'tvNoDataVehicleRatio'", TextView.class);
        target.tvAllVehicleCount = Utils.findRequiredViewAsType(view, R.id.tv_all_vehicle_count, "field 'tvAllVehicleCount'", TextView.class);
        target.tvAllVehicleRatio = Utils.findRequiredViewAsType(view, R.id.tv_all_vehicle_ratio, "field 'tvAllVehicleRatio'", TextView.class);
        target.tvAlertCount = Utils.findRequiredViewAsType(view, R.id.tv_alert_count, "field 'tvAlertCount'", TextView.class);
        // The panels are typed as ViewGroup, so each panel id in maruti_dashboard must belong to a
        // layout container, or the cast fails while binding.
        target.panelRunning = Utils.findRequiredViewAsType(view, R.id.panel_running, "field 'panelRunning'", ViewGroup.class);
        target.panelIdle = Utils.findRequiredViewAsType(view, R.id.panel_idle, "field 'panelIdle'", ViewGroup.class);
        target.panelStop = Utils.findRequiredViewAsType(view, R.id.panel_stop, "field 'panelStop'", ViewGroup.class);
        target.panelInactive = Utils.findRequiredViewAsType(view, R.id.panel_inactive, "field 'panelInactive'", ViewGroup.class);
        target.panelNoData = Utils.findRequiredViewAsType(view, R.id.panel_no_data, "field 'panelNoData'", ViewGroup.class);
        target.panelAlert = Utils.findRequiredViewAsType(view, R.id.panel_alert, "field 'panelAlert'", ViewGroup.class);
        target.panelAll = Utils.findRequiredViewAsType(view, R.id.panel_all, "field 'panelAll'", ViewGroup.class);
        // This is the last field bound. The fragment sets its refresh listener and colors only
        // after this constructor has returned.
        target.swipeRefresh = Utils.findRequiredViewAsType(view, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    }
    @Override
    public void unbind() {
        MarutiDashboard target = this.target;
        // A second call to unbind throws here instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target reference is dropped first, so a repeat call is caught by the check above.
        this.target = null;
        // After these assignments, any use of a view in the fragment, such as updateCounts, throws
        // NullPointerException.
        target.tvRunningVehicleCount = null;
        target.tvRunningVehicleRatio = null;
        target.tvIdleVehicleCount = null;
        target.tvIdleVehicleRatio = null;
        target.tvStopVehicleCount = null;
        target.tvStopVehicleRatio = null;
        target.tvInactiveVehicleCount = null;
        target.tvInactiveVehicleRatio = null;
        target.tvNoDataVehicleCount = null;
        target.tvNoDataVehicleRatio = null;
        target.tvAllVehicleCount = null;
        target.tvAllVehicleRatio = null;
        target.tvAlertCount = null;
        target.panelRunning = null;
        target.panelIdle = null;
        target.panelStop = null;
        target.panelInactive = null;
        target.panelNoData = null;
        target.panelAlert = null;
        target.panelAll = null;
        target.swipeRefresh = null;
    }
}
