/*
 * Builds and shows a full-screen, title-less dialog for a grand prize described by a JSON result:
 * a banner image loaded with Picasso, a title, an HTML description and a two-column grid of
 * rewards. The class is a Fragment reached through one lazily created shared instance.
 * showScratchGrandPrizeDialog must run before onClick, because it assigns the dialog that the
 * close button dismisses.
 */
package com.pelneno.UChatPay.upay.fragment.scratchcard

import android.app.Activity
import android.app.Dialog
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.scratchcard.adapter.MonthlyPrizeScratchListAdapter
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONObject

class ScratchGrandPrizeDialog : Fragment(), View.OnClickListener {

    lateinit var mView:View;
    /**
     * Holds each reward as a JSON string and is passed to the adapter as this same list, so it is
     * cleared at the start of every show to keep earlier rewards out.
     */
    val mRewardsArray: ArrayList<String> = ArrayList<String>()
    lateinit var mActivity: Activity;
    lateinit var dialog: Dialog;

    companion object {
        var scratchGrandPrizeDialog: ScratchGrandPrizeDialog? = null;
        /**
         * Creates the instance on the first call and returns that same one on every later call.
         */
        fun getInstance(): ScratchGrandPrizeDialog {
            if (scratchGrandPrizeDialog == null)
                scratchGrandPrizeDialog = ScratchGrandPrizeDialog()
            return scratchGrandPrizeDialog!!
        }
    }

    fun showScratchGrandPrizeDialog(
        activity: Activity,
        jsonObjectResult: JSONObject
    ) {

        mRewardsArray.clear();
        mActivity = activity;
        dialog = Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Besides the close button, the back key or a touch outside can also dismiss the dialog.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.fragment_scratch_grand_prize_dialog)
        dialog.window!!.setBackgroundDrawableResource(
            android.R.color.transparent
        )
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )


        var mBackgroundImg: ImageView =  dialog.findViewById(R.id.img_scratch_back);
        var mTitle: TextView =  dialog.findViewById(R.id.txt_grand_price_title);
        var mSubTitle: TextView =  dialog.findViewById(R.id.txt_scratch_sub_title);
        var mRecycle: RecyclerView =  dialog.findViewById(R.id.recycle_prizes);
        var mBtnClose: Button =  dialog.findViewById(R.id.btn_close);
        mRecycle.layoutManager = GridLayoutManager(context,2);
        mRecycle.itemAnimator = DefaultItemAnimator();

        // A missing key or wrong type throws here and is caught below. Fields set before the
        // failure keep their values, later steps such as the close listener are skipped, and the
        // dialog is still shown.
        try {
            var mPrizeObj: JSONObject =  jsonObjectResult.getJSONObject("prizes");
            Picasso.get().load(mPrizeObj.getString("banner")).into(mBackgroundImg);
            mTitle.setText(mPrizeObj.getString("scratch_text"));
            mSubTitle.setText(Html.fromHtml(mPrizeObj.getString("description")));
            var mRewardArray: JSONArray =  mPrizeObj.getJSONArray("rewards");
            for (i in 0 until  mRewardArray.length()){
                mRewardsArray.add(mRewardArray.getJSONObject(i).toString());
            }

            // With an empty rewards array no adapter is set, so the grid stays empty.
            if (mRewardsArray.size > 0){

                mRecycle.adapter = MonthlyPrizeScratchListAdapter(mActivity, mRewardsArray);
            }
            mBtnClose.setOnClickListener(this);
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog.show();
    }

    override fun onClick(v: View?) {
        when(v!!.getId()){
            // Only the close button is handled, and other ids are ignored.
            R.id.btn_close -> {
                dialog.dismiss();
            }
        }
    }

}
