/*
 * Shows a one-column list of events fetched from a web service and opens the event details screen
 * when one is tapped. View creation clears the lists, sets up the RecyclerView and has
 * EventDetailsModelView send the request with this fragment as callback; onRequestComplete parses
 * the reply and builds the adapter.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.adapter.EventMenuListAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONObject

class EventMenuListFragmentView : Fragment(),  EventMenuListAdapter.OnClickEventList, ServiceCallBack {

    lateinit var mContext: Context
    lateinit var mView: View
    /**
     * Parallel lists: index i in EventName, Eventlogo and EventShortDescription all describe the
     * same event, filled together from one JSON entry.
     */
    var EventName = ArrayList<String>()
    var Eventlogo = ArrayList<String>()
    var EventShortDescription = ArrayList<String>()
    lateinit var listDeposit: RecyclerView
    lateinit var eventDetailsModelView: EventDetailsModelView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_event_menu_list_fragment_view, container, false)

        eventDetailsModelView=EventDetailsModelView()
        initView()
        return mView
    }

    fun initView() {
        // Emptied before each request because onRequestComplete only appends.
        EventName.clear()
        Eventlogo.clear()
        EventShortDescription.clear()
        listDeposit =mView.findViewById<View>(R.id.recycle_event_list) as RecyclerView

        listDeposit.setLayoutManager(GridLayoutManager(getContext(), 1))
        listDeposit.setItemAnimator(DefaultItemAnimator())

        // activity!! requires the fragment to be attached here; the API number passed is the one
        // onRequestComplete checks before parsing.
        eventDetailsModelView.callEventListWebservice(activity!!, this, ServiceCallBack.Companion.API_EVENT_LIST)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set before onCreateView runs; onEventListClick casts it to UTicketBaseActivity, so the
        // host must be that activity.
        mContext = context
    }

    override fun onEventListClick(z: Boolean, position: Int) {
        val transaction = (mContext as UTicketBaseActivity).supportFragmentManager.beginTransaction()
        val bundle = Bundle()
        bundle.putString(AppConstants.KEY_FRAGMENT, "")
        val fragment = EventDetailsFragmentView()
        fragment.arguments = bundle
        // Replaces the content of R.id.container and records the step on the back stack, so Back
        // returns to this list.
        transaction.replace(R.id.container, fragment, "DepositFragment")
        transaction.addToBackStack(null)
        transaction.commit()
    }


    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_EVENT_LIST) {
            try {
                // Expects an object whose "data" array holds objects with name, url and
                // short_description; two entries give each list two items and the adapter two
                // rows.
                val listArray = JSONObject(result.toString()).getJSONArray("data")
                for (i in 0 until listArray.length()) {
                    val jsonObject = listArray.getJSONObject(i)
                    EventName.add(jsonObject.getString("name"))
                    Eventlogo.add(jsonObject.getString("url"))
                    EventShortDescription.add(jsonObject.getString("short_description"))
                }

                val eventMenuListAdapter = EventMenuListAdapter(EventName,Eventlogo,EventShortDescription,this)
                listDeposit.setAdapter(eventMenuListAdapter)


            } catch (e: Exception) {
                // A missing key or malformed reply throws here, possibly after some entries were
                // appended, and then no adapter is set.
                e.printStackTrace()
                Toast.makeText(mContext, "Unable to load events", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onError(errorMessage: String, apiNumber: Int) {
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }
}
