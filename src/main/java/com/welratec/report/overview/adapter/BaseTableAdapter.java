package com.welratec.report.overview.adapter;

import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.welratec.report.overview.FixTableLayout;
import com.welratec.report.overview.interfaces.TableRowData;
import com.welratec.report.overview.model.TitleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Fills a FixTableLayout with rows of T: the cell texts come from T.getTableRowData(), a cell
 * binder may put icons into cells, a tap on a sortable header sorts by that column (again: the
 * other way round), the filter keeps the rows whose search fields contain the text, and a tap on
 * a row is reported with its position. The screens call some operations by several names
 * (setData/addData, clearData/clear, setSearchFields/setFilterFields, setOnHeaderClick/
 * setOnHeaderClickListener/setOnSortClickListener); each name leads to the same code.
 */
public class BaseTableAdapter<T extends TableRowData> implements Filterable {

    /** The sort order a header tap asks for, passed to the header click listener. */
    public static final String ASCENDING = "ASC";
    public static final String DESCENDING = "DESC";

    /** The text of a row that the search looks in, e.g. the employee name. */
    public interface FilterField<T> {
        String valueOf(T item);
    }

    private final FixTableLayout table;
    private final ArrayList<TitleItem> titles;
    private final String cornerText;
    /** Every row; the rows shown are those the last search kept, in the same order. */
    private final ArrayList<T> allItems = new ArrayList<>();
    private final ArrayList<T> shownItems = new ArrayList<>();
    private final ArrayList<FilterField<T>> searchFields = new ArrayList<>();
    private Function3<Integer, ArrayList<TextView>, ArrayList<ImageView>, Unit> cellBinder;
    private Function3<Integer, String, View, Unit> headerClickListener;
    private Function2<Integer, T, Unit> rowClickListener;
    private int sortColumn = -1;
    private boolean ascending;
    private Filter filter;

    /**
     * @param titles     the columns; the first one is the fixed column under the corner
     * @param items      the first rows
     * @param cornerText the header of the fixed first column
     */
    public BaseTableAdapter(FixTableLayout table, ArrayList<TitleItem> titles, ArrayList<T> items,
                            String cornerText) {
        this.table = table;
        this.titles = titles;
        this.cornerText = cornerText;
        allItems.addAll(items);
        shownItems.addAll(items);
        // Comes last: setAdapter shows the header and rows at once, reading the titles and rows
        // filled above.
        table.setAdapter(this);
    }

    // ---- rows ----

    /** Replaces the rows; the table shows all of them, unsorted. */
    public void setData(ArrayList<T> items) {
        // Null leaves the table empty; clearData relies on this.
        synchronized (allItems) {
            allItems.clear();
        }
        addData(items);
    }

    /** Adds rows after the present ones; the table shows all rows, unsorted. */
    public void addData(ArrayList<T> items) {
        synchronized (allItems) {
            // Any search is dropped: all rows are shown again.
            if (items != null) allItems.addAll(items);
            shownItems.clear();
            shownItems.addAll(allItems);
        }
        // The new rows come in the given order, so no header carries the sort arrow.
        sortColumn = -1;
        table.showHeader();
        table.showRows();
    }

    public void clearData() {
        setData(null);
    }

    public void clear() {
        clearData();
    }

    /** The row shown at this position. */
    public T getItem(int position) {
        return shownItems.get(position);
    }

    public int getItemCount() {
        return shownItems.size();
    }

    public ArrayList<TitleItem> getTitles() {
        return titles;
    }

    // ---- cells ----

    /** Called for every row shown with its position and the text and icon view of each column. */
    public void setCellBinder(Function3<Integer, ArrayList<TextView>, ArrayList<ImageView>, Unit> binder) {
        this.cellBinder = binder;
        // Rows already on screen are rebuilt so the binder applies to them too.
        table.showRows();
    }

    /** Shows the icon in place of the cell's text. */
    public void setCellIcon(int drawableRes, ImageView icon, TextView text) {
        icon.setImageResource(drawableRes);
        icon.setVisibility(View.VISIBLE);
        text.setVisibility(View.GONE);
    }

    /** Puts the row's texts into its cells (icons hidden), then lets the cell binder change them. */
    public void bindRow(int position, ArrayList<TextView> texts, ArrayList<ImageView> icons) {
        ArrayList<String> values = getItem(position).getTableRowData();
        for (int i = 0; i < texts.size(); i++) {
            // Missing values leave a cell empty; values past the last column are ignored.
            texts.get(i).setText(i < values.size() ? values.get(i) : "");
            texts.get(i).setVisibility(View.VISIBLE);
            icons.get(i).setVisibility(View.GONE);
        }
        // The binder runs last, so it can override any text or show an icon.
        if (cellBinder != null) cellBinder.invoke(position, texts, icons);
    }

    // ---- sorting ----

    /** Told the column, the order asked for and the header view when a sortable header is tapped. */
    public void setOnHeaderClickListener(Function3<Integer, String, View, Unit> listener) {
        this.headerClickListener = listener;
    }

    public void setOnHeaderClick(Function3<Integer, String, View, Unit> listener) {
        setOnHeaderClickListener(listener);
    }

    public void setOnSortClickListener(Function3<Integer, String, View, Unit> listener) {
        setOnHeaderClickListener(listener);
    }

    public void onHeaderClick(int column, View header) {
        if (headerClickListener != null) {
            // The listener is told the order the next sortBy on this column takes; it does the
            // sorting itself.
            headerClickListener.invoke(column, nextOrderAscending(column) ? ASCENDING : DESCENDING, header);
        }
    }

    /** The first sort by a column is ascending, the next one by the same column descending. */
    private boolean nextOrderAscending(int column) {
        // E.g. sorted ascending by column 2: a tap on 2 gives descending, a tap on 3 gives
        // ascending.
        return column != sortColumn || !ascending;
    }

    /** Sorts every row by the column's comparator, in the order the column's next sort takes. */
    public void sortBy(int column, Comparator<T> comparator) {
        // Pass the column the header listener was told of, or the order and arrow will not match
        // what was announced.
        ascending = nextOrderAscending(column);
        sortColumn = column;
        Comparator<T> order = ascending ? comparator : comparator.reversed();
        synchronized (allItems) {
            // Both lists take the same order, so the shown rows stay the search's rows and in the
            // same order as allItems.
            allItems.sort(order);
            shownItems.sort(order);
        }
        table.showHeader();
        table.showRows();
    }

    /** The header text of a column, with an arrow on the column the rows are sorted by. */
    public String getHeaderText(int column) {
        String text = column == 0 ? cornerText : titles.get(column).getTitle();
        // The first suffix marks ascending, the second descending.
        if (column == sortColumn) text += ascending ? " \u25B2" : " \u25BC";
        return text;
    }

    // ---- search ----

    @SafeVarargs
    public final void setSearchFields(FilterField<T>... fields) {
        searchFields.clear();
        // Replaces any earlier fields. With none, any non-empty search text matches no row.
        Collections.addAll(searchFields, fields);
    }

    @SafeVarargs
    public final void setFilterFields(FilterField<T>... fields) {
        setSearchFields(fields);
    }

    /** Keeps the rows whose search fields contain the text, ignoring case; an empty text keeps all. */
    @Override
    public Filter getFilter() {
        if (filter == null) filter = new RowFilter();
        return filter;
    }

    private boolean matches(T item, String text) {
        for (FilterField<T> field : searchFields) {
            String value = field.valueOf(item);
            // The text is already lower-cased with the same locale; the fixed locale keeps case
            // mapping independent of the device language. Null values never match.
            if (value != null && value.toLowerCase(Locale.ENGLISH).contains(text)) return true;
        }
        return false;
    }

    private class RowFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint acts as an empty text and keeps every row.
            String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ENGLISH);
            ArrayList<T> rows;
            synchronized (allItems) {
                // Copied under the lock, since Filter runs this off the main thread while setData
                // may change allItems.
                rows = new ArrayList<>(allItems);
            }
            ArrayList<T> kept = new ArrayList<>();
            for (T item : rows) {
                if (text.isEmpty() || matches(item, text)) kept.add(item);
            }
            FilterResults results = new FilterResults();
            results.values = kept;
            results.count = kept.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (allItems) {
                shownItems.clear();
                // Runs on the main thread. The kept rows keep the order of allItems.
                shownItems.addAll((ArrayList<T>) results.values);
            }
            table.showRows();
        }
    }

    // ---- row taps ----

    /** Told the position and the row when a row is tapped. */
    public void setOnRowClickListener(Function2<Integer, T, Unit> listener) {
        this.rowClickListener = listener;
    }

    public void onRowClick(int position) {
        // The position is in the shown rows, so after a search it is not the row's place in
        // allItems.
        if (rowClickListener != null) rowClickListener.invoke(position, getItem(position));
    }
}
