package com.taltator.flitrack.vts.main;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.PortAllocationAdapter;
import com.taltator.flitrack.vts.adapters.SpinnerAdapter;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.models.AddDeviceSpinnerItem;
import com.taltator.flitrack.vts.models.GpsDeviceItem;
import com.taltator.flitrack.vts.models.PortAllocationItem;
import com.taltator.flitrack.vts.models.TimeZoneBean;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.remote.DashboardResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.LockableBottomSheetBehavior;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits one device of the GPS device list (the "GpsDeviceItem" extra): vehicle number, SIM, IMEI,
 * time zone, licence expiry and the device's ports, with Add Device's checks, date picker and
 * port sheet. The port sheet starts with the device's ports ticked; save sends the changes to
 * setEditDeviceData.
 */
public class EditGpsDevice extends BaseActivity implements View.OnClickListener {

    /**
     * Required extra: every later step reads it without a null check. Its values and ids are read
     * here, never changed.
     */
    private GpsDeviceItem device;
    private PasswordEditText edVehicleNumber, edExpireDate;
    private AppCompatEditText edSimNumber, edImei;
    private AppCompatSpinner spTimeZone;
    private AppCompatCheckBox chVehicleLicence;
    private ViewGroup panelExpireDate;
    private Button btnPort;
    private View imgBlur;

    private SpinnerAdapter timeZoneAdapter;
    private PortAllocationAdapter portAdapter;
    /**
     * Filled once by loadPortSpecifications; while empty, the port button shows a toast instead of
     * the sheet.
     */
    private final ArrayList<PortAllocationItem> portItems = new ArrayList<>();
    private BottomSheetBehavior<View> bottomSheetBehavior;

    private SimpleDateFormat displayDateFormat, apiDateFormat;
    private Calendar calendar;
    /**
     * The expiry as sent to the API, in apiDateFormat's form; null when the box is unticked or no
     * date has been picked.
     */
    private String expireDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_gps_device);
        device = (GpsDeviceItem) getIntent().getSerializableExtra("GpsDeviceItem");
        setupToolbar();
        enableHomeButton();
        setToolbarSubtitle(getString(R.string.edit_device));

        edVehicleNumber = findViewById(R.id.ed_vehicle_number);
        edSimNumber = findViewById(R.id.ed_sim_number);
        edImei = findViewById(R.id.ed_imei);
        edExpireDate = findViewById(R.id.ed_expire_date);
        spTimeZone = findViewById(R.id.sp_time_zone);
        chVehicleLicence = findViewById(R.id.ch_vehicle_licence);
        panelExpireDate = findViewById(R.id.panel_expire_date);
        btnPort = findViewById(R.id.btn_port_allocation);
        imgBlur = findViewById(R.id.img_blur);
        ((Toolbar) findViewById(R.id.tb_port_allocation)).setTitle(getString(R.string.port_specification));
        // The sheet is moved only by the port button, the close image, the overlay and back.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.view_port_specification));
        // With peek height 0 the collapsed sheet is fully hidden.
        bottomSheetBehavior.setPeekHeight(0);
        ((LockableBottomSheetBehavior<View>) bottomSheetBehavior).setLocked(true);

        ((TextView) findViewById(R.id.tv_company)).setText(device.getCompany() + " - " + device.getLocation());
        ((TextView) findViewById(R.id.tv_device_model)).setText(device.getDeviceModel());
        edVehicleNumber.setText(device.getVehicleNo());
        edSimNumber.setText(device.getSimNumber());
        edImei.setText(device.getImeiNumber());

        // The time part is literal text, not pattern letters: format always writes 00:00:00
        // whatever the calendar's hour, and parse accepts only a stored time of exactly 00:00:00.
        apiDateFormat = ScreenHelper.createDateFormat(this, "yyyy-MM-dd 00:00:00");
        displayDateFormat = ScreenHelper.createDateFormat(this, getSession().getDateFormat());
        calendar = ScreenHelper.getCalendar(this);
        // An expiry that fails to parse is dropped: the box stays unticked, expireDate stays null
        // and saving sends no expiry.
        if (!TextUtils.isEmpty(device.getExpiryDate())) {
            try {
                calendar.setTime(apiDateFormat.parse(device.getExpiryDate()));
                // Formatted again rather than copied, so expireDate always has apiDateFormat's
                // form.
                expireDate = apiDateFormat.format(calendar.getTime());
                edExpireDate.setText(displayDateFormat.format(calendar.getTime()));
                chVehicleLicence.setChecked(true);
                panelExpireDate.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Attached after the stored expiry has ticked the box, so restoring it does not run this
        // listener.
        chVehicleLicence.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                panelExpireDate.setVisibility(View.VISIBLE);
            } else {
                expireDate = null;
                edExpireDate.setText(null);
                panelExpireDate.setVisibility(View.GONE);
                // A fresh calendar, so the next pick starts from ScreenHelper's default rather
                // than the cleared date.
                calendar = ScreenHelper.getCalendar(this);
            }
        });

        timeZoneAdapter = new SpinnerAdapter(this);
        spTimeZone.setAdapter(timeZoneAdapter);
        portAdapter = new PortAllocationAdapter(this, true);
        ((RecyclerView) findViewById(R.id.rv_port_allocation)).setAdapter(portAdapter);
        // Until the sheet is first closed, the button counts the device's total ports; parseInt
        // throws if the value is not a number.
        updatePortButton(Integer.parseInt(device.getTotalPort()));

        edExpireDate.setOnClickListener(this);
        btnPort.setOnClickListener(this);
        imgBlur.setOnClickListener(this);
        findViewById(R.id.img_select_port).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Both lists come from the server; without a connection the screen closes at once.
        if (isConnected()) {
            loadTimeZones();
            loadPortSpecifications();
        } else {
            showMessage(getString(R.string.no_internet));
            finish();
        }
    }

    /** The time zones, with the device's selected. */
    private void loadTimeZones() {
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
                            int selected = 0;
                            for (TimeZoneBean zone : response.getData()) {
                                // The index is taken before the add, so it is this zone's
                                // position; with no name match the first zone stays selected. The
                                // zone value becomes the item id that save sends.
                                if (zone.getTimezoneName().equals(device.getTimeZone())) selected = zones.size();
                                zones.add(new AddDeviceSpinnerItem(zone.getTimezoneValue(), zone.getTimezoneName()));
                            }
                            timeZoneAdapter.setItems(zones);
                            spTimeZone.setSelection(selected);
                        } else {
                            showServerError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showServerError();
                    }
                });
    }

    /**
     * The properties of the device's model, each with the port the device has given it (if any),
     * for the port sheet.
     */
    private void loadPortSpecifications() {
        setProgressVisible(true);
        getViewModel().getPortSpecification("getPortSpecification", device.getDeviceModelId()).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                setProgressVisible(false);
                DashboardResponse listResponse = response.body();
                if (listResponse == null || !listResponse.isSuccess()) {
                    showServerError();
                    return;
                }
                try {
                    // The device's current allocations, matched by MODELPORTSPECIFICATIONID; a
                    // value that is not such an array throws into the catch before any property is
                    // added.
                    JSONArray allocated = new JSONArray(device.getPortSpecifications());
                    for (JsonObject object : listResponse.data) {
                        int id = object.get("MODELPORTSPECIFICATIONID").getAsInt();
                        ArrayList<AddDeviceSpinnerItem> ports = new ArrayList<>();
                        // Entry 0, Select, stands for no port, so each list holds one more entry
                        // than PORTALLOCATIONDATA: three ports give four entries.
                        ports.add(new AddDeviceSpinnerItem(0, getString(R.string.select)));
                        JsonArray data = object.get("PORTALLOCATIONDATA").getAsJsonArray();
                        for (int j = 0; j < data.size(); j++) {
                            JsonObject port = data.get(j).getAsJsonObject();
                            ports.add(new AddDeviceSpinnerItem(port.get("PORTALLOCATIONID").getAsInt(), port.get("PORTNAME").getAsString()));
                        }
                        JSONObject current = null;
                        // No break, so if an id appears twice the last allocation wins.
                        for (int j = 0; j < allocated.length(); j++) {
                            if (allocated.getJSONObject(j).getInt("MODELPORTSPECIFICATIONID") == id) current = allocated.getJSONObject(j);
                        }
                        // A property with an allocation starts ticked with its port name and
                        // device-port id; one without gets an empty name and id 0.
                        portItems.add(new PortAllocationItem(id, object.get("PROPERTYNAME").getAsString(),
                                object.get("PROPERTYCATEGORY").getAsString(), ports, current != null,
                                current == null ? "" : current.getString("PORTNAME"),
                                current == null ? 0 : current.getInt("DEVICEPORTSPECIFICATIONID")));
                    }
                    // Set only after every property has been read; an error part-way shows the
                    // server error and leaves the adapter without items.
                    portAdapter.setItems(portItems);
                } catch (Exception e) {
                    e.printStackTrace();
                    showServerError();
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                setProgressVisible(false);
                showServerError();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_save) {
            save(view);
        } else if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.ed_expire_date) {
            pickExpireDate();
        } else if (id == R.id.btn_port_allocation) {
            // The sheet opens only once the port data has loaded.
            if (portItems.size() != 0) showPortSheet(true);
            else ScreenHelper.showShortToast(this, getString(R.string.device_model_data_not_available));
        } else if (id == R.id.img_blur || id == R.id.img_select_port) {
            showPortSheet(false);
        }
    }

    private void showPortSheet(boolean show) {
        bottomSheetBehavior.setState(show ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        imgBlur.setVisibility(show ? View.VISIBLE : View.GONE);
        // Only closing recounts: from then on the button shows the adapter's modified ports
        // instead of the device's total.
        if (!show) updatePortButton(portAdapter.countModifiedPorts());
    }

    private void updatePortButton(int count) {
        // The count goes in brackets after the label: three ports give "label(3)".
        btnPort.setText(getString(R.string.port_specification).concat("(" + count + ")"));
    }

    /** The same date picker as Add Device's: the API value is the day at 00:00:00. */
    private void pickExpireDate() {
        // DatePicker months are 0-based like Calendar's, so month is set as given.
        DatePickerDialog dialog = new DatePickerDialog(this, (picker, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);
            expireDate = apiDateFormat.format(calendar.getTime());
            edExpireDate.setText(displayDateFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The dialog is its own positive-button listener and passes the picked date to the
        // callback; the negative button only closes it.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /** Add Device's checks on the fields this screen has, then setEditDeviceData. */
    private void save(View view) {
        // The checks stop at the first empty field, so only one message shows at a time.
        if (!ScreenHelper.validateNotEmpty(edVehicleNumber, getString(R.string.enter_vehicle_number), view)
                || !ScreenHelper.validateNotEmpty(edSimNumber, getString(R.string.enter_valid_sim_number), view)
                || !ScreenHelper.validateNotEmpty(edImei, getString(R.string.enter_imei_number), view)) {
            return;
        }
        // A ticked box needs a date; an unticked box sends a null expiry.
        if (chVehicleLicence.isChecked() && edExpireDate.getText().toString().trim().equals("")) {
            showMessage(getString(R.string.select_expire_date));
            return;
        }
        if (!isConnected()) {
            showNetworkError();
            return;
        }
        // Without the time zone list the device keeps its zone.
        String timeZoneId = timeZoneAdapter.getCount() == 0 ? null
                : String.valueOf(timeZoneAdapter.getItem(spTimeZone.getSelectedItemPosition()).getId());
        setProgressVisible(true);
        // Field values are trimmed, so surrounding spaces are never sent.
        getViewModel().editDevice("setEditDeviceData", getSession().getUserId(), device.getGpsDeviceId(),
                edVehicleNumber.getText().toString().trim(), edSimNumber.getText().toString().trim(),
                edImei.getText().toString().trim(), expireDate, portAdapter.getPortDataJson(), timeZoneId,
                "Update", "1131", "Detail", 0, getSession().getAppLanguage()).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                setProgressVisible(false);
                DashboardResponse body = response.body();
                // A null body shows the server error; an unsuccessful reply shows the server's own
                // message, and the screen stays open for another try.
                if (body == null) {
                    showServerError();
                } else if (body.isSuccess()) {
                    showMessage(getString(R.string.success));
                    finish();
                } else {
                    showMessage(body.message);
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                setProgressVisible(false);
                showServerError();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open sheet first, which also recounts the ports, and leaves the screen
        // only when the sheet is closed.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            showPortSheet(false);
        } else {
            super.onBackPressed();
        }
    }
}
