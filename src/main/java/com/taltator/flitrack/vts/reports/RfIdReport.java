/*
 * A fragment that lists RFID records for a chosen date range. onCreateView binds the views, builds
 * the list and adapter, and prepares two calendars: fromCalendar is moved to 00:00:00 and
 * toCalendar keeps the time it was created with. It then loads the report at once with filter
 * "Open". The date buttons open spinner pickers, and their listeners write the picked date back
 * into the shared calendars and the button labels. Apply checks the range with isDateRangeValid
 * and loads again with filter "Filter", and each successful response rebuilds items from the JSON
 * rows.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import butterknife.ButterKnife;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.RfIdReportAdapter;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.RfIdItem;
import com.taltator.flitrack.vts.slideDatePicker.DateSelectListener;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerDialog2;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.taltator.flitrack.vts.remote.DashboardResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RfIdReport extends BaseFragment implements View.OnClickListener {
    /**
     * ButterKnife.bind in onCreateView assigns these six views through RfIdReport_ViewBinding, so
     * they are null until then and must stay non-private for the binding class to reach them.
     */
    RecyclerView rvRfId;
    Button btnFromDate;
    Button btnToDate;
    Button btnApply;
    ProgressBar pbReport;
    TextView tvNoData;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView; the adapter, the
     * layout manager and every string lookup here depend on it.
     */
    private FragmentActivity activity;
    private RfIdReportAdapter adapter;
    /**
     * requestDateFormat always uses "dd-MM-yyyy HH:mm:ss" for the server, while displayDateFormat
     * joins the session's date and time formats with a newline so each button label spans two
     * lines.
     */
    private SimpleDateFormat requestDateFormat;
    private SimpleDateFormat displayDateFormat;
    private DateSelectListener toDatePickerListener;
    private DateSelectListener fromDatePickerListener;
    /**
     * Both calendars hold the selected range: the picker listeners write them, and fetchRfIdReport
     * and isDateRangeValid read them.
     */
    private Calendar toCalendar;
    private Calendar fromCalendar;
    /**
     * The same list object is refilled on every successful load and then handed to the adapter.
     */
    private ArrayList<RfIdItem> items;

    /**
     * Formats both calendars with requestDateFormat and enqueues the report call asynchronously.
     * filter is passed through unchanged, as "Open" on the first load and "Filter" after Apply.
     */
    private void fetchRfIdReport(String filter) {
        if (isConnected()) {
            String fromDate = requestDateFormat.format(fromCalendar.getTime());
            String toDate = requestDateFormat.format(toCalendar.getTime());

            // The progress bar is shown only when a request is actually sent; the offline branch
            // never shows it.
            pbReport.setVisibility(View.VISIBLE);
            try {
                getViewModel().getReportData("getRFIDData", getSession().getUserId(),
                        fromDate, toDate, filter, "1785",
                        "Overview", 0, getSession().getProjectId()).enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                        try {
                            pbReport.setVisibility(View.INVISIBLE);
                            DashboardResponse apiResponse = response.body();
                            String message;

                            if (apiResponse != null) {
                                // The status must equal "SUCCESS" exactly, since the check is
                                // case-sensitive. Any other status falls through to the server
                                // error message below.
                                if (apiResponse.status.equals("SUCCESS")) {
                                    /* clear all items list*/
                                    if (items.size() > 0) {
                                        // Both the local list and the adapter are emptied, so a
                                        // second load replaces the rows instead of appending to
                                        // them.
                                        items.clear();
                                        adapter.clearItems();
                                    }
                                    if (apiResponse.data.size() > 0) {
                                        for (int i = 0; i < apiResponse.data.size(); i++) {
                                            JsonObject reportObject = apiResponse.data.get(i);
                                            // JsonObject.get returns null for a missing key, so a
                                            // row that lacks any of these six keys throws here.
                                            // The catch below then shows "error" and skips
                                            // adapter.setItems.
                                            String vehicleId = reportObject.get("VEHICLE_ID").getAsString();
                                            String companyName = reportObject.get("COMPANYNAME").getAsString();
                                            String branchName = reportObject.get("BRANCHNAME").getAsString();
                                            String rfIdNumber = reportObject.get("RFID").getAsString();
                                            String weaponType = reportObject.get("WEAPONTYPE").getAsString();
                                            String dateTime = reportObject.get("DATETIME").getAsString();
                                            // The constructor order differs from the read order:
                                            // vehicle id, RFID, weapon type, company, branch,
                                            // date-time.
                                            items.add(new RfIdItem(vehicleId, rfIdNumber, weaponType, companyName, branchName, dateTime));

                                        }
                                        tvNoData.setVisibility(View.GONE);
                                        adapter.setItems(items);
                                    } else {
                                        // An empty data array leaves the list cleared above and
                                        // shows the no-data text instead.
                                        tvNoData.setText(activity.getString(R.string.no_data));
                                        tvNoData.setVisibility(View.VISIBLE);
                                    }
                                    // Returning here skips showMessage, so a successful response,
                                    // even an empty one, never shows a toast.
                                    return;
                                }
                                message = activity.getString(R.string.oops_something_wrong_server);
                            } else {
                                message = activity.getString(R.string.oops_something_wrong_server);
                            }
                            showMessage(message);
                        } catch (Exception ex) {
                            showMessage("error");
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {
                        // On transport failure the rows from the previous load stay on screen and
                        // only a generic server message is shown.
                        pbReport.setVisibility(View.INVISIBLE);
                        showMessage(activity.getString(R.string.oops_something_wrong_server));
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            showNetworkError();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_rf_id_report, container, false);
        // Binding has to come first because every view field used below is null until it runs.
        ButterKnife.bind(this, rootView);

        // The host activity is cast to AppCompatActivity to reach its support action bar for the
        // title.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.RF_ID_REPORT);
        adapter = new RfIdReportAdapter(activity);
        items = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        rvRfId.setLayoutManager(linearLayoutManager);
        rvRfId.addItemDecoration(new DividerItemDecoration(rvRfId.getContext(), linearLayoutManager.getOrientation()));
        rvRfId.setAdapter(adapter);

        /* date and datepicker initialization*/
        fromCalendar = ScreenHelper.getCalendar(getActivity());
        toCalendar = ScreenHelper.getCalendar(getActivity());
        requestDateFormat = ScreenHelper.createDateFormat(getActivity(), "dd-MM-yyyy HH:mm:ss");
        displayDateFormat = ScreenHelper.createDateFormat(getActivity(), getSession().getDateFormat()+
                "\n" + getSession().getTimeFormat());

        // Zeroing seconds, minutes and hours moves the start to midnight of the same day. For
        // example, if both calendars read 14:35:20, the range becomes 00:00:00 to 14:35:20, a
        // 14-hour span that passes validation.
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        btnFromDate.setText(displayDateFormat.format(fromCalendar.getTime()));
        btnToDate.setText(displayDateFormat.format(toCalendar.getTime()));

        // A picked Date replaces the whole calendar time, including the hour and minute chosen in
        // the picker.
        toDatePickerListener = new DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                toCalendar.setTime(date);
                btnToDate.setText(displayDateFormat.format(date));
            }
        };
        fromDatePickerListener = new DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                fromCalendar.setTime(date);
                btnFromDate.setText(displayDateFormat.format(date));
            }
        };

        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        btnApply.setOnClickListener(this);

        // The first load uses filter "Open" and does not go through isDateRangeValid.
        fetchRfIdReport("Open");

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        // Both pickers open at the calendar's current value, follow the device's 24-hour setting
        // and cap selection at the ScreenHelper calendar taken at click time.
        switch (view.getId()) {
            case R.id.btnFromDate:
                new DatePickerDialog2.Builder(getActivity().getSupportFragmentManager())
                        .setListener(fromDatePickerListener)
                        .setInitialDate(fromCalendar.getTime())
                        .setPickerMode(DatePickerDialog2.MODE_SPINNER)
                        .setIs24HourTime(ScreenHelper.is24HourFormat(getActivity()))
                        .setMaxDate(ScreenHelper.getCalendar(getActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build().show();
                break;
            case R.id.btnToDate:
                new DatePickerDialog2.Builder(getActivity().getSupportFragmentManager())
                        .setListener(toDatePickerListener)
                        .setInitialDate(toCalendar.getTime())
                        .setPickerMode(DatePickerDialog2.MODE_SPINNER)
                        .setIs24HourTime(ScreenHelper.is24HourFormat(getActivity()))
                        .setMaxDate(ScreenHelper.getCalendar(getActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build().show();
                break;
            case R.id.btnApply:
                // Apply fetches only when the range passes validation; otherwise the validator has
                // already shown a toast.
                if (isDateRangeValid()) fetchRfIdReport("Filter");
        }
    }

    /**
     * Checks the calendar range and toasts the reason when it fails. Both checks use integer
     * division, which truncates toward zero, so only a gap of at least one full minute counts as
     * negative. For example, To set 30 s before From gives min 0 and passes, while a gap of 90 s
     * gives -1 and fails. Likewise, 7 days 23 h gives dayDiff 7 and passes, while 8 days gives 8
     * and fails.
     */
    public boolean isDateRangeValid() {
        long fromDate = fromCalendar.getTimeInMillis();
        long toDate = toCalendar.getTimeInMillis();
        long duration = toDate - fromDate;
        long min = duration / (60 * 1000); //getting total minute
        long dayDiff = duration / (24 * 60 * 60 * 1000);/* inMinute/1440*/

        if (min < 0) {
            /** If To date is less then from date */
            Toast.makeText(getActivity(), activity.getString(R.string.to_date_must_be_grater_then_from_date),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (dayDiff > 7) {
            /** if duration is more than seven days*/
            Toast.makeText(getActivity(), activity.getString(R.string.date_difference_not_allow_more_then_seven_day),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
