/*
 * Turns the prize part of the scratch-promotion JSON into a pager with one page per prize.
 * initView reads the JSON from its arguments, stores each element of data.prizes as its own string
 * in promorionArray, and only then calls initialisePaging. Each page is a
 * PrizesMonthPagesFragmentView. After the adapter is set, and on every page change, this pager is
 * handed to PrizesMonthPagesFragmentView.setIndication.
 */
package com.pelneno.UChatPay.upay.fragment.home.excitingdeals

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
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.home.excitingdeals.interface_deals.GetViewPagerCount
import com.pelneno.UChatPay.upay.utility.AppConstants
import java.util.Vector
import org.json.JSONObject

class PrizesExcitingDealsFragment : Fragment(), GetViewPagerCount {


    lateinit var mView: View
    lateinit var viewPager: ViewPager
    lateinit var mContext: Context

    private var mPagerAdapter: PagerAdapter? = null

    var jsonResult=""

    /**
     * Holds one JSON string per prize, in data.prizes order; page i shows entry i.
     */
    val promorionArray = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_prizes_exciting_deals, container, false)

        initView()

        return mView
    }



// Init View
    fun initView(){
        viewPager=mView!!.findViewById(R.id.pager)

        viewPager.offscreenPageLimit=0

        // The view can be created more than once while this field lives on, so the list is emptied
        // first to avoid duplicate pages.
        promorionArray.clear()

        try {
        if (arguments!=null)
        {
            jsonResult=arguments!!.getString(AppConstants.KEY_GET_SCRATCH_PROMOTIONS_PRIZE)!!
            // A reply of the form {"data":{"prizes":[a,b]}} gives two entries and two pages. A
            // missing argument or key throws, is caught below, and leaves the pager without an
            // adapter.
            val promotionArrayData =JSONObject(jsonResult).getJSONObject("data").getJSONArray("prizes")

            val length: Int = promotionArrayData.length()
            for (i in 0 until length) {
                val promotionData=promotionArrayData.getJSONObject(i)
                promorionArray.add(promotionData.toString())
            }
            initialisePaging();
        }
        } catch (ex : java.lang.Exception)
        {
            ex.printStackTrace()
        }

        // This listener sits outside the try, so it is attached even when parsing failed.
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener
        {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                PrizesMonthPagesFragmentView.setIndication(this@PrizesExcitingDealsFragment.viewPager)
            }
        })


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext=context
    }


    private fun initialisePaging() {
        mPagerAdapter = null

        val fragments = Vector<Fragment>()

        var fragment : Fragment
        var bundle : Bundle

        // With an empty prizes array, no adapter is set and setIndication is not called here.
        if (promorionArray.size>0)
        {
            for (i in 0 until promorionArray.size)
            {
                // Each page gets its index and the total; this fragment, its parent, takes its
                // callbacks. Three prizes give (0,3), (1,3) and (2,3).
                fragment = PrizesMonthPagesFragmentView()
                bundle=Bundle();
                bundle.putString(AppConstants.KEY_SCRATCH_PRIZE_DATA, promorionArray.get(i))
                bundle.putInt(AppConstants.KEY_SCRATCH_PRIZE_POSITION, i)
                bundle.putInt(AppConstants.KEY_SCRATCH_PRIZE_COUNT, promorionArray.size)
                fragment.arguments=bundle
                fragments.add(fragment)
            }

            mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments, activity!!)
            viewPager!!.setAdapter(mPagerAdapter)

            PrizesMonthPagesFragmentView.setIndication(viewPager!!)
        }


    }


    /**
     * This adapter keeps the page fragment instances in childFragmentManager and tears down only
     * their views once they leave the offscreen window.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>, val mActivity: Activity) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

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

    /**
     * A page calls this through GetViewPagerCount to scroll the pager smoothly to the given page.
     */
    override fun onViewPagerCountReceive(flag: Boolean, position: Int) {
        viewPager.setCurrentItem(position, true)
    }

}
