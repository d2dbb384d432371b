/*
 * Connects a vehicle row holder's icon and number fields to the row's views and clears them once
 * on unbind.
 */
package com.taltator.flitrack.vts.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

public class LiveTrackingVehicleListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LiveTrackingVehicleListAdapter.ViewHolder target;

    public LiveTrackingVehicleListAdapter$ViewHolder_ViewBinding(LiveTrackingVehicleListAdapter.ViewHolder target, View source) {
        // Either lookup throws, naming the field, if the row layout lacks the id or holds another
        // view type there.
        this.target = target;

        target.imgVehicle = Utils.findRequiredViewAsType(source, R.id.img_vehicle, "field 'imgVehicle'", ImageView.class);
        target.tvVehicleNumber = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_number, "field 'tvVehicleNumber'", TextView.class);
    }

    @Override
    public void unbind() {
        LiveTrackingVehicleListAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // With target cleared first, a second unbind throws instead of running again.
        this.target = null;

        target.imgVehicle = null;
        target.tvVehicleNumber = null;
    }
}
