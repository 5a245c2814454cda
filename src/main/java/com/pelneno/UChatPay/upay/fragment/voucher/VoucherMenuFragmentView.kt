/*
 * Shows a three-page voucher screen, a ViewPager with tabs and a circle indicator, filled from a
 * voucher request made each time the fragment resumes. onResume reads the username from
 * BaseActivity's account JSON and asks the view model for vouchers, passing this fragment as the
 * ServiceCallBack. onRequestComplete keeps the response as a JSON string and rebuilds the tabs and
 * pages. Each rebuild drops the previous adapter's pages and listeners, then makes new pages,
 * giving only the first page the voucher JSON. The views from onCreateView and initView and the
 * context from onAttach must be set before a response is handled.
 */
package com.pelneno.UChatPay.upay.fragment.voucher

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.voucher.getvoucher.VouchersListFragmentView
import com.pelneno.UChatPay.upay.fragment.voucher.myvoucher.MyVouchersListFragmentView
import com.pelneno.UChatPay.upay.fragment.voucher.viewmodel.GetVoucherListViewModel
import com.pelneno.UChatPay.upay.fragment.voucher.voucherhistory.VoucherHistoryFragmentView
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.net.ServiceCallBack.Companion.API_GET_VOUCHER
import com.pelneno.UChatPay.upay.utility.AppConstants
import me.relex.circleindicator.CircleIndicator
import org.json.JSONObject
import java.util.Vector

class VoucherMenuFragmentView : Fragment(), ServiceCallBack {
    companion object{
        val voucher_type_ongoing = 9005
        val voucher_type_redeemed = 9001
        val voucher_type_expired = 9002
        val voucher_type__actual_expired = 9007
        val voucher_type_ongoing_replace = 9009
        val voucher_type_redeemed_text = "Redeemed"
        val voucher_type_expired_text = "Expired"
    }
    lateinit var mView: View
    lateinit var mContext: Context
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var getVoucherListViewModel: GetVoucherListViewModel
    /**
     * Kept so the next rebuild can find and remove the pages this adapter made.
     */
    private var mPagerAdapter: PagerAdapter? = null
    /**
     * Both listeners are kept so a rebuild can unregister them before adding new ones.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    var indicator: CircleIndicator? = null
    /**
     * Last parsed voucher response, empty until a response parses. It is handed to the first page
     * on each rebuild.
     */
    var jsonResult = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_voucher_menu_view, container, false)
        // A new view model is made each time the view is created.
        getVoucherListViewModel = GetVoucherListViewModel()
        initView()
        return mView
    }

    fun initView() {
        viewPager = mView.findViewById(R.id.viewPager)
        indicator = mView.findViewById<View>(R.id.indicator) as CircleIndicator
        tabLayout = mView.findViewById(R.id.tabLayout)
        viewPager = mView.findViewById(R.id.viewPager)
        viewPager.offscreenPageLimit = 0

    }

    override fun onResume() {
        super.onResume()
        try {
            // If the account JSON is missing, malformed or has no "username", this throws. The
            // catch then only prints it, so no voucher request is sent on this resume.
            BaseActivity.user_name = JSONObject(BaseActivity.accountDetailsJSON).getString("username")
            // Only responses tagged API_GET_VOUCHER are acted on in onRequestComplete, so this id
            // must match the check there.
            getVoucherListViewModel.callCheckMerchantCodeWebservice(requireActivity(), this@VoucherMenuFragmentView, BaseActivity.user_name,"",API_GET_VOUCHER)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stored for Fragment.instantiate in initialisePaging.
        mContext = context
    }

    private fun tabLayoutSetup(){
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        initialisePaging()
        // tabLayoutSetup runs after every response, once per resume. Without this removal, each
        // rebuild would add another listener to the same pager and tabs.
        pageChangeListener?.let { viewPager.removeOnPageChangeListener(it) }
        pageChangeListener = TabLayout.TabLayoutOnPageChangeListener(tabLayout)
        viewPager.addOnPageChangeListener(pageChangeListener!!)
        tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
        tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Moves the pager to the tapped tab's page. TabLayoutOnPageChangeListener above
                // keeps the tabs in step when the user swipes instead.
                viewPager.currentItem = tab.position

                when (tab.position) {
                    0 -> {
                    viewPager.currentItem = 0
                }
                1 -> {
                viewPager.currentItem = 1
            }
            2 -> {
            viewPager.currentItem = 2
        }
        }

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }
        tabLayout.addOnTabSelectedListener(tabSelectedListener!!)
        // KEY_FRAGMENT picks the starting page, so "2" opens the history page. Any other value, or
        // none under that key, gives page 0. Without arguments the new adapter starts on page 0.
        if(arguments!= null){
            when(requireArguments().getString(AppConstants.KEY_FRAGMENT)
            )
            {
                "0" ->{
                    viewPager.currentItem = 0
                }
                "1" ->{
                    viewPager.currentItem = 1
                }
                "2" ->{
                    viewPager.currentItem = 2
                }
                else->viewPager.currentItem = 0
            }

        }


    }

    private fun initialisePaging(){
        // The pages of an earlier build are taken off the pager and removed, so the new adapter
        // makes this build's pages instead of finding the old ones, made with the earlier voucher
        // JSON, by their tags.
        viewPager.adapter = null
        (mPagerAdapter as ScreenSlidePagerAdapter?)?.let { old -> childFragmentManager.beginTransaction().apply { old.fragments.forEach { remove(it) } }.commitNowAllowingStateLoss() }
        mPagerAdapter= null
        val fragments = Vector<Fragment>()
        val mVoucherListView = VouchersListFragmentView()
        val bundle = Bundle()
        // Only this page gets the voucher JSON. The other two pages are created with no arguments
        // here.
        bundle.putString(AppConstants.KEY_VOUCHER_LIST, jsonResult)
        mVoucherListView.arguments = bundle
        fragments.add(mVoucherListView)
        fragments.add(Fragment.instantiate(mContext, MyVouchersListFragmentView::class.java.name))
        fragments.add(Fragment.instantiate(mContext, VoucherHistoryFragmentView::class.java.name))
        // The child fragment manager is used because the pages are nested in this fragment, so
        // they are owned and removed through it.
        mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments, requireActivity())
        viewPager.adapter = mPagerAdapter
        // Called after the adapter is attached, so the indicator follows the new adapter's pages.
        indicator!!.setViewPager(viewPager)

    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the others
     * stop at started. FragmentPagerAdapter calls getItem only when no page is already attached
     * for that position.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, val fragments: List<Fragment>, val mActivity: Activity) : FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // The second page gets a bundle marking KEY_MY_VOUCHER_FRAGMENT as "OnClick" each time
            // the adapter asks for it.
            return if (position == 1) {
                val bundle = Bundle()
                bundle.putString(AppConstants.KEY_MY_VOUCHER_FRAGMENT, "OnClick")
                fragments[position].arguments= bundle
                fragments[position]
            } else
                fragments[position]
        }

        /**
         * Always three here, matching the three tabs handled in tabLayoutSetup.
         */
        override fun getCount(): Int {
            return fragments.size
        }
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if(apiNumber== API_GET_VOUCHER){
            // Cleared first, so if parsing throws, jsonResult stays empty and the tabs and pages
            // are not rebuilt.
            jsonResult=""
            try {
                val json = JSONObject(result.toString())
                // Stores the parsed object's own serialisation, so { "a" : 1 } is kept as {"a":1}.
                jsonResult = json.toString()
                tabLayoutSetup()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A failed or cancelled request leaves the pages from the last successful response in place.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

}
