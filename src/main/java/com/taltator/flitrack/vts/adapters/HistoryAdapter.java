/*
 * Lists past commands as RecyclerView rows, each showing the command text coloured by whether it
 * was "on", the send result, the time, the user who sent it, and an icon for the mobile app or web
 * as source. setItems replaces the list by reference and redraws every row.
 */
package com.taltator.flitrack.vts.adapters;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.HistoryBean;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private ArrayList<HistoryBean> items;
    private Context context;

    public HistoryAdapter(Context context){
        items = new ArrayList<>();
        this.context = context;
        ResourcesCompat.getColor(context.getResources(), R.color.red, null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder historyViewHolder, int position) {
        HistoryBean bean = items.get(position);
        historyViewHolder.tvCommand.setText(ScreenHelper.toOnOff(context, bean.getCommand()));
        historyViewHolder.tvDateTime.setText("" + bean.getTime());
        historyViewHolder.tvActionBy.setText(context.getResources().getString(R.string.by) + " : " + bean.getUserName());

        // SUCCESS and FAIL, in any letter case, map to their own strings; any other status shows
        // the send string.
        String strFlag = bean.getStatus().equalsIgnoreCase("SUCCESS") ? context.getResources().getString(R.string.success) : bean.getStatus().equalsIgnoreCase("FAIL") ? context.getResources().getString(R.string.fail) : context.getResources().getString(R.string.send);

        historyViewHolder.tvStatus.setText(context.getResources().getString(R.string.result) + " : " + strFlag);

        // Both branches set a colour because holders are recycled; without the else, a reused row
        // could keep the previous row's green.
        if (bean.getCommand().equalsIgnoreCase("on")) {
            historyViewHolder.tvCommand.setTextColor(ContextCompat.getColor(context, R.color.greenrefres));
        } else {
            historyViewHolder.tvCommand.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        // Reset to visible first, since a recycled holder may still be invisible from an earlier
        // row with an unknown source.
        historyViewHolder.imgFrom.setVisibility(View.VISIBLE);
        // "M" or "From Mobile App" pick the phone icon and "W" the web icon, ignoring case; any
        // other remark hides the icon but keeps its space.
        if (bean.getRemark().equalsIgnoreCase("M") || bean.getRemark().equalsIgnoreCase("From Mobile App")) {
            historyViewHolder.imgFrom.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.mobile_phone, null));
        } else if (bean.getRemark().equalsIgnoreCase("W")) {
            historyViewHolder.imgFrom.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.web, null));
        } else {
            historyViewHolder.imgFrom.setVisibility(View.INVISIBLE);
        }
    }

    public void setItems(ArrayList<HistoryBean> items){
        // Kept by reference, not copied, so the caller's later changes show after the next notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
       return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.lay_history, viewGroup, false));
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvCommand;
        ImageView imgFrom;
        TextView tvStatus;
        TextView tvDateTime;
        TextView tvActionBy;

        public HistoryViewHolder(View view) {
            super(view);
            // ButterKnife fills the five view fields through
            // HistoryAdapter$HistoryViewHolder_ViewBinding.
            ButterKnife.bind(this,view);
        }
    }


}
