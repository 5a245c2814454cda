/*
 * Shows one voucher's details from a JSON string passed in the fragment arguments, and lets the
 * user redeem it. onCreateView inflates the layout and calls initView, which fills the text and
 * images from that JSON and wires the toolbar back button, two expansion panels and the redeem
 * button. Redeem opens a bottom dialog. Its confirm callback sends the voucher's coupon_id to the
 * claim web service through ClaimVoucherViewModel. When the claim completes, the page pops itself
 * and shows GiftShowQRodeFragmentView with the same JSON. jsonResult is the state every step
 * reads, so initView must set it before the redeem flow can work.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.myvoucher

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.florent37.expansionpanel.ExpansionHeader
import com.github.florent37.expansionpanel.ExpansionLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.gift.GiftShowQRodeFragmentView
import com.pelneno.UChatPay.upay.fragment.voucher.customview.RedeemVoucherBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.voucher.viewmodel.ClaimVoucherViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.text.ParseException
import java.text.SimpleDateFormat
import org.json.JSONObject

class MyVoucherDetailsPageFragmentView : Fragment(), RedeemVoucherBottomDialogFragment.OnClickConfirmButton,
    ServiceCallBack, View.OnClickListener {
    lateinit var claimVoucherViewModel: ClaimVoucherViewModel
    /**
     * Raw voucher JSON. It stays empty when there are no arguments, and then each later
     * JSONObject(jsonResult) throws and is caught, so no claim is sent.
     */
    var jsonResult = ""
    lateinit var mContext: Context
    lateinit var mView: View
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_my_voucher_details_page_view, container, false)
        // A fresh view model is made each time the view is created; it is used only for the claim
        // call.
        claimVoucherViewModel= ClaimVoucherViewModel()
        initView()
        return mView
    }

    fun initView(){
        // The back button is looked up in the host activity's layout, not in mView, so the
        // fragment must already be attached here.
        activity!!.findViewById<ImageView>(R.id.toolbarBackBtn).setOnClickListener(this)
        if (arguments!=null){
            // getString throws on any missing key, which skips every field after it, so later
            // views keep their layout defaults.
            try
            {
                jsonResult= arguments!!.getString(AppConstants.KEY_MY_VOUCHER_DETAILS_DATA)!!
                val jsonObject = JSONObject(jsonResult)
                mView.findViewById<TextView>(R.id.txt_gift_title).text = jsonObject.getString("campaignName")
                val expireDate=jsonObject.getString("expireddate")
                // modifyDateLayout parses "yyyy-MM-dd HH:mm:ss" and outputs a two-digit day, short
                // month name and four-digit year. A string in any other shape throws
                // ParseException and ends this block.
                mView.findViewById<TextView>(R.id.txt_expire).text = "Valid until "+modifyDateLayout(expireDate)
                mView.findViewById<TextView>(R.id.txt_description).text = jsonObject.getString("description")
                mView.findViewById<TextView>(R.id.txt_discount_amount).text = "RM "+jsonObject.getString("discounted_amount")
                mView.findViewById<TextView>(R.id.txt_actual_amount).text = jsonObject.getString("actual_amount")
                mView.findViewById<TextView>(R.id.txt_discount_percentage).text =
                    jsonObject.getString("discount_percentage") + "%"
                mView.findViewById<TextView>(R.id.tv_merchant_name).text = jsonObject.getString("merchentname")

                // The URL gets its own try so that a missing "url" key gives "" instead of
                // aborting the whole block. Whether it is empty picks both the outlet label here
                // and the redeem dialog text.
                val url=try {
                    JSONObject(jsonResult).getString("url")
                }catch (e:Exception){
                    e.printStackTrace()
                    ""
                }

                // Only vouchers without a URL get the "Outlets : " prefix; otherwise the outlet
                // name is shown bare.
                if (url==""){
                    mView.findViewById<TextView>(R.id.tv_outlet_name).text = "Outlets : "+jsonObject.getString("outletname")
                }else{
                    mView.findViewById<TextView>(R.id.tv_outlet_name).text = jsonObject.getString("outletname")
                }

                // Picasso loads the banner asynchronously; the ImageView fills in once the
                // download finishes.
                val img_path: RequestCreator = Picasso.get().load(jsonObject.getString("image"))
                img_path.into(mView.findViewById<ImageView>(R.id.img_banner))

                val img_path2: RequestCreator = Picasso.get().load(jsonObject.getString("logo"))
                img_path2.into(mView.findViewById<RoundedImageView>(R.id.img_company_logo))

                mView.findViewById<TextView>(R.id.tv_terms_and_con).text = Html.fromHtml(jsonObject.getString("terms"))

                // optString returns "" for a missing redeemTxt, so this line cannot abort the
                // block the way the getString calls can.
                mView.findViewById<TextView>(R.id.tv_how_to_redeem_txt).text =
                    Html.fromHtml(jsonObject.optString("redeemTxt"))



            }
            catch (e:Exception){
                e.printStackTrace()
            }
        }



        // onStartedExpand passes the state being entered, so the "redeem at" header turns to the
        // expanded colour as the panel opens and back as it closes.
        mView.findViewById<ExpansionLayout>(R.id.expansionLayout)
            .addIndicatorListener(object : ExpansionLayout.IndicatorListener {
                override fun onStartedExpand(
                    expansionLayout: ExpansionLayout?,
                    expanded: Boolean
                ) {
                    if (expanded) {
                        mView.findViewById<ExpansionHeader>(R.id.expansion_header_redeem_at).setBackgroundColor(activity!!.resources.getColor(R.color.gift_expansion_header_expanded))
                    } else {
                        mView.findViewById<ExpansionHeader>(R.id.expansion_header_redeem_at).setBackgroundColor(activity!!.resources.getColor(R.color.gift_expansion_header_collapsed))
                    }
                }
            })



        // Same colouring for the terms and conditions panel and its own header.
        mView.findViewById<ExpansionLayout>(R.id.expansionLayout1)
            .addIndicatorListener(object : ExpansionLayout.IndicatorListener {
                override fun onStartedExpand(
                    expansionLayout: ExpansionLayout?,
                    expanded: Boolean
                ) {
                    if (expanded) {
                        mView.findViewById<ExpansionHeader>(R.id.expansion_header_t_n_c).setBackgroundColor(activity!!.resources.getColor(R.color.gift_expansion_header_expanded))
                    } else {
                        mView.findViewById<ExpansionHeader>(R.id.expansion_header_t_n_c).setBackgroundColor(activity!!.resources.getColor(R.color.gift_expansion_header_collapsed))

                    }
                }
            })

        mView.findViewById<Button>(R.id.btn_redeem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val url=try {
                    JSONObject(jsonResult).getString("url")
                }catch (e:Exception){
                    e.printStackTrace()
                    ""
                }
                // A non-empty URL means redemption happens at the merchant's payment page; an
                // empty one means at the in-store cashier.
                var description=if(url!=""){
                    "This voucher can only be redeemed when you’re ready to checkout at the merchant payment page. This cannot be undone.  Tap “Use Later” to go back until you’re ready."

                }else{
                    "This voucher can only be redeemed when you’re at the in-store cashier. This cannot be undone. Tap “Use Later” to save it when you are ready."
                }

                // This fragment is passed as the dialog's confirm listener, so the dialog's
                // confirm button leads to onConfirmButtonClick.
                val actionBottomDialogFragment = RedeemVoucherBottomDialogFragment.newInstance(this@MyVoucherDetailsPageFragmentView, description)!!
                actionBottomDialogFragment.show(
                    fragmentManager!!,
                    "ActionBottomDialogFragment.TAG"
                )
            }

        })

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
            // Kept so onRequestComplete can reach the host's fragment manager. The cast there
            // assumes the host is a VoucherBaseActivity; otherwise it throws and the catch stops
            // the navigation.
            mContext=context
    }

    /**
     * Sends the claim whatever isConfirmed holds. API_CLAIM_VOUCHER is passed so onRequestComplete
     * can tell this response apart by its request code.
     */
    override fun onConfirmButtonClick(isConfirmed: Boolean) {
        try {
            val jsonObject = JSONObject(jsonResult)
            claimVoucherViewModel.callClaimVoucherWebservice(
                activity!!,
                this,
                jsonObject.getString("coupon_id"),
                ServiceCallBack.API_CLAIM_VOUCHER
            )
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Only the request code is checked; the response body is not read.
     */
    override fun onRequestComplete(response: Any, requestCode: Int) {
        if(requestCode == ServiceCallBack.API_CLAIM_VOUCHER){
            val url=try {
                JSONObject(jsonResult).getString("url")
            }catch (e:Exception){
                e.printStackTrace()
                ""
            }
            try {
                // The details page is popped first, then the QR page is added to the back stack.
                // Both are queued in this order, so back from the QR page skips the already
                // redeemed details.
                fragmentManager!!.popBackStack()

                val fragmentManager =
                    (mContext as VoucherBaseActivity).supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                    val fragment: Fragment =
                        GiftShowQRodeFragmentView()
                    val args = Bundle()
                    // The whole voucher JSON is passed under KEY_EVENT_ID, and the voucher flag is
                    // sent as the string "true", not as a boolean.
                    args.putString(AppConstants.KEY_EVENT_ID, jsonResult)
                    args.putString(AppConstants.KEY_GIFT_VOUCHER_PAGE, "true")
                    fragment.arguments = args
                    fragmentTransaction.replace(
                        R.id.container,
                        fragment,
                        "GiftDetilsPage"
                    )
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Throws ParseException for input not in the expected pattern; initView's catch absorbs it.
     */
    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val parsedDate = sdf.parse(inputDate)
        val outputformatter = SimpleDateFormat("dd MMM yyyy")
        return outputformatter.format(parsedDate)
    }
    /**
     * Same parsing as modifyDateLayout, but keeps only the four-digit year.
     */
    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val parsedDate = sdf.parse(inputDate)
        val outputformatter = SimpleDateFormat("yyyy")
        return outputformatter.format(parsedDate)
    }
    /**
     * Same parsing, but keeps only the 24-hour time with seconds.
     */
    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val parsedDate = sdf.parse(inputDate)
        val outputformatter = SimpleDateFormat("HH:mm:ss")
        return outputformatter.format(parsedDate)
    }

    /**
     * A cancelled claim does nothing, so the details page stays as it was.
     */
    override fun onRequestCancel(response: String, requestCode: Int) {

    }

    /**
     * Errors are ignored too; the user stays on the details page with no message.
     */
    override fun onError(errorType: String, requestCode: Int) {


    }

    /**
     * Handles only the toolbar back button. v!! throws if a null view is passed, and any other id
     * is ignored.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.toolbarBackBtn->{
                fragmentManager?.popBackStack()
            }
        }
    }
}
