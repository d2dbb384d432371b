/*
 * Shows vehicles as RecyclerView cards and filters them by text. allItems keeps every vehicle
 * given to setItems while items holds those on screen; setItems and clearItems reset both, and a
 * filter pass reads allItems on a worker thread before its published result replaces items on the
 * main thread. allItems is locked on itself wherever it is read or changed. A tap on a card
 * reaches the hosting Context only if it implements OnVehicleClickListener.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.VehicleServiceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cards of the vehicle info list: number, name and type, driver, company and branch, and the
 * tracking device with its SIM and service expiry. The filter keeps the vehicles whose number,
 * name or driver contains the text (ignoring case); an empty text keeps all.
 */
public class VehicleServiceAdapter extends RecyclerView.Adapter<VehicleServiceAdapter.ViewHolder> implements Filterable {

    private final Context context;
    /** Every vehicle loaded; the list shown holds those the last filter kept. */
    private final List<VehicleServiceBean> allItems = new ArrayList<>();
    /**
     * The vehicles on screen, in allItems' order; replaced by setItems, clearItems and each
     * published filter result.
     */
    private final List<VehicleServiceBean> items = new ArrayList<>();
    /**
     * Created on the first getFilter call and reused, so every search runs through one Filter,
     * which drops a pending pass when a newer one starts.
     */
    private Filter filter;

    /** A host that opens a screen for the vehicle of a tapped row (the playback entry of the reports menu). */
    public interface OnVehicleClickListener {
        void onVehicleClick(VehicleServiceBean vehicle);
    }

    public VehicleServiceAdapter(Context context) {
        this.context = context;
    }

    /**
     * items is filled straight from the argument, not filtered, so a new load shows every vehicle
     * even while search text stands until the filter runs again.
     */
    public void setItems(List<VehicleServiceBean> vehicles) {
        synchronized (allItems) {
            allItems.clear();
            allItems.addAll(vehicles);
        }
        items.clear();
        items.addAll(vehicles);
        notifyDataSetChanged();
    }

    public void clearItems() {
        synchronized (allItems) {
            allItems.clear();
        }
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.lay_vehicle_service, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VehicleServiceBean vehicle = items.get(position);
        holder.tvNumber.setText(vehicle.getVehicleNumber());
        // Name and type read "Name (Type)", e.g. "Truck 7" and "Lorry" give "Truck 7 (Lorry)";
        // company and branch are joined with ", " and model and IMEI with " / ".
        holder.tvName.setText(vehicle.getVehicleName().concat(" (").concat(vehicle.getVehicleType()).concat(")"));
        holder.tvDriver.setText(vehicle.getDriver());
        holder.tvCompany.setText(vehicle.getCompany().concat(", ").concat(vehicle.getBranch()));
        holder.tvDevice.setText(vehicle.getDeviceModel().concat(" / ").concat(vehicle.getImei()));
        holder.tvSim.setText(context.getString(R.string.sim_number).concat(": ").concat(vehicle.getSimNumber()));
        holder.tvExpiry.setText(context.getString(R.string.expire_date).concat(": ").concat(vehicle.getExpiryDate()));
        // Checked on every bind: when the Context is not a listener the click is set to null, so a
        // reused card keeps no tap from the vehicle it showed before.
        holder.itemView.setOnClickListener(context instanceof OnVehicleClickListener
                ? v -> ((OnVehicleClickListener) context).onVehicleClick(vehicle) : null);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The text is trimmed and lowered with the English locale; a null or blank text
                // keeps every vehicle.
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ENGLISH);
                List<VehicleServiceBean> kept = new ArrayList<>();
                // The lock is held for the whole loop, so setItems cannot change the list while it
                // is read.
                synchronized (allItems) {
                    for (VehicleServiceBean vehicle : allItems) {
                        // Number, name and driver are each lowered the same way and searched for
                        // the text anywhere inside, so "ab" keeps "KA-01-AB-12" and a driver
                        // "Abel"; a null field never matches.
                        if (text.isEmpty() || contains(vehicle.getVehicleNumber(), text)
                                || contains(vehicle.getVehicleName(), text) || contains(vehicle.getDriver(), text)) {
                            kept.add(vehicle);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items.clear();
                // Copied into the adapter's own list rather than kept, so items stays the one list
                // the adapter owns.
                items.addAll((List<VehicleServiceBean>) results.values);
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.ENGLISH).contains(text);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNumber;
        final TextView tvName;
        final TextView tvDriver;
        final TextView tvCompany;
        final TextView tvDevice;
        final TextView tvSim;
        final TextView tvExpiry;

        ViewHolder(View view) {
            super(view);
            tvNumber = view.findViewById(R.id.tv_vehicle_number);
            tvName = view.findViewById(R.id.tv_vehicle_name);
            tvDriver = view.findViewById(R.id.tv_driver);
            tvCompany = view.findViewById(R.id.tv_company);
            tvDevice = view.findViewById(R.id.tv_device);
            tvSim = view.findViewById(R.id.tv_sim_number);
            tvExpiry = view.findViewById(R.id.tv_expiry);
        }
    }
}
