/*
 * Shows one row per temperature reading, with the value and its unit sign above the port it came
 * from. setItems replaces the list by reference and redraws every row.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.TemperatureItems;

import java.util.ArrayList;

public class TemperatureAdapter extends RecyclerView.Adapter<TemperatureAdapter.ViewHolder> {
    private Context context;
    private ArrayList<TemperatureItems> items;

    public TemperatureAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TemperatureItems temperatureItems = items.get(position);
        // parseDouble throws NumberFormatException on text that is not a number, and
        // String.valueOf then reformats the value, e.g. "25" is shown as "25.0".
        double temp = Double.parseDouble(temperatureItems.getTemperature());
        // Unit "C" in any letter case gets the degree Celsius sign U+2103; every other unit,
        // including an empty one, gets the degree Fahrenheit sign U+2109.
        if (temperatureItems.getUnit().equalsIgnoreCase("C"))
            holder.tvTemp.setText(String.valueOf(temp).concat(" \u2103"));
        else
            holder.tvTemp.setText(String.valueOf(temp).concat(" \u2109"));
        holder.tvTempPort.setText(temperatureItems.getTemperaturePort());
    }

    public void setItems(ArrayList<TemperatureItems> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_temperature, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTemp;
        TextView tvTempPort;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
