/*
 * Stand-in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart 3.0.x, not served by
 * any registry here): a small chart view with only the members the app calls. It draws the slices
 * of its data set in proportion to their values, the hole, the centre text, the values, and the
 * description and legend while they are enabled.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A pie (or ring, with the hole) of the entries of its data: entry i gets the share of the circle
 * its value has of the sum of the values, clockwise from the top. Entries that are not positive
 * numbers (0, negative, NaN) get no slice.
 */
public class PieChart extends ViewGroup {

    /** Where the first slice starts: the top of the circle. */
    private static final float START_ANGLE = 270f;

    private PieData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private CharSequence centerText = "";
    private int holeColor = Color.WHITE;
    private boolean drawHole = true;
    /** In percent of the radius. */
    private float holeRadius = 50f;
    private boolean highlightPerTap = true;
    private int highlighted = -1;
    /** The share of each sweep drawn, 0..1 while animateY runs. */
    private float phaseY = 1f;
    /** Sweep angle in degrees per entry. */
    private float[] sweeps = new float[0];

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(12 * density);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // the chart draws itself; it has no child views
    }

    public void setData(PieData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public PieData getData() {
        return data;
    }

    /** Works the slices out again from the data. */
    public void notifyDataSetChanged() {
        highlighted = -1;
        List<PieEntry> entries = entries();
        float total = 0;
        for (PieEntry e : entries) {
            if (counts(e.getValue())) total += e.getValue();
        }
        sweeps = new float[entries.size()];
        for (int i = 0; i < sweeps.length; i++) {
            float value = entries.get(i).getValue();
            sweeps[i] = total > 0 && counts(value) ? value / total * 360f : 0f;
        }
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** Whether a tap on a slice highlights it (drawn further out; a second tap clears it). */
    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
        if (!enabled) highlighted = -1;
    }

    /** Grows the slices from nothing to their size along the easing curve. */
    public void animateY(int durationMillis, Easing.EasingOption option) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.interpolator(option));
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags do not rotate the pie in this stub, unlike MPAndroidChart, where rotation is on by
        // default.
        if (!highlightPerTap || sweeps.length == 0) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int slice = sliceAt(event.getX(), event.getY());
            highlighted = slice == highlighted ? -1 : slice;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = radius();
        if (radius <= 0) return;
        // With no data this stub still draws the description, unlike MPAndroidChart, which draws
        // only its no-data text.
        PieDataSet set = data == null ? null : data.getDataSet();
        float start = START_ANGLE;
        for (int i = 0; i < sweeps.length; i++) {
            float sweep = sweeps[i] * phaseY;
            float r = i == highlighted ? radius + shift() : radius;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            if (data.isDrawValuesEnabled() && sweep > 0) {
                double mid = Math.toRadians(start + sweep / 2);
                float at = drawHole ? radius * (100 + holeRadius) / 200f : radius * 0.6f;
                textPaint.setColor(data.getValueTextColor());
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.format(Locale.US, "%.1f", set.getEntries().get(i).getValue()),
                        cx + at * (float) Math.cos(mid), cy + at * (float) Math.sin(mid), textPaint);
            }
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (centerText.length() > 0) drawCenterText(canvas, cx, cy, radius);
        textPaint.setColor(Color.BLACK);
        if (description.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - shift(), getHeight() - shift(), textPaint);
        }
        if (legend.isEnabled() && set != null) {
            float size = 8 * density;
            float x = shift();
            for (int i = 0; i < sweeps.length; i++) {
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, getHeight() - shift() - size, x + size, getHeight() - shift(), paint);
                x += 1.5f * size;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void drawCenterText(Canvas canvas, float cx, float cy, float radius) {
        int width = (int) (drawHole ? 1.6f * radius * holeRadius / 100f : radius);
        if (width <= 0) return;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        StaticLayout layout = new StaticLayout(centerText, textPaint, width, Layout.Alignment.ALIGN_CENTER,
                1f, 0f, false);
        canvas.save();
        canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    /** The slice under a point, or -1 (outside the ring, in the hole, or on no slice). */
    private int sliceAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        if (distance > radius() || (drawHole && distance < radius() * holeRadius / 100f)) return -1;
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE + 720) % 360);
        float start = 0;
        for (int i = 0; i < sweeps.length; i++) {
            if (angle < start + sweeps[i]) return sweeps[i] > 0 ? i : -1;
            start += sweeps[i];
        }
        return -1;
    }

    /** The pie's radius: the view's smaller half, less room for a highlighted slice. */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - shift();
    }

    private float shift() {
        return 12 * density;
    }

    private List<PieEntry> entries() {
        PieDataSet set = data == null ? null : data.getDataSet();
        return set == null ? Collections.emptyList() : set.getEntries();
    }

    private static boolean counts(float value) {
        return value > 0 && !Float.isInfinite(value);
    }
}
