/*
 * Hosts a two-page pager of upgrade forms, MyKadUpgradeFragmentView then
 * PassportUpgradeFragmentView, with tabs and a circle indicator that follow the current page.
 * onAttach stores the context that initView later needs to build the pages, so attach must come
 * before view creation. Selecting a tab moves the pager and clears BaseActivity.picturePath.
 * Leaving a tab calls switchFragmentAlert, which asks for confirmation only when getMyKadMessage
 * or getPassportMessage has set its flag to true.
 */
package com.pelneno.UChatPay.upay.fragment.upgrade

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.upgrade.mykad.MyKadUpgradeFragmentView
import com.pelneno.UChatPay.upay.fragment.upgrade.passport.PassportUpgradeFragmentView
import me.relex.circleindicator.CircleIndicator
import java.util.Vector

class UpgradeAccountFragmentView : Fragment() {
    lateinit var mView: View
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    var indicator: CircleIndicator? = null
    private var mPagerAdapter: PagerAdapter? = null
    var viewpager_position: Int = 0
    lateinit var mContext: Context
    /**
     * Set through getMyKadMessage and getPassportMessage; if either is true, leaving a tab shows
     * the confirmation dialog.
     */
    var doesMyKadHasValue : Boolean = false
    var doesPassportHasValue : Boolean = false
    /**
     * True only while the NO button moves the pager back, so the tab change that move causes does
     * not raise the dialog again.
     */
    private var revertingTab : Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_upgrade_account_fragment_view, container, false)
        initView()
        return mView
    }

    fun initView() {
        viewPager = mView.findViewById(R.id.viewPager)
        indicator = mView.findViewById<View>(R.id.indicator) as CircleIndicator
        tabLayout = mView.findViewById<View>(R.id.tabLayout) as TabLayout
        viewPager = mView.findViewById<View>(R.id.viewPager) as ViewPager
        tabLayoutSetup()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private fun tabLayoutSetup() {
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        initialisePaging()
        // Pager swipes select the matching tab, and the listener below moves the pager on tab
        // taps, so both stay on the same index.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position)
                when (tab.position) {
                    0 -> {
                        // Both tabs clear the shared picture path on selection, whichever form was
                        // active before.
                        BaseActivity.picturePath = ""
                    }
                    1 -> {
                        BaseActivity.picturePath = ""
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (!revertingTab)
                    // The position passed is the tab being left; for example, moving from tab 0 to
                    // tab 1 passes 0.
                    switchFragmentAlert(tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    fun getMyKadMessage(message: Boolean) {
        doesMyKadHasValue = message
    }

    fun getPassportMessage(message: Boolean) {
        doesPassportHasValue = message
    }

    /**
     * Initialising paging data and adapter
     */
    private fun initialisePaging() {

        val fragments = Vector<Fragment>()
        // Needs mContext from onAttach; index 0 is the MyKad form and index 1 the passport form,
        // matching the tab order.
        fragments.add(Fragment.instantiate(mContext, MyKadUpgradeFragmentView::class.java!!.getName()))
        fragments.add(Fragment.instantiate(mContext, PassportUpgradeFragmentView::class.java!!.getName()))

        // The child fragment manager makes the pages children of this fragment.
        this.mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments)
        viewPager.adapter = mPagerAdapter
        // The adapter is set before this call, so the indicator can read the page count of two.
        indicator!!.setViewPager(viewPager)
    }

    inner class ScreenSlidePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return this.fragments[position]
        }

        override fun getCount(): Int {
            return this.fragments.size
        }

    }

    fun switchFragmentAlert(position: Int) {
        // Declared lateinit so the button listener can capture the dialog before builder.create
        // assigns it below.
        lateinit var dialog : AlertDialog
        var builder = AlertDialog.Builder(this.activity!!)
        builder.setTitle("UPAY")
        builder.setCancelable(false)
        builder.setMessage("Are you sure to switch?")

        val dialogClickListener = DialogInterface.OnClickListener { di, i ->
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // With two pages, YES goes to the page other than the one left: leaving 0 goes
                    // to 1, and leaving 1 goes to 0.
                    if (position == 0)
                        viewPager.setCurrentItem(position + 1)
                    else
                        viewPager.setCurrentItem(position - 1)
                    dialog.dismiss()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    // The flag is raised around the move back, so the resulting tab unselection
                    // skips the alert.
                    revertingTab = true
                    viewPager.setCurrentItem(position)
                    revertingTab = false
                    dialog.dismiss()
                }
            }
        }
        builder.setPositiveButton("YES", dialogClickListener)
        builder.setNegativeButton("NO", dialogClickListener)

        dialog = builder.create()
        // If both flags are false, no dialog appears and the tab switch stands without a prompt.
        if (doesMyKadHasValue)
            dialog.show()
       if (doesPassportHasValue)
            dialog.show()
    }
}
