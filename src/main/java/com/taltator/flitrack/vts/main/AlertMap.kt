/*
 * Map screen that plots one alert read from the launching intent. onCreate loads the layout, the
 * toolbar, the storage permission request and the map. initMapFragment then drops a red triangle
 * marker at the alert's coordinates, centers the camera there and builds the map type picker. The
 * picker's choices come from JSON stored in helper.mapProvider; picking one saves its typeId in
 * helper.mapType and redraws the overlays.
 */
package com.taltator.flitrack.vts.main

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.google.android.gms.maps.model.LatLng
import com.taltator.cartrack.vts.R
import com.taltator.flitrack.vts.adapters.MapTypeSpinnerAdapter
import com.taltator.flitrack.vts.models.AlertDetailItem
import com.taltator.flitrack.vts.models.MapTypeBean
import com.taltator.flitrack.vts.widgets.map.AbstractMapWidget
import kotlinx.android.synthetic.main.stooppage_map.*

class AlertMap : AbstractMapWidget() {
    private fun setupMapTypeSpinner() {
        val gson = Gson()
        val mapTypeBean: MapTypeBean? =
            gson.fromJson(helper.mapProvider, MapTypeBean::class.java)
        // A null parse or an empty type list leaves the spinner untouched, so no picker is
        // offered.
        if (mapTypeBean != null && mapTypeBean.types.size > 0) {
            spinnerMapType.setVisibility(View.VISIBLE)
            val data: ArrayList<String> = ArrayList()
            var pos = 0
            for (index in mapTypeBean.types.indices) {
                data.add(mapTypeBean.types[index].typeName)
                // pos ends at the entry whose typeId equals the saved type, or stays 0 when none
                // does; for types with ids 1 and 2 and a saved 2, pos is 1.
                if (mapTypeBean.types[index].typeId == helper.mapType) {
                    helper.mapType = mapTypeBean.types[index].typeId
                    pos = index
                }
            }
            val mapTypeAdapter = MapTypeSpinnerAdapter(this)
            spinnerMapType.setAdapter(mapTypeAdapter)
            mapTypeAdapter.setItems(data)
            spinnerMapType.setSelection(pos)
            spinnerMapType.setOnItemSelectedListener(object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // position indexes types directly because data was filled in the same order.
                    helper.mapType = (mapTypeBean.types[position].typeId)
                    refreshMapOverlays()
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.id.mapContainer
    }

    override fun initMapFragment() {
        // The extra must be an AlertDetailItem under the key "data"; otherwise the cast throws.
        val model = intent.getSerializableExtra("data") as AlertDetailItem
        setToolbarTitle(model.getVehicle_number())
        val location: String = model.getLocation()
        // The snippet joins the connected entity and the ignition type with a tab, a dash and a
        // tab.
        val snippet: String =
            model.getConnected_entity() + "\t-\t" + model.getIgnition_type()
        val alertDatetime: String = model.getAlert_datetime()
        addInfoMarker(
            location,
            snippet,
            alertDatetime,
            LatLng(
                model.getLAT(),
                model.getLON()
            ),
            R.drawable.alert_triangle_red,
            0.5f,
            0.5f,
            0.0f
        )
        moveToLocation(
            LatLng(
                model.getLAT(),
                model.getLON()
            )
        )

        setupMapTypeSpinner()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stooppage_map)
        setupToolbar()
        enableHomeButton()
        requestStoragePermission()
        initMap()
    }
}
