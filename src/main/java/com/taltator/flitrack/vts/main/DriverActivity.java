package com.taltator.flitrack.vts.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.DriverListAdapter;
import com.taltator.flitrack.vts.models.DriverBean;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.util.ArrayList;

/**
 * The soldiers (drivers) of a unit of the weapon map: the extra "DRIVER_INFO" is the tooltip's
 * JSON list of them. The list can be searched by unit number or name; a call button dials the
 * person's number.
 */
public class DriverActivity extends BaseActivity implements DriverListAdapter.OnDriverCallListener {

    private DriverListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);
        setupToolbar();
        enableHomeButton();
        setToolbarTitle(getString(R.string.soldier_info));

        adapter = new DriverListAdapter(this, this);
        RecyclerView drivers = findViewById(R.id.rv_drivers);
        drivers.setLayoutManager(new LinearLayoutManager(this));
        drivers.setAdapter(adapter);
        // The TypeToken keeps the element type, so entries become DriverBean rather than maps.
        // Gson returns null for a missing extra, and malformed JSON throws before the screen
        // shows.
        ArrayList<DriverBean> list = new Gson().fromJson(getIntent().getStringExtra("DRIVER_INFO"),
                new TypeToken<ArrayList<DriverBean>>() {}.getType());
        adapter.setDrivers(list);

        EditText search = findViewById(R.id.et_search_driver);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change refilters the whole list; the Filter runs off the main thread and
                // publishes the result back, so typing is not held up.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Opens the dialer with the person's number. */
    @Override
    public void onCallClick(DriverBean driver) {
        // ACTION_DIAL only fills in the dialer and the user places the call, so no call permission
        // is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driver.getContactNo1())));
    }
}
