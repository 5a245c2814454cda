/*
 * Shows one ticket zone of an event, lets the user pick a date and a head count, checks an
 * optional discount code, and hands the result on to the purchase review screen. The zone JSON
 * from the arguments fills the header and prices. A date option request is then sent, and its
 * reply, handled in onRequestComplete, fills three parallel lists and picks the first date.
 * Picking a date in the calendar dialog, changing the count or typing a code all update the shared
 * fields selectedAmount, countPax and selectedDiscountAmount, and the Next button reads those
 * fields to build the arguments for ReviewPurchaseFragmentView. onAttach must have run before Next
 * is tapped, since that path casts mContext to UTicketBaseActivity.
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
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.adapter.EventDateListAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * The fragment is its own click listener, date list listener and network callback, so every tap,
 * date pick and webservice reply lands in the methods below, and both requests are told apart by
 * request code.
 */
class ZoneDetailsFragmentView : Fragment(), EventDateListAdapter.OnClickDateEventList, View.OnClickListener, ServiceCallBack {

    lateinit var mView: View
    lateinit var eventDetailsModelView: EventDetailsModelView
    /**
     * Number of tickets, kept between 1 and 5 by the add and remove handlers and reset to 1
     * whenever a date is chosen.
     */
    var countPax : Int = 1
    /**
     * Whole-number price of one ticket for the chosen date; the fee string goes through toFloat
     * then toInt, so the fraction is dropped and "120.90" becomes 120.
     */
    var selectedAmount : Int = 0
    /**
     * Per-ticket price from a successful code check; 0 means no valid code is applied, and most
     * user actions put it back to 0.
     */
    var selectedDiscountAmount : Int = 0
    var mEventId: String = ""
    var mZoneId: String = ""
    var mZoneDateId: String = ""
    var mZoneDetails: String = ""
    var m2DayDealString: String = ""
    lateinit var mContext : Context
    var uchatErrorMsg = ""
    /**
     * The chosen date's adults_fee as text, sent with every discount code check.
     */
    var oriAdultFee = ""
    lateinit var txtErrorUchatMsg: TextView

    lateinit var cardView: CardView
    lateinit var btnNext: Button
    lateinit var btnBack: ImageView
    lateinit var txtEventName: TextView
    lateinit var txtZoneShortDes: TextView
    lateinit var txtZoneLongDes: TextView
    lateinit var txtAmount: TextView
    lateinit var txtOriAmount: TextView
    lateinit var txtAdd: TextView
    lateinit var txtRemove: TextView
    lateinit var txtCountPax: TextView
    lateinit var txtSelectedDate: TextView
    lateinit var txtTotalAmount: TextView
    lateinit var txt2DayDealsDiscount: TextView
    lateinit var txt2DayDealsTotal: TextView
    lateinit var layoutInstaBet: LinearLayout
    lateinit var layoutRelative: RelativeLayout
    lateinit var constraintLayout: ConstraintLayout
    lateinit var layoutBottomSheet: ConstraintLayout
    lateinit var consDiscount: ConstraintLayout
    lateinit var dialogCalander:Dialog
    lateinit var listDeposit: RecyclerView
    /**
     * These three lists are filled side by side from the date reply, so one index gives the label,
     * the id and the full JSON of the same date.
     */
    var EventDates : ArrayList<String> = ArrayList()
    var EventDatesID : ArrayList<String> = ArrayList()
    var mListZoneDateDetails : ArrayList<String> = ArrayList()
    lateinit var edtDiscountCode: EditText
    lateinit var mDialog: BottomSheetDialog
    lateinit var imgDiscountCode :ImageView
    lateinit var txtDiscountCode :TextView
    /**
     * Zone flag; only "1" shows the discount code box and lets a checked code change the amounts
     * sent on.
     */
    var discount_code = ""
    /**
     * A fresh model and a full reset of the screen state run on every view creation, including
     * when the user comes back from the review screen on the back stack.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_zone_details_fragment_view, container, false)
        eventDetailsModelView = EventDetailsModelView()
        initView()
        return mView
    }

    /**
     * Binds the views, resets the selection state, fills the header from the zone JSON and starts
     * the date request; the lists are cleared first because the date reply only appends to them.
     */
    fun initView() {
        EventDates.clear()
        mListZoneDateDetails.clear()
        EventDatesID.clear()
        selectedDiscountAmount = 0
        discount_code = ""
        cardView = mView.findViewById(R.id.cardView) as CardView
        btnNext = mView.findViewById(R.id.btn_next) as Button
        btnBack = mView.findViewById(R.id.img_back) as ImageView
        txtEventName =  mView.findViewById(R.id.txt_zone_name) as TextView
        txtZoneShortDes  = mView.findViewById(R.id.txt__zone_details) as TextView
        txtZoneLongDes  = mView.findViewById(R.id.txt_description) as TextView
        txtAmount  = mView.findViewById(R.id.txt_amount) as TextView
        txtOriAmount  = mView.findViewById(R.id.txt_ori_amount) as TextView
        txtAdd  = mView.findViewById(R.id.txt_add) as TextView
        txtRemove  = mView.findViewById(R.id.txt_remove) as TextView
        txtCountPax  = mView.findViewById(R.id.txt_count_of_pax) as TextView
        txtSelectedDate  = mView.findViewById(R.id.txt_selected_date) as TextView
        txtTotalAmount  = mView.findViewById(R.id.txt_total_amount) as TextView
        txt2DayDealsDiscount  = mView.findViewById(R.id.txt_2_deal_text) as TextView
        txt2DayDealsTotal  = mView.findViewById(R.id.txt_ori_price) as TextView
        imgDiscountCode = mView.findViewById(R.id.imageView10) as ImageView
        txtDiscountCode = mView.findViewById(R.id.textView18) as TextView
        layoutInstaBet = mView.findViewById(R.id.layout_insta_babe) as LinearLayout
        layoutRelative= mView.findViewById(R.id.imageView9) as RelativeLayout
        constraintLayout= mView.findViewById(R.id.cons_kids_layout) as ConstraintLayout
        consDiscount= mView.findViewById(R.id.cons) as ConstraintLayout
        edtDiscountCode = mView.findViewById(R.id.edt_discount_code) as EditText
        // The sheet is looked up inside the coordinator because BottomSheetBehavior.from needs a
        // direct child of a CoordinatorLayout.
        layoutBottomSheet = mView.findViewById<CoordinatorLayout>(R.id.coordinator).findViewById(R.id.bottomsheet) as ConstraintLayout
        txtErrorUchatMsg = mView.findViewById(R.id.txt_error_msg_uchat) as TextView

        cardView.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        layoutInstaBet.setOnClickListener(this)
        txtAdd.setOnClickListener(this)
        txtRemove.setOnClickListener(this)

         countPax = 1
         selectedAmount = 0
        // A missing key, which fails at the !! check, or bad JSON throws here; the exception is
        // caught and printed, and the rest of the header and the date request are skipped.
        if( arguments != null ) {
            try {
                mEventId  = arguments!!.getString(AppConstants.KEY_EVENT_ID)!!
                mZoneId  = arguments!!.getString(AppConstants.KEY_ZONE_ID)!!
                mZoneDetails  = arguments!!.getString(AppConstants.KEY_ZONE_DETAILS)!!
                val zoneDetails = JSONObject(mZoneDetails)
                txtEventName.setText(zoneDetails.getString("name"))
                discount_code = zoneDetails.getString("discount_code").toString()
                txtZoneShortDes.setText(zoneDetails.getString("shot_description"))
                txtZoneLongDes.setText(Html.fromHtml(zoneDetails.getString("description")))
                val early_bird = zoneDetails.getString("early_bird").toString()
                val pc = zoneDetails.getString("pc").toString()
                val prices = zoneDetails.getJSONObject("prices")
                // With both reduction flags at "0", only the plain fee shows and the badge is
                // hidden. Otherwise the discounted fee becomes the main price and the plain fee is
                // shown beside it as "RM" plus the number; for example, adults_fee "150.00" and
                // adults_discounted_fee "135.00" show 135 and RM150.
                if( early_bird.equals("0") &&  pc.equals("0")  ){
                    txtDiscountCode.visibility = View.INVISIBLE
                    imgDiscountCode.visibility = View.INVISIBLE
                    val adultsFee = prices.getString("adults_fee")
                    val addOneDecimal = adultsFee.toFloat().toInt()
                    txtAmount.text = addOneDecimal.toString()
                    txtOriAmount.visibility = View.GONE
                } else{
                    // When both flags are "1", early_bird wins, since only the first matching
                    // branch sets the badge text.
                    if(early_bird.equals("1")){
                        txtDiscountCode.text = activity!!.resources.getString(R.string.ten_off)
                        imgDiscountCode.visibility = View.VISIBLE
                    } else if(pc.equals("1")){
                        txtDiscountCode.text = activity!!.resources.getString(R.string.t_off)
                        imgDiscountCode.visibility = View.VISIBLE
                    }
                    val adultsFee = prices.getString("adults_discounted_fee")
                    val addOneDecimal = adultsFee.toFloat().toInt()
                    txtAmount.text = addOneDecimal.toString()

                    val adultsFee_ = prices.getString("adults_fee")
                    val  stringToFloat= adultsFee_.toFloat().toInt()
                    txtOriAmount.text = "RM" + stringToFloat.toString()
                }

                if(discount_code.equals("1")){
                    consDiscount.visibility = View.VISIBLE
                } else{
                    consDiscount.visibility = View.INVISIBLE
                }

                // The zone with id "2" gets the premium background and loses the kids section and
                // the info link.
                if(zoneDetails.getString("id").equals("2")){
                    layoutRelative.setBackgroundResource(R.drawable.ic_premium_ticket_details)
                    constraintLayout.visibility = View.GONE
                    layoutInstaBet.visibility = View.GONE
                }

                // The date options come back through onRequestComplete with API_EVENT_DATE_OPTION;
                // until then selectedAmount stays 0 and the total is empty.
                eventDetailsModelView.callEventDateOptionWebservice(activity!!, mEventId, mZoneId, this, ServiceCallBack.API_EVENT_DATE_OPTION)
            }
            catch (ex:Exception){
                ex.printStackTrace()
            }
        }

        edtDiscountCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            // Every change clears any applied discount. That includes setText("") from the count,
            // date and Next handlers. A non-empty text sends one validation request for each
            // change.
            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
                uchatErrorMsg = ""
                selectedDiscountAmount = 0
                // validate the entered discount code
                if(s.toString() == "") {
                    txtErrorUchatMsg.visibility = View.GONE
                }else{
                    txtErrorUchatMsg.visibility = View.GONE
                    // The code is checked against oriAdultFee, which is still empty if no date
                    // reply has arrived yet.
                    eventDetailsModelView.callValidateDiscountCodeWebservice(activity!!, s.toString(), oriAdultFee, "", this@ZoneDetailsFragmentView, ServiceCallBack.API_VALIDATE_DISCOUNT)
                }
            }
        })

        // Tapping the sheet toggles it between collapsed and expanded.
        val behavior = BottomSheetBehavior.from(layoutBottomSheet)
        layoutBottomSheet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        })
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // As soon as a drag starts the sheet is forced to expanded, so dragging never
                // collapses it and only a tap does.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

    }

    /**
     * Kept for the Next handler, which casts it to UTicketBaseActivity to reach its fragment
     * manager.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Handles, by view id, every click registered in initView.
     */
    override fun onClick(p0: View) {
        when(p0.id){
            R.id.cardView -> {
                // A new calendar dialog is built on each tap and kept in dialogCalander so that
                // onDateEventListClick can close it after a pick.
                dialogCalander = Dialog(activity!!)
                dialogCalander.setContentView(R.layout.dialog_calender_for_event)
                dialogCalander.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialogCalander.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                listDeposit  = dialogCalander.findViewById(R.id.recycle_event_list) as RecyclerView
                listDeposit.setLayoutManager(GridLayoutManager(context, 1))
                listDeposit.setItemAnimator(DefaultItemAnimator())

                // The adapter shows EventDates as loaded so far and reports the chosen row index
                // back to onDateEventListClick.
                val adapterDeposi = EventDateListAdapter(EventDates, this)
                listDeposit.setAdapter(adapterDeposi)

                val btnCancel  = dialogCalander.findViewById(R.id.btn_cancel) as Button
                btnCancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialogCalander.dismiss()
                    }
                })
                dialogCalander.show()
            }

            // Builds the review screen's arguments from the current selection and swaps that
            // screen in on the back stack.
            R.id.btn_next -> {
                try {
                        val mFragmentManager = (mContext as UTicketBaseActivity).getSupportFragmentManager();
                        val mFragmentTransaction = mFragmentManager.beginTransaction();
                        val mPayBillFragmentView: Fragment = ReviewPurchaseFragmentView()
                        val mBundle = Bundle();
                        mBundle.putString(AppConstants.KEY_EVENT_ID, mEventId)
                        mBundle.putString(AppConstants.KEY_ZONE_ID, mZoneId)
                        mBundle.putString(AppConstants.KEY_ZONE_DATE_ID, mZoneDateId)
                        mBundle.putString(AppConstants.KEY_ZONE_NAME, txtEventName.text.toString())
                        mBundle.putString(AppConstants.KEY_TICKET_COUNT, countPax.toString())
                        mBundle.putString(AppConstants.KEY_TICKET_COUNT_KID, "")
                         // A date labelled "2 Days Deal" is sent as a two-day pass with a fixed
                         // date label; any other label is sent as the date of a one-day pass.
                         if(txtSelectedDate.text != "2 Days Deal"){
                             mBundle.putString(AppConstants.KEY_TICKET_DATE, txtSelectedDate.text.toString())
                             mBundle.putString(AppConstants.KEY_TICKET_PASS, "1 Day(s) Pass")
                         } else {

                             var dateOf2Days = ""
                             try {
                                 val dealsZone = JSONObject(m2DayDealString)
                                 val dataArray: JSONArray = dealsZone.getJSONArray("dates")
                                 //looping every item
                                 for (i in 0 until dataArray.length()) {
                                     val dateDetails = dataArray.getJSONObject(i)
                                     if(i == 0){
                                         dateOf2Days += dateDetails.getString("date")
                                     } else{
                                         dateOf2Days = dateOf2Days +"\n"+dateDetails.getString("date")
                                     }
                                 }
                             } catch (e: Exception) {
                                 e.printStackTrace()
                             }
                             
                             mBundle.putString(AppConstants.KEY_TICKET_DATE, "2 Days deal")
                             mBundle.putString(AppConstants.KEY_TICKET_PASS, "2 Day(s) Pass")
                         }

                        // A checked discount is used only when the zone allows codes and the last
                        // check succeeded, and then the total is worked out here, for example 100
                        // × 3 pax = 300. Otherwise the single price and the total shown on screen
                        // are sent, for example 120 and 360.
                        if(discount_code.equals("1")) {
                            if (selectedDiscountAmount == 0) {
                                mBundle.putString(
                                    AppConstants.KEY_SINGLE_AMOUNT,
                                    selectedAmount.toString()
                                )
                                mBundle.putString(
                                    AppConstants.KEY_TOTAL_AMOUNT,
                                    txtTotalAmount.text.toString()
                                )
                                mBundle.putString(AppConstants.KEY_DISCOUNT_CODE, "")

                            } else {
                                mBundle.putString(AppConstants.KEY_SINGLE_AMOUNT, selectedDiscountAmount.toString())
                                mBundle.putString(
                                    AppConstants.KEY_TOTAL_AMOUNT,
                                    (selectedDiscountAmount * countPax).toString()
                                )
                                mBundle.putString(AppConstants.KEY_DISCOUNT_CODE, edtDiscountCode.text.toString())
                            }
                        } else{
                            mBundle.putString(
                                AppConstants.KEY_SINGLE_AMOUNT,
                                selectedAmount.toString()
                            )
                            mBundle.putString(
                                AppConstants.KEY_TOTAL_AMOUNT,
                                txtTotalAmount.text.toString()
                            )
                            mBundle.putString(AppConstants.KEY_DISCOUNT_CODE, "")
                        }
                        mBundle.putString(AppConstants.KEY_SINGLE_AMOUNT_KID, "")
                        // Clearing the code field fires the watcher, which resets
                        // selectedDiscountAmount, so the code is not carried over when the user
                        // returns to this screen.
                        edtDiscountCode.setText("")
                        mPayBillFragmentView.setArguments(mBundle);
                        // Replaces whatever is in R.id.container; the back stack entry lets the
                        // review screen return here.
                        mFragmentTransaction.replace(R.id.container, mPayBillFragmentView, "DepositFragment");
                        mFragmentTransaction.addToBackStack(null);
                        mFragmentTransaction.commit();

                } catch ( e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.img_back -> {
                // Returns to the previous screen on the back stack.
                fragmentManager!!.popBackStack()
            }
            R.id.layout_insta_babe -> {
                val dialogTycc = Dialog(activity!!)
                dialogTycc.setContentView(R.layout.dialog_for_insta_babe)
                dialogTycc.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialogTycc.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                val gotIt  = dialogTycc.findViewById(R.id.btn_got_it) as Button
                gotIt.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialogTycc.dismiss()
                    }
                })
                dialogTycc.show()
            }
            // Changing the count drops any applied code and empties its field, so the code must be
            // entered again.
            R.id.txt_add -> {
                if(discount_code.equals("1")){
                    selectedDiscountAmount = 0
                    edtDiscountCode.setText("")
                }
                // The count stops at 5, and the total is the count times the single price, for
                // example 4 × 120 = 480.
                if(countPax < 5){
                    countPax += 1
                    txtCountPax.setText("x"+countPax)
                    txtTotalAmount.setText((countPax * selectedAmount).toString())
                }
            }
            R.id.txt_remove -> {
                if(discount_code.equals("1")){
                    selectedDiscountAmount = 0
                    edtDiscountCode.setText("")
                }
                // The count never falls below 1; at 1 a tap changes nothing except dropping the
                // code.
                if(countPax > 1){
                    countPax -= 1
                    txtCountPax.setText("x"+countPax)
                    txtTotalAmount.setText((countPax * selectedAmount).toString())
                }
            }
        }
    }
    /**
     * Applies the date at position. It shows the label, stores the id and recomputes the single
     * price with the same flag rule as the zone header. The count then goes back to 1 and the
     * total to one ticket's price. Errors are swallowed, and the dialog is closed either way.
     */
    override fun onDateEventListClick(selected: Boolean, position: Int) {
        try {
            if(discount_code.equals("1")){
                selectedDiscountAmount = 0
                edtDiscountCode.setText("")
            }
            txtSelectedDate.setText(EventDates.get(position))
            mZoneDateId = EventDatesID.get(position)
            val  dataDate =  JSONObject(mListZoneDateDetails.get(position))
            val prices =  dataDate.getJSONObject("prices")
            val early_bird = dataDate.getString("early_bird").toString()
            val pc = dataDate.getString("pc").toString()
            // The plain fee is stored even when the discounted fee is the one charged, because the
            // code check is run against it.
            oriAdultFee = prices.getString("adults_fee").toString()
            if( early_bird.equals("0") &&  pc.equals("0")  ) {
                val  stringToFloat= prices.getString("adults_fee").toFloat()
                selectedAmount =  stringToFloat.toInt()
            } else{
                val  stringToFloat= prices.getString("adults_discounted_fee").toFloat()
                selectedAmount =  stringToFloat.toInt()
            }

            txtTotalAmount.setText(selectedAmount.toString())
            countPax = 1
            txtCountPax.setText("x"+countPax)

        } catch ( e: Exception) {

        }
        dialogCalander.dismiss()
    }

    /**
     * Failed or cancelled requests change nothing on screen.
     */
    override fun onError(errorMessage: String, requestCode: Int) {

    }

    override fun onRequestCancel(errorMessage: String, requestCode: Int) {

    }

    /**
     * Handles both webservice replies, chosen by request code.
     */
    override fun onRequestComplete(`object`: Any, requestCode: Int) {
        if (requestCode == ServiceCallBack.API_EVENT_DATE_OPTION) {
            try {
                oriAdultFee = ""
                selectedDiscountAmount = 0
                // Entries are appended in reply order; the first becomes the default date with its
                // price, id and total, so Next has values before the user opens the calendar.
                val deals = JSONObject(`object`.toString())
                val dataArray: JSONArray = deals.getJSONArray("data")
                //looping every item
                for (i in 0 until dataArray.length()) {
                    val dateDetails = dataArray.getJSONObject(i)
                    EventDates.add(dateDetails.getString("name"))
                    EventDatesID.add(dateDetails.getString("id"))
                    mListZoneDateDetails.add(dateDetails.toString())
                    val early_bird = dateDetails.getString("early_bird").toString()
                    val pc = dateDetails.getString("pc").toString()
                    // The entry named "2 Days Deal" is also kept whole for the deal label below;
                    // if several entries share that name, the last one is kept.
                    if(  dateDetails.getString("name").toString() == "2 Days Deal") {
                        m2DayDealString = dateDetails.toString()
                    }
                    if(i == 0){
                        txtSelectedDate.setText(dateDetails.getString("name"))
                        val prices =  dateDetails.getJSONObject("prices")
                        if( early_bird.equals("0") &&  pc.equals("0")  ) {
                            val  stringToFloat= prices.getString("adults_fee").toFloat()
                            selectedAmount =  stringToFloat.toInt()
                        }else{
                            val  stringToFloat= prices.getString("adults_discounted_fee").toFloat()
                            selectedAmount =  stringToFloat.toInt()
                        }
                        oriAdultFee = prices.getString("adults_fee").toString()
                        mZoneDateId =  dateDetails.getString("id")
                        txtTotalAmount.setText(selectedAmount.toString())
                    }
                }
                 // Filled only when an entry named "2 Days Deal" exists. The deal label shows
                 // the deal entry's own price. The full fee is shown only
                 // when a reduction flag is set.
                 if(m2DayDealString.length >0){
                     val dealsZone = JSONObject(m2DayDealString)
                     val early_bird = dealsZone.getString("early_bird").toString()
                     val pc = dealsZone.getString("pc").toString()
                     val prices =  dealsZone.getJSONObject("prices")
                     txt2DayDealsDiscount.setText((if (early_bird.equals("0") && pc.equals("0")) prices.getString("adults_fee") else prices.getString("adults_discounted_fee")).toFloat().toInt().toString())
                     if( early_bird.equals("0") &&  pc.equals("0")  ) {
                         txt2DayDealsTotal.visibility = View.GONE
                     } else{
                         val  stringToFloat= prices.getString("adults_fee").toFloat()
                         txt2DayDealsTotal.setText(stringToFloat.toInt().toString())
                     }
                 }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }else if (requestCode == ServiceCallBack.API_VALIDATE_DISCOUNT ) {
                // Every validation reply first clears the applied discount, so only a success
                // below can set it again.
                selectedDiscountAmount = 0
                // A response that arrives after the field was cleared is ignored.
                if (edtDiscountCode.text.toString() == "") return
                try {
                val resultJson = JSONObject(`object`.toString())
                val dataObject = resultJson.getJSONObject("data")
                // Only status "1" with message "success" sets a discount. Any other message under
                // status "1" leaves the amount at 0 and is shown in red.
                if(dataObject.getString("status").equals("1")){
                    txtErrorUchatMsg.visibility = View.VISIBLE
                    uchatErrorMsg = dataObject!!.getString("message").toString()
                    if(uchatErrorMsg == "success"){
                         // The discounted fee replaces the single price only in the Next
                         // arguments; the total on screen still shows the undiscounted sum.
                         val stringToFloat= dataObject!!.getString("adult_discounted_fee").toFloat()
                         selectedDiscountAmount =  stringToFloat.toInt()
                        txtErrorUchatMsg.setText("Discount code is valid")
                    } else {
                        txtErrorUchatMsg.setText(uchatErrorMsg)
                    }
                    // Green for success, red for any other message.
                    txtErrorUchatMsg.setTextColor(Color.parseColor(if (uchatErrorMsg == "success") "#19C130" else "#FD3A17"))
                } else{
                    // Any status other than "1" shows the server's message in red.
                    txtErrorUchatMsg.visibility = View.VISIBLE
                    uchatErrorMsg = dataObject!!.getString("message").toString()
                    txtErrorUchatMsg.setText(dataObject!!.getString("message").toString())
                    txtErrorUchatMsg.setTextColor(Color.parseColor("#FD3A17"))
                }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

        }
    }


}
