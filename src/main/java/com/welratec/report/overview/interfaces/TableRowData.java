package com.welratec.report.overview.interfaces;

import java.util.ArrayList;

/**
 * A row of a report table: its cell texts, one per column, in the order of the table's titles.
 */
public interface TableRowData {

    /**
     * One cell text per column, in the same order as the table's titles, so a row lines up with
     * its headers.
     */
    ArrayList<String> getTableRowData();
}
