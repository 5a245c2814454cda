/*
 * Shows a stamp-collection prize screen built from a promotion response passed in the fragment
 * arguments. onCreateView inflates the layout, then initView reads that response and loads its two
 * images with Picasso. It fills the heading, count and three HTML text blocks, then calls
 * generateData to pair nine drawable sets with the response's rewards and shows them in a
 * three-column grid. The fragment acts as both the grid adapter's click listener and the reward
 * dialog's callback. Tapping a cell opens the reward dialog for the entry at that position in
 * mStampCollectionUserData, which initView clears and rebuilds on every call.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.adapter.StampCollectionExcitingDealsListAdapter
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.dialog_view.StampRewardSuccessDialog
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.StampCollectionPromotionResponseModel
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.StampCollectionUserDataModel
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.customview.ImageViewCustom
import com.squareup.picasso.Picasso

class MyPrizeStampCollectionFragmentView:Fragment(), StampCollectionExcitingDealsListAdapter.OnStampCollectionItemList, StampRewardSuccessDialog.onClickMoreScratchButtonClick{
    /**
     * The inflated root view, assigned in onCreateView before initView runs; every findViewById
     * lookup in initView goes through it.
     */
    lateinit var mView:View
    /**
     * Backing list for the grid adapter and the source the click handler indexes into, so grid
     * positions and list indices must stay aligned.
     */
    var mStampCollectionUserData = java.util.ArrayList<StampCollectionUserDataModel>()
    /**
     * Set to this fragment in initView and passed to the adapter so cell taps reach
     * onStampCollectionItemClick.
     */
    lateinit var onStampCollectionItemList: StampCollectionExcitingDealsListAdapter.OnStampCollectionItemList



    /**
     * Returns the view only after initView has populated it, so callers receive a fully bound
     * screen.
     */
    override fun onCreateView( inflater: LayoutInflater,  container: ViewGroup?,  savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_my_prize_stamp_collection_view, container, false)
        initView()
        return mView
    }
    /**
     * Does nothing beyond clearing the list when there are no arguments, so the screen then shows
     * only the layout's defaults.
     */
    fun initView(){
        // The list is a field that outlives the view, so without this clear a second onCreateView
        // would append nine more entries and the size check below would fail.
        mStampCollectionUserData!!.clear()
        onStampCollectionItemList = this
        if (arguments!=null){
            // If the key is missing, getSerializable yields null and casting that to the non-null
            // model type throws.
            var args = arguments!!.getSerializable(AppConstants.KEY_GET_SCRATCH_PROMOTIONS_PRIZE) as StampCollectionPromotionResponseModel

            // Picasso loads the URL in the background and sets the image once it arrives, so the
            // banner may appear after the rest of the screen.
            val picturePath1 = Picasso.get().load(args.banner)
            picturePath1.into(mView.findViewById<ImageView>(R.id.img_banner))

            val picturePath2 = Picasso.get().load(args.scratch_image)
            picturePath2.into(mView.findViewById<ImageViewCustom>(R.id.img_scratch_count_back))

            mView.findViewById<TextView>(R.id.txt_stamp_title).setText(args.heading)

            // The body, how-to and terms fields are parsed as HTML, so their markup is rendered as
            // styled text rather than shown literally.
            mView.findViewById<TextView>(R.id.txt_description).setText(Html.fromHtml(args.body))
            mView.findViewById<TextView>(R.id.tv_how_to_redeem_txt).setText(Html.fromHtml(args.howto))
            mView.findViewById<TextView>(R.id.tv_terms_and_con).setText(Html.fromHtml(args.terms))

            mView.findViewById<TextView>(R.id.txt_scratch_count).setText(args.count)

            // Fills mStampCollectionUserData and must run before the size check and the adapter
            // creation that read it.
            generateData(args)
            // After the clear, generateData adds one entry per index 0 to 8, so the list normally
            // holds exactly nine and fills a three-by-three grid.
            if (mStampCollectionUserData.size==9){
                val recycleStampCollection = mView.findViewById<RecyclerView>(R.id.recycle_stamp_collection)
                recycleStampCollection.layoutManager = GridLayoutManager(recycleStampCollection.context,3)
                // activity!! throws if the fragment is not attached to an activity when the view
                // is built.
                recycleStampCollection.adapter =
                    StampCollectionExcitingDealsListAdapter(
                        activity!!,
                        mStampCollectionUserData,
                        onStampCollectionItemList
                    )
            }

        }

    }
    // Builds the nine grid entries, pairing each slot's drawables with the matching reward from the response
    private fun generateData( stampCollectionPromotionResponseModel: StampCollectionPromotionResponseModel) {
        // Index i chooses both the slot's drawables and the reward at the same index, e.g. i = 4
        // takes the v drawables and stamp_array element 4, so stamp_array must have an element at
        // every index 0 to 8.
        for (i in 0 until 9) {
            // The else branch is never reached, because the loop only covers 0 to 8.
            when (i) {
                0 -> {
                    val model = StampCollectionUserDataModel()
                    model.stamp_gif = R.drawable.stamp_raya_i_gif
                    model.stamp_img = R.drawable.stamp_raya_i
                    model.stamp_prize_img = R.drawable.stamp_raya_i_i
                    model.rewards = stampCollectionPromotionResponseModel.stamp_array.get(i)
                    mStampCollectionUserData!!.add(model)
                }
                1 -> {
                    val model = StampCollectionUserDataModel()
                    model.stamp_gif = R.drawable.stamp_raya_ii_gif
                    model.stamp_img = R.drawable.stamp_raya_ii
                    model.stamp_prize_img = R.drawable.stamp_raya_ii_ii
                    model.rewards = stampCollectionPromotionResponseModel.stamp_array.get(i)
                    mStampCollectionUserData!!.add(model)

                }
                2 -> {
                    val model = StampCollectionUserDataModel()
                    model.stamp_gif = R.drawable.stamp_raya_iii_gif
                    model.stamp_img = R.drawable.stamp_raya_iii
                    model.stamp_prize_img = R.drawable.stamp_raya_iii_iii
                    model.rewards = stampCollectionPromotionResponseModel.stamp_array.get(i)
                    mStampCollectionUserData!!.add(model)

                }
                3 -> {
                    val model = StampCollectionUserDataModel()
                    model.stamp_gif = R.drawable.stamp_raya_iv_gif
                    model.stamp_img = R.drawable.stamp_raya_iv
                    model.stamp_prize_img = R.drawable.stamp_raya_iv_iv
                    model.rewards = stampCollectionPromotionResponseModel.stamp_array.get(i)
                    mStampCollectionUserData!!.add(model)
                }
                4 -> {
                    val model = StampCollectionUserDataModel()
                    model.stamp_gif = R.drawable.stamp_raya_v_gif
                    model.stamp_img = R.drawable.stamp_raya_v
                    model.stamp_prize_img = R.drawable.stamp_raya_v_v
                    model.rewards = stampCollectionPromotionResponseModel.stamp_array.get(i)
                    mStampCollectionUserData!!.add(model)

                }
                5 -> {
                    val model = StampCollectionUserDataModel()
                    model.stamp_gif = R.drawable.stamp_raya_iii_gif
                    model.stamp_img = R.drawable.stamp_raya_iii
                    model.stamp_prize_img = R.drawable.stamp_raya_iii_iii
                    model.rewards = stampCollectionPromotionResponseModel.stamp_array.get(i)
                    mStampCollectionUserData!!.add(model)

                }
                6 -> {
                    val model = StampCollectionUserDataModel()
                    model.stamp_gif = R.drawable.stamp_raya_vi_gif
                    model.stamp_img = R.drawable.stamp_raya_vi
                    model.stamp_prize_img = R.drawable.stamp_raya_vi_vi
                    model.rewards = stampCollectionPromotionResponseModel.stamp_array.get(i)
                    mStampCollectionUserData!!.add(model)

                }
                7 -> {
                    val model = StampCollectionUserDataModel()
                    model.stamp_gif = R.drawable.stamp_raya_vii_gif
                    model.stamp_img = R.drawable.stamp_raya_vii
                    model.stamp_prize_img = R.drawable.stamp_raya_vii_vii
                    model.rewards = stampCollectionPromotionResponseModel.stamp_array.get(i)
                    mStampCollectionUserData!!.add(model)

                }
                8 -> {
                    val model = StampCollectionUserDataModel()
                    model.stamp_gif = R.drawable.stamp_raya_viii_gif
                    model.stamp_img = R.drawable.stamp_raya_viii
                    model.stamp_prize_img = R.drawable.stamp_raya_viii_viii
                    model.rewards = stampCollectionPromotionResponseModel.stamp_array.get(i)
                    mStampCollectionUserData!!.add(model)

                }
                else -> {

                }

            }

        }

    }
    /**
     * pos comes from the adapter and picks the matching entry in the list, with its drawables and
     * reward, for the dialog; the cliked flag is not read.
     */
    override fun onStampCollectionItemClick(cliked: Boolean, pos: Int) {
        StampRewardSuccessDialog.getInstance().showScratchSuccessDialog(activity!!,mStampCollectionUserData!!.get(pos),this,"")
    }

    /**
     * Required by the dialog's callback interface; this screen takes no action on the more-scratch
     * button.
     */
    override fun onMoreScratchButtonClick(clicked: Boolean) {
    }
}
