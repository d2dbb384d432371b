/*
 * Binds the five views of the temperature summary layout into the fragment's package-private
 * fields by id, and clears them on unbind. findRequiredViewAsType throws when a view is missing or
 * has another type, so the layout must contain all five ids.
 */
package com.taltator.flitrack.vts.masterreport.temprature;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welratec.report.overview.FixTableLayout;
import com.taltator.cartrack.vts.R;

public class MasterTemperatureSummary_ViewBinding implements Unbinder {

    /**
     * Non-null only from construction until the first unbind.
     */
    private MasterTemperatureSummary target;

    public MasterTemperatureSummary_ViewBinding(MasterTemperatureSummary target, View source) {
        this.target = target;

        target.fixTableLayout = Utils.findRequiredViewAsType(source, R.id.fixTableLayout, "field 'fixTableLayout'", FixTableLayout.class);
        target.btnFromDate = Utils.findRequiredViewAsType(source, R.id.btnFromDate, "field 'btnFromDate'", Button.class);
        target.btnToDate = Utils.findRequiredViewAsType(source, R.id.btnToDate, "field 'btnToDate'", Button.class);
        target.btnApply = Utils.findRequiredViewAsType(source, R.id.btnApply, "field 'btnApply'", Button.class);
        target.edSearch = Utils.findRequiredViewAsType(source, R.id.edSearch, "field 'edSearch'", EditText.class);
    }

    @Override
    public void unbind() {
        MasterTemperatureSummary target = this.target;
        // A second unbind call throws, because the target reference is cleared before the fields
        // are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fixTableLayout = null;
        target.btnFromDate = null;
        target.btnToDate = null;
        target.btnApply = null;
        target.edSearch = null;
    }
}
