/*
 * Shows one campaign promotion screen. onCreateView inflates the layout into mView, then initView
 * reads a serializable promotion model from the fragment arguments and fills the banner, heading,
 * HTML body and two count labels from it. The fragment also registers itself as the listener for
 * deals-list item clicks and for the reward dialog's button. An item click opens the reward dialog
 * for the entry at that position in mStampCollectionUserData. mView must be assigned before
 * initView runs, because every lookup goes through it.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.powwow.dialog_view.PowWowRewardSuccessDialog
import com.pelneno.UChatPay.upay.fragment.powwow.models.PowWowCollectionPromotionResponseModel
import com.pelneno.UChatPay.upay.fragment.powwow.models.PowWowCollectionUserDataModel
import com.pelneno.UChatPay.upay.fragment.powwow.ui.adapter.PowWowCollectionExcitingDealsListAdapter
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.squareup.picasso.Picasso

class ViewCountsCNY2022FragmentView : Fragment(),
    PowWowCollectionExcitingDealsListAdapter.OnStampCollectionItemList,
    PowWowRewardSuccessDialog.onClickMoreScratchButtonClick {

    /**
     * Root of the inflated layout. It is assigned in onCreateView and used for every findViewById
     * call in initView.
     */
    lateinit var mView: View
    lateinit var onStampCollectionItemList: PowWowCollectionExcitingDealsListAdapter.OnStampCollectionItemList
    /**
     * Entries handed to the reward dialog by click position. initView clears it on each view
     * creation.
     */
    var mStampCollectionUserData = ArrayList<PowWowCollectionUserDataModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_cny_2022_view_entries_view, container, false)
        // This call must come after the inflate, since initView reads mView.
        initView()
        return mView
    }

    fun initView(){

        mStampCollectionUserData.clear()
        onStampCollectionItemList = this

        // With no arguments, every view keeps its layout default.
        if (arguments != null) {
            // A missing key makes getSerializable return null, and the non-null cast then throws,
            // as it also does for an object of another type.
            val mPromotions = arguments!!.getSerializable(AppConstants.KEY_GET_SCRATCH_PROMOTIONS_PRIZE) as PowWowCollectionPromotionResponseModel


            //--------------------TOP FLYER-----------------------//

            // Banner image
            val requestCreator = Picasso.get().load(mPromotions.banner)
            // Picasso loads the banner URL asynchronously and sets the image when it arrives.
            requestCreator.into(mView.findViewById<ImageView>(R.id.img_banner))


            //---------------------HEADER-------------------------//
            val txtTitle: TextView = mView.findViewById(R.id.txt_title)
            txtTitle.text = mPromotions.heading


            //------------------------BODY---------------------------//
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val txtDescription: TextView = mView.findViewById(R.id.txt_description)
                txtDescription.text = Html.fromHtml(mPromotions.body,Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                val txtDescription: TextView = mView.findViewById(R.id.txt_description)
                txtDescription.text = Html.fromHtml(mPromotions.body)
            }

            // Small Red Count
            val txtCnySmallCount : TextView = mView.findViewById(R.id.txt_cny_small_count)
            // count and red_count are shown exactly as received, with no formatting.
            txtCnySmallCount.text = mPromotions.count

            // Big Red Count
            val txtCnyBigCount : TextView = mView.findViewById(R.id.txt_cny_big_count)
            txtCnyBigCount.text = mPromotions.red_count

        }
    }

    override fun onStampCollectionItemClick(selected: Boolean, position: Int) {
        // Passes the selected entry and this fragment as the more-scratch button listener to the
        // reward dialog, with an empty final argument.
        PowWowRewardSuccessDialog.instance.showScratchSuccessDialog(requireActivity(),mStampCollectionUserData[position],this,"")
    }

    override fun onMoreScratchButtonClick(selected: Boolean) {

    }

}
