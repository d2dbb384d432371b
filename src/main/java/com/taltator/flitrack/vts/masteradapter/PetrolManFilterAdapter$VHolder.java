package com.taltator.flitrack.vts.masteradapter;

import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * View holder for one row of the filter list; its only view is the radio button bound by its
 * ViewBinding.
 */
class PetrolManFilterAdapter$VHolder extends RecyclerView.ViewHolder {

    RadioButton rb;

    protected PetrolManFilterAdapter$VHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
