/*
 * Shows the user's GPS devices in an expandable list, with a search box that filters the list and
 * an optional project filter panel. On view creation it first loads the user's projects; when that
 * request completes, it fetches the devices for the project held in the session helper. The
 * session's project id is the shared state: a project pick, a single-project account, or a return
 * from the add-device screen sets it, and each device fetch reads it. The projectId field and
 * projectFilterPending flag carry a project across a visit to AddDeviceActivity, so onResume can
 * restore it and refetch.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.remote.DashboardResponse;
import com.app.network.api.response.DataCache;

import com.google.gson.JsonObject;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.GpsDeviceOverviewAdapter;
import com.taltator.flitrack.vts.adapters.ProjectFilterAdapter;
import com.taltator.flitrack.vts.main.AddDeviceActivity;
import com.taltator.flitrack.vts.main.EditGpsDevice;
import com.taltator.flitrack.vts.models.GpsDeviceItem;
import com.taltator.flitrack.vts.models.ProjectFilterItem;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.extra.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Fragment that is also the listener for group expansion, edit clicks, search text changes and
 * project picks. All four callbacks are wired to this instance in onCreateView.
 */
public class GpsDeviceOverview extends BaseFragment implements ExpandableListView.OnGroupExpandListener, GpsDeviceOverviewAdapter.GpsDeviceEditListener, TextWatcher, ProjectFilterAdapter.ProjectFilterListener {

    /**
     * The view fields up to panelProjectFilter are filled by GpsDeviceOverview_ViewBinding when
     * ButterKnife binds. They are set to null again on unbind.
     */
    ExpandableListView exLvGpsDevice;
    FloatingActionButton fabAddDevice;
    EditText edSearchVehicle;
    TextView tvNoDataAvailableDevice;
    ProgressBar pbReport;
    RecyclerView rvProjectFilter;
    RelativeLayout panelProjectFilter;

    /**
     * Stays null until onCreateOptionsMenu runs, which is why every visibility change on it is
     * null-checked.
     */
    MenuItem filterMenuItem;

    private GpsDeviceOverviewAdapter adapter;
    /**
     * A single list reused by every fetch: it is cleared and refilled, then handed to the adapter.
     */
    private ArrayList<GpsDeviceItem> devices;
    private ProjectFilterAdapter projectFilterAdapter;

    /**
     * Index of the one group left expanded, or -1 when none has been expanded yet.
     */
    int expandedGroup = -1;
    /**
     * The first device fetch sends the event, screen id and view name; every later fetch
     * sends nulls for them. Every fetch sends the session's project.
     */
    private boolean firstLoad = true;
    // "16" is the default project id
    private String projectId="16";
    /**
     * Set when a later onResume must refetch devices; nothing in this class sets it back to false.
     */
    private boolean projectFilterPending=false;


    /**
     * Called by the bound click listener on the add-device button. It copies the session project
     * into projectId before leaving, so onResume can put it back.
     */
    public void onClickAddDevice() {
        if (isInternetAvailable()) {
            getSessionHelper().setSubAction("");
            projectId = getSessionHelper().getProjectId();
            Intent intent = new Intent(context, AddDeviceActivity.class);
            startActivity(intent);
            projectFilterPending=true;
        } else {
            showNoInternetMessage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_gps_device, container, false);
        // Must run before any view field is touched; until it does, the fields are null.
        ButterKnife.bind(this, v);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.gps_device);

        // Without this call onCreateOptionsMenu is never invoked and filterMenuItem stays null.
        setHasOptionsMenu(true);
        adapter = new GpsDeviceOverviewAdapter(context, this);
        devices = new ArrayList<>();

        exLvGpsDevice.setAdapter(adapter);
        exLvGpsDevice.setOnGroupExpandListener(this);

        edSearchVehicle.addTextChangedListener(this);

        projectFilterAdapter=new ProjectFilterAdapter(this,getActivity());

        rvProjectFilter.setAdapter(projectFilterAdapter);
        rvProjectFilter.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Starts the load chain: projects first, then devices from onComplete.
        loadProjectFilter();

        // A tap on the panel itself hides it; it is shown again only from the filter menu item.
        panelProjectFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (panelProjectFilter.getVisibility() == View.VISIBLE)
                    panelProjectFilter.setVisibility(View.INVISIBLE);
            }
        });

        return v;

    }

    public void loadProjectFilter() {
        if (isInternetAvailable()) {

            pbReport.setVisibility(View.VISIBLE);
            // Empties the device list at once, so stale rows are not shown while the projects
            // load.
            adapter.clearItems();

            getApiService().getVtsProjectData("getVTSProjectData", getSessionHelper().getUserId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<ArrayList<ProjectFilterItem>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ApiResponse<ArrayList<ProjectFilterItem>> apiResponse) {
                            pbReport.setVisibility(View.INVISIBLE);
                            // Any status other than exactly "SUCCESS" counts as a failure and
                            // hides the filter item.
                            if (apiResponse.getStatus().equals("SUCCESS")) {

                                // With no projects the filter is hidden, and control falls through
                                // to hide the panel.
                                if (apiResponse.getData().size() == 0)
                                {
                                    if (filterMenuItem != null)
                                        filterMenuItem.setVisible(false);
                                }
                                else if (apiResponse.getData().size() == 1) {
                                    if (filterMenuItem != null)
                                        filterMenuItem.setVisible(false);

                                    getSessionHelper().setProjectId(apiResponse.getData().get(0).getProjectId());
                                    projectId = apiResponse.getData().get(0).getProjectId();
                                    projectFilterPending=true;

                                } else {
                                    projectFilterAdapter.setItems(apiResponse.getData());
                                    if (filterMenuItem != null)
                                        filterMenuItem.setVisible(true);
                                    return;
                                }
                                panelProjectFilter.setVisibility(View.INVISIBLE);

                            } else {
                                if (filterMenuItem != null)
                                    filterMenuItem.setVisible(false);
                            }
                        }

                        // On error, onComplete does not run, so no device fetch follows a failed
                        // project load.
                        @Override
                        public void onError(Throwable e) {
                            pbReport.setVisibility(View.INVISIBLE);
                            showError();
                        }

                        @Override
                        public void onComplete() {
                            // Runs only when the stream completes, and after onNext, so the device
                            // fetch uses whatever session project onNext left in place.
                            refreshDevices();
                        }
                    });
        } else showNoInternetMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any search on every return. onTextChanged then refilters with an empty query,
        // which hides the no-match message.
        edSearchVehicle.setText(null);

        // Three cases: pending with a non-default id restores the session project and refetches;
        // pending with "16" refetches without changing the session; not pending returns without
        // fetching. The first creation takes the last path, since loadProjectFilter already
        // fetches.
        if(projectFilterPending && !projectId.equals("16")){
            getSessionHelper().setProjectId(projectId);
        } else if(!projectFilterPending) {
            return;
        }

        refreshDevices();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Puts the session back to the default project, so the next view starts unfiltered.
        getSessionHelper().setProjectId("16");
        DataCache.instance=null;
    }

    private void refreshDevices() {
        if (isInternetAvailable()) {
            pbReport.setVisibility(View.VISIBLE);
            // Empties the list before the request, so a failed or empty response leaves no stale
            // rows.
            adapter.clearItems();
            // After the first successful response firstLoad is false, so later calls pass null for
            // every extra parameter but the session's project.
            if(firstLoad)
                fetchGpsDevices("Open","1137","Overview",getSessionHelper().getProjectId());
            else fetchGpsDevices(null,null,null,getSessionHelper().getProjectId());
        } else {
            showNoInternetMessage();
        }
    }

    private void fetchGpsDevices(String event,String screenId,String viewName,String sessionProjectId) {
        // Resets the remembered project, so onResume can restore only a project stored after this
        // fetch.
        projectId="16";
        pbReport.setVisibility(View.VISIBLE);
        getApiService().getGpsDeviceData("getGpsDeviceData", getSessionHelper().getUserId(),event,screenId,viewName,0,sessionProjectId)
                .enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                        // Cleared on any response, even an error body, so only the very first
                        // request carries the extra parameters.
                        firstLoad=false;

                        getSessionHelper().setSubAction("");

                        pbReport.setVisibility(View.INVISIBLE);

                        try {
                            DashboardResponse dashboardResponse = response.body();
                            if (dashboardResponse != null) {
                                // Throws if result is null. The catch below turns that into the
                                // server-error message.
                                if (dashboardResponse.result.equals("SUCCESS")) {
                                    // An empty data list changes nothing here, so the adapter
                                    // stays as refreshDevices left it: cleared.
                                    if (dashboardResponse.data.size() > 0) {
                                        if(devices.size()>0){
                                            tvNoDataAvailableDevice.setVisibility(View.GONE);
                                            devices.clear();
                                            adapter.clearItems();
                                        }

                                        for (int i = 0; i < dashboardResponse.data.size(); i++) {

                                            JsonObject gpsDevice = dashboardResponse.data.get(i);

                                            // Each required key must be present; a missing one
                                            // makes get return null, so the call throws and the
                                            // catch shows the server error.
                                            String gpsDeviceId = gpsDevice.get("GPSDEVICEID").getAsString();
                                            String deviceName = gpsDevice.get("DEVICENAME").getAsString();
                                            String companyId = gpsDevice.get("COMPANYID").getAsString();
                                            String companyName = gpsDevice.get("COMPANY").getAsString();
                                            String locationId = gpsDevice.get("LOCATIONID").getAsString();
                                            String location = gpsDevice.get("LOCATION").getAsString();
                                            String deviceModelName = gpsDevice.get("DEVICEMODEL").getAsString();
                                            String deviceModelId = gpsDevice.get("DEVICEMODELID").getAsString();
                                            String imei = gpsDevice.get("IMEINUMBER").getAsString();
                                            String vehicleId = gpsDevice.get("VEHICLEID").getAsString();
                                            String vehicleNumber = gpsDevice.get("VEHICLENUMBER").getAsString();
                                            String vehicleName = gpsDevice.get("VEHICLENAME").getAsString();
                                            String sim = gpsDevice.get("SIMNUMBER").getAsString();
                                            String createdDate = gpsDevice.get("CREATEDDATE").getAsString();
                                            String activationDate = gpsDevice.get("ACTIVATIONDATE").getAsString();
                                            String status = gpsDevice.get("STATUS").getAsString();
                                            String timeZone = gpsDevice.get("TIMEZONE").getAsString();
                                            String totalPort = gpsDevice.get("TOTALPORT").getAsString();
                                            // toString keeps the element's JSON text, so an array
                                            // or object arrives serialized. A string value here
                                            // would keep its quotes.
                                            String portSpecifications = gpsDevice.get("PORTSPECIFICATION").toString();

                                            // EXPIREDATE is the only optional key and defaults to
                                            // an empty string.
                                            String expiryDate = gpsDevice.has("EXPIREDATE") ? gpsDevice.get("EXPIREDATE").getAsString() : "";

                                            // The constructor arguments follow a different order
                                            // from the reads: timeZone is passed last, after
                                            // expiryDate.
                                            devices.add(new GpsDeviceItem(gpsDeviceId, deviceName, companyId, companyName,
                                                    locationId, location, deviceModelName, deviceModelId, imei, vehicleId,
                                                    vehicleNumber, vehicleName, sim, createdDate, activationDate,
                                                    status, totalPort, portSpecifications, expiryDate, timeZone));
                                        }
                                        // The adapter gets the whole rebuilt list in one call,
                                        // after the loop ends.
                                        adapter.setItems(devices);
                                    }

                                } else {
                                    showMessage(getActivityContext().getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                showMessage(getActivityContext().getString(R.string.oops_something_wrong_server));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage(getActivityContext().getString(R.string.oops_something_wrong_server));
                        }
                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {
                        pbReport.setVisibility(View.INVISIBLE);
                        showMessage(getActivityContext().getString(R.string.oops_something_wrong_server));
                    }
                });
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Keeps at most one group open. Example: group 2 is open and group 5 expands, so group 2
        // collapses and expandedGroup becomes 5. Re-expanding group 5 collapses nothing.
        if (expandedGroup != -1 && groupPosition != expandedGroup) {
            exLvGpsDevice.collapseGroup(expandedGroup);
        }
        expandedGroup = groupPosition;


        // Hides the keyboard, so an expanded row is not covered. Any failure here is printed and
        // ignored.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edSearchVehicle.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onEditClick(GpsDeviceItem gpsDeviceItem) {
        if (isInternetAvailable()) {
            Intent intent = new Intent(context, EditGpsDevice.class);
            getSessionHelper().setSubAction("");
            // The edit screen gets the whole item as an extra. putExtra accepts it only because
            // GpsDeviceItem is Parcelable or Serializable.
            intent.putExtra("GpsDeviceItem", gpsDeviceItem);
            startActivity(intent);
        } else showNoInternetMessage();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_filter, menu);

        filterMenuItem = menu.findItem(R.id.menu_filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            // Toggles between VISIBLE and INVISIBLE. A panel in any other state is set to
            // INVISIBLE.
            panelProjectFilter.setVisibility(panelProjectFilter.getVisibility() == View.INVISIBLE ?
                    View.VISIBLE : View.INVISIBLE);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The adapter's filter reports the number of matches back through this callback.
        adapter.getFilter().filter(s.toString(), resultCount -> {
            // The no-match message appears only for a non-empty query with zero results. Example:
            // message "No match found for", query "abc": the highlight covers 19 to 22, skipping the
            // joining space.
            if (resultCount == 0 && !s.toString().equals("")) {
                String message = getActivityContext()
                        .getString(R.string.no_match_found_for);
                tvNoDataAvailableDevice.setText(message);
                CommonUtils.highlightText(message + " " + s.toString(),
                        message.length() + 1, message.length() + s.length() + 1, tvNoDataAvailableDevice);
                // Shown only in the no-match case; every other result hides it.
                tvNoDataAvailableDevice.setVisibility(View.VISIBLE);
            } else
                tvNoDataAvailableDevice.setVisibility(View.GONE);
        });
    }

    /**
     * Left empty because TextWatcher requires all three callbacks, and filtering is done in
     * onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onProjectFilterSelected(int position) {
        ProjectFilterItem projectFilterItem = projectFilterAdapter.getItem(position);
        // The chosen project goes into the session, where refreshDevices reads it for the request.
        getSessionHelper().setProjectId(projectFilterItem.getProjectId());

        refreshDevices();
        panelProjectFilter.setVisibility(View.INVISIBLE);
    }
}
