/*
 * Fills a drawer row holder's image and label fields from its row view, and later clears them,
 * with unbind usable once per binding.
 */
package com.taltator.flitrack.vts.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

public class DrawerAdapter$VHDrawer_ViewBinding implements Unbinder {
    private DrawerAdapter.VHDrawer target;

    /**
     * Each lookup throws, naming the field, if the row layout lacks that id or holds another view
     * type there.
     */
    public DrawerAdapter$VHDrawer_ViewBinding(DrawerAdapter.VHDrawer target, View source) {
        this.target = target;

        target.imgDrawer = Utils.findRequiredViewAsType(source, R.id.imgDrawer, "field 'imgDrawer'", ImageView.class);
        target.tvDrawer = Utils.findRequiredViewAsType(source, R.id.txtDrawer, "field 'tvDrawer'", TextView.class);
    }

    @Override
    public void unbind() {
        DrawerAdapter.VHDrawer target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields makes a second unbind fail above instead of running
        // again.
        this.target = null;

        target.imgDrawer = null;
        target.tvDrawer = null;
    }
}
