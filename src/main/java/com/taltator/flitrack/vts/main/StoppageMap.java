/*
 * Map screen that shows one stop of a vehicle. onCreate reads the latitude, longitude and vehicle
 * number from the launching intent and titles the toolbar with the number. initMapFragment then
 * places a stop marker, moves the camera there and builds the map-type spinner. The spinner lists
 * the types stored as JSON in the helper's map provider and selects the saved type. Each choice
 * saves the new type and redraws the map overlays.
 */
package com.taltator.flitrack.vts.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.gson.Gson;

import com.google.android.gms.maps.model.LatLng;
import com.taltator.cartrack.vts.R;
import com.taltator.common.core.ViewIds;
import com.taltator.flitrack.vts.adapters.MapTypeSpinnerAdapter;
import com.taltator.flitrack.vts.models.MapTypeBean;
import com.taltator.flitrack.vts.widgets.map.AbstractMapWidget;
import com.taltator.flitrack.vts.widgets.map.MapCallback;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class StoppageMap extends AbstractMapWidget {
    /**
     * Set in onCreate from the intent. Missing extras fall back to 0.0, which puts the marker at
     * latitude 0, longitude 0.
     */
    private LatLng position;
    private String vehicleNo;
    /**
     * Id-to-view map, created on first use by findCachedView.
     */
    private HashMap viewCache;

    /**
     * When no provider bean is stored or it has no types, the spinner is left untouched. The
     * selected position is the last type whose id equals the saved map type, or 0 when none
     * matches. For example, ids 1, 3 and 4 with a saved type of 3 select position 1.
     */
    private final void setupMapTypeSpinner() {
        Gson gson = new Gson();
        final MapTypeBean mapTypeBean = gson.fromJson(getHelper().getMapProvider(), MapTypeBean.class);
        if (mapTypeBean != null && mapTypeBean.getTypes().size() > 0) {
            Spinner spinner = (Spinner) this.findCachedView(ViewIds.spinnerMapType);
            // The Kotlin intrinsic throws if the layout has no spinner with this id.
            Intrinsics.checkExpressionValueIsNotNull(spinner, "spinnerMapType");
            spinner.setVisibility(View.VISIBLE);
            ArrayList typeNames = new ArrayList();
            int size = mapTypeBean.getTypes().size();
            int selected = 0;
            for (int index = 0; index < size; index++) {
                typeNames.add(mapTypeBean.getTypes().get(index).getTypeName());
                int typeId = mapTypeBean.getTypes().get(index).getTypeId();
                if (typeId == getHelper().getMapType()) {
                    getHelper().setMapType(mapTypeBean.getTypes().get(index).getTypeId());
                    selected = index;
                }
            }
            MapTypeSpinnerAdapter spinnerAdapter = new MapTypeSpinnerAdapter(this);
            spinner.setAdapter(spinnerAdapter);
            spinnerAdapter.setItems(typeNames);
            spinner.setSelection(selected);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    // pos indexes the bean's type list directly because the adapter holds the
                    // names in the same order.
                    getHelper().setMapType(mapTypeBean.getTypes().get(pos).getTypeId());
                    StoppageMap.this.refreshMapOverlays();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        // Supplies the map container's view id rather than a layout resource id.
        return R.id.mapContainer;
    }

    @Override
    public void initMapFragment() {
        String vehicleNumber = this.vehicleNo;
        if (vehicleNumber == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vehicleNo");
            throw null;
        } else {
            LatLng stopPosition = this.position;
            if (stopPosition != null) {
                addMarker(vehicleNumber, stopPosition, R.drawable.map_balloon_stop, 0.5f, 0.5f, 0.0f);
                LatLng cameraPosition = this.position;
                if (cameraPosition != null) {
                    moveCamera(cameraPosition, MapCallback.DEFAULT_ZOOM);
                    setupMapTypeSpinner();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mPosition");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mPosition");
            throw null;
        }
    }

    // looks a view up once and keeps it by id
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        // A missing id caches null as well, but since null reads as a miss, the lookup is simply
        // repeated next time.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.stooppage_map);
        setupToolbar();
        enableHomeButton();
        requestStoragePermission();
        initMap(false);
        Intent intent = getIntent();
        this.position = new LatLng(intent.getDoubleExtra("latitude", 0.0d), intent.getDoubleExtra("longitude", 0.0d));
        String stringExtra = intent.getStringExtra("vehicleNo");
        Intrinsics.checkExpressionValueIsNotNull(stringExtra, "i.getStringExtra(Constants.VEHICLE_NO)");
        this.vehicleNo = stringExtra;
        String vehicleNumber = this.vehicleNo;
        if (vehicleNumber != null) {
            setToolbarTitle(vehicleNumber);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("vehicleNo");
            throw null;
        }
    }
}
