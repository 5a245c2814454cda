/*
 * Shows the monthly upoint history in a list, or a no-records panel when there is nothing to show.
 * onAttach stores the context, and onCreateView binds the views. It then asks
 * UpointInformationScreenFragmentViewModel for the monthly history, with this fragment as the
 * callback. It shows the empty state at once by passing setVals the still-empty list. When the
 * view model answers through onResponseForMonthly, setVals runs again with the returned list.
 */
package com.pelneno.UChatPay.upay.fragment.upoint

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.transactionHistory.SimpleDividerItemDecoration
import com.pelneno.UChatPay.upay.fragment.upoint.adapter.UpointMonthlyHistoryAdapter
import com.pelneno.UChatPay.upay.fragment.upoint.model.UpointMonthlyHistoryModel

class UpointHistoryFragment : Fragment(), UpointInformationScreenFragmentViewModel.OnResponseCompletedForMonth {
    var rv_history: RecyclerView? =null
    var monthlyHistoryList : ArrayList<UpointMonthlyHistoryModel> = ArrayList()
    lateinit var mView: View
    var ll_no_record_found: LinearLayout? = null
    lateinit var mContext: Context
    var adapter: UpointMonthlyHistoryAdapter? = null
    lateinit var transactionistoryFragmentViewModel : UpointInformationScreenFragmentViewModel


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_upoint_history, container, false)
        initView()
        transactionistoryFragmentViewModel = UpointInformationScreenFragmentViewModel()
        // mContext is set in onAttach, which runs before onCreateView; the cast needs the host to
        // be an Activity, or it throws ClassCastException.
        transactionistoryFragmentViewModel.callMonthlyTransactionHistoryAPI(mContext as Activity,this)
        setVals(monthlyHistoryList)
        return mView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    fun initView() {
        rv_history = mView.findViewById(R.id.rv_history)
        ll_no_record_found= mView.findViewById(R.id.ll_no_record_found) as LinearLayout?
    }

    private fun setVals(monthlyHistoryList : ArrayList<UpointMonthlyHistoryModel>) {
        // An empty list hides the RecyclerView and shows the no-record layout; any other size
        // builds a new adapter over the given list and replaces the old one.
        if (monthlyHistoryList.size==0){
            rv_history!!.visibility = View.GONE
            ll_no_record_found!!.visibility = View.VISIBLE
        }else{
            rv_history!!.visibility = View.VISIBLE
            ll_no_record_found!!.visibility = View.GONE
            adapter = null
            adapter = UpointMonthlyHistoryAdapter(mContext, monthlyHistoryList)
            rv_history!!.addItemDecoration(SimpleDividerItemDecoration(mContext))
            rv_history!!.layoutManager = LinearLayoutManager(mContext)
            rv_history!!.adapter = adapter
        }
    }

    /**
     * Receives the fetched list and goes through setVals, which relies on the views bound in
     * onCreateView.
     */
    override fun onResponseForMonthly(monthlyHistoryModels: ArrayList<UpointMonthlyHistoryModel>) {
        setVals(monthlyHistoryModels)
    }


}
