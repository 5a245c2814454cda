/*
 * Shows one zone of an event for ticket purchase: it reads the zone JSON from its arguments,
 * requests the zone's date options, lets the user pick a date, set adult and kid counts and
 * optionally enter a discount code, then hands the choices to ReviewPurchaseFragmentView. initView
 * runs from onCreateView, fills the static labels and starts the date request; onRequestComplete
 * fills three parallel date lists and prices the first date; onDateEventListClick reprices for a
 * picked date; onClick handles the counters, dialogs and navigation. Per-person prices are whole
 * numbers in selectedAmount and selectedKidAmount, code prices live in the two discount fields,
 * and every count or date change clears the code so those discount fields fall back to 0.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.adapter.EventDateListAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONObject

/**
 * One instance acts as click listener, web service callback and date-list callback, so every reply
 * and tap lands in the fields below.
 */
class BasicZoneDetailsFragment : Fragment(), View.OnClickListener, ServiceCallBack, EventDateListAdapter.OnClickDateEventList {
    lateinit var mContext: Context
    lateinit var mView: View
    lateinit var eventDetailsModelView: EventDetailsModelView
    /**
     * Event and zone ids come from the fragment arguments; mZoneDateId is set from the first date
     * in the reply, then from each picked date, and is forwarded on Next.
     */
    var mEventId: String = ""
    var mZoneId: String = ""
    var mZoneDateId: String = ""
    var mZoneDetails: String = ""
    /**
     * countPax always equals countAdultPax plus countKidPax; the handlers keep it at most 5 and
     * keep at least one adult.
     */
    var countPax: Int = 1
    var countAdultPax: Int = 1
    var countKidPax: Int = 0
    /**
     * Per-person prices of the selected date, truncated to whole numbers; they stay 0 until the
     * date reply arrives.
     */
    var selectedKidAmount: Int = 0
    var selectedAmount: Int = 0

    /**
     * Per-person prices from a successful code validation; 0 means no valid code is applied, and
     * Next then uses the plain prices.
     */
    var selectedDiscountAmount: Int = 0
    var selectedKidDiscountAmount: Int = 0
    /**
     * Parallel lists: index i in all three comes from the same entry of the date reply's "data"
     * array, so one adapter position selects name, id and details together.
     */
    var EventDates: ArrayList<String> = ArrayList()
    var EventDatesID: ArrayList<String> = ArrayList()
    var mListZoneDateDetails: ArrayList<String> = ArrayList()
    /**
     * Raw JSON of the entry whose name is "2 Days Deal"; it stays empty when no such entry
     * arrives.
     */
    var m2DayDealString: String = ""

    lateinit var dialogCalander: Dialog
    lateinit var layoutInstaBet: LinearLayout
    lateinit var imgInfoButton: ImageView
    lateinit var listDeposit: RecyclerView
    lateinit var txtEventName: TextView
    lateinit var txtZoneShortDes: TextView
    lateinit var txtZoneLongDes: TextView
    lateinit var txtAmount: TextView
    lateinit var txtOriAmount: TextView
    lateinit var cardView: CardView
    lateinit var txtSelectedDate: TextView
    lateinit var txtTotalAmount: TextView
    lateinit var txtAdultPax: TextView
    lateinit var txtKidPax: TextView
    lateinit var txtAdd: TextView
    lateinit var txtRemove: TextView
    lateinit var txtAddKid: TextView
    lateinit var txtRemoveKid: TextView
    lateinit var btnBack: ImageView
    lateinit var btnNext: Button
    lateinit var txt2DayDealsDiscount: TextView
    lateinit var txt2DayDealsTotal: TextView
    lateinit var consDiscount: ConstraintLayout
    /**
     * Set from the zone JSON; "1" shows the discount section and makes Next consider the validated
     * code prices.
     */
    var discount_code: String = ""
    lateinit var imgDiscountCode: ImageView
    lateinit var txtDiscountCode: TextView
    lateinit var layoutBottomSheet: ConstraintLayout
    lateinit var edtDiscountCode: EditText
    /**
     * Full-fee strings of the selected date, sent unchanged with each validation request.
     */
    var oriAdultFee: String = ""
    var oriKidFee: String = ""
    lateinit var txtErrorUchatMsg: TextView
    var uchatErrorMsg: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model is created here, before initView, because initView uses it to start the
        // date request.
        mView = inflater.inflate(R.layout.fragment_basic_zone_details, container, false)
        eventDetailsModelView = EventDetailsModelView()
        initView()
        return mView
    }

    fun initView() {

        // Reset on every view creation so a code flag from an earlier view does not survive a
        // failed parse below.
        discount_code = ""
        layoutInstaBet = mView.findViewById(R.id.linearLayout4)
        imgInfoButton = mView.findViewById(R.id.img_info_data)
        txtEventName = mView.findViewById(R.id.txt_zone_name)
        txtZoneShortDes = mView.findViewById(R.id.txt__zone_details)
        txtZoneLongDes = mView.findViewById(R.id.txt_description)
        txtAmount = mView.findViewById(R.id.txt_amount)
        txtOriAmount = mView.findViewById(R.id.txt_ori_amount)
        cardView = mView.findViewById(R.id.cardView2)
        txtSelectedDate = mView.findViewById(R.id.txt_selected_date)
        txtTotalAmount = mView.findViewById(R.id.txt_total_amount)
        txt2DayDealsDiscount = mView.findViewById(R.id.txt_2_deal_text)
        txt2DayDealsTotal = mView.findViewById(R.id.txt_ori_price)
        txtAdultPax = mView.findViewById(R.id.txt_adult_pax_count)
        txtKidPax = mView.findViewById(R.id.txt_kid_pax_count)
        txtAdd = mView.findViewById(R.id.txt_add)
        txtRemove = mView.findViewById(R.id.txt_remove)
        txtAddKid = mView.findViewById(R.id.txt_add_kid)
        txtRemoveKid = mView.findViewById(R.id.txt_remove_kid)
        btnBack = mView.findViewById(R.id.img_back)
        btnNext = mView.findViewById(R.id.btn_next)
        consDiscount = mView.findViewById(R.id.cons)
        imgDiscountCode = mView.findViewById(R.id.imageView10)
        txtDiscountCode = mView.findViewById(R.id.textView18)
        layoutBottomSheet = mView.findViewById<CoordinatorLayout>(R.id.coordinator).findViewById(R.id.bottomsheet)
        edtDiscountCode = mView.findViewById(R.id.edt_discount_code)
        txtErrorUchatMsg = mView.findViewById(R.id.txt_error_msg_uchat)

        layoutInstaBet.setOnClickListener(this)
        imgInfoButton.setOnClickListener(this)
        cardView.setOnClickListener(this)
        txtAdd.setOnClickListener(this)
        txtAddKid.setOnClickListener(this)
        txtRemove.setOnClickListener(this)
        txtRemoveKid.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        btnNext.setOnClickListener(this)

        // Start from one adult and no kids; selectedAmount stays 0 until the date reply sets a
        // price.
        countPax = 1
        countAdultPax = 1
        countKidPax = 0
        selectedAmount = 0
        txtAdultPax.text =  "x" + countAdultPax
        txtKidPax.text =  "x" + countKidPax

        // A missing argument fails the !! check and any missing JSON field throws, both landing in
        // the catch, which also skips the date request below and leaves the date list empty.
        if (arguments != null) {
            try {
                mEventId = requireArguments().getString(AppConstants.KEY_EVENT_ID)!!
                mZoneId = requireArguments().getString(AppConstants.KEY_ZONE_ID)!!
                mZoneDetails = requireArguments().getString(AppConstants.KEY_ZONE_DETAILS)!!
                val jsonObject = JSONObject(mZoneDetails)
                txtEventName.text = jsonObject.getString("name")
                txtZoneShortDes.text = jsonObject.getString("shot_description")
                // The description is HTML, so it is rendered rather than shown as raw tags.
                txtZoneLongDes.text = Html.fromHtml(jsonObject.getString("description"))
                discount_code = jsonObject.getString("discount_code")
                val earlyBird = jsonObject.getString("early_bird")
                val pc = jsonObject.getString("pc")

                val prices = jsonObject.getJSONObject("prices")

                // Both flags "0" means no offer, so only the full adult fee is shown; any other
                // mix shows the discounted fee with the full fee beside it.
                if(earlyBird == "0" && pc == "0") {
                    txtDiscountCode.visibility = View.INVISIBLE
                    imgDiscountCode.visibility = View.INVISIBLE
                    var amount = prices.getString("adults_fee")
                    // Going through Float drops the fraction, so "120.50" shows as 120.
                    txtAmount.text = amount.toFloat().toInt().toString()
                    txtOriAmount.visibility = View.GONE
                } else {
                    // If both flags are "1", only the early bird label is set, because it is
                    // checked first.
                    if (earlyBird == "1"){
                        txtDiscountCode.text = resources.getString(R.string.ten_off)
                        imgDiscountCode.visibility = View.VISIBLE

                    } else if (pc == "1") {
                        txtDiscountCode.text = resources.getString(R.string.t_off)
                        imgDiscountCode.visibility = View.VISIBLE
                    }
                    var amount = prices.getString("adults_discounted_fee")
                    txtAmount.text = amount.toFloat().toInt().toString()
                    var amtOri = prices.getString("adults_fee")
                    // Only this full-price label carries the RM prefix.
                    txtOriAmount.text = "RM" + amtOri.toFloat().toInt().toString()
                }

                if (discount_code == "1") {
                    consDiscount.visibility = View.VISIBLE
                } else {
                    consDiscount.visibility = View.INVISIBLE
                }
                // The reply comes back in onRequestComplete with API_EVENT_DATE_OPTION, where the
                // date lists and prices are filled.
                eventDetailsModelView.callEventDateOptionWebservice(requireActivity(), mEventId, mZoneId, this, ServiceCallBack.API_EVENT_DATE_OPTION)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Each edit clears the previous result and, for non-empty text, sends a new validation
        // with the current full fees; replies come back as API_VALIDATE_DISCOUNT.
        edtDiscountCode.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                uchatErrorMsg = ""
                selectedDiscountAmount = 0
                // Clearing the field, which the counters and date pick do with setText, also lands
                // here and only hides the message.
                if(s.toString() == "") {
                    txtErrorUchatMsg.visibility = View.GONE
                } else {
                    txtErrorUchatMsg.visibility = View.GONE
                    eventDetailsModelView.callValidateDiscountCodeWebservice(requireActivity(), s.toString(), oriAdultFee, oriKidFee, this@BasicZoneDetailsFragment, ServiceCallBack.API_VALIDATE_DISCOUNT)
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // Tapping the sheet toggles it between expanded and collapsed; any other state counts as
        // not expanded and expands it.
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(layoutBottomSheet)
        layoutBottomSheet.setOnClickListener {
            if (behavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the Next handler, which casts it to UTicketBaseActivity to reach its fragment
        // manager.
        mContext = context
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Shows an information dialog closed by its single button.
            R.id.linearLayout4 -> {
                val taskDialog = Dialog(requireActivity())
                taskDialog.setContentView(R.layout.dialog_for_insta_babe)
                taskDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                taskDialog.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                val btn: Button = taskDialog.findViewById<View>(R.id.btn_got_it) as Button
                btn.setOnClickListener { taskDialog.dismiss() }
                taskDialog.show()
            }
            // Builds the bundle for ReviewPurchaseFragmentView; any failure, including the
            // activity cast, is printed and the screen stays put.
            R.id.btn_next -> {
                try {
                    val mFragmentManager = (mContext as UTicketBaseActivity).supportFragmentManager
                    val mFragmentTransaction = mFragmentManager.beginTransaction()
                    val fragment: Fragment = ReviewPurchaseFragmentView()
                    val mBundle = Bundle()

                    mBundle.putString(AppConstants.KEY_EVENT_ID, mEventId)
                    mBundle.putString(AppConstants.KEY_ZONE_ID, mZoneId)
                    mBundle.putString(AppConstants.KEY_ZONE_DATE_ID, mZoneDateId)
                    mBundle.putString(AppConstants.KEY_ZONE_NAME, txtEventName.text.toString())
                    mBundle.putString(AppConstants.KEY_TICKET_COUNT, countAdultPax.toString())
                    mBundle.putString(AppConstants.KEY_TICKET_COUNT_KID, countKidPax.toString())
                    // The label holds the picked entry's name, so the name "2 Days Deal" switches
                    // to a two-day pass with the dates read from m2DayDealString.
                    if (txtSelectedDate.text != "2 Days Deal"){
                        mBundle.putString(AppConstants.KEY_TICKET_DATE, txtSelectedDate.text.toString())
                        mBundle.putString(AppConstants.KEY_TICKET_PASS, "1 Day(s) Pass")
                    } else {
                        var eventDateL2 = ""
                        try {
                            val jsonObject = JSONObject(m2DayDealString)
                            val jsonArray = jsonObject.getJSONArray("dates")
                            var i = 0
                            val len = jsonArray.length()

                            // Dates are joined with line breaks, with no break before the first,
                            // so an entry listing dates A and B gives "A\nB".
                            while (i < len) {
                                val mJSONObject = jsonArray.getJSONObject(i)
                                if(i == 0) {
                                    eventDateL2 += mJSONObject.getString("date")
                                } else {
                                    eventDateL2 += "\n" + mJSONObject.getString("date")
                                }
                                i++
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        mBundle.putString(AppConstants.KEY_TICKET_DATE, eventDateL2)
                        mBundle.putString(AppConstants.KEY_TICKET_PASS, "2 Day(s) Pass")
                    }

                    // Code prices are used only when the code feature is on and a validation
                    // succeeded; otherwise the plain per-person prices and the shown total go
                    // through with an empty code.
                    if (discount_code == "1"){
                        if(selectedDiscountAmount == 0) {
                            mBundle.putString(AppConstants.KEY_SINGLE_AMOUNT, selectedAmount.toString())
                            mBundle.putString(AppConstants.KEY_SINGLE_AMOUNT_KID, selectedKidAmount.toString())
                            mBundle.putString(AppConstants.KEY_TOTAL_AMOUNT, txtTotalAmount.text.toString())
                            mBundle.putString(AppConstants.KEY_DISCOUNT_CODE, "")
                        } else {
                            mBundle.putString(AppConstants.KEY_SINGLE_AMOUNT, selectedDiscountAmount.toString())
                            mBundle.putString(AppConstants.KEY_SINGLE_AMOUNT_KID, selectedKidDiscountAmount.toString())
                            // Total recomputed from the code prices: 2 adults at 90 and 1 kid at
                            // 50 give 2*90 + 1*50 = 230.
                            mBundle.putString(AppConstants.KEY_TOTAL_AMOUNT, (selectedDiscountAmount*countAdultPax + selectedKidDiscountAmount*countKidPax).toString())
                            mBundle.putString(AppConstants.KEY_DISCOUNT_CODE, edtDiscountCode.text.toString())
                        }
                    } else {
                        mBundle.putString(AppConstants.KEY_SINGLE_AMOUNT, selectedAmount.toString())
                        mBundle.putString(AppConstants.KEY_SINGLE_AMOUNT_KID, selectedKidAmount.toString())
                        mBundle.putString(AppConstants.KEY_TOTAL_AMOUNT, txtTotalAmount.text.toString())
                        mBundle.putString(AppConstants.KEY_DISCOUNT_CODE, "")
                    }
                    // Clearing the field fires the watcher and zeroes selectedDiscountAmount, so
                    // this must stay after the bundle has been filled.
                    edtDiscountCode.setText("")
                    fragment.arguments = mBundle
                    // Added to the back stack, so Back returns to this screen.
                    mFragmentTransaction.replace(com.jaeger.library.R.id.container, fragment, "DepositFragment")
                    mFragmentTransaction.addToBackStack(null)
                    mFragmentTransaction.commit()
                }catch (e: java.lang.Exception){
                    e.printStackTrace()
                }
            }
            // Opens the date picker over EventDates; a tap on a row calls onDateEventListClick,
            // which also dismisses this dialog.
            R.id.cardView2 -> {
                dialogCalander = Dialog(requireActivity())
                dialogCalander.setContentView(R.layout.dialog_calender_for_event)
                dialogCalander.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialogCalander.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                listDeposit = dialogCalander.findViewById(R.id.recycle_event_list)
                listDeposit.layoutManager = GridLayoutManager(context, 1)
                listDeposit.itemAnimator = DefaultItemAnimator()
                // The adapter receives the live list, so it shows whatever the latest date reply
                // put there.
                val mAdapter = EventDateListAdapter(EventDates, this@BasicZoneDetailsFragment)
                listDeposit.adapter = mAdapter

                val btnCancel = dialogCalander.findViewById<Button>(R.id.btn_cancel)
                btnCancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        dialogCalander.dismiss()
                    }
                })

                dialogCalander.show()
            }
            R.id.img_info_data -> {
                val dialogTermCond = Dialog(requireActivity())
                dialogTermCond.setContentView(R.layout.dialog_for_terms_condition)
                dialogTermCond.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialogTermCond.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                val termCond: Button = dialogTermCond.findViewById<View>(R.id.btn_got_it) as Button
                termCond.setOnClickListener { dialogTermCond.dismiss() }

                dialogTermCond.show()
            }
            R.id.img_back -> {
                // Pops the back stack instead of finishing the activity.
                requireFragmentManager().popBackStack()
            }
            R.id.txt_add -> {
                // Any change to the counts clears the code, so a new code entry and validation is
                // needed before the discount applies again.
                if (discount_code == "1"){
                    selectedDiscountAmount = 0
                    selectedKidDiscountAmount = 0
                    edtDiscountCode.setText("")
                }
                // The cap of 5 counts adults and kids together.
                if (countPax < 5) {
                    countPax += 1
                    countAdultPax += 1
                    txtAdultPax.text =  "x" + countAdultPax
                    // Total from the plain prices: 3 adults at 90 and 1 kid at 50 give 320.
                    txtTotalAmount.text =  (selectedAmount*countAdultPax + selectedKidAmount*countKidPax).toString()
                }
            }
            R.id.txt_remove -> {

                if (discount_code == "1"){
                    selectedDiscountAmount = 0
                    selectedKidDiscountAmount = 0
                    edtDiscountCode.setText("")
                }
                // At least one adult always remains.
                if (countPax>1 && countAdultPax>1) {
                    countPax -= 1
                    countAdultPax -= 1
                    // Dropping to one adult with three kids also removes a kid: 2 adults and 3
                    // kids become 1 adult and 2 kids.
                    if (countAdultPax == 1 && countKidPax > 2){
                        countPax -= 1
                        countKidPax -= 1
                        txtKidPax.text =  "x" + countKidPax
                    }
                    txtAdultPax.text =  "x" + countAdultPax
                    txtTotalAmount.text =  (selectedAmount*countAdultPax + selectedKidAmount*countKidPax).toString()
                }
            }
            R.id.txt_add_kid -> {
                if (discount_code == "1"){
                    selectedDiscountAmount = 0
                    selectedKidDiscountAmount = 0
                    edtDiscountCode.setText("")
                }
                // At 1 adult and 2 kids, a tap raises the kids to 3 and then undoes it, so only
                // the total is rewritten.
                if (countPax < 5) {
                    countKidPax += 1
                    countPax += 1
                        // a single adult may bring at most two kids
                        if (countKidPax > 2 && countAdultPax == 1){
                            countPax -= 1
                            countKidPax -= 1
                        }
                    txtKidPax.text =  "x" + countKidPax
                    txtTotalAmount.text =  (selectedAmount*countAdultPax + selectedKidAmount*countKidPax).toString()
                }
            }
            R.id.txt_remove_kid -> {
                if (discount_code == "1"){
                    selectedDiscountAmount = 0
                    selectedKidDiscountAmount = 0
                    edtDiscountCode.setText("")
                }
                // Needs a kid to remove; the countPax check then always holds, since an adult is
                // always counted too.
                if (countPax>1 && countKidPax > 0) {
                    countPax--
                    countKidPax--
                    txtKidPax.text =  "x" + countKidPax
                    txtTotalAmount.text =  (selectedAmount*countAdultPax + selectedKidAmount*countKidPax).toString()
                }
            }
        }
    }

    /**
     * The position indexes the three parallel lists filled by the date reply, so they must stay
     * the same length.
     */
    override fun onDateEventListClick(chkEvtList: Boolean, position: Int) {
        try {
            // A new date clears any applied code, like the counters do.
            if (discount_code == "1"){
                selectedDiscountAmount = 0
                selectedKidDiscountAmount = 0
                edtDiscountCode.setText("")
            }
            txtSelectedDate.text = EventDates[position]
            mZoneDateId = EventDatesID[position]

            // The stored entry JSON gives the flags and prices for this date.
            val jsonObject = JSONObject(mListZoneDateDetails[position])

            val earlyBird = jsonObject.getString("early_bird")
            val pc = jsonObject.getString("pc")
            val prices = jsonObject.getJSONObject("prices")

            // Same rule as in initView: both flags "0" take the full fees, anything else takes the
            // discounted fees, truncated, so "45.90" gives 45.
            if(earlyBird == "0" && pc == "0") {
                val amount = prices.getString("adults_fee")
                selectedAmount = amount.toFloat().toInt()
                val kidAmount = prices.getString("kids_fee")
                selectedKidAmount = kidAmount.toFloat().toInt()
            } else {
                val amount = prices.getString("adults_discounted_fee")
                selectedAmount = amount.toFloat().toInt()
                val kidAmount = prices.getString("kids_discounted_fee")
                selectedKidAmount = kidAmount.toFloat().toInt()
            }

            val amtOri = prices.getString("adults_fee")
            // Full fees are kept as the raw strings because the validation request sends them
            // unchanged.
            oriAdultFee = amtOri
            val amtOriKid = prices.getString("kids_fee")
            oriKidFee = amtOriKid

            // The counts reset to one adult, so the total is one adult price.
            txtTotalAmount.text =  selectedAmount.toString()
            countPax = 1
            countAdultPax = 1
            countKidPax = 0
            txtKidPax.text =  "x" + countKidPax
            txtAdultPax.text =  "x" + countAdultPax


        } catch (e: Exception){

        }
        // Runs even after a failure; the dialog exists because this callback only comes from the
        // list shown by the cardView2 handler.
        dialogCalander.dismiss()
    }

    override fun onRequestComplete(response: Any, requestId: Int) {
        // Date reply: rebuilds the three lists, prices the first entry as the default and fills
        // the two-day deal labels.
        if (requestId == ServiceCallBack.API_EVENT_DATE_OPTION){
            try {
                val jsonObject = JSONObject(response.toString())
                val jsonArray = jsonObject.getJSONArray("data")

                // Cleared first so a repeated reply does not add the dates twice.
                EventDates.clear()
                EventDatesID.clear()
                mListZoneDateDetails.clear()

                var i: Int
                val len = jsonArray.length()
                i = 0
                while (i < len) {
                    val mJSONObject = jsonArray.getJSONObject(i)
                    EventDates.add(mJSONObject.getString("name"))
                    EventDatesID.add(mJSONObject.getString("id"))
                    mListZoneDateDetails.add(mJSONObject.toString())

                    val earlyBird = mJSONObject.getString("early_bird")
                    val pc = mJSONObject.getString("pc")

                    // Matched by exact name; if several entries share it, the last one wins.
                    if (mJSONObject.getString("name") == "2 Days Deal"){
                        m2DayDealString = mJSONObject.toString()
                    }

                    // The first entry becomes the default selection, priced the same way as a date
                    // picked in the dialog.
                    if (i == 0) {
                        txtSelectedDate.text = mJSONObject.getString("name")
                        val prices = mJSONObject.getJSONObject("prices")

                        if(earlyBird == "0" && pc == "0") {
                            val amount = prices.getString("adults_fee")
                            selectedAmount = amount.toFloat().toInt()
                            val kidAmount = prices.getString("kids_fee")
                            selectedKidAmount = kidAmount.toFloat().toInt()
                        } else {
                            val amount = prices.getString("adults_discounted_fee")
                            selectedAmount = amount.toFloat().toInt()
                            val kidAmount = prices.getString("kids_discounted_fee")
                            selectedKidAmount = kidAmount.toFloat().toInt()
                        }

                        val amtOri = prices.getString("adults_fee")
                        oriAdultFee = amtOri
                        val amtOriKid = prices.getString("kids_fee")
                        oriKidFee = amtOriKid

                        mZoneDateId = mJSONObject.getString("id")
                        txtTotalAmount.text =  selectedAmount.toString()
                    }
                    i++
                }

                // Runs only if a "2 Days Deal" entry was seen in this or an earlier reply; the
                // full adult fee of that entry is shown next to the current selectedAmount.
                if (m2DayDealString.isNotEmpty()){
                    val jsonObject = JSONObject(m2DayDealString)
                    val prices = jsonObject.getJSONObject("prices")
                    txt2DayDealsDiscount.text = selectedAmount.toString()
                    val amount = prices.getString("adults_fee")
                    txt2DayDealsTotal.text = amount.toFloat().toInt().toString()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if(requestId == ServiceCallBack.API_VALIDATE_DISCOUNT){
            selectedDiscountAmount = 0
            // If the field was cleared while the request was in flight, the reply is ignored so
            // the cleared state stays.
            if (edtDiscountCode.text.toString() == "") return
            try {
            val jsonObject = JSONObject(response.toString())
            val mobjectData = jsonObject.getJSONObject("data")
            // Status "1" with message "success" is the only case that sets both code prices;
            // status "1" with another message shows that message and keeps the adult code price at
            // 0.
            if (mobjectData.getString("status") == "1"){
                txtErrorUchatMsg.visibility = View.VISIBLE
                uchatErrorMsg = mobjectData.getString("message").toString()
                if (uchatErrorMsg == "success"){
                    val amount = mobjectData.getString("adult_discounted_fee")
                    selectedDiscountAmount = amount.toFloat().toInt()
                    val amtOriKid = mobjectData.getString("kid_discounted_fee")
                    selectedKidDiscountAmount = amtOriKid.toFloat().toInt()
                    // The server's message is replaced with a fixed text on success.
                    txtErrorUchatMsg.text = "Discount code is valid"
                } else {
                    txtErrorUchatMsg.text = uchatErrorMsg
                }
                // Green marks a valid code and red marks any other reply.
                txtErrorUchatMsg.setTextColor(Color.parseColor(if (uchatErrorMsg == "success") "#19C130" else "#FD3A17"))
            } else {
                // Any other status shows the server's message and zeroes both code prices.
                txtErrorUchatMsg.visibility = View.VISIBLE
                uchatErrorMsg = mobjectData.getString("message").toString()
                txtErrorUchatMsg.text = mobjectData.getString("message").toString()
                txtErrorUchatMsg.setTextColor(Color.parseColor("#FD3A17"))
                selectedDiscountAmount = 0
                selectedKidDiscountAmount = 0
            }
            } catch (e: Exception) {
                // A parse failure zeroes the adult code price, which is the one Next checks before
                // using code prices.
                selectedDiscountAmount = 0
                e.printStackTrace()
            }
        }
    }

    /**
     * Cancelled requests are ignored; the screen keeps its current values.
     */
    override fun onRequestCancel(message: String, requestId: Int) {

    }

    /**
     * Errors are not shown; the date list or code result just stays as it was before the request.
     */
    override fun onError(message: String, requestId: Int) {

    }
}
