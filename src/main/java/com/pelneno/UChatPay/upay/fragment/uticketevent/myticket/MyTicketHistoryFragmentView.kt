/*
 * Shows the user's event ticket history as a list and opens the details of a tapped entry.
 * onCreateView creates the model view, and initView clears the list, sets up the RecyclerView and
 * starts the request with this fragment as callback. onRequestComplete turns each entry of the
 * "data" array into a JSON string in EventName and attaches a new adapter. A click passes the
 * matching string to TicketHistoryDetailsFragmentView.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.myticket

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity
import com.pelneno.UChatPay.upay.fragment.uticketevent.myticket.adapter.EventHistoryListAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONObject

class MyTicketHistoryFragmentView : Fragment(), EventHistoryListAdapter.OnClickEventHistoryList, ServiceCallBack {


    lateinit var mView: View
    lateinit var mContext: Context
    /**
     * Each element is the JSON text of one history entry; its index matches the adapter position
     * used on click.
     */
    var EventName: ArrayList<String> = java.util.ArrayList()
    lateinit var listDeposit: RecyclerView
    lateinit var myTicketDetailsModelView: MyTicketDetailsModelView


    /*
     *
     * Fetches the user's event ticket history and shows it as a list.
     *
     * */

    /*
   *
   * Opens the details of the clicked history entry
   * */
    override fun onEventHistoryListClick(isClick: Boolean, position: Int) {
        // Throws ClassCastException if the host activity is not a UTicketBaseActivity.
        val manager = (mContext as UTicketBaseActivity).supportFragmentManager
        val transaction = manager.beginTransaction()
        val bundle = Bundle()
        bundle.putString(AppConstants.KEY_MYTICKET_HISTROY_DATA, EventName.get(position))
        val tntfrag = TicketHistoryDetailsFragmentView()
        tntfrag.arguments = bundle
        transaction.replace(R.id.container, tntfrag, "DepositFragment")
        // Added to the back stack, so Back returns to this list, whose view is then recreated and
        // fetched again.
        transaction.addToBackStack(null)
        transaction.commit()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_my_ticket_history_fragmentview, container, false)
        myTicketDetailsModelView = MyTicketDetailsModelView()


        initView()
        return mView
    }

    fun initView() {
        // Cleared so that a recreated view does not append a second copy of the entries.
        EventName.clear()
        listDeposit = mView.findViewById<View>(R.id.recycle_event_list) as RecyclerView
        // A grid with span 1 lays items out as a single vertical column.
        val mLayoutManager = GridLayoutManager(context, 1)
        listDeposit.setLayoutManager(mLayoutManager)
        listDeposit.setItemAnimator(DefaultItemAnimator())
        // activity!! throws if the fragment is no longer attached.
        myTicketDetailsModelView.callMyTicketHIstoryWebservice(activity!!, this, ServiceCallBack.API_MY_TICKET_HISTROY_API)
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // Results for other request ids are ignored.
        if (apiNumber == ServiceCallBack.API_MY_TICKET_HISTROY_API) {
            try {
                val jsonobject: JSONObject = JSONObject(result.toString())
                // If "data" is missing the exception is only printed, no adapter is set, and the
                // list stays blank.
                val jsonArray = jsonobject.getJSONArray("data")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                    EventName.add(jsonObject.toString())
                }
                // A new adapter is attached on each result, backed by the same EventName list.
                val adapter = EventHistoryListAdapter(EventName, this)
                listDeposit.adapter = adapter
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

}
