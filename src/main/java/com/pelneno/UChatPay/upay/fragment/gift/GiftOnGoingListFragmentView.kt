/*
 * Shows the user's ongoing gifts in a one-column list and opens a gift when it is tapped. The view
 * is inflated first, then the username is read from the shared account JSON and the gift-list
 * request is sent with this fragment as the callback. onRequestComplete keeps only items whose
 * is_expired_redeem matches one of two GiftMainPageFragmentView values. It stores each kept item
 * as JSON text in CategoryName, which backs both the adapter and the click handling. A tap parses
 * that text again and chooses a screen from its "expandable" field. onError treats a "No data
 * found." message as an empty result and passes every other error to Utility.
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
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.gift.adapter.GiftOnGoingDataListAdapter
import com.pelneno.UChatPay.upay.fragment.gift.viewmodel.GetGiftListViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONObject

class GiftOnGoingListFragmentView : Fragment(), GiftOnGoingDataListAdapter.OnClickGiftList, ServiceCallBack {
    lateinit var mContext: Context
    lateinit var mView: View
    lateinit var recyclerGiftList: RecyclerView
    /**
     * Each entry is one gift object's JSON text, and adapter positions index straight into this
     * list.
     */
    var CategoryName = ArrayList<String>()
    lateinit var tv_no_data: TextView
    lateinit var getGiftListViewModel: GetGiftListViewModel
    /**
     * Holds the last response text, or the error body when the server reports "No data found.",
     * and is empty otherwise.
     */
    var jsonResult = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_gift_on_going_list_fragment_view, container, false)
        getGiftListViewModel = GetGiftListViewModel()
        initView()
        return mView
    }

    fun initView() {
        // Cleared so that a recreated view does not show entries kept from an earlier response.
        CategoryName.clear()
        recyclerGiftList = mView.findViewById(R.id.recycler_gift_list)
        recyclerGiftList.layoutManager = GridLayoutManager(context, 1)
        recyclerGiftList.itemAnimator = DefaultItemAnimator()
        tv_no_data = mView.findViewById(R.id.tv_no_data)
        var jsonObject = JSONObject(BaseActivity.accountDetailsJSON)
        // The username is written back into BaseActivity.user_name and then used as the request
        // parameter.
        BaseActivity.user_name = jsonObject.getString("username")
        // The reply comes back asynchronously through onRequestComplete or onError, tagged with
        // API_GIFT_LIST.
        getGiftListViewModel.callGiftListWebservice(requireActivity(), this, BaseActivity.user_name, ServiceCallBack.API_GIFT_LIST)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the cast to HomeScreenActivityViewNew when a gift with "expandable" 2 is
        // opened.
        this.mContext = context
    }

    /**
     * Acts only when z is true and the list is non-empty; an "expandable" value other than "1" or
     * "2" does nothing.
     */
    override fun onGiftListClick(z: Boolean, position: Int) {
        if (z && CategoryName.size != 0) {
            try {
                val jsonNews = JSONObject(CategoryName[position])
                when {
                    jsonNews.getString("expandable") == "1" -> {
                        startActivity(Intent(activity, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.HISTORY_REWARDS_VOUCHER_FRAGMENT).putExtra(AppConstants.KEY_VOUCHER_HISTORY_DETAILS_DATA, CategoryName[position]))
                    }
                    jsonNews.getString("expandable") == "2" -> {
                        // If the host is not HomeScreenActivityViewNew, the cast throws and the
                        // catch below swallows it, so nothing opens.
                        val fragmentManager = (mContext as HomeScreenActivityViewNew).supportFragmentManager
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        val args = Bundle()
                        // The whole gift JSON is sent under the event-id key, not just an id.
                        args.putString(AppConstants.KEY_EVENT_ID, CategoryName[position])
                        val gift_details_page = GiftDetailsPageFragmentView()
                        gift_details_page.setArguments(args)
                        fragmentTransaction.replace(R.id.fragment_container, gift_details_page, "GiftDetilsPage")
                        // Pressing back returns from the details page to this list.
                        fragmentTransaction.addToBackStack(null)
                        fragmentTransaction.commit()
                    }
                }

            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_GIFT_LIST) {
            jsonResult = ""
            try {
                // Round-tripping through JSONObject checks that the reply is a JSON object; any
                // parse failure jumps to the catch, and no adapter is set.
                jsonResult = JSONObject(result.toString()).toString()
                val mJsonResponse = JSONObject(jsonResult)
                val mCategoryList = mJsonResponse.getJSONArray("data")
                val listSize = mCategoryList.length()

                for (i in 0 until listSize) {
                    val Categoryobj = mCategoryList.getJSONObject(i)
                    // For example, an item whose is_expired_redeem equals gift_type_ongoing is
                    // kept, and any other value is skipped; a missing field throws and ends the
                    // loop early.
                    if (Categoryobj.getInt("is_expired_redeem") == GiftMainPageFragmentView.gift_type_ongoing || Categoryobj.getInt("is_expired_redeem") == GiftMainPageFragmentView.gift_type_ongoing_replace) {
                        CategoryName.add(Categoryobj.toString())
                    }
                }

                val categoryAdapter = GiftOnGoingDataListAdapter(CategoryName, this)
                recyclerGiftList.adapter = categoryAdapter
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            /*no_record_found*/
            if (CategoryName.size == 0) {
                mView.findViewById<LinearLayout>(R.id.id_ll_no_record_found).visibility = View.VISIBLE
            } else {
                mView.findViewById<LinearLayout>(R.id.id_ll_no_record_found).visibility = View.GONE
            }
        }

    }

    override fun onError(errorMessage: String, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_GIFT_LIST) {
            var ErrorMessage = ""
            jsonResult = ""
            // The body is expected to look like {"error": "<JSON text>"}, where the inner text may
            // carry a "message" field.
            val mError = JSONObject(errorMessage)
            if (mError.has("error")) {
                ErrorMessage = mError.getString("error")
            }
            if (ErrorMessage.length > 0) {
                val errorVoucherList = JSONObject(ErrorMessage)
                if (errorVoucherList.has("message")) {
                    // An empty result shows no error dialog; only the text is stored.
                    if (errorVoucherList.get("message") == "No data found.") {
                        jsonResult = errorMessage
                    } else {
                        Utility.getInstance().onErrorResponse(requireActivity(), errorMessage)
                    }
                } else {
                    Utility.getInstance().onErrorResponse(requireActivity(), errorMessage)
                }
            } else {
                Utility.getInstance().onErrorResponse(requireActivity(), errorMessage)
            }

        }
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

}
