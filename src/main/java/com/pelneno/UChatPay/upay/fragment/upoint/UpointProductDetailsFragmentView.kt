/*
 * Shows one redeemable product from values passed in its arguments bundle and lets the user redeem
 * it for Gold Coins. When the view is created, initView reads the user's balance and the product's
 * name, cost, description and image data, fills the text views, and builds an image slider from a
 * JSON object of image URLs. onClick compares the balance with the product cost. If the balance is
 * enough, it passes the product data, including the first image URL found during setup, to
 * UpointShippingInformationFragment in a new back-stack transaction. onStart and onStop start and
 * stop the slider's cycling, so they rely on initView having assigned mDemoSlider first.
 */
package com.pelneno.UChatPay.upay.fragment.upoint

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bumptech.glide.request.RequestOptions
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.indicators.PagerIndicator
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.custom_widget.MyCustomTextSliderView
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.text.DecimalFormat

import org.json.JSONObject

class UpointProductDetailsFragmentView : Fragment(), View.OnClickListener {

    lateinit var mContext: Context
    lateinit var mView: View
    var mUpoints: String = ""
    /**
     * The product's cost as the raw argument string, parsed in onClick for the balance check and
     * passed on unchanged.
     */
    var mProductUpoint: String = ""
    /**
     * These are assigned only inside initView when arguments exist. Reading one before then
     * throws, which onClick's exception handler catches.
     */
    lateinit var mImageThumb: String
    lateinit var mImageURL: String
    lateinit var mImagesPath: String
    lateinit var mProductID: String
    /**
     * The URL stored under key "0" of the images JSON, passed on to the shipping fragment. It is
     * reset to empty when setup throws.
     */
    var firstImgurl: String = ""

    lateinit var txtUpoint: TextView
    lateinit var txtProductName: TextView
    lateinit var txtProductPoints: TextView
    lateinit var mDemoSlider: SliderLayout
    lateinit var pageIndicator: PagerIndicator
    lateinit var txtProductDescription: TextView
    lateinit var btnRedeemNow: Button
    lateinit var imgBack: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_upoint_product_details_fragment_view_new, container, false)
        // initView must run before the view is returned, because onStart uses mDemoSlider, which
        // only initView assigns.
        initView()
        return mView
    }

    fun initView() {
        txtUpoint = mView.findViewById(R.id.txt_upoint1)
        txtProductName = mView.findViewById(R.id.txt_point_title)
        txtProductPoints = mView.findViewById(R.id.txt_category)
        mDemoSlider = mView.findViewById(R.id.slider) // slider image for product
        pageIndicator = mView.findViewById(R.id.custom_indicator)
        txtProductDescription = mView.findViewById(R.id.txt_description)
        btnRedeemNow = mView.findViewById(R.id.btn_redeem_now)
        imgBack = mView.findViewById(R.id.img_back)
        // The fragment handles clicks from both views itself, and onClick tells them apart by view
        // id.
        btnRedeemNow.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        // Any failure while reading arguments, parsing the balance or parsing the JSON ends setup
        // early. Fields set before the failure keep their values, and the slider may be left
        // partly built.
        try {
            if (arguments != null) {
                mUpoints = arguments!!.getString(AppConstants.KEY_UPOINT)
                // In a locale that groups with commas, a balance of "1234567.891" is shown as
                // "1,234,567.89 Gold Coins": digits are grouped in threes and at most two decimals
                // are kept.
                val formatter = DecimalFormat("#,###,###.##")
                val sUpoint = formatter.format(mUpoints.toDouble())
                txtUpoint.text = "$sUpoint Gold Coins"

                txtProductName.text = arguments!!.getString(AppConstants.KEY_PRODUCT_NAME)
                mProductUpoint = arguments!!.getString(AppConstants.KEY_PRODUCT_POINT)
                // The cost is shown exactly as received, without the number formatting applied to
                // the balance.
                txtProductPoints.text = arguments!!.getString(AppConstants.KEY_PRODUCT_POINT) + " Gold Coins"
                txtProductDescription.text = arguments!!.getString(AppConstants.KEY_PRODUCT_DESCRIPTION)
                mImageURL = arguments!!.getString(AppConstants.KEY_PRODUCT_IMAGE_URL)
                mImageThumb = arguments!!.getString(AppConstants.KEY_PRODUCT_Thumb_IMAGES)
                // Image Slider Logic Code Start
                mImagesPath = arguments!!.getString(AppConstants.KEY_PRODUCT_IMAGES)
                mProductID = arguments!!.getString(AppConstants.KEY_PRODUCT_ID)
                // A HashMap keeps no defined order, so slides may not appear in key order.
                val file_maps = HashMap<String, String>()
                // mImagesPath must be a JSON object that maps keys to URLs, such as
                // {"0":"a.jpg","1":"b.jpg"}. Malformed text or a JSON array throws JSONException,
                // and the rest of setup is skipped.
                val jsnobject = JSONObject(mImagesPath)

                val keys = jsnobject.keys()
                firstImgurl = ""
                while (keys.hasNext()) {
                    val key = keys.next()
                    val url = jsnobject.getString(key)
                    // The first image URL is taken from key "0" when present; otherwise it stays empty.
                    if (key.toString() == "0") firstImgurl = url
                    file_maps[key.toString()] = url
                }
                val requestOptions = RequestOptions()
                requestOptions.centerCrop()
                for (name in file_maps.keys) {
                    val textSliderView = MyCustomTextSliderView(activity)
                    textSliderView.image(file_maps[name]).setRequestOption(requestOptions)
                            .setProgressBarVisible(true)
                    textSliderView.bundle(Bundle())
                    // Each slide stores its own URL in its bundle under "extra".
                    textSliderView.getBundle().putString("extra", file_maps[name])
                    mDemoSlider.addSlider(textSliderView)
                }
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default)
                mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible)
                // While auto-cycling, the slides advance every 3000 ms. onStart and onStop turn
                // the cycling on and off.
                mDemoSlider.setDuration(3000)
                // Image Slider Logic Code End
            }
        } catch (ex: Exception) {
            ex.message
            firstImgurl = ""
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onClick(v: View?) {
        // v!! throws if the click callback receives a null view.
        when (v!!.id) {
            R.id.btn_redeem_now -> {
                try {
                    // A balance equal to the product's points is enough. A non-numeric string
                    // throws, and the catch below logs it and shows a message.
                    if (mUpoints.toDouble() >= mProductUpoint.toDouble()) {
                        // Needs the host activity to be UpointBaseActivity. Otherwise the cast
                        // throws and the catch below reports it.
                        val activity = mContext as UpointBaseActivity
                        val activityFragmentManager = activity.supportFragmentManager
                        val iTransaction = activityFragmentManager.beginTransaction()
                        val upointHowItWorkFragment = UpointShippingInformationFragment()
                        val rootFragmentBundle = Bundle()
                        rootFragmentBundle.putString(AppConstants.KEY_PRODUCT_ID, mProductID)
                        rootFragmentBundle.putString(AppConstants.KEY_UPOINT, mUpoints)
                        rootFragmentBundle.putString(AppConstants.KEY_PRODUCT_NAME, txtProductName.text.toString())
                        rootFragmentBundle.putString(AppConstants.KEY_PRODUCT_POINT, mProductUpoint)
                        rootFragmentBundle.putString(AppConstants.KEY_PRODUCT_ID, mProductID)
                        rootFragmentBundle.putString(AppConstants.KEY_PRODUCT_Thumb_IMAGES, mImageThumb)
                        rootFragmentBundle.putString(AppConstants.KEY_PRODUCT_FIRST_IMAGES,firstImgurl)
                        upointHowItWorkFragment.arguments = rootFragmentBundle
                        // replace swaps this fragment out of R.id.container. addToBackStack lets
                        // the back button, or img_back's popBackStack, return to this screen.
                        iTransaction.replace(R.id.container, upointHowItWorkFragment, "UpointHowItWorkFragment")
                        iTransaction.addToBackStack(null)
                        iTransaction.commit()
                    } else {
                        Toast.makeText(mContext, "You don't have sufficient Gold Coins.", Toast.LENGTH_LONG).show()
                    }
                } catch (ex: Exception) {
                    Log.e("UpointProductDetails", "Unable to open shipping information", ex)
                    Toast.makeText(mContext, "Unable to redeem this product.", Toast.LENGTH_LONG).show()
                }
            }

            R.id.img_back -> {
                // Reverses the most recent back-stack transaction on this fragment's manager.
                fragmentManager!!.popBackStack()
            }

            R.id.next_btn -> {
                // Closes the whole host activity instead of popping a single fragment.
                activity!!.finish()
            }

        }
    }

    override fun onStart() {
        super.onStart()
        // Resumes the slider's auto-cycling when the fragment becomes visible again.
        mDemoSlider.startAutoCycle()
    }

    override fun onStop() {
        super.onStop()
        // Stopping the cycle while the fragment is not visible keeps the slider from changing
        // pages off screen. onStart resumes it.
        mDemoSlider.stopAutoCycle()
    }
}
