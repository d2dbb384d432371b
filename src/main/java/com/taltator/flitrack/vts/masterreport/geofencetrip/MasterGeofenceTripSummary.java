/*
 * Builds a table of geofence trips for the chosen from and to range, and reloads it from the
 * server on Apply. The two calendars are the shared state: the date buttons edit them through the
 * range picker and show them in one format, Apply validates them, and loadData sends them as
 * dd-MM-yyyy HH:mm:ss text. Sorting, vehicle-number search and the playback icon all act on the
 * adapter's rows. The search text is lowercased before it reaches the adapter's filter.
 */
package com.taltator.flitrack.vts.masterreport.geofencetrip;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.main.PlayBackActivity;
import com.taltator.flitrack.vts.masteradapter.GeofenceTripSummaryAdapter;
import com.taltator.flitrack.vts.models.GeofenceTripSummaryModel;
import com.taltator.flitrack.vts.observer.AppObserver;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.welratec.report.overview.adapter.BaseTableAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The trips of the user's vehicles from one geofence to the next between two instants (at most
 * seven days apart), searchable by vehicle and sortable by column. A trip's playback icon plays
 * the trip back from its exit to its entry time.
 */
public class MasterGeofenceTripSummary extends BaseFragment implements View.OnClickListener, TextWatcher {

    private Button btnFromDate;
    private Button btnToDate;
    private EditText edSearch;

    private GeofenceTripSummaryAdapter adapter;
    /**
     * From starts at today's midnight and to at now; showRangePicker changes both in place.
     */
    private Calendar fromCalendar, toCalendar;
    private SimpleDateFormat dateFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_geofence_trip_summary, container, false);
        btnFromDate = view.findViewById(R.id.btnFromDate);
        btnToDate = view.findViewById(R.id.btnToDate);
        edSearch = view.findViewById(R.id.edSearch);
        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        view.findViewById(R.id.btnApply).setOnClickListener(this);
        edSearch.addTextChangedListener(this);
        setToolbarTitle(AppConstants.tagGeofenceTripSummary);

        // From midnight today to now, each button showing the date over the time
        fromCalendar = ScreenHelper.getCalendar(getBaseActivity());
        toCalendar = ScreenHelper.getCalendar(getBaseActivity());
        // Milliseconds are not reset, but the pattern sent to the server has no milliseconds, so
        // they never reach the request.
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        // The date and time patterns are joined with a newline, so each button shows two lines.
        dateFormat = ScreenHelper.createDateFormat(getBaseActivity(), getHelper().getDateFormat() + "\n" + getHelper().getTimeFormat());
        btnFromDate.setText(dateFormat.format(fromCalendar.getTime()));
        btnToDate.setText(dateFormat.format(toCalendar.getTime()));

        adapter = new GeofenceTripSummaryAdapter(view.findViewById(R.id.fixTableLayout),
                GeofenceTripSummaryModel.Companion.getTitleItems(getBaseActivity()), new ArrayList<>(),
                getString(R.string.vehicle_number));
        // Only the vehicle number is searched.
        adapter.setFilterFields(new BaseTableAdapter.FilterField[]{
                (BaseTableAdapter.FilterField<GeofenceTripSummaryModel>) GeofenceTripSummaryModel::getVehicleNumber
        });
        // Each header tap re-sorts the rows by that column through compare; null is returned
        // because the listener requires a return value.
        adapter.setOnSortClickListener((column, title, header) -> {
            adapter.sortBy(column, (trip1, trip2) -> compare(column, trip1, trip2));
            return null;
        });
        adapter.setOnIconClick((position, trip) -> {
            // The exit time is the start and the entry time the end of the playback range, since a
            // trip leaves one geofence and enters the next.
            startActivity(new Intent(getBaseActivity(), PlayBackActivity.class)
                    .putExtra("isFromGrofenceTrip", true)
                    .putExtra("vehicleId", trip.getVehicleId())
                    .putExtra("vehicletype", trip.getVehicleType())
                    .putExtra(AppConstants.fromDateKey, trip.getExitMillis())
                    .putExtra(AppConstants.toDateKey, trip.getEntryMillis()));
            return null;
        });
        loadData();
        return view;
    }

    /** Orders two trips by a column: times, distances, speeds and counts by value, the rest by text. */
    private static int compare(int column, GeofenceTripSummaryModel trip1, GeofenceTripSummaryModel trip2) {
        // Columns 3, 5, 7 and 10 to 13 compare raw values, so a distance of 9.5 sorts before 10,
        // where as text "10" would come first. Any other column compares the row's display text,
        // ignoring case.
        switch (column) {
            case 3:
                return Long.compare(trip1.getExitMillis(), trip2.getExitMillis());
            case 5:
                return Long.compare(trip1.getEntryMillis(), trip2.getEntryMillis());
            case 7:
                return Double.compare(trip1.getDistance(), trip2.getDistance());
            case 10:
                return Double.compare(trip1.getMaxSpeed(), trip2.getMaxSpeed());
            case 11:
                return Double.compare(trip1.getAvgSpeed(), trip2.getAvgSpeed());
            case 12:
                return Integer.compare(trip1.getStops(), trip2.getStops());
            case 13:
                return Integer.compare(trip1.getAlerts(), trip2.getAlerts());
            default:
                // Relies on getTableRowData having an entry at every column index that can be
                // sorted.
                return trip1.getTableRowData().get(column).compareToIgnoreCase(trip2.getTableRowData().get(column));
        }
    }

    /** The table is cleared first, so a failed call leaves it empty. */
    private void loadData() {
        showProgress(true);
        // Clearing first also drops the previous range's rows while the new ones load.
        adapter.clearData();
        getRemoteApi().getGeofenceTripSummary("getGeofenceTripSummary", getHelper().getUserId(),
                        ScreenHelper.formatDate("dd-MM-yyyy HH:mm:ss", fromCalendar.getTimeInMillis()),
                        ScreenHelper.formatDate("dd-MM-yyyy HH:mm:ss", toCalendar.getTimeInMillis()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AppObserver<ApiResponse<ArrayList<GeofenceTripSummaryModel>>>(this) {
                    @Override
                    public void onSuccess(ApiResponse<ArrayList<GeofenceTripSummaryModel>> response) {
                        // Any status other than SUCCESS shows the API error; success with null
                        // data leaves the table empty.
                        if (!"SUCCESS".equals(response.getStatus())) {
                            showApiError();
                        } else if (response.getData() != null) {
                            adapter.addData(response.getData());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFromDate:
                showRangePicker(fromCalendar, btnFromDate, dateFormat);
                break;
            case R.id.btnToDate:
                showRangePicker(toCalendar, btnToDate, dateFormat);
                break;
            // An invalid range shows its message and sends no request.
            case R.id.btnApply:
                if (!ScreenHelper.isRangeValid(fromCalendar, toCalendar, requireActivity())) return;
                // The keyboard is hidden only when the range is valid, just before reloading.
                ScreenHelper.hideKeyboard(getBaseActivity(), edSearch);
                loadData();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        adapter.getFilter().filter(s.toString().toLowerCase(Locale.ENGLISH));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
