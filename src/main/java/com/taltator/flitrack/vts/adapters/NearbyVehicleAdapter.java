/*
 * Backs a list widget with nearby vehicles, each shown as its vehicle number in a one-line row,
 * and narrows them by a case-insensitive substring filter. setVehicles puts the same list into
 * both vehicles and allVehicles. NearbyVehicleFilter searches allVehicles, and publishResults
 * swaps vehicles only when the pass found something.
 */
package com.taltator.flitrack.vts.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.taltator.flitrack.vts.models.FindNearbyVehicleModel;

import java.util.ArrayList;

/**
 * Nearby-vehicle list. vehicles is the list shown; allVehicles keeps the full set from
 * setVehicles.
 */
public class NearbyVehicleAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private ArrayList<FindNearbyVehicleModel> vehicles;
    private ArrayList<FindNearbyVehicleModel> allVehicles;

    public NearbyVehicleAdapter(Context context) {
        this.context = context;
        vehicles = new ArrayList<>();
        allVehicles=new ArrayList<>();
    }

    /**
     * Both fields point to the caller's list until a filtered list is published into vehicles.
     */
    public void setVehicles(ArrayList<FindNearbyVehicleModel> vehicles) {
        this.vehicles = vehicles;
        allVehicles=vehicles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public FindNearbyVehicleModel getItem(int position) {
        return vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

            FindNearbyVehicleModel vehicle = vehicles.get(position);
        // A new row is inflated on every call; the view passed in for reuse is not used.
        View row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        TextView label = row.findViewById(android.R.id.text1);
        label.setText(vehicle.getVehicleNumber());
        return row;
    }

    @Override
    public Filter getFilter() {
        return new NearbyVehicleFilter();
    }

    private class NearbyVehicleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults=new FilterResults();
            // A null constraint leaves filterResults empty with count 0, so publishResults keeps
            // the current list.
            if(constraint!=null){
                if(constraint.length()>0){
                    // Both sides are lowercased before comparing; for example, "ab12" matches a
                    // vehicle number "XAB12Y".
                    constraint=constraint.toString().toLowerCase();
                    int totalVehicles=allVehicles.size();
                    ArrayList<FindNearbyVehicleModel> filtered=new ArrayList<>();
                    for(int i=0;i<totalVehicles;i++){
                        if(allVehicles.get(i).getVehicleNumber().toLowerCase().contains(constraint)){
                            filtered.add(allVehicles.get(i));
                        }
                    }
                    filterResults.count=filtered.size();
                    filterResults.values=filtered;
                }else{
                    // An empty query returns allVehicles itself, restoring the full set.
                    filterResults.count=allVehicles.size();
                    filterResults.values=allVehicles;
                }

            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // A pass with no matches, or a full set that is empty, leaves vehicles unchanged, so
            // the previous rows stay on screen.
            if(results!=null && results.count>0){
                vehicles=(ArrayList<FindNearbyVehicleModel>) results.values;
                notifyDataSetChanged();
            }
        }
    }


}
