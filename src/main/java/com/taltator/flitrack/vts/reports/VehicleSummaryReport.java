/*
 * Runs one per-vehicle summary table. onCreateView binds the views, starts the range at today's
 * midnight through now, builds the table from the subclass's columns and starts both the branch
 * load and the summary load. Apply checks the range again and reloads with the ticked branches;
 * each successful load replaces the rows and records the range it asked for, and a tapped row
 * passes that range to the subclass's detail intent. Subclasses supply the columns, the request
 * and the detail intent, and the summary request is disposed of with the view.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.BranchItem;
import com.taltator.flitrack.vts.observer.AppObserver;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.welratec.report.overview.FixTableLayout;
import com.welratec.report.overview.adapter.BaseTableAdapter;
import com.welratec.report.overview.interfaces.TableRowData;
import com.welratec.report.overview.model.TitleItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the per-vehicle summary reports (stoppage, travel): a range (today so far at first;
 * Apply checks it with ScreenHelper.isRangeValid), the branches the vehicles are narrowed to (the
 * branch button opens and closes their list; none ticked means all) and a table with one row per
 * vehicle. A row opens the vehicle's detail for the range last loaded. The branch list and the
 * branch button are bound by the subclass's _ViewBinding.
 */
public abstract class VehicleSummaryReport<T extends TableRowData> extends BaseFragment implements View.OnClickListener {

    /**
     * Package-private so the subclass's generated binding can set them; they are null until
     * ButterKnife.bind runs and again after unbind.
     */
    ListView lvBranch;
    Button btnBranch;

    private Button btnFromDate;
    private Button btnToDate;
    private Unbinder unbinder;
    private BaseTableAdapter<T> adapter;
    private Calendar fromCalendar;
    private Calendar toCalendar;
    private SimpleDateFormat displayFormat;
    private SimpleDateFormat requestFormat;
    /**
     * Branch ids in the same order as the names in lvBranch, so a ticked position maps to its id.
     */
    private final ArrayList<String> branchIds = new ArrayList<>();
    /** The range of the rows shown, as sent to the server; a row's detail asks for the same. */
    private String loadedFrom;
    private String loadedTo;
    /**
     * Holds only the latest summary request; each load overwrites it.
     */
    private Disposable disposable;

    /** The table's columns, the fixed vehicle column first. */
    protected abstract ArrayList<TitleItem> getTitleItems();

    /** The server's rows for the range, narrowed to the comma-separated branch ids ("" for all). */
    protected abstract Single<ApiResponse<ArrayList<T>>> requestSummary(String fromDate, String toDate,
                                                                       String branchIds, String event);

    /** The detail screen of a row for the range. */
    protected abstract Intent getDetailIntent(T row, String fromDate, String toDate);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_vehicle_summary_report, container, false);
        // bind must run before btnBranch is used below, because the binding is what sets it.
        unbinder = ButterKnife.bind(this, view);
        btnFromDate = view.findViewById(R.id.btnFromDate);
        btnToDate = view.findViewById(R.id.btnToDate);
        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        view.findViewById(R.id.btnApply).setOnClickListener(this);
        btnBranch.setOnClickListener(this);

        // Both ends start from the same helper calendar, and only from is moved back to 00:00:00.
        // The first range is therefore today from midnight up to the moment the screen opened: a
        // screen opened at 09:41 gives 00:00:00 to 09:41.
        fromCalendar = ScreenHelper.getCalendar(getBaseActivity());
        toCalendar = ScreenHelper.getCalendar(getBaseActivity());
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        displayFormat = ScreenHelper.createDateFormat(getBaseActivity(),
                getSession().getDateFormat() + "\n" + getSession().getTimeFormat());
        // The server gets day-month-year with 24-hour time and seconds, whatever display format
        // the session holds.
        requestFormat = ScreenHelper.createDateFormat(getBaseActivity(), "dd-MM-yyyy HH:mm:ss");
        btnFromDate.setText(displayFormat.format(fromCalendar.getTime()));
        btnToDate.setText(displayFormat.format(toCalendar.getTime()));

        FixTableLayout table = view.findViewById(R.id.fixTableLayout);
        ArrayList<TitleItem> titles = getTitleItems();
        // getTitleItems must return at least one column, because the first title is passed as the
        // fixed column's title.
        adapter = new BaseTableAdapter<>(table, titles, new ArrayList<>(), titles.get(0).getTitle());
        adapter.setOnRowClickListener((position, row) -> {
            // Uses the range of the loaded rows, not the pickers, which may have changed since the
            // last load without Apply.
            startActivity(getDetailIntent(row, loadedFrom, loadedTo));
            return null;
        });

        loadBranches();
        loadSummary("Open");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Disposing of the pending summary request keeps its callback from touching views that
        // unbind has cleared.
        if (disposable != null) disposable.dispose();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFromDate:
                showRangePicker(fromCalendar, btnFromDate, displayFormat);
                break;
            case R.id.btnToDate:
                showRangePicker(toCalendar, btnToDate, displayFormat);
                break;
            case R.id.btn_branch:
                // Toggles the branch list; its ticks are kept while it is hidden and are read on
                // the next load.
                lvBranch.setVisibility(lvBranch.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btnApply:
                // An invalid range loads nothing and leaves the branch list as it was.
                if (ScreenHelper.isRangeValid(fromCalendar, toCalendar, getBaseActivity())) {
                    lvBranch.setVisibility(View.GONE);
                    loadSummary("Filter");
                }
                break;
        }
    }

    /** The user's branches ("0": of all the user's companies) as the ticks of the branch list. */
    private void loadBranches() {
        // Offline, no branches are requested and the branch list gets no items.
        if (!isConnected()) return;
        getApiService().getBranch("getBranch", getSession().getUserId(), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AppObserver<ApiResponse<ArrayList<BranchItem>>>(this) {
                    @Override
                    public void onSuccess(ApiResponse<ArrayList<BranchItem>> response) {
                        // The lvBranch check covers a reply that arrives after the view has been
                        // unbound.
                        if (!response.isSuccess() || response.getData() == null || lvBranch == null) return;
                        ArrayList<String> names = new ArrayList<>();
                        // Cleared first so that ids from an earlier reply cannot fall out of step
                        // with the new names.
                        branchIds.clear();
                        for (BranchItem branch : response.getData()) {
                            names.add(branch.getBranchName());
                            branchIds.add(String.valueOf(branch.getBranchId()));
                        }
                        lvBranch.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        lvBranch.setAdapter(new ArrayAdapter<>(getBaseActivity(), R.layout.lay_live_track_filter, names));
                    }
                });
    }

    /** Replaces the rows by the server's for the range and the ticked branches. */
    private void loadSummary(String event) {
        if (!isConnected()) {
            showNoInternetMessage();
            return;
        }
        // The range is formatted now and captured by the callback, so the rows are tied to what
        // was asked even if the pickers change while the request is pending.
        String from = requestFormat.format(fromCalendar.getTime());
        String to = requestFormat.format(toCalendar.getTime());
        String branches = ScreenHelper.getSelectedIds(lvBranch, branchIds);
        showProgress(true);
        // A null from getSelectedIds becomes "", which asks for every branch.
        requestSummary(from, to, branches == null ? "" : branches, event)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResponse<ArrayList<T>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(ApiResponse<ArrayList<T>> response) {
                        showProgress(false);
                        // A failed reply keeps the old rows and their recorded range, so row taps
                        // still match what is shown.
                        if (response.isSuccess() && response.getData() != null) {
                            loadedFrom = from;
                            loadedTo = to;
                            adapter.setData(response.getData());
                        } else {
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);
                        showError();
                    }
                });
    }
}
