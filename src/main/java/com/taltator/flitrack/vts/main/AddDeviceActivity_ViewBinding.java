/*
 * Butter Knife view binding for the Add Device screen. The constructor finds each view by ID in
 * source, casts it to its field's type and stores it on the target. For a view with a handler, it
 * also attaches a listener that calls the target's method and keeps the view in a private field.
 * unbind undoes both: it clears the target's view fields, then detaches each stored listener.
 * Build one instance per inflated layout and unbind it once; after that the handlers no longer
 * fire.
 */
package com.taltator.flitrack.vts.main;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

/**
 * Binds the Add Device form, its port sheet and their handlers: cancel, the licence box, the
 * expiry date field, the sheet's buttons and a touch on the device model box. A second unbind
 * throws.
 */
public class AddDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Set from construction until the first unbind, which nulls it before anything else so that a
   * second call fails at once.
   */
  private AddDeviceActivity target;

  /**
   * The views that carry listeners are kept here apart from the target's fields, so unbind can
   * still reach them after it has nulled those fields.
   */
  private View viewCancel;

  private View viewVehicleLicence;

  private View viewExpireDate;

  private View viewBlur;

  private View viewSelectPort;

  private View viewPortAllocation;

  private View viewDeviceModel;

  /**
   * source must be the inflated root that holds every ID below. A required lookup throws, naming
   * the field, when an ID is missing, and castView throws when the view has another type, so a
   * layout change fails here rather than later with a null field.
   */
  public AddDeviceActivity_ViewBinding(final AddDeviceActivity target, View source) {
    this.target = target;

    // Reused for each view that also gets a handler: it is found once, cast into the target's
    // field, then kept in one of the view fields for unbind.
    View view;
    target.spReseller = Utils.findRequiredViewAsType(source, R.id.sp_reseller, "field 'spReseller'", AppCompatSpinner.class);
    target.spCompany = Utils.findRequiredViewAsType(source, R.id.sp_company, "field 'spCompany'", AppCompatSpinner.class);
    target.spBranch = Utils.findRequiredViewAsType(source, R.id.sp_branch, "field 'spBranch'", AppCompatSpinner.class);
    target.spUser = Utils.findRequiredViewAsType(source, R.id.sp_user, "field 'spUser'", AppCompatSpinner.class);
    target.spUserGroup = Utils.findRequiredViewAsType(source, R.id.sp_user_group, "field 'spUserGroup'", AppCompatSpinner.class);
    target.spVehicleModel = Utils.findRequiredViewAsType(source, R.id.sp_vehicle_model, "field 'spVehicleModel'", AppCompatSpinner.class);
    target.spProjectClassification = Utils.findRequiredViewAsType(source, R.id.sp_project_clasification, "field 'spProjectClassification'", AppCompatSpinner.class);
    target.spTimeZone = Utils.findRequiredViewAsType(source, R.id.sp_time_zone, "field 'spTimeZone'", AppCompatSpinner.class);
    target.spTheme = Utils.findRequiredViewAsType(source, R.id.sp_theme, "field 'spTheme'", AppCompatSpinner.class);
    view = Utils.findRequiredView(source, R.id.act_device_model, "field 'actDeviceModel' and method 'onTouchDeviceModel'");
    target.actDeviceModel = Utils.castView(view, R.id.act_device_model, "field 'actDeviceModel'", AppCompatAutoCompleteTextView.class);
    viewDeviceModel = view;
    // onTouch returns the result of onTouchDeviceModel: true consumes the touch, so the text box's
    // own handling of it does not run; false lets it through.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchDeviceModel();
      }
    });
    target.edMobileNumber = Utils.findRequiredViewAsType(source, R.id.ed_mobile_number, "field 'edMobileNumber'", AppCompatEditText.class);
    target.edSimNumber = Utils.findRequiredViewAsType(source, R.id.ed_sim_number, "field 'edSimNumber'", AppCompatEditText.class);
    target.edImei = Utils.findRequiredViewAsType(source, R.id.ed_imei, "field 'edImei'", AppCompatEditText.class);
    target.panelReseller = Utils.findRequiredViewAsType(source, R.id.panel_reseller, "field 'panelReseller'", ViewGroup.class);
    target.panelCompany = Utils.findRequiredViewAsType(source, R.id.panel_company, "field 'panelCompany'", ViewGroup.class);
    target.panelCompanyName = Utils.findRequiredViewAsType(source, R.id.panel_company_name, "field 'panelCompanyName'", ViewGroup.class);
    target.panelBranchName = Utils.findRequiredViewAsType(source, R.id.panel_branch_name, "field 'panelBranchName'", ViewGroup.class);
    target.panelAddUser = Utils.findRequiredViewAsType(source, R.id.panel_add_user, "field 'panelAddUser'", ViewGroup.class);
    target.panelExpireDate = Utils.findRequiredViewAsType(source, R.id.panel_expire_date, "field 'panelExpireDate'", ViewGroup.class);
    target.panelProject = Utils.findRequiredViewAsType(source, R.id.panel_project, "field 'panelProject'", LinearLayout.class);
    target.edCompany = Utils.findRequiredViewAsType(source, R.id.ed_company, "field 'edCompany'", PasswordEditText.class);
    target.edBranch = Utils.findRequiredViewAsType(source, R.id.ed_branch, "field 'edBranch'", PasswordEditText.class);
    target.edLoginId = Utils.findRequiredViewAsType(source, R.id.ed_login_id, "field 'edLoginId'", PasswordEditText.class);
    target.edPassword = Utils.findRequiredViewAsType(source, R.id.ed_password, "field 'edPassword'", PasswordEditText.class);
    target.edReTypePassword = Utils.findRequiredViewAsType(source, R.id.ed_retype_password, "field 'edReTypePassword'", PasswordEditText.class);
    view = Utils.findRequiredView(source, R.id.ed_expire_date, "field 'edExpireDate' and method 'onClickExpireDate'");
    target.edExpireDate = Utils.castView(view, R.id.ed_expire_date, "field 'edExpireDate'", PasswordEditText.class);
    viewExpireDate = view;
    // After a debounced click, further debounced clicks are ignored until a reset posted to the
    // main thread has run, so a fast double tap calls onClickExpireDate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickExpireDate(v);
      }
    });
    target.edVehicleNumber = Utils.findRequiredViewAsType(source, R.id.ed_vehicle_number, "field 'edVehicleNumber'", PasswordEditText.class);
    target.tbPortAllocation = Utils.findRequiredViewAsType(source, R.id.tb_port_allocation, "field 'tbPortAllocation'", Toolbar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The port button, the blur image and the select-port image all call onPortSheetClick, which
    // gets the tapped view to tell them apart.
    view = Utils.findRequiredView(source, R.id.btn_port_allocation, "field 'btnPort' and method 'onPortSheetClick'");
    target.btnPort = Utils.castView(view, R.id.btn_port_allocation, "field 'btnPort'", Button.class);
    viewPortAllocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPortSheetClick(v);
      }
    });
    // onClickCancel takes no argument, so the tapped view is dropped here.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClickCancel'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_blur, "field 'imgBlur' and method 'onPortSheetClick'");
    target.imgBlur = Utils.castView(view, R.id.img_blur, "field 'imgBlur'", ImageView.class);
    viewBlur = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPortSheetClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_select_port, "field 'imgSelectPort' and method 'onPortSheetClick'");
    target.imgSelectPort = Utils.castView(view, R.id.img_select_port, "field 'imgSelectPort'", ImageView.class);
    viewSelectPort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPortSheetClick(v);
      }
    });
    target.rvPortAllocation = Utils.findRequiredViewAsType(source, R.id.rv_port_allocation, "field 'rvPortAllocation'", RecyclerView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    // A checked-change listener, unlike a click listener, also fires when code calls setChecked
    // with a new state, not only on taps.
    view = Utils.findRequiredView(source, R.id.ch_vehicle_licence, "field 'chVehicleLicence' and method 'onChekedVehicleLicence'");
    target.chVehicleLicence = Utils.castView(view, R.id.ch_vehicle_licence, "field 'chVehicleLicence'", AppCompatCheckBox.class);
    viewVehicleLicence = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onChekedVehicleLicence(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy is still needed below to clear the target's fields after this.target has been
    // nulled.
    AddDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these fields in the activity gets null.
    target.spReseller = null;
    target.spCompany = null;
    target.spBranch = null;
    target.spUser = null;
    target.spUserGroup = null;
    target.spVehicleModel = null;
    target.spProjectClassification = null;
    target.spTimeZone = null;
    target.spTheme = null;
    target.actDeviceModel = null;
    target.edMobileNumber = null;
    target.edSimNumber = null;
    target.edImei = null;
    target.panelReseller = null;
    target.panelCompany = null;
    target.panelCompanyName = null;
    target.panelBranchName = null;
    target.panelAddUser = null;
    target.panelExpireDate = null;
    target.panelProject = null;
    target.edCompany = null;
    target.edBranch = null;
    target.edLoginId = null;
    target.edPassword = null;
    target.edReTypePassword = null;
    target.edExpireDate = null;
    target.edVehicleNumber = null;
    target.tbPortAllocation = null;
    target.toolbar = null;
    target.btnPort = null;
    target.btnCancel = null;
    target.imgBlur = null;
    target.imgSelectPort = null;
    target.rvPortAllocation = null;
    target.scrollView = null;
    target.chVehicleLicence = null;

    // Listeners are removed before the references are dropped: each one holds target, so a
    // listener left on a view would keep the activity reachable from that view.
    viewDeviceModel.setOnTouchListener(null);
    viewDeviceModel = null;
    viewExpireDate.setOnClickListener(null);
    viewExpireDate = null;
    viewPortAllocation.setOnClickListener(null);
    viewPortAllocation = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewBlur.setOnClickListener(null);
    viewBlur = null;
    viewSelectPort.setOnClickListener(null);
    viewSelectPort = null;
    ((CompoundButton) viewVehicleLicence).setOnCheckedChangeListener(null);
    // Nulled last, like the other view fields, so this binding holds no view once unbind returns.
    viewVehicleLicence = null;
  }
}
