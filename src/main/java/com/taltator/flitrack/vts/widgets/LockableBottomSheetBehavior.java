package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom-sheet behaviour that can be locked: a locked sheet does not follow the user's drags
 * and only moves when the screen sets its state. Layouts name it as the sheet's layout_behavior.
 */
public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public LockableBottomSheetBehavior() {
        super();
    }

    /**
     * The constructor used when a layout names this class as a layout_behavior.
     */
    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        // Locking only turns dragging off; setState still moves the sheet.
        setDraggable(!locked);
    }
}
