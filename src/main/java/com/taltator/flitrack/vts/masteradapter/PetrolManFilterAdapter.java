/*
 * Adapts a list of name strings to radio-button rows and keeps the chosen index in the adapter
 * instead of the views, so recycled rows redraw with the right check. A tap records the new index
 * and refreshes the old and the new row, and that refresh is what unchecks the previous radio
 * button.
 */
package com.taltator.flitrack.vts.masteradapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.taltator.cartrack.vts.R;

import java.util.ArrayList;

/**
 * A single-choice list of patrolman filter choices: one radio button per choice, a tap selects
 * that one and clears the others.
 */
public class PetrolManFilterAdapter extends RecyclerView.Adapter<PetrolManFilterAdapter.VHolder> {

    private final Context context;
    private final ArrayList<String> names;
    /**
     * Survives recycling; every bind checks a row only if its position equals this.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public PetrolManFilterAdapter(Context context, ArrayList<String> names) {
        this.context = context;
        this.names = names;
    }

    /** The chosen row, or RecyclerView.NO_POSITION before any tap. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHolder(
                LayoutInflater.from(context).inflate(R.layout.lay_petrol_man_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        holder.rb.setText(names.get(position));
        holder.rb.setChecked(position == selectedPosition);
        // Reads getAdapterPosition at tap time, since the bound position can go stale after
        // inserts or moves.
        holder.rb.setOnClickListener(view -> {
            int previous = selectedPosition;
            selectedPosition = holder.getAdapterPosition();
            // On the first tap there is no previous row to refresh.
            if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class VHolder extends RecyclerView.ViewHolder {

        RadioButton rb;

        protected VHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
