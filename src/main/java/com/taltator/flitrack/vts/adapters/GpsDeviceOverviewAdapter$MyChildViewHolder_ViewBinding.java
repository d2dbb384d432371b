/*
 * Connects a device detail holder's edit button and ten text fields to the views of its child row,
 * and clears them again once on unbind.
 */
package com.taltator.flitrack.vts.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taltator.cartrack.vts.R;

public class GpsDeviceOverviewAdapter$MyChildViewHolder_ViewBinding implements Unbinder {
    private GpsDeviceOverviewAdapter.MyChildViewHolder target;

    /**
     * Construction fails with an exception naming the field if any id is missing or has the wrong
     * view type, so the child layout must hold all eleven views: one FloatingActionButton and ten
     * TextViews.
     */
    public GpsDeviceOverviewAdapter$MyChildViewHolder_ViewBinding(GpsDeviceOverviewAdapter.MyChildViewHolder target, View source) {
        this.target = target;

        target.fabEdit = Utils.findRequiredViewAsType(source, R.id.fab_edit, "field 'fabEdit'", FloatingActionButton.class);
        target.tvVehicleNumber = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_number, "field 'tvVehicleNumber'", TextView.class);
        target.tvVehicleName = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_name, "field 'tvVehicleName'", TextView.class);
        target.tvSimNumber = Utils.findRequiredViewAsType(source, R.id.tv_sim_number, "field 'tvSimNumber'", TextView.class);
        target.tvCreatedDate = Utils.findRequiredViewAsType(source, R.id.tv_created_date, "field 'tvCreatedDate'", TextView.class);
        // Field and id names differ here (tvActivateDate binds tv_activation_date), so a rename on
        // either side needs this line checked.
        target.tvActivateDate = Utils.findRequiredViewAsType(source, R.id.tv_activation_date, "field 'tvActivateDate'", TextView.class);
        target.tvTotalPort = Utils.findRequiredViewAsType(source, R.id.tv_total_port, "field 'tvTotalPort'", TextView.class);
        target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'tvCompany'", TextView.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
        target.tvDeviceModel = Utils.findRequiredViewAsType(source, R.id.tv_device_model, "field 'tvDeviceModel'", TextView.class);
        target.tvImeiNumber = Utils.findRequiredViewAsType(source, R.id.tv_imei_number, "field 'tvImeiNumber'", TextView.class);
    }

    @Override
    public void unbind() {
        GpsDeviceOverviewAdapter.MyChildViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind throw "Bindings already
        // cleared." instead of repeating the work.
        this.target = null;

        // After this the holder's views are all null; using the holder again needs a new binding.
        target.fabEdit = null;
        target.tvVehicleNumber = null;
        target.tvVehicleName = null;
        target.tvSimNumber = null;
        target.tvCreatedDate = null;
        target.tvActivateDate = null;
        target.tvTotalPort = null;
        target.tvCompany = null;
        target.tvLocation = null;
        target.tvDeviceModel = null;
        target.tvImeiNumber = null;
    }
}
