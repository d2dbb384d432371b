/*
 * Supplies GeofenceTripSummaryModel rows to the shared table base adapter and puts a playback icon
 * in column 14 of each row. The constructor registers a cell binder that takes a row position and
 * that row's text and image views. The binder fetches the row's model, passes the icon and both
 * views of the cell to setCellIcon, and attaches a click handler. The handler reads onIconClick
 * only when the click happens, so a listener set after binding still receives clicks, and a click
 * does nothing while the listener is null.
 */
package com.taltator.flitrack.vts.masteradapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welratec.report.overview.FixTableLayout;
import com.welratec.report.overview.adapter.BaseTableAdapter;
import com.welratec.report.overview.model.TitleItem;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.models.GeofenceTripSummaryModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import java.util.ArrayList;

public final class GeofenceTripSummaryAdapter extends BaseTableAdapter<GeofenceTripSummaryModel> {

    public GeofenceTripSummaryAdapter(
        FixTableLayout fixTableLayout,
        ArrayList<TitleItem> titles,
        ArrayList<GeofenceTripSummaryModel> bottomText,
        String cornerText
    ) {
        super(fixTableLayout, titles, bottomText, cornerText);
        // Column 14 shows a playback icon whose clicks go to the icon click listener
        setCellBinder(
                new Function3<Integer, ArrayList<TextView>, ArrayList<ImageView>, Unit>() {
                    @Override
                    public Unit invoke(Integer position, ArrayList<TextView> textViews, ArrayList<ImageView> imageViews) {
                        invoke(position.intValue(), textViews, imageViews);
                        return Unit.INSTANCE;
                    }
                    public final void invoke(final int position, ArrayList<TextView> textViews, ArrayList<ImageView> imageViews) {
                        final GeofenceTripSummaryModel model = getItem(position);
                        // Both lists must hold at least 15 entries, since index 14 is read from
                        // each.
                        final TextView tv = textViews.get(14);
                        final ImageView iv = imageViews.get(14);
                        GeofenceTripSummaryAdapter.this.setCellIcon(R.drawable.ic_playback_black, iv, tv);
                        iv.setOnClickListener(new View.OnClickListener(){
                            public final void onClick(View view) {
                                Function2<Integer, GeofenceTripSummaryModel, Unit> listener = GeofenceTripSummaryAdapter.this.getOnIconClick();
                                if (listener != null) {
                                    // The position and model passed here are the values captured
                                    // when this row was bound; they are not looked up again at
                                    // click time.
                                    listener.invoke(position, model);
                                }

                            }
                        });
                    }
                });

    }

    private Function2<? super Integer, ? super GeofenceTripSummaryModel, Unit> onIconClick;

    public final void setOnIconClick(Function2<? super Integer, ? super GeofenceTripSummaryModel, Unit> listener) {
        this.onIconClick = listener;
    }

    /**
     * The field keeps wildcard types so that wider listeners can be set. This cast only narrows
     * the declared type and, under erasure, performs no check at runtime.
     */
    @SuppressWarnings("unchecked")
    public final Function2<Integer, GeofenceTripSummaryModel, Unit> getOnIconClick() {
        return (Function2<Integer, GeofenceTripSummaryModel, Unit>) onIconClick;
    }
}
