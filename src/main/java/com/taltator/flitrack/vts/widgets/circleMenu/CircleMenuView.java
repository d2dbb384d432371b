/*
 * Builds one oval-backed TextView per label in the constructor, then measures itself about three
 * buttons wide and lays the buttons out evenly on a circle that starts at the top. The buttons are
 * added in label order, so a child's position, its label index and the index passed to the
 * listener are the same number. Taps do nothing until setEventListener has been given a listener.
 */
package com.taltator.flitrack.vts.widgets.circleMenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;

/**
 * Round buttons set out on a circle, clockwise from the top: one per label of
 * {@code app:cm_buttonLabels}, filled with the colour at the same index of
 * {@code app:cm_buttonColors}. A tap on a button calls the listener with the button's index.
 */
public class CircleMenuView extends ViewGroup {

    /** Told which button was tapped. */
    public interface CircleMenuListener {
        void onButtonClick(CircleMenuView circleMenuView, int index);
    }

    private final int buttonSize;
    private CircleMenuListener listener;

    public CircleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Buttons are 72 dp square; at a density of 2.0 that is 144 px.
        buttonSize = Math.round(72 * getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleMenuView);
        CharSequence[] labels = a.getTextArray(R.styleable.CircleMenuView_cm_buttonLabels);
        int colorsId = a.getResourceId(R.styleable.CircleMenuView_cm_buttonColors, 0);
        a.recycle();
        // The colour array is optional. Without it, or for labels past its end, buttons are grey:
        // three labels with two colours give a grey third button.
        TypedArray colors = colorsId == 0 ? null : getResources().obtainTypedArray(colorsId);
        for (int i = 0; labels != null && i < labels.length; i++) {
            addButton(labels[i], colors != null && i < colors.length() ? colors.getColor(i, Color.GRAY) : Color.GRAY, i);
        }
        if (colors != null) colors.recycle();
    }

    private void addButton(CharSequence label, int color, final int index) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        button.setBackground(circle);
        // The listener is read at tap time, so one set after the buttons are built still receives
        // their taps.
        button.setOnClickListener(v -> {
            if (listener != null) listener.onButtonClick(this, index);
        });
        addView(button);
    }

    public void setEventListener(CircleMenuListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int child = MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(child, child);
        }
        // The wanted size is three buttons plus the horizontal padding; vertical padding is not
        // counted. The smaller of the two resolved sides is taken so the menu tends to be square.
        int wanted = 3 * buttonSize + getPaddingLeft() + getPaddingRight();
        int size = Math.min(resolveSize(wanted, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
        // Resolving again lets an EXACTLY spec keep its own size, so the view may end up not
        // square.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        // A button's centre sits half a button inside the shorter side's edge, so every button
        // stays within the view. For a 432 px square with 144 px buttons, the radius is 144.
        float radius = Math.min(r - l, b - t) / 2f - buttonSize / 2f;
        for (int i = 0; i < count; i++) {
            // Angles start at -90°, the top. Screen y grows downward, so they run clockwise: four
            // buttons sit at -90°, 0°, 90° and 180°, which is top, right, bottom and left.
            double angle = Math.toRadians(-90 + 360.0 * i / count);
            int x = Math.round(cx + radius * (float) Math.cos(angle) - buttonSize / 2f);
            int y = Math.round(cy + radius * (float) Math.sin(angle) - buttonSize / 2f);
            View child = getChildAt(i);
            child.layout(x, y, x + buttonSize, y + buttonSize);
        }
    }
}
