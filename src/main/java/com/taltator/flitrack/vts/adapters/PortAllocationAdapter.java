/*
 * Shows one row per allocatable property, each with a checkbox and a port spinner, and collects
 * the user's port changes as pending entries keyed by property name. onBindViewHolder builds each
 * row's spinner, restores a pending or saved port, and attaches listeners that add, replace or
 * drop entries in the shared selections table, each tagged with a one-letter mode. getPortDataJson
 * turns that table into a payload, and countModifiedPorts counts the entries that are not
 * removals. setItems empties the table, so pending changes last only as long as the current item
 * list.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.AddDeviceSpinnerItem;
import com.taltator.flitrack.vts.models.PortAllocationItem;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortAllocationAdapter extends RecyclerView.Adapter<PortAllocationAdapter.PortHolder> {

    private Context context;
    private ArrayList<PortAllocationItem> items;
    /**
     * When true, a row with no pending change selects the port saved on its item; when false, only
     * pending changes are restored.
     */
    private boolean restoreSelection;
    /**
     * Holds at most one pending change per property name; every row's listeners write it, and both
     * export methods read it.
     */
    private Hashtable<String, PortSelection> selections = new Hashtable<>();

    public PortAllocationAdapter(Context context, boolean restoreSelection) {
        this.restoreSelection = restoreSelection;
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final PortHolder holder, final int position) {
        // The spinner starts disabled and is enabled further down only for rows that end up
        // checked.
        holder.spPort.setEnabled(false);
        // Drops the handler left from this row's previous binding before setChecked runs below, so
        // restoring state does not act on another property.
        holder.chProperty.setOnCheckedChangeListener(null);
        final PortAllocationItem portAllocationItem = items.get(position);
        holder.chProperty.setText(portAllocationItem.getPropertyName());
        // Each bind builds a new spinner adapter from the item's own port list, so a recycled row
        // never shows another item's ports.
        final SpinnerAdapter adapter = new SpinnerAdapter(context);

        ArrayList<AddDeviceSpinnerItem> alSpinnerData = portAllocationItem.getAlPortData();
        adapter.setItems(alSpinnerData);
        holder.spPort.setAdapter(adapter);

        // A tap on the surrounding layout opens the spinner; the layout's clickable flag is set
        // further down to follow the checked state.
        holder.spinnnerLayout.setOnClickListener(v -> holder.spPort.performClick());

        // Restores the user's pending port, else the saved one, by name, so a row bound again keeps
        // the user's choice; if no spinner entry matches, the spinner keeps its current position.
        final PortSelection pending = selections.get(portAllocationItem.getPropertyName());
        if (restoreSelection || pending != null) {
            Log.e("SELECTEDPORT_NAME", portAllocationItem.getSelectedPortName());
            for (int i = 0; i < alSpinnerData.size(); i++) {
                AddDeviceSpinnerItem spinnerItem = alSpinnerData.get(i);
                if ((pending != null ? pending.getSpinnerItem().getName() : portAllocationItem.getSelectedPortName()).equals(spinnerItem.getName())) {
                    holder.spPort.setSelection(i);
                    break;
                }
            }
        }
        // The listener is set after the restored selection, and the spinner still reports that
        // selection once laid out; only a position other than the one shown is a change.
        holder.spPort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at the position left after restoring. For example, if it is 3, a later
            // callback for 3 returns early, while a pick of 5 sets it to 5 and is recorded.
            private int shownPosition = holder.spPort.getSelectedItemPosition();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == shownPosition) return;
                shownPosition = position;
                AddDeviceSpinnerItem spinnerItem = adapter.getItem(holder.spPort.getSelectedItemPosition());
                String selectedPort = spinnerItem.getName();
                ArrayList<String> alProperties = new ArrayList<>(selections.keySet());
                // Any entry other than the placeholder, whose name equals the select string
                // resource, counts as a real port.
                if (!selectedPort.equals(context.getResources().getString(R.string.select))) {
                    // Walks the key snapshot taken above and compares each pending port name with
                    // the new pick. Resetting to position 0 makes the spinner later report
                    // position 0 to this listener, which then takes the placeholder branch.
                    for (int i = 0; i < selections.size(); i++) {
                        PortSelection portSelection = selections.get(alProperties.get(i));
                        if (portSelection.getSpinnerItem().getName().equals(selectedPort)) {
                            holder.spPort.setSelection(0);
                            ScreenHelper.showShortToast(context, "This port already selected");
                            break;
                        }
                    }
                    // I for a new allocation, U for a change of an existing one
                    PortSelection portSelection = new PortSelection(portAllocationItem, spinnerItem);
                    portSelection.setMode(portAllocationItem.isChecked() ? "U" : "I");
                    selections.put(portAllocationItem.getPropertyName(), portSelection);
                } else {
                    // Placeholder picked: a property that had no allocation just loses its pending
                    // entry. One that had an allocation gets a removal entry that carries the
                    // placeholder item.
                    if (!portAllocationItem.isChecked()) {
                        selections.remove(portAllocationItem.getPropertyName());
                    } else {
                        // D marks an existing allocation for removal
                        PortSelection portSelection = new PortSelection(portAllocationItem, spinnerItem);
                        portSelection.setMode("D");
                        selections.put(portAllocationItem.getPropertyName(), portSelection);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Checked state comes from the pending change, else from the item, so rows show the server
        // state until the user changes a port.
        if (pending != null ? !pending.getMode().equals("D") : portAllocationItem.isChecked()) {
            holder.chProperty.setChecked(true);
            holder.spPort.setEnabled(true);
            holder.spinnnerLayout.setClickable(true);
        } else {
            holder.chProperty.setChecked(false);
            // An unchecked row keeps the spinner disabled from the start of the bind, and its
            // layout ignores taps.
            holder.spinnnerLayout.setClickable(false);
        }
        // Checking only enables the spinner; nothing is recorded until a port is picked.
        // Unchecking disables it and resets it to position 0, whose callback runs the placeholder
        // branch of the spinner listener.
        holder.chProperty.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                holder.spPort.setEnabled(true);
                holder.chProperty.setChecked(true);
            } else {
                holder.chProperty.setChecked(false);
                holder.spPort.setEnabled(false);
                String selectedPort = adapter.getItem(holder.spPort.getSelectedItemPosition()).getName();
                if (selections.containsKey(selectedPort)) {
                    if (portAllocationItem.isChecked()) {
                        AddDeviceSpinnerItem spinnerItem = adapter.getItem(holder.spPort.getSelectedItemPosition());
                        PortSelection portSelection = new PortSelection(portAllocationItem, spinnerItem);
                        portSelection.setMode("D");
                        selections.put(portAllocationItem.getPropertyName(), portSelection);
                    } else {
                        selections.remove(portAllocationItem.getPropertyName());
                    }
                }
                holder.spPort.setSelection(0);
            }
        });

    }

    /**
     * Pending changes are discarded together with the old list. The given list is kept by
     * reference, not copied.
     */
    public void setItems(ArrayList<PortAllocationItem> items) {
        selections.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public PortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_port_allocation, parent, false);
        return new PortHolder(view);
    }

    /**
     * Empties the current list in place, which also empties the list passed to setItems. Pending
     * selections are left as they are.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    class PortHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox chProperty;
        AppCompatSpinner spPort;
        RelativeLayout spinnnerLayout;

        PortHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * One pending change: the property's item, the spinner entry chosen for it, and a mode that
     * stays null until a listener sets it.
     */
    private class PortSelection {
        private PortAllocationItem allocationItem;
        private AddDeviceSpinnerItem spinnerItem;
        private String mode;

        PortSelection(PortAllocationItem allocationItem, AddDeviceSpinnerItem spinnerItem) {
            this.allocationItem = allocationItem;
            this.spinnerItem = spinnerItem;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        PortAllocationItem getAllocationItem() {
            return allocationItem;
        }

        AddDeviceSpinnerItem getSpinnerItem() {
            return spinnerItem;
        }
    }

    /**
     * Builds {"port_data":[...]} with one object per pending change, in the table's iteration
     * order rather than row order. Each object pairs the property's ids, category and name with
     * the chosen entry's id and name and the mode. With no pending changes the result is
     * {"port_data":[]}. On a JSONException the trace is printed and "{}" is returned, because
     * port_data is added only after the loop.
     */
    public String getPortDataJson() {
        JSONArray portData = new JSONArray();
        ArrayList<PortSelection> alTableData = new ArrayList<>(selections.values());

        JSONObject jsonObject = new JSONObject();

        try {
            for (int i = 0; i < alTableData.size(); i++) {
                JSONObject jsonObjectData = new JSONObject();

                PortSelection portSelection = alTableData.get(i);

                PortAllocationItem allocationItem = portSelection.getAllocationItem();
                AddDeviceSpinnerItem spinnerItem = portSelection.getSpinnerItem();

                jsonObjectData.put("MODELPORTSPECIFICATIONID", allocationItem.getPropertyId());
                jsonObjectData.put("PROPERTYCATEGORY", allocationItem.getPropertyCategory());
                jsonObjectData.put("PROPERTYNAME", allocationItem.getPropertyName());
                jsonObjectData.put("DEVICEPORTSPECIFICATIONID", allocationItem.getDevicePortSpeciId());
                jsonObjectData.put("MODE", portSelection.getMode());
                jsonObjectData.put("PORTALLOCATIONID", spinnerItem.getId());
                jsonObjectData.put("PORTNAME", spinnerItem.getName());
                portData.put(jsonObjectData);
            }
            jsonObject.put("port_data", portData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Counts the entries whose mode is not D. For example, entries with modes I, U and D give 2.
     */
    public int countModifiedPorts() {
        ArrayList<PortSelection> alTableData = new ArrayList<>(selections.values());
        int count = 0;
        for (int i = 0; i < alTableData.size(); i++) {
            PortSelection portSelection = alTableData.get(i);
            if (!portSelection.getMode().equals("D"))
                count += 1;
        }
        return count;
    }

}
