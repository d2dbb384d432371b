/*
 * Binds map types to RecyclerView rows holding one radio button each, labelled with the map name
 * and checked by the map's default flag. loadMapTypes replaces the list and redraws every row; a
 * tap calls onMapTypeSelected, if set, with the row's current position and its map.
 */
package com.taltator.flitrack.vts.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.taltator.cartrack.vts.R
import com.taltator.flitrack.vts.models.MapTypeBean

/**
 * The maps the user may draw with, one radio row each; the default map is the checked one. A tap
 * on a row reports its position and map to onMapTypeSelected.
 */
class MapTypeAdapter : RecyclerView.Adapter<MapTypeAdapter.MapTypeHolder>() {

    val mapTypes: MutableList<MapTypeBean> = ArrayList()

    var onMapTypeSelected: ((Int, MapTypeBean) -> Unit)? = null

    fun loadMapTypes(types: ArrayList<MapTypeBean>) {
        mapTypes.clear()
        mapTypes.addAll(types)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mapTypes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapTypeHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lay_map_type, parent, false)
        return MapTypeHolder(view)
    }

    override fun onBindViewHolder(holder: MapTypeHolder, position: Int) {
        val map = mapTypes[position]
        holder.radio.text = map.mapName
        // Set on every bind so a reused holder does not keep the check mark of the row it showed
        // before.
        holder.radio.isChecked = map.isDefaultMap
        holder.radio.setOnClickListener {
            // The position is read at tap time rather than at bind time, so a row that moved since
            // binding still reports its own map; NO_POSITION means the row is on its way out and
            // the tap is dropped.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onMapTypeSelected?.invoke(pos, mapTypes[pos])
        }
    }

    class MapTypeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radio: AppCompatRadioButton = view.findViewById<AppCompatRadioButton>(R.id.rb_map_type)
    }
}
