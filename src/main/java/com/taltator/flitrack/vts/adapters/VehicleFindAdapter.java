/*
 * Supplies vehicle numbers to a find view as one-line rows on a light grey background and filters
 * them by case-insensitive substring. setVehicles shares one list between vehicles, which is
 * shown, and allVehicles, which is searched. VehicleFilter builds a matching subset from
 * allVehicles, and publishResults swaps it in even when it is empty. getView recycles row views
 * through a VehicleViewHolder stored in each view's tag.
 */
package com.taltator.flitrack.vts.adapters;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.taltator.flitrack.vts.models.LiveTrackingVehicleFind;

import java.util.ArrayList;

/**
 * Vehicle-number list for a find/autocomplete view. vehicles is the list shown; allVehicles
 * keeps the full set from setVehicles.
 */
public class VehicleFindAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private ArrayList<LiveTrackingVehicleFind> vehicles;
    private ArrayList<LiveTrackingVehicleFind> allVehicles;

    public VehicleFindAdapter(Context context) {
        this.context = context;
        vehicles = new ArrayList<>();
        allVehicles=new ArrayList<>();
    }

    /**
     * Both fields point to the caller's list until a filter pass publishes a new list into
     * vehicles.
     */
    public void setVehicles(ArrayList<LiveTrackingVehicleFind> vehicles) {
        this.vehicles = vehicles;
        allVehicles = vehicles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public Filter getFilter() {
        return new VehicleFilter();
    }

    @Override
    public Object getItem(int position) {
        return vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current list, so it changes when a filter drops rows.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LiveTrackingVehicleFind vehicle = vehicles.get(position);
        VehicleViewHolder holder;
        // Only a new row is inflated, coloured and tagged; a recycled row already carries its
        // holder and background.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            holder = new VehicleViewHolder();
            view.setBackgroundColor(Color.parseColor("#FFEEEFEF"));
            holder.label = view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            holder = (VehicleViewHolder) view.getTag();
        }
        // Text and colour are set on every bind, since a recycled row may have shown another
        // vehicle.
        holder.label.setText(vehicle.getVehicleNumber());
        holder.label.setTextColor(ResourcesCompat.getColor(context.getResources(), android.R.color.black, null));
        return view;
    }

    public class VehicleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query returns allVehicles itself, so the full set comes back.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<LiveTrackingVehicleFind> filteredList = new ArrayList<>();
                for (int i = 0; i < allVehicles.size(); i++) {
                    // The constraint is lowercased for each comparison; for example, "b12" keeps
                    // "AB12CD".
                    if (allVehicles.get(i).getVehicleNumber().toLowerCase().contains(constraint.toString().toLowerCase()))
                        filteredList.add(allVehicles.get(i));
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            } else {
                filterResults.count = allVehicles.size();
                filterResults.values = allVehicles;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Any result is swapped in, so a query with no matches shows no rows.
            vehicles = (ArrayList<LiveTrackingVehicleFind>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    public static class VehicleViewHolder {
        TextView label;
    }
}
