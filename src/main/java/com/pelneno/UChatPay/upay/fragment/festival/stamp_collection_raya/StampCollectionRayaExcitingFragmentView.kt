/*
 * Shows a two-page tabbed screen for a stamp collection promotion that is built only after a web
 * service reply arrives. The fragment inflates its layout and wires the views when created. Each
 * resume asks the view model to call the promotion service, with this fragment as the callback. On
 * success, onRequestComplete parses the reply's "data" object into a promotion model, including
 * its rewards. It then builds a pager whose campaign-info page and prize page both receive that
 * model as an argument, with listeners that keep tab taps and page swipes in step.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya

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
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.StampCollectionPromotionResponseModel
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.StampImageResponseModel
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya.viewmodel.StampCollectionExcitingDealsViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.util.Vector

import org.json.JSONObject

/**
 * Implements ServiceCallBack to receive the service reply and View.OnClickListener to handle the
 * toolbar back button of the host activity.
 */
class StampCollectionRayaExcitingFragmentView : Fragment(), ServiceCallBack,View.OnClickListener{
    lateinit var mContext : Context
    lateinit var mView : View
    lateinit var tabLayout : TabLayout
    lateinit var viewPager : ViewPager
    lateinit var stampCollectionExcitingDealsViewModel: StampCollectionExcitingDealsViewModel
    private var mPagerAdapter: PagerAdapter? = null
    /**
     * Reset to empty at the start of each promotion reply and set to the text of "data" only after
     * the whole parse succeeds.
     */
    var jsonResult = ""
    /**
     * Assigned only in onRequestComplete, so paging can be built only after a successful reply; an
     * earlier read throws, which initialisePaging's catch would absorb.
     */
    lateinit var stampCollectionPromotionResponseModel : StampCollectionPromotionResponseModel


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_stamp_collection_raya_exciting_view, container, false)
        // Created here, before any resume, so setupObservers always has an instance to call.
        stampCollectionExcitingDealsViewModel = StampCollectionExcitingDealsViewModel()
        initView()
        return mView
    }

    fun initView(){
        viewPager = mView.findViewById(R.id.viewPager)
        tabLayout = mView.findViewById(R.id.tab_layout)
        viewPager = mView.findViewById(R.id.viewPager)

        // The back button belongs to the host activity's layout, not this fragment's, so it is
        // looked up through the activity; activity!! throws if the fragment is detached.
        var toolbarBackBtn = activity!!.findViewById<ImageView>(R.id.toolbarBackBtn)
        toolbarBackBtn.setOnClickListener(this)
        viewPager.offscreenPageLimit = 0

    }

    private fun setupObservers() {

        // Passes this fragment as the callback, and the API constant is what onRequestComplete
        // matches to recognise this reply.
        stampCollectionExcitingDealsViewModel.callStampCollectionExcitingDealsWebservice(activity!!,this,ServiceCallBack.API_STAMP_COLLECTION_PROMOTION)

    }

    override fun onResume() {
        super.onResume()
        try {
            // Runs on every resume, so returning to the screen requests the promotion again and
            // rebuilds the tabs when the reply arrives.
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

        // Initialising the tabLayout to viewPager
        initialisePaging()
        // Clearing first stops listeners from piling up when the tabs are rebuilt after each
        // reply; otherwise one tap would be handled once per earlier build.
        viewPager.clearOnPageChangeListeners()
        tabLayout.clearOnTabSelectedListeners()
        viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayout
            )
        )
        // Moves the pager to the tapped tab's position, while the page listener above moves the
        // tab when the user swipes.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                when (tab.position) {
                    0 -> viewPager.currentItem = 0
                    1 -> viewPager.currentItem = 1

                    2->viewPager.currentItem = 2
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Serves pages from the given list by index. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only
     * the visible page reaches the resumed state.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>, val mActivity: Activity) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return fragments[position]
                1 -> return fragments[position]
                else -> return fragments[position]
            }
        }

        // This determines the number of tabs
        override fun getCount(): Int {
            // The tab count follows the list size, which initialisePaging makes two.
            return fragments.size
        }
    }

    private fun initialisePaging() {
        try {
            // Each call builds new page fragments and a new adapter under childFragmentManager, so
            // the pages are owned by this fragment.
            mPagerAdapter = null
            val fragments1 = Vector<Fragment>()
            val fc = CampaignInfoStampRayaFragmentView()
            val bundle = Bundle()
            // Both pages get the same model, under different keys.
            bundle.putSerializable(AppConstants.KEY_GET_SCRATCH_PROMOTIONS, stampCollectionPromotionResponseModel)
            fc.setArguments(bundle)
            fragments1.add(fc)

            val fc2 = MyPrizeStampCollectionFragmentView()
            val bundle2 = Bundle()
            bundle2.putSerializable(AppConstants.KEY_GET_SCRATCH_PROMOTIONS_PRIZE, stampCollectionPromotionResponseModel)
            fc2.setArguments(bundle2)
            fragments1.add(fc2)

            mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments1, activity!!)
            viewPager.setAdapter(mPagerAdapter)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(v: View?) {
        // Only the back button's id is acted on; v!! throws if a null view is passed.
        when (v!!.id) {

            R.id.toolbarBackBtn -> activity!!.finish()

        }
    }
    override fun onRequestComplete(result: Any, apiNumber: Int) {

        // Replies for any other API number are ignored.
        if(apiNumber==ServiceCallBack.API_STAMP_COLLECTION_PROMOTION){
            jsonResult = ""
            try {
                // A missing top-level key makes getString throw, so the outer catch ends the
                // parse. The tabs are then not built and jsonResult stays empty.
                val parent = JSONObject(result.toString())

                val data = parent.getJSONObject("data")
                stampCollectionPromotionResponseModel = StampCollectionPromotionResponseModel()
                stampCollectionPromotionResponseModel.status = data.getString("status")

                stampCollectionPromotionResponseModel.scratch_image = data.getString("scratch_image")

                stampCollectionPromotionResponseModel.count = data.getString("count")

                stampCollectionPromotionResponseModel.banner = data.getString("banner")

                stampCollectionPromotionResponseModel.body = data.getString("body")

                stampCollectionPromotionResponseModel.heading = data.getString("heading")

                stampCollectionPromotionResponseModel.url = data.getString("url")


                    // A missing "rewards" array aborts the whole parse. Each reward sits in its
                    // own try, so a reward lacking one key, such as "popup", is skipped while the
                    // others are still added.
                    var jsonArray = data.getJSONArray("rewards")
                    for (i in 0 until jsonArray.length()) {
                        try {
                            val `object1` = jsonArray.getJSONObject(i)

                            var stampImageResponseModel= StampImageResponseModel()

                                stampImageResponseModel.type = `object1`.getString("rtype")
                                stampImageResponseModel.title1 = `object1`.getString("title1")
                                stampImageResponseModel.title2 = `object1`.getString("title2")
                                stampImageResponseModel.reward_image = `object1`.getString("reward_image")
                                stampImageResponseModel.popup = `object1`.getString("popup")
                            stampImageResponseModel.status = `object1`.getString("status")

                            // Rewards are added to a model created for this reply, so a later
                            // reply does not append to earlier rewards.
                            stampCollectionPromotionResponseModel.stamp_array.add(stampImageResponseModel)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }



                jsonResult = data.toString()
               // Runs only after the model is fully filled, because initialisePaging copies it
               // into both pages' arguments.
               tabLayoutSetup()

            } catch (e: Exception) {
                e.printStackTrace()


            }


        }

    }

    /**
     * Errors and cancels do nothing, so the screen keeps the tabs from an earlier reply, or shows
     * none.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }
}
