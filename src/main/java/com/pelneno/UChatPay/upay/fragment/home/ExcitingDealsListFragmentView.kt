/*
 * Shows either deals or promotions in a vertical RecyclerView, chosen by the KEY_EVENT_ID
 * argument. onCreateView inflates the layout and builds both view models before initView, which
 * hides the host toolbar, sets up the list and starts one web service call with this fragment as
 * callback. The response returns through onRequestComplete, keyed by apiNumber, and each row of
 * its data array becomes one item of an ExcitingDealMoreListAdapter. Tapping an item reaches
 * onExcitingDealsClick, which opens PostMainActivity with the link details.
 */
package com.pelneno.UChatPay.upay.fragment.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.home.adapter.ExcitingDealMoreListAdapter
import com.pelneno.UChatPay.upay.fragment.home.viewmodel.ExcitingDealsListViewModel
import com.pelneno.UChatPay.upay.fragment.home.viewmodel.PromotionsListViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONArray
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 */
class ExcitingDealsListFragmentView : Fragment(), ServiceCallBack, ExcitingDealMoreListAdapter.OnClickExcitingDealsList, View.OnClickListener {
    /**
     * Assigned in initView before any request is sent, so onRequestComplete can set its adapter.
     */
    lateinit var listExcitingDeals: RecyclerView
    lateinit var mExcitingDealsListViewModel: ExcitingDealsListViewModel
    lateinit var mPromotionsListViewModel: PromotionsListViewModel
    lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_exciting_deals_list_view, container, false)
        // Both view models are created on every call, although initView uses at most one of them.
        mExcitingDealsListViewModel = ExcitingDealsListViewModel()
        mPromotionsListViewModel = PromotionsListViewModel()
        // initView reads mView, so it must run after the inflation above.
        initView()
        return mView
    }

    fun initView() {
        // Hides the host activity's toolbar; the !! throws if the fragment is not attached.
        activity!!.findViewById<View>(R.id.toolbar).visibility = View.GONE
        listExcitingDeals = mView.findViewById(R.id.recycleExcitingDeals)
        mView.findViewById<TextView>(R.id.txt_back).setOnClickListener(this)
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        listExcitingDeals.layoutManager = layoutManager
        listExcitingDeals.itemAnimator = DefaultItemAnimator()
        // With no arguments, or a KEY_EVENT_ID matching neither EXCITING_DEALS nor PROMOTIONS, no
        // request is sent and the list never gets an adapter.
        if (arguments != null) {
            if (arguments!!.getString(AppConstants.KEY_EVENT_ID, "") == AppConstants.EXCITING_DEALS) {
                mExcitingDealsListViewModel.callExcitingDealsWebservice(activity!!, this, ServiceCallBack.API_EXCITING_DEALS)
            } else if (arguments!!.getString(AppConstants.KEY_EVENT_ID, "") == AppConstants.PROMOTIONS) {
                mPromotionsListViewModel.callPromotionsWebservice(activity!!, this, ServiceCallBack.API_PROMOTIONS_HOME)
            }
        }


    }

    /**
     * The response must be a JSON object whose data array holds one object per row, and each row
     * is kept as its JSON string; for example, data with three objects gives a three-item list. An
     * empty array leaves the current adapter in place. A missing data key, malformed JSON or a
     * detached fragment throws inside the try, and the exception is only printed.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_EXCITING_DEALS) {
            try {
                val feedBackList = ArrayList<String>()
                feedBackList.clear()
                val mData = result.toString()
                val mainObject = JSONObject(mData)
                val mList: JSONArray = mainObject.getJSONArray("data")
                if (mList.length() > 0) {
                    for (i in 0 until mList.length()) {
                        feedBackList.add(mList.getJSONObject(i).toString())
                    }
                    val mAdapter = ExcitingDealMoreListAdapter(activity!!, feedBackList, this)
                    listExcitingDeals.adapter = mAdapter
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (apiNumber == ServiceCallBack.API_PROMOTIONS_HOME) {
            try {
                val feedBackList = ArrayList<String>()
                feedBackList.clear()
                val mData = result.toString()
                val mainObject = JSONObject(mData)
                val mList: JSONArray = mainObject.getJSONArray("data")
                if (mList.length() > 0) {
                    for (i in 0 until mList.length()) {
                        feedBackList.add(mList.getJSONObject(i).toString())
                    }
                    val mAdapter = ExcitingDealMoreListAdapter(activity!!, feedBackList, this)
                    listExcitingDeals.adapter = mAdapter
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    /**
     * Acts only when z is true and url is non-empty. The trimmed url and btn_type go into a JSON
     * string under KEY_INBOX_PROMOTIONAL_DETAILS, which opens INBOX_PROMOTIONAL_FRAGMENT.
     */
    override fun onExcitingDealsClick(z: Boolean, url: String, btn_type: String, position: Int) {
        if (z && url != "") {
            val inbxList = JSONObject()
            inbxList.put("wb_lnk", url.trim())
            inbxList.put("btn_typ", btn_type)
            activity!!.startActivity(Intent(activity, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.INBOX_PROMOTIONAL_FRAGMENT).putExtra(AppConstants.KEY_INBOX_PROMOTIONAL_DETAILS, inbxList.toString()))
        }
    }

    /**
     * Errors and cancellations are ignored, so a failed request leaves the list empty with no
     * message.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    /**
     * Only txt_back is registered with this listener; tapping it finishes the whole host activity,
     * not just this fragment.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.txt_back) {
            activity!!.finish()
        }
    }
}
