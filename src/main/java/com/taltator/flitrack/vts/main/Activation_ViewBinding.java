/*
 * Binds and unbinds the three view fields of Activation that ButterKnife fills. The constructor
 * looks up each view by id in the given root and casts it, failing when one is missing, and unbind
 * clears them once.
 */
package com.taltator.flitrack.vts.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

public class Activation_ViewBinding implements Unbinder {
    private Activation target;

    public Activation_ViewBinding(Activation activation, View view) {
        this.target = activation;
        // The description string goes into the error message raised when the id is absent or the
        // view has another type.
        activation.panelServerName = Utils.findRequiredViewAsType(view, R.id.panel_server_name, "field 'panelServerName'", ViewGroup.class);
        activation.imgLogo = Utils.findRequiredViewAsType(view, R.id.imgLogo, "field 'imgLogo'", ImageView.class);
        activation.rgStartUp = Utils.findRequiredViewAsType(view, R.id.rgStartUp, "field 'rgStartUp'", RadioGroup.class);
    }

    @Override
    public void unbind() {
        Activation activation = this.target;
        // A second unbind finds target null and throws, so each binding can be unbound only once.
        if (activation != null) {
            this.target = null;
            activation.panelServerName = null;
            activation.imgLogo = null;
            activation.rgStartUp = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
