/*
 * Shows a list of RFID report entries, one row per item, formatting each item's fields into five
 * text views. setItems replaces the list by reference and redraws everything. clearItems empties
 * the current list in place.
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
import com.taltator.flitrack.vts.models.RfIdItem;

import java.util.ArrayList;

public class RfIdReportAdapter extends RecyclerView.Adapter<RfIdReportAdapter.RfIdHolder> {

    private Context context;
    private ArrayList<RfIdItem> items;

    public RfIdReportAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RfIdHolder holder, int position) {
        RfIdItem rfIdItem = items.get(position);
        // Branch and company are shown as "label : value" with the label taken from string
        // resources; concat throws if the value is null.
        holder.tvBranch.setText(context.getString(R.string.branch).concat(" : ").concat(rfIdItem.getBranch()));
        holder.tvCompany.setText(context.getString(R.string.company).concat(" : ").concat(rfIdItem.getCompany()));
        holder.tvRfId.setText(rfIdItem.getRfId());
        // The date and time is set as hint text, which a TextView shows only while its own text is
        // empty.
        holder.tvDateTime.setHint(rfIdItem.getDateTime());
        // Shows the weapon type followed by the id in parentheses, e.g. type "X" and id "7" give
        // "X(7)".
        holder.tvWeaponType.setText(rfIdItem.getWeaponType().concat("(").concat(rfIdItem.getWeaponId()).concat(")"));
    }

    /**
     * The list is kept, not copied, so a later clearItems empties the caller's list too.
     */
    public void setItems(ArrayList<RfIdItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RfIdHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_rfid_report, parent, false);
        return new RfIdHolder(view);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    class RfIdHolder extends RecyclerView.ViewHolder {
        TextView tvCompany;
        TextView tvBranch;
        TextView tvWeaponType;
        TextView tvRfId;
        TextView tvDateTime;

        RfIdHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
