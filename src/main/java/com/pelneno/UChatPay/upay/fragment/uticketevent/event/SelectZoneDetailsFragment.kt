/*
 * Shows a list of event zones fetched from a web service and opens a detail screen for the zone
 * the user taps. onCreateView inflates the layout, and initView wires the views and the bottom
 * sheet, then starts the zone-list request with this fragment as callback. onRequestComplete
 * parses the response into four parallel lists and builds the adapter. The adapter reports taps to
 * onZoneEventListClick with a position, which indexes those same lists to build the next
 * fragment's arguments.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.adapter.EventZoneItemAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONObject

class SelectZoneDetailsFragment : Fragment(), EventZoneItemAdapter.OnClickZoneEventList, View.OnClickListener, ServiceCallBack {

    /**
     * Four parallel lists filled in the same loop of onRequestComplete, so index i in each one
     * refers to the same zone, and the adapter position is used directly as that index.
     */
    var EventZoneName: ArrayList<String> = ArrayList()
    var EventShortDescription: ArrayList<String> = ArrayList()
    var ZoneId: ArrayList<String> = ArrayList()
    /**
     * Holds each zone's whole JSON object as a string, which is passed unchanged to the detail
     * fragment.
     */
    var ZoneDetails: ArrayList<String> = ArrayList()
    /**
     * Set in onAttach. onZoneEventListClick casts it to UTicketBaseActivity, so the fragment must
     * be hosted by that activity.
     */
    lateinit var mContext: Context
    lateinit var mView: View
    lateinit var listDeposit: RecyclerView
    lateinit var eventDetailsModelView : EventDetailsModelView
    lateinit var btnBack : ImageView
    lateinit var layoutInstaBet : LinearLayout
    lateinit var layoutBottomSheet : ConstraintLayout


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_select_zone_details, container, false)
        eventDetailsModelView = EventDetailsModelView()
        initView()
        return mView
    }

    fun initView() {

        val coordinatorLayout = mView.findViewById<View>(R.id.coordinator) as CoordinatorLayout
        
        // Cleared before the request is sent because onCreateView runs again when the fragment
        // comes back from the back stack, and the new response would otherwise append a second
        // copy of every zone.
        ZoneId.clear()
        EventZoneName.clear()
        EventShortDescription.clear()
        ZoneDetails.clear()
        listDeposit = mView.findViewById<View>(R.id.recycle_event_list) as RecyclerView
        btnBack = mView.findViewById(R.id.img_back)
        layoutBottomSheet = coordinatorLayout.findViewById(R.id.bottomsheet)
        layoutInstaBet=mView.findViewById(R.id.linearLayout4)

        // A one-column grid lays the zones out as a single vertical list.
        listDeposit.layoutManager=GridLayoutManager(context,1)
        listDeposit.itemAnimator= DefaultItemAnimator()


        layoutInstaBet.setOnClickListener(this)
        btnBack.setOnClickListener(this)

        val bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet)

        // Tapping the sheet expands it only when it is collapsed; from any other state the tap
        // collapses it.
        layoutBottomSheet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        })

        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Requests the expanded state as soon as a drag begins.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

        // The response arrives in onRequestComplete tagged with API_EVENT_ZONE_LIST. activity!!
        // throws if the fragment is not attached.
        eventDetailsModelView.callEventZoneListWebservice(activity!!, this,
                ServiceCallBack.API_EVENT_ZONE_LIST)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onClick(v: View?) {
        // Handles the back arrow and the linearLayout4 row; v is assumed non-null.
        when(v!!.id){

            R.id.img_back->{
                fragmentManager!!.popBackStack()
            }

            R.id.linearLayout4->{
                // Shows a full-screen dialog on a transparent window background, which its
                // btn_got_it button dismisses.
                val dialogCricket = Dialog(activity!!)
                dialogCricket.setContentView(R.layout.dialog_for_insta_babe)
                dialogCricket.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialogCricket.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                var btnGotIt = dialogCricket.findViewById<Button>(R.id.btn_got_it)

                btnGotIt.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        dialogCricket.dismiss()
                    }

                })
                dialogCricket.show()
            }
        }
    }

    /**
     * A zone whose id is "3" opens BasicZoneDetailsFragment, and every other zone opens
     * ZoneDetailsFragmentView. Both get a bundle with event id "1", the zone id and the zone's
     * JSON, replace R.id.container and are added to the back stack, so pressing back returns here.
     * isRemoved is not read.
     */
    override fun onZoneEventListClick(isRemoved: Boolean, position: Int) {
        if(ZoneId[position].equals("3")){
            val fragmentManager = (mContext as UTicketBaseActivity).supportFragmentManager.beginTransaction()
            var bundle = Bundle()
            bundle.putString(AppConstants.KEY_EVENT_ID, "1")
            bundle.putString(AppConstants.KEY_ZONE_ID, ZoneId[position])
            bundle.putString(AppConstants.KEY_ZONE_DETAILS, ZoneDetails[position])
            var selectZoneDetailsFragment = BasicZoneDetailsFragment()
            selectZoneDetailsFragment!!.setArguments(bundle)
            fragmentManager!!.replace(R.id.container, selectZoneDetailsFragment, "DepositFragment")
            fragmentManager.addToBackStack(null)
            fragmentManager.commit()
        }else {
            val fragmentManager = (mContext as UTicketBaseActivity).supportFragmentManager.beginTransaction()
            var bundle = Bundle()
            bundle.putString(AppConstants.KEY_EVENT_ID, "1")
            bundle.putString(AppConstants.KEY_ZONE_ID, ZoneId[position])
            bundle.putString(AppConstants.KEY_ZONE_DETAILS, ZoneDetails[position])
            var selectZoneDetailsFragment = ZoneDetailsFragmentView()
            selectZoneDetailsFragment!!.setArguments(bundle)
            fragmentManager!!.replace(R.id.container, selectZoneDetailsFragment, "DepositFragment")
            fragmentManager.addToBackStack(null)
            fragmentManager.commit()
        }
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {

        if (apiNumber == ServiceCallBack.API_EVENT_ZONE_LIST) {

            try {
                // Expects a JSON object with a "data" array whose elements have string fields id,
                // name and shot_description. Any parse failure lands in the catch, which leaves
                // the adapter unset.
                val obj = JSONObject(result.toString())
                val data = obj.getJSONArray("data")

                // For a data array of 3 elements, i runs 0, 1, 2. An empty array produces an empty
                // list.
                for (i in 0..data.length() - 1) {
                    val ob = data.getJSONObject(i)

                    ZoneId.add(ob.getString("id"))
                    EventZoneName.add(ob.getString("name"))
                    EventShortDescription.add(ob.getString("shot_description"))
                    ZoneDetails.add(ob.toString())
                }

                // ZoneId is not passed to the adapter, so a click maps back to it only through the
                // shared position.
                val depositListAdapter = EventZoneItemAdapter(EventZoneName,EventShortDescription,ZoneDetails,this)
                listDeposit.adapter = depositListAdapter
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Errors and cancellations do nothing, so the list stays empty.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

}
