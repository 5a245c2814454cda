/*
 * Shows a ViewPager of three child pages kept in sync with a TabLayout and a CircleIndicator.
 * onCreateView reads the service category argument and then runs initView, which finds the views
 * and calls tabLayoutSetup. tabLayoutSetup builds a fresh adapter through initialisePaging and
 * replaces the page-change and tab-selected listeners. The adapter gives only the third page the
 * category argument. A voucher API response that parses as JSON is stored in jsonResult, and the
 * pages are rebuilt. The activity's home image is shown while this view exists.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.favourite.MyFavouriteFragment
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import me.relex.circleindicator.CircleIndicator
import org.json.JSONObject
import java.util.Vector

class PrepaidMenuFragment : Fragment(), ServiceCallBack {
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    var indicator: CircleIndicator? = null
    lateinit var mContext: Context
    lateinit var mView: View
    private var mPagerAdapter: PagerAdapter? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    /**
     * Holds the last voucher response that parsed as a JSON object, and is empty before one
     * arrives or when parsing fails.
     */
    var jsonResult = ""

    /**
     * Stays empty unless the fragment arguments carry a category string, and is forwarded to the
     * third page.
     */
    var _serviceCategoryType = ""
    lateinit var img_home: ImageView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_prepaid_menu, container, false)

        if (arguments != null && requireArguments().getString(AppConstants.serviceCategoryType) != null) {
            _serviceCategoryType =
                requireArguments().getString(AppConstants.serviceCategoryType)!!
        }
        initView()
        return mView
    }

    fun initView() {
        // The back button lives in the host activity's toolbar, and pressing it pops this
        // fragment's parent back stack.
        requireActivity().findViewById<View>(R.id.toolbarBackBtn)
            .setOnClickListener { parentFragmentManager.popBackStack() }
        viewPager = mView.findViewById(R.id.viewPager)
        indicator = mView.findViewById(R.id.indicator)
        tabLayout = mView.findViewById(R.id.tab_layout)
        viewPager = mView.findViewById<ViewPager>(R.id.viewPager)
        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0)
        tabLayoutSetup()


        // The image belongs to the activity rather than this view, so onDestroyView has to hide it
        // again.
        img_home = requireActivity().findViewById(R.id.img_home)
        img_home.setVisibility(View.VISIBLE)


    }

    override fun onResume() {
        super.onResume()
        try {

            // Runs on every resume, and if the account JSON is missing, malformed or lacks
            // "username", the trace is printed and user_name keeps its old value.
            BaseActivity.user_name = JSONObject(BaseActivity.accountDetailsJSON).getString("username")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // onDestroyView only follows a completed onCreateView, so this lateinit has already been
        // set by initView.
        img_home.setVisibility(View.GONE)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
    }

    private fun tabLayoutSetup() {
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        initialisePaging()
        // The previous listener is removed before a new one is added, so repeated setups from
        // onRequestComplete don't stack duplicate callbacks.
        pageChangeListener?.let { viewPager.removeOnPageChangeListener(it) }
        pageChangeListener = TabLayout.TabLayoutOnPageChangeListener(tabLayout)
        viewPager.addOnPageChangeListener(pageChangeListener!!)
        tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
        tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab index maps straight to the page index, and the when below repeats this
                // for 0 to 2 while sending any other position to page 0.
                viewPager.currentItem = tab.position
                when (tab.position) {
                    0 -> viewPager.currentItem = 0
                    1 -> viewPager.currentItem = 1
                    2 -> viewPager.currentItem = 2
                    else -> {
                        viewPager.currentItem = 0
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener!!)
    }

    /**
     * Initialising the view pager fragments
     */
    private fun initialisePaging() {

        mPagerAdapter = null
        // New page instances are created on each call, so a rebuild after a voucher response
        // replaces all three pages.
        val fragments = Vector<Fragment>()
        fragments.add(SelectOperatorFragmentView())
        fragments.add(SelectIDDOperatorFragmentView())
        fragments.add(MyFavouriteFragment())
        mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments, requireActivity())
        viewPager.setAdapter(mPagerAdapter)
        // This must run after setAdapter so the indicator can read the page count, and `!!` throws
        // if the layout has no indicator.
        indicator!!.setViewPager(viewPager)
    }

    /**
     * List of fragment for viewpager
     */
    inner class ScreenSlidePagerAdapter(
        fm: FragmentManager,
        private val fragments: List<Fragment>,
        val mActivity: Activity
    ) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * @return the Fragment associated with a specified position.
         */
        override fun getItem(position: Int): Fragment {
            // Pages 0 and 1 get KEY_MY_VOUCHER_FRAGMENT set to "OnClick", while every later
            // position gets the category, so position 2 (the favourites page) receives
            // _serviceCategoryType.
            return when (position) {
                0 -> {
                    val bundles = Bundle()
                    bundles.putString(AppConstants.KEY_MY_VOUCHER_FRAGMENT, "OnClick")
                    fragments[position].arguments = bundles
                    fragments[position]
                }
                1 -> {
                    val bundle = Bundle()
                    bundle.putString(AppConstants.KEY_MY_VOUCHER_FRAGMENT, "OnClick")
                    fragments[position].arguments = bundle
                    fragments[position]
                }
                else -> {
                    val bundle = Bundle()
                    bundle.putString(
                        AppConstants.serviceCategoryType,
                        _serviceCategoryType
                    )
                    fragments[position].arguments = bundle
                    fragments[position]
                }
            }
        }

        /**
         * Returns the number of views available.
         */
        override fun getCount(): Int {
            // The list always holds the three pages added in initialisePaging.
            return fragments.size
        }
    }

    override fun onRequestComplete(responseObject: Any, apiNumber: Int) {
        // Other API numbers are ignored, and the JSONObject round trip keeps jsonResult empty and
        // skips the rebuild when the response text isn't a JSON object.
        if (apiNumber == ServiceCallBack.API_GET_VOUCHER) {
            jsonResult = ""
            try {
                jsonResult = JSONObject(responseObject.toString()).toString()
                tabLayoutSetup()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Errors and cancellations leave the current pages and jsonResult unchanged.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {}
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {}
}
