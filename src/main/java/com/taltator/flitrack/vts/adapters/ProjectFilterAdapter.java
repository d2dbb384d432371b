/*
 * Shows project names in a RecyclerView and reports a tap on a row to the listener as that row's
 * position, which getItem turns back into the project. setItems keeps the caller's list itself
 * rather than a copy, so a later change to that list is read by the count and binding without any
 * notify.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.ProjectFilterItem;

import java.util.ArrayList;

/**
 * The projects of the device list's filter panel; a tap on a project reports its position.
 */
public class ProjectFilterAdapter extends RecyclerView.Adapter<ProjectFilterAdapter.ProjectHolder> {

    private final ProjectFilterListener listener;
    private final Context context;
    private ArrayList<ProjectFilterItem> items = new ArrayList<>();

    public ProjectFilterAdapter(ProjectFilterListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void setItems(ArrayList<ProjectFilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ProjectFilterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ProjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProjectHolder(LayoutInflater.from(context).inflate(R.layout.lay_project_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ProjectHolder holder, int position) {
        holder.tvProjectName.setText(items.get(position).getProjectName());
        // The position is read when tapped, not when bound, so it stays right after rows above
        // move; while the row is being removed it can be RecyclerView.NO_POSITION (-1), and that
        // value is passed on as is.
        holder.itemView.setOnClickListener(v -> listener.onProjectFilterSelected(holder.getAdapterPosition()));
    }

    static class ProjectHolder extends RecyclerView.ViewHolder {
        final TextView tvProjectName;

        ProjectHolder(View itemView) {
            super(itemView);
            tvProjectName = itemView.findViewById(R.id.tv_project_name);
        }
    }

    /**
     * Implemented by the screen that holds the filter panel; it receives adapter positions, which
     * getItem maps back to projects.
     */
    public interface ProjectFilterListener {
        void onProjectFilterSelected(int position);
    }
}
