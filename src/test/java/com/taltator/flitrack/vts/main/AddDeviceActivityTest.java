/*
 * Checks AddDeviceActivity, whose reseller, company, branch and user spinners each load after the
 * choice above them. Setup waits for the first lists, and the helpers choose down that chain,
 * waiting after each choice for the lists below to fill. Choosing a device model from the
 * autocomplete suggestions expands the port sheet, and its ports are saved with the device. Tests
 * save a full device and read it back from the server through GpsDeviceTest helpers. They also
 * save a device under a new company and branch, and check that missing fields and a server refusal
 * keep the form open with nothing saved.
 */
package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.GpsDeviceTest;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.remote.DashboardResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import common.base.app.core.network.ApiClient;
import common.base.app.core.network.ApiService;

/**
 * Add Device for the DEMO user: the reseller, company, branch and user lists that follow each
 * other, the device model's port sheet, the save checks and the saved device.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest extends GpsDeviceTest {

    private AddDeviceActivity add;

    @Before
    public void openAddDevice() {
        // Waits for the reseller and time zone lists and for the project panel before any choice
        // is made.
        add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        idleUntil(() -> count(add, R.id.sp_reseller) > 1 && count(add, R.id.sp_time_zone) > 0
                && add.findViewById(R.id.panel_project).getVisibility() == View.VISIBLE);
        nextFrames();
    }

    /** Picks the reseller and waits for its companies, themes and device models. */
    private void chooseReseller(String name) {
        // Registered before the reseller is chosen, so both the emptying and the refill of the
        // model list are counted.
        AtomicInteger modelListChanges = new AtomicInteger();
        ((AutoCompleteTextView) add.findViewById(R.id.act_device_model)).getAdapter()
                .registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        modelListChanges.incrementAndGet();
                    }
                });
        // Choosing a reseller reloads the companies, themes and device models.
        select(add, R.id.sp_reseller, name);
        // the model list is emptied, then filled
        idleUntil(() -> count(add, R.id.sp_company) > 2 && count(add, R.id.sp_theme) > 0 && modelListChanges.get() >= 2);
    }

    /** Reseller, company and branch of a device of Demo Logistics, Bengaluru North. */
    private void chooseCompanyAndBranch() {
        chooseReseller("Demo Telematics");
        select(add, R.id.sp_company, "Demo Logistics Pvt Ltd");
        // Choosing a company loads its branches and users.
        idleUntil(() -> count(add, R.id.sp_branch) > 2 && count(add, R.id.sp_user) > 1);
        select(add, R.id.sp_branch, "Bengaluru North");
    }

    /** Types a model name and picks the suggestion, as the user would. */
    private void pickDeviceModel(String typed) {
        AutoCompleteTextView model = add.findViewById(R.id.act_device_model);
        // Focus is taken first so that setText filters the suggestions. Then the first suggestion
        // is chosen through performCompletion, which counts as a picked model, unlike text typed
        // alone.
        model.requestFocus();
        model.setText(typed);
        nextFrames();
        model.showDropDown();
        model.setListSelection(0);
        model.performCompletion();
    }

    private BottomSheetBehavior<View> portSheet() {
        return BottomSheetBehavior.from(add.findViewById(R.id.view_port_specification));
    }

    @Test
    public void deviceWithEveryFieldIsSavedAndListed() throws IOException {
        assertEquals(View.VISIBLE, add.findViewById(R.id.panel_reseller).getVisibility());
        chooseCompanyAndBranch();
        select(add, R.id.sp_user, "ravi");
        type(add, R.id.ed_login_id, "driver7");
        type(add, R.id.ed_password, "drive@7");
        type(add, R.id.ed_retype_password, "drive@7");
        type(add, R.id.ed_mobile_number, "9845066666");
        select(add, R.id.sp_theme, "Night");
        type(add, R.id.ed_vehicle_number, "KA01ZZ9999");
        select(add, R.id.sp_vehicle_model, "Tata Ace");
        type(add, R.id.ed_sim_number, "9845099999");
        type(add, R.id.ed_imei, "358480089999991");

        // A partial name is typed; the first suggestion it yields is saved as GT06N.
        pickDeviceModel("gt0");
        framesUntil(() -> portSheet().getState() == BottomSheetBehavior.STATE_EXPANDED);
        nextFrames();
        RecyclerView ports = add.findViewById(R.id.rv_port_allocation);
        // The chosen model has four ports, and Ignition is the first row.
        assertEquals(4, ports.getChildCount());
        ViewGroup ignition = (ViewGroup) ports.getChildAt(0);
        assertEquals("Ignition", ((TextView) ignition.findViewById(R.id.ch_property_name)).getText().toString());
        // Ticking the property and choosing spinner entry 2 allocates Ignition to the port saved
        // as DIN2.
        ignition.findViewById(R.id.ch_property_name).performClick();
        ((Spinner) ignition.findViewById(R.id.sp_port)).setSelection(2);
        nextFrames();
        // Confirming collapses the sheet, and the button then counts one allocated port, which is
        // saved as TOTALPORT 1.
        click(add, R.id.img_select_port);
        framesUntil(() -> portSheet().getState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertEquals("Port Specification(1)", ((Button) add.findViewById(R.id.btn_port_allocation)).getText().toString());

        select(add, R.id.sp_time_zone, "(GMT+05:30) India Standard Time");
        add.findViewById(R.id.ch_vehicle_licence).performClick();
        click(add, R.id.ed_expire_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March. The field shows 31-03-2027 and the
        // server keeps 2027-03-31 00:00:00.
        picker.updateDate(2027, 2, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextFrames();
        assertEquals("31-03-2027", ((TextView) add.findViewById(R.id.ed_expire_date)).getText().toString());

        click(add, R.id.btn_save);
        // Saving is asynchronous; the activity finishes when the server has accepted the device.
        idleUntil(add::isFinishing);

        assertEquals(add.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertEquals("16", AppPreferences.getInstance(add).getProjectId());
        List<String> shown = shownDevices(showDeviceList());
        // The new device is listed last, as number and vehicle model.
        assertEquals("KA01ZZ9999 - Tata Ace", shown.get(shown.size() - 1));
        JsonObject device = deviceOnServer("KA01ZZ9999");
        assertEquals("Demo Logistics Pvt Ltd", device.get("COMPANY").getAsString());
        assertEquals("Bengaluru North", device.get("LOCATION").getAsString());
        assertEquals("GT06N", device.get("DEVICEMODEL").getAsString());
        assertEquals("358480089999991", device.get("IMEINUMBER").getAsString());
        assertEquals("9845099999", device.get("SIMNUMBER").getAsString());
        assertEquals("(GMT+05:30) India Standard Time", device.get("TIMEZONE").getAsString());
        assertEquals("2027-03-31 00:00:00", device.get("EXPIREDATE").getAsString());
        assertEquals("1", device.get("TOTALPORT").getAsString());
        JsonObject port = device.getAsJsonArray("PORTSPECIFICATION").get(0).getAsJsonObject();
        assertEquals("Ignition", port.get("PROPERTYNAME").getAsString());
        assertEquals("DIN2", port.get("PORTNAME").getAsString());
        // the new login is a user of the company
        DashboardResponse users = ApiClient.getInstance(add).create(ApiService.class)
                .getUsers("getUsers", "1", 1, 11).execute().body();
        assertEquals("driver7", users.data.get(users.data.size() - 1).get("USERNAME").getAsString());
    }

    @Test
    public void newCompanyAndBranchAreAddedByName() throws IOException {
        chooseReseller("South Track Resellers");
        // The add_new entry reveals a name field, and the typed company name is saved in place of
        // a listed one.
        select(add, R.id.sp_company, add.getString(R.string.add_new));
        assertEquals(View.VISIBLE, add.findViewById(R.id.panel_company_name).getVisibility());
        type(add, R.id.ed_company, "Metro Movers");
        select(add, R.id.sp_branch, add.getString(R.string.add_new));
        type(add, R.id.ed_branch, "Whitefield");
        type(add, R.id.ed_vehicle_number, "KA53AA0001");
        select(add, R.id.sp_vehicle_model, "Maruti Suzuki Dzire");
        type(add, R.id.ed_sim_number, "9845011111");
        type(add, R.id.ed_imei, "358480081111111");
        pickDeviceModel("TK1");
        framesUntil(() -> portSheet().getState() == BottomSheetBehavior.STATE_EXPANDED);
        // Closing the sheet through img_blur allocates no port, so TOTALPORT is 0.
        click(add, R.id.img_blur);

        click(add, R.id.btn_save);
        idleUntil(add::isFinishing);

        JsonObject device = deviceOnServer("KA53AA0001");
        assertEquals("Metro Movers", device.get("COMPANY").getAsString());
        assertEquals("Whitefield", device.get("LOCATION").getAsString());
        assertEquals("0", device.get("TOTALPORT").getAsString());
    }

    @Test
    public void missingVehicleNumberOrUnpickedModelStopsTheSave() throws IOException {
        int before = devicesOnServer().size();
        chooseCompanyAndBranch();
        // With no vehicle number, the save is stopped by a snackbar before any other check.
        click(add, R.id.btn_save);
        assertEquals(add.getString(R.string.enter_vehicle_number), snackbarText(add));

        type(add, R.id.ed_vehicle_number, "KA01ZZ9999");
        select(add, R.id.sp_vehicle_model, "Tata Ace");
        type(add, R.id.ed_sim_number, "9845099999");
        type(add, R.id.ed_imei, "358480089999991");
        // typed, not picked from the suggestions
        type(add, R.id.act_device_model, "GT06N");
        click(add, R.id.btn_save);
        // Text typed into the model field without picking a suggestion is refused with a toast.
        assertEquals(add.getString(R.string.select_device_model), ShadowToast.getTextOfLatestToast());

        nextFrames();
        assertFalse(add.isFinishing());
        // Neither attempt reached the server: the device count is unchanged and the vehicle is
        // absent.
        assertEquals(before, devicesOnServer().size());
        assertNull(deviceOnServer("KA01ZZ9999"));
    }

    @Test
    public void serverRefusalIsShownAndTheFormStays() throws IOException {
        chooseCompanyAndBranch();
        type(add, R.id.ed_vehicle_number, "KA01ZZ9999");
        select(add, R.id.sp_vehicle_model, "Tata Ace");
        type(add, R.id.ed_sim_number, "9845099999");
        // the IMEI of KA01AB1234's device
        type(add, R.id.ed_imei, "358480081234561");
        pickDeviceModel("GT06");
        framesUntil(() -> portSheet().getState() == BottomSheetBehavior.STATE_EXPANDED);
        // Closes the sheet without allocating any port.
        click(add, R.id.img_select_port);

        click(add, R.id.btn_save);
        // The server's refusal text is shown as a toast, and the test waits for it because the
        // save is asynchronous.
        idleUntil(() -> "IMEI 358480081234561 is fitted to KA01AB1234".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(add.isFinishing());
        assertNull(deviceOnServer("KA01ZZ9999"));
    }
}
