/*
 * Shows a map centred on the stored position, asks the Places nearby-search endpoint for points
 * around it, and lists them under the map. Tapping the current-location row or a listed place
 * sends those coordinates as a chat message and closes the screen. The map callback draws the
 * own-position marker and starts PlaceApiAsyncTask, which fetches JSON on a worker thread and
 * then, on the main thread, redraws the markers and fills the adapter. Marker taps change which
 * model is marked selected, and row taps come back through locationSelected. mLatitude and
 * mLongitude, kept as decimal text, are the shared position that every step reads.
 */
package com.pelneno.UChatPay.chat.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.adapter.ChatroomObject
import com.pelneno.UChatPay.chat.others.OnLocationClicked
import com.pelneno.UChatPay.upay.utility.AppConfig

import kotlinx.android.synthetic.main.activity_location_send.*
import kotlinx.android.synthetic.main.list_recycler_nearby_location.view.*

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

import java.io.IOException

class LocationSendActivity : BaseActivityChat(), OnMapReadyCallback, LocationListener,
    OnLocationClicked {

    // global variables
    private lateinit var map: GoogleMap
    private var currentLocation: Location? = null
    /**
     * Created with the activity and passed to each PlaceApiAsyncTask, so query results land in
     * this list; the marker-tap handler reads the same list back.
     */
    private val adapter = NearByRecyclerViewAdapter()
    /**
     * Sent as the radius parameter of the Places query, in metres, so 100 limits results to places
     * within 100 m of the stored position.
     */
    private var proximityRadius = 100
    private var markerList: List<Marker> = ArrayList()

    /**
     * getMapAsync delivers onMapReady only after onCreate returns, so initData has already
     * attached the adapter before any query can fill it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_send)

        initMap(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        ivBackButton.setOnClickListener { onBackPressed() }

        ivRefresh.setOnClickListener { refreshLocation() }

        // Sends the stored position with single-space name and address in place of a place's
        // details, then closes the screen.
        llCurrentLocation.setOnClickListener {
            sendLocation(
                NearByModel(
                    latitude = mLatitude,
                    longitude = mLongitude,
                    nearbyName = " ",
                    nearbyAddress = " "
                )
            )
            finish()
        }
    }

    private fun initData() {
        rcvNearByPlaces.layoutManager = LinearLayoutManager(this)
        rcvNearByPlaces.adapter = adapter
        adapter.setListener(this)
    }

    /**
     * MapView needs its own onCreate, with the saved state, before getMapAsync; the lifecycle
     * overrides below forward the remaining events.
     */
    private fun initMap(savedInstanceState: Bundle?) {
        mvNearbyLocation.onCreate(savedInstanceState)
        mvNearbyLocation.getMapAsync(this)
    }

    /**
     * Hides the built-in my-location button, since ivRefresh does that job, but keeps the position
     * dot. It then centres at zoom 18, clears earlier markers, draws the own marker and starts the
     * nearby query.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map.apply {
            uiSettings.isMyLocationButtonEnabled = false
            isMyLocationEnabled = true
        }

        // When both strings are null the camera falls back to 0,0; otherwise both are parsed as
        // doubles.
        val currentLatLng = if (mLatitude == null && mLongitude == null) {
            LatLng(0.0, 0.0)
        } else {
            LatLng(mLatitude!!.toDouble(), mLongitude!!.toDouble())
        }
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 18F)
        map.moveCamera(cameraUpdate)
        map.clear()
        val markerOptions = MarkerOptions().position(currentLatLng).icon(bitmapDescriptorFromVector(this, R.drawable.ic_current_location_marker))
        map.addMarker(markerOptions)
        callGooglePlacesApi()
        addMarkerListener()
    }

    /**
     * On each tap the map is cleared and rebuilt: own marker first, then one marker per adapter
     * model. The tapped marker's coordinates are turned into text and compared as exact strings
     * with each model's stored latitude and longitude.
     */
    private fun addMarkerListener() {
        map.setOnMarkerClickListener { marker ->
            map.clear()

            // get the marker position
            val latitudeFinal = marker.position.latitude.toString()
            val longitudeFinal = marker.position.longitude.toString()

            // add current marker
            val currentLatLng = LatLng(mLatitude!!.toDouble(), mLongitude!!.toDouble())
            val markerOptions = MarkerOptions().position(currentLatLng).icon(bitmapDescriptorFromVector(this, R.drawable.ic_current_location_marker))
            map.addMarker(markerOptions)

            // add near by location icons
            var isMarkerFound = false
            // With an empty list only the own marker is redrawn and the listener returns false.
            if (adapter.getAllNearByModel().isNotEmpty()) {
                val sendList = ArrayList<NearByModel>()
                for ((index, nearByLocation) in adapter.getAllNearByModel().withIndex()) {

                    val markerNearLatlng = LatLng(
                        nearByLocation.latitude.toDouble(),
                        nearByLocation.longitude.toDouble()
                    )
                    val markerNearOption = MarkerOptions().position(markerNearLatlng)

                    if (nearByLocation.latitude == latitudeFinal && nearByLocation.longitude == longitudeFinal) {
                        markerNearOption.icon(bitmapDescriptorFromVector(this, R.drawable.ic_current_location_selected))
                        // Scrolls the list so the matching row is visible, and isSelected makes
                        // NearByVH show its check icon.
                        rcvNearByPlaces.scrollToPosition(index)
                        isMarkerFound = true
                        nearByLocation.isSelected = true
                    } else {
                        markerNearOption.icon(bitmapDescriptorFromVector(this, R.drawable.ic_marker_places))
                        isMarkerFound = false
                        nearByLocation.isSelected = false
                    }
                    map.addMarker(markerNearOption)
                    sendList.add(nearByLocation)
                }
                // Passes a new list holding the same model objects, which triggers
                // notifyDataSetChanged and redraws every row's selected state.
                adapter.updateData(sendList)
            }
            // Returns the value left by the last loop pass. True stops the map's default behaviour
            // for the tap (centring and info window), and false lets it run.
            isMarkerFound
        }
    }

    /**
     * Overwrites the shared position strings that refresh, marker redraws and the Places query
     * read next.
     */
    override fun onLocationChanged(location: Location) {
        currentLocation = location
        mLatitude = location.latitude.toString()
        mLongitude = location.longitude.toString()
    }

    /**
     * Both position strings must be non-null here, or the !! parse throws; the method then repeats
     * the onMapReady redraw and re-queries.
     */
    private fun refreshLocation() {
        val currentLatLng = LatLng(mLatitude!!.toDouble(), mLongitude!!.toDouble())
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 18F)
        map.moveCamera(cameraUpdate)
        map.clear()
        val markerOptions = MarkerOptions().position(currentLatLng).icon(bitmapDescriptorFromVector(this, R.drawable.ic_current_location_marker))
        map.addMarker(markerOptions)
        callGooglePlacesApi()
    }

    /**
     * Map markers need a bitmap, so the vector drawable is drawn into an ARGB_8888 bitmap at its
     * intrinsic pixel size. For example, a 24dp icon at 3x density becomes 72×72 px. A missing
     * resource throws at the !!.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorDrawableResourceId: Int): BitmapDescriptor {
        val drawable = ContextCompat.getDrawable(context, vectorDrawableResourceId)
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * MapView renders and frees its resources only through these forwarded lifecycle calls.
     */
    override fun onResume() {
        mvNearbyLocation.onResume()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        mvNearbyLocation.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mvNearbyLocation.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mvNearbyLocation.onLowMemory()
    }

    /**
     * Row-tap callback from the adapter; it sends once and finishes, so one tap yields one
     * message.
     */
    override fun locationSelected(nearByModel: NearByModel) {
        sendLocation(
            nearByModel = nearByModel
        )
        finish()
    }

    // send location
    private fun sendLocation(nearByModel: NearByModel) {

        // When offline it only shows a toast and nothing is stored or sent. Otherwise a normal
        // chat gets one message, and a broadcast chat gets a copy per member. Both paths then
        // clear replymessageID so the next message is not sent as a reply.
        if (!intenetConnectionOn) {
            showToast(getActiveContext(), intenetConnectionString)
        } else {

            // broadcast group or regular chat
            if (pchatPrivate != groupBroadcast) {

                // regular chat
                val typeDownloadStatus = locationTypeDownload

                // current time
                val getTime = timeUTC_store_considering_time_diff()

                // generating unique id
                val uuid = generateUUID()

                // body raw message
                val sendMessage = createBodyMessage(
                    "Shared Location",
                    typeDownloadStatus,
                    "",
                    "${nearByModel.latitude},${nearByModel.longitude}",
                    nearByModel.nearbyName,
                    nearByModel.nearbyAddress,
                    uuid,
                    replymessageID
                )

                ChatroomActivityChat.getDateOfNewMessages(getTime)

                // displaying in recyclerview chat
                chatroomObject.add(
                    ChatroomObject(
                        pchatID,
                        pchatNumber,
                        phoneNumberID,
                        uuid,
                        sendMessage,
                        typeDownloadStatus,
                        getTime,
                        "",
                        "0"
                    )
                )
                // The message is shown at once with status "0", before it is written to the
                // CHATROOM table and sent.
                chatroomAdapter.notifyAdapter(chatroomObject)
                cleanSystemGarbage()

                // inserting in database CHATROOM
                dBChatroom.insertRecord(
                    pchatID,
                    pchatID,
                    phoneNumberID,
                    uuid,
                    sendMessage,
                    typeDownloadStatus,
                    getTime,
                    "",
                    "0"
                )

                // updating timestamp and lastMessage in CHAT table
                val groupEncryptionKey = dBChat.getGroupEncryptionKey(pchatID)
                // The group key is read before the delete so it survives the reinsert. A
                // privateFriends chat row is deleted and reinserted with the new message and time;
                // any other type only has its message column updated.
                if (pchatPrivate == privateFriends) {
                    dBChat.deleteRecord(pchatID)
                    dBChat.insertRecord(
                        pchatID,
                        pchatName,
                        sendMessage,
                        typeDownloadStatus,
                        pchatNumber,
                        getTime,
                        pchatImage,
                        "1",
                        groupEncryptionKey,
                        pchatPrivate
                    )
                } else {
                    dBChat.updateTableValue("message", sendMessage, pchatID)
                }
                // Sent over the socket only after the in-memory list and both tables hold the
                // message.
                WebSocket.sendMessage(sendMessage, pchatID, uuid, typeDownloadStatus, pchatPrivate)

            } else {

                val getLocalMessage: String
                val getTime: String
                val getType: String
                val getTempId: String
                val getMessageLocal: String
                // The broadcast body leaves name and address empty, unlike the normal chat body
                // above.
                getType = locationTypeDownload
                getTime = timeUTC_store_considering_time_diff()
                getTempId = generateUUID()
                getMessageLocal = createBodyMessage(
                    "Shared Location",
                    getType,
                    "",
                    "${nearByModel.latitude},${nearByModel.longitude}",
                    "",
                    "",
                    getTempId,
                    replymessageID
                )

                // The bare "lat,lng" text becomes the content of each member's copy.
                getLocalMessage = "${nearByModel.latitude},${nearByModel.longitude}"

                // sending to other side
                sendBroadCastMessageLocation("Shared Location", getTime, getType, getLocalMessage, getTempId, getMessageLocal)
            }
            replymessageID = ""
        }
    }

    /**
     * Stores one copy under the broadcast chat (status "2" in the list, "1" in the table) and sets
     * it as that chat's last message. Then it sends a separate copy, with its own UUID, to each
     * member other than userID, as a privateFriends message.
     */
    private fun sendBroadCastMessageLocation(
        getMessage: String,
        getTime: String,
        getType: String,
        message: String,
        uuid1: String,
        getMessageLocal: String
    ) {
        // inserting in chatroom
        chatroomObject.add(
            ChatroomObject(
                pchatID,
                pchatNumber,
                phoneNumberID,
                uuid1,
                getMessageLocal,
                getType,
                getTime,
                "",
                "2"
            )
        )

        dBChatroom.insertRecord(
            pchatID,
            pchatID,
            phoneNumberID,
            uuid1,
            getMessageLocal,
            getType,
            getTime,
            "",
            "1"
        )

        // broadcasted message main chat
        dBChat.updateMessageBody(pchatID, getMessageLocal, "2", groupBroadcast, "", getTime)

        // The member text has braces, quotes and spaces stripped, is split on commas, and each
        // part is split on a colon. For example {"u1":"a", "u2":"b"} becomes u1:a,u2:b, so the ids
        // are u1 and u2. Empty text leaves no parts after dropLastWhile, so nothing is sent.
        val getListMembers = dBChat.getGroupMember(pchatID)

        // splitted array
        var output = getListMembers.replace("{", "")
        output = output.replace("}", "")
        output = output.replace("\"", "")
        output = output.replace(" ", "")

        // split with comma
        var finalOutput = output.split(",".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()

        // sending to multiple members
        for (k in finalOutput.indices) {
            // split with colon for again 2 parts
            val blah = finalOutput[k].split(":".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
            // Skips the sender's own id, so no copy goes back to the sender.
            if (blah[0] != userID) {
                val getTempId = generateUUID()

                val memberMessage = createBodyMessage(
                    getMessage,
                    getType,
                    "0",
                    message,
                    "",
                    "",
                    getTempId,
                    replymessageID
                )

                dBChatroom.insertRecord(
                    blah[0],
                    blah[0],
                    phoneNumberID,
                    getTempId,
                    memberMessage,
                    getType,
                    getTime,
                    "",
                    "1"
                )
                // Runs once per member; a failure while refreshing the other screens is printed
                // and does not stop this member's send.
                try {
                    WebSocket.updateChatAndChatRoom()
                    ChatroomActivityChat.makeChatroomListBottom()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                cleanSystemGarbage()

                // sending server
                WebSocket.sendMessage(memberMessage, blah[0], getTempId, getType, privateFriends)
            }
        }
    }

    /**
     * Callers pass an empty type, so the query carries an empty type filter; the key comes from a
     * string resource, and the base URL goes through AppConfig.serverURL.
     */
    private fun getUrl(latitude: String, longitude: String, nearbyPlace: String): String {
        val googlePlaceUrl = getString(R.string.google_api_key)
        val sb = StringBuilder(AppConfig.serverURL("https://maps.googleapis.com/maps/api/place/nearbysearch/json?"))
        sb.append("location=$latitude,$longitude")
        sb.append("&radius=$proximityRadius")
        sb.append("&type=$nearbyPlace")
        sb.append("&sensor=true")
        sb.append("&key=$googlePlaceUrl")
        return sb.toString()
    }

    /**
     * Shows the progress bar, then packs url, adapter, progress bar and map in that order, the
     * same order doInBackground casts them back. With no stored position it first takes the fused
     * provider's last location.
     */
    private fun callGooglePlacesApi() {
        pbNearbyList.visibility = View.VISIBLE
        if (mLatitude != null && mLongitude != null) {
            val params = arrayListOf<Any>(getUrl(mLatitude!!, mLongitude!!, ""), adapter, pbNearbyList, map)
            PlaceApiAsyncTask(this).execute(
                params[0],
                params[1],
                params[2],
                params[3]
            )
        } else {
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            // The callback also stores the position, so later marker redraws and refreshes reuse
            // it.
            fusedLocationProviderClient.lastLocation.addOnSuccessListener { location ->
                mLatitude = location.latitude.toString()
                mLongitude = location.longitude.toString()

                val params = arrayListOf<Any>(getUrl(mLatitude!!, mLongitude!!, ""), adapter, pbNearbyList, map)
                PlaceApiAsyncTask(this).execute(
                    params[0],
                    params[1],
                    params[2],
                    params[3]
                )
            }
        }
    }

    /**
     * A nested class holding only a Context. doInBackground runs on a worker thread and
     * onPostExecute on the main thread, so all map and view work happens in onPostExecute and
     * processResult. Fields set in doInBackground are visible there because AsyncTask orders the
     * two calls.
     */
    @SuppressLint("StaticFieldLeak")
    class PlaceApiAsyncTask(private val contextRef: Context) : AsyncTask<Any, Void, String>() {

        private lateinit var adapter: NearByRecyclerViewAdapter
        private lateinit var progressBar: ProgressBar
        private lateinit var map: GoogleMap

        /**
         * Casts throw ClassCastException if the parameters arrive in a different order.
         */
        override fun doInBackground(vararg params: Any?): String {
            val url = params[0] as String
            adapter = params[1] as NearByRecyclerViewAdapter
            progressBar = params[2] as ProgressBar
            map = params[3] as GoogleMap

            // A missing body becomes the text "null", and a failed request (no network, a timeout)
            // the empty text. JSONObject then throws in onPostExecute, and the exception is caught
            // and logged there.
            return try {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body?.string().toString()
            } catch (e: IOException) {
                e.printStackTrace()
                ""
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            showLOG("places api result : $result")

            try {
                // Empty or "null" text, or a reply without a results key, throws here and is
                // caught below.
                val jsonObject = JSONObject(result)
                val getResults = jsonObject.getJSONArray("results")

                // With zero results the progress bar stays visible and the list keeps its old
                // rows.
                if (getResults.length() > 0) {
                    progressBar.visibility = View.GONE

                    if (contextRef != null) {
                        // The reply is parsed a second time inside processResult to build the
                        // models.
                        val nearByPlace = processResult(result!!)
                        adapter.updateData(nearByPlace)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Clears the map, redraws the own marker, then adds one place marker and one model per
         * parsed result, in the same order. Coordinates are kept as the JSON text, which later
         * forms the sent "lat,lng" body and the marker-tap string match. A JSONException keeps the
         * rows parsed so far.
         */
        private fun processResult(response: String): List<NearByModel> {
            val placeList = ArrayList<NearByModel>()
            map.clear()

            // showing current marker
            val currentLatLng = LatLng(mLatitude!!.toDouble(), mLongitude!!.toDouble())
            val markerOptions = MarkerOptions().position(currentLatLng).icon(bitmapDescriptorFromVector(contextRef, R.drawable.ic_current_location_marker))
            map.addMarker(markerOptions)

            try {
                val jsonObject = JSONObject(response)
                val jsonArray = jsonObject.getJSONArray("results")

                for (i in 1 until jsonArray.length()) {
                    val place = jsonArray.getJSONObject(i)
                    val googleLocation = place.getJSONObject("geometry").getJSONObject("location")
                    val latitude = googleLocation.getString("lat")
                    val longitude = googleLocation.getString("lng")

                    val nearbyName = place.getString("name")
                    val vicinity = place.getString("vicinity")

                    val latLng = LatLng(latitude.toDouble(), longitude.toDouble())

                    // showing near by areas marker
                    val placeMarkerOptions = MarkerOptions().position(latLng).icon(bitmapDescriptorFromVector(contextRef, R.drawable.ic_marker_places))
                    map.addMarker(placeMarkerOptions)
                    placeList.add(NearByModel(latitude, longitude, nearbyName, vicinity))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return placeList
        }

        /**
         * Same rasterising as the activity's method; the nested class has no activity instance to
         * call that method on.
         */
        private fun bitmapDescriptorFromVector(context: Context, vectorDrawableResourceId: Int): BitmapDescriptor {
            val drawable = ContextCompat.getDrawable(context, vectorDrawableResourceId)
            drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.draw(canvas)
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }

    // holds the adapter data
    class NearByModel(var latitude: String, var longitude: String, var nearbyName: String = "", var nearbyAddress: String = "", var isSelected: Boolean = false)

    /**
     * Shows NearByModel rows. Each updateData replaces the whole list and redraws every row, and
     * row taps are passed to the listener set by setListener.
     */
    class NearByRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var nearbyDataList: List<NearByModel> = ArrayList()
        private var listener: OnLocationClicked? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.list_recycler_nearby_location, parent, false)
            return NearByVH(v)
        }

        override fun getItemCount(): Int {
            return nearbyDataList.size
        }

        /**
         * The click reads the model at the position captured when the row was bound; updateData
         * rebinds all rows, so that position stays current.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is NearByVH ->
                    holder.apply {
                        setData(nearbyDataList[position])
                        itemView.setOnClickListener {
                            listener?.locationSelected(nearbyDataList[position])
                        }
                    }
            }
        }

        // updating data
        fun updateData(nearbyDataList: List<NearByModel>) {
            // Keeps the given list by reference, so the marker handler's isSelected changes apply
            // to the same objects the rows show.
            this.nearbyDataList = nearbyDataList
            notifyDataSetChanged()
        }

        fun setListener(listener: OnLocationClicked) {
            this.listener = listener
        }

        fun getNearByModel(pos: Int): NearByModel {
            return nearbyDataList[pos]
        }

        /**
         * Returns the live list that the marker-tap handler walks.
         */
        fun getAllNearByModel(): List<NearByModel> {
            return nearbyDataList
        }

        /**
         * INVISIBLE, rather than GONE, keeps the icon's space, so row layout does not shift when
         * the selection changes.
         */
        class NearByVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun setData(model: NearByModel) {
                if (model.isSelected) itemView.ivPlaceSelected.visibility = View.VISIBLE else itemView.ivPlaceSelected.visibility =
                    View.INVISIBLE
                itemView.tvNearByName.text = model.nearbyName
                itemView.tvNearByAddress.text = model.nearbyAddress
            }
        }
    }
}
