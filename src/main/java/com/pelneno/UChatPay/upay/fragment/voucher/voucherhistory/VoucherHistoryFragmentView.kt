/*
 * Lists the user's redeemed and expired vouchers. Each onResume asks MyVoucherListViewModel for
 * the voucher list, and the reply comes back through onRequestComplete. There only entries whose
 * is_expired_redeem equals one of three voucher_type values are kept, each stored as its JSON
 * text. Tapping an item opens VoucherHistoryDetailFragmentView with that JSON in its arguments, on
 * the back stack, so returning here resumes the fragment and reloads the list. The host activity
 * is expected to be a VoucherBaseActivity that holds the toolbarBackBtn, img_filter and container
 * views.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.voucherhistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.voucher.VoucherMenuFragmentView
import com.pelneno.UChatPay.upay.fragment.voucher.adapter.VoucherHIstoryListAdapter
import com.pelneno.UChatPay.upay.fragment.voucher.viewmodel.MyVoucherListViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import org.json.JSONObject

class VoucherHistoryFragmentView : Fragment(),
    VoucherHIstoryListAdapter.OnClickVoucherHistoryList,
    ServiceCallBack,
    View.OnClickListener {

    /**
     * Created in onCreateView and used in every onResume.
     */
    lateinit var myVoucherListViewModel: MyVoucherListViewModel
    lateinit var mView: View
    lateinit var recyclerGiftList: RecyclerView
    /**
     * Shared with the adapter. An adapter position is an index into this list, and each element is
     * one voucher's JSON text.
     */
    var mVoucherHistoryList = ArrayList<String>()
    /**
     * Errors and cancels are ignored, so the screen keeps whatever it showed before.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {

        // Only voucher-list replies are handled; any other API number is ignored.
        if (apiNumber == ServiceCallBack.API_MY_VOUCHER_LIST) {
            try {
                // Read into a new list that replaces the old one only once the whole response is
                // parsed; every onResume reloads the list, so entries must not repeat.
                val newVoucherHistoryList = ArrayList<String>()
                val jsonObject = JSONObject(result.toString())
                val jsonArray = jsonObject.getJSONArray("data")
                for (i in 0 until jsonArray.length()) {
                    val getJsonObject = jsonArray.getJSONObject(i)
                    // Any other is_expired_redeem value is skipped. A missing key throws, which
                    // aborts the parse before the old list is replaced.
                    if (getJsonObject.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type_redeemed || getJsonObject.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type_expired
                        || getJsonObject.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type__actual_expired
                    ) {
                        newVoucherHistoryList.add(getJsonObject.toString())
                    }
                }
                mVoucherHistoryList.clear()
                mVoucherHistoryList.addAll(newVoucherHistoryList)
                // A fresh adapter is attached whenever there are entries. When there are none,
                // only the no-record layout is shown.
                if (mVoucherHistoryList.size != 0) {
                    val adapter =
                        VoucherHIstoryListAdapter(
                            mVoucherHistoryList,
                            this
                        )
                    recyclerGiftList.adapter = adapter
                    val id_ll_no_record_found =
                        mView.findViewById<LinearLayout>(R.id.id_ll_no_record_found)
                    id_ll_no_record_found.visibility = View.GONE
                } else {
                    val id_ll_no_record_found =
                        mView.findViewById<LinearLayout>(R.id.id_ll_no_record_found)
                    id_ll_no_record_found.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // A reply without a "data" array ends up here and leaves the previous list and
                // visibility in place.
                e.printStackTrace()
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater!!.inflate(R.layout.fragment_voucher_history_view, container, false)
        myVoucherListViewModel = ViewModelProvider(this).get(MyVoucherListViewModel::class.java)
        initView()
        return mView
    }

    fun initView() {
        // This listener goes on a view of the host activity, so the fragment must already be
        // attached.
        activity!!.findViewById<ImageView>(R.id.toolbarBackBtn).setOnClickListener(this)
        mVoucherHistoryList.clear()
        recyclerGiftList = mView.findViewById(R.id.recycler_gift_list)
        // A span count of 1 gives a single-column list.
        recyclerGiftList.layoutManager = GridLayoutManager(context, 1)
        recyclerGiftList.itemAnimator = DefaultItemAnimator()
        val adapter =
            VoucherHIstoryListAdapter(
                mVoucherHistoryList,
                this
            )
        recyclerGiftList.adapter = adapter


    }

    override fun onResume() {
        super.onResume()
        // Hides the host's filter icon while this screen is shown.
        activity!!.findViewById<ImageView>(R.id.img_filter).visibility = View.INVISIBLE
        // Called on every resume, so the list refreshes after coming back from the detail screen.
        myVoucherListViewModel.callMyVoucherListWebservice(activity!!,  this, BaseActivity.user_name, ServiceCallBack.API_MY_VOUCHER_LIST)
    }

    override fun onVoucherHistoryListClick(isSelected: Boolean, position: Int) {

        if (isSelected) {
            // Only the list size is checked; the position is taken to be in range.
            if (mVoucherHistoryList.size != 0) {
                // This cast throws ClassCastException if the host is not a VoucherBaseActivity.
                val transaction = (activity as VoucherBaseActivity).supportFragmentManager.beginTransaction()
                val completeFragment = VoucherHistoryDetailFragmentView()
                val bundle = Bundle()
                bundle.putString(
                    AppConstants.KEY_VOUCHER_HISTORY_DETAILS_DATA,
                    mVoucherHistoryList.get(position)
                )
                completeFragment.setArguments(bundle)
                transaction.replace(
                    R.id.container,
                    completeFragment,
                    "UPayTransfer"
                )

                // Because of the back stack entry, Back returns to this list and triggers onResume
                // again.
                transaction.addToBackStack(null)
                transaction.commit()

            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
           // Closes the whole host activity instead of popping a fragment.
           R.id.toolbarBackBtn -> activity!!.finish()
        }
    }


}
