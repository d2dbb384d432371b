/*
 * Shows a temperature report table for one object over a date range, and lets the user change the
 * range or open a single row. onCreate takes the summary item and both calendars from the intent,
 * sets up the date buttons, builds the table adapter and loads with action Open. Apply checks the
 * range and reloads with action Filter. The two pickers write into the shared fromCalendar and
 * toCalendar; each request formats them, and a row click passes them on to
 * MasterTemperatureDetailSummaryActivity.
 */
package com.taltator.flitrack.vts.masterreport.temprature;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.taltator.flitrack.vts.remote.ApiResponse;

import butterknife.ButterKnife;

import com.welratec.report.overview.FixTableLayout;
import com.welratec.report.overview.adapter.BaseTableAdapter;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.TemperatureDetailItem;
import com.taltator.flitrack.vts.models.TemperatureSummaryItem;
import com.taltator.flitrack.vts.slideDatePicker.DateSelectListener;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerDialog2;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MasterTemperatureDetailActivity extends BaseActivity implements View.OnClickListener {
  Toolbar toolbar;
  FixTableLayout fixTableLayout;
  Button btnFromDate;
  Button btnToDate;
  Button btnApply;
  /**
   * Holds the table rows; each load clears it, and only a successful reply puts new data in.
   */
  private BaseTableAdapter<TemperatureDetailItem> tableAdapter;
  private SimpleDateFormat dateFormat;
  private DateSelectListener fromDateListener, toDateListener;
  private Calendar fromCalendar;
  private Calendar toCalendar;
  /**
   * The most recently subscribed load, kept so that a newer load can dispose it.
   */
  private Disposable request;
  /**
   * Supplies the object id, the port id and the toolbar title; every load reads it, so it must be
   * set before the first load.
   */
  TemperatureSummaryItem summaryItem;

  private void setupDateSelection() {
    // The pattern joins the session's date format and time format with a newline, so each date
    // button shows the date with the time beneath it.
    dateFormat = ScreenHelper.createDateFormat(this, getSessionHelper().getDateFormat() + "\n" + getSessionHelper().getTimeFormat());
    // Only the from calendar is moved back to 00:00:00 of its day; the to calendar keeps its time,
    // and milliseconds are not touched.
    fromCalendar.set(Calendar.SECOND, 0);
    fromCalendar.set(Calendar.MINUTE, 0);
    fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
    btnFromDate.setText(dateFormat.format(fromCalendar.getTime()));
    btnToDate.setText(dateFormat.format(toCalendar.getTime()));
    // Each listener writes the picked date into its calendar and refreshes its button, so
    // validation and later requests read the calendars rather than the button text.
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
   * actionType is Open for the first load from onCreate and Filter after Apply. Both dates are
   * sent as dd-MM-yyyy HH:mm:ss strings, read from the shared calendars at the moment of the call.
   */
  private void loadTemperatureDetails(String actionType) {
    showProgress(true);
    tableAdapter.clearData();
    getApiService().getTemperatureDetail("getMobileTemperatureDetail",
        getSessionHelper().getUserId(), summaryItem.getObjectId(), summaryItem.getPortId(), ScreenHelper.formatDate("dd-MM-yyyy HH:mm:ss", fromCalendar.getTimeInMillis()),
        ScreenHelper.formatDate("dd-MM-yyyy HH:mm:ss", toCalendar.getTimeInMillis()),
        actionType, "0", "Overview",
        0, getSessionHelper().getAppLanguage())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Observer<ApiResponse<ArrayList<TemperatureDetailItem>>>() {
          @Override
          public void onSubscribe(Disposable disposable) {
            // An earlier load still pending is dropped, so its late reply cannot replace this one.
            if (request != null) request.dispose();
            request = disposable;
            addDisposable(disposable);
          }

          @Override
          public void onNext(ApiResponse<ArrayList<TemperatureDetailItem>> apiResponse) {
            showProgress(false);
            // The status must equal SUCCESS exactly; any other status leaves the cleared table
            // empty and shows the error message.
            if (apiResponse.getStatus().equals("SUCCESS")) {
              tableAdapter.setData(apiResponse.getData());
            } else {
              showErrorMessage();
            }
          }

          @Override
          public void onError(Throwable th) {
            showProgress(false);
            Log.e("error", String.valueOf(th.getMessage()));
            showErrorMessage();
          }

          @Override
          public void onComplete() {

          }
        });
  }

  // The to-date must not precede the from-date, and the range may span at most seven days.
  public boolean isValidDateRange() {
    // The division truncates toward zero, so only whole days count. A span of 7 days 23 hours
    // gives days 7 and passes, while exactly 8 days gives 8 and fails. A to-date 30 seconds before
    // the from-date gives minutes 0 and is also not rejected.
    long start = fromCalendar.getTimeInMillis();
    long end = toCalendar.getTimeInMillis();
    long diff = end - start;
    // A negative count of minutes means the to-date is before the from-date.
    long minutes = diff / DateUtils.MINUTE_IN_MILLIS;
    long hours = diff / DateUtils.HOUR_IN_MILLIS;
    long days = diff / DateUtils.DAY_IN_MILLIS;
    if (minutes < 0) {
      // hours appears only in this log line.
      Log.e("dhours", hours + "\t from millie" + start + "\tto millies" + end);
      Toast.makeText(MasterTemperatureDetailActivity.this, getString(R.string.to_date_must_be_grater_then_from_date), Toast.LENGTH_LONG).show();
      return false;
    } else if (days > 7) {
      Toast.makeText(MasterTemperatureDetailActivity.this, getString(R.string.date_difference_not_allow_more_then_seven_day), Toast.LENGTH_LONG).show();
      return false;
    }
    return true;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnFromDate: {
        DatePickerDialog2.Builder builder = new DatePickerDialog2.Builder(getSupportFragmentManager());
        builder.setListener(fromDateListener);
        // Each picker opens at the current value of its own calendar.
        builder.setInitialDate(fromCalendar.getTime());
        builder.setTheme(DatePickerDialog2.THEME_DARK);
        builder.setIs24HourTime(ScreenHelper.is24HourFormat(this));
        // Neither picker allows a date later than the current time from ScreenHelper.getCalendar.
        builder.setMaxDate(ScreenHelper.getCalendar(this).getTime());
        builder.setIndicatorColor(Color.parseColor("#1B9FCF"));
        builder.build().show();
        break;
      }
      case R.id.btnToDate:
        DatePickerDialog2.Builder builder = new DatePickerDialog2.Builder(getSupportFragmentManager());
        builder.setListener(toDateListener);
        builder.setInitialDate(toCalendar.getTime());
        builder.setTheme(DatePickerDialog2.THEME_DARK);
        builder.setIs24HourTime(ScreenHelper.is24HourFormat(this));
        builder.setMaxDate(ScreenHelper.getCalendar(this).getTime());
        builder.setIndicatorColor(Color.parseColor("#1B9FCF"));
        builder.build().show();
        break;
      case R.id.btnApply:
        // Nothing is requested for an invalid range; isValidDateRange has already shown a toast
        // with the reason.
        if (isValidDateRange())
          loadTemperatureDetails("Filter");
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_master_temprature_detail);
    ButterKnife.bind(this);
    setupToolbar();
    setupBackButton();
    // These values from ScreenHelper.getCalendar are kept only when the intent has no extras;
    // otherwise both calendars are replaced by the ones the intent carries.
    fromCalendar = ScreenHelper.getCalendar(this);
    toCalendar = ScreenHelper.getCalendar(this);
    if (getIntent().getExtras() != null) {
      summaryItem = (TemperatureSummaryItem) getIntent().getSerializableExtra(AppConstants.temperatureSummaryDataKey);
      fromCalendar = (Calendar) getIntent().getExtras().get(AppConstants.fromDateKey);
      toCalendar = (Calendar) getIntent().getExtras().get(AppConstants.toDateKey);
      setToolbarTitle(summaryItem.getObjectName());
    }
    // Runs after binding and after both calendars are final, because it writes them into the
    // buttons and resets fromCalendar in place.
    setupDateSelection();
    tableAdapter = new BaseTableAdapter<TemperatureDetailItem>(
        fixTableLayout,
        TemperatureDetailItem.Companion.getTitleItems(this),
        new ArrayList<TemperatureDetailItem>(), getString(R.string.master_report_date));
    // Placed after the adapter is created, because the load clears the table first.
    loadTemperatureDetails("Open");
    tableAdapter.setOnHeaderClickListener((column, title, header) -> {
      // Columns 0, 5 and 6 compare text ignoring case, and columns 1 to 4 compare numbers. Any
      // other column treats every pair as equal.
      this.tableAdapter.sortBy(column, (item1, item2) -> {
        switch (column) {
          case 0:
            return item1.getDate().compareToIgnoreCase(item2.getDate());
          case 1:
            return Double.compare(item1.getDistance(), item2.getDistance());
          case 2:
            return Double.compare(item1.getAvgTemp(), item2.getAvgTemp());
          case 3:
            return Double.compare(item1.getMinTemp(), item2.getMinTemp());
          case 4:
            return Double.compare(item1.getMaxTemp(), item2.getMaxTemp());
          case 5:
            return item1.getStartLocation().compareToIgnoreCase(item2.getStartLocation());
          case 6:
            return item1.getEndLocation().compareToIgnoreCase(item2.getEndLocation());
        }
        return 0;
      });
      return null;
    });
    tableAdapter.setOnRowClickListener((position, row) -> {
      TemperatureDetailItem detailItem = tableAdapter.getItem(position);
      getSessionHelper().setReportParameter("");
      // The next screen reads the row item, the object id and the port id, and builds its own
      // range from the item; the two calendars are sent along as well.
      startActivity(new Intent(MasterTemperatureDetailActivity.this, MasterTemperatureDetailSummaryActivity.class)
          .putExtra(AppConstants.temperatureDetailDataKey, detailItem)
          .putExtra(AppConstants.portIdKey, summaryItem.getPortId())
          .putExtra(AppConstants.objectIdKey, summaryItem.getObjectId())
          .putExtra(AppConstants.fromDateKey, fromCalendar).putExtra(AppConstants.toDateKey, toCalendar));
      return null;
    });
  }
}
