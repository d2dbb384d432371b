/*
 * Shows the time-by-time temperature readings behind one row of the detail screen. onCreate reads
 * the selected item, the object id and the port id from the intent, and derives the from and to
 * strings from the item's millis. It then builds the table adapter and fires a single request,
 * whose reply fills the table on the main thread. Clicking a column header sorts the rows already
 * loaded by that column.
 */
package com.taltator.flitrack.vts.masterreport.temprature;

import android.os.Bundle;
import android.util.Log;

import com.taltator.flitrack.vts.remote.ApiResponse;

import butterknife.ButterKnife;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.welratec.report.overview.FixTableLayout;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.masteradapter.TemperatureDetailSummaryAdapter;
import com.taltator.flitrack.vts.models.TemperatureDetailItem;
import com.taltator.flitrack.vts.models.TemperatureDetailSummaryItem;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.util.ArrayList;

public class MasterTemperatureDetailSummaryActivity extends BaseActivity {
  FixTableLayout fixTableLayout;
  TemperatureDetailSummaryAdapter adapter;
  TemperatureDetailItem selectedItem;
  /**
   * Stays 0 when the intent has no extras or carries no port id.
   */
  int portId;
  /**
   * fromDate and toDate are already formatted strings, so they go into the request unchanged.
   */
  private String objectId, fromDate, toDate;

  /**
   * Must run after adapter is created, because it clears the table before the request. The action
   * type sent is always Open.
   */
  private void loadSummaryDetails() {
    showProgress(true);
    adapter.clearData();
    getApiService().getTemperatureDetailSummary("getMobileTemperatureDetailSummary",
        getSessionHelper().getUserId(), objectId, portId, fromDate, toDate, "Open", "0", "Overview", 0, getSessionHelper().getAppLanguage())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Observer<ApiResponse<ArrayList<TemperatureDetailSummaryItem>>>() {
          @Override
          public void onSubscribe(Disposable disposable) {
            // Only handed to the base activity; no earlier request is tracked, because onCreate
            // starts a single load.
            addDisposable(disposable);
          }

          @Override
          public void onNext(ApiResponse<ArrayList<TemperatureDetailSummaryItem>> apiResponse) {
            showProgress(false);
            // Only the exact status SUCCESS fills the table; any other status shows the error
            // message and leaves the table empty.
            if (apiResponse.getStatus().equals("SUCCESS")) {
              adapter.setData(apiResponse.getData());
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

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_temprature_detail_summary);
    ButterKnife.bind(this);
    setupToolbar();
    setupBackButton();
    if (getIntent().getExtras() != null) {
      selectedItem = (TemperatureDetailItem) getIntent().getSerializableExtra(AppConstants.temperatureDetailDataKey);
      // Both bounds come from the one millis value of the selected row. The from and to calendars
      // passed by the previous screen are not read here.
      fromDate = ScreenHelper.formatStartOfDay(selectedItem.getMillis());
      toDate = ScreenHelper.formatEndOfDay(selectedItem.getMillis());
      objectId = getIntent().getStringExtra(AppConstants.objectIdKey);
      portId = getIntent().getIntExtra(AppConstants.portIdKey, 0);
      setToolbarTitle(selectedItem.getDate());
    }
    adapter = new TemperatureDetailSummaryAdapter(
        fixTableLayout,
        TemperatureDetailSummaryItem.Companion.getTitleItems(this),
        new ArrayList<TemperatureDetailSummaryItem>(), getString(R.string.master_report_temprature_time));
    loadSummaryDetails();
    adapter.setOnHeaderClickListener((column, title, header) -> {
      // Columns 0, 2, 3 and 5 compare text ignoring case, and columns 1 and 4 compare numbers. Any
      // other column index makes the comparator return -1.
      adapter.sortBy(column, (a, b) -> {
        switch (column) {
          case 0:
            return a.getTime().compareToIgnoreCase(b.getTime());
          case 1:
            return Double.compare(a.getTemperatureValue(), b.getTemperatureValue());
          case 2:
            return a.getAcStatus().compareToIgnoreCase(b.getAcStatus());
          case 3:
            return a.getIgnitionStatus().compareToIgnoreCase(b.getIgnitionStatus());
          case 4:
            return Double.compare(a.getSpeed(), b.getSpeed());
          case 5:
            return a.getLocation().compareToIgnoreCase(b.getLocation());
        }
        return -1;
      });
      return null;
    });
  }
}
