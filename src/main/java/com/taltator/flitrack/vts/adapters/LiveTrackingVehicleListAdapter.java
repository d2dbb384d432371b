/*
 * Lists tracked vehicles as RecyclerView rows of vehicle icon and number, and hands the tapped
 * row's item to a listener set through setOnVehicleClickListener. setItems shows a list as given.
 * updateItems takes fresh data but keeps only vehicles already listed, so through it the rows can
 * shrink or refresh but never gain a new vehicle id.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppHelper;
import com.taltator.flitrack.vts.models.LiveTrackingItem;

import java.util.ArrayList;

public class LiveTrackingVehicleListAdapter extends RecyclerView.Adapter<LiveTrackingVehicleListAdapter.ViewHolder> {

    private LiveTrackingVehicleClickListener itemClickListener;
    /**
     * After setItems both refer to the same list; row count, binding and getItem all read items.
     */
    private ArrayList<LiveTrackingItem> visibleItems, items;
    private Context context;
    private AppHelper vehicleIconProvider;

    public LiveTrackingVehicleListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        visibleItems = new ArrayList<>();
        // Supplies the drawable id for a vehicle's type and status in onBindViewHolder.
        vehicleIconProvider = new AppHelper(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Reads the holder's own position from getAdapterPosition() rather than the passed index.
        LiveTrackingItem item = items.get(viewHolder.getAdapterPosition());
        viewHolder.tvVehicleNumber.setText(item.getVehicleNumber());
        viewHolder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context, vehicleIconProvider.getVehicleIcon(item.getVehicleType(), item.getVehicleStatus())));
    }

    public void setOnVehicleClickListener(LiveTrackingVehicleClickListener listener) {
        itemClickListener = listener;
    }

    public void setItems(ArrayList<LiveTrackingItem> items) {
        // Kept by reference, so clearItems later empties this same list object, which the caller
        // may still hold.
        this.items = items;
        visibleItems = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever rows shift.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lay_live_track_vehicle, viewGroup, false);
        return new ViewHolder(view);
    }

    // keeps only the given items whose vehicle is already in the list
    public void updateItems(ArrayList<LiveTrackingItem> items) {
        // Example: current ids 1 and 2 with incoming 2, 3, 1 give 2 then 1; order follows the
        // incoming list and id 3 is dropped.
        ArrayList<LiveTrackingItem> filters = new ArrayList<>();
        for (LiveTrackingItem item : items) {
            for (LiveTrackingItem vanItem : this.items) {
                if (item.getVehicleId() == vanItem.getVehicleId()) {
                    filters.add(item);
                    break;
                }
            }
        }
        // Matching has to finish first, because clearItems empties the very list compared against
        // above.
        clearItems();
        setItems(filters);
    }

    public LiveTrackingItem getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return items.get(position);
    }

    public void clearItems() {
        items.clear();
        visibleItems.clear();
        notifyDataSetChanged();
    }

    public interface LiveTrackingVehicleClickListener {
        void onVehicleClick(LiveTrackingItem item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgVehicle;
        TextView tvVehicleNumber;

        public ViewHolder(View view) {
            super(view);
            // ButterKnife fills imgVehicle and tvVehicleNumber through
            // LiveTrackingVehicleListAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, view);
            view.setOnClickListener(v -> {
                // A tap while the position is unknown (NO_POSITION, until the next layout after a
                // data change) is ignored.
                if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The item is looked up at tap time, so it reflects the current list, not the
                    // one present when the row was bound.
                    itemClickListener.onVehicleClick(getItem(getAdapterPosition()));
                }
            });
        }

    }
}
