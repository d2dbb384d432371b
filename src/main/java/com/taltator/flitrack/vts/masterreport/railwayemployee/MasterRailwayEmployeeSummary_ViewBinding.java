/*
 * Connects a MasterRailwayEmployeeSummary to its layout. The constructor finds each view by id
 * inside source, casts it to the expected type and stores it in the matching field of the target.
 * unbind later sets the same fields back to null. A required lookup that finds no view, or a view
 * of another type, fails at once, so the layout holding all these ids must already be in place.
 * Each binding can be unbound only once.
 */
package com.taltator.flitrack.vts.masterreport.railwayemployee;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welratec.report.overview.FixTableLayout;
import com.taltator.cartrack.vts.R;

public class MasterRailwayEmployeeSummary_ViewBinding implements Unbinder {
  /**
   * Holds the bound object until unbind runs; null afterwards marks the binding as cleared.
   */
  private MasterRailwayEmployeeSummary target;

  public MasterRailwayEmployeeSummary_ViewBinding(MasterRailwayEmployeeSummary target, View source) {
    this.target = target;

    // Each lookup runs against source, so a view with the same id elsewhere in the window is never
    // picked up.
    target.filterPanel = Utils.findRequiredViewAsType(source, R.id.filterPanel, "field 'filterPanel'", ViewGroup.class);
    // The field layRailwaySummary receives the view whose id is travelReportMain, so the field
    // name and the layout id differ.
    target.layRailwaySummary = Utils.findRequiredViewAsType(source, R.id.travelReportMain, "field 'layRailwaySummary'", ViewGroup.class);
    target.fixTableLayout = Utils.findRequiredViewAsType(source, R.id.fixTableLayout, "field 'fixTableLayout'", FixTableLayout.class);
    target.btnFromDate = Utils.findRequiredViewAsType(source, R.id.btnFromDate, "field 'btnFromDate'", Button.class);
    target.btnToDate = Utils.findRequiredViewAsType(source, R.id.btnToDate, "field 'btnToDate'", Button.class);
    target.btnApply = Utils.findRequiredViewAsType(source, R.id.btnApply, "field 'btnApply'", Button.class);
    target.edSearch = Utils.findRequiredViewAsType(source, R.id.edSearch, "field 'edSearch'", EditText.class);
    target.ivOverlay = Utils.findRequiredViewAsType(source, R.id.iv_overlay, "field 'ivOverlay'", ImageView.class);
    target.btnFilterApply = Utils.findRequiredViewAsType(source, R.id.btnFilterApply, "field 'btnFilterApply'", Button.class);
    target.btnCompany = Utils.findRequiredViewAsType(source, R.id.btnCompany, "field 'btnCompany'", Button.class);
    target.lvCompany = Utils.findRequiredViewAsType(source, R.id.lvCompany, "field 'lvCompany'", ListView.class);
    target.btnBranch = Utils.findRequiredViewAsType(source, R.id.btnBranch, "field 'btnBranch'", Button.class);
    target.lvBranch = Utils.findRequiredViewAsType(source, R.id.lvBranch, "field 'lvBranch'", ListView.class);
    target.pbFilter = Utils.findRequiredViewAsType(source, R.id.pbFilter, "field 'pbFilter'", ProgressBar.class);
    target.btnFuelConsumption = Utils.findRequiredViewAsType(source, R.id.btnFuelConsumption, "field 'btnFuelConsumption'", Button.class);
    target.lvFuelConsumption = Utils.findRequiredViewAsType(source, R.id.lvFuelConsumption, "field 'lvFuelConsumption'", ListView.class);
  }

  @Override
  public void unbind() {
    MasterRailwayEmployeeSummary target = this.target;
    // A second unbind call lands here, because the first call set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    // Nulling every field leaves the target with no references to these views, even if the target
    // object itself stays in use.
    target.filterPanel = null;
    target.layRailwaySummary = null;
    target.fixTableLayout = null;
    target.btnFromDate = null;
    target.btnToDate = null;
    target.btnApply = null;
    target.edSearch = null;
    target.ivOverlay = null;
    target.btnFilterApply = null;
    target.btnCompany = null;
    target.lvCompany = null;
    target.btnBranch = null;
    target.lvBranch = null;
    target.pbFilter = null;
    target.btnFuelConsumption = null;
    target.lvFuelConsumption = null;
  }
}
