/*
 * Fetches a promotion payload through PowWowViewModel each time the fragment resumes. It turns the
 * JSON "data" object into a PowWowCollectionPromotionResponseModel with its rewards list, then
 * builds a two-page ViewPager linked to a TabLayout. onCreateView reads the optional "whereToGo"
 * argument and binds the views. onResume starts the request with this fragment as the
 * ServiceCallBack, and onRequestComplete parses the result and calls tabLayoutSetup, which calls
 * initialisePaging. The model is assigned only on a successful response, so paging must not run
 * before one arrives.
 */
package com.pelneno.UChatPay.upay.fragment.powwow.ui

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
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.PowWowBaseActivity
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.ViewCountsCNY2022FragmentView
import com.pelneno.UChatPay.upay.fragment.powwow.models.PowWowCollectionPromotionResponseModel
import com.pelneno.UChatPay.upay.fragment.powwow.models.PowWowImageResponseModel
import com.pelneno.UChatPay.upay.fragment.powwow.viewmodels.PowWowViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.util.Vector

import org.json.JSONObject

class PowWowFragmentView : Fragment(), ServiceCallBack, View.OnClickListener {

    lateinit var mView: View
    lateinit var mContext: Context
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    private var mPagerAdapter: PagerAdapter? = null
    lateinit var viewModel: PowWowViewModel
    /**
     * Reset to empty when a response arrives and set to the "data" object's text only after every
     * field and reward has been parsed.
     */
    var jsonResult = ""
    /**
     * Assigned only in onRequestComplete, and both pages receive it as a serializable argument;
     * reading it before a successful response throws.
     */
    lateinit var powWowCollectionPromotionResponseModel: PowWowCollectionPromotionResponseModel
    /**
     * Stays empty unless the "whereToGo" argument is supplied; initialisePaging compares it with
     * PowWowBaseActivity.viewCountStr to choose the starting page.
     */
    var whereToGo = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_just_zapp_it_view, container, false)
        viewModel = PowWowViewModel()
        if (arguments?.getString("whereToGo") != null) {
            whereToGo = arguments?.getString("whereToGo")!!
        }

        initView()
        return mView
    }

    fun initView() {
        viewPager = mView.findViewById(R.id.viewPager)
        tabLayout = mView.findViewById<View>(R.id.tabLayout) as TabLayout
        viewPager = mView.findViewById<View>(R.id.viewPager) as ViewPager
        // The back button belongs to the host activity's toolbar, not this fragment's layout, so
        // it is looked up through requireActivity().
        requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn).setOnClickListener(this)
        // ViewPager does not accept a limit below 1 and falls back to its default of 1, so
        // neighbouring pages are still kept.
        viewPager.offscreenPageLimit = 0
    }

    private fun setupObservers() {
        viewModel.callPowWowCollectionExcitingDealsWebservice(
            requireActivity(), this@PowWowFragmentView, ServiceCallBack.API_GET_POW_PROMOTIONS
        )
    }

    /**
     * Runs on every resume, so returning to this screen fetches again, and each completed response
     * rebuilds the pager.
     */
    override fun onResume() {
        super.onResume()
        // An exception thrown while starting the request is only printed, so the screen stays
        // without pages.
        try {
            setupObservers()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private fun tabLayoutSetup() {
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        initialisePaging()
        // Listeners are cleared before new ones are added, so repeated responses do not stack
        // duplicate tab and page listeners.
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayout
            )
        )

        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab position becomes the page index directly; the when branches below set
                // the same index again.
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

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    private fun initialisePaging() {
        try {
            // Each call builds a fresh adapter and fragment list, replacing whatever the pager
            // showed before.
            mPagerAdapter = null

            val fragments: Vector<Fragment> = Vector()
            var mFragment: Fragment
            mFragment = CampaignInfoPowWowFragmentView().apply {
                arguments = Bundle().apply {
                    putSerializable(
                        AppConstants.KEY_GET_SCRATCH_PROMOTIONS,
                        powWowCollectionPromotionResponseModel
                    )
                }
            }
            fragments.add(mFragment)
            mFragment = ViewCountsCNY2022FragmentView().apply {
                arguments = Bundle().apply {
                    putSerializable(
                        AppConstants.KEY_GET_SCRATCH_PROMOTIONS_PRIZE,
                        powWowCollectionPromotionResponseModel
                    )
                }
            }
            fragments.add(mFragment)
            mPagerAdapter = ScreenSlidePagerAdapter(
                childFragmentManager,
                fragments, requireActivity()
            )
            viewPager.adapter = mPagerAdapter
            // For example, when whereToGo equals viewCountStr the pager opens on index 1, the
            // ViewCountsCNY2022FragmentView page; otherwise it stays on index 0.
            if (whereToGo == PowWowBaseActivity.viewCountStr) {
                viewPager.currentItem = 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Serves prebuilt page fragments by position, and both branches of getItem return the list
     * element at that index. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page
     * reaches the resumed state, and the other pages stop at started.
     */
    inner class ScreenSlidePagerAdapter(
        fm: FragmentManager,
        fragments: List<Fragment>,
        val mActivity: Activity
    ) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val fragments: List<Fragment>

        init {
            this.fragments = fragments
        }

        override fun getItem(position: Int): Fragment {
            when (position) {
                1 -> {
                    return fragments.get(position)
                }
                else -> {
                    return fragments.get(position)
                }
            }
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.toolbarBackBtn -> {
                requireActivity().finish()
            }
        }

    }

    /**
     * A cancelled request is ignored, so the pager keeps its previous adapter, or has none if no
     * response has succeeded yet.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_GET_POW_PROMOTIONS) {
            jsonResult = ""
            try {
                // If "data" or any of the string fields below is missing, a JSONException jumps to
                // the outer catch, and no model change reaches the pager.
                val data = JSONObject(result.toString()).getJSONObject("data")
                powWowCollectionPromotionResponseModel = PowWowCollectionPromotionResponseModel()
                powWowCollectionPromotionResponseModel.status = data.getString("status")
                powWowCollectionPromotionResponseModel.scratch_image =
                    data.getString("scratch_image")
                powWowCollectionPromotionResponseModel.count = data.getString("count")
                powWowCollectionPromotionResponseModel.red_count = data.getString("red_count")
                powWowCollectionPromotionResponseModel.banner = data.getString("banner")
                powWowCollectionPromotionResponseModel.body = data.getString("body")
                powWowCollectionPromotionResponseModel.heading = data.getString("heading")
                powWowCollectionPromotionResponseModel.url = data.getString("url")
                val rewards = data.getJSONArray("rewards")
                val rewardsLen = rewards.length()
                // Each reward is parsed inside its own try, so a malformed entry is skipped while
                // the others are still kept. For example, with three rewards where the second
                // lacks "popup", only the first and third are added, because add runs after every
                // field has been read.
                for (i in 0 until rewardsLen) {
                    try {
                        val temp = rewards.getJSONObject(i)
                        val pRewardModel = PowWowImageResponseModel()
                        pRewardModel.type = temp.getString("rtype")
                        pRewardModel.title1 = temp.getString("title1")
                        pRewardModel.title2 = temp.getString("title2")
                        pRewardModel.reward_image = temp.getString("reward_image")
                        pRewardModel.popup = temp.getString("popup")
                        pRewardModel.status = temp.getString("status")
                        powWowCollectionPromotionResponseModel.rewards.add(pRewardModel)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                jsonResult = data.toString()
                // The pager is built only after the whole payload has parsed, so both pages
                // receive the completed model.
                tabLayoutSetup()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Errors are ignored like cancellations, and the user sees no message.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {

    }


}
