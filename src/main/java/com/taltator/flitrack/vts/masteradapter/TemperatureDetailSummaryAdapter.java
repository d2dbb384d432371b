/*
 * Supplies TemperatureDetailSummaryItem rows to the shared table base adapter and shows AC and
 * ignition status icons in columns 2 and 3. An AppHelper is built once from the table's context.
 * It maps each status to an icon through getStatusIcon, keyed by the strings "ac" and "ignition".
 * The cell binder hands each result, together with the cell's image and text views, to
 * setCellIcon.
 */
package com.taltator.flitrack.vts.masteradapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.welratec.report.overview.FixTableLayout;
import com.welratec.report.overview.adapter.BaseTableAdapter;
import com.welratec.report.overview.model.TitleItem;
import com.taltator.flitrack.vts.extra.AppHelper;
import com.taltator.flitrack.vts.models.TemperatureDetailSummaryItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import java.util.ArrayList;

public final class TemperatureDetailSummaryAdapter extends BaseTableAdapter<TemperatureDetailSummaryItem> {

    /**
     * Created in the constructor and shared by every row bind, so no helper is made per cell.
     */
    private final AppHelper statusHelper;

    public TemperatureDetailSummaryAdapter(
        FixTableLayout fixTableLayout,
        ArrayList<TitleItem> titles,
        ArrayList<TemperatureDetailSummaryItem> bottomText,
        String cornerText
    ) {
        super(fixTableLayout, titles, bottomText, cornerText);
        statusHelper = new AppHelper(fixTableLayout.getContext());
        // Columns 2 and 3 show the AC and ignition status icons
        setCellBinder(
            new Function3<Integer, ArrayList<TextView>, ArrayList<ImageView>, Unit>() {
                public final void invoke(
                    int position,
                    ArrayList<TextView> textViews,
                    ArrayList<ImageView> imageViews
                ) {
                    TemperatureDetailSummaryItem item = getItem(position);
                    // Both lists must hold at least four entries, since indexes 2 and 3 are read
                    // from each.
                    TextView acText = textViews.get(2);
                    TextView ignitionText = textViews.get(3);
                    ImageView acIcon = imageViews.get(2);
                    ImageView ignitionIcon = imageViews.get(3);
                    setCellIcon(statusHelper.getStatusIcon("ac", item.getAcStatus()), acIcon, acText);
                    setCellIcon(statusHelper.getStatusIcon("ignition", item.getIgnitionStatus()), ignitionIcon, ignitionText);
                }

                @Override
                public Unit invoke(Integer position, ArrayList<TextView> textViews, ArrayList<ImageView> imageViews) {
                    invoke(position.intValue(), textViews, imageViews);
                    return Unit.INSTANCE;

                }
            }
        );
    }
}
