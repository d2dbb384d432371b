/*
 * Shows menu entries as RecyclerView rows of icon and label, and reports a tapped row's position
 * to the listener given at construction. The adapter stays empty until setItems, which replaces
 * the list and redraws every row. When the stored package name contains the checked fragment, the
 * final row's label also gets the constructor's suffix after a space.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.models.DrawerItem;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.VHDrawer> {

    private DrawerItemClickListener listener;
    private ArrayList<DrawerItem> items;
    /**
     * Used only in onBindViewHolder, and only for the last row under the package-name check.
     */
    private String suffix;
    private Context context;

    public DrawerAdapter(String suffix,Context context, DrawerItemClickListener listener) {
        this.suffix = suffix;
        this.context = context;
        items = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VHDrawer holder, int position) {
        DrawerItem item = items.get(position);
        holder.imgDrawer.setImageResource(item.getImageId());
        holder.tvDrawer.setText(item.getLabel());

        // for this package the last item also shows the suffix
         if(AppPreferences.getInstance(context).getPackageName().contains("routeinfotechtrackingsolution") && position == items.size() - 1){
            // Example: label "About" with suffix "x" shows "About x"; other rows keep the plain
            // label set above.
            holder.tvDrawer.setText(item.getLabel().concat(" ").concat(suffix));
        }

    }

    public void setItems(ArrayList<DrawerItem> items) {
        // The list is kept by reference, not copied, so later changes to it by the caller appear
        // after the next notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so a row's id changes whenever rows shift.
        return position;
    }

    public interface DrawerItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public VHDrawer onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lay_drawer_item, viewGroup, false);
        return new VHDrawer(view);
    }

    public String getItemLabel(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return items.get(position).getLabel();
    }

    class VHDrawer extends RecyclerView.ViewHolder {

        ImageView imgDrawer;
        TextView tvDrawer;

        VHDrawer(View view) {
            super(view);
            // ButterKnife fills imgDrawer and tvDrawer here through
            // DrawerAdapter$VHDrawer_ViewBinding, which it finds by this class's name.
            ButterKnife.bind(this, view);
            // The position comes from getAdapterPosition() at click time, not at bind time; a null listener ignores
            // the click.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
