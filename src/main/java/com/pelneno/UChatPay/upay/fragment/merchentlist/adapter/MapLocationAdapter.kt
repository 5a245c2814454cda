/*
 * Each ViewHolder creates its MapView and requests the GoogleMap as soon as it is constructed, and
 * binding stores the MapLocation and fills the text fields. Drawing happens in updateMap, which
 * both onMapReady and setMapLocation call. It returns early until both the map and the location
 * exist, so whichever arrives second places the camera and marker. Recycling clears the map, and
 * the next bind redraws it.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MarkerOptions
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.merchentlist.model.MapLocation

/**
 * One row per outlet: a small map centred on the outlet with a marker, its address, opening days,
 * opening hours and phone. Every MapView created is kept in mapViews, because the hosting fragment
 * has to forward its lifecycle (resume, pause, destroy, low memory) to each of them.
 */
class MapLocationAdapter : RecyclerView.Adapter<MapLocationAdapter.MapLocationViewHolder>() {

    /**
     * Filled in onCreateViewHolder with one MapView per created holder. Being a HashSet, it holds
     * each view only once.
     */
    val mapViews = HashSet<MapView>()
    private var mapLocations: ArrayList<MapLocation> = ArrayList()

    /**
     * Keeps the given list itself, not a copy, and rebinds every visible row.
     */
    fun setMapLocations(locations: ArrayList<MapLocation>) {
        mapLocations = locations
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapLocationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_merchant_map_location, parent, false)
        val holder = MapLocationViewHolder(view)
        mapViews.add(holder.mapView)
        return holder
    }

    override fun onBindViewHolder(holder: MapLocationViewHolder, position: Int) {
        holder.setMapLocation(mapLocations[position])
    }

    override fun getItemCount(): Int {
        return mapLocations.size
    }

    override fun onViewRecycled(holder: MapLocationViewHolder) {
        // Recycled rows drop their markers, so a reused row never shows another outlet's pin.
        holder.map?.clear()
        super.onViewRecycled(holder)
    }

    class MapLocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), OnMapReadyCallback {
        val mapView = itemView.findViewById(R.id.outlet_map) as MapView
        private val txtAddress = itemView.findViewById(R.id.txt_outlet_address) as TextView
        private val txtDay = itemView.findViewById(R.id.txt_outlet_day) as TextView
        private val txtTime = itemView.findViewById(R.id.txt_outlet_time) as TextView
        private val txtPhone = itemView.findViewById(R.id.txt_outlet_phone) as TextView
        var map: GoogleMap? = null
        private var mapLocation: MapLocation? = null

        init {
            // MapView needs onCreate before getMapAsync. Passing null restores no saved state.
            mapView.onCreate(null)
            mapView.getMapAsync(this)
        }

        /**
         * Runs on the main thread once the map is available, which may be after setMapLocation has
         * already run for this holder.
         */
        override fun onMapReady(googleMap: GoogleMap) {
            MapsInitializer.initialize(itemView.context)
            map = googleMap
            // Hides the map toolbar buttons that would otherwise appear when the marker is tapped.
            googleMap.uiSettings.isMapToolbarEnabled = false
            updateMap()
        }

        fun setMapLocation(location: MapLocation) {
            mapLocation = location
            txtAddress.text = location.address
            txtDay.text = location.operation_day
            // With from "9:00" and to "17:00", the text is "9:00 - 17:00".
            txtTime.text = location.from + " - " + location.to
            txtPhone.text = location.phone
            updateMap()
        }

        private fun updateMap() {
            // If either value is missing, nothing is drawn yet. The other callback calls this
            // again later.
            val googleMap = map ?: return
            val location = mapLocation ?: return
            // Clearing first removes the marker of the previously bound location, so only one pin
            // remains.
            googleMap.clear()
            // The camera jumps to center at a fixed zoom of 15, with no animation.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location.center, 15f))
            googleMap.addMarker(MarkerOptions().position(location.center).title(location.address))
            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }
}
