/*
 * ButterKnife binding for ReportsHome. It finds the six report cards, stores them in the
 * fragment's fields, and gives each card a click listener that forwards to onViewClicked. The
 * views are also kept here, because unbind must remove the listeners as well as clear the
 * fragment's fields. The constructor runs from ButterKnife.bind in onCreateView, and unbind runs
 * from onDestroyView.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

public class ReportsHome_ViewBinding implements Unbinder {
    /**
     * The fragment that receives the fields and clicks. It becomes null once unbind has run.
     */
    private ReportsHome target;
    /**
     * Each view is kept so that unbind can detach its listener after the fragment's own field has
     * been cleared.
     */
    private View viewDistanceSummary;
    private View viewStoppageSummary;
    private View viewVehicleInfo;
    private View viewDriverInfo;
    private View viewAlertReport;
    private View viewPlaybackReport;
    /**
     * target is final because each anonymous listener captures it.
     */
    public ReportsHome_ViewBinding(final ReportsHome target, View source) {
        this.target = target;
        // Reused for each card in turn, so every listener is attached to the view that was just
        // looked up.
        View view;
        // Utils.findRequiredView fetches the view first, with a message naming both the field and
        // the click method for the error thrown if the id is missing.
        view = Utils.findRequiredView(source, R.id.cv_distance_summary, "field 'cvDistanceSummary' and method 'onViewClicked'");
        // castView checks the found view against CardView, and its message names only the field.
        target.cvDistanceSummary = Utils.castView(view, R.id.cv_distance_summary, "field 'cvDistanceSummary'", CardView.class);
        viewDistanceSummary = view;
        // DebouncingOnClickListener ignores a click that follows too soon after another, so a
        // quick double tap does not start a report activity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_stoppage_summary, "field 'cvStoppageSummary' and method 'onViewClicked'");
        target.cvStoppageSummary = Utils.castView(view, R.id.cv_stoppage_summary, "field 'cvStoppageSummary'", CardView.class);
        viewStoppageSummary = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_vehicle_info, "field 'cvVehicleInfo' and method 'onViewClicked'");
        target.cvVehicleInfo = Utils.castView(view, R.id.cv_vehicle_info, "field 'cvVehicleInfo'", CardView.class);
        viewVehicleInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_driver_info, "field 'cvDriverInfo' and method 'onViewClicked'");
        target.cvDriverInfo = Utils.castView(view, R.id.cv_driver_info, "field 'cvDriverInfo'", CardView.class);
        viewDriverInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_alert_report, "field 'cvAlertReport' and method 'onViewClicked'");
        target.cvAlertReport = Utils.castView(view, R.id.cv_alert_report, "field 'cvAlertReport'", CardView.class);
        viewAlertReport = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The playback card gets its listener even while onCreateView keeps it hidden, so it works
        // as soon as updateVisibility shows it.
        view = Utils.findRequiredView(source, R.id.cv_playback_report, "field 'cvPlaybackReport' and method 'onViewClicked'");
        target.cvPlaybackReport = Utils.castView(view, R.id.cv_playback_report, "field 'cvPlaybackReport'", CardView.class);
        viewPlaybackReport = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }
    @Override
    public void unbind() {
        ReportsHome target = this.target;
        if (target == null) {
            // A second unbind call fails here instead of clearing views that are already null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping target first means the later listener removals run against this binding's own
        // stored views only.
        this.target = null;
        target.cvDistanceSummary = null;
        target.cvStoppageSummary = null;
        target.cvVehicleInfo = null;
        target.cvDriverInfo = null;
        target.cvAlertReport = null;
        target.cvPlaybackReport = null;
        // Removing the listeners releases the anonymous listeners, and with them the fragment they
        // capture.
        viewDistanceSummary.setOnClickListener(null);
        viewDistanceSummary = null;
        viewStoppageSummary.setOnClickListener(null);
        viewStoppageSummary = null;
        viewVehicleInfo.setOnClickListener(null);
        viewVehicleInfo = null;
        viewDriverInfo.setOnClickListener(null);
        viewDriverInfo = null;
        viewAlertReport.setOnClickListener(null);
        viewAlertReport = null;
        viewPlaybackReport.setOnClickListener(null);
        viewPlaybackReport = null;
    }
}
