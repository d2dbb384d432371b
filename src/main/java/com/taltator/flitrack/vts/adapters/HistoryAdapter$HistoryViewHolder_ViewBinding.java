/*
 * Connects a history row holder's command, source icon, status, time and user fields to the row's
 * views, and clears them once on unbind.
 */
package com.taltator.flitrack.vts.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

public class HistoryAdapter$HistoryViewHolder_ViewBinding implements Unbinder {
    private HistoryAdapter.HistoryViewHolder target;

    /**
     * Each lookup throws, naming the field, when the row layout lacks the id or holds another view
     * type there.
     */
    public HistoryAdapter$HistoryViewHolder_ViewBinding(HistoryAdapter.HistoryViewHolder target, View source) {
        this.target = target;

        target.tvCommand = Utils.findRequiredViewAsType(source, R.id.tv_command, "field 'tvCommand'", TextView.class);
        target.imgFrom = Utils.findRequiredViewAsType(source, R.id.img_from, "field 'imgFrom'", ImageView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
        target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'tvDateTime'", TextView.class);
        target.tvActionBy = Utils.findRequiredViewAsType(source, R.id.tv_action_by, "field 'tvActionBy'", TextView.class);
    }

    @Override
    public void unbind() {
        HistoryAdapter.HistoryViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw "Bindings already cleared." instead of
        // repeating.
        this.target = null;

        target.tvCommand = null;
        target.imgFrom = null;
        target.tvStatus = null;
        target.tvDateTime = null;
        target.tvActionBy = null;
    }
}
