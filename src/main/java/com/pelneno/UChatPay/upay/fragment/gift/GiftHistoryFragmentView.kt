/*
 * Lists a user's past gifts by reading a JSON string from the fragment arguments. It keeps only
 * the entries of its "data" array whose is_expired_redeem matches one of three
 * GiftMainPageFragmentView constants, and shows them in a single-column RecyclerView, or an
 * empty-state layout when none are kept. Each kept entry is stored as its own JSON string in
 * CategoryName, which the adapter displays and the click callback parses again by position. A
 * click opens PostMainActivity when "expandable" is "1", or swaps a GiftDetailsPageFragmentView
 * into fragment_container when it is "2". mContext is set in onAttach before any click handler
 * casts it.
 */
package com.pelneno.UChatPay.upay.fragment.gift

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.gift.adapter.GiftHIstoryListAdapter
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.util.ArrayList

import org.json.JSONObject

class GiftHistoryFragmentView : Fragment(), GiftHIstoryListAdapter.OnClickGiftHistoryList {

    lateinit var mContext: Context
    lateinit var mView: View


    var jsonResult: String = ""
    lateinit var recyclerGiftList: RecyclerView
    /**
     * Each kept gift entry is stored as a serialized JSON string, and adapter row positions index
     * into this same list.
     */
    var CategoryName: ArrayList<String> = ArrayList()
    lateinit var tv_no_data: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_gift_history_fragment_view, container, false)
        initView()
        return mView
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Drop the saved fragment state so nothing is restored from it
        outState.remove("android:support:fragments")
        outState.clear()
    }

    fun initView() {
        // The list field outlives the view, so clearing it first stops entries from an earlier
        // view creation from being listed twice.
        CategoryName.clear()
        recyclerGiftList = mView.findViewById(R.id.recycler_gift_list)
        // A span count of 1 makes the grid lay rows out as a single column.
        recyclerGiftList.layoutManager = GridLayoutManager(context, 1)
        recyclerGiftList.itemAnimator = DefaultItemAnimator()

        if (arguments != null) {
            try {
                // A missing key, malformed JSON or a missing "data" or "is_expired_redeem" field
                // jumps to the catch, so the adapter is never attached.
                jsonResult = requireArguments().getString(AppConstants.KEY_GIFT_LIST)!!
                val jsonObject = JSONObject(jsonResult)
                val jsonArray = jsonObject.getJSONArray("data")
                var i = 0
                val n: Int = jsonArray.length()
                while (i < n) {
                    val `object` = jsonArray.getJSONObject(i)
                    // For example, an entry whose is_expired_redeem equals gift_type_expired is
                    // kept, while a value matching none of the three constants is skipped.
                    if (`object`.getInt("is_expired_redeem") == GiftMainPageFragmentView.gift_type_redeemed ||
                            `object`.getInt("is_expired_redeem") == GiftMainPageFragmentView.gift_type_expired ||
                            `object`.getInt("is_expired_redeem") == GiftMainPageFragmentView.gift_type__actual_expired) {
                        CategoryName.add(`object`.toString())
                    }
                    i++
                }
                val adapter = GiftHIstoryListAdapter(CategoryName, this)
                recyclerGiftList.adapter = adapter
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // This check runs even when there were no arguments, so a missing bundle shows the
        // no-record layout.
        if (CategoryName.size == 0) {
            recyclerGiftList.visibility = View.GONE
            val tv_no_data = mView.findViewById<View>(R.id.id_ll_no_record_found) as LinearLayout
            tv_no_data.visibility = View.VISIBLE
        } else {
            recyclerGiftList.visibility = View.VISIBLE
            val tv_no_data = mView.findViewById<View>(R.id.id_ll_no_record_found) as LinearLayout
            tv_no_data.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * The adapter calls this back, and pos indexes CategoryName.
     */
    override fun onGiftHistoryListClick(isClicked: Boolean, pos: Int) {
        if (isClicked) {
            if (!(CategoryName.size == 0)) {
                try {
                    val data = JSONObject(CategoryName.get(pos))
                    // Values of "expandable" other than "1" or "2" do nothing, and a missing key
                    // throws into the catch below.
                    if (data.getString("expandable") == "1") {
                        // The full entry JSON is passed to the activity as an extra.
                        startActivity(Intent(activity, PostMainActivity::class.java)
                                .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.HISTORY_REWARDS_VOUCHER_FRAGMENT)
                                .putExtra(AppConstants.KEY_VOUCHER_HISTORY_DETAILS_DATA, CategoryName.get(pos))
                        )
                    }
                    if (data.getString("expandable") == "2") {
                        // The details fragment replaces this one in the host activity's container
                        // and goes on the back stack, so Back returns to this list.
                        val fragmentManager = (mContext as HomeScreenActivityViewNew).supportFragmentManager
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        val bundle = Bundle()
                        // The whole entry JSON, not a single id, is stored under KEY_EVENT_ID.
                        bundle.putString(AppConstants.KEY_EVENT_ID, CategoryName.get(pos))
                        val giftDetilsPage = GiftDetailsPageFragmentView()
                        giftDetilsPage.arguments = bundle
                        fragmentTransaction.replace(R.id.fragment_container, giftDetilsPage, "GiftDetilsPage")
                        fragmentTransaction.addToBackStack(null)
                        fragmentTransaction.commit()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

}
