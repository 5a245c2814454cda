/*
 * Shows one promotion inside a fragment: its banner, heading, HTML body and count, all taken from
 * a serialized model in the fragment arguments. onCreateView inflates the layout and then runs
 * initView to fill those views. The fragment also serves as the item-click callback for the deals
 * list adapter and opens the reward dialog for the clicked position.
 */
package com.pelneno.UChatPay.upay.fragment.powwow.ui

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

class ViewCountsPowWowFragmentView : Fragment(), PowWowCollectionExcitingDealsListAdapter.OnStampCollectionItemList, PowWowRewardSuccessDialog.onClickMoreScratchButtonClick {

    lateinit var mView: View
    /**
     * Rows handed to the reward dialog by position; initView empties this list each time the view
     * is created.
     */
    var mStampCollectionUserData = ArrayList<PowWowCollectionUserDataModel>()
    lateinit var onStampCollectionItemList: PowWowCollectionExcitingDealsListAdapter.OnStampCollectionItemList


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_just_zapp_it_view_entries_view, container, false)
        // initView must run after mView is assigned, because every view lookup in it goes through
        // mView.
        initView()
        return mView
    }

    fun initView() {
        mStampCollectionUserData.clear()
        onStampCollectionItemList = this
        val bundle = arguments
        if (bundle != null) {
            // The cast is to a non-null type, so a missing key or a value of another type throws
            // instead of being skipped.
            val model = bundle.getSerializable(AppConstants.KEY_GET_SCRATCH_PROMOTIONS_PRIZE) as PowWowCollectionPromotionResponseModel
            Picasso.get().load(model.banner).into(mView.findViewById<ImageView>(R.id.img_banner))
            mView.findViewById<TextView>(R.id.txt_stamp_title).text = model.heading
            // Html.fromHtml with a flags argument exists only from API 24, so older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mView.findViewById<TextView>(R.id.txt_description).text = Html.fromHtml(model.body, Html.FROM_HTML_MODE_COMPACT)
            } else {
                mView.findViewById<TextView>(R.id.txt_description).text = Html.fromHtml(model.body)
            }
            mView.findViewById<TextView>(R.id.txt_scratch_count).text = model.count
        }
    }

    override fun onStampCollectionItemClick(checked: Boolean, position: Int) {
        val scratchSuccessDialog = PowWowRewardSuccessDialog.instance
        // The adapter's position is used directly as an index into mStampCollectionUserData, and
        // an empty string is passed as the last argument.
        scratchSuccessDialog.showScratchSuccessDialog(requireActivity(), mStampCollectionUserData[position], this, "")
    }

    override fun onMoreScratchButtonClick(checked: Boolean) {
    }
}
