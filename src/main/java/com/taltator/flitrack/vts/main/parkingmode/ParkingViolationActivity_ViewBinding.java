/*
 * Wires ParkingViolationActivity to its layout through ButterKnife's helpers. It fills the list
 * and sound-checkbox fields, and sends clicks on the map and exit buttons to the activity's
 * onViewClicked. The constructor requires all four views to exist in source. unbind clears those
 * fields and listeners and may run only once.
 */
package com.taltator.flitrack.vts.main.parkingmode;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;
import com.welratec.report.overview.BaseRecyclerView;

public class ParkingViolationActivity_ViewBinding implements Unbinder {
    private ParkingViolationActivity target;

    /**
     * Kept so that unbind can remove the listener it attached.
     */
    private View viewOnMapButton;
    private View exitButton;

    public ParkingViolationActivity_ViewBinding(final ParkingViolationActivity target, View source) {
        this.target = target;

        View view;
        target.rvViolationObject = Utils.findRequiredViewAsType(source, R.id.rv_violation_object, "field 'rvViolationObject'", BaseRecyclerView.class);
        target.chkSound = Utils.findRequiredViewAsType(source, R.id.chk_sound, "field 'chkSound'", AppCompatCheckBox.class);
        view = Utils.findRequiredView(source, R.id.btn_view_on_map, "method 'onViewClicked'");
        viewOnMapButton = view;
        // DebouncingOnClickListener ignores further clicks until its reset has been posted to the
        // main thread, so a quick double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_exit, "method 'onViewClicked'");
        exitButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        ParkingViolationActivity target = this.target;
        // The first unbind sets target to null, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rvViolationObject = null;
        target.chkSound = null;

        viewOnMapButton.setOnClickListener(null);
        viewOnMapButton = null;
        exitButton.setOnClickListener(null);
        exitButton = null;
    }
}
