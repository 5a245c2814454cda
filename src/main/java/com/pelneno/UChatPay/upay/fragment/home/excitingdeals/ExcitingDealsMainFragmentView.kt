/*
 * Shows the exciting-deals screen: a TabLayout over a ViewPager whose pages are built only after
 * the scratch-promotion web service replies. Each onResume reads the username from
 * BaseActivity.accountDetailsJSON and asks ExcitingDealsViewModel for the promotions, with this
 * fragment as the ServiceCallBack. onRequestComplete stores the reply in jsonResult and then runs
 * tabLayoutSetup, which builds a fresh two-page adapter and rewires the tab and page listeners.
 * Both pages get the same JSON string under different argument keys, so jsonResult must be set
 * before initialisePaging runs.
 */
package com.pelneno.UChatPay.upay.fragment.home.excitingdeals

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.home.excitingdeals.viewmodel.ExcitingDealsViewModel
import com.pelneno.UChatPay.upay.fragment.voucher.viewmodel.GetVoucherListViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import java.util.Vector
import org.json.JSONObject

/**
 * Acts as the click listener for the activity's back button and as the callback for the promotion
 * request.
 */
class ExcitingDealsMainFragmentView : Fragment(),
    View.OnClickListener,
    ServiceCallBack {

    lateinit var mView: View

    lateinit var excitingDealsViewModel: ExcitingDealsViewModel
    lateinit var getVoucherListViewModel: GetVoucherListViewModel
    lateinit var viewPager: ViewPager
    lateinit var mContext: Context
    lateinit var tabLayout: TabLayout

    private var mPagerAdapter: PagerAdapter? = null

    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    /**
     * Holds the last promotion reply, re-serialised. It is reset to empty at the start of each
     * reply, so a reply that fails to parse leaves it empty.
     */
    var jsonResult="";



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

     // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_exciting_deals_main_view, container,false)

        excitingDealsViewModel  =ViewModelProvider(this).get(ExcitingDealsViewModel::class.java)
        initView()

        return mView
    }




// Init View
    fun initView(){

        viewPager=mView.findViewById(R.id.viewPager)

        tabLayout=mView.findViewById(R.id.tabLayout)

        viewPager=mView.findViewById(R.id.viewPager)

        // The back button lives in the host activity's layout, not in mView, so the activity must
        // contain toolbarBackBtn. activity!! throws if the fragment is not attached.
        activity!!.findViewById<ImageView>(R.id.toolbarBackBtn).setOnClickListener(this)


        viewPager.offscreenPageLimit=0



    }



    override fun onResume() {
        super.onResume()


        try
        {
            // This runs on every resume, so returning to the screen requests the promotions again
            // and rebuilds the pager on success. A malformed accountDetailsJSON or a missing
            // username throws here, is caught below, and no request is sent.
            var jsonObject = JSONObject(BaseActivity.accountDetailsJSON)

            excitingDealsViewModel.callExcitingDealsWebservice(activity!!,jsonObject.getString("username"),
                this, ServiceCallBack.API_GET_SCRATCH_PROMOTION)

        } catch (ex : Exception)
        {
            ex.printStackTrace()
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext=context
    }



    private fun tabLayoutSetup() {
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)

        initialisePaging();

        //Adding onTabSelectedListener to swipe views
        pageChangeListener?.let { viewPager.removeOnPageChangeListener(it) }
        pageChangeListener = TabLayout.TabLayoutOnPageChangeListener(tabLayout)
        viewPager.addOnPageChangeListener(pageChangeListener!!)
        tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
        tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position)

                when (tab.position) {
                    0 -> {
                        viewPager.setCurrentItem(0)
                    }

                    1 -> {
                        viewPager.setCurrentItem(1)
                    }
                    2 -> {
                        viewPager.setCurrentItem(2)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener!!)

    }


    private fun initialisePaging() {
        // New page fragments and a new adapter are made on each reply, so the pages always carry
        // the latest jsonResult in their arguments.
        mPagerAdapter = null

        val fragments = Vector<Fragment>()

        var fragment1 : Fragment
        var bundle=Bundle();
        fragment1 = CampaignInfoExcitingDealsFragment()
        bundle.putString(AppConstants.KEY_GET_SCRATCH_PROMOTIONS, jsonResult)
        fragment1.arguments=bundle
        fragments.add(fragment1)

        var fragment2 : Fragment
        var bundle1=Bundle();
        fragment2 = PrizesExcitingDealsFragment()
        bundle1.putString(AppConstants.KEY_GET_SCRATCH_PROMOTIONS_PRIZE, jsonResult)
        fragment2.arguments=bundle1
        fragments.add(fragment2)

        mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments, activity!!)
        viewPager!!.setAdapter(mPagerAdapter)

    }



    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED. As a state
     * adapter, it destroys pages that leave the offscreen window and keeps their saved state.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>,val mActivity: Activity) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            when (position) {
                1 ->
                    return fragments[position]
                else ->
                    return fragments[position]
            }
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    override fun onClick(v: View?) {
        val id : Int =v!!.id

        when(id)
        {
            // Finishes the whole host activity, not just this fragment.
            R.id.toolbarBackBtn ->
            {
                activity!!.finish()
            }
        }
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        when(apiNumber)
        {
            ServiceCallBack.API_GET_SCRATCH_PROMOTION->
            {
                jsonResult=""
                try
                {
                    // Parsing and re-serialising checks that the reply is a JSON object. Any other
                    // reply throws, tabLayoutSetup is skipped, and any earlier adapter stays on
                    // the pager.
                    jsonResult= JSONObject(result.toString()).toString()

                    tabLayoutSetup()

                } catch (ex : java.lang.Exception)
                {
                    ex.printStackTrace()
                }
            }
        }
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    override fun onError(errorMessage: String, apiNumber: Int) {
    }

}
