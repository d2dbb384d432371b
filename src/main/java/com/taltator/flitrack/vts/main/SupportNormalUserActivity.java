package com.taltator.flitrack.vts.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import com.taltator.common.core.ViewIds;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppHelper;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.util.HashMap;

/**
 * Screen listing the support contact from the session; tapping the mail or phone rows opens a mail
 * composer or the dialer.
 */
public final class SupportNormalUserActivity extends BaseActivity implements View.OnClickListener {

  private HashMap viewCache;

  // Shows only the contact channels (phone, mail) that are configured.
  private final void setupSupportContact() {
    AppCompatImageView profileImage = (AppCompatImageView) findCachedView(ViewIds.ivSupportPersonProfile);
    AppPreferences helper = getSession();
    AppHelper.loadImage(this, profileImage, helper.getSupportLogo());
    AppCompatTextView supportNameView = (AppCompatTextView) findCachedView(ViewIds.tvSupportPersonName);
    AppPreferences nameHelper = getSession();
    supportNameView.setText(nameHelper.getSupportName());
    AppPreferences callHelper = getSession();
    String supportCall = callHelper.getSupportPhone();
    // A value of length 0 or 1 counts as not configured, so a single stray character hides its
    // row; getSupportPhone and getSupportEmail must never return null here or length() throws.
    if (supportCall.length() > 1 && getSession().getSupportEmail().length() > 1) {
      Group mobileGroup = (Group) findCachedView(ViewIds.groupMobile);
      // 0 is View.VISIBLE and 8 is View.GONE; GONE also frees the space so the remaining row moves
      // up.
      mobileGroup.setVisibility(0);
      Group mailGroup = (Group) findCachedView(ViewIds.groupMail);
      mailGroup.setVisibility(0);
      AppCompatTextView emailView = (AppCompatTextView) findCachedView(ViewIds.tvSupportEmail);
      emailView.setVisibility(0);
      AppCompatTextView mobileView = (AppCompatTextView) findCachedView(ViewIds.tvSupportMobile);
      mobileView.setVisibility(0);
    } else if (getSession().getSupportPhone().length() <= 1) {
      if (getSession().getSupportEmail().length() > 1) {
        Group mobileGroup = (Group) findCachedView(ViewIds.groupMobile);
        mobileGroup.setVisibility(8);
        Group mailGroup = (Group) findCachedView(ViewIds.groupMail);
        mailGroup.setVisibility(0);
        AppCompatTextView emailView = (AppCompatTextView) findCachedView(ViewIds.tvSupportEmail);
        emailView.setVisibility(0);
      } else {
        Group mobileGroup = (Group) findCachedView(ViewIds.groupMobile);
        mobileGroup.setVisibility(8);
        Group mailGroup = (Group) findCachedView(ViewIds.groupMail);
        mailGroup.setVisibility(8);
        AppCompatTextView emailView = (AppCompatTextView) findCachedView(ViewIds.tvSupportEmail);
        emailView.setVisibility(8);
      }
      // Runs for both inner cases, since the phone row is hidden whenever the number is missing.
      AppCompatTextView mobileView = (AppCompatTextView) findCachedView(ViewIds.tvSupportMobile);
      mobileView.setVisibility(8);
    } else {
      Group mobileGroup = (Group) findCachedView(ViewIds.groupMobile);
      mobileGroup.setVisibility(0);
      Group mailGroup = (Group) findCachedView(ViewIds.groupMail);
      mailGroup.setVisibility(8);
      AppCompatTextView emailView = (AppCompatTextView) findCachedView(ViewIds.tvSupportEmail);
      emailView.setVisibility(8);
      AppCompatTextView mobileView = (AppCompatTextView) findCachedView(ViewIds.tvSupportMobile);
      mobileView.setVisibility(0);
    }
    // Values are set even on hidden rows, so a later visibility change needs no reload.
    AppCompatTextView mailValueView = (AppCompatTextView) findCachedView(ViewIds.tvSupportMailValue);
    AppPreferences mailHelper = getSession();
    mailValueView.setText(mailHelper.getSupportEmail());
    AppCompatTextView mobileValueView = (AppCompatTextView) findCachedView(ViewIds.tvSupportMobileValue);
    AppPreferences mobileHelper = getSession();
    mobileValueView.setText(mobileHelper.getSupportPhone());
  }

  /**
   * Lazily caches findViewById results by id; a null lookup is stored too, so a missing view is
   * looked up again on every call.
   */
  public View findCachedView(int i) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View) this.viewCache.get(Integer.valueOf(i));
    if (view != null) {
      return view;
    }
    View foundView = findViewById(i);
    this.viewCache.put(Integer.valueOf(i), foundView);
    return foundView;
  }

  @Override
  public void onClick(View view) {
    Uri parse;
    int id = view.getId();
    if (id == R.id.tvSupportEmail || id == R.id.viewMailClick) {
      // SENDTO with a mailto: URI limits the chooser to mail apps; with an empty address the
      // composer opens without a recipient.
      Intent intent = new Intent("android.intent.action.SENDTO");
      intent.setType("text/plain");
      StringBuilder mailBuilder = new StringBuilder();
      mailBuilder.append("mailto:");
      AppPreferences helper = getSession();
      mailBuilder.append(helper.getSupportEmail());
      intent.setData(Uri.parse(mailBuilder.toString()));
      // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
      intent.addFlags(268435456);
      startActivity(intent);
    } else if (id == R.id.tvSupportMobile || id == R.id.viewMobileClick) {
      StringBuilder telBuilder = new StringBuilder();
      telBuilder.append("tel:");
      AppPreferences helper = getSession();
      telBuilder.append(helper.getSupportPhone());
      parse = Uri.parse(telBuilder.toString());
      // DIAL only fills in the number and needs no call permission, unlike CALL.
      startActivity(new Intent("android.intent.action.DIAL", parse));
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.lay_support_reseller_and_below);
    setupToolbar();
    enableHomeButton();
    // Must follow setContentView, because setupSupportContact looks up views from this layout.
    setupSupportContact();
    setToolbarSubtitle(getResources().getString(R.string.contact_support));
    ((AppCompatTextView) findCachedView(ViewIds.tvSupportEmail)).setOnClickListener(this);
    findCachedView(ViewIds.viewMailClick).setOnClickListener(this);
    ((AppCompatTextView) findCachedView(ViewIds.tvSupportMobile)).setOnClickListener(this);
    findCachedView(ViewIds.viewMobileClick).setOnClickListener(this);
  }
}
