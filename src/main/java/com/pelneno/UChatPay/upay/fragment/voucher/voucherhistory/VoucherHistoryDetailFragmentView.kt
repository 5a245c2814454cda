/*
 * Shows the details of one voucher history entry, taken from a JSON string passed in the
 * fragment's arguments. onCreateView inflates the layout, then initView parses the JSON and does
 * the rest. It picks the status badge style and date line from is_expired_redeem, fills the text
 * fields, and shows or hides the voucher-code and how-to-redeem sections based on url and
 * expandable. It then underlines the links in the URL text and loads the banner image with
 * Picasso. Any exception stops the filling partway, so later views keep their inflated defaults,
 * and the activity's toolbar back button pops the back stack.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.voucherhistory

import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.github.florent37.expansionpanel.ExpansionHeader
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.voucher.VoucherMenuFragmentView
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import org.json.JSONObject

/**
 * Registers itself as the click listener for the hosting activity's toolbar back button, so
 * onClick must handle ids that live outside this fragment's own layout.
 */
class VoucherHistoryDetailFragmentView : Fragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView before initView runs; initView looks up every view through it, so
     * calling initView earlier would throw an uninitialized-property exception.
     */
    lateinit var mView : View
    /**
     * Holds the raw JSON copied from the arguments and stays "" when there are no arguments.
     */
    var jsonResult = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView =  inflater.inflate(R.layout.fragment_voucher_history_detail_view, container, false)

        // Runs synchronously, so every field is filled before the view is returned, except the
        // banner image, which Picasso loads later.
        initView()

        return mView
    }

    fun initView(){

        // Sits outside the try block, so a failure here propagates out of onCreateView instead of
        // being caught and printed.
        activity!!.findViewById<ImageView>(R.id.toolbarBackBtn).setOnClickListener(this)

        try {
            if(arguments != null) {
                // The !! throws when the key is absent, and the catch below then leaves the whole
                // layout unfilled.
                jsonResult = arguments!!.getString(AppConstants.KEY_VOUCHER_HISTORY_DETAILS_DATA)!!
                val jsonObj = JSONObject(jsonResult)

                // Both strings stay "" when is_expired_redeem matches none of the three constants,
                // which leaves the badge and the date line blank.
                var status = ""
                var dateStatus = ""


                // getInt throws JSONException if the key is absent or not numeric, and the value
                // is re-read in each else-if.
                if(jsonObj.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type_redeemed ){

                    status = VoucherMenuFragmentView.voucher_type_redeemed_text

                    mView.findViewById<TextView>(R.id.txt_status).background = activity!!.getDrawable(R.drawable.button_round_green_history)
                    mView.findViewById<TextView>(R.id.txt_status).setTextColor(activity!!.getColor(R.color.white))

                    // optString gives "" when the key is absent, and then no redeemed date is
                    // shown.
                    val dateRedeem = jsonObj.optString("redeemeddate")
                    dateStatus = if (dateRedeem.isEmpty()) "" else "Redeemed On: " + modifyDateLayout(dateRedeem)

                }
                else if(jsonObj.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type_expired ){

                    status = VoucherMenuFragmentView.voucher_type_expired_text

                    mView.findViewById<TextView>(R.id.txt_status).background = activity!!.getDrawable(R.drawable.button_round_grey_history)
                    mView.findViewById<TextView>(R.id.txt_status).setTextColor(activity!!.getColor(R.color.inactive_grey_color))

                    val dateRedeem = jsonObj.getString("expireddate")
                    dateStatus = "Expired On: " + modifyDateLayout(dateRedeem)
                }
                else if(jsonObj.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type__actual_expired ){

                    // The actual-expired case reuses the expired text, grey badge and "Expired On"
                    // line, so the two look identical.
                    status = VoucherMenuFragmentView.voucher_type_expired_text

                    mView.findViewById<TextView>(R.id.txt_status).background = activity!!.getDrawable(R.drawable.button_round_grey_history)
                    mView.findViewById<TextView>(R.id.txt_status).setTextColor(activity!!.getColor(R.color.inactive_grey_color))

                    val dateRedeem = jsonObj.getString("expireddate")
                    dateStatus = "Expired On: " + modifyDateLayout(dateRedeem)

                }

                // Padding is applied after the background because setting a background drawable
                // can change the view's padding; it uses the same dimension on all four sides.
                mView.findViewById<TextView>(R.id.txt_status).setPadding(activity!!.resources.getDimension(R.dimen._5sdp).toInt(),activity!!.resources.getDimension(R.dimen._5sdp).toInt(),activity!!.resources.getDimension(R.dimen._5sdp).toInt(),activity!!.resources.getDimension(R.dimen._5sdp).toInt())

                mView.findViewById<TextView>(R.id.txt_gift_title).text = jsonObj.getString("campaignName")
                mView.findViewById<TextView>(R.id.txt_status).text = status
                // Only the discounted amount gets the "RM " prefix; the actual amount is shown
                // exactly as the JSON string gives it.
                mView.findViewById<TextView>(R.id.txt_discount_amount).text = "RM " + jsonObj.getString("discounted_amount")
                mView.findViewById<TextView>(R.id.txt_actual_amount).text = jsonObj.getString("actual_amount")
                mView.findViewById<TextView>(R.id.txt_description).text = jsonObj.getString("description")
                // A value of "15" is shown as "15%".
                mView.findViewById<TextView>(R.id.txt_discount_percentage).text = jsonObj.getString("discount_percentage") + "%"
                mView.findViewById<TextView>(R.id.txt_expire).text = dateStatus

                // An empty url selects the in-store layouts, with expandable deciding which; a
                // non-empty url selects the online-code layout.
                val url = jsonObj.getString("url")


                if(url.length == 0){
                    // expandable is compared as the string "1", so a numeric 1 in the JSON also
                    // matches because getString converts it to text.
                    if(jsonObj.getString("expandable") == "1") {
                        mView.findViewById<LinearLayout>(R.id.voucher_code_layout).visibility =
                            View.VISIBLE
                        mView.findViewById<LinearLayout>(R.id.view1).visibility = View.VISIBLE
                        mView.findViewById<LinearLayout>(R.id.view2).visibility = View.VISIBLE
                        mView.findViewById<LinearLayout>(R.id.view4).visibility = View.VISIBLE
                        mView.findViewById<ExpansionHeader>(R.id.how_to_redeem_ly).visibility =
                            View.VISIBLE
                        mView.findViewById<ExpansionHeader>(R.id.expansion_header_t_n_c).visibility =
                            View.VISIBLE
                        mView.findViewById<LinearLayout>(R.id.rdcLine).visibility = View.VISIBLE

                        // Both texts are cleared and deal data is hidden, because they only carry
                        // content in the online-code branch.
                        mView.findViewById<TextView>(R.id.txt_deal_data).text = ""
                        mView.findViewById<TextView>(R.id.txt_url_text).text = ""

                        mView.findViewById<TextView>(R.id.txt_deal_data).visibility = View.GONE
                        mView.findViewById<ConstraintLayout>(R.id.constraintLayout15).visibility =
                            View.VISIBLE


                        // The deal-code row is shown only for a non-empty code; otherwise
                        // layout_deal_code keeps the visibility set in the XML.
                        if (jsonObj.getString("deal_code") != "") {
                            mView.findViewById<ConstraintLayout>(R.id.layout_deal_code).visibility =
                                View.VISIBLE
                            mView.findViewById<TextView>(R.id.voucher_code_deal).text =  jsonObj.getString("deal_code")

                        }
                    }
                    else{
                        mView.findViewById<LinearLayout>(R.id.voucher_code_layout).visibility =
                            View.GONE
                        mView.findViewById<LinearLayout>(R.id.view1).visibility = View.GONE
                        mView.findViewById<LinearLayout>(R.id.view2).visibility = View.GONE
                        mView.findViewById<LinearLayout>(R.id.view4).visibility = View.GONE
                        mView.findViewById<ExpansionHeader>(R.id.how_to_redeem_ly).visibility =
                            View.GONE
                        mView.findViewById<ExpansionHeader>(R.id.expansion_header_t_n_c).visibility =
                            View.GONE
                        // rdcLine becomes INVISIBLE rather than GONE, so it still takes up space
                        // while the other sections collapse.
                        mView.findViewById<LinearLayout>(R.id.rdcLine).visibility = View.INVISIBLE
                    }
                }
                else {
                    mView.findViewById<LinearLayout>(R.id.voucher_code_layout).visibility =
                        View.VISIBLE
                    mView.findViewById<LinearLayout>(R.id.view1).visibility = View.VISIBLE
                    mView.findViewById<LinearLayout>(R.id.view2).visibility = View.VISIBLE
                    mView.findViewById<LinearLayout>(R.id.view4).visibility = View.VISIBLE
                    mView.findViewById<ExpansionHeader>(R.id.how_to_redeem_ly).visibility =
                        View.VISIBLE
                    mView.findViewById<ExpansionHeader>(R.id.expansion_header_t_n_c).visibility =
                        View.VISIBLE
                    mView.findViewById<LinearLayout>(R.id.rdcLine).visibility = View.VISIBLE

                    // The deal text embeds voucher_title and the expiry date, formatted as "dd MMM
                    // yyyy" by modifyDateLayout.
                    mView.findViewById<TextView>(R.id.txt_deal_data).text =
                        "Key in voucher code upon making payment at " + jsonObj.getString("voucher_title") + " website or app to get discount. Code is valid until " + modifyDateLayout(
                            jsonObj.getString("expireddate")
                        ) + "."

                    // Overwrites the dateStatus text set earlier, so online vouchers always show
                    // "Valid until" whatever their redeemed or expired status.
                    mView.findViewById<TextView>(R.id.txt_expire).text =
                        "Valid until " + modifyDateLayout(jsonObj.getString("expireddate"))

                    mView.findViewById<ConstraintLayout>(R.id.constraintLayout15).visibility =
                        View.VISIBLE
                }

                mView.findViewById<TextView>(R.id.voucher_code).text = jsonObj.getString("coupon_code")

                mView.findViewById<TextView>(R.id.tv_terms_and_con).text = Html.fromHtml(jsonObj.getString("terms"))
                mView.findViewById<TextView>(R.id.tv_how_to_redeem_txt).text = Html.fromHtml(jsonObj.getString("redeemTxt"))

                // underline every link in the voucher URL text
                val stringHTML: Spanned = Html.fromHtml(url)
                // The cast relies on Html.fromHtml returning a mutable Spanned; an empty url
                // yields no spans and an empty link text.
                val texts: Spannable = stringHTML as Spannable
                for (span in texts.getSpans(
                    0,
                    texts.length,
                    URLSpan::class.java
                )) {
                    // An underline span is added over each URLSpan's exact range, with flags 0.
                    texts.setSpan(object : UnderlineSpan() {
                        override fun updateDrawState(tp: TextPaint) {
                            tp.isUnderlineText = true
                        }
                    }, texts.getSpanStart(span), texts.getSpanEnd(span), 0)
                }

                mView.findViewById<TextView>(R.id.voucher_code_url).text = texts
                // Without LinkMovementMethod the URLSpans would render but not respond to taps.
                mView.findViewById<TextView>(R.id.voucher_code_url).movementMethod = LinkMovementMethod.getInstance()


                // Picasso loads the image asynchronously, so a bad image URL does not reach the
                // catch below.
                Picasso.get().load(jsonObj.getString("image")).into((mView.findViewById<ImageView>(R.id.img_banner)))

            }
        }
        catch (e:Exception){
            // The error is only printed to the log, and nothing is shown to the user.
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        // v!! throws on a null view; any id other than the back button is ignored.
        when(v!!.id) {
            R.id.toolbarBackBtn -> {
                // Returns to whichever fragment was beneath this one on the back stack.
                fragmentManager!!.popBackStack()
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it as day, short month name and year in the
     * default locale. Any other input format makes parse throw a ParseException, which initView
     * catches.
     */
    private fun modifyDateLayout(inputDate: String): String {
        val inputSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val outputSdf = SimpleDateFormat("dd MMM yyyy")
        return outputSdf.format(inputSdf.parse(inputDate))
    }

    /**
     * Uses the same input pattern as modifyDateLayout but outputs only the four-digit year.
     */
    private fun getYear(inputDate : String) : String{
        val inputSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val outputSdf = SimpleDateFormat("yyyy")
        return outputSdf.format(inputSdf.parse(inputDate))

    }

    /**
     * Uses the same input pattern but outputs only the 24-hour time part.
     */
    private fun gettime(inputDate : String) : String{
        val inputSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val outputSdf = SimpleDateFormat("HH:mm:ss")
        return outputSdf.format(inputSdf.parse(inputDate))
    }

}
