package com.welratec.report.overview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.taltator.cartrack.vts.R;
import com.welratec.report.overview.adapter.BaseTableAdapter;
import com.welratec.report.overview.model.TitleItem;

import java.util.ArrayList;

/**
 * A report table with a fixed header row and a fixed first column: the other columns scroll
 * sideways under their headers, and all rows scroll up and down together. A BaseTableAdapter
 * fills it: the first column's header is the adapter's corner text, a tap on a sortable header
 * or on a row goes to the adapter.
 */
public class FixTableLayout extends FrameLayout {

    private final TextView corner;
    private final HorizontalScrollView headerScroll;
    private final LinearLayout header;
    private final LinearLayout leftColumn;
    private final HorizontalScrollView bodyScroll;
    private final LinearLayout rows;
    private final LayoutInflater inflater;
    private BaseTableAdapter<?> adapter;

    public FixTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lay_fix_table, this, true);
        corner = findViewById(R.id.table_corner);
        headerScroll = findViewById(R.id.table_header_scroll);
        header = findViewById(R.id.table_header);
        leftColumn = findViewById(R.id.table_left);
        bodyScroll = findViewById(R.id.table_body_scroll);
        rows = findViewById(R.id.table_rows);
        // The header follows the rows sideways, and the rows follow the header.
        headerScroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> bodyScroll.scrollTo(x, 0));
        // The echoed scrollTo asks for the x already set, which brings no further scroll change,
        // so the pair does not loop.
        bodyScroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> headerScroll.scrollTo(x, 0));
    }

    public void setAdapter(BaseTableAdapter<?> adapter) {
        this.adapter = adapter;
        showHeader();
        showRows();
    }

    /** Shows the headers; a sortable header reports taps to the adapter. */
    public void showHeader() {
        // Call only after setAdapter; the adapter is read without a null check.
        ArrayList<TitleItem> titles = adapter.getTitles();
        header.removeAllViews();
        for (int column = 0; column < titles.size(); column++) {
            // Column 0 reuses the fixed corner view, which is not added to the header row.
            TextView cell = column == 0 ? corner
                    : (TextView) inflater.inflate(R.layout.lay_table_header_cell, header, false);
            cell.setText(adapter.getHeaderText(column));
            // Widths are in dp; header and cells use the same conversion, so the columns line up.
            cell.getLayoutParams().width = px(titles.get(column).getWidth());
            final int tapped = column;
            if (titles.get(column).isSortable()) {
                cell.setOnClickListener(view -> adapter.onHeaderClick(tapped, view));
            } else {
                // setOnClickListener makes a view clickable even when given null, so clickable is
                // turned off after it.
                cell.setOnClickListener(null);
                cell.setClickable(false);
            }
            if (column > 0) header.addView(cell);
        }
    }

    /** Shows the adapter's rows: the first cell of each in the fixed column, the others beside it. */
    public void showRows() {
        ArrayList<TitleItem> titles = adapter.getTitles();
        leftColumn.removeAllViews();
        rows.removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Even rows are white, odd rows take the background colour.
            int background = ContextCompat.getColor(getContext(),
                    position % 2 == 0 ? R.color.white : R.color.background);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setBackgroundColor(background);
            ArrayList<TextView> texts = new ArrayList<>();
            ArrayList<ImageView> icons = new ArrayList<>();
            for (int column = 0; column < titles.size(); column++) {
                ViewGroup parent = column == 0 ? leftColumn : row;
                // Inflated against its parent for the right layout params, but added only after
                // its width is set.
                View cell = inflater.inflate(R.layout.lay_table_cell, parent, false);
                cell.getLayoutParams().width = px(titles.get(column).getWidth());
                TextView text = cell.findViewById(R.id.cell_text);
                int gravity = titles.get(column).getGravity();
                // A column that names only a side is centred vertically.
                if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) gravity |= Gravity.CENTER_VERTICAL;
                text.setGravity(gravity);
                texts.add(text);
                icons.add(cell.findViewById(R.id.cell_icon));
                if (column == 0) {
                    // The fixed cell is not over the row, so it takes the row's colour under its border.
                    cell.setBackground(new LayerDrawable(new Drawable[]{new ColorDrawable(background),
                            ContextCompat.getDrawable(getContext(), R.drawable.table_cell_border)}));
                }
                parent.addView(cell);
            }
            rows.addView(row);
            // Bound after every cell exists; both lists are indexed by column.
            adapter.bindRow(position, texts, icons);
            final int tapped = position;
            row.setOnClickListener(view -> adapter.onRowClick(tapped));
            // leftColumn was emptied and gets one cell per row in order, so its child at position
            // belongs to this row.
            leftColumn.getChildAt(position).setOnClickListener(view -> adapter.onRowClick(tapped));
        }
    }

    private int px(int dp) {
        // E.g. 100 dp at density 2.5 gives 250 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
