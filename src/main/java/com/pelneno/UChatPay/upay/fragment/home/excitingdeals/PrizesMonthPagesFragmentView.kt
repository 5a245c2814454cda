/*
 * Shows one page of a monthly prize pager. It reads the page's JSON from the arguments, fills the
 * banner, titles and scratch count, and lays the rewards out in a two-column grid. Next and
 * previous taps go to the parent fragment through GetViewPagerCount as this page's position plus
 * or minus one. mRewardsArray feeds both the adapter and the reward click handler, which looks
 * entries up by index, so initView must fill it before any reward tap arrives.
 */
package com.pelneno.UChatPay.upay.fragment.home.excitingdeals

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.home.excitingdeals.adapter.UserRewardListAdapter
import com.pelneno.UChatPay.upay.fragment.home.excitingdeals.interface_deals.GetViewPagerCount
import com.pelneno.UChatPay.upay.fragment.scratchcard.ScratchRewardSuccessDialog
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_prizes_month_pages_view.view.*
import org.json.JSONObject

class PrizesMonthPagesFragmentView : Fragment(),
        View.OnClickListener, UserRewardListAdapter.OnUserRewardList, ScratchRewardSuccessDialog.onClickMoreScratchButtonClick {

    // The page's index and the page count come in the arguments; the pages live in the child
    // fragment manager of PrizesExcitingDealsFragment, which takes their next and previous taps.
    val prizesExcitingDealsFragmentThis: GetViewPagerCount
        get() = parentFragment as GetViewPagerCount
    /**
     * Index of this page, read from the arguments. It decides which navigation buttons show and is
     * the base for the plus or minus one sent on taps.
     */
    var position: Int = 0
    /**
     * Page count from the arguments; the last page is size - 1.
     */
    var size: Int = 0

    var jsonResult:String=""
    /**
     * Each element is one entry of the "rewards" array turned back into a JSON string. Its index
     * matches the adapter position, which onUserRewardListClick relies on.
     */
    val mRewardsArray = ArrayList<String>()
    lateinit var mContext: Context
    /**
     * Root view inflated in onCreateView; initView reads every widget through it, so it must be
     * set first.
     */
    lateinit var mView: View


    companion object
    {
         // Binds the indicator on every page view currently held by the pager.

        fun setIndication(viewPager: ViewPager) {
            // Only children the pager currently holds are bound, so pages created later bind their
            // own indicator in onCreateView.
            for (i in 0 until viewPager.childCount) {
                viewPager.getChildAt(i).indicator?.setViewPager(viewPager)
            }
        }


    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the pager adds the returned view itself.
        mView = inflater.inflate(R.layout.fragment_prizes_month_pages_view, container, false)

        initView()
        // The pager is the container, so this page's indicator is bound as soon as its view exists.
        (container as? ViewPager)?.let { mView.indicator.setViewPager(it) }
        return mView
    }

    fun initView() {
        // The fragment instance and this list can outlive a view, so clearing stops a recreated
        // view from listing the rewards twice.
        mRewardsArray.clear()
        mView.recycler_rewards_list.layoutManager = GridLayoutManager(context, 2)
        mView.recycler_rewards_list.itemAnimator = DefaultItemAnimator()
        mView.layout_button_next.setOnClickListener(this)
        mView.layout_button_pre.setOnClickListener(this)

        //init data
        if (arguments != null) {
            // A missing key reads as 0, which makes the page count as the first page.
            position = arguments!!.getInt(AppConstants.KEY_SCRATCH_PRIZE_POSITION)
            size = arguments!!.getInt(AppConstants.KEY_SCRATCH_PRIZE_COUNT)
            // Any missing key among banner, scratch_image, title, description, scratch_text or
            // count throws a JSONException here. That skips the rest of the block, including the
            // rewards, but the button visibility below still runs.
            try {
                jsonResult = arguments!!.getString(AppConstants.KEY_SCRATCH_PRIZE_DATA)!!
                val currentItem = JSONObject(jsonResult)
                Picasso.get().load(currentItem.getString("banner")).into(mView.img_scratch_prize_banner)
                Picasso.get().load(currentItem.getString("scratch_image")).into(mView.img_scratch_count_back)
                mView.txt_prize_title.text = currentItem.getString("title")
                mView.txt_prize__sub_title.text = Html.fromHtml(currentItem.getString("description"))
                mView.txt_scratch_count_text.text = currentItem.getString("scratch_text")
                mView.txt_scratch_count.text = currentItem.getString("count")
                //reward list
                try {
                    // If "rewards" is missing, neither the grid nor the empty layout has its
                    // visibility set, so both keep their layout defaults.
                    val rewardData = currentItem.getJSONArray("rewards")
                    for (loop in 0 until rewardData.length()) {
                        mRewardsArray.add(rewardData.getJSONObject(loop).toString())
                    }
                    // For example, three rewards show the grid with two rows: two cells, then one.
                    if (mRewardsArray.size > 0) {
                        mView.layout_rewards.visibility = View.VISIBLE
                        mView.layout_empty_rewards.visibility = View.GONE
                        mView.recycler_rewards_list.adapter = UserRewardListAdapter(mRewardsArray, this)
                    } else {
                        mView.layout_empty_rewards.visibility = View.VISIBLE
                        mView.layout_rewards.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // balloon only for the grand prize
                try {
                    // Exact, case-sensitive match on the title.
                    if (currentItem.getString("title") == "Grand Prize") {
                        mView.img_prize_baloon.visibility = View.VISIBLE
                    } else {
                        mView.img_prize_baloon.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // With size 5, page 0 shows only next, page 4 shows only previous, and pages 1 to 3
            // keep the visibility set in the layout.
            if (this.position == 0) {
                mView.layout_button_next.visibility = View.VISIBLE
                mView.layout_button_pre.visibility = View.GONE
            } else if (this.position == this.size - 1) {
                mView.layout_button_next.visibility = View.GONE
                mView.layout_button_pre.visibility = View.VISIBLE
            }


        }
        //check Shariha Status
        if (PrefManager(activity as Context).sharihaStatus == AppConstants.CONVENTIONAL_STATUS) {
            try {
                // setBackgroundDrawable is used below API 16, and the background property setter
                // on newer versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mView.layout_border_count_scratch.setBackgroundDrawable(ContextCompat.getDrawable(activity!!, R.drawable.rectangle_circular_scratch_background_golden))
                    mView.img_scratch_no_reward.setBackgroundDrawable(ContextCompat.getDrawable(activity!!, R.drawable.all_voucher_scratch_christmas))

                } else {
                    mView.layout_border_count_scratch.background = ContextCompat.getDrawable(activity!!, R.drawable.rectangle_circular_scratch_background_golden)
                    mView.img_scratch_no_reward.background = ContextCompat.getDrawable(activity!!, R.drawable.all_voucher_scratch_christmas)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Taps with clicked false, and prefixes other than "RM" and "VOUCHER", do nothing. "RM"
     * rebuilds the tapped reward from mRewardsArray and shows it in the success dialog, with this
     * page as the callback. "VOUCHER" starts the home screen with CLEAR_TOP and the reward page
     * key, then finishes the current activity.
     */
    override fun onUserRewardListClick(clicked: Boolean, prefix: String, position: Int) {
        if (clicked) {
             when (prefix) {
                 "RM" -> {
                     ScratchRewardSuccessDialog.getInstance().showScratchSuccessDialog(activity!!, JSONObject(mRewardsArray[position]), this, AppConstants.FROM_PRIZE_ARRAY)
                 }
                 "VOUCHER" -> {
                     val mIntent = Intent(activity, HomeScreenActivityViewNew::class.java)
                     mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                     mIntent.putExtra(AppConstants.KEY_TO_FRAGMENT, AppConstants.REWARD_PAGE_FRAGMENT)
                     activity!!.startActivity(mIntent)
                     activity!!.finish()
                 }
             }
         }
     }


    override fun onMoreScratchButtonClick(clicked: Boolean) {

    }

    /**
     * Next sends position + 1 and previous sends position - 1, so next on page 2 asks the parent
     * for page 3.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.layout_button_next -> {
                prizesExcitingDealsFragmentThis.onViewPagerCountReceive(true, this.position + 1)
            }
            R.id.layout_button_pre -> {
                prizesExcitingDealsFragmentThis.onViewPagerCountReceive(true, this.position - 1)
            }
        }
    }

}
