/*
 * Binds the radio button with id rb_petrol_man_filter into the holder's rb field, and sets that
 * field back to null on unbind.
 */
package com.taltator.flitrack.vts.masteradapter;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

public class PetrolManFilterAdapter$VHolder_ViewBinding implements Unbinder {

    private PetrolManFilterAdapter.VHolder target;

    public PetrolManFilterAdapter$VHolder_ViewBinding(
        PetrolManFilterAdapter.VHolder target,
        View source
    ) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming field 'rb' if the view is
        // absent or is not a RadioButton.
        target.rb =
            Utils.findRequiredViewAsType(
                source,
                R.id.rb_petrol_man_filter,
                "field 'rb'",
                RadioButton.class
            );
    }

    @Override
    public void unbind() {
        PetrolManFilterAdapter.VHolder target = this.target;
        // A second call to unbind fails here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException(
            "Bindings already cleared."
        );
        this.target = null;

        target.rb = null;
    }
}
