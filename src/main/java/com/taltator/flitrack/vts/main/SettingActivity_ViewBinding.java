/*
 * Looks up each view of the settings screen inside the source view and stores it in the matching
 * field of the target activity; unbind then drops the target and nulls those fields. Every lookup
 * is required, so a layout lacking one of these ids fails construction with the quoted field name
 * in the message.
 */
package com.taltator.flitrack.vts.main;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

/**
 * Binds the settings screen's panels, divider lines and version text; unbind clears them.
 */
public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null marks this binding as already cleared.
     */
    private SettingActivity target;

    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;
        target.panelSupportContact = Utils.findRequiredViewAsType(source, R.id.panelSupportContact, "field 'panelSupportContact'", RelativeLayout.class);
        target.linePermission = Utils.findRequiredView(source, R.id.linePermission, "field 'linePermission'");
        target.panelParking = Utils.findRequiredViewAsType(source, R.id.panel_parking, "field 'panelParking'", RelativeLayout.class);
        target.tvStartUp = Utils.findRequiredViewAsType(source, R.id.tvStartUp, "field 'tvStartUp'", RelativeLayout.class);
        target.panelPermission = Utils.findRequiredViewAsType(source, R.id.panelPermission, "field 'panelPermission'", RelativeLayout.class);
        target.viewChangePwd = Utils.findRequiredView(source, R.id.lays_changePass, "field 'viewChangePwd'");
        target.lineSupportContact = Utils.findRequiredView(source, R.id.lineSupportContact, "field 'lineSupportContact'");
        target.lineStartUp = Utils.findRequiredView(source, R.id.lineStartUp, "field 'lineStartUp'");
        target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tvAppVersion, "field 'tvAppVersion'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // A second unbind finds the target already null and throws, so each binding may be unbound
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropped before the fields are nulled, so the binding no longer holds the activity
        // afterwards.
        this.target = null;

        target.panelSupportContact = null;
        target.linePermission = null;
        target.panelParking = null;
        target.tvStartUp = null;
        target.panelPermission = null;
        target.viewChangePwd = null;
        target.lineSupportContact = null;
        target.lineStartUp = null;
        target.tvAppVersion = null;
    }
}
