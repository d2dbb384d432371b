/*
 * Binds the single table view of a MasterTemperatureDetailSummaryActivity by id from source,
 * failing at once if no FixTableLayout has that id. unbind clears that field and throws if it is
 * called again.
 */
package com.taltator.flitrack.vts.masterreport.temprature;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welratec.report.overview.FixTableLayout;
import com.taltator.cartrack.vts.R;

public class MasterTemperatureDetailSummaryActivity_ViewBinding implements Unbinder {
  private MasterTemperatureDetailSummaryActivity target;

  public MasterTemperatureDetailSummaryActivity_ViewBinding(MasterTemperatureDetailSummaryActivity target, View source) {
    this.target = target;

    target.fixTableLayout = Utils.findRequiredViewAsType(source, R.id.fixTableLayout, "field 'fixTableLayout'", FixTableLayout.class);
  }

  @Override
  public void unbind() {
    MasterTemperatureDetailSummaryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing target before the field makes any later unbind call hit the exception above.
    this.target = null;

    target.fixTableLayout = null;
  }
}
