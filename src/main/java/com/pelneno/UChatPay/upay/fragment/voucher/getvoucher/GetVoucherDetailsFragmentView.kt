/*
 * Shows one voucher's details from a JSON string in the fragment arguments and runs its purchase
 * flow. initView fills the screen and stores the amount, coupon id, per-user limit flag and popup
 * text; onClick reads those fields later, when the redeem button is pressed. Pressing redeem
 * checks the balance and limit, then shows one of three bottom sheets; the confirm sheet calls
 * back into onConfirmButtonClick. That path goes through Utility.callShowBalanceMethod to
 * onValidUserResponse, then to the view model purchase call, and finally to onRequestComplete,
 * which stores result flags in BaseActivity statics and swaps in VoucherPurchaseDoneFragmentView.
 * The insufficient-balance sheet instead calls onTopupButtonClick.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.getvoucher

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.github.florent37.expansionpanel.ExpansionHeader
import com.github.florent37.expansionpanel.ExpansionLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.voucher.customview.ActionBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.voucher.customview.InsufficientBalanceBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.voucher.customview.OnErrorBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.voucher.viewmodel.PurchaseVoucherViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import java.text.ParseException
import java.text.SimpleDateFormat

import org.json.JSONObject

/**
 * The interfaces let the bottom sheets, the balance check, the network layer and the view clicks
 * all call back into this one fragment. Their callbacks read the fields that initView fills.
 */
class GetVoucherDetailsFragmentView : Fragment(), ActionBottomDialogFragment.OnClickConfirmButton,
        View.OnClickListener, InsufficientBalanceBottomDialogFragment.OnClickTopUpButton,
        ServiceCallBack, Utility.GetUserValidationResponse {

    lateinit var mView: View
    lateinit var purchaseVoucherViewModel:PurchaseVoucherViewModel
    var prefManager: PrefManager?=null
    /**
     * Parsed from discounted_amount in initView; if that value is missing or not a number it stays
     * 0, and then any balance of 0 or more passes the check in onClick.
     */
    var voucherAmount: Float=0f
    var coupn_id : String=""
    /**
     * Only the exact string "1" makes onClick show the error popup; any other value, including the
     * default "0", leads to the confirm sheet.
     */
    var user_limit_exceed = "0"
    /**
     * Together with popupMsg, filled from popup_title and popup_msg and shown only when
     * user_limit_exceed is "1".
     */
    var popupTitle =""
    var popupMsg =""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView= inflater.inflate(
            R.layout.fragment_get_voucher_details_view, container, false)
        // A new instance is made on every view creation; it does not come from a
        // ViewModelProvider, so it isn't kept when the fragment is recreated.
        purchaseVoucherViewModel = PurchaseVoucherViewModel()
        // Must run after mView is inflated, because every lookup in initView goes through mView.
        initView()

        return mView
    }

    fun initView() {
        // These toolbar views belong to the host activity's layout, not this fragment's, so the
        // host layout must contain all four ids; activity!! throws if the fragment is detached.
        val imgFilter : ImageView = activity!!.findViewById(R.id.img_filter)
        val toolbarBackBtn : ImageView = activity!!.findViewById(R.id.toolbarBackBtn)
        val txtBack : TextView = activity!!.findViewById(R.id.txt_back)
        val toolbarTitle : TextView = activity!!.findViewById(R.id.toolbarTvTitle)
        imgFilter.visibility = View.INVISIBLE
        toolbarTitle.visibility = View.INVISIBLE
        txtBack.visibility = View.VISIBLE

        // Reset first, so values from an earlier view creation don't linger when argument parsing
        // fails below.
        voucherAmount=0f
        coupn_id=""
        prefManager = PrefManager(activity as Context)
        // Any exception in this block (missing key, bad JSON, unparsable date) is only logged and
        // stops the remaining fields from being set, so the screen can show partly filled.
        // coupn_id is read before the date, so it survives a date failure.
        try {
            if (arguments!=null){
                val isMustHaveVoucher = arguments!!.getString(AppConstants.KEY_MUST_HAVE_VOUCHER)
                // A null value throws here and lands in the outer catch; toBoolean is true only
                // for "true" in any letter case, so "yes" or "1" hide the image.
                if(isMustHaveVoucher!!.toBoolean()){
                    val imageViewTarget: RequestBuilder<Drawable> = Glide.with(activity!!).load(
                        R.drawable.gif_hot_deals)
                    imageViewTarget.into(mView.findViewById<ImageView>(R.id.img_hot_deals))
                }else{
                    mView.findViewById<ImageView>(R.id.img_hot_deals).visibility= View.GONE
                }
                val pltVoucherData = arguments!!.getString(AppConstants.KEY_VOUCHER_DETAILS_DATA)
                val jsnObjVoucherData= JSONObject(pltVoucherData)
                coupn_id= jsnObjVoucherData.getString("coupon_id")
                // modifyDateLayout turns a "yyyy-MM-dd HH:mm:ss" string into "dd MMM yyyy" and
                // drops the time; a different input layout throws ParseException, caught below.
                mView.findViewById<TextView>(R.id.txt_expire).text= "Valid until ${modifyDateLayout(jsnObjVoucherData.getString("expireddate"))}"
                mView.findViewById<TextView>(R.id.txt_gift_title).text = jsnObjVoucherData.getString("campaignName")
                mView.findViewById<TextView>(R.id.txt_discount_amount).text ="RM ${jsnObjVoucherData.getString("discounted_amount")}"
                mView.findViewById<TextView>(R.id.txt_actual_amount).text = jsnObjVoucherData.getString("actual_amount")
                // The strike-through flag is OR-ed into the existing paint flags so that other
                // flags on the view are kept.
                mView.findViewById<TextView>(R.id.txt_actual_amount).paintFlags = mView.findViewById<TextView>(R.id.txt_actual_amount).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                mView.findViewById<TextView>(R.id.txt_description).text = jsnObjVoucherData.getString("description")
                mView.findViewById<TextView>(R.id.tv_merchant_name).text = jsnObjVoucherData.getString("merchentname")
                mView.findViewById<TextView>(R.id.tv_outlet_name).text = jsnObjVoucherData.getString("outletname")
                mView.findViewById<TextView>(R.id.tv_terms_and_con).text= Html.fromHtml(jsnObjVoucherData.getString("terms"))
                mView.findViewById<TextView>(R.id.tv_how_to_redeem_txt).text = Html.fromHtml(jsnObjVoucherData.getString("redeemTxt"))


                // Picasso loads the URL asynchronously and shows ic_no_image if the load fails.
                val target = Picasso.get().load(jsnObjVoucherData.getString("image"))
                    .error(R.drawable.ic_no_image)
                target.into(mView.findViewById<ImageView>(R.id.img_banner))
                val target1 = Picasso.get().load(jsnObjVoucherData.getString("logo"))
                    .error(R.drawable.ic_no_image)
                target1.into(mView.findViewById<RoundedImageView>(R.id.img_company_logo))
                mView.findViewById<TextView>(R.id.txt_voucher_left).text= jsnObjVoucherData.getString("voucher_left")

                // Inner try, so a bad color or progress value doesn't stop the amount and limit
                // fields below from being read.
                try{
                    mView.findViewById<TextView>(R.id.txt_discount_percentage).text= "${jsnObjVoucherData.getString("discount_percentage")}%"
                    val discountColor=jsnObjVoucherData.getString("color")
                    // The color picks which of the three progress bars gets the value, and the
                    // other two are hidden; the chosen bar's own visibility is left as the layout
                    // sets it. Unknown colors behave like "green".
                    when (discountColor) {
                        "green" -> {
                            // toInt throws on a non-integer such as "45.5", which skips the rest
                            // of this branch, including the button visibility, and jumps to the
                            // catch below.
                            mView.findViewById<ProgressBar>(R.id.customProgress).setProgress(jsnObjVoucherData.getString("progressive_bar").toInt())
                            mView.findViewById<ProgressBar>(R.id.customProgress_red).visibility = View.INVISIBLE
                            mView.findViewById<ProgressBar>(R.id.customProgress_yellow).visibility = View.INVISIBLE
                            mView.findViewById<Button>(R.id.btn_redeem).visibility = View.VISIBLE
                        }
                        "red" -> {
                            mView.findViewById<ProgressBar>(R.id.customProgress_red).setProgress(jsnObjVoucherData.getString("progressive_bar").toInt())
                            mView.findViewById<ProgressBar>(R.id.customProgress).visibility = View.INVISIBLE
                            mView.findViewById<ProgressBar>(R.id.customProgress_yellow).visibility = View.INVISIBLE
                            // Hide the redeem button once the progress bar is full
                            try {
                                val progressVoucher = jsnObjVoucherData.getString("progressive_bar").toInt()
                                // Only exactly 100 hides redeem; 99 keeps it visible, and values
                                // above 100 also keep it visible.
                                if (progressVoucher == 100) {
                                    mView.findViewById<Button>(R.id.btn_redeem).visibility = View.GONE
                                } else {
                                    mView.findViewById<Button>(R.id.btn_redeem).visibility = View.VISIBLE
                                }
                            } catch (e: Exception) {
                                mView.findViewById<Button>(R.id.btn_redeem).visibility = View.GONE
                                e.printStackTrace()
                            }
                        }
                        "yellow" -> {
                            mView.findViewById<ProgressBar>(R.id.customProgress_yellow)
                                .setProgress(jsnObjVoucherData.getString("progressive_bar").toInt())
                            mView.findViewById<ProgressBar>(R.id.customProgress_red).visibility =
                                View.INVISIBLE
                            mView.findViewById<ProgressBar>(R.id.customProgress).visibility = View.INVISIBLE
                            mView.findViewById<Button>(R.id.btn_redeem).visibility = View.VISIBLE
                        }
                        else -> {
                            mView.findViewById<ProgressBar>(R.id.customProgress)
                                .setProgress(jsnObjVoucherData.getString("progressive_bar").toInt())
                            mView.findViewById<ProgressBar>(R.id.customProgress_red).visibility =
                                View.INVISIBLE
                            mView.findViewById<ProgressBar>(R.id.customProgress_yellow).visibility =
                                View.INVISIBLE
                            mView.findViewById<Button>(R.id.btn_redeem).visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // For example, "12.50" becomes 12.5, which onClick compares against the
                    // balance and formats for the confirm sheet.
                    voucherAmount=jsnObjVoucherData.getString("discounted_amount").toFloat()
                }catch (e:Exception){
                    e.printStackTrace()
                }

                // The three reads share one try: if popup_title is missing, user_limit_exceed is
                // already set but the popup texts keep their earlier values.
                try {
                    user_limit_exceed = jsnObjVoucherData.getString("user_limit_exceed")
                    popupTitle= jsnObjVoucherData.getString("popup_title")
                    popupMsg= jsnObjVoucherData.getString("popup_msg")
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        // Each of the three expansion panels recolors its own header on expand and collapse; the
        // listener only changes the header color, not the content.
        mView.findViewById<ExpansionLayout>(R.id.expansionLayout).addIndicatorListener { expansionLayout, expanded ->
            if (expanded) {
                mView.findViewById<ExpansionHeader>(R.id.expansion_header_redeem_at).setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_expanded))
            } else {
                mView.findViewById<ExpansionHeader>(R.id.expansion_header_redeem_at).setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_collapsed))
            }
        }

        mView.findViewById<ExpansionLayout>(R.id.expansionLayout1).addIndicatorListener { expansionLayout, expanded ->
            if (expanded) {
                mView.findViewById<ExpansionHeader>(R.id.expansion_header_t_n_c).setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_expanded))
            } else {
                mView.findViewById<ExpansionHeader>(R.id.expansion_header_t_n_c).setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_collapsed))
            }
        }

        mView.findViewById<ExpansionLayout>(R.id.expansionLayout2).addIndicatorListener { expansionLayout, expanded ->
            if (expanded) {
                mView.findViewById<ExpansionHeader>(R.id.expansion_header_how_to_redeem).setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_expanded))
            } else {
                mView.findViewById<ExpansionHeader>(R.id.expansion_header_how_to_redeem).setBackgroundColor(requireActivity().resources.getColor(R.color.gift_expansion_header_collapsed))
            }
        }


        // Both the redeem button and the activity's toolbar back button are routed to onClick,
        // which tells them apart by view id.
        mView.findViewById<Button>(R.id.btn_redeem).setOnClickListener(this)
        toolbarBackBtn.setOnClickListener(this)
    }

    /**
     * Called by the confirm bottom sheet; a false value does nothing. The purchase only continues
     * when there is a connection and doubleClickPrevent returns true.
     */
    override fun onConfirmButtonClick(confirmed: Boolean) {
        if(confirmed) {
            if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
                if (Utility.getInstance().doubleClickPrevent()) {
                    // Passes this fragment as the listener; onValidUserResponse is the matching
                    // Utility.GetUserValidationResponse callback that continues the purchase.
                    Utility.getInstance().callShowBalanceMethod(requireActivity(), this)
                }
            } else {
                Toast.makeText(
                    requireActivity(),
                    requireActivity().resources.getString(R.string.plz_check_internet_connection),
                    Toast.LENGTH_LONG
                ).show()

            }
        }
    }

    /**
     * A false result ends the flow with no message to the user.
     */
    override fun onValidUserResponse(isValid: Boolean) {
        if(isValid) {
            // Sends the static BaseActivity.user_name and the coupon id stored by initView;
            // onRequestComplete acts only on the API_VOUCHER_PURCHASE type passed here.
            purchaseVoucherViewModel.callPurchaseVoucherWebservice(
                requireActivity(),
                this,
                BaseActivity.user_name,
                coupn_id,
                ServiceCallBack.API_VOUCHER_PURCHASE,
                requireFragmentManager()
            )
        }
    }

    /**
     * Expects data.attributes.transaction_id in the response; if it is missing or the JSON is bad,
     * the error is logged and no navigation happens.
     */
    override fun onRequestComplete(response: Any, requestType: Int) {
        when (requestType) {
            ServiceCallBack.API_VOUCHER_PURCHASE -> {
                try {
                    val jsnObjVoucherPurData =
                        JSONObject(response.toString()).getJSONObject("data")
                    val jsnObjVoucherPurDataAttributes =
                        jsnObjVoucherPurData.getJSONObject("attributes")
                    BaseActivity.transactionID =
                        jsnObjVoucherPurDataAttributes.getString("transaction_id")

                    // The event block is optional. If is_stamp is missing, checkPowStatus is
                    // already set, but the two stamp statics keep their old values.
                    try{
                        val jsnObjStampEvent = jsnObjVoucherPurData.getJSONObject("event")
                        BaseActivity.checkPowStatus=jsnObjStampEvent.getString("is_pow")

                        val jsnObjIsStamp= jsnObjStampEvent.getJSONObject("is_stamp")
                        BaseActivity.spinAndWinStatus = jsnObjIsStamp.getString("active")
                        BaseActivity.checkStampStatus = jsnObjIsStamp.getString("pop_up")

                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                    try{
                        // special_merchant is set before promotion_period is read, so a missing
                        // promotion_period leaves special_merchant updated. getBoolean also
                        // accepts the strings "true" and "false".
                        BaseActivity.specialMerchantStatus = jsnObjVoucherPurDataAttributes.getString("special_merchant")
                        BaseActivity.promotionalStatus = jsnObjVoucherPurDataAttributes.getBoolean("promotion_period")

                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                    // The cast throws if the host isn't a VoucherBaseActivity; the outer catch
                    // then swallows it, and the screen stays here.
                    val fm = (activity as VoucherBaseActivity).supportFragmentManager
                    val ft = fm.beginTransaction()

                    val purchaseVucherDoneFragment = VoucherPurchaseDoneFragmentView()
                    val bundlePurchaseVoucherDoneFrag = Bundle()
                    // The whole data object is handed on as a string, with the transaction id
                    // added as a separate argument.
                    bundlePurchaseVoucherDoneFrag.putString(
                        AppConstants.KEY_PURCHASE_VOUCHER_DONE_DATA,
                        jsnObjVoucherPurData.toString()
                    )
                    bundlePurchaseVoucherDoneFrag.putString(AppConstants.KEY_TRANSACTION_ID, BaseActivity.transactionID)

                    purchaseVucherDoneFragment.arguments = bundlePurchaseVoucherDoneFrag

                    // addToBackStack lets back navigation return to this details screen.
                    ft.replace(R.id.container, purchaseVucherDoneFragment, "UPayTransfer")
                    ft.addToBackStack(null)
                    ft.commit()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    override fun onRequestCancel(message: String, requestType: Int) {

    }

    override fun onError(message: String, requestType: Int) {

    }

    /**
     * Handles the redeem button and the toolbar back button registered in initView.
     */
    override fun onClick(view: View) {
        when(view.id){
            R.id.btn_redeem ->{

                try {
                    // The account JSON is parsed again on every click, so the balance check uses
                    // whatever BaseActivity holds at that moment.
                    val accountDetailsJSON=BaseActivity.accountDetailsJSON
                    val accountInfoData= JSONObject(accountDetailsJSON)
                    val availableBalance= accountInfoData.getString("available_balance")
                    // For example, a balance of " 25.00 " trims to 25.0, which is at least 12.5,
                    // so it passes; an equal balance also passes because the check is >=.
                    if(availableBalance.trim().toFloat()>=voucherAmount) {
                        try {
                            // The limit is checked only after the balance passes, so a user short
                            // of balance sees the top-up sheet even if the limit is reached.
                            if(user_limit_exceed.equals("1")){
                                val onErrorBottomSheet = OnErrorBottomDialogFragment.newInstance(popupTitle, popupMsg)
                                onErrorBottomSheet!!.show(
                                    this.fragmentManager!!,
                                    "ActionBottomDialogFragment.TAG"
                                )
                            }else{
                                // For example, 12.5 is shown to the confirm sheet as "12.50".
                                val amount =
                                    String.format("%.2f", voucherAmount)
                                val actionBottomSheet =
                                    ActionBottomDialogFragment.newInstance(
                                        this,
                                        amount
                                    )
                                actionBottomSheet!!.show(
                                    this.fragmentManager!!,
                                    "ActionBottomDialogFragment.TAG"
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }else{
                        // This sheet's top-up button calls back into onTopupButtonClick.
                        val insuficientBalanceBottomSheet =
                            InsufficientBalanceBottomDialogFragment.newInstance(
                                this, "Oops! You don’t have enough balance to purchase this voucher. Top up and try again!")

                        insuficientBalanceBottomSheet!!.show(this.fragmentManager!!, "ActionBottomDialogFragment.TAG")
                    }
                }catch (e:Exception){e.printStackTrace()}

            }
            R.id.toolbarBackBtn -> {
                // Pops this fragment's back stack, returning to the previous screen.
                fragmentManager!!.popBackStack()
            }
        }
    }

    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String? {
        // SimpleDateFormat uses the default locale, so the month abbreviation in the output
        // follows the device language.
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateInput = df_input.parse(inputDate)
        val df_output = SimpleDateFormat("dd MMM yyyy")
        return df_output.format(dateInput)
    }

    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String? {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateInput = df_input.parse(inputDate)
        val df_output = SimpleDateFormat("yyyy")
        return df_output.format(dateInput)
    }

    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String? {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateInput = df_input.parse(inputDate)
        val df_output = SimpleDateFormat("HH:mm:ss")
        return df_output.format(dateInput)
    }

    /**
     * The checks run in order: connection, Malaysian user, doubleClickPrevent, then active wallet.
     * A failed double-click or wallet check does nothing and shows no message.
     */
    override fun onTopupButtonClick(clicked: Boolean) {
        if(ConnectionChecker.getInstance().isConnected(requireActivity())) {
            if(prefManager!!.isMalaysian) {
                if(Utility.getInstance().doubleClickPrevent()){
                    if(prefManager!!.activeWallet) {
                        startActivity(
                            Intent(
                                requireActivity(),
                                PostMainActivity::class.java
                            ).putExtra(
                                AppConstants.KEY_FRAGMENT,
                                AppConstants.DEPOSIT_FRAGMENT
                            )
                        )
                        // Finishing the voucher activity means that back from the deposit screen
                        // doesn't return here.
                        requireActivity().finish()
                    }
                }
            }else{
                Toast.makeText(
                    requireActivity(),
                    "Sorry, this feature is not available to Non-Malaysians",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Toast.makeText(
                requireActivity(),
                requireActivity().resources.getString(R.string.plz_check_internet_connection),
                Toast.LENGTH_LONG
            ).show()

        }
    }
}
