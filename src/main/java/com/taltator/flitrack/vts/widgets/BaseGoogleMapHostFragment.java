package com.taltator.flitrack.vts.widgets;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.ImageHelper;

/**
 * Base of the fragments that draw on a Google map of their own (the weapon map): a
 * SupportMapFragment is put into the layout's mapContainer; once Google hands the map over it is
 * in {@link #map} and {@link #setupMapListeners()} runs.
 */
public abstract class BaseGoogleMapHostFragment extends BaseFragment implements OnMapReadyCallback {

    /** The Google map, null until it is ready. */
    protected GoogleMap map;
    private ImageHelper iconHelper;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated fragment finds the map fragment it had before, so no second map is added.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapContainer);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            // The commit runs later, but getMapAsync can be asked at once and reports when the map
            // is ready.
            getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Set before setupMapListeners so subclasses can use map there.
        map = googleMap;
        setupMapListeners();
    }

    /** Sets the map's listeners, once the map is ready. */
    protected void setupMapListeners() {
    }

    /** The vehicle icons and marker bitmaps. */
    public ImageHelper getIconHelper() {
        // Built on first use. requireContext throws while detached.
        if (iconHelper == null) iconHelper = new ImageHelper(requireContext());
        return iconHelper;
    }

    /** Whether a refresh may load and draw: the map is ready, the fragment is shown and the phone is online. */
    public boolean canLoadData() {
        return map != null && isAdded() && isConnected();
    }
}
