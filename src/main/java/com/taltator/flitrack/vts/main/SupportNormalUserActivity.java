/*
 * Shows the support contact screen. onCreate loads the layout and toolbar, then fills in the
 * support person's logo, name, email and phone from the session, and makes this activity the click
 * listener for the email and phone rows. setupSupportContact picks which rows to show from the
 * length of each value. onClick turns a tap into a mail or dialer intent that uses the same
 * session values. Every view lookup goes through findCachedView, which keeps findViewById results
 * in a map for the life of the activity.
 */
package com.taltator.flitrack.vts.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.taltator.common.core.ViewIds;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppHelper;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.util.HashMap;

public final class SupportNormalUserActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Maps a view id (boxed to Integer) to the view found for it; findCachedView creates it on first
   * use.
   */
  private HashMap viewCache;

  // Shows only the contact channels (phone, mail) that are configured.
  private final void setupSupportContact() {
    AppCompatImageView profileImage = (AppCompatImageView) findCachedView(ViewIds.ivSupportPersonProfile);
    AppHelper.loadImage(this, profileImage, getSession().getSupportLogo());
    AppCompatTextView supportNameView = (AppCompatTextView) findCachedView(ViewIds.tvSupportPersonName);
    supportNameView.setText(getSession().getSupportName());
    String supportCall = getSession().getSupportPhone();
    // A value of length 0 or 1 counts as not configured, so a single stray character hides its
    // row; getSupportPhone and getSupportEmail must never return null here or length() throws.
    if (supportCall.length() > 1 && getSession().getSupportEmail().length() > 1) {
      // GONE also frees the space so the remaining row moves up.
      findCachedView(ViewIds.groupMobile).setVisibility(View.VISIBLE);
      findCachedView(ViewIds.groupMail).setVisibility(View.VISIBLE);
      findCachedView(ViewIds.tvSupportEmail).setVisibility(View.VISIBLE);
      findCachedView(ViewIds.tvSupportMobile).setVisibility(View.VISIBLE);
    } else if (getSession().getSupportPhone().length() <= 1) {
      if (getSession().getSupportEmail().length() > 1) {
        findCachedView(ViewIds.groupMobile).setVisibility(View.GONE);
        findCachedView(ViewIds.groupMail).setVisibility(View.VISIBLE);
        findCachedView(ViewIds.tvSupportEmail).setVisibility(View.VISIBLE);
      } else {
        findCachedView(ViewIds.groupMobile).setVisibility(View.GONE);
        findCachedView(ViewIds.groupMail).setVisibility(View.GONE);
        findCachedView(ViewIds.tvSupportEmail).setVisibility(View.GONE);
      }
      // The phone is known to be missing here, so the mobile text is hidden in both inner cases.
      findCachedView(ViewIds.tvSupportMobile).setVisibility(View.GONE);
    } else {
      findCachedView(ViewIds.groupMobile).setVisibility(View.VISIBLE);
      findCachedView(ViewIds.groupMail).setVisibility(View.GONE);
      findCachedView(ViewIds.tvSupportEmail).setVisibility(View.GONE);
      findCachedView(ViewIds.tvSupportMobile).setVisibility(View.VISIBLE);
    }
    // Both values are written even into rows that are hidden, so each text matches the session
    // whatever its visibility.
    AppCompatTextView mailValueView = (AppCompatTextView) findCachedView(ViewIds.tvSupportMailValue);
    mailValueView.setText(getSession().getSupportEmail());
    AppCompatTextView mobileValueView = (AppCompatTextView) findCachedView(ViewIds.tvSupportMobileValue);
    mobileValueView.setText(getSession().getSupportPhone());
  }

  /**
   * Returns the view for id and calls findViewById only when the cache has no entry. A null result
   * is stored too, but a stored null reads back as a miss, so such ids are looked up again on
   * every call.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View) this.viewCache.get(id);
    if (view != null) {
      return view;
    }
    View foundView = findViewById(id);
    this.viewCache.put(id, foundView);
    return foundView;
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // The email text and its surrounding click area share this branch. It builds a mailto: URI
    // from the session email and hands it to ACTION_SENDTO.
    if (id == R.id.tvSupportEmail || id == R.id.viewMailClick) {
      Intent intent = new Intent(Intent.ACTION_SENDTO);
      intent.setType("text/plain");
      StringBuilder mailBuilder = new StringBuilder();
      mailBuilder.append("mailto:");
      mailBuilder.append(getSession().getSupportEmail());
      intent.setData(Uri.parse(mailBuilder.toString()));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } else if (id == R.id.tvSupportMobile || id == R.id.viewMobileClick) {
      StringBuilder telBuilder = new StringBuilder();
      telBuilder.append("tel:");
      telBuilder.append(getSession().getSupportPhone());
      startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telBuilder.toString())));
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.lay_support_reseller_and_below);
    setupToolbar();
    enableHomeButton();
    setupSupportContact();
    setToolbarSubtitle(getResources().getString(R.string.contact_support));
    // Listeners are attached after setupSupportContact, so rows it set to GONE get them too, but
    // they receive no taps while hidden.
    findCachedView(ViewIds.tvSupportEmail).setOnClickListener(this);
    findCachedView(ViewIds.viewMailClick).setOnClickListener(this);
    findCachedView(ViewIds.tvSupportMobile).setOnClickListener(this);
    findCachedView(ViewIds.viewMobileClick).setOnClickListener(this);
  }
}
