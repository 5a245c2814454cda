/*
 * Shows the user's gifts as two swipeable pages, kept in step with a tab strip. Each time the
 * fragment resumes, it reads the username from the stored account JSON and asks the view model for
 * the gift list, with this fragment as the callback. A success or error callback stores a JSON
 * string in jsonResult and rebuilds the pager, so both child pages get that string as an argument.
 * The pager setup needs the view inflated in onCreateView, and the view model must exist before
 * onResume runs.
 */
package com.pelneno.UChatPay.upay.fragment.gift

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.gift.viewmodel.GetGiftListViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility
import java.util.Vector
import org.json.JSONObject

class GiftMainPageFragmentView : Fragment(), ServiceCallBack {
    lateinit var mView: View
    lateinit var mContext: Context
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    private var mPagerAdapter: PagerAdapter? = null
    /**
     * Kept so that the previous listener can be removed before a new one is added; tabLayoutSetup
     * runs once at view creation and again after every response.
     */
    private var pageChangeListener: TabLayout.TabLayoutOnPageChangeListener? = null

    /**
     * JSON text passed to both child pages; it stays empty until a response sets it, and it is
     * cleared at the start of each gift-list callback.
     */
    var jsonResult = ""

    lateinit var getGiftListViewModel: GetGiftListViewModel

    companion object {
        val gift_type_ongoing = 9005
        val gift_type_ongoing_replace = 9009
        val gift_type_redeemed = 9001
        val gift_type_expired = 9002
        val gift_type__actual_expired = 9007
        val gift_type_redeemed_text = "Redeemed"
        val gift_type_expired_text = "Expired"

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView =
            inflater.inflate(R.layout.fragment_gift_main_page_fragment_view, container, false)
        getGiftListViewModel = GetGiftListViewModel()
        initView()

        return mView
    }

    /** Method to initialize view instance */
    fun initView() {
        viewPager=mView.findViewById(R.id.viewPager)
        tabLayout = mView.findViewById<View>(R.id.tabLayout) as TabLayout
        viewPager = mView.findViewById<View>(R.id.viewPager) as ViewPager
        tabLayoutSetup()
        Log.e("page","started")

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    private fun tabLayoutSetup() {
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        initialisePaging()
        // Removing the old listener first means repeated setups leave only one listener moving the
        // tabs in step with the pager.
        pageChangeListener?.let { viewPager.removeOnPageChangeListener(it) }
        pageChangeListener = TabLayout.TabLayoutOnPageChangeListener(tabLayout)
        viewPager.addOnPageChangeListener(pageChangeListener!!)
        tabLayout.setOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position)
                when (tab.position) {
                    0 -> viewPager.currentItem = 0
                    1 -> viewPager.currentItem = 1
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Setting page 1 and then page 0 makes the last assignment a real page change, so the
        // page-change listeners fire and the first tab ends up selected.
        viewPager.currentItem = 1
        viewPager.currentItem = 0

    }

    /**
     * Builds new child fragments on each call, so they are created with the current jsonResult;
     * both pages share one Bundle under KEY_GIFT_LIST.
     */
    private fun initialisePaging() {
        mPagerAdapter=null
        val fragments = Vector<Fragment>()
        val f1:Fragment = GiftOnGoingListFragmentView()
        val mApplybundle = Bundle()
        mApplybundle.putString(AppConstants.KEY_GIFT_LIST, jsonResult)
        f1.arguments = mApplybundle
        fragments.add(f1)
        val f2:Fragment = GiftHistoryFragmentView()
        f2.arguments = mApplybundle
        fragments.add(f2)

        mPagerAdapter = ScreenSlidePagerAdapter(this!!.childFragmentManager!!, fragments)
        viewPager.setAdapter(mPagerAdapter)
    }

    /**
     * Serves a fixed list: position 0 is the ongoing-gift page and position 1 is the history page.
     */
    inner class ScreenSlidePagerAdapter(
        fm: FragmentManager,
        private val fragments: List<Fragment>
    ) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
    /**
     * Fetches the list again on every resume. If the account JSON has no username or cannot be
     * parsed, the exception is caught and no request is sent.
     */
    override fun onResume() {
        super.onResume()
        try {
            BaseActivity.user_name =
                JSONObject(BaseActivity.accountDetailsJSON).getString("username")

            getGiftListViewModel.callGiftListWebservice(
                requireActivity(), this, BaseActivity.user_name,
                ServiceCallBack.API_GIFT_LIST
            )

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    override fun onRequestComplete(result: Any, apiId: Int) {
        if (apiId == ServiceCallBack.API_GIFT_LIST) {
            jsonResult=""
            try {

                // Parsing and re-serialising means only a JSON object is stored; any other result
                // throws, so jsonResult stays empty and the pager is not rebuilt.
                jsonResult= JSONObject(result.toString()).toString()

                tabLayoutSetup()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The "error" field holds a JSON string that is parsed again. If its message is exactly "No
     * data found.", the whole error response is given to the child pages as data. In every other
     * case the error is passed to Utility, and the pager is rebuilt with an empty string.
     */
    override fun onError(response: String, apiId: Int) {
        if (apiId == ServiceCallBack.API_GIFT_LIST) {
            jsonResult=""
            var error = ""
            val jsonObject = JSONObject(response)
            if (jsonObject.has("error"))
                error = jsonObject.getString("error")
            if (error.length > 0) {
                val errorObject = JSONObject(error)
                if (errorObject.has("message")) {
                    if (errorObject.get("message") == "No data found.") {
                        jsonResult=response
                        tabLayoutSetup()
                    } else {
                        Utility.getInstance().onErrorResponse(requireActivity(), response)
                        tabLayoutSetup()
                    }
                } else {
                    Utility.getInstance().onErrorResponse(requireActivity(), response)
                    tabLayoutSetup()
                }
            } else {
                Utility.getInstance().onErrorResponse(requireActivity(), response)
                tabLayoutSetup()
            }
        }
    }

    /**
     * Nothing happens on cancel; the pager keeps its earlier pages.
     */
    override fun onRequestCancel(response: String, apiId: Int) {

    }
}
