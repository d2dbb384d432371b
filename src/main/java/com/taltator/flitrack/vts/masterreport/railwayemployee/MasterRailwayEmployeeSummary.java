/*
 * Fetches a railway employee summary from the report API and shows it in a table that can be
 * sorted by header, filtered by the search box and opened row by row into a detail screen.
 * onCreateView binds the views and sets the range to run from 00:00 of the helper calendar's day
 * to that calendar's time. It then builds the table adapter and requests the report once with the
 * event "Open". The options menu slides a filter panel in: companies are fetched the first time it
 * opens, and branches are fetched for the checked companies. Applying the panel or the date range
 * requests the report again with the event "Filter". Only the latest report request is kept, and
 * it is cancelled when the view is destroyed.
 */
package com.taltator.flitrack.vts.masterreport.railwayemployee;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welratec.report.overview.FixTableLayout;
import com.welratec.report.overview.adapter.BaseTableAdapter;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.BranchItem;
import com.taltator.flitrack.vts.models.CompanyItem;
import com.taltator.flitrack.vts.models.RailwayEmployeeSummaryItem;
import com.taltator.flitrack.vts.slideDatePicker.DateSelectListener;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerDialog2;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.observer.AppObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Master Report - Railway Employee Summary fragment.
 * Shows the railway employee summary table with date range, company and branch filters.
 */
public class MasterRailwayEmployeeSummary extends BaseFragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Formatter for both date buttons; setupViews builds it from the session's date pattern, a
     * newline and the session's time pattern, so each button shows the date above the time.
     */
    private SimpleDateFormat dateFormat;
    @BindView(R.id.fixTableLayout)
    FixTableLayout fixTableLayout;
    @BindView(R.id.btnApply)
    Button btnApply;
    @BindView(R.id.btnFromDate)
    Button btnFromDate;
    @BindView(R.id.btnToDate)
    Button btnToDate;
    @BindView(R.id.travelReportMain)
    ViewGroup layRailwaySummary;
    /**
     * Range sent by loadSummary; the picker listeners change these Calendars in place, and both
     * are also passed as extras to the detail screen.
     */
    private Calendar toDate, fromDate;
    /**
     * Created in setupViews before the date buttons get their click listener, since onClick hands
     * them to the picker dialogs.
     */
    private DateSelectListener toDateListener;
    private DateSelectListener fromDateListener;
    @BindView(R.id.edSearch)
    EditText edSearch;
    /**
     * Subscription of the latest report request, replaced in onSubscribe and disposed in
     * onDestroyView.
     */
    private Disposable requestDisposable;
    private Unbinder unbinder;
    /**
     * Last text typed in the search box, already lowercased; loadSummary applies it again to new
     * rows so a reload keeps the current search.
     */
    private String searchText;
    @BindView(R.id.btnFuelConsumption)
    Button btnFuelConsumption;
    @BindView(R.id.lvFuelConsumption)
    ListView lvFuelConsumption;
    @BindView(R.id.lvCompany)
    ListView lvCompany;
    @BindView(R.id.lvBranch)
    ListView lvBranch;
    @BindView(R.id.btnCompany)
    Button btnCompany;
    @BindView(R.id.iv_overlay)
    ImageView ivOverlay;
    @BindView(R.id.pbFilter)
    ProgressBar pbFilter;
    @BindView(R.id.filterPanel)
    ViewGroup filterPanel;
    @BindView(R.id.btnBranch)
    Button btnBranch;
    @BindView(R.id.btnFilterApply)
    Button btnFilterApply;

    /**
     * Built in onCreateView; loadSummary clears it before each request and fills it from the
     * reply.
     */
    private BaseTableAdapter<RailwayEmployeeSummaryItem> summaryAdapter;
    /**
     * companyIds and companyNames are parallel lists: index i of one is the same company as index
     * i of the other, with index 0 reserved for the "All" entry whose id is "0". They are handed
     * together with the list view to ScreenHelper.getSelectedIds.
     */
    private ArrayList<String> companyIds = new ArrayList<>();
    /**
     * Same pairing for branches; both lists are emptied when the company choice changes and
     * refilled by loadBranches.
     */
    private ArrayList<String> branchIds = new ArrayList<>();
    private ArrayList<String> companyNames = new ArrayList<>();
    private ArrayList<String> branchNames = new ArrayList<>();
    /**
     * companyAdapter wraps companyNames itself, so notifying it after the list is refilled redraws
     * the rows.
     */
    private ArrayAdapter companyAdapter;
    private ArrayAdapter branchAdapter;
    /**
     * Checked rows of each list as returned by ScreenHelper.getCheckedItems; restoreCheckedItems
     * uses them to re-check rows when a list is shown again.
     */
    private String selectedCompanyIds = "";
    private String selectedBranchIds = "";
    /**
     * Ids actually sent by loadSummary; an empty string sends no company or branch filter.
     * companyFilter is taken from the list only while it is still empty, while branchFilter is
     * read again each time the branch list closes or the panel is applied.
     */
    private String companyFilter = "", branchFilter = "";

    public MasterRailwayEmployeeSummary() {
    }

    /**
     * Unbinding releases the bound views; disposing the report request right after stops its
     * callbacks from reaching those views. The company and branch requests are not stored, so only
     * the report request is disposed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_fragment_master_summary, container, false);
        unbinder = ButterKnife.bind(this, view);
        setToolbarTitle(getString(R.string.RAILWAY_EMPLOYEE_REPORT));
        setHasOptionsMenu(true);

        // setupViews must run before loadSummary, which reads fromDate and toDate.
        setupViews();
        edSearch.addTextChangedListener(this);
        // The table starts with an empty row list that loadSummary fills.
        summaryAdapter = new BaseTableAdapter<RailwayEmployeeSummaryItem>(
                fixTableLayout,
                RailwayEmployeeSummaryItem.Companion.getTitleItems(getFragmentContext()),
                new ArrayList<>(),
                getResources().getString(R.string.master_report_employee_name)
        );

        // The adapter must exist before this call because loadSummary clears it; this first
        // request uses "Open", while later ones from the Apply buttons use "Filter".
        loadSummary("Open");

        // Only the company and branch lists are used as filters here, so the fuel consumption
        // button and list are hidden.
        btnFuelConsumption.setVisibility(View.GONE);
        lvFuelConsumption.setVisibility(View.GONE);
        ivOverlay.setOnClickListener(this);
        btnCompany.setOnClickListener(this);
        btnBranch.setOnClickListener(this);
        btnFilterApply.setOnClickListener(this);
        lvCompany.setOnItemClickListener(this);
        lvBranch.setOnItemClickListener(this);

        // Search matches only the employee name of each row.
        summaryAdapter.setSearchFields(new BaseTableAdapter.FilterField[]{
                (BaseTableAdapter.FilterField<RailwayEmployeeSummaryItem>) RailwayEmployeeSummaryItem::getEmployeeName,
        });

        // Tapping a header sorts by that column: columns 0–6 and 10–12 compare text ignoring case,
        // 7–9 compare as numbers, so 9.5 km sorts before 12 km where a text compare would put "12"
        // first.
        summaryAdapter.setOnHeaderClickListener((columnIndex, title, headerView) -> {
            summaryAdapter.sortBy(columnIndex, (o1, o2) -> {
                switch (columnIndex) {
                    case 0: return o1.getEmployeeName().compareToIgnoreCase(o2.getEmployeeName());
                    case 1: return o1.getDeviceName().compareToIgnoreCase(o2.getDeviceName());
                    case 2: return o1.getRouteName().compareToIgnoreCase(o2.getRouteName());
                    case 3: return o1.getStatus().compareToIgnoreCase(o2.getStatus());
                    case 4: return o1.getActualStartTime().compareToIgnoreCase(o2.getActualStartTime());
                    case 5: return o1.getStartPoint().compareToIgnoreCase(o2.getStartPoint());
                    case 6: return o1.getEndPoint().compareToIgnoreCase(o2.getEndPoint());
                    case 7: return Double.compare(o1.getActualTotalKm(), o2.getActualTotalKm());
                    case 8: return Double.compare(o1.getAvgSpeed(), o2.getAvgSpeed());
                    case 9: return Double.compare(o1.getStoppageCount(), o2.getStoppageCount());
                    case 10: return o1.getVisitedPoint().compareToIgnoreCase(o2.getVisitedPoint());
                    case 11: return o1.getNonVisitedPoint().compareToIgnoreCase(o2.getNonVisitedPoint());
                    case 12: return o1.getDevice().compareToIgnoreCase(o2.getDevice());
                    default: return -1;
                }
            });
            // The listener must return a value, so null is returned after sorting.
            return null;
        });

        summaryAdapter.setOnRowClickListener((position, row) -> {
            RailwayEmployeeSummaryItem item = summaryAdapter.getItem(position);
            // The detail screen opens only when both detail start and end times differ from "--";
            // if either is "--" the no-data message is shown instead.
            if (!item.getDetailStartTime().equals("--") && !item.getDetailEndTime().equals("--")) {
                // The item and the current range Calendars travel as extras under the AppConstants
                // keys.
                startActivity(new Intent(getFragmentContext(), MasterRailwayEmployeeDetail.class)
                        .putExtra(AppConstants.railwayEmployeeSummaryDataKey, item)
                        .putExtra(AppConstants.fromDateKey, fromDate)
                        .putExtra(AppConstants.toDateKey, toDate));
            } else {
                showMessage(getFragmentContext().getString(R.string.no_data_avail));
            }
            return null;
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_livetracking, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item toggles the panel, whichever one is tapped.
        toggleFilterPanel();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both dropdown lists are collapsed and their arrows reset first, so the panel always opens
     * with both lists closed. Opening shifts the report layout left by the panel's width; closing
     * moves it back to 0.
     */
    private void toggleFilterPanel() {
        lvCompany.setVisibility(View.GONE);
        btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
        lvBranch.setVisibility(View.GONE);
        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
        if (filterPanel.getVisibility() == View.VISIBLE) {
            filterPanel.setVisibility(View.GONE);
            ivOverlay.setVisibility(View.GONE);
            setPanelTranslationX(0f);
        } else {
            filterPanel.setVisibility(View.VISIBLE);
            ivOverlay.setVisibility(View.VISIBLE);
            setPanelTranslationX((float) -filterPanel.getWidth());

            try {
                if (isInternetAvailable()) {
                    // Companies are fetched only while the id list is empty, so they load once and
                    // later openings reuse them.
                    if (companyIds.size() == 0) loadCompanies();
                } else {
                    showNoInternetMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter over the same companyNames list is set on each opening; the company
            // reply is delivered on the main thread after this method returns, so its
            // notifyDataSetChanged reaches this adapter.
            companyAdapter = new ArrayAdapter<>(baseActivity, R.layout.lay_live_track_filter, companyNames);
            lvCompany.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            lvCompany.setAdapter(companyAdapter);
        }
    }

    /**
     * Shows the spinner, then requests the user's companies on the io scheduler and handles the
     * reply on the main thread.
     */
    private void loadCompanies() {
        pbFilter.setVisibility(View.VISIBLE);
        try {
            getApiService().getCompany("getCompany", getSessionHelper().getUserId(), null)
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
                        // A successful reply also opens the company list and the panel directly.
                        lvCompany.setVisibility(View.VISIBLE);
                        ivOverlay.setVisibility(View.VISIBLE);
                        pbFilter.setVisibility(View.INVISIBLE);
                        filterPanel.setVisibility(View.VISIBLE);
                        companyNames.clear();
                        companyIds.clear();
                        // "All" goes first with id "0" so it sits at position 0, which onItemClick
                        // and isAllItemsChecked treat as the select-all row.
                        companyIds.add("0");
                        companyNames.add("All");
                        // With this loop a third "Depot" becomes "Depot" plus two spaces, after
                        // "Depot" and "Depot " are taken.
                        for (CompanyItem company : response.getData()) {
                            String name = company.getCompanyName();
                            // trailing spaces keep duplicate names apart in the list
                            while (companyNames.contains(name)) {
                                name = name.concat(" ");
                            }
                            companyNames.add(name);
                            companyIds.add(String.valueOf(company.getCompanyId()));
                        }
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

    @Override
    public void onClick(View view) {
        DatePickerDialog2.Builder builder;
        switch (view.getId()) {
            // The picker opens on the current start date with the helper calendar's time as its
            // upper limit; the chosen date reaches fromDate through fromDateListener.
            case R.id.btnFromDate:
                builder = new DatePickerDialog2.Builder(requireActivity().getSupportFragmentManager());
                builder.setListener(fromDateListener);
                builder.setInitialDate(fromDate.getTime());
                builder.setTheme(DatePickerDialog2.THEME_DARK);
                builder.setIs24HourTime(ScreenHelper.is24HourFormat(requireActivity()));
                builder.setMaxDate(ScreenHelper.getCalendar(getFragmentContext()).getTime());
                builder.setIndicatorColor(Color.parseColor("#1B9FCF"));
                builder.build().show();
                break;

            // Same as the start picker, but for the end date through toDateListener.
            case R.id.btnToDate:
                builder = new DatePickerDialog2.Builder(requireActivity().getSupportFragmentManager());
                builder.setListener(toDateListener);
                builder.setInitialDate(toDate.getTime());
                builder.setTheme(DatePickerDialog2.THEME_DARK);
                builder.setIs24HourTime(ScreenHelper.is24HourFormat(requireActivity()));
                builder.setMaxDate(ScreenHelper.getCalendar(getFragmentContext()).getTime());
                builder.setIndicatorColor(Color.parseColor("#1B9FCF"));
                builder.build().show();
                break;

            case R.id.btnApply:
                // Clearing the box fires onTextChanged, which resets searchText, so the new rows
                // are not filtered by the old text.
                edSearch.setText("");
                // The report is requested only when ScreenHelper.isRangeValid accepts the range.
                if (ScreenHelper.isRangeValid(fromDate, toDate, getFragmentContext())) {
                    ScreenHelper.hideKeyboard(getFragmentContext(), edSearch);
                    loadSummary("Filter");
                }
                break;

            // Tapping the overlay closes the panel and restores the layout without requesting a
            // report.
            case R.id.iv_overlay:
                pbFilter.setVisibility(View.GONE);
                ivOverlay.setVisibility(View.GONE);
                filterPanel.setVisibility(View.GONE);
                setPanelTranslationX(0f);
                break;

            case R.id.btnCompany:
                // Opening the company list closes the branch list, re-checks the rows saved in
                // selectedCompanyIds and sets "All" to match whether every other row is checked.
                if (lvCompany.getVisibility() == View.GONE) {
                    lvCompany.setVisibility(View.VISIBLE);
                    btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    restoreCheckedItems(selectedCompanyIds, lvCompany);
                    lvCompany.setItemChecked(0, isAllItemsChecked(lvCompany, companyNames));
                } else {
                    // On closing, the checked companies become companyFilter only if it is empty;
                    // resetFilters empties it on each company tap, so a changed choice is read
                    // again here.
                    if (companyFilter.equalsIgnoreCase("")) {
                        companyFilter = ScreenHelper.getSelectedIds(lvCompany, companyIds) != null
                                ? ScreenHelper.getSelectedIds(lvCompany, companyIds) : "";
                    }
                    lvCompany.setVisibility(View.GONE);
                    btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                }
                break;

            case R.id.btnBranch:
                // The branch request uses the companies checked right now, not companyFilter; a
                // null from the helper becomes an empty string.
                String companyFilterIds = ScreenHelper.getSelectedIds(lvCompany, companyIds) != null
                        ? ScreenHelper.getSelectedIds(lvCompany, companyIds) : "";
                // Closing the branch list stores the checked branches as branchFilter.
                if (lvBranch.getVisibility() == View.VISIBLE) {
                    branchFilter = ScreenHelper.getSelectedIds(lvBranch, branchIds);
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else {
                    // With no company checked there is nothing to query, so a toast asks for a
                    // company and the branch list stays closed.
                    if (companyFilterIds.equals("")) {
                        lvBranch.setVisibility(View.GONE);
                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                        ScreenHelper.showToastTop(baseActivity, baseActivity.getString(R.string.please_select_company));
                    } else {
                        lvCompany.setVisibility(View.GONE);
                        btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                        // The panel's Apply button is enabled once a branch request is made.
                        btnFilterApply.setEnabled(true);
                        try {
                            loadBranches(companyFilterIds);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case R.id.btnFilterApply:
                // companyFilter is read from the list only when still empty, so a value saved when
                // the company list closed is kept.
                if (companyFilter != null && companyFilter.equalsIgnoreCase("")) {
                    companyFilter = ScreenHelper.getSelectedIds(lvCompany, companyIds);
                }
                branchFilter = ScreenHelper.getSelectedIds(lvBranch, branchIds);
                ivOverlay.setVisibility(View.GONE);
                filterPanel.setVisibility(View.GONE);
                setPanelTranslationX(0f);
                // The panel is closed before the report is requested again with the event
                // "Filter".
                loadSummary("Filter");
                break;

        }
    }

    /**
     * fromDate is moved to 00:00:00 of its day while toDate keeps its time, e.g. a calendar at
     * 14:35:20 gives a range from 00:00:00 to 14:35:20 of that day.
     */
    private void setupViews() {
        fromDate = ScreenHelper.getCalendar(getFragmentContext());
        toDate = ScreenHelper.getCalendar(getFragmentContext());
        dateFormat = ScreenHelper.createDateFormat(getFragmentContext(),
                getSessionHelper().getDateFormat() + "\n" + getSessionHelper().getTimeFormat());

        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MINUTE, 0);

        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        btnFromDate.setText(dateFormat.format(fromDate.getTime()));
        btnToDate.setText(dateFormat.format(toDate.getTime()));

        // Both listeners change the Calendars in place with setTime, so every holder of fromDate
        // and toDate sees the new values.
        toDateListener = new DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                toDate.setTime(date);
                btnToDate.setText(dateFormat.format(date));
            }
        };

        fromDateListener = new DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                fromDate.setTime(date);
                btnFromDate.setText(dateFormat.format(date));
            }
        };

        // Click listeners are set last, once the Calendars and listeners that onClick uses exist.
        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        btnApply.setOnClickListener(this);
    }

    /**
     * Shifts the report layout sideways: negative panel width while the panel is open, 0 when
     * closed.
     */
    private void setPanelTranslationX(Float translationX) {
        layRailwaySummary.setTranslationX(translationX);
    }

    /**
     * Splits the saved comma-separated string and checks each row whose adapter item is in it,
     * unchecking all others; every row's state is set, so checks left from an earlier showing are
     * overwritten.
     */
    private void restoreCheckedItems(String checkedItemIds, ListView listview) {
        List<String> checkedItems = Arrays.asList(checkedItemIds.split(","));
        for (int i = 0, len = listview.getAdapter().getCount(); i < len; i++) {
            if (checkedItems.contains(listview.getAdapter().getItem(i))) {
                listview.setItemChecked(i, true);
            } else {
                listview.setItemChecked(i, false);
            }
        }
    }

    /**
     * Requests the branches of the given comma-separated company ids and fills the branch list;
     * the spinner is hidden in onComplete.
     */
    private void loadBranches(String companyFilterIds) {
        pbFilter.setVisibility(View.VISIBLE);
        try {
            getApiService().getBranch("getBranch", getSessionHelper().getUserId(), companyFilterIds)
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
                    // Both branch lists are emptied first, so an empty reply leaves no branch to
                    // select.
                    branchIds.clear();
                    branchNames.clear();
                    if (response.getData().size() > 0) {
                        // As for companies, "All" with id "0" sits at position 0 and ids stay
                        // aligned with names.
                        branchIds.add("0");
                        branchNames.add("All");

                        lvCompany.setVisibility(View.GONE);
                        lvBranch.setVisibility(View.VISIBLE);
                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                        for (BranchItem branch : response.getData()) {
                            String branchName = branch.getBranchName();
                            // A name already present gets one space appended; the check runs once
                            // per branch, not in a loop.
                            if (branchNames.contains(branchName)) {
                                branchNames.add(branch.getBranchName().concat(" "));
                            } else {
                                branchNames.add(branchName);
                            }
                            branchIds.add(String.valueOf(branch.getBranchId()));
                        }

                        // A fresh adapter is built over the refilled names on every reply;
                        // android.R.id.text1 is the text view inside each row layout that shows
                        // the name.
                        branchAdapter = new ArrayAdapter<String>(baseActivity, R.layout.lay_live_track_filter, android.R.id.text1, branchNames);
                        lvBranch.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        lvBranch.setAdapter(branchAdapter);

                        if (selectedCompanyIds != null) {
                            restoreCheckedItems(selectedBranchIds, lvBranch);
                        }
                        // "All" is checked only if every other branch row ended up checked.
                        lvBranch.setItemChecked(0, isAllItemsChecked(lvBranch, branchNames));
                    } else {
                        // An empty reply shows a short toast at the end edge, 50 px in, and resets
                        // the arrow without opening the list.
                        Toast toast = Toast.makeText(baseActivity, baseActivity.getString(R.string.no_branch_available), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.END, 50, 0);
                        toast.show();
                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a connection only the no-internet message is shown and the table is left unchanged.
     * Otherwise the table is cleared and the range is sent as "dd-MM-yyyy HH:mm:ss" strings, with
     * null filters sent as empty strings.
     */
    private void loadSummary(String event) {
        if (isInternetAvailable()) {
            showProgress(true);
            summaryAdapter.clear();

            // Results are handled on the main thread; subscribeOn still runs the request on the io
            // scheduler wherever it sits in the chain.
            getApiService().getReportData(
                    "getRailwayEmployeeSummary",
                    getSessionHelper().getUserId(),
                    ScreenHelper.formatDate("dd-MM-yyyy HH:mm:ss", fromDate.getTimeInMillis()),
                    ScreenHelper.formatDate("dd-MM-yyyy HH:mm:ss", toDate.getTimeInMillis()),
                    companyFilter == null ? "" : companyFilter,
                    branchFilter == null ? "" : branchFilter,
                    event,
                    "2569",
                    "Overview",
                    getSessionHelper().getReportParameter(),
                    0
            ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ApiResponse<ArrayList<RailwayEmployeeSummaryItem>>>() {
                @Override
                public void onComplete() {}

                @Override
                public void onNext(ApiResponse<ArrayList<RailwayEmployeeSummaryItem>> response) {
                    showProgress(false);
                    // The stored report parameter is cleared after the first reply, so later
                    // requests send an empty one unless it is set again.
                    getSessionHelper().setReportParameter("");

                    // Only the status "SUCCESS" fills the table; any other status shows the error
                    // message and the table stays empty.
                    if (response.getStatus().equals("SUCCESS")) {
                        summaryAdapter.setData(response.getData());
                        if (searchText != null && !searchText.equalsIgnoreCase("")) {
                            summaryAdapter.getFilter().filter(searchText);
                        }
                    } else {
                        showErrorMessage();
                    }
                }

                @Override
                public void onSubscribe(Disposable d) {
                    // The subscription is kept so the request can be cancelled when the view is
                    // torn down; an earlier one still pending is cancelled now, so its late reply
                    // cannot replace the newer one.
                    if (requestDisposable != null) requestDisposable.dispose();
                    requestDisposable = d;
                }

                @Override
                public void onError(Throwable throwable) {
                    // A failed request hides progress and shows the same error message as a
                    // non-success status.
                    showProgress(false);
                    showErrorMessage();
                }
            });
        } else showNoInternetMessage();
    }

    /**
     * Starts at index 1, skipping the "All" row, and stops at the first unchecked row, so it
     * returns true only when every later row is checked. With no rows or only the "All" row the
     * loop does not run and the result is false. Example: All, A, B with A and B checked gives
     * true; with only A checked the loop stops at B and gives false.
     */
    private boolean isAllItemsChecked(ListView listview, ArrayList<String> names) {
        boolean allChecked = false;
        if (names.size() > 0) {
            for (int i = 1; i < names.size(); i++) {
                allChecked = listview.isItemChecked(i);
                if (!allChecked) {
                    break;
                }
            }
        }
        return allChecked;
    }

    /**
     * In multiple-choice mode the list toggles the tapped row before this runs, so isItemChecked
     * here reads the state after the tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listview;
        ArrayList<String> names;
        switch (parent.getId()) {
            case R.id.lvCompany:
                // Any tap in the company list drops all saved company and branch choices and the
                // loaded branches, so branches must be fetched again for the new companies.
                resetFilters();
                // Unchecking "All" clears every row, checking it checks every row, and tapping any
                // other row unchecks "All".
                if (position == 0 && !lvCompany.isItemChecked(0)) {
                    lvCompany.clearChoices();
                    lvCompany.requestLayout();
                } else if (position == 0) {
                    for (int i = 0; i < companyNames.size(); i++) {
                        lvCompany.setItemChecked(i, true);
                    }
                } else {
                    lvCompany.setItemChecked(0, false);
                }
                if (lvCompany.getCheckedItemPositions() != null) {
                    selectedCompanyIds = ScreenHelper.getCheckedItems(lvCompany);
                }
                listview = lvCompany;
                names = companyNames;
                break;

            case R.id.lvBranch:
                // A branch tap drops the stored branch filter; it is read again when the list
                // closes or the panel is applied.
                branchFilter = "";
                if (position == 0 && !lvBranch.isItemChecked(0)) {
                    lvBranch.clearChoices();
                    lvBranch.requestLayout();
                } else if (position == 0) {
                    for (int i = 0; i < branchNames.size(); i++) {
                        lvBranch.setItemChecked(i, true);
                    }
                } else {
                    lvBranch.setItemChecked(0, false);
                }
                if (lvBranch.getCheckedItemPositions() != null) {
                    selectedBranchIds = ScreenHelper.getCheckedItems(lvBranch);
                }
                listview = lvBranch;
                names = branchNames;
                break;

            default:
                return;
        }
        // After any tap "All" is set to match the other rows, e.g. checking the last unchecked
        // company also checks "All".
        listview.setItemChecked(0, isAllItemsChecked(listview, names));
    }

    /**
     * Notifying both adapters redraws them; the branch adapter wraps branchNames, so its rows
     * disappear with the cleared list.
     */
    private void resetFilters() {
        selectedCompanyIds = "";
        selectedBranchIds = "";
        companyFilter = "";
        branchFilter = "";
        branchIds.clear();
        branchNames.clear();

        if (companyAdapter != null) companyAdapter.notifyDataSetChanged();
        if (branchAdapter != null) branchAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every keystroke and refilters the table; the value is also kept in searchText so
        // loadSummary can apply it to the next reply.
        try {
            // Search text is lowercased with the English locale, so the result does not depend on
            // the device language. An empty box shows every row again.
            searchText = edSearch.getText().toString().toLowerCase(Locale.ENGLISH);
            summaryAdapter.getFilter().filter(searchText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
