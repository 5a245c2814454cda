/*
 * Shows one gift voucher built from a JSON string passed in the fragment arguments, and lets the
 * user redeem it. initView fills text, images and HTML sections from that JSON and wires three
 * expandable panels whose headers change colour as they open and close. The raw JSON is kept in
 * jsonResult so that later clicks can read "url" and "coupon_id" from it again. Tapping redeem
 * opens a confirm bottom sheet, whose confirm callback calls the claim-voucher web service with
 * this fragment as the callback. A successful API_USE_COUPEN response then replaces the container
 * with GiftShowQRodeFragmentView, which gets the same JSON.
 */
package com.pelneno.UChatPay.upay.fragment.gift

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.github.florent37.expansionpanel.ExpansionHeader
import com.github.florent37.expansionpanel.ExpansionLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.gift.viewmodel.CoupenUseMerchantViewModel
import com.pelneno.UChatPay.upay.fragment.voucher.customview.RedeemVoucherBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.voucher.viewmodel.ClaimVoucherViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import org.json.JSONObject

class GiftDetailsPageFragmentView: Fragment(), View.OnClickListener, ServiceCallBack, RedeemVoucherBottomDialogFragment.OnClickConfirmButton {

    lateinit var mView: View
    /**
     * Raw voucher JSON read from the arguments under KEY_EVENT_ID. It stays empty when no
     * arguments are set. In that case JSONObject("") throws in onClick and onConfirmButtonClick,
     * and their catch blocks only print the stack trace.
     */
    var jsonResult: String = ""
    lateinit var expansion_header_redeem_at: ExpansionHeader
    lateinit var expansion_header_how_to_redeem: ExpansionHeader
    lateinit var expansion_header_t_n_c: ExpansionHeader

    /**
     * The pairings are not in numeric order: expansionLayout belongs to the redeem-at header,
     * expansionLayout1 to terms and conditions, and expansionLayout2 to how-to-redeem.
     */
    lateinit var expansionLayout: ExpansionLayout
    lateinit var expansionLayout1: ExpansionLayout
    lateinit var expansionLayout2: ExpansionLayout
    lateinit var coupenUseMerchantViewModel: CoupenUseMerchantViewModel
    lateinit var claimVoucherViewModel: ClaimVoucherViewModel


    /**
     * initView reads mView, so the layout must be inflated into mView before initView is called.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_gift_details_page_fragment_view, container, false)
        initView()
        return mView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Drops the entry that super stored under this key, so it is not carried in the saved
        // bundle.
        outState.remove("android:support:fragments")
    }

    fun initView(){
        // Both view models are built directly, so each new view gets fresh instances that are not
        // shared with other screens.
        coupenUseMerchantViewModel = CoupenUseMerchantViewModel()
        claimVoucherViewModel = ClaimVoucherViewModel()

        expansion_header_redeem_at = mView.findViewById(R.id.expansion_header_redeem_at)
        expansionLayout = mView.findViewById(R.id.expansionLayout)

        expansion_header_t_n_c = mView.findViewById(R.id.expansion_header_t_n_c)
        expansionLayout1 = mView.findViewById(R.id.expansionLayout1)

        expansion_header_how_to_redeem = mView.findViewById(R.id.expansion_header_how_to_redeem)
        expansionLayout2 = mView.findViewById(R.id.expansionLayout2)

        // Each listener colours only its own header: the expanded colour while open, the collapsed
        // colour while closed.
        expansionLayout.addIndicatorListener { layout, expanded ->
            if (expanded){
                expansion_header_redeem_at.setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_expanded))
            }else{
                expansion_header_redeem_at.setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_collapsed))
            }
        }
        expansionLayout1.addIndicatorListener { layout, expanded ->
            if (expanded){
                expansion_header_t_n_c.setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_expanded))
            }else{
                expansion_header_t_n_c.setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_collapsed))
            }
        }
        expansionLayout2.addIndicatorListener { layout, expanded ->
            if (expanded){
                expansion_header_how_to_redeem.setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_expanded))
            }else{
                expansion_header_how_to_redeem.setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_collapsed))
            }
        }

        (mView.findViewById(R.id.toolbarTvTitle) as TextView).text = "Gift Details"
        mView.findViewById<ImageView>(R.id.toolbarBackBtn)!!.setOnClickListener(this)
        mView.findViewById<Button>(R.id.btn_redeem)!!.setOnClickListener(this)
        mView.findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener(this)
        if (arguments != null) {
            try {
                // If the key is missing, toString turns the null into the text "null", while the
                // next line falls back to an empty string. Neither text parses as an object, so
                // the catch leaves the inflated defaults in place.
                jsonResult=requireArguments().getString(AppConstants.KEY_EVENT_ID).toString()
                val jsonObject = JSONObject(requireArguments().getString(AppConstants.KEY_EVENT_ID) ?: "")
                (mView.findViewById<TextView>(R.id.txt_expire)).text="Redeem Before " + modifyDateLayout(jsonObject.getString("expireddate"))
                (mView.findViewById<TextView>(R.id.txt_gift_title)).text=jsonObject.getString("campaignName")
                (mView.findViewById<TextView>(R.id.txt_short_description)).text=jsonObject.getString("description1")
                (mView.findViewById<TextView>(R.id.txt_description)).text=jsonObject.getString("description")
                (mView.findViewById<TextView>(R.id.tv_merchant_name)).text=jsonObject.getString("merchentname")
                (mView.findViewById<TextView>(R.id.tv_outlet_name)).text= "Outlets : " + jsonObject.getString("outletname")

                // Only the value "2" changes the layout. It hides the redeem button, swaps
                // clExpandable1 for clExpandable2 and shows the coupon_code. Any other value keeps
                // the layout as inflated.
                if ( jsonObject.getString("expandable") == "2" ){
                    (mView.findViewById<Button>(R.id.btn_redeem)).visibility = View.GONE
                    (mView.findViewById<ConstraintLayout>(R.id.clExpandable1)).visibility = View.GONE
                    (mView.findViewById<ConstraintLayout>(R.id.clExpandable2)).visibility = View.VISIBLE
                    (mView.findViewById<TextView>(R.id.txtExpandable1)).text = "Voucher Code"
                    (mView.findViewById<TextView>(R.id.txtExpandable2)).text = "Voucher Code : " + jsonObject.getString("coupon_code")
                }

                // Picasso loads each URL in the background and sets the image when it arrives, so
                // the views can show nothing for a moment.
                val banner = Picasso.get().load(jsonObject.getString("image"))
                banner.into((mView.findViewById(R.id.img_banner)) as ImageView)
                val image = Picasso.get().load(jsonObject.getString("logo"))
                image.into((mView.findViewById(R.id.img_company_logo)) as RoundedImageView)

                // FROM_HTML_MODE_LEGACY is only available from API 24. Older devices use the
                // one-argument fromHtml. "redeemTxt" is read with optString, so a missing value
                // shows empty text, while a missing "terms" throws.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    (mView.findViewById<TextView>(R.id.tv_how_to_redeem_txt)).text=Html.fromHtml(jsonObject.optString("redeemTxt"),Html.FROM_HTML_MODE_LEGACY)
                    (mView.findViewById<TextView>(R.id.tv_terms_and_con)).text=Html.fromHtml(jsonObject.getString("terms"),Html.FROM_HTML_MODE_LEGACY)
                }else{
                    (mView.findViewById<TextView>(R.id.tv_terms_and_con)).text=Html.fromHtml(jsonObject.getString("terms"))
                    (mView.findViewById<TextView>(R.id.tv_how_to_redeem_txt)).text=Html.fromHtml(jsonObject.optString("redeemTxt"))
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }





        }
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" timestamp to "dd MMM yyyy", using the default locale's
     * month abbreviation. Text in any other shape makes parse throw, which the try block in
     * initView catches.
     */
    private fun modifyDateLayout(inputDate: String): String {
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
        return SimpleDateFormat("dd MMM yyyy").format(date)
    }

    /**
     * Routes the three click listeners set in initView by view id. Any other id does nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.toolbarBackBtn -> parentFragmentManager.popBackStack()
            R.id.btn_redeem -> try {
                var coupon_type = ""

                try {
                    val jsonObject = JSONObject(jsonResult)
                    // A missing "url" throws here and leaves coupon_type empty, so the cashier
                    // wording is chosen below.
                    coupon_type = jsonObject.getString("url")
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // A merchant url means the voucher is redeemed at an online checkout
                val subtitle =
                    if (coupon_type != "") "This voucher can only be redeemed when you’re ready to checkout at the merchant payment page. This cannot be undone.  Tap “Use Later” to go back until you’re ready."
                    else "This Voucher can only be redeemed when you’re making payment at the cashier. This cannot be undone. Tap “Use Later” to save it when you are ready."
                // Passing this as the listener makes the sheet's confirm button call back into
                // onConfirmButtonClick.
                val bottomSheetDialogFragment = RedeemVoucherBottomDialogFragment.newInstance(this, subtitle)
                bottomSheetDialogFragment!!.show(requireFragmentManager(), "ActionBottomDialogFragment.TAG")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Closes through the activity's back handling rather than popping this fragment's
            // manager directly.
            R.id.iv_close -> activity?.onBackPressed()
        }
    }



    /**
     * Reads "coupon_id" again from jsonResult and tags the call with API_USE_COUPEN, so the reply
     * is routed to onRequestComplete on this fragment.
     */
    override fun onConfirmButtonClick(confirmed: Boolean) {
        try {
            val jsonObject = JSONObject(jsonResult)
            claimVoucherViewModel.callClaimVoucherWebservice(
                requireActivity(), this,
                    jsonObject.getString("coupon_id"), ServiceCallBack.API_USE_COUPEN
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * Responds only to the API_USE_COUPEN reply. It opens the QR screen and passes the same
     * voucher JSON with KEY_GIFT_VOUCHER_PAGE set to "false".
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_USE_COUPEN) {
            try {
                // Hosting this screen in any activity other than PostMainActivity makes the cast
                // throw, and the catch then leaves the details screen showing.
                val ft = (requireActivity() as PostMainActivity).supportFragmentManager.beginTransaction()
                val bundle = Bundle()
                bundle.putString(AppConstants.KEY_EVENT_ID, jsonResult)
                bundle.putString(AppConstants.KEY_GIFT_VOUCHER_PAGE, "false")
                val newFragment: Fragment = GiftShowQRodeFragmentView()
                newFragment.arguments = bundle
                ft.replace(com.jaeger.library.R.id.container, newFragment, "GiftDetilsPage")
                // Adding the transaction to the back stack lets Back return from the QR screen to
                // these details.
                ft.addToBackStack(null)
                ft.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A failed request leaves the screen unchanged and shows the user nothing.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    /**
     * A cancelled request is ignored in the same way as a failed one.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }


}
