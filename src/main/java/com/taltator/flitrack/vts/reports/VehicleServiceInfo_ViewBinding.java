/*
 * Connects VehicleServiceInfo's fields to views in the given layout and forwards each edit of the
 * search box to its onSearch. The constructor fills the fields and adds a text watcher; unbind may
 * be called once, and it clears the fields and removes that watcher.
 */
package com.taltator.flitrack.vts.reports;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.cartrack.vts.R;

/**
 * View binding for VehicleServiceInfo: binds the list, the pull to refresh, the search box, the
 * progress bar and the no-data text, and passes every change of the search text to onSearch.
 */
public class VehicleServiceInfo_ViewBinding implements Unbinder {
  private VehicleServiceInfo target;

  private View viewSearch;

  private TextWatcher viewSearchTextWatcher;

  public VehicleServiceInfo_ViewBinding(final VehicleServiceInfo target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing or the view has another type, and the
    // message names the field.
    target.rvView = Utils.findRequiredViewAsType(source, R.id.rvView, "field 'rvView'", RecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.edSearch, "field 'edSearch' and method 'onSearch'");
    target.edSearch = Utils.castView(view, R.id.edSearch, "field 'edSearch'", EditText.class);
    // The search view is kept so that unbind can remove the same watcher from it.
    viewSearch = view;
    viewSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called on every text change with the whole current text, so typing one letter calls
        // onSearch once.
        target.onSearch(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewSearchTextWatcher);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tvNoData, "field 'tvNoData'", TextView.class);
  }

  @Override
  public void unbind() {
    VehicleServiceInfo target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvView = null;
    target.swipeRefresh = null;
    target.edSearch = null;
    target.progressBar = null;
    target.tvNoData = null;

    ((TextView) viewSearch).removeTextChangedListener(viewSearchTextWatcher);
    // Dropping the watcher and the view means this binding no longer reaches the target through
    // either of them.
    viewSearchTextWatcher = null;
    viewSearch = null;
  }
}
