/*
 * Runs the form that registers a tracking device and its vehicle, and gathers the choices the save
 * call sends. onCreate wires each spinner and the model field to an adapter, then loads one
 * combined reseller record, the time zones and the projects. That record fills the device and
 * vehicle model lists and either fixes the reseller and company from the account type or shows
 * their dropdowns. Picking a reseller loads companies, device models and themes, and picking a
 * company loads branches and users. Picking a device model loads port rows into a bottom sheet.
 * The chosen ids live in fields that onClick validates and posts.
 */
package com.taltator.flitrack.vts.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.remote.DashboardResponse;
import com.app.network.api.response.DataCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import butterknife.ButterKnife;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.PortAllocationAdapter;
import com.taltator.flitrack.vts.adapters.ModelSuggestionAdapter;
import com.taltator.flitrack.vts.adapters.SpinnerAdapter;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.extra.NetworkUtils;
import com.taltator.flitrack.vts.models.AddDeviceSpinnerItem;
import com.taltator.flitrack.vts.models.PortAllocationItem;
import com.taltator.flitrack.vts.models.ProjectFilterItem;
import com.taltator.flitrack.vts.models.TimeZoneBean;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.LockableBottomSheetBehavior;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the listener for spinner selections, clicks, suggestion clicks, text
 * changes and focus changes, so each callback tells its sources apart by view id or handles only
 * the one view it is registered on.
 */
public class AddDeviceActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener, View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher, View.OnFocusChangeListener {

    /**
     * onCreate pairs each spinner with one SpinnerAdapter field below, and getSelectedValue relies
     * on that pairing by view id.
     */
    AppCompatSpinner spReseller, spCompany, spBranch, spUser, spUserGroup,
            spVehicleModel, spProjectClassification, spTimeZone, spTheme;
    /**
     * Typed text alone does not count as a choice: save and the port button both compare this
     * field's text with deviceModelName, which only a picked suggestion sets.
     */
    AppCompatAutoCompleteTextView actDeviceModel;
    AppCompatEditText edMobileNumber, edSimNumber, edImei;
    /**
     * Visibility here also carries state, because onClick checks whether panelReseller and
     * panelCompany are shown to decide whether their spinners must be validated.
     */
    ViewGroup panelReseller, panelCompany, panelCompanyName, panelBranchName, panelAddUser, panelExpireDate;
    LinearLayout panelProject;
    PasswordEditText edCompany, edBranch, edLoginId, edPassword, edReTypePassword, edExpireDate, edVehicleNumber;
    Toolbar tbPortAllocation, toolbar;
    Button btnPort, btnCancel;
    ImageView imgBlur, imgSelectPort;
    RecyclerView rvPortAllocation;
    NestedScrollView scrollView;
    AppCompatCheckBox chVehicleLicence;

    /**
     * The reseller, company, branch, user and vehicle model lists start with a Select item of id
     * 0, and the company and branch lists also carry an Add new item of id 0; the theme, time
     * zone, project and device model lists have no such entry.
     */
    private SpinnerAdapter resellerAdapter, branchAdapter, companyAdapter,
            userGroupAdapter, vehicleModelAdapter, timeZoneAdapter, projectAdapter, themeAdapter,  userAdapter;
    private ModelSuggestionAdapter deviceModelAdapter;

    /**
     * resellerId starts from the session and is later replaced by the first reseller in the
     * combined record or by the reseller spinner; deviceModelName holds the last picked
     * suggestion's name and stays empty until one is picked.
     */
    private String resellerId, deviceModelName;
    /**
     * Ids read from the selections and sent to the save call as they stand; each stays 0 until a
     * matching selection or load sets it.
     */
    private int userId, companyId, branchId, userGroupId, vehicleModelId, deviceModelId, themeId;

    private PortAllocationAdapter portAdapter;

    /**
     * Rows from the last port specification load. The port button opens the sheet only when this
     * list is non-empty, and emptying the device model field clears it.
     */
    private ArrayList<PortAllocationItem> portItems;
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * apiDateFormat produces the expireDate value sent to the server with the time fixed at
     * midnight, while displayDateFormat follows the session's date pattern for the visible field.
     */
    private SimpleDateFormat displayDateFormat, apiDateFormat;
    private Calendar calendar;
    /**
     * expireDate stays null until a date is picked, and unchecking the licence box sets it back to
     * null; languageCode is updated from each save response.
     */
    private String expireDate, languageCode = "en";;

    private Context context;
    /**
     * Wires views to adapters and listeners, then loads reseller details and time zones if
     * connected, or shows a message and closes if not. Adapters must be attached before any load
     * fills them. Spinner selection listeners are not attached here but in loadResellerDetails,
     * once its response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_activity);
        context = this;
        ButterKnife.bind(this);
        calendar = ScreenHelper.getCalendar(this);
        deviceModelName = "";
        calendar = ScreenHelper.getCalendar(this);
        // The pattern has a literal 00:00:00 time part, so whatever day is picked is sent at
        // midnight in the format's zone.
        apiDateFormat = ScreenHelper.createDateFormat(this, "yyyy-MM-dd 00:00:00");
        displayDateFormat = ScreenHelper.createDateFormat(this, getSession().getDateFormat());
        // A peek height of 0 hides the sheet completely when collapsed, so it only appears when
        // expanded.
        bottomSheetBehavior = BottomSheetBehavior.from((findViewById(R.id.view_port_specification)));
        bottomSheetBehavior.setPeekHeight(0);
        // SheetCallback switches the toolbar and blur overlay with the sheet state and refreshes
        // the port count on collapse.
        bottomSheetBehavior.setBottomSheetCallback(new SheetCallback());

        tbPortAllocation.setTitle(getString(R.string.port_specification));
        setupToolbar();
        enableHomeButton();
        setToolbarSubtitle(getString(R.string.add_device));
        resellerAdapter = new SpinnerAdapter(this);
        branchAdapter = new SpinnerAdapter(this);
        companyAdapter = new SpinnerAdapter(this);
        themeAdapter = new SpinnerAdapter(this);
        userAdapter = new SpinnerAdapter(this);
        userGroupAdapter = new SpinnerAdapter(this);
        vehicleModelAdapter = new SpinnerAdapter(this);
        timeZoneAdapter = new SpinnerAdapter(this);
        projectAdapter = new SpinnerAdapter(this);
        deviceModelAdapter = new ModelSuggestionAdapter(this);
        portAdapter = new PortAllocationAdapter(this, false);
        portItems = new ArrayList<>();
        spReseller.setAdapter(resellerAdapter);
        spCompany.setAdapter(companyAdapter);
        spBranch.setAdapter(branchAdapter);
        spUser.setAdapter(userAdapter);
        spTheme.setAdapter(themeAdapter);
        spTimeZone.setAdapter(timeZoneAdapter);
        spUserGroup.setAdapter(userGroupAdapter);
        spVehicleModel.setAdapter(vehicleModelAdapter);
        // Suggestions filter from the first typed character.
        actDeviceModel.setThreshold(1);
        actDeviceModel.setAdapter(deviceModelAdapter);
        spProjectClassification.setAdapter(projectAdapter);
        rvPortAllocation.setAdapter(portAdapter);
        findViewById(R.id.btn_save).setOnClickListener(this);
        // The text watcher clears the ports when the field is emptied, and the focus listener
        // opens the dropdown.
        actDeviceModel.addTextChangedListener(this);
        actDeviceModel.setOnFocusChangeListener(this);
        Log.e("AddDevice", getSession().getResellerId() + "  : ResellerId");
        resellerId = getSession().getResellerId();
        // The port button starts with a count of 0 before any device model is picked.
        updatePortButton(0);
        if (isConnected()){

            loadResellerDetails();
            loadTimeZones();
        }else {
            showMessage(getString(R.string.no_internet));
            finish();
        }
        // Sets the session project id to the same value that onDestroy and every save outcome
        // restore; loadProjects may overwrite it when only one project comes back.
        getSession().setProjectId("16");
        loadProjects();

    }

    // Load Company details
    private void loadCompanies(){
        // Requests the companies of the current resellerId and passes the raw data array, as JSON
        // text, to populateCompanies, which rebuilds the spinner list with its Select and Add new
        // entries.
        setProgressVisible(true);
        getViewModel().getResellerCompanies("getCompany", getSession().getUserId(), String.valueOf(resellerId))
                .enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                        try {
                            // Progress is hidden before the body is read, so a parse error in the
                            // lines below cannot leave it showing.
                            setProgressVisible(false);
                            DashboardResponse listResponse = response.body();
                            // Retrofit returns a null body for non-2xx responses; that case and a
                            // non-SUCCESS status both show the generic server message.
                            if (listResponse != null){
                                if (listResponse.status.equals("SUCCESS")){
                                    String companyData = listResponse.data.toString();
                                    populateCompanies(companyData);
                                }else showMessage(getString(R.string.oops_something_wrong_server));
                            }else showMessage(getString(R.string.oops_something_wrong_server));
                        }catch (Exception e){
                            // Parse errors here are only logged, with no message shown, unlike the
                            // other loaders.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {
                        setProgressVisible(false);
                        showMessage(getString(R.string.oops_something_wrong_server));
                    }
                });
    }

    // Load device models using getGPSDeviceModel api
    private void loadGpsDeviceModels(){
        setProgressVisible(true);
        // Runs after a reseller pick; populateDeviceModels replaces the suggestions and empties
        // any typed model text.
        getViewModel().getGpsDeviceModels("getGPSDeviceModel", resellerId)
                .enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                        setProgressVisible(false);
                        try {
                            DashboardResponse listResponse = response.body();
                            if (listResponse != null) {
                                if (listResponse.status.equals("SUCCESS")) {
                                    String deviceModelData = listResponse.data.toString();
                                    populateDeviceModels(deviceModelData);
                                } else
                                    showMessage(getString(R.string.oops_something_wrong_server));
                            } else showMessage(getString(R.string.oops_something_wrong_server));

                        } catch (Exception e) {
                            showMessage("error");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {
                        setProgressVisible(false);
                        showMessage(getString(R.string.oops_something_wrong_server));
                    }
                });
    }

    // Load reseller details using getGpsDeviceResellerDeviceModelVehicleModel
    private void loadResellerDetails() {
        setProgressVisible(true);
        // Fetches one combined record whose first element holds JSON arrays for device models,
        // resellers, vehicle models and companies. The Observable is subscribed on the io
        // scheduler and delivers on the main thread, and its Disposable is handed to
        // addDisposable. The string and numeric arguments are passed exactly as the endpoint takes
        // them.
        getViewModel().getResellerDeviceModelVehicleModel("getGpsDeviceResellerDeviceModelVehicleModel", getSession().getUserId(), getSession().getResellerId(), "Open", "1131", "Detail", 0, getSession().getAppLanguage())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DashboardResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Handing the subscription to addDisposable lets the base activity keep
                        // track of it.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(DashboardResponse listResponse) {
                        setProgressVisible(false);
                        try {
                            if (listResponse != null){
                                if (listResponse.status.equals("SUCCESS")){

                                    // With an empty data array nothing is filled, but the
                                    // listeners at the end of this method are still attached.
                                    if (listResponse.data.size() > 0){
                                        JsonObject jsonObject = listResponse.data.get(0);
                                        // JsonElement.toString gives the element's JSON text for
                                        // the org.json parsing in the populate methods. If a key
                                        // is absent, Gson's get returns null and the toString call
                                        // throws into the catch below, skipping the rest of this
                                        // setup.
                                        String deviceModelData = jsonObject.get("DEVICEMODELDATA").toString();
                                        String resellerData = jsonObject.get("RESELLERDATA").toString();
                                        String vehicleModelData = jsonObject.get("VEHICLEMODELDATA").toString();
                                        String companyData = jsonObject.get("COMPANYDATA").toString();

                                        // Populate device models and vehicle models
                                        populateDeviceModels(deviceModelData);
                                        // Device and vehicle models fill for every account type,
                                        // before the reseller and company branches run.
                                        populateVehicleModels(vehicleModelData);

                                        if (resellerData != null){
                                            // Check If usertype is reseller or company admin.. if yes then no need to populate any values..
                                            if (getSession().getUserType().equals("reseller") || getSession().getUserType().equals("company admin") ){
                                                // get the first Reseller object from resellers json string
                                                JSONObject reseller = new JSONArray(resellerData).getJSONObject(0);
                                                // Replaces the session-derived id with the server's,
                                                // so loadThemes and a later loadUsers use this
                                                // value.
                                                resellerId = reseller.getString("RESELLERID");
                                                loadThemes();
                                            }else {
                                                panelReseller.setVisibility(View.VISIBLE);
                                                panelCompany.setVisibility(View.VISIBLE);
                                                // The list gets a Select entry at position 0, and
                                                // the save check rejects that entry while the panel
                                                // is visible.
                                                populateResellers(resellerData);
                                            }

                                        }

                                        // Company data
                                        if (companyData != null){
                                            // If user is Company admin then no need to show Company dropdown, set companyId
                                            if (getSession().getUserType().equals("company admin")){
                                                // A company admin's company is fixed to the first
                                                // COMPANYDATA entry, so branches and users load
                                                // directly instead of through a company pick.
                                                JSONObject company = new JSONArray(companyData).getJSONObject(0);
                                                companyId = company.getInt("COMPANYID");
                                                loadLocations();
                                                loadUsers();
                                            }else{
                                                // Every other account type chooses a company from
                                                // the dropdown, whose Add new entry lets a new
                                                // company be named.
                                                panelCompany.setVisibility(View.VISIBLE);
                                                populateCompanies(companyData);
                                            }
                                        }
                                    }
                                }else showMessage(getString(R.string.oops_something_wrong_server));
                            }else showMessage(getString(R.string.oops_something_wrong_server));
                        }catch (Exception e){
                            // The stack trace and a short "error" message are the only reports;
                            // fields already set before the throw keep their values.
                            e.printStackTrace();
                            showMessage("error");
                        }
                        // Register the spinner listeners
                        spReseller.setOnItemSelectedListener(AddDeviceActivity.this);
                        // Listeners are attached once a response arrives, whether or not it was
                        // SUCCESS, so the cascade in onItemSelected starts only then. Time zone
                        // and project are not listened to here and are read from their spinners at
                        // save time.
                        spCompany.setOnItemSelectedListener(AddDeviceActivity.this);
                        spBranch.setOnItemSelectedListener(AddDeviceActivity.this);
                        spUser.setOnItemSelectedListener(AddDeviceActivity.this);
                        spTheme.setOnItemSelectedListener(AddDeviceActivity.this);
                        spUserGroup.setOnItemSelectedListener(AddDeviceActivity.this);
                        spVehicleModel.setOnItemSelectedListener(AddDeviceActivity.this);

                        // Register the AutoCompleteView listeners
                        actDeviceModel.setOnItemClickListener(AddDeviceActivity.this);
                        // Suggestion clicks go to onItemClick, which records the model and loads
                        // its ports.
                        actDeviceModel.setOnClickListener(AddDeviceActivity.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After onError the spinner and suggestion listeners are not attached,
                        // because that happens only in onNext.
                        setProgressVisible(false);
                        showMessage(getString(R.string.oops_something_wrong_server));

                    }

                    @Override
                    public void onComplete() {setProgressVisible(false);}
                });

    }

    // Populate Locations
    // Parameter: ( "getLocation", companyId)
    private void loadLocations() {
        // Fills the branch spinner for the current companyId. This loader never shows the progress
        // indicator, so it never hides it either.
        getViewModel().getLocations("getLocation", companyId).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                try {
                    DashboardResponse listResponse = response.body();
                    if (listResponse != null) {
                        if (listResponse.status.equals("SUCCESS")) {
                            ArrayList<AddDeviceSpinnerItem> items = new ArrayList<>();
                            // Select and Add new both use id 0, so server locations start at
                            // position 2; onItemSelected tells the two fixed entries apart by
                            // name, not id.
                            items.add(new AddDeviceSpinnerItem(0,
                                    getResources().getString(R.string.select)));
                            items.add(new AddDeviceSpinnerItem(0,
                                    getResources().getString(R.string.add_new)));
                            if (listResponse.data.size() > 0){
                                for (int i = 0; i < listResponse.data.size(); i++){
                                    JsonObject object = listResponse.data.get(i);
                                    int id = object.get("LOCATIONID").getAsInt();
                                    String name = object.get("LOCATIONNAME").getAsString();
                                    items.add(new AddDeviceSpinnerItem(id, name));
                                }
                            }
                            // The list is replaced even when no locations come back, leaving only
                            // the two fixed entries.
                            branchAdapter.setItems(items);
                        } else showMessage(getString(R.string.oops_something_wrong_server));
                    } else showMessage(getString(R.string.oops_something_wrong_server));
                } catch (Exception e) {
                    showMessage("error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {

                showMessage(getString(R.string.oops_something_wrong_server));
            }
        });
    }

    // Populate Users using getUsers api call
    // Params: resellerId, companyId, branchId
    private void loadUsers(){
        try {
            // Sends the resellerId, companyId and branchId fields as they stand at call time.
            getViewModel().getUsers("getUsers", resellerId, companyId, branchId)
                    .enqueue(new Callback<DashboardResponse>() {
                        @Override
                        public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                            try {
                                DashboardResponse userResponse = response.body();
                                if (userResponse!=null){
                                    if (userResponse.status.equals("SUCCESS")) {
                                        ArrayList<AddDeviceSpinnerItem> userList =new ArrayList<>();
                                        // The leading Select item has id 0, and onItemSelected
                                        // also maps it back to userId 0 by name.
                                        userList.add(new AddDeviceSpinnerItem(0, getString(R.string.select)));
                                        for (int i = 0; i < userResponse.data.size(); i++){
                                            JsonObject userObj = userResponse.data.get(i);
                                            userList.add(new AddDeviceSpinnerItem(userObj.get("USERID").getAsInt(), userObj.get("USERNAME").getAsString()));
                                        }
                                        userAdapter.setItems(userList);
                                    }else showMessage(getString(R.string.oops_something_wrong_server));
                                }else showMessage(getString(R.string.oops_something_wrong_server));
                            }catch (Exception e){
                                showMessage("error");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<DashboardResponse> call, Throwable t) {
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    });
        }catch (Exception e ){
            // Only catches errors raised while building or enqueueing the request; errors while
            // reading the response are caught inside onResponse.
            e.printStackTrace();
        }
    }

    // Populate User Theme getVTSTheme api call
    // Param > resellerId
    private void loadThemes() {
        // Themes have no placeholder entry, so the first theme becomes the spinner's first item
        // once set.
        getViewModel().getThemes("getVTSTheme", resellerId).enqueue(new Callback<DashboardResponse>() {

            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                try {
                    DashboardResponse themeResponse = response.body();
                    if (themeResponse != null) {
                        if (themeResponse.status.equals("SUCCESS")) {
                            ArrayList<AddDeviceSpinnerItem> list = new ArrayList<>();
                            // When no themes come back the adapter keeps its previous items,
                            // unlike the branch and user lists, which are always replaced.
                            if (themeResponse.data.size() > 0) {
                                for (int i = 0; i < themeResponse.data.size(); i++) {
                                    JsonObject themeObj = themeResponse.data.get(i);
                                    int id = themeObj.get("THEMEID").getAsInt();
                                    String name = themeObj.get("THEMENAME").getAsString();
                                    list.add(new AddDeviceSpinnerItem(id, name));
                                }
                                themeAdapter.setItems(list);
                            }
                        } else showMessage(getString(R.string.oops_something_wrong_server));
                    } else showMessage(getString(R.string.oops_something_wrong_server));
                } catch (Exception e) {
                    showMessage("error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                showMessage(getString(R.string.oops_something_wrong_server));

            }
        });
    }


    //Return ItemName from spinner SpinnerAdapter.
    private String getSelectedValue(Spinner spinner, int position){
        // Picks the adapter by spinner id and returns the name at the given position, so callers
        // compare display text with the Select and Add new strings rather than ids.
        SpinnerAdapter spinnerAdapter = null;
        switch (spinner.getId()){
            case R.id.sp_reseller: spinnerAdapter = resellerAdapter; break;
            case R.id.sp_company: spinnerAdapter = companyAdapter; break;
            case R.id.sp_branch: spinnerAdapter = branchAdapter; break;
            case R.id.sp_project_clasification: spinnerAdapter = projectAdapter; break;
            case R.id.sp_user: spinnerAdapter = userAdapter; break;
            // Any id not listed above, including the vehicle model spinner, falls through to
            // vehicleModelAdapter.
            default: spinnerAdapter = vehicleModelAdapter; break;
        }
        return spinnerAdapter.getItem(position).getName();
    }

    // Select Placeholder like Select reseller , Select company ... in spinner
    private void selectPlaceholder(Spinner spinner) {
        // Selects the first item whose id is 0 and leaves the selection unchanged if none has that
        // id.
        SpinnerAdapter adapter = (SpinnerAdapter) spinner.getAdapter();
        ArrayList<AddDeviceSpinnerItem> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            // Placeholder/select item have id as 0.
            if (items.get(i).getId() == 0) {
                // For time zones the ids are timezone values, so the zone whose value is 0 is the
                // one selected.
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * The flag works in reverse: true sets the main toolbar to GONE and false shows it, which is
     * how it is hidden while the port sheet is expanded.
     */
    private void setToolbarVisible(boolean value){
        toolbar.setVisibility(value ? View.GONE : View.VISIBLE);
    }

    private void updatePortButton(int modificationsCount){
        String text = getString(R.string.port_specification);
        // Appends the count in parentheses to the port_specification text, so a count of 3 adds
        // "(3)".
        btnPort.setText(text.concat("(" + modificationsCount).concat(")"));
    }

    /**
     * Keeps the screen chrome in step with the port sheet: the toolbar hides and a dimming overlay
     * shows while the sheet is expanded, and the button count refreshes when the sheet collapses.
     */
    private class SheetCallback extends BottomSheetBehavior.BottomSheetCallback{

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState){

                // Expanded State
                case BottomSheetBehavior.STATE_EXPANDED:
                    setToolbarVisible(true);
                    // Fades the overlay in to 40% opacity over 250 ms behind the sheet.
                    imgBlur.animate().alpha(0.4f).setDuration(250).start();
                    imgBlur.setVisibility(View.VISIBLE);
                    // Locking applies only when the layout attaches the
                    // LockableBottomSheetBehavior subclass to the sheet view.
                    if (bottomSheetBehavior instanceof LockableBottomSheetBehavior){
                        ((LockableBottomSheetBehavior) bottomSheetBehavior).setLocked(true);
                    }
                    break;

                // Collapsed State
                case BottomSheetBehavior.STATE_COLLAPSED:
                    setToolbarVisible(false);
                    imgBlur.animate().alpha(0.4f).setDuration(250).start();
                    imgBlur.setVisibility(View.GONE);
                    // Recounts the rows the user changed, so the button reflects the edits made
                    // while the sheet was open.
                    updatePortButton(portAdapter.countModifiedPorts());
                    break;

                // A drag sets the state straight back to expanded, so the sheet cannot be swiped
                // shut; it closes through back or through onPortSheetClick.
                case BottomSheetBehavior.STATE_DRAGGING:
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    break;
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    }

    /**
     * Fetches the port specification rows for a device model. Each row becomes a
     * PortAllocationItem with its own choice list headed by Select with id 0, so a row with two
     * allocations offers three entries.
     */
    private void loadPortSpecifications(String deviceModelId){
        setProgressVisible(true);
        getViewModel().getPortSpecification("getPortSpecification", deviceModelId).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                // Progress is hidden first so that later parse errors cannot leave it on.
                setProgressVisible(false);
                try {
                    DashboardResponse listResponse = response.body();
                    if (listResponse!= null){
                        if (listResponse.status.equals("SUCCESS")){
                            // An empty result changes nothing, keeping any earlier rows and the
                            // sheet state as they were.
                            if (listResponse.data.size() > 0){
                                // The backing list and the adapter are cleared together before
                                // both are refilled from this response.
                                if (portItems.size() > 0){
                                    portItems.clear();
                                    portAdapter.clearItems();
                                }
                                for (int i = 0; i < listResponse.data.size(); i++){
                                    JsonObject object = listResponse.data.get(i);
                                    int id = object.get("MODELPORTSPECIFICATIONID").getAsInt();
                                    String name = object.get("PROPERTYNAME").getAsString();
                                    String category = object.get("PROPERTYCATEGORY").getAsString();

                                    // Specification ports
                                    ArrayList<AddDeviceSpinnerItem> itemsList = new ArrayList<>();
                                    itemsList.add(new AddDeviceSpinnerItem(0, getString(R.string.select)));
                                    // PORTALLOCATIONDATA must be a JSON array; any other type
                                    // makes getAsJsonArray throw into the catch below, skipping
                                    // the remaining rows.
                                    JsonArray data = object.get("PORTALLOCATIONDATA").getAsJsonArray();
                                    for (int j = 0; j < data.size(); j++) {
                                        JsonObject portObject = data.get(j).getAsJsonObject();
                                        int portId = portObject.get("PORTALLOCATIONID").getAsInt();
                                        String portName = portObject.get("PORTNAME").getAsString();

                                        // Combine both id && name for accessing id in the spinner adapter
                                        itemsList.add(new AddDeviceSpinnerItem(portId, portName));
                                    }
                                    portItems.add(new PortAllocationItem(id, name, category, itemsList));
                                }
                                // Passing true hides the main toolbar before the sheet expands
                                // over the screen.
                                setToolbarVisible(true);
                                portAdapter.setItems(portItems);
                                // Expanding triggers SheetCallback, which shows the overlay and
                                // locks the sheet if the lockable subclass is in use.
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }else showMessage(getString(R.string.oops_something_wrong_server));
                    }else showMessage(getString(R.string.oops_something_wrong_server));
                }catch (Exception e){
                    showMessage("error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                setProgressVisible(false);
                showMessage(getString(R.string.oops_something_wrong_server));
            }
        });
    }

    // Load details when Spinner item is selected
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.sp_reseller:
                // get resellerId
                resellerId = ""+ resellerAdapter.getItem(position).getId();
                String resellerName = resellerAdapter.getItem(position).getName();
                // The company, branch and user lists are cleared and set back to position 0, and
                // the user group list is emptied, before anything reloads, so children of the
                // previous reseller do not stay on screen.
                branchAdapter.clear();
                userAdapter.resetItems();
                companyAdapter.clear();
                spBranch.setSelection(0);
                spUser.setSelection(0);
                spCompany.setSelection(0);
                userGroupAdapter.clearAll();
                // Loads run only for a real reseller; choosing Select leaves the cleared lists as
                // they are.
                if (!resellerName.equals(getResources().getString(R.string.select))) {
                    if (NetworkUtils.isNetworkAvailable(context)){
                        loadCompanies();
                        loadGpsDeviceModels();
                        loadThemes();
                    }else {
                        ScreenHelper.showShortToast(context, getString(R.string.internet_connection_not_available));
                        // Position 0 is Select, so this re-enters the reseller case with the
                        // placeholder name and loads nothing.
                        spReseller.setSelection(0);
                    }
                }
                break;

            case R.id.sp_company:
                String companyName = companyAdapter.getItem(position).getName();
                // Select and Add new both carry id 0, so companyId becomes 0 for either.
                companyId = companyAdapter.getItem(position).getId();
                branchAdapter.clear();
                userAdapter.resetItems();
                spBranch.setSelection(0);
                spUser.setSelection(0);

                if (companyName.equalsIgnoreCase(getResources().getString(R.string.select))) {
                    panelCompanyName.setVisibility(View.GONE);
                } else if (companyName.equalsIgnoreCase(getResources().getString(R.string.add_new))) {
                    // Add new shows the company name field, whose text save sends as companyName.
                    panelCompanyName.setVisibility(View.VISIBLE);
                } else {
                    panelCompanyName.setVisibility(View.GONE);
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        loadLocations();
                        loadUsers();
                    }else {
                        ScreenHelper.showShortToast(context, getString(R.string.internet_connection_not_available));
                        // Returning to position 0 selects Select, which only hides the company
                        // name panel.
                        spCompany.setSelection(0);
                    }

                }
                break;

            case R.id.sp_branch:
                String branchName = branchAdapter.getItem(position).getName();
                // As with companies, both fixed entries give branchId 0.
                branchId = branchAdapter.getItem(position).getId();
                if (branchName.equalsIgnoreCase(getResources().getString(R.string.select))) {
                    spBranch.setSelection(0);
                    panelBranchName.setVisibility(View.GONE);
                } else if (branchName.equalsIgnoreCase(getResources().getString(R.string.add_new))) {
                    // Add new shows the branch name field, whose text save sends as branchName.
                    panelBranchName.setVisibility(View.VISIBLE);
                } else {
                    panelBranchName.setVisibility(View.GONE);
                }

                break;

            case R.id.sp_user:
                String userName = userAdapter.getItem(position).getName();
                if (userName.equalsIgnoreCase(getResources().getString(R.string.select))) {
                    // Select maps to 0 by name, which matches the placeholder's own id.
                    userId = 0;
                }else {
                    userId = userAdapter.getItem(position).getId();
                }
                break;

            // The user group, vehicle model and theme ids are stored as selected; none of them
            // triggers a load.
            case R.id.sp_user_group:
                userGroupId = userGroupAdapter.getItem(position).getId();
                break;

            case R.id.sp_vehicle_model:
                vehicleModelId = vehicleModelAdapter.getItem(position).getId();
                break;

            case R.id.sp_theme:
                themeId = themeAdapter.getItem(position).getId();
                break;

            case R.id.sp_project_clasification:
                getSession().setProjectId(""+projectAdapter.getItem(position).getId());
                break;

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    // Set the chosen device model and load its port specifications
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Without a connection no model is recorded and the field is cleared, which through
        // onTextChanged also empties the port list.
        if (isConnected()){
            AddDeviceSpinnerItem item = deviceModelAdapter.getItem(position);
            // Records the id and name of the suggestion at the clicked position; the name becomes
            // the value that save and the port button compare the field text against.
            deviceModelId = item.getId();
            actDeviceModel.setText(item.getName());
            // The name goes into the field first and then into deviceModelName, and the setText
            // above is non-empty, so onTextChanged does not clear anything.
            deviceModelName = item.getName();
            // Hide the keyboard
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Closes the soft keyboard so the port sheet, which opens after loading, is not
            // covered.
            manager.hideSoftInputFromWindow(actDeviceModel.getWindowToken(), 0);
            // Load port specifications
            loadPortSpecifications(String.valueOf(deviceModelId));
        }else {
            actDeviceModel.setText(null);
            showNetworkError();
        }

    }

    // Auto complete text view listener
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only an empty field acts: ports are dropped and the count is reset to 0. Partial edits
        // keep the loaded ports, but save and the port button reject text that no longer equals
        // deviceModelName.
        String text = s.toString();
        if (text.equals("")) {
            portAdapter.clearItems();
            portItems.clear();
            updatePortButton(0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Opens the suggestion dropdown on focus without waiting for a typed character.
            actDeviceModel.showDropDown();
        }
    }

    // Monitor BackPressed
    @Override
    public void onBackPressed() {
        // The keyboard is closed before anything else happens on back.
        ScreenHelper.hideKeyboard(this, edSimNumber);
        // Back first collapses an expanded port sheet, and SheetCallback then restores the toolbar
        // and refreshes the count; back only leaves the screen when the sheet is not expanded.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else {
            super.onBackPressed();
        }
    }

    // Set VehicleModelAdapter Items.
    private void populateVehicleModels(String vehicleModelData) {
        if (vehicleModelData != null){
            // The adapter is cleared before parsing, and the new items are handed over only after
            // the whole array parses, so one malformed entry leaves the spinner without the new
            // list.
            vehicleModelAdapter.clear();
            ArrayList<AddDeviceSpinnerItem> vehicleModelItems = new ArrayList<>();
            vehicleModelItems.add(new AddDeviceSpinnerItem(0, getResources().getString(R.string.select)));
            try {
                JSONArray vhlArray = new JSONArray(vehicleModelData);
                for (int i = 0; i < vhlArray.length(); i++){
                    JSONObject vhlObj = vhlArray.getJSONObject(i);
                    // Each entry needs a VEHICLEMODELID int and a VEHICLEMODEL string; if either
                    // is missing the exception skips setItems.
                    vehicleModelItems.add(new AddDeviceSpinnerItem(vhlObj.getInt("VEHICLEMODELID"), vhlObj.getString("VEHICLEMODEL")));
                }
                vehicleModelAdapter.setItems(vehicleModelItems);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // Set reseller items
    private void populateResellers(String resellerData) {
        // Setting reseller data
        ArrayList<AddDeviceSpinnerItem> resellerItems = new ArrayList<>();
        // Position 0 is Select, which the save check rejects while the reseller panel is visible.
        resellerItems.add(new AddDeviceSpinnerItem(0, getResources().getString(R.string.select)));
        try {
            // JSON that does not parse is only logged, and the adapter keeps its previous items.
            JSONArray rsArray = new JSONArray(resellerData);
            for (int i = 0; i < rsArray.length(); i++){
                JSONObject rsObj = rsArray.getJSONObject(i);
                resellerItems.add(new AddDeviceSpinnerItem(rsObj.getInt("RESELLERID"), rsObj.getString("RESELLERNAME")));
            }
            resellerAdapter.setItems(resellerItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set DeviceModels Items
    private void populateDeviceModels(String deviceModelData) {
        // Fills the autocomplete suggestions, which have no placeholder entry.
        if (deviceModelData != null){
            deviceModelAdapter.clear();
            ArrayList<AddDeviceSpinnerItem> deviceModelItems = new ArrayList<>();
            try {
                JSONArray dmArray = new JSONArray(deviceModelData);  // populate autocomplete suggestion
                deviceModelItems.clear();
                // Clearing a non-empty field fires onTextChanged with an empty string, which drops
                // the loaded ports and resets the count, so ports of a model from the previous
                // list are not kept.
                if(actDeviceModel.getText().length() > 0) actDeviceModel.setText(null);
                for (int i = 0; i < dmArray.length(); i++){
                    JSONObject dmObj = dmArray.getJSONObject(i);
                    deviceModelItems.add(new AddDeviceSpinnerItem(dmObj.getInt("DEVICEMODELID"), dmObj.getString("DEVICEMODEL")));
                }
                // The list is handed over only after every entry parses; a malformed entry leaves
                // the adapter as clear left it.
                deviceModelAdapter.setItems(deviceModelItems);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // Set CompanyDetails Items
    private void populateCompanies(String companyData) {
        // Setting company data
        ArrayList<AddDeviceSpinnerItem> companyItems = new ArrayList<>();
        companyItems.add(new AddDeviceSpinnerItem(0, getResources().getString(R.string.select)));
        // Like the branch list, Select and Add new both have id 0, and server companies start at
        // position 2.
        companyItems.add(new AddDeviceSpinnerItem(0, getResources().getString(R.string.add_new)));
        try {
            JSONArray cpArray = new JSONArray(companyData);
            for (int i = 0; i < cpArray.length(); i++){
                JSONObject cpObj = cpArray.getJSONObject(i);
                companyItems.add(new AddDeviceSpinnerItem(cpObj.getInt("COMPANYID"), cpObj.getString("COMPANYNAME")));
            }
            // On a parse error the adapter keeps its previous items.
            companyAdapter.setItems(companyItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cancel Button onclick
    public void onClickCancel() {
        finish();
    }

    // when user clicked on chkbox
    void onChekedVehicleLicence(CompoundButton compoundButton, boolean result){
        // Result true if checked and vice versa
        if (result) {
            // A checked box shows the expiry date row; save then requires that field to be
            // non-empty.
            panelExpireDate.setVisibility(View.VISIBLE);
        } else {
            // Unchecking discards the picked date, so save sends expireDate as null.
            expireDate = null;
            edExpireDate.setText(null);
            panelExpireDate.setVisibility(View.GONE);
            // A fresh calendar means the next picker opens on the ScreenHelper default instead of
            // the old pick.
            calendar = ScreenHelper.getCalendar(this);
        }
    }

    // Click on Expire Date
    void onClickExpireDate(View view){
        // The picker opens on the shared calendar's current fields, so after one pick it reopens
        // on that date.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar and DatePickerDialog both count months from 0, so month2 is used unchanged; the
        // same instant then feeds both the server format and the display format.
        DatePickerDialog dialog = new DatePickerDialog(this, (datePicker, year2, month2, day2) -> {
            calendar.set(Calendar.YEAR, year2);
            calendar.set(Calendar.MONTH, month2);
            calendar.set(Calendar.DATE, day2);
            expireDate = apiDateFormat.format(calendar.getTime());
            edExpireDate.setText(displayDateFormat.format(calendar.getTime()));
            Log.e("Seeeeee",expireDate);
        }, year, month, day);
        // The dialog itself handles the positive button so the chosen date is delivered
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), dialog);
        // A null listener makes Cancel only dismiss the dialog, leaving expireDate and the field
        // unchanged.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener)null);
        dialog.show();
    }

    // Check all the fields are valid
    // Api call to insert
    @Override
    public void onClick(View view) {
        // Checks run top-down and stop at the first failure: reseller and company when their
        // panels show, branch, new names, vehicle number, vehicle model, SIM, IMEI, device model
        // text, that the text matches the picked suggestion, then the expiry date if the box is
        // ticked. Any exception is logged and nothing is sent.
        try {
            if (view.getId() == R.id.btn_save){
                String message;
                // The reseller is checked only while its panel is visible, which depends on the
                // account type handled in loadResellerDetails.
                if (panelReseller.getVisibility() == View.VISIBLE
                        && getSelectedValue(spReseller, spReseller.getSelectedItemPosition()).equals(getResources().getString(R.string.select))){
                    message = getString(R.string.select_reseller);
                }else {
                    if (panelCompany.getVisibility() == View.VISIBLE){
                        // A company panel left on Select stops here with its own snackbar; Add new
                        // also needs the company name field to pass validateNotEmpty.
                        if (getSelectedValue(spCompany, spCompany.getSelectedItemPosition()).equals(getResources().getString(R.string.select))){
                            message = getString(R.string.select_company);
                            ScreenHelper.showSnackbar(view, message);
                            return;
                        } else if (getSelectedValue(spCompany, spCompany.getSelectedItemPosition()).equals(getResources().getString(R.string.add_new))
                                && !ScreenHelper.validateNotEmpty(edCompany, getString(R.string.enter_company_name), view))return;
                    }
                    // The branch is always checked, and Select keeps message for the snackbar at
                    // the end.
                    if (getSelectedValue(spBranch, spBranch.getSelectedItemPosition()).equals(getResources().getString(R.string.select))){
                        message = getString(R.string.select_branch);
                    }else {
                        // A failed check for a new branch name returns at once.
                        if (getSelectedValue(spBranch, spBranch.getSelectedItemPosition()).equals(getResources().getString(R.string.add_new))
                                && !ScreenHelper.validateNotEmpty(edBranch, getString(R.string.enter_branch_name), view)) return;
                        if (ScreenHelper.validateNotEmpty(edVehicleNumber, getString(R.string.enter_vehicle_number), view)){
                            // Vehicle model is matched by name against Select, because
                            // getSelectedValue falls back to the vehicle model adapter.
                            if (getSelectedValue(spVehicleModel, spVehicleModel.getSelectedItemPosition()).equals(getResources().getString(R.string.select))){
                                message = getString(R.string.select_vehicle_model);
                                ScreenHelper.showSnackbar(view, message);
                                return;
                            }else {
                                if (ScreenHelper.validateNotEmpty(edSimNumber, getString(R.string.enter_valid_sim_number), view)
                                        && ScreenHelper.validateNotEmpty(edImei, getString(R.string.enter_imei_number), view)
                                        && ScreenHelper.validateNotEmpty(actDeviceModel, getString(R.string.select_device_model), view)){
                                    // Rejects typed text that differs from the last picked
                                    // suggestion, even when that text names another model in the
                                    // list.
                                    if (!deviceModelName.equals(actDeviceModel.getText().toString().trim())){
                                        ScreenHelper.showShortToast(context,getString(R.string.select_device_model));
                                        return;
                                    }
                                    // With the licence box ticked, an empty expiry field blocks
                                    // the save.
                                    if (chVehicleLicence.isChecked()){
                                        if (edExpireDate.getText()
                                                .toString()
                                                .trim()
                                                .equals("")){
                                            showMessage(getString(R.string.select_expire_date));
                                            return;
                                        }
                                    }

                                    // These texts are read whatever the selections are, and the
                                    // server call receives them alongside the ids.
                                    String companyName = edCompany.getText()
                                            .toString()
                                            .trim();
                                    String branchName = edBranch.getText()
                                            .toString()
                                            .trim();
                                    String loginId = edLoginId.getText()
                                            .toString()
                                            .trim();
                                    String password = edPassword.getText()
                                            .toString()
                                            .trim();


                                    String mobile_number = edMobileNumber.getText()
                                            .toString()
                                            .trim();
                                    String vehicleNo = edVehicleNumber.getText()
                                            .toString()
                                            .trim();
                                    String simNumber = edSimNumber.getText()
                                            .toString()
                                            .trim();
                                    String imeiNumber = edImei.getText()
                                            .toString()
                                            .trim();
                                    // The time zone id is the selected item's id, that is the
                                    // timezone value set in loadTimeZones.
                                    String timezoneid = String.valueOf(timeZoneAdapter.getItem(spTimeZone.getSelectedItemPosition()).getId());

                                    // Set Project Id
                                    if (panelProject.getVisibility() == View.VISIBLE) {
                                        // With the project panel shown, the chosen project id
                                        // replaces the session value; otherwise the session keeps
                                        // the value from onCreate or from loadProjects'
                                        // single-project case.
                                        getSession().setProjectId(projectAdapter.getItem(spProjectClassification.getSelectedItemPosition()).getId() + "");
                                    }
                                    Log.e("project", getSession().getProjectId());
                                    // Clear the cached data.
                                    DataCache.instance = null;
                                    if (isConnected()){
                                        setProgressVisible(true);
                                        // Each id goes out as currently stored, so an optional
                                        // choice left unmade is sent as 0 and an unpicked expiry
                                        // as null. The port data is whatever
                                        // portAdapter.getPortDataJson returns at this moment, and
                                        // the trailing constants are passed as given.
                                        getViewModel().addDevice("setAddDeviceData", resellerId, companyId, companyName, branchId, branchName, userId, loginId, password, mobile_number, themeId, userGroupId, vehicleNo, vehicleModelId, simNumber, imeiNumber, deviceModelId,getSession().getProjectId(), expireDate, portAdapter.getPortDataJson(), timezoneid, "Insert", "1131", "Detail", 0, getSession().getAppLanguage()).enqueue(
                                                new Callback<DashboardResponse>() {
                                                    @Override
                                                    public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                                                        try {
                                                            // Progress is hidden before the body is read, so a
                                                            // parse error cannot leave it on.
                                                            setProgressVisible(false);
                                                            DashboardResponse deviceAddResponse = response.body();
                                                            if (deviceAddResponse != null) {
                                                                // languageCode keeps the last language reported by
                                                                // the server, starting from "en", and decides below
                                                                // whether errorMessage may replace message.
                                                                if (deviceAddResponse.language != null) {
                                                                    languageCode = deviceAddResponse.language;
                                                                }
                                                                // Success, rejection, an empty body and onFailure
                                                                // each reset the session project id and clear
                                                                // DataCache.instance, which puts the session back to
                                                                // the value set in onCreate.
                                                                if (deviceAddResponse.status.equals("SUCCESS")) {
                                                                    getSession().setProjectId("16");
                                                                    DataCache.instance = null;
                                                                    showMessage(AddDeviceActivity.this.getString(R.string.success));
                                                                    // The activity closes only on SUCCESS; any other
                                                                    // outcome leaves the form filled in for another try.
                                                                    AddDeviceActivity.this.finish();
                                                                } else {
                                                                    getSession().setProjectId("16");
                                                                    DataCache.instance = null;
                                                                    String message = deviceAddResponse.message;
                                                                    // The server's errorMessage replaces message only
                                                                    // when ScreenHelper.isLocaleAvailable accepts
                                                                    // languageCode and errorMessage is present.
                                                                    if (ScreenHelper.isLocaleAvailable(languageCode)) {
                                                                        if (deviceAddResponse.errorMessage != null) {
                                                                            message = deviceAddResponse.errorMessage;
                                                                        }
                                                                    }
                                                                    showMessage(message);
                                                                }
                                                            } else {
                                                                getSession().setProjectId("16");
                                                                DataCache.instance = null;
                                                                showMessage(getString(R.string.oops_something_wrong_server));
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<DashboardResponse> call, Throwable t) {
                                                        setProgressVisible(false);
                                                        showMessage(getString(R.string.oops_something_wrong_server));
                                                        getSession().setProjectId("16");
                                                        DataCache.instance = null;
                                                    }
                                                }
                                        );
                                        return;
                                    }
                                    // Offline at the last step, nothing is sent; the project id
                                    // set above stays in the session until onDestroy resets it.
                                    showNetworkError();
                                    return;
                                }
                                // Reached when the SIM, IMEI or device model text check fails,
                                // after those checks have handled their own feedback.
                                return;
                            }
                        }
                        // Reached when the vehicle number check fails.
                        return;
                    }
                }
                // Only the reseller and branch Select cases reach this snackbar, since every other
                // branch returns first.
                ScreenHelper.showSnackbar(view, message);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("e",e.getLocalizedMessage(),e);
        }

    }

    /**
     * Routes the port sheet controls. The overlay and close icon collapse the sheet and refresh
     * the count directly, the same work SheetCallback does on collapse.
     */
    void onPortSheetClick(View view){
        switch (view.getId()){
            case R.id.img_blur:
            case R.id.img_select_port:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                updatePortButton(portAdapter.countModifiedPorts());
                break;
            case R.id.btn_port_allocation:
                // Before any pick both values are empty strings, so this check passes and the
                // empty portItems list then shows the not-available toast.
                if (!deviceModelName.equals(actDeviceModel.getText()
                        .toString()
                        .trim())){
                    ScreenHelper.showShortToast(context, getString(R.string.select_device_model));
                    return;
                }
                // The sheet opens only when ports are loaded; expanding hands over to
                // SheetCallback.
                if (portItems.size() != 0) bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                else ScreenHelper.showShortToast(context, getString(R.string.device_model_data_not_available));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the screen pauses.
        ScreenHelper.hideKeyboard(this,edSimNumber);
    }

    @Override
    protected void onDestroy() {
        // Restores the session project id to the same value set in onCreate on every way out,
        // including back and cancel.
        getSession().setProjectId("16");
        super.onDestroy();
    }

    // Load Time Zone Data
    public void loadTimeZones() {
        if (isConnected()) {
            // Uses an RxJava Single subscribed on the io scheduler and delivered on the main
            // thread, with its Disposable handed to addDisposable.
            getViewModel().getTimeZoneData("getTimeZoneData")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse<ArrayList<TimeZoneBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onSuccess(ApiResponse<ArrayList<TimeZoneBean>> response) {
                            if (response.isSuccess()) {
                                ArrayList<AddDeviceSpinnerItem> zones = new ArrayList<>();
                                // An empty list leaves the adapter and selection as they were.
                                if (response.getData().size() > 0) {
                                    for (TimeZoneBean zoneBean : response.getData()) {
                                        // Each zone's id is its timezone value, which save later
                                        // sends as timezoneid.
                                        zones.add(new AddDeviceSpinnerItem(zoneBean.getTimezoneValue(), zoneBean.getTimezoneName()));
                                    }
                                    timeZoneAdapter.setItems(zones);
                                    // Selects the first zone whose value is 0, or keeps the
                                    // default position if there is none.
                                    selectPlaceholder(spTimeZone);
                                }
                            } else {
                                // A response that is not successful and a transport error both
                                // show the server error.
                                showServerError();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showServerError();
                        }
                    });
        } else showToast(getString(R.string.no_internet));
    }

    // Load All Project Data
    public void loadProjects() {
        // Decides whether a project must be chosen. One project is stored straight into the
        // session and its panel is hidden. Two or more fill the spinner and show the panel, so
        // save reads the choice. No projects or a non-SUCCESS status hide the panel and keep the
        // current id.
        if (isConnected()) {
            setProgressVisible(true);
            getViewModel()
                    .getVtsProjectData("getVTSProjectData", getSession().getUserId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<ArrayList<ProjectFilterItem>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(ApiResponse<ArrayList<ProjectFilterItem>> response) {
                            setProgressVisible(false);
                            if (response.getStatus().equals("SUCCESS") && response.getData().size() != 0) {
                                if (response.getData().size() == 1) {
                                    // A single project needs no choice, so its id is written to
                                    // the session at once.
                                    getSession().setProjectId(response.getData().get(0).getProjectId());
                                    panelProject.setVisibility(View.GONE);
                                } else {
                                    ArrayList<AddDeviceSpinnerItem> projects = new ArrayList<>();
                                    for (ProjectFilterItem item : response.getData()) {
                                        // String project ids are parsed to int for the spinner
                                        // items and turned back into strings at save time by
                                        // appending an empty string.
                                        projects.add(new AddDeviceSpinnerItem(Integer.parseInt(item.getProjectId()), item.getProjectName()));
                                    }
                                    projectAdapter.setItems(projects);
                                    panelProject.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // With the panel hidden, save does not read the project spinner.
                                panelProject.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error the panel keeps its laid-out visibility, and the session id
                            // stays as onCreate set it.
                            setProgressVisible(false);
                            showServerError();

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else showNetworkError();
    }

    public boolean onTouchDeviceModel(){
        // Posting defers showDropDown and requestFocus until the view's current event has been
        // handled.
        actDeviceModel.post(() -> {
            actDeviceModel.showDropDown();
            actDeviceModel.requestFocus();
        });
        // Returns false in every case.
        return false;
    }

}
