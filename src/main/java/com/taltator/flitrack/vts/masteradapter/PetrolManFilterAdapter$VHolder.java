package com.taltator.flitrack.vts.masteradapter;

import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for one row of the filter list; its only view is the radio button bound by its
 * ViewBinding.
 */
class PetrolManFilterAdapter$VHolder extends RecyclerView.ViewHolder {

    RadioButton rb;

    protected PetrolManFilterAdapter$VHolder() {
        super(null);
    }
}
