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
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.models.MapTypeBean;
import com.taltator.flitrack.vts.widgets.map.AbstractMapWidget;
import com.taltator.flitrack.vts.widgets.map.MapCallback;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map screen showing one stop marker for a vehicle, with a map-type picker built from the saved
 * settings.
 */
public final class StoppageMap extends AbstractMapWidget {
    private LatLng position;
    private String vehicleNo;
    private HashMap viewCache;

    private final void setupMapTypeSpinner() {
        Gson gson = new Gson();
        AppPreferences session = getHelper();
        Intrinsics.checkExpressionValueIsNotNull((Object) session, "helper");
        // Map types come from the stored JSON; the spinner stays hidden when it is missing or
        // empty.
        final MapTypeBean mapTypeBean = gson.fromJson(session.getMapProvider(), MapTypeBean.class);
        if (mapTypeBean != null && mapTypeBean.getTypes().size() > 0) {
            Spinner spinner = (Spinner) this.findCachedView(ViewIds.spinnerMapType);
            Intrinsics.checkExpressionValueIsNotNull((Object) spinner, "spinnerMapType");
            spinner.setVisibility(0);
            ArrayList arrayList = new ArrayList();
            int size = mapTypeBean.getTypes().size();
            int i = 0;
            for (int i2 = 0; i2 < size; i2++) {
                arrayList.add(((MapTypeBean.TypesEntity) mapTypeBean.getTypes().get(i2)).getTypeName());
                int typeId = ((MapTypeBean.TypesEntity) mapTypeBean.getTypes().get(i2)).getTypeId();
                AppPreferences session2 = getHelper();
                Intrinsics.checkExpressionValueIsNotNull((Object) session2, "helper");
                // The item whose id matches the saved map type is selected first; with no match,
                // item 0 is selected.
                if (typeId == session2.getMapType()) {
                    AppPreferences session3 = getHelper();
                    Intrinsics.checkExpressionValueIsNotNull((Object) session3, "helper");
                    session3.setMapType(((MapTypeBean.TypesEntity) mapTypeBean.getTypes().get(i2)).getTypeId());
                    i = i2;
                }
            }
            MapTypeSpinnerAdapter spinnerAdapter = new MapTypeSpinnerAdapter(this);
            Spinner spinner2 = (Spinner) this.findCachedView(ViewIds.spinnerMapType);
            Intrinsics.checkExpressionValueIsNotNull((Object) spinner2, "spinnerMapType");
            spinner2.setAdapter(spinnerAdapter);
            spinnerAdapter.setItems(arrayList);
            ((Spinner) this.findCachedView(ViewIds.spinnerMapType)).setSelection(i);
            Spinner spinner3 = (Spinner) this.findCachedView(ViewIds.spinnerMapType);
            Intrinsics.checkExpressionValueIsNotNull((Object) spinner3, "spinnerMapType");
            spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    AppPreferences session = getHelper();
                    Intrinsics.checkExpressionValueIsNotNull((Object) session, "helper");
                    // The spinner position lines up with the types list index because items were
                    // added in the same order.
                    session.setMapType(((MapTypeBean.TypesEntity) mapTypeBean.getTypes().get(pos)).getTypeId());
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
        return R.id.mapContainer;
    }

    @Override
    public void initMapFragment() {
        // Needs vehicleNo and position from onCreate; if either is null it throws, naming the
        // missing field.
        String str = this.vehicleNo;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vehicleNo");
            throw null;
        } else {
            LatLng latLng = this.position;
            if (latLng != null) {
                // Anchor 0.5, 0.5 centres the stop icon on the point.
                addMarker(str, latLng, R.drawable.map_balloon_stop, 0.5f, 0.5f, 0.0f);
                LatLng latLng2 = this.position;
                if (latLng2 != null) {
                    moveCamera(latLng2, MapCallback.DEFAULT_ZOOM);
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
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = this.findViewById(i);
            this.viewCache.put(i, view);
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
        Intent i = getIntent();
        // A missing coordinate extra falls back to 0.0.
        this.position = new LatLng(i.getDoubleExtra("latitude", 0.0d), i.getDoubleExtra("longitude", 0.0d));
        String stringExtra = i.getStringExtra("vehicleNo");
        // Throws if the intent has no vehicleNo extra.
        Intrinsics.checkExpressionValueIsNotNull((Object) stringExtra, "i.getStringExtra(Constants.VEHICLE_NO)");
        this.vehicleNo = stringExtra;
        String str = this.vehicleNo;
        if (str != null) {
            setToolbarTitle(str);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("vehicleNo");
            throw null;
        }
    }
}
