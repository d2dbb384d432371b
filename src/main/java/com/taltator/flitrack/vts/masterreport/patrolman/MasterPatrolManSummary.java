/*
 * Shows a one-day patrolman report as a sortable, searchable table, with a side panel of company,
 * branch, speed, trip and km filters. onCreateView binds the views, prepares the date button and
 * the table adapter, fetches the speed, trip and km choices, and loads the report once with type
 * "Open". The options menu opens the panel. The company list is fetched on the first open, and the
 * branch list is fetched for the companies ticked when its button is pressed. Ticked row texts are
 * kept in the *Checked strings and re-applied when a list reopens. Done, or a newly picked date,
 * copies the selections into the *Filter strings and reloads the report with type "Filter", so
 * those strings, selectedDate and searchText are the state every request reads.
 */
package com.taltator.flitrack.vts.masterreport.patrolman;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.taltator.flitrack.vts.observer.AppObserver;
import com.taltator.flitrack.vts.remote.ApiResponse;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.welratec.report.overview.FixTableLayout;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.main.PlayBackActivity;
import com.taltator.flitrack.vts.masteradapter.PatrolManReportAdapter;
import com.taltator.flitrack.vts.masteradapter.ReportAdapterMarker;
import com.taltator.flitrack.vts.models.BranchItem;
import com.taltator.flitrack.vts.models.CompanyItem;
import com.taltator.flitrack.vts.models.PatrolManReportExceptionFilterItem;
import com.taltator.flitrack.vts.models.PatrolManReportItem;
import com.taltator.flitrack.vts.slideDatePicker.DateSelectListener;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerDialog2;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as click listener, row-click listener and search-box watcher for its own views, so each
 * callback below branches on the view's id.
 */
public class MasterPatrolManSummary extends BaseFragment implements TextWatcher, View.OnClickListener,
        ReportAdapterMarker, AdapterView.OnItemClickListener {

    /**
     * Typing here narrows the table rows through the adapter's filter on each change (see
     * onTextChanged).
     */
    @BindView(R.id.edSearch)
    EditText edSearch;
    /**
     * Table surface that reportAdapter draws its header and rows into.
     */
    @BindView(R.id.fixTableLayout)
    FixTableLayout fixTableLayout;
    @BindView(R.id.btnDate)
    Button btnDate;

    /**
     * Side panel holding the five filter lists. It is shown together with ivOverlay while
     * layPatrolMan is shifted left.
     */
    @BindView(R.id.panelFilter)
    ConstraintLayout panelFilter;
    @BindView(R.id.pbFilter)
    ProgressBar pbFilter;
    /**
     * Multiple-choice list whose row 0 is the "All" row added in loadCompanies.
     */
    @BindView(R.id.lvCompany)
    ListView lvCompany;
    @BindView(R.id.lvBranch)
    ListView lvBranch;
    /**
     * This list and the trip and km lists below are single-choice lists filled once by
     * loadExceptionalFilters.
     */
    @BindView(R.id.lvSpeed)
    ListView lvSpeed;
    @BindView(R.id.lvTrips)
    ListView lvTrips;
    @BindView(R.id.lvKms)
    ListView lvKms;
    @BindView(R.id.btnDone)
    Button btnDone;
    @BindView(R.id.btnCompany)
    Button btnCompany;
    @BindView(R.id.btnBranch)
    Button btnBranch;
    @BindView(R.id.btnSpeed)
    Button btnSpeed;
    @BindView(R.id.btnTrips)
    Button btnTrips;
    @BindView(R.id.btnKms)
    Button btnKms;
    /**
     * Content that slides sideways by the panel's width while the panel is open.
     */
    @BindView(R.id.layPatrolMan)
    ViewGroup layPatrolMan;
    /**
     * Dimming layer shown with the panel. Tapping it closes the panel without reading the lists
     * (see onClick).
     */
    @BindView(R.id.iv_overlay)
    ImageView ivOverlay;
    private Unbinder unbinder;
    /**
     * Formats only the date button's text, in the user's chosen format. The request formats the
     * same day separately as dd-MM-yyyy.
     */
    private SimpleDateFormat dateFormat;
    private DateSelectListener dateSelectListener;
    /**
     * The day the report is for, with hour, minute and second set to zero. It is replaced by each
     * pick from the date dialog.
     */
    private Calendar selectedDate;
    private PatrolManReportAdapter reportAdapter;
    /**
     * Subscription of the latest report request, disposed when a newer request subscribes and when
     * the view is destroyed.
     */
    private Disposable requestDisposable;
    private Disposable filterDisposable;
    /**
     * Last search text, lowercased. It is reapplied after a reload so a typed search survives new
     * data.
     */
    private String searchText;

    /**
     * Never reassigned here, so every report request sends AppConstants.allLabel as its report
     * type.
     */
    private String reportType = AppConstants.allLabel;
    private ArrayAdapter companyAdapter, branchAdapter, speedAdapter, tripsAdapter, kmsAdapter;
    /**
     * Parallel to companyNames: index i in both lists is the same row, and index 0 holds "0" and
     * "All". For example, names [All, North] pair with ids ["0", "7"] when North's id is 7.
     */
    private ArrayList<String> companyIds = new ArrayList<>();
    private ArrayList<String> branchIds = new ArrayList<>();
    /**
     * Values sent to the server, parallel to the display names in speedNames. The trip and km
     * lists pair up the same way.
     */
    private ArrayList<String> speedValues = new ArrayList<>();
    private ArrayList<String> tripValues = new ArrayList<>();
    private ArrayList<String> kmValues = new ArrayList<>();
    private ArrayList<String> companyNames = new ArrayList<>();
    private ArrayList<String> branchNames = new ArrayList<>();
    private ArrayList<String> speedNames = new ArrayList<>();
    private ArrayList<String> tripNames = new ArrayList<>();
    private ArrayList<String> kmNames = new ArrayList<>();

    /**
     * Strings sent in the report request. They are filled from the lists on Done or when a list's
     * button closes it, and an empty value is sent as an empty string.
     */
    private String companyFilter = "", branchFilter = "", speedFilter = "", tripFilter = "", kmFilter = "";
    /**
     * Texts of the ticked rows, as built by ScreenHelper.getCheckedItems. checkListItems splits
     * them on commas to re-tick rows when a list reopens.
     */
    private String companyChecked = "", branchChecked = "", speedChecked = "", tripChecked = "",
            kmChecked = "";


    /**
     * Company and branch lists are collapsed first, so the panel always opens or closes with both
     * folded and their arrows pointing down.
     */
    private void toggleFilterPanel() {
        lvCompany.setVisibility(View.GONE);
        btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
        lvBranch.setVisibility(View.GONE);
        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
        if (panelFilter.getVisibility() == View.VISIBLE) {
            panelFilter.setVisibility(View.GONE);
            ivOverlay.setVisibility(View.GONE);
            setPanelTranslation(0F);
        } else {
            panelFilter.setVisibility(View.VISIBLE);
            ivOverlay.setVisibility(View.VISIBLE);
            // A negative shift equal to the panel's width moves the content left by that much. For
            // example, a 300 px panel gives -300f.
            setPanelTranslation(-panelFilter.getWidth() * 1f);
            try {
                if (isNetworkAvailable()) {
                    // Companies are fetched only while companyIds is still empty. Later opens
                    // reuse the rows already loaded.
                    if (companyIds.size() == 0) loadCompanies();
                } else {
                    showNoNetwork();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fresh adapter is built over the same companyNames list on each open, so the names
            // loaded earlier appear at once.
            companyAdapter = new ArrayAdapter<String>(activity, R.layout.lay_live_track_filter, companyNames);
            lvCompany.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            lvCompany.setAdapter(companyAdapter);
        }
    }

    /**
     * Fetches the user's companies into the company list, with the panel's progress bar shown
     * until the stream completes.
     */
    private void loadCompanies() {
        pbFilter.setVisibility(View.VISIBLE);

        try {
            // Because of observeOn(mainThread), onSuccess runs on the main thread after
            // toggleFilterPanel returns, so companyAdapter already exists when it is notified
            // below.
            getApiService().getCompany("getCompany", getUserPreferences().getUserId(), null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AppObserver<ApiResponse<ArrayList<CompanyItem>>>(this) {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            pbFilter.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onSuccess(ApiResponse<ArrayList<CompanyItem>> response) {
                            try {
                                lvCompany.setVisibility(View.VISIBLE);
                                ivOverlay.setVisibility(View.VISIBLE);
                                pbFilter.setVisibility(View.INVISIBLE);
                                panelFilter.setVisibility(View.VISIBLE);
                                // Both lists are cleared and then seeded with the "All"/"0" pair,
                                // so a reload neither duplicates rows nor shifts the name and id
                                // positions out of step.
                                companyNames.clear();
                                companyIds.clear();
                                companyIds.add("0");
                                companyNames.add("All");
                                for (CompanyItem company : response.getData()) {
                                    String name = company.getCompanyName();
                                    // A repeated company name gets trailing spaces so each row
                                    // text stays distinct; re-ticking in checkListItems matches
                                    // rows by text, so two equal names would always tick together.
                                    while (companyNames.contains(name)) {
                                        name = name.concat(" ");
                                    }
                                    // For example, three companies named X become "X", "X " and "X
                                    // ", each paired with its own id.
                                    companyNames.add(name);
                                    companyIds.add(String.valueOf(company.getCompanyId()));
                                }
                                // companyAdapter wraps this same companyNames list, so notifying
                                // it redraws the refilled rows in place.
                                companyAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the choices for the speed, trip and km filters in one request and builds a
     * single-choice list for each, hidden until its button is pressed.
     */
    private void loadExceptionalFilters() {
        if (isNetworkAvailable()) {
            // Even with observeOn written before subscribeOn, the request still runs on the io
            // scheduler and onNext is delivered on the main thread.
            getApiService().getPatrolmanExceptionalFilter("getPatrolmanExceptionalFilter")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ApiResponse<PatrolManReportExceptionFilterItem>>() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(ApiResponse<PatrolManReportExceptionFilterItem> response) {
                            // With no data, the three lists keep no adapter, and checkListItems
                            // then skips them because of its null-adapter check.
                            if (response.getData() != null) {

                                PatrolManReportExceptionFilterItem filterItem = response.getData();
                                ArrayList<PatrolManReportExceptionFilterItem.Speed> speeds = filterItem.getSpeed();
                                ArrayList<PatrolManReportExceptionFilterItem.NoOfTrips> trips = filterItem.getNoOfTrips();
                                ArrayList<PatrolManReportExceptionFilterItem.ActualKm> kms = filterItem.getActualKm();

                                // A repeated name gets one trailing space, for text-based
                                // re-ticking as with companies.
                                for (PatrolManReportExceptionFilterItem.Speed speed : speeds) {
                                    String name = speed.getName();
                                    if (speedNames.contains(name)) {
                                        name = name.concat(" ");
                                    }
                                    speedNames.add(name);
                                    // Values are appended at the same index as their names, so
                                    // that ScreenHelper.getSelectedIds can pair a ticked row with
                                    // its value.
                                    speedValues.add(speed.getValue());
                                }

                                speedAdapter = new ArrayAdapter<>(activity, R.layout.lay_live_track_filter, speedNames);
                                // Single choice means at most one speed row is ticked, so
                                // speedFilter carries at most one value.
                                lvSpeed.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                lvSpeed.setAdapter(speedAdapter);
                                lvSpeed.setVisibility(View.GONE);

                                for (PatrolManReportExceptionFilterItem.NoOfTrips trip : trips) {
                                    String name = trip.getName();
                                    if (tripNames.contains(name)) {
                                        name = name.concat(" ");
                                    }
                                    tripNames.add(name);
                                    tripValues.add(trip.getValue());
                                }

                                tripsAdapter = new ArrayAdapter<>(activity, R.layout.lay_live_track_filter, tripNames);
                                lvTrips.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                lvTrips.setAdapter(tripsAdapter);
                                lvTrips.setVisibility(View.GONE);

                                for (PatrolManReportExceptionFilterItem.ActualKm km : kms) {
                                    String name = km.getName();
                                    if (kmNames.contains(name)) {
                                        name = name.concat(" ");
                                    }
                                    kmNames.add(name);
                                    kmValues.add(km.getValue());
                                }

                                kmsAdapter = new ArrayAdapter<>(activity, R.layout.lay_live_track_filter, kmNames);
                                lvKms.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                lvKms.setAdapter(kmsAdapter);
                                lvKms.setVisibility(View.GONE);

                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept apart from loadReport's, so both are disposed when the view is
                            // destroyed.
                            filterDisposable = d;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure, the three lists keep whatever they held before and only
                            // an error is shown.
                            showError();
                            Log.e("error", String.valueOf(e.getMessage()));
                        }
                    });
        } else {
            showNoNetwork();
        }
    }

    /**
     * Must run before onClick can open the date dialog and before loadReport reads selectedDate,
     * which is why onCreateView calls it first.
     */
    private void setupDatePicker() {

        selectedDate = ScreenHelper.getCalendar(getAppContext());
        dateFormat = ScreenHelper.createDateFormat(getAppContext(), getUserPreferences().getDateFormat());
        // Zeroing the hour, minute and second fields puts the default day at its start. The
        // request sends only the day, month and year anyway.
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        btnDate.setText(dateFormat.format(selectedDate.getTime()));
        // A picked date replaces the day and reloads with type "Filter", keeping the panel's
        // current filters.
        dateSelectListener = new DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                // The search box is cleared before the new date is loaded, so the new day shows
                // all its rows.
                edSearch.setText("");
                selectedDate.setTime(date);
                btnDate.setText(dateFormat.format(date));
                loadReport("Filter");
            }
        };
        btnDate.setOnClickListener(this);
        // The panel has no case in onClick, so its listener only makes the panel take taps that
        // would otherwise reach the views beneath it.
        panelFilter.setOnClickListener(this);
    }

    /**
     * Moves only the content group. Passing 0 puts it back in place.
     */
    private void setPanelTranslation(Float translation) {
        layPatrolMan.setTranslationX(translation);
    }

    // Checks the rows whose text is in the comma-separated list and unchecks the rest.
    private void checkListItems(String checkedTexts, ListView lv) {
        List<String> texts = Arrays.asList(checkedTexts.split(","));

        if (lv.getAdapter() != null) {
            int itemCount = lv.getAdapter().getCount();
            for (int i = 0; i < itemCount; i++) {
                // The ArrayAdapter items are the row Strings, so contains compares by String
                // equality.
                if (texts.contains(lv.getAdapter().getItem(i)))
                    lv.setItemChecked(i, true);
                else lv.setItemChecked(i, false);
            }
        }
    }

    // Whether every row after the leading "All" row is checked.
    private boolean allItemsChecked(ListView lv, ArrayList<String> names) {
        boolean checked = false;
        if (names.size() > 0) {
            for (int i = 1; i < names.size(); i++) {
                checked = lv.isItemChecked(i);
                if (!checked) break;
            }
        }
        return checked;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patrolman_overview, container, false);
        // Views are bound before anything touches them. The Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        setToolbarTitle(getString(R.string.PATROL_MAN_REPORT));
        setupDatePicker();
        setHasOptionsMenu(true);
        edSearch.addTextChangedListener(this);


        // The table starts empty with the header titles. Rows arrive through setData in
        // loadReport.
        reportAdapter = new PatrolManReportAdapter(fixTableLayout, PatrolManReportItem.Companion.getTitleItems(getAppContext()),
                new ArrayList<PatrolManReportItem>(), getResources().getString(R.string.master_report_employee_name));

        // Search text is matched against each row's employee name only.
        reportAdapter.setSearchFields(PatrolManReportItem::getEmployeeName);

        // A header tap sorts the table by the tapped column. Columns 0 to 8 and 16 compare text
        // ignoring case, columns 9, 10 and 13 to 15 compare doubles, and columns 11 and 12 compare
        // ints.
        reportAdapter.setOnHeaderClick((column, title, header) -> {
            reportAdapter.sortBy(column, (item1, item2) -> {
                int result = 0;
                switch (column) {
                    case 0:
                        result = item1.getEmployeeName().compareToIgnoreCase(item2.getEmployeeName());
                        break;
                    case 1:
                        result = item1.getDeviceName().compareToIgnoreCase(item2.getDeviceName());
                        break;
                    case 2:
                        result = item1.getRouteName().compareToIgnoreCase(item2.getRouteName());
                        break;
                    case 3:
                        // Time columns 3 to 6 are compared as text, so their order follows the
                        // character order of the strings in each row.
                        result = item1.getAllocatedStartTime().compareToIgnoreCase(item2.getAllocatedStartTime());
                        break;
                    case 4:
                        result = item1.getActualStartTime().compareToIgnoreCase(item2.getActualStartTime());
                        break;
                    case 5:
                        result = item1.getAllocatedEndTime().compareToIgnoreCase(item2.getAllocatedEndTime());
                        break;
                    case 6:
                        result = item1.getActualEndTime().compareToIgnoreCase(item2.getActualEndTime());
                        break;
                    case 7:
                        result = item1.getStartPoint().compareToIgnoreCase(item2.getStartPoint());
                        break;
                    case 8:
                        result = item1.getEndPoint().compareToIgnoreCase(item2.getEndPoint());
                        break;
                    case 9:
                        result = Double.compare(item1.getAllocatedKm(), item2.getAllocatedKm());
                        break;
                    case 10:
                        result = Double.compare(item1.getActualTotalKm(), item2.getActualTotalKm());
                        break;
                    case 11:
                        result = Integer.compare(item1.getAllocatedTrip(), item2.getAllocatedTrip());
                        break;
                    case 12:
                        result = Integer.compare(item1.getActualTrip(), item2.getActualTrip());
                        break;
                    case 13:
                        result = Double.compare(item1.getMaxSpeed(), item2.getMaxSpeed());
                        break;
                    case 14:
                        result = Double.compare(item1.getAvgSpeed(), item2.getAvgSpeed());
                        break;
                    case 15:
                        result = Double.compare(item1.getStoppageGreaterThen(), item2.getStoppageGreaterThen());
                        break;
                    case 16:
                        result = item1.getLastLocation().compareToIgnoreCase(item2.getLastLocation());
                        break;
                    default:
                        // Any column index past 16 yields -1 for every pair.
                        result = -1;
                        break;
                }
                return result;
            });
            return null;
        });

        // The row's icon opens playback for that row's vehicle, using the row's start and end
        // times in millis as the range and marking the launch as coming from this report.
        reportAdapter.setOnIconClick((position, item) -> {
            startActivity(new Intent(getAppContext(), PlayBackActivity.class)
                    .putExtra("isFromPatrolMan", true)
                    .putExtra("vehicleId", item.getVehicleId())
                    .putExtra(AppConstants.fromDateKey, item.getStartTimeMillis())
                    .putExtra(AppConstants.toDateKey, item.getEndTimeMillis()));
            return null;
        });

        // Filter choices and the first report are requested independently, and neither waits for
        // the other.
        loadExceptionalFilters();
        ivOverlay.setOnClickListener(this);
        btnCompany.setOnClickListener(this);
        btnBranch.setOnClickListener(this);
        btnSpeed.setOnClickListener(this);
        btnTrips.setOnClickListener(this);
        btnKms.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        lvCompany.setOnItemClickListener(this);
        lvBranch.setOnItemClickListener(this);
        lvSpeed.setOnItemClickListener(this);
        lvTrips.setOnItemClickListener(this);
        lvKms.setOnItemClickListener(this);
        // The first load uses type "Open". Later loads from Done or a date pick use "Filter".
        loadReport("Open");
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_livetracking, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item toggles the panel, whichever item was tapped.
        toggleFilterPanel();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bindings are released before the pending requests are disposed. A callback that still arrives
     * after this would touch unbound views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        if (filterDisposable != null) filterDisposable.dispose();
    }


    /**
     * Required by TextWatcher. Only onTextChanged reacts.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Search is lowercased with a fixed locale, so matching does not depend on the device
            // language. An empty text shows every row again.
            searchText = edSearch.getText().toString().toLowerCase(Locale.ENGLISH);
            // Filtering runs on every keystroke. An exception here is only printed, so typing
            // never closes the screen.
            reportAdapter.getFilter().filter(searchText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Fetches branches for the company ids in company and shows them in the branch list, replacing
     * any earlier branch rows.
     */
    private void loadBranches(String company) {
        pbFilter.setVisibility(View.VISIBLE);
        try {
            getApiService().getBranch("getBranch", getUserPreferences().getUserId(), company)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AppObserver<ApiResponse<ArrayList<BranchItem>>>(this) {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            pbFilter.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(ApiResponse<ArrayList<BranchItem>> response) {

                            // Old rows are cleared before the size check, so an empty reply also
                            // leaves the branch list with no rows.
                            branchIds.clear();
                            branchNames.clear();

                            if (response.getData().size() > 0) {
                                branchIds.add("0");
                                branchNames.add("All");
                                // The company list folds away while the branch list opens, keeping
                                // one list open at a time.
                                lvCompany.setVisibility(View.GONE);
                                lvBranch.setVisibility(View.VISIBLE);
                                btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);

                                for (BranchItem branch : response.getData()) {
                                    String name = branch.getBranchName();
                                    if (branchNames.contains(name)) {
                                        // Only one space is added for a repeated branch name, as
                                        // with the speed, trip and km lists.
                                        name = branch.getBranchName().concat(" ");
                                    }
                                    branchNames.add(name);
                                    branchIds.add(String.valueOf(branch.getBranchId()));
                                }

                                // Unlike the other adapters, this one names android.R.id.text1 as
                                // the row's text view inside lay_live_track_filter.
                                branchAdapter = new ArrayAdapter<String>(activity, R.layout.lay_live_track_filter,
                                        android.R.id.text1, branchNames);
                                lvBranch.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                lvBranch.setAdapter(branchAdapter);

                                if (companyChecked != null) {
                                    // Branches ticked before are ticked again by text. The "All"
                                    // row is then ticked only if every other branch is ticked. For
                                    // example, rows [All, B1, B2] with "B1,B2" saved end with All
                                    // ticked.
                                    checkListItems(branchChecked, lvBranch);
                                }
                                lvBranch.setItemChecked(0, allItemsChecked(lvBranch, branchNames));


                            } else {
                                // The toast sits at the end edge, 50 px in from the side.
                                Toast toast = Toast.makeText(activity, activity.getString(R.string.no_branch_available), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.END, 50, 0);
                                toast.show();
                                // The arrow points down again because no branch list was opened.
                                btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the table and shows progress, then requests the report for selectedDate with the
     * current filter strings, sending null filters as empty strings.
     */
    private void loadReport(String type) {
        if (isNetworkAvailable()) {
            reportAdapter.clearData();
            showProgress(true);
            getApiService().getPatrolmanReport("getPatrolmanReport", getUserPreferences().getUserId(), reportType,
                    ScreenHelper.formatDate("dd-MM-yyyy", selectedDate.getTimeInMillis()), (companyFilter == null ? "" : companyFilter),
                    (branchFilter == null ? "" : branchFilter), (speedFilter == null ? "" : speedFilter),
                    (tripFilter == null ? "" : tripFilter), (kmFilter == null ? "" : kmFilter), type,
                    "2569", "Overview", getUserPreferences().getProjectId(), 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ApiResponse<ArrayList<PatrolManReportItem>>>() {

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onNext(ApiResponse<ArrayList<PatrolManReportItem>> response) {

                            showProgress(false);
                            // The stored report parameter is reset on each reply that arrives,
                            // whatever its status.
                            getUserPreferences().setReportParameter("");
                            // Only an exact "SUCCESS" status fills the table. Any other status
                            // shows an error and leaves the table cleared.
                            if (response.getStatus().equals("SUCCESS")) {
                                // The new rows are set, then a search still in the box narrows them.
                                reportAdapter.setData(response.getData());
                                if (searchText != null && !searchText.equalsIgnoreCase(""))
                                    reportAdapter.getFilter().filter(searchText);
                            } else showError();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // A report still pending is dropped, so its late reply cannot
                            // replace the newer one.
                            if (requestDisposable != null) requestDisposable.dispose();
                            requestDisposable = d;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Progress is hidden on failure too, so the spinner never stays up
                            // after an error.
                            showProgress(false);
                            showError();
                            Log.e("error", String.valueOf(e.getMessage()));
                        }
                    });
        } else {
            showNoNetwork();
        }
    }

    @Override
    public void onClick(View v) {
        // Click dispatcher for the date button, the overlay, Done and the five filter headers.
        switch (v.getId()) {
            case R.id.btnDate:
                // The dialog picks a date only, starts on the current day and caps the choice at
                // today as given by ScreenHelper.getCalendar, so later days cannot be chosen.
                DatePickerDialog2.Builder builder = new DatePickerDialog2.Builder(requireActivity().getSupportFragmentManager());
                builder.setShowDateOnly(true);
                builder.setListener(dateSelectListener);
                builder.setInitialDate(selectedDate.getTime());
                builder.setTheme(DatePickerDialog2.THEME_DARK);
                builder.setIs24HourTime(false);
                builder.setMaxDate(ScreenHelper.getCalendar(getAppContext()).getTime());
                builder.setIndicatorColor(Color.parseColor("#1B9FCF"));
                builder.build().show();
                break;

            case R.id.iv_overlay:
                // Closing through the overlay reads no list, so every filter string keeps its
                // earlier value.
                pbFilter.setVisibility(View.GONE);
                ivOverlay.setVisibility(View.GONE);
                panelFilter.setVisibility(View.GONE);
                setPanelTranslation(0F);
                break;
            case R.id.btnDone:
                // The company filter is re-read only while empty. resetFilters empties it on every
                // company tap, so a changed company selection is read here.
                if (companyFilter != null && companyFilter.equalsIgnoreCase("")) {
                    companyFilter = ScreenHelper.getSelectedIds(lvCompany, companyIds);
                }
                // Branch, speed, trip and km filters are read from their lists on every Done,
                // whether or not those lists were opened.
                branchFilter = ScreenHelper.getSelectedIds(lvBranch, branchIds);
                speedFilter = ScreenHelper.getSelectedIds(lvSpeed, speedValues);
                tripFilter = ScreenHelper.getSelectedIds(lvTrips, tripValues);
                kmFilter = ScreenHelper.getSelectedIds(lvKms, kmValues);

                ivOverlay.setVisibility(View.GONE);
                panelFilter.setVisibility(View.GONE);
                setPanelTranslation(0F);
                // The panel is closed and the content shifted back before the reload starts.
                loadReport("Filter");
                break;
            case R.id.btnCompany:

                // Opening the company list folds the other four, then re-ticks the saved company
                // texts and recomputes the "All" tick.
                if (lvCompany.getVisibility() == View.GONE) {
                    lvCompany.setVisibility(View.VISIBLE);
                    btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvSpeed.setVisibility(View.GONE);
                    btnSpeed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvTrips.setVisibility(View.GONE);
                    btnTrips.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvKms.setVisibility(View.GONE);
                    btnKms.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    checkListItems(companyChecked, lvCompany);
                    lvCompany.setItemChecked(0, allItemsChecked(lvCompany, companyNames));
                } else {
                    // Closing the list stores the ticked company ids if no company filter is held
                    // yet, with null treated as an empty string.
                    if (companyFilter != null && companyFilter.equalsIgnoreCase(""))
                        companyFilter = ScreenHelper.getSelectedIds(lvCompany, companyIds) != null ? ScreenHelper.getSelectedIds(lvCompany, companyIds) : "";
                    lvCompany.setVisibility(View.GONE);
                    btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                }

                break;
            case R.id.btnBranch:
                String compFilter;
                // The company ids are read straight from the list's ticks each time, not from
                // companyFilter, and null becomes an empty string.
                if (ScreenHelper.getSelectedIds(lvCompany, companyIds) != null) {
                    compFilter = ScreenHelper.getSelectedIds(lvCompany, companyIds);
                } else compFilter = "";

                if (lvBranch.getVisibility() == View.VISIBLE) {
                    branchFilter = ScreenHelper.getSelectedIds(lvBranch, branchIds);
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else {
                    // With no company ticked, the branch list stays folded and the user is asked
                    // to pick a company first.
                    if (compFilter != null && compFilter.equals("")) {
                        lvBranch.setVisibility(View.GONE);
                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                        ScreenHelper.showShortToast(activity, activity.getString(R.string.please_select_company));
                    } else {
                        lvCompany.setVisibility(View.GONE);
                        btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                        lvSpeed.setVisibility(View.GONE);
                        btnSpeed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                        lvTrips.setVisibility(View.GONE);
                        btnTrips.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                        lvKms.setVisibility(View.GONE);
                        btnKms.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                        btnDone.setEnabled(true);

                        try {
                            // Branches are fetched again on every open, so they always follow the
                            // companies ticked at that moment.
                            loadBranches(compFilter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                break;
            case R.id.btnSpeed:
                // Done is enabled whenever a speed, trip, km or company-backed branch list is
                // toggled.
                btnDone.setEnabled(true);
                if (lvSpeed.getVisibility() == View.VISIBLE) {
                    // Closing the speed list saves its value, while opening it re-ticks the saved
                    // row text. The trip and km cases below follow the same pattern.
                    speedFilter = ScreenHelper.getSelectedIds(lvSpeed, speedValues);
                    lvSpeed.setVisibility(View.GONE);
                    btnSpeed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                } else {
                    lvSpeed.setVisibility(View.VISIBLE);
                    btnSpeed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    lvCompany.setVisibility(View.GONE);
                    btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvTrips.setVisibility(View.GONE);
                    btnTrips.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvKms.setVisibility(View.GONE);
                    btnKms.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    checkListItems(speedChecked, lvSpeed);
                }

                break;
            case R.id.btnTrips:
                btnDone.setEnabled(true);
                if (lvTrips.getVisibility() == View.VISIBLE) {
                    tripFilter = ScreenHelper.getSelectedIds(lvTrips, tripValues);
                    lvTrips.setVisibility(View.GONE);
                    btnTrips.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else {
                    lvTrips.setVisibility(View.VISIBLE);
                    btnTrips.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    lvCompany.setVisibility(View.GONE);
                    btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvSpeed.setVisibility(View.GONE);
                    btnSpeed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvKms.setVisibility(View.GONE);
                    btnKms.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    checkListItems(tripChecked, lvTrips);
                }
                break;
            case R.id.btnKms:
                btnDone.setEnabled(true);
                if (lvKms.getVisibility() == View.VISIBLE) {
                    kmFilter = ScreenHelper.getSelectedIds(lvKms, kmValues);
                    lvKms.setVisibility(View.GONE);
                    btnKms.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                } else {
                    lvKms.setVisibility(View.VISIBLE);
                    btnKms.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    lvCompany.setVisibility(View.GONE);
                    btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvSpeed.setVisibility(View.GONE);
                    btnSpeed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    lvTrips.setVisibility(View.GONE);
                    btnTrips.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    checkListItems(kmChecked, lvKms);
                }
                break;
        }

    }

    /**
     * Runs on every company tap. Branches depend on the chosen companies, so the saved branch
     * ticks, both filters and the branch rows are dropped together.
     */
    private void resetFilters() {
        companyChecked = "";
        branchChecked = "";
        companyFilter = "";
        branchFilter = "";
        branchIds.clear();
        branchNames.clear();
        if (companyAdapter != null) companyAdapter.notifyDataSetChanged();
        if (branchAdapter != null) branchAdapter.notifyDataSetChanged();
    }

    /**
     * In multiple-choice mode, ListView updates a row's tick before this runs, so
     * isItemChecked(position) already shows the new state.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> listValues;
        ListView listView;
        switch (parent.getId()) {
            case R.id.lvCompany:
                resetFilters();
                listView = lvCompany;
                listValues = companyNames;
                if (position == 0 && !listView.isItemChecked(0)) {
                    listView.clearChoices();
                    // The layout request redraws the rows so their cleared ticks show.
                    listView.requestLayout();
                } else if (position == 0) {
                    for (int i = 0; i < companyNames.size(); i++) {
                        listView.setItemChecked(i, true);
                    }

                } else {
                    listView.setItemChecked(0, false);
                }
                if (listView.getCheckedItemPositions() != null) {
                    // The saved texts are what checkListItems uses to re-tick the rows when the
                    // list reopens.
                    companyChecked = ScreenHelper.getCheckedItems(listView);
                }
                break;
            case R.id.lvBranch:
                // The branch filter is emptied so Done or closing the list reads the new ticks.
                branchFilter = "";
                listView = lvBranch;
                listValues = branchNames;
                if (position == 0 && !listView.isItemChecked(0)) {
                    listView.clearChoices();
                    listView.requestLayout();
                } else if (position == 0) {
                    for (int i = 0; i < branchNames.size(); i++) {
                        listView.setItemChecked(i, true);
                    }

                } else {
                    listView.setItemChecked(0, false);
                }
                if (listView.getCheckedItemPositions() != null)
                    branchChecked = ScreenHelper.getCheckedItems(listView);
                break;
            case R.id.lvSpeed:
                // Single-choice lists only record the ticked text. The return skips the "All" step
                // at the end.
                if (lvSpeed.getCheckedItemPositions() != null) {
                    speedChecked = ScreenHelper.getCheckedItems(lvSpeed);
                }
                return;
            case R.id.lvTrips:
                if (lvTrips.getCheckedItemPositions() != null) {
                    tripChecked = ScreenHelper.getCheckedItems(lvTrips);
                }
                return;
            case R.id.lvKms:
                if (lvKms.getCheckedItemPositions() != null) {
                    kmChecked = ScreenHelper.getCheckedItems(lvKms);
                }
                return;
            default:
                return;
        }
        // For company and branch lists, "All" ends ticked only when every other row is ticked. For
        // example, in [All, A, B], ticking A and then B also ticks All.
        listView.setItemChecked(0, allItemsChecked(listView, listValues));
    }
}
