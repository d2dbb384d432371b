/*
 * Lists a fixed set of port names as rows with an icon, a label and a checkbox, lets the user
 * reorder them, and converts the list to and from a comma-separated string of selected names.
 * loadPortOrder rebuilds the list, then marks the saved names and moves them to the front.
 * onItemMove swaps two rows, and serializePorts writes the selected names in the current row
 * order. Touching down on a row asks the DragStartListener to start a drag. The holder shades its
 * row grey in onItemSelected and clears the shade in onItemClear.
 */
package com.taltator.flitrack.vts.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.models.PortSettingModel;
import com.taltator.flitrack.vts.widgets.touchhelper.ItemTouchHelperAdapter;
import com.taltator.flitrack.vts.widgets.touchhelper.ItemTouchViewHolder;
import com.taltator.flitrack.vts.widgets.touchhelper.DragStartListener;

import java.util.ArrayList;
import java.util.Collections;

public class PortSettingAdapter extends RecyclerView.Adapter<PortSettingAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private Context context;
    /**
     * Row order is both the display order and the order serializePorts writes the selected names
     * in.
     */
    private ArrayList<PortSettingModel> ports = new ArrayList<>();
    private final DragStartListener dragStartListener;

    public PortSettingAdapter(Context context, DragStartListener dragStartListener) {
        this.dragStartListener = dragStartListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return ports.size();
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        PortSettingModel portSettingModel = ports.get(position);

        // A recycled row still has the listener of the port it showed before; it is dropped first,
        // so the checkbox state set here is not written into that port.
        holder.checkbox.setOnCheckedChangeListener(null);
        if (portSettingModel.getIsSelect()) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }
        holder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> portSettingModel.setIsSelect(isChecked));

        // Only the seven names below set an icon and a label; any other name leaves the id at 0
        // and the label as it was.
        int drawableId = 0;
        switch (portSettingModel.getPortName()) {
            case "IGNITION":
                drawableId = R.drawable.port_ign_map;
                holder.tvName.setText(R.string.ign);
                break;
            case "AC":
                drawableId = R.drawable.port_ac_map;
                holder.tvName.setText(R.string.ac);
                break;
            case "DOOR":
                drawableId = R.drawable.port_door_map;
                holder.tvName.setText(R.string.door);
                break;
            case "SEATBELT":
                drawableId = R.drawable.port_seatbelt_map;
                holder.tvName.setText(R.string.seatbelt);
                break;
            case "FUEL":
                drawableId = R.drawable.port_fuel_map;
                holder.tvName.setText(R.string.fuel_port);
                break;
            case "GPS":
                drawableId = R.drawable.port_gps_map;
                holder.tvName.setText(R.string.gps);
                break;
            case "POWER":
                drawableId = R.drawable.port_pwr_map;
                holder.tvName.setText(R.string.power);
                break;

        }

        // Multiplying by green tints the icon while keeping its transparent parts and shading.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.MULTIPLY));
        }

        holder.imgPort.setImageDrawable(drawable);
        // This sets the same value as above, and CompoundButton notifies its listener only on an
        // actual change, so the listener just attached does not fire.
        holder.checkbox.setChecked(portSettingModel.getIsSelect());

        // Returning false lets the row's own touch handling go on after the drag has been
        // requested.
        holder.itemView.setOnTouchListener((v, event) -> {
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                dragStartListener.onStartDrag(holder);
            }
            return false;
        });
    }

    /**
     * Rebuilds the list from new models, dropping earlier reorders and checkbox changes. Names
     * match exactly and case-sensitively, and unknown names are skipped. For example, "GPS,AC" on
     * the base order IGNITION, AC, POWER, DOOR, GPS, SEATBELT first swaps GPS into place 0, giving
     * GPS, AC, POWER, DOOR, IGNITION, SEATBELT. AC is already at place 1, so it stays. The
     * unselected rows therefore do not keep the base order.
     */
    public void loadPortOrder(String portOrder) {
        String[] portCollection = portOrder.split(",");

        ports.clear();
        ports.add(new PortSettingModel("IGNITION"));
        ports.add(new PortSettingModel("AC"));
        ports.add(new PortSettingModel("POWER"));

        ports.add(new PortSettingModel("DOOR"));

        ports.add(new PortSettingModel("GPS"));

        ports.add(new PortSettingModel("SEATBELT"));

        // FUEL is offered only when AppConstants.screenRights contains "1449".
        if (AppConstants.screenRights.contains("1449")) {
            ports.add(new PortSettingModel("FUEL"));
        }
        // The empty string means no saved order; split would yield a single empty name that
        // matches nothing anyway.
        if (!portOrder.equals("")) {
            // Selected ports move to the front in the saved order
            int i = 0;
            for (String portName : portCollection) {

                for (int j = 0; j < ports.size(); j++) {
                    if (portName.equals(ports.get(j).getPortName())) {
                        ports.get(j).setIsSelect(true);
                        Collections.swap(ports, j, i);
                        i++;
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // When the two positions are adjacent, swapping them equals moving one row by one place,
        // which is what notifyItemMoved reports. Returning true tells the caller the move
        // happened.
        Collections.swap(ports, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        TextView tvName;
        ImageView handleView;
        AppCompatCheckBox checkbox;
        ImageView imgPort;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Color 0 is fully transparent, which removes the grey set in onItemSelected.
            itemView.setBackgroundColor(0);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_port, parent, false);
        return new ItemViewHolder(v);
    }

    /**
     * Joins the selected names with commas in row order. For example, rows GPS on, AC off and DOOR
     * on give "GPS,DOOR". With nothing selected the result is empty, which loadPortOrder treats as
     * having no saved order.
     */
    public String serializePorts() {
        int count = 0;
        StringBuilder portOrder = new StringBuilder();
        for (int i = 0; i < ports.size(); i++) {
            PortSettingModel portSettingModel = ports.get(i);
            if (portSettingModel.getIsSelect()) {
                if (count == 0) {
                    portOrder.append(portSettingModel.getPortName());
                    count++;
                } else {
                    portOrder.append(",");
                    portOrder.append(portSettingModel.getPortName());
                }
            }
        }
        return portOrder.toString();
    }
}
