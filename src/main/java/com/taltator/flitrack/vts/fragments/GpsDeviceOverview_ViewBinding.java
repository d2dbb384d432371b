/*
 * Binds GpsDeviceOverview's view fields to views found by id in the inflated layout. It also wires
 * the add-device button to onClickAddDevice through a debouncing click listener. unbind clears
 * those fields and the listener, and a second call throws.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taltator.cartrack.vts.R;

/**
 * Unbinder for {@link GpsDeviceOverview}
 */
public class GpsDeviceOverview_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which marks the bindings as cleared.
   */
  private GpsDeviceOverview target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View addDeviceView;

  public GpsDeviceOverview_ViewBinding(GpsDeviceOverview target, View source) {
    this.target = target;

    target.exLvGpsDevice = Utils.findRequiredViewAsType(source, R.id.expandable_list_view, "field 'exLvGpsDevice'", ExpandableListView.class);
    View view;
    // The button is looked up once and used both for the field and for the click listener.
    view = Utils.findRequiredView(source, R.id.fab_add_device, "field 'fabAddDevice' and method 'onClickAddDevice'");
    target.fabAddDevice = Utils.castView(view, R.id.fab_add_device, "field 'fabAddDevice'", FloatingActionButton.class);
    addDeviceView = view;
    // The debouncing listener drops rapid repeat taps, so onClickAddDevice runs once per tap
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClickAddDevice();
      }
    });
    target.edSearchVehicle = Utils.findRequiredViewAsType(source, R.id.edSearch, "field 'edSearchVehicle'", EditText.class);
    target.tvNoDataAvailableDevice = Utils.findRequiredViewAsType(source, R.id.tvNoDataAvailableDevice, "field 'tvNoDataAvailableDevice'", TextView.class);
    target.pbReport = Utils.findRequiredViewAsType(source, R.id.pb_report, "field 'pbReport'", ProgressBar.class);
    target.rvProjectFilter = Utils.findRequiredViewAsType(source, R.id.rvProjectFilter, "field 'rvProjectFilter'", RecyclerView.class);
    target.panelProjectFilter = Utils.findRequiredViewAsType(source, R.id.panelProjectFilter, "field 'panelProjectFilter'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    GpsDeviceOverview target = this.target;
    // Guards against a second unbind, since the fields and listener are already gone by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exLvGpsDevice = null;
    target.fabAddDevice = null;
    target.edSearchVehicle = null;
    target.tvNoDataAvailableDevice = null;
    target.pbReport = null;
    target.rvProjectFilter = null;
    target.panelProjectFilter = null;

    // Detaching the listener drops its reference to the fragment.
    addDeviceView.setOnClickListener(null);
    addDeviceView = null;
  }
}
