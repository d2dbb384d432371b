/*
 * Binds the activity's view fields to the views in its layout by resource id and routes clicks on
 * five of them to the activity's onClick. The constructor looks up each required view, casts it to
 * the field's type and stores the clickable ones in its own fields. unbind later uses those stored
 * views to clear the listeners and nulls every field it set, after which the instance cannot be
 * unbound again.
 */
package com.taltator.flitrack.vts.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

public class ImmobilizeActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses null to detect a second call.
   */
  private ImmobilizeActivity target;

  /**
   * Each clickable view is kept so unbind can remove its listener.
   */
  private View viewBtnImb;

  private View viewImgImbHistory;

  private View viewImgCloseHistory;

  private View viewBtnSec;

  private View viewImgSecHistory;

  /**
   * Each required lookup fails with an exception naming the field if the id is missing or the view
   * has the wrong type, so a layout change shows up when the activity is created.
   */
  public ImmobilizeActivity_ViewBinding(final ImmobilizeActivity target, View source) {
    this.target = target;

    View view;
    target.panelHistory = Utils.findRequiredViewAsType(source, R.id.panel_history, "field 'panelHistory'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.img_close_history, "field 'imgHistory' and method 'onClick'");
    // The field named imgHistory is bound to the close icon's id img_close_history.
    target.imgHistory = Utils.castView(view, R.id.img_close_history, "field 'imgHistory'", ImageView.class);
    viewImgCloseHistory = view;
    // ButterKnife's debouncing listener ignores a click that comes while an earlier click is still
    // being dispatched, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_imb, "field 'btnImb' and method 'onClick'");
    target.btnImb = Utils.castView(view, R.id.btn_imb, "field 'btnImb'", Button.class);
    viewBtnImb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvImbInactive = Utils.findRequiredViewAsType(source, R.id.tv_imb_inactive, "field 'tvImbInactive'", TextView.class);
    target.tvImmobilize = Utils.findRequiredViewAsType(source, R.id.tv_immobilize, "field 'tvImmobilize'", TextView.class);
    target.tvImbLastSendCommand = Utils.findRequiredViewAsType(source, R.id.tv_imb_last_send_command, "field 'tvImbLastSendCommand'", TextView.class);
    target.tvImbMsg = Utils.findRequiredViewAsType(source, R.id.tv_imb_msg, "field 'tvImbMsg'", TextView.class);
    target.panelImbLastActivity = Utils.findRequiredViewAsType(source, R.id.panel_imb_last_activity, "field 'panelImbLastActivity'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.img_imb_history, "field 'imgImbHistory' and method 'onClick'");
    target.imgImbHistory = Utils.castView(view, R.id.img_imb_history, "field 'imgImbHistory'", ImageView.class);
    viewImgImbHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sec, "field 'btnSec' and method 'onClick'");
    target.btnSec = Utils.castView(view, R.id.btn_sec, "field 'btnSec'", Button.class);
    viewBtnSec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvSecInactive = Utils.findRequiredViewAsType(source, R.id.tv_sec_inactive, "field 'tvSecInactive'", TextView.class);
    target.tvSecurity = Utils.findRequiredViewAsType(source, R.id.tv_security, "field 'tvSecurity'", TextView.class);
    target.tvSecLastSendCommand = Utils.findRequiredViewAsType(source, R.id.tv_sec_last_send_command, "field 'tvSecLastSendCommand'", TextView.class);
    target.tvSecMsg = Utils.findRequiredViewAsType(source, R.id.tv_sec_msg, "field 'tvSecMsg'", TextView.class);
    target.panelSecLastActivity = Utils.findRequiredViewAsType(source, R.id.panel_sec_last_activity, "field 'panelSecLastActivity'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.img_sec_history, "field 'imgSecHistory' and method 'onClick'");
    target.imgSecHistory = Utils.castView(view, R.id.img_sec_history, "field 'imgSecHistory'", ImageView.class);
    viewImgSecHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.panelIMB = Utils.findRequiredViewAsType(source, R.id.panel_IMB, "field 'panelIMB'", ViewGroup.class);
    target.panelSEC = Utils.findRequiredViewAsType(source, R.id.panel_SEC, "field 'panelSEC'", ViewGroup.class);
    target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rv_history, "field 'rvHistory'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ImmobilizeActivity target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All 21 view fields are cleared so the activity holds no view references after unbinding.
    target.panelHistory = null;
    target.imgHistory = null;
    target.tvNoData = null;
    target.btnImb = null;
    target.tvImbInactive = null;
    target.tvImmobilize = null;
    target.tvImbLastSendCommand = null;
    target.tvImbMsg = null;
    target.panelImbLastActivity = null;
    target.imgImbHistory = null;
    target.btnSec = null;
    target.tvSecInactive = null;
    target.tvSecurity = null;
    target.tvSecLastSendCommand = null;
    target.tvSecMsg = null;
    target.panelSecLastActivity = null;
    target.imgSecHistory = null;
    target.panelIMB = null;
    target.panelSEC = null;
    target.rvHistory = null;
    target.swipeRefreshLayout = null;

    // Listeners are removed before the stored views are dropped, so these views no longer call
    // back into the activity.
    viewImgCloseHistory.setOnClickListener(null);
    viewImgCloseHistory = null;
    viewBtnImb.setOnClickListener(null);
    viewBtnImb = null;
    viewImgImbHistory.setOnClickListener(null);
    viewImgImbHistory = null;
    viewBtnSec.setOnClickListener(null);
    viewBtnSec = null;
    viewImgSecHistory.setOnClickListener(null);
    viewImgSecHistory = null;
  }
}
