/*
 * Supplies PatrolManReportItem rows to the shared table base adapter and fills column 17 of each
 * row with either a dash or a playback icon. The cell binder registered in the constructor first
 * resets the cell to the text "--" with the icon hidden. It then asks canShowPlayback, which
 * requires both the start and end times to be positive. Only when that holds does it pass the
 * playback icon to setCellIcon and attach a click handler. That handler hands the row position and
 * item to the listener in onIconClick, which it reads when the click happens.
 */
package com.taltator.flitrack.vts.masteradapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welratec.report.overview.FixTableLayout;
import com.welratec.report.overview.adapter.BaseTableAdapter;
import com.welratec.report.overview.model.TitleItem;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.PatrolManReportItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import java.util.ArrayList;

public final class PatrolManReportAdapter extends BaseTableAdapter<PatrolManReportItem> {

    private Function2<? super Integer, ? super PatrolManReportItem, Unit> onIconClick;

    public PatrolManReportAdapter(
        FixTableLayout fixTableLayout,
        ArrayList<TitleItem> titles,
        ArrayList<PatrolManReportItem> bottomText,
        String cornerText
    ) {
        super(fixTableLayout, titles, bottomText, cornerText);
        // Column 17 shows "--", or a playback icon when the item has a start and end time
        setCellBinder(
                new Function3<Integer, ArrayList<TextView>, ArrayList<ImageView>, Unit>() {
                    @Override
                    public Unit invoke(Integer position, ArrayList<TextView> textViews, ArrayList<ImageView> imageViews) {
                        // Unboxes the position and delegates to the int overload, and returns the
                        // Unit result the Kotlin function type needs.
                        invoke(position.intValue(), textViews, imageViews);
                        return Unit.INSTANCE;

                    }
                    public final void invoke(final int position, ArrayList<TextView> textViews, ArrayList<ImageView> imageViews) {
                        final PatrolManReportItem item = getItem(position);
                        // Index 17 is read from both lists, so each must hold at least 18 cell
                        // views.
                        final TextView tv = textViews.get(17);
                        final ImageView iv = imageViews.get(17);
                        // The cell is reset on every bind, so a row without playback shows only
                        // the dash whatever these views held before. The branch below overrides
                        // this state when playback is allowed.
                        tv.setText("--");
                        iv.setVisibility(View.GONE);
                        tv.setVisibility(View.VISIBLE);
                        if (canShowPlayback(item)) {
                            PatrolManReportAdapter.this.setCellIcon(R.drawable.ic_playback_black, iv, tv);
                            iv.setOnClickListener(new View.OnClickListener(){
                                public final void onClick(View view) {
                                    Function2<Integer, PatrolManReportItem, Unit> listener = PatrolManReportAdapter.this.getOnIconClick();
                                    if (listener != null) {
                                    listener.invoke(position, item);
                                    }

                                }
                            });
                        }


                    }
                });
    }

    private boolean canShowPlayback(PatrolManReportItem item) {

        return this.hasStartAndEnd(item);

    }

    private boolean hasStartAndEnd(PatrolManReportItem item) {

        // A zero time counts as missing. For example, start 1000 with end 0 gives false and the
        // cell keeps "--", while start 1000 with end 5000 gives true. Negative values also fail
        // the check.
        return item.getStartTimeMillis() > 0L && item.getEndTimeMillis() > 0L;

    }

    public final void setOnIconClick(Function2<? super Integer, ? super PatrolManReportItem, Unit> listener) {
        this.onIconClick = listener;
    }

    /**
     * Narrows the wildcard-typed field to exact type arguments; under erasure the cast performs no
     * check at runtime.
     */
    @SuppressWarnings("unchecked")
    public final Function2<Integer, PatrolManReportItem, Unit> getOnIconClick() {
        return (Function2<Integer, PatrolManReportItem, Unit>) onIconClick;
    }
}
