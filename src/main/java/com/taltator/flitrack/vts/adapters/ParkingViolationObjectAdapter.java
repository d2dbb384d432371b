/*
 * Lists parking-violation records in a RecyclerView, one row per record showing only its object
 * number. updateData copies the given records into the adapter's own list, replacing the old ones,
 * and redraws every row; the holder finds its text view once, so binding only sets the text.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.roomdatabase.entity.ParkingViolationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The watched vehicles that moved away from where they were parked, one row each.
 */
public class ParkingViolationObjectAdapter extends RecyclerView.Adapter<ParkingViolationObjectAdapter.ViolationHolder> {

    private final Context context;
    /**
     * Owned by the adapter and changed only through updateData, so the caller may keep changing
     * the list it passed in.
     */
    private final ArrayList<ParkingViolationEntity> violations = new ArrayList<>();

    public ParkingViolationObjectAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<ParkingViolationEntity> data) {
        violations.clear();
        violations.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return violations.size();
    }

    @Override
    public ViolationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout parameters but not attached, since
        // RecyclerView adds the row itself.
        return new ViolationHolder(LayoutInflater.from(context).inflate(R.layout.lay_parking_violation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViolationHolder holder, int position) {
        holder.objectNumber.setText(violations.get(position).getObjectNumber());
    }

    static class ViolationHolder extends RecyclerView.ViewHolder {

        final TextView objectNumber;

        ViolationHolder(View view) {
            super(view);
            objectNumber = view.findViewById(R.id.tv_object_number);
        }
    }
}
