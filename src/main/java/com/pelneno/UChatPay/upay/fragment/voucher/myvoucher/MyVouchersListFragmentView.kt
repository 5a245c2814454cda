/*
 * Fetches the user's vouchers, lists the ongoing ones in a single column, and opens a details
 * screen when one is tapped. On every resume it hides the host activity's filter icon and asks
 * MyVoucherListViewModel for the list, passing itself as the ServiceCallBack. The answer comes
 * back through onRequestComplete, which fills mMyVoucherList with raw JSON strings. The adapter
 * and the click handler both read that list by position, so row indexes and list indexes match.
 * onError and onRequestCancel have empty bodies.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.myvoucher

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.voucher.VoucherMenuFragmentView
import com.pelneno.UChatPay.upay.fragment.voucher.adapter.MyVouchersDataListAdapter
import com.pelneno.UChatPay.upay.fragment.voucher.viewmodel.MyVoucherListViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONObject

class MyVouchersListFragmentView : Fragment(), MyVouchersDataListAdapter.OnClickMyVoucherList, ServiceCallBack {

    lateinit var recyclerGiftList: RecyclerView
    lateinit var myVoucherListViewModel: MyVoucherListViewModel
    /**
     * Each entry is one voucher object stored as a JSON string, and its index is the row position
     * the adapter reports back in onVoucherListClick.
     */
    var mMyVoucherList = ArrayList<String>()
    lateinit var imgFilter: ImageView
    lateinit var mView: View


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_my_vouchers_list_view, container, false)
        myVoucherListViewModel = ViewModelProvider(this).get(MyVoucherListViewModel::class.java)


        initView()
        return mView
    }

    fun initView() {
        // img_filter is looked up in the host activity's layout, not in mView, so the hosting
        // activity must contain that id or the later visibility change fails.
        imgFilter = requireActivity().findViewById(R.id.img_filter)
        mMyVoucherList!!.clear()
        recyclerGiftList = mView.findViewById(R.id.recycler_gift_list)
        // A span count of 1 makes the grid behave as a single-column list.
        recyclerGiftList!!.layoutManager = GridLayoutManager(context, 1)
        recyclerGiftList!!.itemAnimator = DefaultItemAnimator()
    }

    /**
     * This runs again when the user comes back from the details screen through the back stack, so
     * the list is fetched afresh each time.
     */
    override fun onResume() {
        super.onResume()
        imgFilter!!.visibility = View.INVISIBLE
        Log.e("checkFragment", "true")

        // The result arrives later, on onRequestComplete, tagged with API_MY_VOUCHER_LIST so this
        // fragment can tell it apart from other services.
        myVoucherListViewModel.callMyVoucherListWebservice(requireActivity(),this,BaseActivity.user_name,
            ServiceCallBack.API_MY_VOUCHER_LIST)

    }

    override fun onVoucherListClick(flag: Boolean, position: Int) {
        try {
            // A false flag or an empty list means no navigation. A position past the list end
            // throws, and the catch below only prints it.
            if (flag && mMyVoucherList!!.size != 0) {
                // The cast assumes the host is VoucherBaseActivity. Any other host throws here,
                // and the catch below swallows it.
                val fragmentManager = (activity as VoucherBaseActivity).supportFragmentManager
                val transaction: FragmentTransaction = fragmentManager.beginTransaction()
                val frag = MyVoucherDetailsPageFragmentView()
                val bundle = Bundle()
                // The details screen gets the whole voucher JSON string, not an id, so it needs no
                // second fetch.
                bundle.putString(AppConstants.KEY_MY_VOUCHER_DETAILS_DATA, mMyVoucherList!![position])
                frag.arguments = bundle
                transaction.replace(R.id.container, frag, "UPayTransfer")
                // Adding to the back stack lets Back return to this list, which triggers onResume
                // and a new fetch.
                transaction.addToBackStack(null)
                transaction.commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onError(_error: String, serviceAPI: Int) {
    }

    override fun onRequestCancel(Message: String, serviceAPI: Int) {
    }

    override fun onRequestComplete(result: Any, serviceAPI: Int) {
        if (serviceAPI == ServiceCallBack.API_MY_VOUCHER_LIST) {
            try {
                // Read into a new list that replaces the old one only once the whole response is
                // parsed, so a repeated response replaces the list rather than appending to it.
                val newMyVoucherList = ArrayList<String>()
                // A result that is not JSON, or has no "data" array, throws here. The catch then
                // leaves the previous list and views untouched.
                val   mData = JSONObject(result.toString()).getJSONArray("data")

                // Keep only ongoing vouchers
                for (i in 0 until mData.length()) {
                    val regionObject: JSONObject = mData.getJSONObject(i)
                    // A voucher without an integer is_expired_redeem throws and abandons the whole
                    // response, not just that entry.
                    if(regionObject.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type_ongoing || regionObject.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type_ongoing_replace){
                        newMyVoucherList.add(regionObject.toString())
                    }

                }
                mMyVoucherList!!.clear()
                mMyVoucherList!!.addAll(newMyVoucherList)
            // If any voucher passes the filter, a new adapter is built over mMyVoucherList and the
            // "no record" layout is hidden. If none do, that layout is shown instead.
            if (mMyVoucherList!!.size != 0) {
                val mAdapter = MyVouchersDataListAdapter(mMyVoucherList!!, this)
                recyclerGiftList!!.adapter = mAdapter
                val ll_no_record_found = mView.findViewById<LinearLayout>(R.id.id_ll_no_record_found)
                ll_no_record_found!!.visibility = View.GONE
            } else {
                val ll_no_record_found = mView.findViewById<LinearLayout>(R.id.id_ll_no_record_found)
                ll_no_record_found!!.visibility = View.VISIBLE
            }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


}
