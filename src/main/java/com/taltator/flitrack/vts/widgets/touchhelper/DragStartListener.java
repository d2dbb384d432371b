package com.taltator.flitrack.vts.widgets.touchhelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts the drag of a row, usually through ItemTouchHelper.startDrag.
 */
public interface DragStartListener {

    /**
     * The only way a drag starts, since ItemMoveCallback turns long-press dragging off.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
