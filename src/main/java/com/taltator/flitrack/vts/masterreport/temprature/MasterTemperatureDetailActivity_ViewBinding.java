/*
 * Binds the toolbar, the table and the from, to and apply buttons of a
 * MasterTemperatureDetailActivity by id from source, and unbind clears those same five fields. The
 * activity's onCreate calls ButterKnife.bind before it uses any of these views. A lookup that
 * finds no view of the expected type fails at once.
 */
package com.taltator.flitrack.vts.masterreport.temprature;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welratec.report.overview.FixTableLayout;
import com.taltator.cartrack.vts.R;

public class MasterTemperatureDetailActivity_ViewBinding implements Unbinder {
  private MasterTemperatureDetailActivity target;

  public MasterTemperatureDetailActivity_ViewBinding(MasterTemperatureDetailActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.fixTableLayout = Utils.findRequiredViewAsType(source, R.id.fixTableLayout, "field 'fixTableLayout'", FixTableLayout.class);
    target.btnFromDate = Utils.findRequiredViewAsType(source, R.id.btnFromDate, "field 'btnFromDate'", Button.class);
    target.btnToDate = Utils.findRequiredViewAsType(source, R.id.btnToDate, "field 'btnToDate'", Button.class);
    target.btnApply = Utils.findRequiredViewAsType(source, R.id.btnApply, "field 'btnApply'", Button.class);
  }

  @Override
  public void unbind() {
    MasterTemperatureDetailActivity target = this.target;
    // this.target is null only after an earlier unbind, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.toolbar = null;
    target.fixTableLayout = null;
    target.btnFromDate = null;
    target.btnToDate = null;
    target.btnApply = null;
  }
}
