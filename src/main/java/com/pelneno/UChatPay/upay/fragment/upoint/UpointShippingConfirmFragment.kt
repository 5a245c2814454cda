/*
 * Shows a reward product and the shipping details passed in through the fragment arguments, and
 * lets the user confirm the points redemption. Clicking confirm sends the product id and shipping
 * fields to UpointInformationScreenFragmentViewModel, with this fragment as the ServiceCallBack.
 * When that callback reports a redemption, the fragment sets BaseActivity.checkUpoint and replaces
 * the container with UpointRedeemDoneFragment. onCreateView must run before initView because
 * initView reads mView, and onAttach must run before any callback because the success path uses
 * mContext.
 */
package com.pelneno.UChatPay.upay.fragment.upoint

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.squareup.picasso.Picasso

import java.text.DecimalFormat

class UpointShippingConfirmFragment : Fragment(), View.OnClickListener , ServiceCallBack
{
    // Holds the state id from the arguments, which is sent to the service in place of the
    // displayed state name.
    var mStateID :String=""
    lateinit var mContext: Context
    lateinit var mView : View
    lateinit var btnConfirm :Button
    lateinit var txtProductName : TextView
    lateinit var txtProductPoints :TextView
    lateinit var edtShipName :TextView
    lateinit var edtShipAddress :TextView
    lateinit var edtShipState :TextView
    lateinit var edtShipPostcode :TextView
    lateinit var edtShipPhoneNumber :TextView
    lateinit var imgBack :ImageView
    lateinit var imageView57 :ImageView
    // These lateinit values are set only when arguments exist; without them, reading mProductID on
    // confirm or mImageThumb on success throws UninitializedPropertyAccessException.
    lateinit var mUpoints :String
    lateinit var mProductID:String
    lateinit var mImagefirst:String
    lateinit var mImageThumb:String
   lateinit var upointInformationScreenFragmentViewModel: UpointInformationScreenFragmentViewModel



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView =
            inflater.inflate(R.layout.fragment_upoint_shipping_confirm_new, container, false)

        // A new view model is made each time the view is created.
        upointInformationScreenFragmentViewModel = UpointInformationScreenFragmentViewModel()

        initView()
        return mView
    }
    fun initView()
    {
        txtProductName=(mView.findViewById<View>(R.id.txt_point_title)) as TextView
        txtProductPoints=(mView.findViewById<View>(R.id.txt_category)) as TextView

        edtShipName=(mView.findViewById<View>(R.id.edt_name)) as TextView
        edtShipAddress=(mView.findViewById<View>(R.id.edt_address)) as TextView
        edtShipState=(mView.findViewById<View>(R.id.edt_state)) as TextView
        edtShipPostcode=(mView.findViewById<View>(R.id.edt_postcode)) as TextView
        edtShipPhoneNumber=(mView.findViewById<View>(R.id.txt_phone_number)) as TextView
        imgBack=(mView.findViewById<View>(R.id.toolbarBackBtn)) as ImageView
        imageView57=mView.findViewById<View>(R.id.imageView57) as ImageView

        btnConfirm=(mView.findViewById<View>(R.id.btn_redeem_now))as Button
        btnConfirm.setOnClickListener(this)
        imgBack.setOnClickListener(this)

       if (arguments != null)
       {

           // The !! makes a missing upoint key throw NullPointerException; the same holds for
           // product id, thumbnail, state id and first image below.
           mUpoints=arguments!!.getString(AppConstants.KEY_UPOINT)!!

           val formatter =  DecimalFormat("#,###,###");
          formatter.format(mUpoints.toDouble()).toString()

           txtProductName.text=arguments!!.getString(AppConstants.KEY_PRODUCT_NAME)
           txtProductPoints.text=arguments!!.getString(AppConstants.KEY_PRODUCT_POINT)
           mProductID= arguments!!.getString(AppConstants.KEY_PRODUCT_ID)!!
           mImageThumb= arguments!!.getString(AppConstants.KEY_PRODUCT_Thumb_IMAGES)!!
           //Contact Details
           edtShipName.text= arguments!!.getString(AppConstants.KEY_SHIP_NAME)
           edtShipAddress.text=arguments!!.getString(AppConstants.KEY_SHIP_ADDRESS)
           edtShipState.text=arguments!!.getString(AppConstants.KEY_SHIP_STATE)
           mStateID=arguments!!.getString(AppConstants.KEY_SHIP_STATE_ID)!!
           edtShipPostcode.text=arguments!!.getString(AppConstants.KEY_SHIP_POSTCODE)
           // Joins country code and number with one space, so "+60" and "123456" give "+60
           // 123456"; a missing key shows up as the text "null" in the result.
           val phone_code_no = arguments!!.getString(AppConstants.KEY_SHIP_COUNTRY_CODE) + " " + arguments!!.getString(AppConstants.KEY_SHIP_PHONE_NUMBER)
           edtShipPhoneNumber.text = phone_code_no
           mImagefirst=arguments!!.getString(AppConstants.KEY_PRODUCT_FIRST_IMAGES)!!

           // The same drawable serves as both placeholder and error image, so a failed load looks
           // the same as a pending one.
           Picasso.get().load(mImagefirst).error(R.drawable.img_back_rewards).placeholder(R.drawable.img_back_rewards).into(imageView57);



       }

    }

    // Dispatches on the clicked view's id; v!! throws if the click comes with a null view.
    override fun onClick(v: View?) {
        when (v!!.getId()) {

            R.id.imgBack, R.id.toolbarBackBtn -> {
                fragmentManager!!.popBackStack()
            }
            // The shipping values are read from the text views at click time, and the phone text,
            // including its country code, is sent as a single string.
            R.id.btn_redeem_now -> {
                //call web service
                upointInformationScreenFragmentViewModel.callUpointRedeemPointWebservice(
                        activity!!,
                        mProductID,
                        edtShipName.text.toString(),
                        edtShipPhoneNumber.text.toString(),
                        edtShipAddress.text.toString(),
                        edtShipPostcode.text.toString(),
                        mStateID,
                        "0",
                        "",
                        "",
                        this,
                        ServiceCallBack.API_UPOINT_REDEEM_POINTS
                )

            }
            R.id.txt_cancel ->
            {
                fragmentManager!!.popBackStack()

            }
            R.id.tvHome ->
            {
                activity!!.finish()

            }

        }
    }


    // Keeps the host context so that onRequestComplete can reach the activity's fragment manager.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    // Only the redeem API type is handled; the server result is turned into text and passed on as
    // the upoint value.
    override fun onRequestComplete(value: Any, apiType: Int) {
        if(apiType == ServiceCallBack.API_UPOINT_REDEEM_POINTS)
        {
            BaseActivity.checkUpoint="SUCCESS"
                // Casting the context requires the host to be an UpointBaseActivity; any other
                // host throws ClassCastException.
                val ft =  (mContext as UpointBaseActivity).supportFragmentManager.beginTransaction()
                var upointRedeemDoneFragment = UpointRedeemDoneFragment()
                val bundle = Bundle()
                var msgp1 = value.toString()
                bundle.putString(AppConstants.KEY_UPOINT, msgp1)
                bundle.putString(AppConstants.KEY_PRODUCT_Thumb_IMAGES, mImageThumb)
                upointRedeemDoneFragment.setArguments(bundle)
                ft.replace(R.id.container, upointRedeemDoneFragment, "UpointHowItWorkFragment");
                // Adding the transaction to the back stack lets Back return from the done screen
                // to this confirmation screen.
                ft.addToBackStack(null)
                ft.commit()
        }
    }

    // Errors and cancellations are ignored, so the user stays on this screen with no message.
    override fun onError(message: String, code: Int) {

    }

    override fun onRequestCancel(message: String, code: Int) {

    }
}
