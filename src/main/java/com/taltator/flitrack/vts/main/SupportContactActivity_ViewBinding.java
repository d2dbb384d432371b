/*
 * Sets the support screen's WebView, swipe layout and toolbar fields from the inflated layout. On
 * unbind it clears them and the target, so a second unbind throws IllegalStateException.
 */
package com.taltator.flitrack.vts.main;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

public class SupportContactActivity_ViewBinding implements Unbinder {
  private SupportContactActivity target;

  public SupportContactActivity_ViewBinding(SupportContactActivity target, View source) {
    this.target = target;

    // Each ButterKnife lookup throws if the layout lacks a view with that id or the view has
    // another type, so the layout must declare all three.
    target.wvSupportContact = Utils.findRequiredViewAsType(source, R.id.wvSupportContact, "field 'wvSupportContact'", WebView.class);
    target.swipeSupportContact = Utils.findRequiredViewAsType(source, R.id.swipe_support_contact, "field 'swipeSupportContact'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SupportContactActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvSupportContact = null;
    target.swipeSupportContact = null;
    target.toolbar = null;
  }
}
