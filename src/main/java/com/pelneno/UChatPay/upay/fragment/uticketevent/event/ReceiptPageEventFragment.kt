/*
 * Shows a receipt for an event ticket purchase, built from a JSON string passed in the fragment
 * arguments, and offers done, share and spin-wheel actions. onCreateView inflates the layout and
 * then calls initView, which binds the views, makes this fragment the click listener, parses the
 * receipt through checkResult, and finally builds the Facebook share dialog with its callback
 * manager. checkResult fills the texts and, depending on event_zone_id, shows either separate
 * adult and kid price lines or a single adult line. Any parse failure opens callErrorDialog, whose
 * button closes the host activity. onClick sends each tap to finishing the activity, one of two
 * share methods, or launching PostMainActivity.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONObject

import java.math.BigDecimal

class ReceiptPageEventFragment : Fragment(), View.OnClickListener {
    /**
     * Created in initView, and the share callback is registered on it, so it stays null until
     * initView has run.
     */
    internal var callbackManager: CallbackManager? = null
    /**
     * Non-null only after initView; both share methods dereference it with !!, so they rely on
     * onCreateView having run first.
     */
    internal var shareDialog: ShareDialog? = null

    /**
     * Raw receipt JSON read from the arguments; when there are no arguments it stays empty,
     * checkResult is not called, and the views keep their layout text.
     */
    var mTicketReceipt = ""
    /**
     * Set in checkResult to created_date and created_time joined by a newline, so the purchase
     * date and time show on two lines.
     */
    var mDateTimrPurchase = ""

    lateinit var txtZoneName: TextView
    lateinit var txtZonePassTop: TextView
    lateinit var txtZoneNameBottom: TextView
    lateinit var txtPass: TextView
    lateinit var txtTicketCount: TextView
    lateinit var txtTicketDate: TextView
    lateinit var txtDateTime: TextView
    lateinit var txtPurchaseDateTime: TextView
    lateinit var txtReferanceId: TextView
    lateinit var txtAdultPrice: TextView
    lateinit var txtTime: TextView
    lateinit var txtTicketCountAdult: TextView
    lateinit var txtTicketCountKid: TextView
    lateinit var txtKidPrice: TextView
    lateinit var txtTotalPrice: TextView
    lateinit var btnDone: Button
    lateinit var imgFacebookShare: ImageView
    lateinit var imgInviteShare: ImageView
    lateinit var spin_button: ImageView
    lateinit var txtInstaText: TextView
    lateinit var txtInviteText: TextView

    /**
     * Root view inflated in onCreateView; every lookup in initView goes through it, so it must be
     * assigned before initView runs.
     */
    lateinit var mView: View


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.fragment_receipt_page_event, container, false)
        // Must follow the inflate on the line above, because initView reads mView for all its
        // findViewById calls.
        initView()
        return mView
    }

    fun initView() {
        txtReferanceId = mView.findViewById<View>(R.id.txt_reference_id) as TextView
        txtZoneName = mView.findViewById<View>(R.id.txt_zone_pass) as TextView
        txtZonePassTop = mView.findViewById<View>(R.id.txt_pass_top) as TextView
        txtTicketCount = mView.findViewById<View>(R.id.txt_ticket_count) as TextView
        txtTicketDate = mView.findViewById<View>(R.id.txt_date) as TextView
        txtPass = mView.findViewById<View>(R.id.txt_pass) as TextView
        txtZoneNameBottom = mView.findViewById<View>(R.id.txt_zone_name) as TextView
        txtPurchaseDateTime = mView.findViewById<View>(R.id.txt_purchase_date_time) as TextView
        txtTicketCountAdult = mView.findViewById<View>(R.id.txt_ticket_count_price) as TextView
        txtAdultPrice = mView.findViewById<View>(R.id.txt_adult_price) as TextView
        txtTicketCountKid =
            mView.findViewById<View>(R.id.txt_ticket_count_price_kid) as TextView
        txtKidPrice = mView.findViewById<View>(R.id.txt_total_amount_count_kid) as TextView
        txtTotalPrice = mView.findViewById<View>(R.id.txt_total_amount) as TextView
        btnDone = mView.findViewById<View>(R.id.btn_done) as Button
        txtDateTime = mView.findViewById<View>(R.id.txt_date_time) as TextView
        imgFacebookShare = mView.findViewById<View>(R.id.img_facebook_share) as ImageView
        imgInviteShare = mView.findViewById<View>(R.id.img_invite_share) as ImageView
        txtInviteText = mView.findViewById<View>(R.id.textView44) as TextView
        txtInstaText = mView.findViewById<View>(R.id.textView57) as TextView
        spin_button = mView.findViewById<View>(R.id.spin_button) as ImageView
        txtTime = mView.findViewById<View>(R.id.txt_time) as TextView

        btnDone.setOnClickListener(this)
        imgFacebookShare.setOnClickListener(this)
        imgInviteShare.setOnClickListener(this)
        spin_button.setOnClickListener(this)

        // Kid lines start hidden; only the zone "3" branch of checkResult makes them visible
        // again.
        txtTicketCountKid.visibility = View.GONE
        txtKidPrice.visibility = View.GONE

        // The receipt is parsed before the share dialog exists; checkResult does not touch
        // shareDialog, so this order holds.
        if (arguments != null) {
            mTicketReceipt = arguments!!.getString(AppConstants.KEY_UTICKET_RECEIPT_DATA)
            checkResult(mTicketReceipt)
        }


        // The share dialog is tied to this fragment, and both share methods depend on it having
        // been created here.
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        shareDialog!!.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {

            }

            override fun onCancel() {

            }

            override fun onError(error: FacebookException) {

            }
        })
    }

    /**
     * Any missing key or malformed JSON throws into the outer catch and opens the error dialog.
     * Fields set before the failing key keep their new text.
     */
    fun checkResult(resultData: String) {
        try {
            val resultJson = JSONObject(resultData)
            txtReferanceId.text = resultJson.getString("reference_number")
            // Provisional count of adult tickets only; it is overwritten later at the total line
            // for zone 3, or by the adult count otherwise, and stays only if the zone 3 price
            // block fails.
            txtTicketCount.text =
                resultJson.getString("num_of_adult_tickets") + " " + "Ticket(s)"
            // Written to BaseActivity.transactionID, a static field held outside this fragment, so
            // the value outlives this screen.
            BaseActivity.transactionID = resultJson.getString("transaction_id")

            val jsonObjectZone =
                resultJson.getJSONObject("zone")
            txtZoneName.text = jsonObjectZone.getString("name")

            mDateTimrPurchase =
                resultJson.getString("created_date") + "\n" + resultJson.getString(
                    "created_time"
                )

            txtDateTime.text = mDateTimrPurchase

            val eventOptionJson =
                resultJson.getJSONObject("event_option")

            // Exact string match: only this option name gets the fixed label "2 days deal"; any
            // other name is shown unchanged.
            if (eventOptionJson.getString("name") == "2 Days Deal") {

                try {
                    val dateJson = JSONObject(
                        eventOptionJson.toString()
                    )
                    var strDate = ""
                    val dateArray =
                        dateJson.getJSONArray("dates")
                    for (i in 0 until dateArray.length()) {
                        val jsonInner = dateArray.getJSONObject(i)
                        strDate = if (i == 0)
                            strDate + jsonInner.getString("date")
                        else
                            strDate + "\n" + jsonInner.getString("date")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                txtTicketDate.text = "2 days deal"
            } else {
                txtTicketDate.text = eventOptionJson.getString("name")
            }
            // getString also turns a numeric id into text, so both "3" and 3 in the JSON select
            // the zone 3 branch.
            val eventZoneId = resultJson.getString("event_zone_id")
            txtZonePassTop.text = eventOptionJson.getString("pass_type")
            txtPass.text = eventOptionJson.getString("pass_type")
            txtZoneNameBottom.text = jsonObjectZone.getString("name")
            // zone 3 sells adult and kid tickets, so both price lines are shown
            if (eventZoneId == "3") {
                txtTicketCountKid.visibility = View.VISIBLE
                txtKidPrice.visibility = View.VISIBLE

                // INVISIBLE hides the invite share image and its texts but keeps their space in
                // the layout.
                txtInstaText.visibility = View.INVISIBLE
                imgInviteShare.visibility = View.INVISIBLE
                txtInviteText.visibility = View.INVISIBLE

                txtTicketCountAdult.text =
                    "RM " + resultJson.getString("adults_pax_price") + " x " + resultJson.getString(
                        "num_of_adult_tickets"
                    )
                txtTicketCountKid.text =
                    "RM " + resultJson.getString("kids_pax_price") + " x " + resultJson.getString(
                        "num_of_kid_tickets"
                    )
                // Fixed time text applies only to zone 3; other zones leave txtTime as the layout
                // sets it.
                txtTime.text = "10:00 AM -\n5:30 PM"

                // A failure in this block is caught here, so the price and total lines keep their
                // earlier text and no error dialog appears.
                try {
                    // Each count is parsed as a float and then truncated, while prices are kept
                    // exact. For example, 2 tickets at "12.50" give RM 25.00.
                    val kidTickets =
                        resultJson.getString("num_of_kid_tickets").toFloat().toInt()
                    val kidPrice =
                        BigDecimal(resultJson.getString("kids_pax_price"))
                    val kidTotal = kidPrice * BigDecimal(kidTickets)
                    val adultPrice =
                        BigDecimal(resultJson.getString("adults_pax_price"))
                    val adultTicket =
                        resultJson.getString("num_of_adult_tickets").toFloat().toInt()
                    val adultTotal = adultPrice * BigDecimal(adultTicket)
                    val kids =
                        resultJson.getString("num_of_kid_tickets").toFloat().toInt()
                    val adults =
                        resultJson.getString("num_of_adult_tickets").toFloat().toInt()
                    // Total count shown on the receipt, e.g. 2 kids and 3 adults give "5
                    // Ticket(s)", replacing the adult-only count set earlier.
                    val total = kids + adults

                    // BigDecimal keeps the scale of the price string, so a price of "10" with 2
                    // tickets shows "RM 20" with no decimals.
                    txtAdultPrice.text = "RM $adultTotal"
                    txtKidPrice.text = "RM $kidTotal"
                    txtTicketCount.text = "$total Ticket(s)";
                    // The grand total comes straight from the "amount" field, not from the adult
                    // and kid totals computed above.
                    txtTotalPrice.text = "RM " + resultJson.getString("amount")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // Zone 2 also hides the invite share; any zone other than 2 or 3 leaves it
                // visible.
                if (eventZoneId == "2") {
                    txtInstaText.visibility = View.INVISIBLE
                    imgInviteShare.visibility = View.INVISIBLE
                    txtInviteText.visibility = View.INVISIBLE
                }
                // Unit price and count, e.g. "15.00 x 2".
                txtTicketCountAdult.text =
                    resultJson.getString("adults_pax_price") + " x " + resultJson.getString(
                        "num_of_adult_tickets"
                    )
                // Only adult tickets are listed in this branch, so the adult line and the total
                // both show the same "amount".
                txtAdultPrice.text = "RM " + resultJson.getString("amount")
                txtTotalPrice.text = "RM " + resultJson.getString("amount")
                txtTicketCount.text =
                    resultJson.getString("num_of_adult_tickets") + " Tickets"
                // Hidden again so the kid lines stay off for every zone but 3.
                txtTicketCountKid.visibility = View.GONE
                txtKidPrice.visibility = View.GONE
            }
        } catch (ex: Exception) {
            // Any exception from parsing or missing keys lands here; the dialog's button then
            // finishes the activity.
            callErrorDialog(
                requireActivity().resources.getString(R.string.app_name),
                "Something get Wrong, Please try again",
                "ok"
            )
        }

    }

    /**
     * Builds a full-screen error dialog from a custom layout, fills its title, message and button
     * text, and shows it at once.
     */
    fun callErrorDialog(title: String, msg: String, buttonName: String) {
        val dialogError = Dialog(activity)
        dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Cancelable, so back or an outside tap closes the dialog without finishing the activity;
        // only the button does that.
        dialogError.setCancelable(true)
        dialogError.setContentView(R.layout.dialog_error_uticket_purchase)
        // A transparent window stretched to full size, so only the layout's own background shows,
        // across the whole screen.
        dialogError.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogError.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val txtTitle = dialogError.findViewById<View>(R.id.txt_error_title) as TextView
        val txtMsg = dialogError.findViewById<View>(R.id.txt_error_msg) as TextView
        val btnButton = dialogError.findViewById<View>(R.id.btn_positive) as Button
        txtTitle.text = title
        txtMsg.text = msg
        btnButton.text = buttonName
        btnButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialogError.dismiss()
                // Dismisses the dialog and then finishes the host activity, so the receipt screen
                // closes as well.
                activity!!.finish()
            }
        })
        dialogError.show()
    }

    /**
     * Routes taps by view id; only the four views registered in initView send clicks here.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_done -> {
                // Closes the host activity without setting a result.
                activity!!.finish()
            }

            R.id.img_facebook_share -> {
                setupFacebookShareIntent()
            }
            R.id.img_invite_share -> {
                setupFacebookShareIntent1()
            }
            R.id.spin_button -> {
                // Opens PostMainActivity with an extra naming the spin-and-wheel fragment; the
                // current activity is not finished, so it stays on the back stack.
                startActivity(
                    Intent(activity, PostMainActivity::class.java)
                        .putExtra(
                            AppConstants.KEY_FRAGMENT,
                            AppConstants.EVENT_SPINE_AND_WHEEL_FRAGMENT
                        )
                )
            }
        }

    }


    //Facebook share
    fun setupFacebookShareIntent() {
        // If the share dialog cannot show link content, the tap does nothing and nothing is
        // reported.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val linkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://app.example/events"))
                .setQuote("Hey, I\u2019ve just bought tickets for Tixo Songkran Day-Out happening this 13-14 Apr at Setia City Oval Lawn. Kpop star Chung Ha, Thai group BNK48, Elizabeth Tan, Bunkface and more will be there too! Who wants to join me on a fun-filled weekend of concerts, waterfun and food? #TixoSongkran #Tixo #TixoPay")
                .build()

            // The share outcome is delivered to the callback registered in initView.
            shareDialog!!.show(linkContent)
        }

    }

    //Facebook share
    fun setupFacebookShareIntent1() {
        // Unlike the first share method, this one is wrapped in try/catch, so any failure is only
        // printed to the log.
        try {

            if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                // The quote puts BaseActivity.user_name into the text as the team code, reading it
                // when the button is tapped.
                val linkContent = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://app.example/events"))
                    .setQuote("Yay, I\u2019ve just bought my ticket to Tixo Songkran Day-Out! I need 4 friends to form a team so we can challenge the InstaCelebs together. Join my team by using my code " + BaseActivity.user_name + " now! #TixoSongkran #Tixo #TixoPay")
                    .build()

                shareDialog!!.show(linkContent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
