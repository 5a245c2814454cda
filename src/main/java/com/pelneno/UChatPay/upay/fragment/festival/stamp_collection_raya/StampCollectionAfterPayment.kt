/*
 * Turns a stamp-status JSON response into nine stamp cells, shows them in a three-column grid, and
 * opens a reward dialog when a cell is tapped. Two entry methods read two response shapes: one
 * with flat top-level fields, the other nested under campaign_details and popup_detail. Each
 * builds a GetStampStatusResponseModel holding nine StampImageResponseModel entries and hands it
 * to generateData, which pairs each entry with fixed drawables in mStampCollectionUserData. The
 * adapter is bound from that list. The list and mActivity live on one lazily created shared
 * instance, so an entry method must run before any tap is handled.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya

import android.app.Activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.adapter.StampCollectionExcitingDealsListAdapter
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.adapter.StampCollectionExcitingDealsListAdapter.OnStampCollectionItemList
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.dialog_view.StampRewardSuccessDialog
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.GetStampStatusResponseModel
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.StampCollectionUserDataModel
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.StampImageResponseModel

import org.json.JSONObject

/**
 * Acts as its own grid-item listener and its own dialog button listener, so taps and dialog
 * callbacks come back to the same shared instance.
 */
class StampCollectionAfterPayment : OnStampCollectionItemList, StampRewardSuccessDialog.onClickMoreScratchButtonClick {


    companion object {

        /**
         * Keeping the single instance here lets the list and activity set by an entry method still
         * be there when a later tap arrives.
         */
        var mStampCollectionAfterPayment: StampCollectionAfterPayment? = null

        /**
         * Creates the instance on the first call only and returns that same object on every later
         * call.
         */
        fun getInstant(): StampCollectionAfterPayment {
            if (mStampCollectionAfterPayment == null) {
                mStampCollectionAfterPayment = StampCollectionAfterPayment()
            }
            return mStampCollectionAfterPayment!!
        }
    }

    /**
     * Always set to this same object before the adapter is built, so grid taps reach
     * onStampCollectionItemClick below.
     */
    lateinit var onStampCollectionItemList: OnStampCollectionItemList
    /**
     * Lateinit, so a tap handled before either entry method has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    /**
     * The one list the adapter displays; generateData clears and refills this same instance rather
     * than replacing it.
     */
    var mStampCollectionUserData: ArrayList<StampCollectionUserDataModel> = ArrayList()

    /**
     * Reads the flat response shape, where amount, type, titles, image and popup are top-level
     * keys beside status and stamp_array.
     */
    fun callStampCollectionFun(mActivity: Activity, jsonObjScratchData: JSONObject, recycle_stamp_collection: RecyclerView) {
        onStampCollectionItemList = this
        this.mActivity = mActivity
        try {
            // Only a status of "1" is processed; any other value leaves the list and the
            // RecyclerView as they were. A missing key makes getString throw JSONException, which
            // the catch below absorbs.
            if (jsonObjScratchData.getString("status") == "1") {
                var getStampStatusResponseModel = GetStampStatusResponseModel()
                getStampStatusResponseModel.status = jsonObjScratchData.getString("status")
                getStampStatusResponseModel.amount = jsonObjScratchData.getString("amount")
                getStampStatusResponseModel.type = jsonObjScratchData.getString("type")
                getStampStatusResponseModel.title1 = jsonObjScratchData.getString("title1")
                getStampStatusResponseModel.title2 = jsonObjScratchData.getString("title2")
                getStampStatusResponseModel.amount_status = jsonObjScratchData.getString("amount_status")
                getStampStatusResponseModel.image = jsonObjScratchData.getString("image")
                getStampStatusResponseModel.popup = jsonObjScratchData.getString("popup")
                var mImageResponseJsonObj = jsonObjScratchData.getJSONObject("stamp_array")
                // Stamp keys run from "image1" to "image9"
                for (i in 0..8) {
                    val stampImageResponseModel = StampImageResponseModel()
                    // Index i reads key i + 1, so i = 0 reads "image1" and i = 8 reads "image9". A
                    // missing key throws and stops the whole parse before generateData runs.
                    stampImageResponseModel.status = mImageResponseJsonObj.getString("image" + (i + 1))
                    // Reads popup from the root object again, giving the same value already stored
                    // on the status model.
                    stampImageResponseModel.popup = jsonObjScratchData.getString("popup")
                    stampImageResponseModel.title1 = getStampStatusResponseModel.title1
                    stampImageResponseModel.title2 = getStampStatusResponseModel.title2
                    stampImageResponseModel.reward_image = getStampStatusResponseModel.image
                    stampImageResponseModel.type = getStampStatusResponseModel.type
                    // Appending in loop order keeps stamp_array[i] tied to key image(i + 1), which
                    // generateData relies on when it matches drawables by index.
                    getStampStatusResponseModel.stamp_array.add(stampImageResponseModel)
                }
                generateData(getStampStatusResponseModel)
                // Binds only when nine cells exist. GridLayoutManager with a span count of 3 lays
                // the nine cells out as three rows of three. Each successful call attaches a fresh
                // adapter over the shared list.
                if (mStampCollectionUserData.size == 9) {
                    recycle_stamp_collection.layoutManager =
                        GridLayoutManager(mActivity, 3)
                    recycle_stamp_collection.adapter = StampCollectionExcitingDealsListAdapter(mActivity, mStampCollectionUserData, onStampCollectionItemList)
                }
            }
        } catch (e: Exception) {
            // Any JSON failure ends here. The partly filled status model is dropped, and the list
            // keeps whatever an earlier call left in it.
            e.printStackTrace()
        }

    }

    /**
     * Reads the nested shape. Display fields come from campaign_details.popup_detail and the
     * stamps from campaign_details.stamp_array. Neither amount nor type is read here, so each
     * stamp's type is never set in this path.
     */
    fun callGeneralizedStampCollectionFun(mActivity: Activity, jsonObjScratchData: JSONObject, recycle_stamp_collection: RecyclerView) {
        onStampCollectionItemList = this
        this.mActivity = mActivity
        try {
            if (jsonObjScratchData.getString("status") == "1") {
                var getStampStatusResponseModel = GetStampStatusResponseModel()
                getStampStatusResponseModel.status = jsonObjScratchData.getString("status")
                // campaign_details must contain both popup_detail and stamp_array; if either is
                // missing, getJSONObject throws and nothing is bound.
                var mObject = jsonObjScratchData.getJSONObject("campaign_details")
                var mObject2 = mObject.getJSONObject("popup_detail")
                getStampStatusResponseModel.title1 = mObject2.getString("title1")
                getStampStatusResponseModel.title2 = mObject2.getString("title2")
                getStampStatusResponseModel.amount_status = mObject2.getString("amount_status")
                getStampStatusResponseModel.image = mObject2.getString("image")
                getStampStatusResponseModel.popup = mObject2.getString("popup")
                var mImageResponseJsonObj = mObject.getJSONObject("stamp_array")
                for (i in 0..8) {
                    val stampImageResponseModel = StampImageResponseModel()
                    stampImageResponseModel.status = mImageResponseJsonObj.getString("image" + (i + 1))
                    // Copies the popup value read from popup_detail into each stamp, so each cell
                    // can carry it on its own when passed to the dialog.
                    stampImageResponseModel.popup = getStampStatusResponseModel.popup
                    stampImageResponseModel.title1 = getStampStatusResponseModel.title1
                    stampImageResponseModel.title2 = getStampStatusResponseModel.title2
                    stampImageResponseModel.reward_image = getStampStatusResponseModel.image
                    getStampStatusResponseModel.stamp_array.add(stampImageResponseModel)
                }
                generateData(getStampStatusResponseModel)
                if (mStampCollectionUserData.size == 9) {
                    recycle_stamp_collection.layoutManager =
                        GridLayoutManager(mActivity, 3)
                    recycle_stamp_collection.adapter = StampCollectionExcitingDealsListAdapter(mActivity, mStampCollectionUserData, onStampCollectionItemList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rebuilds the nine display items from scratch. Each index i gets a fixed set of drawables
     * plus the reward entry at the same index; for example, i = 4 gets the stamp_raya_v images and
     * stamp_array[4]. Both callers always add nine entries before calling, so get(i) stays in
     * range.
     */
    private fun generateData(mStatusLst: GetStampStatusResponseModel) {

        // Clearing first makes a repeated call replace the previous nine items instead of growing
        // the list to eighteen, which would also fail the size check in the callers.
        mStampCollectionUserData.clear()
        var stampCollectionDataModel: StampCollectionUserDataModel
        for (i in 0..8) {
            when (i) {


                0 -> {
                    stampCollectionDataModel = StampCollectionUserDataModel()
                    stampCollectionDataModel.stamp_gif = R.drawable.stamp_raya_i_gif
                    stampCollectionDataModel.stamp_img = R.drawable.stamp_raya_i
                    stampCollectionDataModel.stamp_prize_img = R.drawable.stamp_raya_i_i
                    stampCollectionDataModel.rewards = mStatusLst.stamp_array.get(i)
                    mStampCollectionUserData.add(stampCollectionDataModel)

                }
                1 -> {
                    stampCollectionDataModel = StampCollectionUserDataModel()
                    stampCollectionDataModel.stamp_gif = R.drawable.stamp_raya_ii_gif
                    stampCollectionDataModel.stamp_img = R.drawable.stamp_raya_ii
                    stampCollectionDataModel.stamp_prize_img = R.drawable.stamp_raya_ii_ii
                    stampCollectionDataModel.rewards = mStatusLst.stamp_array.get(i)
                    mStampCollectionUserData.add(stampCollectionDataModel)
                }
                2 -> {
                    stampCollectionDataModel = StampCollectionUserDataModel()
                    stampCollectionDataModel.stamp_gif = R.drawable.stamp_raya_iii_gif
                    stampCollectionDataModel.stamp_img = R.drawable.stamp_raya_iii
                    stampCollectionDataModel.stamp_prize_img = R.drawable.stamp_raya_iii_iii
                    stampCollectionDataModel.rewards = mStatusLst.stamp_array.get(i)
                    mStampCollectionUserData.add(stampCollectionDataModel)
                }
                3 -> {
                    stampCollectionDataModel = StampCollectionUserDataModel()
                    stampCollectionDataModel.stamp_gif = R.drawable.stamp_raya_iv_gif
                    stampCollectionDataModel.stamp_img = R.drawable.stamp_raya_iv
                    stampCollectionDataModel.stamp_prize_img = R.drawable.stamp_raya_iv_iv
                    stampCollectionDataModel.rewards = mStatusLst.stamp_array.get(i)
                    mStampCollectionUserData.add(stampCollectionDataModel)
                }
                4 -> {
                    stampCollectionDataModel = StampCollectionUserDataModel()
                    stampCollectionDataModel.stamp_gif = R.drawable.stamp_raya_v_gif
                    stampCollectionDataModel.stamp_img = R.drawable.stamp_raya_v
                    stampCollectionDataModel.stamp_prize_img = R.drawable.stamp_raya_v_v
                    stampCollectionDataModel.rewards = mStatusLst.stamp_array.get(i)
                    mStampCollectionUserData.add(stampCollectionDataModel)
                }
                5 -> {
                    stampCollectionDataModel = StampCollectionUserDataModel()
                    stampCollectionDataModel.stamp_gif = R.drawable.stamp_raya_iii_gif
                    stampCollectionDataModel.stamp_img = R.drawable.stamp_raya_iii
                    stampCollectionDataModel.stamp_prize_img = R.drawable.stamp_raya_iii_iii
                    stampCollectionDataModel.rewards = mStatusLst.stamp_array.get(i)
                    mStampCollectionUserData.add(stampCollectionDataModel)
                }
                6 -> {
                    stampCollectionDataModel = StampCollectionUserDataModel()
                    stampCollectionDataModel.stamp_gif = R.drawable.stamp_raya_vi_gif
                    stampCollectionDataModel.stamp_img = R.drawable.stamp_raya_vi
                    stampCollectionDataModel.stamp_prize_img = R.drawable.stamp_raya_vi_vi
                    stampCollectionDataModel.rewards = mStatusLst.stamp_array.get(i)
                    mStampCollectionUserData.add(stampCollectionDataModel)
                }
                7 -> {
                    stampCollectionDataModel = StampCollectionUserDataModel()
                    stampCollectionDataModel.stamp_gif = R.drawable.stamp_raya_vii_gif
                    stampCollectionDataModel.stamp_img = R.drawable.stamp_raya_vii
                    stampCollectionDataModel.stamp_prize_img = R.drawable.stamp_raya_vii_vii
                    stampCollectionDataModel.rewards = mStatusLst.stamp_array.get(i)
                    mStampCollectionUserData.add(stampCollectionDataModel)
                }
                8 -> {
                    stampCollectionDataModel = StampCollectionUserDataModel()
                    stampCollectionDataModel.stamp_gif = R.drawable.stamp_raya_viii_gif
                    stampCollectionDataModel.stamp_img = R.drawable.stamp_raya_viii
                    stampCollectionDataModel.stamp_prize_img = R.drawable.stamp_raya_viii_viii
                    stampCollectionDataModel.rewards = mStatusLst.stamp_array.get(i)
                    mStampCollectionUserData.add(stampCollectionDataModel)
                }


            }
        }
    }


    /**
     * Position indexes the same list the adapter displays, so the tapped cell's model, including
     * its rewards entry, is passed to the dialog. isSelected is not used. The last argument is an
     * empty string.
     */
    override fun onStampCollectionItemClick(isSelected: Boolean, position: Int) {
        StampRewardSuccessDialog.getInstance().showScratchSuccessDialog(
            mActivity,
            mStampCollectionUserData.get(position), this@StampCollectionAfterPayment, ""
        )
    }

    /**
     * The dialog's button callback has no effect in this class.
     */
    override fun onMoreScratchButtonClick(scratched: Boolean) {

    }
}
