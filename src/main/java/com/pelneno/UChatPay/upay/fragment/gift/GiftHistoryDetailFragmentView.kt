/*
 * Shows the details of one gift voucher from the history, using a JSON string passed in the
 * fragment arguments to fill in the status, title, description, dates, codes, terms, redeem steps,
 * link and banner image. onCreateView inflates the layout and then calls initView, which does all
 * the parsing and binding inside one try block. A missing key or a date that will not parse
 * therefore stops the binding at that step, and a toast appears instead. The toolbar back button
 * belongs to the host activity, and this fragment registers itself as its listener so that a tap
 * finishes the activity. Server timestamps pass through modifyDateLayout before they are
 * displayed.
 */
package com.pelneno.UChatPay.upay.fragment.gift

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.Spannable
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
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.github.florent37.expansionpanel.ExpansionHeader
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.voucher.VoucherMenuFragmentView
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.squareup.picasso.Picasso

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat

import org.json.JSONObject

/**
 * Implements View.OnClickListener only for the host toolbar's back button; the voucher code view
 * gets its own anonymous listener.
 */
class GiftHistoryDetailFragmentView : Fragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView before initView runs, and initView looks up every field view
     * through it, so initView must not be called before inflation.
     */
    lateinit var mView: View
    /**
     * Holds the raw argument string, and stays empty when no arguments were supplied.
     */
    var jsonResult: String = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView =
            inflater.inflate(R.layout.fragment_gift_voucher_history_detail_view, container, false)

        // Binding happens before the view is returned, so the host activity must already have its
        // toolbar in place for the lookup in initView.
        initView()

        return mView
    }


    fun initView() {

        // This lookup comes before the try block, so if it throws, the failure is not turned into
        // the toast below.
        val imgClose: ImageView = activity!!.findViewById(R.id.toolbarBackBtn)
        imgClose.setOnClickListener(this@GiftHistoryDetailFragmentView)

        try {

            // Here is getting json as string
            if (arguments != null) {

                // If the key is absent, the !! throws, and the catch below turns that into the
                // "Unable to load" toast.
                jsonResult = arguments!!.getString(AppConstants.KEY_VOUCHER_HISTORY_DETAILS_DATA)!!

                val json = JSONObject(jsonResult)

                val statusText: String
                var expiry: String

                // The status code is read again for each comparison; a missing key throws
                // JSONException, which the catch below handles.
                if (json.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type_redeemed) {
                    statusText = VoucherMenuFragmentView.voucher_type_redeemed_text

                    val txtStatus: TextView = mView.findViewById(R.id.txt_status)

                    txtStatus.background =
                        activity!!.getDrawable(R.drawable.button_round_green_history)
                    txtStatus.setTextColor(activity!!.getColor(R.color.white))


                    // optString gives "" when the key is absent, and then no redeemed date is
                    // shown.
                    val date = json.optString("redeemeddate")
                    // A value such as yyyy-MM-dd HH:mm:ss becomes "Redeemed On: " followed by the
                    // day, the short month name and the year.
                    expiry = if (date.isEmpty()) "" else "Redeemed On: " + modifyDateLayout(date)

                } else if (json.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type_expired) {
                    statusText = VoucherMenuFragmentView.voucher_type_expired_text

                    val txtStatus: TextView = mView.findViewById(R.id.txt_status)

                    txtStatus.background =
                        activity!!.getDrawable(R.drawable.button_round_grey_history)
                    txtStatus.setTextColor(activity!!.getColor(R.color.inactive_grey_color))

                    // Unlike the redeemed branch, this uses getString, so a missing expireddate
                    // throws and aborts the rest of the binding.
                    expiry = json.getString("expireddate")
                    expiry = "Expired On: " + modifyDateLayout(expiry)

                } else if (json.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type__actual_expired) {
                    statusText = VoucherMenuFragmentView.voucher_type_expired_text

                    val txtStatus: TextView = mView.findViewById(R.id.txt_status)

                    txtStatus.background =
                        activity!!.getDrawable(R.drawable.button_round_grey_history)
                    txtStatus.setTextColor(activity!!.getColor(R.color.inactive_grey_color))

                    expiry = json.getString("expireddate")
                    expiry = "Expired On: " + modifyDateLayout(expiry)

                } else {
                    // An unrecognised status leaves the status badge with its layout-default
                    // background and shows empty status and expiry text.
                    statusText = ""
                    expiry = ""
                }
                val txtStatus: TextView = mView.findViewById(R.id.txt_status)
                // getDimension returns pixels as a float, and toInt truncates it; the same padding
                // is applied whichever branch ran.
                val dp = activity!!.resources?.getDimension(R.dimen._5sdp)!!
                    .toInt()
                txtStatus.setPadding(dp, dp, dp, dp)
                //title
                mView.findViewById<TextView>(R.id.txt_gift_title).text =
                    json.getString("campaignName")

                //status
                mView.findViewById<TextView>(R.id.txt_status).text = statusText

                //txt_description
                mView.findViewById<TextView>(R.id.txt_description).text =
                    json.getString("description")

                //expiry
                mView.findViewById<TextView>(R.id.txt_expire).text = expiry

                // check two format one for current and other past
                var voucherCode = json.getString("url")
                // An empty url means a code-only voucher; expandable is compared as text, so a
                // JSON number 1 also matches, because getString returns it as "1".
                if (voucherCode.length == 0) {
                    if (json.getString("expandable") == "1") {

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

                        mView.findViewById<TextView>(R.id.txt_deal_data).text = ""

                        mView.findViewById<TextView>(R.id.txt_deal_data).visibility = View.GONE

                        mView.findViewById<TextView>(R.id.txt_url_text).text = ""

                        mView.findViewById<ConstraintLayout>(R.id.constraintLayout15).visibility =
                            View.VISIBLE

                        // The deal code row is shown only when deal_code is non-empty; otherwise
                        // it keeps its layout-default visibility.
                        if (json.getString("deal_code") != "") {

                            mView.findViewById<ConstraintLayout>(R.id.layout_deal_code).visibility = View.VISIBLE

                            mView.findViewById<TextView>(R.id.voucher_code_deal).text =
                                json.getString("deal_code")

                        }


                    } else {

                        // Sections are hidden with GONE so they take no space, but rdcLine is set
                        // INVISIBLE and keeps its space.
                        mView.findViewById<LinearLayout>(R.id.voucher_code_layout).visibility =
                            View.GONE
                        mView.findViewById<LinearLayout>(R.id.view1).visibility = View.GONE
                        mView.findViewById<LinearLayout>(R.id.view2).visibility = View.GONE
                        mView.findViewById<LinearLayout>(R.id.view4).visibility = View.GONE
                        mView.findViewById<ExpansionHeader>(R.id.how_to_redeem_ly).visibility =
                            View.GONE
                        mView.findViewById<ExpansionHeader>(R.id.expansion_header_t_n_c).visibility =
                            View.GONE
                        mView.findViewById<LinearLayout>(R.id.rdcLine).visibility =
                            View.INVISIBLE
                    }

                } else {

                    // A non-empty url shows every section and replaces the deal text with a
                    // payment instruction.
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

                    //deal/discount
                    var voucherTitle: String = json.getString("voucher_title")

                    var Date = json.getString("expireddate")


                    // The sentence names voucher_title and the formatted expiry date; an
                    // unparsable expireddate throws here.
                    mView.findViewById<TextView>(R.id.txt_deal_data).text =
                        "Key in voucher code upon making payment at " + voucherTitle + " website or app to get discount. Code is valid until " + modifyDateLayout(
                            Date
                        ) + "."


                    //txt_expire
                    var expireDate: String = json.getString("expireddate")
                    // This overwrites the status-specific "Redeemed On"/"Expired On" text set
                    // earlier, so link vouchers always show "Valid until".
                    expireDate = "Valid until " + modifyDateLayout(expireDate)
                    mView.findViewById<TextView>(R.id.txt_expire).text = expireDate

                    //secondTopView
                    mView.findViewById<ConstraintLayout>(R.id.constraintLayout15).visibility =
                        View.VISIBLE

                }


                //VoucherCode
                voucherCode = json.getString("coupon_code")
                // coupon_code is read on every path, so a missing key fails even for vouchers
                // whose code section is hidden.
                mView.findViewById<TextView>(R.id.voucher_code).text = voucherCode


                //tv_terms_and_con
                val termsAndCon: String = json.getString("terms") // html string
                // terms is HTML, so its tags become formatting rather than being shown as literal
                // text.
                mView.findViewById<TextView>(R.id.tv_terms_and_con).text =
                    Html.fromHtml(termsAndCon)

                //how to redeam
                val redeamTxt: String = json.getString("redeemTxt") // html string
                mView.findViewById<TextView>(R.id.tv_how_to_redeem_txt).text =
                    Html.fromHtml(redeamTxt)


                //voucher url, with its links underlined
                val urlCouponCode : String = json.getString("url")
                // The url field is itself HTML; the loop below finds each link range in it.
                val link = Html.fromHtml(urlCouponCode) as Spannable
                for (span in link.getSpans(
                    0,
                    link.length,
                    URLSpan::class.java
                )) {
                    val start: Int = link.getSpanStart(span)
                    val end: Int =
                        link.getSpanEnd(span)
                    // Each URLSpan range gets an extra span whose draw state forces underlining,
                    // with flags 0 covering exactly the start..end range of that link.
                    link.setSpan(object :
                        UnderlineSpan() {
                        override fun updateDrawState(tp: TextPaint) {
                            tp.setUnderlineText(true)
                        }
                    }, start, end, 0)
                }

                mView.findViewById<TextView>(R.id.voucher_code_url).text =
                    link
                //Make link clickable
                mView.findViewById<TextView>(R.id.voucher_code_url).movementMethod =
                    LinkMovementMethod.getInstance()

                //image
                val image: String = json.getString("image")
                // Picasso loads the image in the background and sets it on the banner view when
                // the load completes.
                Picasso.get()
                    .load(image)
                    .into(mView.findViewById<ImageView>(R.id.img_banner))

                 //onclick voucherCode
                 mView.findViewById<TextView>(R.id.voucher_code).setOnClickListener(object : View.OnClickListener {
                      // coupon_code is read again from the captured JSON object at tap time,
                      // giving the same value shown in the view.
                      override fun onClick(v: View?) {
                          //Copy voucher to clipboard
                          copyTextToClipboard(json.getString("coupon_code"))
                      }
                  })


            }

        } catch (e: Exception) {
            // Views bound before the failure keep their new values, and the rest keep their layout
            // defaults.
            e.printStackTrace()
            Toast.makeText(activity, "Unable to load voucher details", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Only the host toolbar's back button is handled; it closes the whole activity, not just this
     * fragment.
     */
    override fun onClick(v: View?) {

        when (v!!.id) {

            R.id.toolbarBackBtn -> {
                activity!!.finish()
            }
        }

    }


    // converters
    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        // Both formats use the device's default locale, so the month abbreviation follows it;
        // input that does not match the pattern throws ParseException to the caller.
        val dft: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val strDate = dft.parse(inputDate)
        val postFormater: DateFormat =
            SimpleDateFormat("dd MMM yyyy")
        return postFormater.format(strDate)
    }

    /**
     * Parses the same server timestamp format and returns only the four-digit year.
     */
    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        val dft: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val strDate = dft.parse(inputDate)
        val postFormat: DateFormat = SimpleDateFormat("yyyy")
        return postFormat.format(strDate)
    }


    /**
     * Parses the same server timestamp format and returns only the 24-hour time with seconds.
     */
    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        val dft: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val strDate = dft.parse(inputDate)
        val postFormat: DateFormat = SimpleDateFormat("HH:mm:ss")
        return postFormat.format(strDate)
    }


    /**
     * The clipboard service is taken from the host activity, so this must run while the fragment
     * is attached.
     */
    private fun copyTextToClipboard(voucherCode: String) {
        val clipboard: ClipboardManager =
            activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds only the voucher code as plain text, under the label "text".
        val clip: ClipData = ClipData.newPlainText("text", voucherCode)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(activity, "Copied to clipboard", Toast.LENGTH_LONG).show()
    }
}
