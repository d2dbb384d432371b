/*
 * Connects the views of a MasterPatrolManSummary screen to that screen's fields and releases them
 * again. The constructor looks up each view in source by resource id, casts it to the field's type
 * and assigns it. Unbind sets every one of those fields back to null and forgets the target. The
 * two calls must run in that order, and unbind may run only once, since a second call throws.
 */
package com.taltator.flitrack.vts.masterreport.patrolman;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welratec.report.overview.FixTableLayout;
import com.taltator.cartrack.vts.R;

public class MasterPatrolManSummary_ViewBinding implements Unbinder {

    /**
     * Set only between construction and unbind; null afterwards marks the bindings as cleared.
     */
    private MasterPatrolManSummary target;

    public MasterPatrolManSummary_ViewBinding(
        MasterPatrolManSummary target,
        View source
    ) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field if the id is missing from
        // source or the view has another type. Binding therefore stops at the first failure, and
        // the fields after it stay unassigned.
        target.layPatrolMan =
            Utils.findRequiredViewAsType(
                source,
                R.id.layPatrolMan,
                "field 'layPatrolMan'",
                ViewGroup.class
            );
        target.fixTableLayout =
            Utils.findRequiredViewAsType(
                source,
                R.id.fixTableLayout,
                "field 'fixTableLayout'",
                FixTableLayout.class
            );
        target.btnDate =
            Utils.findRequiredViewAsType(source, R.id.btnDate, "field 'btnDate'", Button.class
            );
        target.edSearch =
            Utils.findRequiredViewAsType(source, R.id.edSearch, "field 'edSearch'", EditText.class
            );
        target.panelFilter =
            Utils.findRequiredViewAsType(
                source,
                R.id.panelFilter,
                "field 'panelFilter'",
                ConstraintLayout.class
            );
        // The lookup uses the id iv_overlay, which does not follow the field name, so renaming one
        // of them leaves the other unchanged.
        target.ivOverlay =
            Utils.findRequiredViewAsType(source, R.id.iv_overlay, "field 'ivOverlay'", ImageView.class
            );
        target.btnDone =
            Utils.findRequiredViewAsType(source, R.id.btnDone, "field 'btnDone'", Button.class
            );
        // Each of the five buttons from btnCompany to btnKms has a list field with the same
        // suffix, lvCompany to lvKms, bound below.
        target.btnCompany =
            Utils.findRequiredViewAsType(source, R.id.btnCompany, "field 'btnCompany'", Button.class
            );
        target.btnBranch =
            Utils.findRequiredViewAsType(source, R.id.btnBranch, "field 'btnBranch'", Button.class
            );
        target.btnSpeed =
            Utils.findRequiredViewAsType(source, R.id.btnSpeed, "field 'btnSpeed'", Button.class
            );
        target.btnTrips =
            Utils.findRequiredViewAsType(source, R.id.btnTrips, "field 'btnTrips'", Button.class
            );
        target.btnKms =
            Utils.findRequiredViewAsType(source, R.id.btnKms, "field 'btnKms'", Button.class);
        target.lvCompany =
            Utils.findRequiredViewAsType(source, R.id.lvCompany, "field 'lvCompany'", ListView.class
            );
        target.lvBranch =
            Utils.findRequiredViewAsType(source, R.id.lvBranch, "field 'lvBranch'", ListView.class
            );
        target.lvSpeed =
            Utils.findRequiredViewAsType(source, R.id.lvSpeed, "field 'lvSpeed'", ListView.class);
        target.lvTrips =
            Utils.findRequiredViewAsType(source, R.id.lvTrips, "field 'lvTrips'", ListView.class);
        target.lvKms =
            Utils.findRequiredViewAsType(source, R.id.lvKms, "field 'lvKms'", ListView.class);
        // This is the last lookup, so a missing view anywhere above leaves pbFilter unset.
        target.pbFilter =
            Utils.findRequiredViewAsType(source, R.id.pbFilter, "field 'pbFilter'", ProgressBar.class
            );
    }

    @Override
    public void unbind() {
        MasterPatrolManSummary target = this.target;
        if (target == null) throw new IllegalStateException(
            "Bindings already cleared."
        );
        this.target = null;

        // Nulling the view fields drops the target's references to these views while the target
        // object itself lives on.
        target.layPatrolMan = null;
        target.fixTableLayout = null;
        target.btnDate = null;
        target.edSearch = null;
        target.panelFilter = null;
        target.ivOverlay = null;
        target.btnDone = null;
        target.btnCompany = null;
        target.btnBranch = null;
        target.btnSpeed = null;
        target.btnTrips = null;
        target.btnKms = null;
        target.lvCompany = null;
        target.lvBranch = null;
        target.lvSpeed = null;
        target.lvTrips = null;
        target.lvKms = null;
        target.pbFilter = null;
    }
}
