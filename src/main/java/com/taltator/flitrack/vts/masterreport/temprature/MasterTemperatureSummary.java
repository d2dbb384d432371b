/*
 * Shows a per-object temperature report for a date range the user picks, as a table that can be
 * sorted and searched. onCreateView binds the views, sets up both calendars and the date buttons,
 * builds the table adapter and sends a first request; the Apply button checks the range and sends
 * the request again. Each request clears the adapter, runs on an IO thread and adds the returned
 * rows on the main thread, and search text filters the loaded rows by object name. The two
 * Calendar fields are shared state: the picker listeners write them, each request reads them, and
 * a row tap passes them to the detail screen.
 */
package com.taltator.flitrack.vts.masterreport.temprature;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welratec.report.overview.FixTableLayout;
import com.welratec.report.overview.adapter.BaseTableAdapter;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.TemperatureSummaryItem;
import com.taltator.flitrack.vts.slideDatePicker.DateSelectListener;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerDialog2;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import com.taltator.flitrack.vts.remote.ApiResponse;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MasterTemperatureSummary extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * Package-private so the binding class in this package can assign these views directly; they
     * are null again after unbinding.
     */
    FixTableLayout fixTableLayout;
    Button btnFromDate;
    Button btnToDate;
    Button btnApply;
    EditText edSearch;

    private Unbinder unbinder;

    private BaseTableAdapter<TemperatureSummaryItem> adapter;
    private Disposable disposable;
    /**
     * Written by the picker listeners and read by loadData and the row-click intent, so a new
     * selection applies to the next request without being copied anywhere else.
     */
    private Calendar fromCalendar, toCalendar;
    private SimpleDateFormat dateFormat;
    private DateSelectListener fromDateListener;
    private DateSelectListener toDateListener;

    private void hideKeyboard() {
        ScreenHelper.hideKeyboard(getBaseActivity(), edSearch);
    }

    /**
     * Must run after binding, since it writes to the three buttons; click handlers are attached
     * last, after both listeners exist, so onClick never hands a null listener to a picker.
     */
    private void setupDateButtons() {
        fromCalendar = ScreenHelper.getCalendar(getBaseActivity());
        toCalendar = ScreenHelper.getCalendar(getBaseActivity());

        // Date pattern and time pattern are joined by a newline, so each button shows the date
        // above the time.
        dateFormat = ScreenHelper.createDateFormat(getBaseActivity(), getHelper().getDateFormat() + "\n" +  getHelper().getTimeFormat());
        // Only the from-calendar is moved to hour, minute and second zero; its milliseconds are
        // left as they were, and the to-calendar keeps its time of day.
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        btnFromDate.setText(dateFormat.format(fromCalendar.getTime()));
        btnToDate.setText(dateFormat.format(toCalendar.getTime()));

        // Each listener updates its shared calendar and its button together, so the label shows
        // what the next request will send.
        toDateListener = new DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                toCalendar.setTime(date);
                btnToDate.setText(dateFormat.format(date));
            }
        };

        fromDateListener = new DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                fromCalendar.setTime(date);
                btnFromDate.setText(dateFormat.format(date));
            }
        };


        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        btnApply.setOnClickListener(this);

    }

    /**
     * reportBasedOn is "Open" for the first load and "Filter" after Apply; apart from the user id,
     * project id and the two dates, the other arguments are fixed.
     */
    private void loadData(String reportBasedOn) {
        showProgress(true);
        // Rows are cleared before the call, so the table stays empty while loading and after a
        // failed request.
        adapter.clearData();
        // Both bounds are sent as dd-MM-yyyy HH:mm:ss whatever display format the buttons use.
        getRemoteApi().getTemperatureSummary("getMobileTemperatureSummary",
                getHelper().getUserId(), ScreenHelper.formatDate("dd-MM-yyyy HH:mm:ss",
                        fromCalendar.getTimeInMillis()), ScreenHelper.formatDate("dd-MM-yyyy HH:mm:ss",
                        toCalendar.getTimeInMillis()), "16", "", reportBasedOn, "1611", "Overview", 0, getHelper().getProjectId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.Observer<ApiResponse<ArrayList<TemperatureSummaryItem>>>() {
            @Override
            public void onNext(ApiResponse<ArrayList<TemperatureSummaryItem>> response) {
                showProgress(false);
                // Only the exact status SUCCESS adds rows; a SUCCESS response with null data adds
                // nothing and shows no error, leaving the table empty.
                if (response.getStatus().equals("SUCCESS")) {
                    if (response.getData() != null)
                        adapter.addData(response.getData());
                } else {
                    showApiError();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any error in the chain stops the spinner and shows the same message as a
                // non-SUCCESS status.
                showProgress(false);
                Log.e("error", String.valueOf(e.getMessage()));
                showApiError();
            }

            // Only the most recent request's handle is kept, so only that request is disposed on
            // teardown; an earlier one still pending is disposed now, so its rows are not added too.
            @Override
            public void onSubscribe(Disposable d) {
                if (disposable != null) disposable.dispose();
                disposable = d;
            }

            @Override
            public void onComplete() {

            }
        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; a second unbind would throw, as the binding class shows.
        unbinder.unbind();
        // Disposing here stops a pending request from reaching onNext after the views are unbound.
        if (disposable != null)
            disposable.dispose();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_temrature_summary_fragment_master, container, false);
        // Binding must come before setupDateButtons and the adapter, since both use the bound
        // views.
        unbinder = ButterKnife.bind(this, view);

        setToolbarTitle(getString(R.string.TEMPERATURE_REPORT));

        setupDateButtons();
        edSearch.addTextChangedListener(this);
        // Created before loadData, which clears and fills it; it starts with an empty list and the
        // temperature column titles.
        adapter = new BaseTableAdapter<>(fixTableLayout, TemperatureSummaryItem.Companion.getTitleItems(getBaseActivity()), new ArrayList<>(), getResources().getString(R.string.master_report_object));
        // The response is delivered on the main thread after onCreateView returns, so the filter,
        // sort and row listeners below are set before any rows arrive.
        loadData("Open");

        // Search matches on object name only.
        adapter.setFilterFields(new BaseTableAdapter.FilterField[]{
                (BaseTableAdapter.FilterField<TemperatureSummaryItem>) TemperatureSummaryItem::getObjectName
        });
        adapter.setOnSortClickListener((column, title, header) -> {
            // compare rows by the clicked column
            adapter.sortBy(column, (item1, item2) -> {
                // Column index follows the table order: name, average, minimum and maximum
                // temperature, distance, then start and end location; text is compared ignoring
                // case and numbers with Double.compare.
                switch (column) {
                    case 0:
                        return item1.getObjectName().compareToIgnoreCase(item2.getObjectName());

                    case 1:
                        return Double.compare(item1.getAvgTemp(), item2.getAvgTemp());

                    case 2:
                        return Double.compare(item1.getMinTemp(), item2.getMinTemp());

                    case 3:
                        return Double.compare(item1.getMaxTemp(), item2.getMaxTemp());

                    case 4:
                        return Double.compare(item1.getDistance(), item2.getDistance());

                    case 5:
                        return item1.getStartLocation().compareToIgnoreCase(item2.getStartLocation());
                    case 6:
                        return item1.getEndLocation().compareToIgnoreCase(item2.getEndLocation());
                }
                return -1;
            });
            return null;
        });
        adapter.setOnRowClickListener((position, row) -> {
            TemperatureSummaryItem temperatureSummaryItem = adapter.getItem(position);
            // The selected object id is cleared before the detail screen opens; that screen gets
            // the tapped row and both calendars.
            getHelper().setSelectedObjectId("");
            startActivity(new Intent(getBaseActivity(), MasterTemperatureDetailActivity.class)
                    .putExtra(AppConstants.temperatureSummaryDataKey, temperatureSummaryItem)
                    .putExtra(AppConstants.fromDateKey, fromCalendar)
                    .putExtra(AppConstants.toDateKey, toCalendar));
            return null;
        });
        return view;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // Each picker opens at its calendar's current value and limits the choice to a new
        // calendar from ScreenHelper, created when the button is clicked.
        switch (v.getId()) {
            case R.id.btnFromDate:
                new DatePickerDialog2.Builder(requireActivity().getSupportFragmentManager())
                        .setListener(fromDateListener)
                        .setInitialDate(fromCalendar.getTime())
                        .setTheme(DatePickerDialog2.THEME_DARK)
                        .setIs24HourTime(ScreenHelper.is24HourFormat(requireActivity()))
                        .setMaxDate(ScreenHelper.getCalendar(getBaseActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;

            case R.id.btnToDate:
                new DatePickerDialog2.Builder(requireActivity().getSupportFragmentManager())
                        .setListener(toDateListener)
                        .setInitialDate(toCalendar.getTime())
                        .setTheme(DatePickerDialog2.THEME_DARK)
                        .setIs24HourTime(ScreenHelper.is24HourFormat(requireActivity()))
                        .setMaxDate(ScreenHelper.getCalendar(getBaseActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;

            case R.id.btnApply:
                // An invalid range shows a toast inside isDateRangeValid and sends no request.
                if (!isDateRangeValid())
                    return;

                hideKeyboard();

                loadData("Filter");
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // The query is lowercased with the English locale; an exception from the filter is
            // printed and not rethrown.
            adapter.getFilter().filter(edSearch.getText().toString().toLowerCase(Locale.ENGLISH));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the to-date is not before the from-date and the span is at most 7
     * whole days; otherwise it shows a toast saying which rule failed.
     */
    public boolean isDateRangeValid() {
        long startTime = fromCalendar.getTimeInMillis();
        long endDate = toCalendar.getTimeInMillis();
        long diff = endDate - startTime;
        // Integer division truncates toward zero: a to-date 30 seconds before the from-date gives
        // minutes 0 and passes, while 2 minutes before gives -2 and is rejected.
        long minutes = diff / (60 * 1000);
        // 24*60*60*1000 is 86,400,000, which fits in an int; a span of 7 days 23 hours gives days
        // 7 and passes, 8 full days gives 8 and fails.
        long days = diff / (24 * 60 * 60 * 1000);
        if (minutes < 0) {
            Toast.makeText(requireActivity(), getBaseActivity().getString(R.string.to_date_must_be_grater_then_from_date), Toast.LENGTH_LONG).show();
            return false;
        } else if (days > 7) {
            Toast.makeText(requireActivity(), getBaseActivity().getString(R.string.date_difference_not_allow_more_then_seven_day), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
