/*
 * Shows a merchant's reviews in a one-column list and lets the user post a new review with a
 * comment, a star rating and an optional photo. onResume fills five shared lists on BaseActivity
 * (name, message, rating, time, image) from AppConstants.MERCHANT_JSON_OBJECT and binds them to a
 * MerchantReviewListAdapter. Tapping send validates the comment and calls the review web service.
 * Its completion triggers the deal web service, and that response is parsed the same way to
 * rebuild the list. The attach button opens the camera/gallery picker, whose result arrives in
 * onImageResponseReceive.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.UserImageReview
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.UserMessageReview
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.UserNameReview
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.UserRatingReview
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.UserTimeReview
import com.pelneno.UChatPay.upay.fragment.merchentlist.adapter.MerchantReviewListAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONObject

class MerchantReviewFragmentVIew : Fragment(), View.OnClickListener,
        Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener, ServiceCallBack {


    lateinit var mView: View
    lateinit var merchantDealsFragmentModel: MerchantDealsFragmentModel
    lateinit var listMerchantList: RecyclerView
    lateinit var imgSend: View
    lateinit var imgAttach: ImageView
    lateinit var imgPicUpload: ImageView
    lateinit var edtComment : EditText
    lateinit var rtgComment : RatingBar
    /**
     * Encoded image from the picker, sent as-is with the review; it stays an empty string when
     * nothing was attached.
     */
    var encodedFrontImage = ""
    var mPosition = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_merchant_review_fragment_view, container, false)
        // One model instance per created view serves both the review post and the deal refetch.
        merchantDealsFragmentModel = MerchantDealsFragmentModel()
        initView()
        return mView
    }

    fun initView() {
        imgSend = mView.findViewById(R.id.img_send)
        imgAttach = mView.findViewById(R.id.img_attach_receipt)
        rtgComment = mView.findViewById(R.id.ratingBar)
        edtComment= mView.findViewById(R.id.edt_comment)
        imgPicUpload = mView.findViewById(R.id.img_pic_upload)
        listMerchantList = mView.findViewById(R.id.list_merchant_list)
        // A grid with a span count of 1 lays the reviews out as a plain vertical list.
        listMerchantList.layoutManager = GridLayoutManager(context, 1)
        listMerchantList.itemAnimator = DefaultItemAnimator()
        imgSend.setOnClickListener(this)
        imgAttach.setOnClickListener(this)
        // The preview stays hidden until onImageResponseReceive supplies a bitmap.
        imgPicUpload.visibility = View.GONE
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            // The rating is sent as the float's string form, so 4 stars becomes "4.0". The reply
            // comes back to onRequestComplete tagged API_MERCHANT_REVIEW.
            R.id.img_send -> if(isValid()){  merchantDealsFragmentModel.callMerchantReviewWebservice(activity!!, BaseActivity.MerchantCompanyID,edtComment.text.toString(),rtgComment.rating.toString(), encodedFrontImage, this,
                    ServiceCallBack.API_MERCHANT_REVIEW)}
            R.id.img_attach_receipt -> {
                // Passing this as the callback routes the chosen image to onImageResponseReceive.
                Utility.getInstance().openCameraGallary(activity!!, this, false, this, "")
            }
        }
    }
    fun isValid() : Boolean {
        var valid = true
        // Only an exactly empty comment is rejected, so a comment of spaces passes.
        if(edtComment.text.toString().equals("")){
            Toast.makeText(activity,"Please enter comment",Toast.LENGTH_LONG).show()
            valid = false
        }
        return valid
    }
    override fun onImageResponseReceive(imageSDPath: String, imageBitmap: Bitmap?, imageEncodeValue: String) {
        encodedFrontImage = imageEncodeValue
        // Context.getDrawable(int) needs API 21, so older devices keep the original icon but still
        // show the preview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgAttach.setImageDrawable(activity!!.getDrawable(R.drawable.checked))
        }
        imgPicUpload.visibility = View.VISIBLE
        imgPicUpload.setImageBitmap(imageBitmap)
    }

    override fun onDeleteImage(deleted: Boolean) {
    }

    override fun onResume() {
        super.onResume()
        // The list is rebuilt on every resume from whatever MERCHANT_JSON_OBJECT holds at that
        // moment.
        setupData()
    }

    fun setupData() {
        if (AppConstants.MERCHANT_JSON_OBJECT.toString().length > 0) {
            try {
                // The lists are cleared first so a repeated resume doesn't append the same reviews
                // twice.
                UserNameReview.clear()
                UserMessageReview.clear()
                UserRatingReview.clear()
                UserTimeReview.clear()
                UserImageReview.clear()
                val json = JSONObject(AppConstants.MERCHANT_JSON_OBJECT.toString())
                // getString also returns a nested object as text, so "data" parses here whether it
                // arrives as an object or as a JSON string.
                val dataJson = json.getString("data")
                val dataObj = JSONObject(dataJson)
                val customer_reviews = dataObj.getJSONArray("reviews")
                // With an empty array the lists stay cleared and the current adapter is left in
                // place.
                if (customer_reviews.length() > 0) {
                    // Each review adds one entry to each of the five lists, so index i across them
                    // is review i. For example, two reviews give five lists of size 2.
                    for (i in 0 until customer_reviews.length()) {
                        val jRC = customer_reviews.getJSONObject(i)
                        UserNameReview.add(jRC.getString("uchat_name"))
                        UserMessageReview.add(jRC.getString("message"))
                        UserRatingReview.add(jRC.getString("rating"))
                        UserTimeReview.add(jRC.getString("datetime"))
                        UserImageReview.add(jRC.getString("images"))
                    }
                    // The adapter takes the lists in the order message, name, time, rating, image,
                    // which differs from the order they are filled.
                    val adapterReview = MerchantReviewListAdapter(UserMessageReview, UserNameReview, UserTimeReview, UserRatingReview, UserImageReview)
                    listMerchantList.adapter = adapterReview
                    listMerchantList.setHasFixedSize(true)
                    listMerchantList.isNestedScrollingEnabled = false
                }
            } catch (ex: java.lang.Exception) {
                val msg = ex.toString()
                // A missing key or malformed JSON can stop the loop part way and leave the lists
                // uneven, so the error path clears all five.
                reviewsNotLoaded()
            }
        }
    }

    /** Empties the review list and says that the reviews could not be loaded. */
    private fun reviewsNotLoaded() {
        UserNameReview.clear()
        UserMessageReview.clear()
        UserRatingReview.clear()
        UserTimeReview.clear()
        UserImageReview.clear()
        // The safe call covers the case where no adapter has been set yet.
        listMerchantList.adapter?.notifyDataSetChanged()
        Toast.makeText(activity, "Unable to load reviews", Toast.LENGTH_LONG).show()
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // The deal response carries the refreshed reviews in the same data.reviews shape that
        // setupData reads.
        if(apiNumber == ServiceCallBack.API_MERCHANT_DEAL){
            if (result.toString().length > 0) {
                try {
                    UserNameReview.clear()
                    UserMessageReview.clear()
                    UserRatingReview.clear()
                    UserTimeReview.clear()
                    UserImageReview.clear()
                    val json = JSONObject(result.toString())
                    val dataJson = json.getString("data")
                    val dataObj = JSONObject(dataJson)
                    val customer_reviews = dataObj.getJSONArray("reviews")
                    if (customer_reviews.length() > 0) {
                        for (i in 0 until customer_reviews.length()) {
                            val jRC = customer_reviews.getJSONObject(i)
                            UserNameReview.add(jRC.getString("uchat_name"))
                            UserMessageReview.add(jRC.getString("message"))
                            UserRatingReview.add(jRC.getString("rating"))
                            UserTimeReview.add(jRC.getString("datetime"))
                            UserImageReview.add(jRC.getString("images"))
                        }
                        val adapterReview = MerchantReviewListAdapter(UserMessageReview, UserNameReview, UserTimeReview, UserRatingReview, UserImageReview)
                        listMerchantList.adapter = adapterReview
                        listMerchantList.setNestedScrollingEnabled(false)
                    }
                } catch (ex: java.lang.Exception) {
                    val msg = ex.toString()
                    reviewsNotLoaded()
                }
            }
        }else if(apiNumber == ServiceCallBack.API_MERCHANT_REVIEW){
            // A finished review post leads to a fresh deal request, so the new review shows once
            // that reply is parsed above.
            merchantDealsFragmentModel.callMerchantDealWebservice(activity!!, BaseActivity.MerchantCompanyID,this,
                    ServiceCallBack.API_MERCHANT_DEAL)
        }
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    override fun onError(errorMessage: String, apiNumber: Int) {
    }

}
