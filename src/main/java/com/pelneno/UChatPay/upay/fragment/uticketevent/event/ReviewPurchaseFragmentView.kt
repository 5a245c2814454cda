/*
 * Shows the review step of an event ticket purchase. It reads the chosen event, zone, date, counts
 * and amounts from the fragment arguments and fills the summary labels. It also lets the user
 * enter an optional referral UChat ID, which is checked against the server as it is typed. Tapping
 * next checks the terms box and the total, then starts Utility's balance check with this fragment
 * as listener, and onValidUserResponse sends either the local or the non-Malaysian purchase
 * request through EventDetailsModelView. Replies come back through onRequestComplete and onError,
 * which switch on the API id: a validation reply updates the referral label, a local purchase
 * opens the receipt fragment, and a non-Malaysian purchase fills static payment fields on
 * BaseActivity before starting UpayDepositTicket. The uchatErrorMsg field links typing, validation
 * replies and purchase, and a purchase that carries a referral code goes out only after a
 * validation reply of "success".
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.payment.deposit.UpayDepositTicket
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements View.OnClickListener for its own buttons, ServiceCallBack for every web request it
 * starts, and Utility.GetUserValidationResponse for the balance check started from the next
 * button, so all three routes come back into methods of this class.
 */
class ReviewPurchaseFragmentView : Fragment(), View.OnClickListener, ServiceCallBack,
    Utility.GetUserValidationResponse {
    /**
     * Summary labels and controls are bound in initView; being lateinit, any use before
     * onCreateView has run throws.
     */
    lateinit var txtZoneName: TextView
    lateinit var txtTicketCount: TextView
    lateinit var txtTicketDate1: TextView
    lateinit var txtTicketPass: TextView
    lateinit var txtTicketZone: TextView
    lateinit var txtTicketCountPrice: TextView
    lateinit var txtTotalAmountCount: TextView
    lateinit var btnBack: ImageView
    lateinit var btnNext: Button
    lateinit var txtTotalAmountFinal: TextView
    /**
     * Shows both a valid and a failed referral validation, told apart only by the text and its
     * color.
     */
    lateinit var txtErrorUchatMsg: TextView
    /**
     * Its text is sent for validation on every change and read again in onValidUserResponse to
     * choose between a purchase with or without a referral.
     */
    lateinit var edtReferralCode: EditText
    /**
     * The two kid price rows are made visible only in the zone id "3" branch of initView and
     * hidden otherwise.
     */
    lateinit var txtTicketPriceCountKid: TextView
    lateinit var txtTotalTicketPriceKid: TextView
    /**
     * Must be ticked for isValid to pass; nothing else reads it.
     */
    lateinit var checkTermCon: CheckBox
    lateinit var txtTermService: TextView
    /**
     * Shows a fixed explanation of the referral code and is hidden together with the referral
     * field when the zone id is "3".
     */
    lateinit var imgReferrealInfo: ImageView
    /**
     * Only filled in the zone id "3" branch; for other zones it keeps whatever the layout gives
     * it.
     */
    lateinit var txtTime: TextView
    /**
     * Created fresh in each onCreateView and used for the referral validation call and both
     * purchase calls, all of which report back to this fragment.
     */
    lateinit var eventDetailsModelView: EventDetailsModelView
    /**
     * Root view inflated in onCreateView; initView looks up every widget from it, so initView must
     * run after the inflate.
     */
    lateinit var mView: View
    /**
     * Set in onAttach, which runs before onCreateView. The local purchase reply casts it to
     * UTicketBaseActivity, and the non-Malaysian reply stores it in
     * UTicketBaseActivity.mActiveContext.
     */
    lateinit var mContext: Context
    /**
     * Built in initView from the host activity and only read in onValidUserResponse, to choose
     * between the Malaysian and the non-Malaysian purchase request.
     */
    var prefManager: PrefManager? = null
    /**
     * Copied from the fragment arguments in initView and passed unchanged to the purchase
     * requests; they stay empty strings when there are no arguments.
     */
    var mEventId: String = ""
    var mZoneId: String = ""
    var mZoneDateId: String = ""
    var mZoneName: String = ""
    var mDateType: String = ""
    /**
     * Amounts and counts are kept as strings and converted with toFloat only for display, so a
     * count such as "2.0" is accepted.
     */
    var mSingleAmount: String = ""
    var mTotalAmount: String = ""
    var mTicketCount: String = ""
    var mTicketCountKid: String = ""
    var mSingleAmountKid: String = ""
    /**
     * Read from the arguments and only forwarded to the purchase calls; it is never shown.
     */
    var mDiscountCode: String = ""
    /**
     * Holds the message of the last referral validation reply, or an empty string after each edit
     * of the referral field. onValidUserResponse sends a purchase with a referral code only when
     * this equals "success".
     */
    var uchatErrorMsg: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_review_purchase_fragment_view, container, false)
        // Created before initView because the text watcher attached there calls it.
        eventDetailsModelView = EventDetailsModelView()
        initView()
        return mView
    }

    /**
     * Binds the widgets, attaches click listeners, fills the summary from the arguments and
     * registers the referral text watcher; it assumes mView has already been inflated.
     */
    fun initView() {
        btnNext = mView.findViewById(R.id.btn_next)
        btnBack = mView.findViewById(R.id.img_close_button)
        txtZoneName = mView.findViewById(R.id.txt_event_type)
        txtTicketCount = mView.findViewById(R.id.txt_ticket_count)
        txtTicketDate1 = mView.findViewById(R.id.txt_date)
        txtTicketPass = mView.findViewById(R.id.txt_pass)
        txtTicketZone = mView.findViewById(R.id.txt_zone_name)
        txtTicketCountPrice = mView.findViewById(R.id.txt_ticket_count_price)
        txtTotalAmountCount = mView.findViewById(R.id.txt_total_amount_count)
        txtTotalAmountFinal = mView.findViewById(R.id.txt_total_amount)
        txtErrorUchatMsg = mView.findViewById(R.id.txt_error_msg_uchat)
        edtReferralCode = mView.findViewById(R.id.edt_referal_code)
        txtTicketPriceCountKid = mView.findViewById(R.id.txt_ticket_count_price_kid)
        txtTotalTicketPriceKid = mView.findViewById(R.id.txt_total_amount_count_kid)
        checkTermCon = mView.findViewById(R.id.check_term_con)
        imgReferrealInfo = mView.findViewById(R.id.img_referral_info)
        txtTime = mView.findViewById(R.id.txt_time)
        txtTermService = mView.findViewById(R.id.txt_term_service)
        // All four clickable views share this fragment as listener, and onClick tells them apart
        // by view id.
        btnNext.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        txtTermService.setOnClickListener(this)
        imgReferrealInfo.setOnClickListener(this)

        // Kept for onValidUserResponse, which reads the nationality flag from it when next is
        // confirmed.
        prefManager = PrefManager(activity)
        // The referral label starts hidden and the shared validation state starts empty, so a
        // recreated view does not show or use an earlier result.
        txtErrorUchatMsg.visibility = View.GONE
        uchatErrorMsg = ""
        // Without arguments nothing is filled in and all m-fields remain empty strings, but the
        // text watcher below is still attached.
        if (arguments != null) {
            // Any exception inside, such as a non-numeric amount failing toFloat, is only printed.
            // Labels set before the failing line keep their new text, and later labels keep the
            // text the layout gave them.
            try {
                mEventId = arguments!!.getString(AppConstants.KEY_EVENT_ID)
                mZoneId = arguments!!.getString(AppConstants.KEY_ZONE_ID)
                mZoneDateId = arguments!!.getString(AppConstants.KEY_ZONE_DATE_ID)
                mZoneName = arguments!!.getString(AppConstants.KEY_ZONE_NAME)
                mDateType = arguments!!.getString(AppConstants.KEY_TICKET_DATE)
                mSingleAmount = arguments!!.getString(AppConstants.KEY_SINGLE_AMOUNT)
                mTotalAmount = arguments!!.getString(AppConstants.KEY_TOTAL_AMOUNT)
                mTicketCount = arguments!!.getString(AppConstants.KEY_TICKET_COUNT)
                // for normal ticket
                txtTicketCount.text = "$mTicketCount Ticket(s)"
                // for Kid Ticket
                mTicketCountKid = arguments!!.getString(AppConstants.KEY_TICKET_COUNT_KID)
                mSingleAmountKid = arguments!!.getString(AppConstants.KEY_SINGLE_AMOUNT_KID)
                txtTicketPass.text = arguments!!.getString(AppConstants.KEY_TICKET_PASS)
                mDiscountCode = arguments!!.getString(AppConstants.KEY_DISCOUNT_CODE)
                // The date and pass arguments are shown exactly as passed.
                txtTicketDate1.text = mDateType
                // Per-ticket line: mSingleAmount "50" and mTicketCount "2" give "RM 50 x 2
                // Ticket(s)", with the amount shown unformatted.
                txtTicketCountPrice.text = "RM $mSingleAmount x $mTicketCount Ticket(s)"
                txtZoneName.text = mZoneName
                txtTicketZone.text = mZoneName
                // Zone id "3" is the only case that hides the referral input and shows separate
                // adult and kid price rows; every other zone shows one total row.
                if (mZoneId == "3") {
                    edtReferralCode.visibility = View.GONE
                    imgReferrealInfo.visibility = View.GONE
                    txtTicketPriceCountKid.visibility = View.VISIBLE
                    txtTotalTicketPriceKid.visibility = View.VISIBLE
                    // Counts are parsed as float and then truncated, so "2" and "2.0" both give 2.
                    // With 2 adult and 1 kid tickets the label reads "3 Ticket(s)", replacing the
                    // adult-only text set above.
                    var count = mTicketCount.toFloat().toInt() + mTicketCountKid.toFloat().toInt()
                    txtTicketCount.text = "$count Ticket(s)"
                    txtTicketPriceCountKid.text =
                        "RM $mSingleAmountKid x $mTicketCountKid Ticket(s)"
                    // Adult subtotal: "50" times "2" is 100.0, shown with two decimals as
                    // "RM100.00", with no space after RM unlike the final total. String.format
                    // uses the default locale, so the decimal separator follows the device.
                    val dAdult = (mSingleAmount.toFloat() * mTicketCount.toFloat())
                    txtTotalAmountCount.text = "RM" + String.format("%.2f", dAdult)
                    // Kid subtotal is worked out the same way: "25" times "1" gives "RM25.00".
                    val dKid = (mSingleAmountKid.toFloat() * mTicketCountKid.toFloat())
                    txtTotalTicketPriceKid.text = "RM" + String.format("%.2f", dKid)
                    // The final total is taken from the total-amount argument, not from adding the
                    // two subtotals computed above.
                    txtTotalAmountFinal.text =
                        "RM " + String.format("%.2f", mTotalAmount.toFloat())
                    // A fixed time text is set only for this zone.
                    txtTime.text = "10:00 AM -\n5:30 PM"
                } else {
                    // Other zones hide the kid rows and show the passed total in both total
                    // labels, so "120" becomes "RM 120.00" twice.
                    txtTicketPriceCountKid.visibility = View.GONE
                    txtTotalTicketPriceKid.visibility = View.GONE
                    txtTotalAmountCount.text =
                        "RM " + String.format("%.2f", mTotalAmount.toFloat())
                    txtTotalAmountFinal.text =
                        "RM " + String.format("%.2f", mTotalAmount.toFloat())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Attached whether or not arguments were present, so every edit of the referral field
        // reaches onTextChanged.
        edtReferralCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Only this callback does work; the other two are left empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing first means that a purchase with a non-empty code must wait until a
                // validation reply for the current text stores "success".
                uchatErrorMsg = ""
                // An empty field only hides the label and sends no request; onValidUserResponse
                // will then purchase without a referral code.
                if (s.toString() == "")
                    txtErrorUchatMsg.visibility = View.GONE
                else {
                    txtErrorUchatMsg.visibility = View.GONE
                    // Each change sends one validation request with the event id and the full
                    // current text. The reply comes back to onRequestComplete or onError under
                    // API_VALIDATE_UCHAT_API, and activity!! throws if the fragment is detached
                    // when the text changes.
                    eventDetailsModelView.callValidateUchatIDWebservice(
                        activity!!, mEventId, s.toString(),
                        this@ReviewPurchaseFragmentView,
                        ServiceCallBack.API_VALIDATE_UCHAT_API
                    )
                }
            }
        })
    }

    /**
     * Stores the attaching context before any view exists, so both purchase replies can use it
     * later.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Dispatches on the id of the tapped view; views without a matching id are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Next only shows a dialog unless isValid passes. When it passes, the balance check is
            // started with this fragment as the GetUserValidationResponse listener, and
            // onValidUserResponse below continues the purchase.
            R.id.btn_next -> if (isValid()) {
                Utility.instance.callShowBalanceMethod(activity!!, this)
            }
            // Back pops the fragment back stack, leaving this screen to whatever entry lies below
            // it.
            R.id.img_close_button -> fragmentManager!!.popBackStack()
            // The info dialog is given "Ok" as its button label, so in callErrorDialog its button
            // only dismisses.
            R.id.img_referral_info -> callErrorDialog(
                requireActivity().resources.getString(R.string.app_name),
                "Don’t miss your chance to challenge the InstaCelebs! Key in your friend’s referral code to form your group.",
                "Ok"
            )
            R.id.txt_term_service -> {
                // The content view is set before findViewById so the text view and button exist.
                // The window is then made transparent and full screen.
                val dialog = Dialog(activity!!)
                dialog.setContentView(R.layout.dialog_for_terms_condition_main)
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                val txtDataInstababe = dialog.findViewById<TextView>(R.id.txt_instababe_data1)
                val btnGotIt = dialog.findViewById<Button>(R.id.btn_got_it)
                // Got it only dismisses; reading the terms does not tick checkTermCon.
                btnGotIt.setOnClickListener { dialog.dismiss() }
                // The text is assigned after show, which works because setContentView already
                // inflated the dialog's views.
                dialog.show()
                // A fixed terms text built from concatenated literals with blank lines between
                // clauses, shown read-only.
                txtDataInstababe.text =
                    "UCHAT SONGKRAN DAY-OUT TERMS AND CONDITIONS\n" +
                            " \n" +
                            "UChat Songkran Day-Out is presented by ACME TICKETING COMPANY (hereinafter referred to as “Us, Our, We”). “You”, “your”, “ticket holders’ and “guests” means you as the ticket holder, “ticket” means any valid ticket or wristband which permits you to attend the Event or any valid wristband for which you have exchanged your ticket at the Event. Tickets are issued subject to the following terms and conditions of UChat Songkran Day-Out. Please read through the terms and conditions prior to purchase.\n" +
                            " \n" +
                            "TICKETS MAY NOT BE EXCHANGED OR RESOLD\n" +
                            " \n" +
                            "PLEASE NOTE STRICTLY NO FOOD OR DRINKS OF ANY KIND WILL BE ALLOWED INTO THE EVENT ARENA FROM OUTSIDE\n" +
                            " \n" +
                            " \n" +
                            "1.         GENERAL\n" +
                            " \n" +
                            "1.1      All tickets are sold subject to these Terms and Conditions. Purchase and/or use of a ticket/s to enter the Event constitute acceptance of these Terms and Conditions on your behalf and on behalf of any person for whom you are purchasing tickets.\n" +
                            " \n" +
                            "1.2      We reserve the right to vary these Terms and Conditions from time to time without notice and at our sole discretion. Updates will be published on UChat Songkran Day-Out website.\n" +
                            " \n" +
                            "1.3      We reserve the right to implement any restrictions/conditions deemed necessary during the Event to ensure the safe management of the festival site. You must at all times comply with any and all instructions given to you by Event staff and stewards.\n" +
                            " \n" +
                            "1.4      In the instance of a breach of any of the Terms and Conditions, we reserve the right to cancel the ticket/s and eject the offender/s and retain all monies paid.\n" +
                            " \n" +
                            " \n" +
                            "2.         TICKET PURCHASE\n" +
                            " \n" +
                            "2.1 \tEach UChat User ID is entitled to purchase a maximum of five (5) tickets only. Only customers holding a valid ticket will be admitted to the Event. You must retain your ticket on your person at all times during the Event.\n" +
                            " \n" +
                            "2.2 \tTickets are not exchangeable, refundable or transferable. Re-sale or attempted re-sale is not allowed.\n" +
                            "2.3 \tEach ticket comes in the form of a QR code which needs to be presented to redeem ONE wristband only.\n" +
                            " \n" +
                            "2.4 \tA wristband and stamp are required for entry into the event  and the wristband will be stamped upon admission .\n" +
                            " \n" +
                            "2.5      Tickets may not be used as part of a promotion, competition, advertising, or be given away as part of a product or service package or for commercial gain without our permission. Any attempt to do so will result in the ticket being void and any person holding such a ticket will be refused entry to, or ejected from the Event without refund.\n" +
                            " \n" +
                            "2.6      We are not liable for lost, stolen or defaced tickets or wristbands. If a customer loses their wristband, they will not be able to re-enter the Venue. All wristbands will be checked when entering and leaving the Venue.\n" +
                            " \n" +
                            "2.7      For Ticket upgrade, the replacement of wristband will only be issued at the box office if the original wristband is still on the customer’s wrist at the time of request and will incur a charge which is the price difference between the original ticket and the non-discounted upgraded ticket.\n" +
                            " \n" +
                            "2.8      Ownership or possession of a ticket does not confer any rights (by implication or otherwise) on you to use, alter, copy or otherwise deal with any of the symbols, trademarks, logos and/or intellectual property appearing on the ticket.\n" +
                            " \n" +
                            "2.9      T-shirts will be distributed on the event day and T-shirt sizes are limited to a first come, first served basis.\n" +
                            " \n" +
                            " \n" +
                            "3.   \tTICKET GIVEAWAY CONTESTS \n" +
                            " \n" +
                            "3.1 \tFor more information, please read on  www.acme-ticketing.example/events \n" +
                            " \n" +
                            " \n" +
                            "4.   \tTICKETING FOR CHILDREN\n" +
                            " \n" +
                            "4.1      Children below the height of 140cm are entitled Children Ticket for Basic Zone at RM25\n" +
                            " \n" +
                            "4.2 \tChildren tickets are only permitted into the Basic Zone, they are not allowed to enter the concert Zones due to safety reasons.\n" +
                            " \n" +
                            "4.3      Children below the height of 140cm are not allowed to participate in any tournaments\n" +
                            " \n" +
                            "4.4      Each adult may only purchase a maximum of 2 Children tickets and all children must be accompanied by an adult at all times.\n" +
                            " \n" +
                            "4.5      It is your responsibility to check the suitability of the Event for any children in your party regardless of official age restrictions. Refunds will not be issued if any aspect of the Event, including the behaviour of other audience members, causes offence to you or any children on whose behalf you have purchased tickets.\n" +
                            " \n" +
                            " \n" +
                            "5.   \tENTRY POLICY\n" +
                            " \n" +
                            "5.1 \tAll ticket holders and guests must consent to a security search of persons, clothing, bags and any other items deemed necessary.\n" +
                            " \n" +
                            "5.2 \tWe retain the right to conduct searches during the Event. If you refuse to be searched you may be ejected.\n" +
                            " \n" +
                            "5.3 \tProhibited items or any items that we or our security company deem to be a risk to safety, enjoyment of others or security or are not suitable to be taken to the Event or may be used in an illegal or offensive manner (regardless of whether or not the item itself is illegal) are not allowed. Ticket holders may be ejected if found in possession of prohibited items inside the Event. Prohibited items include but are not limited to:\n" +
                            "i.   Outside Food and Drink – except one sealed bottle of water per person, no food & drink from outside of the Event can be taken into the Event site. Ticket holders will be asked to leave excess quantities outside of the event. No food or alcohol will be allowed to be taken into the festival arena. No glass is permitted on site.\n" +
                            "ii. Drugs / Controlled / Psychoactive Substances – illegal drugs\n" +
                            "iii. Weapons – or anything that could be considered a weapon.\n" +
                            "iiii. Animals\n" +
                            "v. Bicycles, roller-skates, skateboards, scooters, personal motorised or non-motorised vehicles except for wheelchairs.\n" +
                            "vi. Items considered to be dangerous or inappropriate in a festival environment, including but not limited to; glass in any form, spray cans, gas canisters or compressed gas in any container larger than 5kg, fireworks, flares, candles, smoke canisters, camp-fires, explosives, firearms, knives or blades, replica weapons of any sort, sports equipment, megaphones, amplification equipment, klaxons, air horns, laser devices hi-visibility tabards or similar.\n" +
                            " \n" +
                            "5.4 \tNo refunds will be offered to customers who are refused entry or ejected from the site at our discretion.\n" +
                            "5.5 \tIf you are refused entry to the Event, or have been previously ejected, you may not purchase another ticket or otherwise gain entry.\n" +
                            " \n" +
                            "5.6 \tFailure to produce the appropriate receipt/ticket or wristband, when so requested, may result in ejection from the Event, without later claim or compensation.\n" +
                            " \n" +
                            "5.7 \tCustomers may exit and re-enter the event freely so long as they are able to present their wristband with the stamp visible on said wristband and wrist upon re-entry to event premises.\n" +
                            " \n" +
                            "5.8    Smoking and/or vaping is strictly prohibited in the Event premises.\n" +
                            "\n" +
                            " \n" +
                            "6.     \tACTIVITIES\n" +
                            " \n" +
                            "6.1   \t“Challenge The InstaCelebs” Team Water Tournament:-\n" +
                            " \n" +
                            "●       All challengers must register their team of five (5) with the crew 20 minutes before the start of every game on the event day.\n" +
                            "●       Each team must consist of four (4) premium or VIP ticket holders and one (1) VIP ticket holders.\n" +
                            "●       Every challenger must present their UChat ID profile to the crew during registration\n" +
                            "●       The game will begin at their scheduled times. The team will be disqualified if they are unable to be present and registered before that.\n" +
                            "●       Challengers will be disqualified if they break the rules and regulations of the tournament.\n" +
                            "●       Challengers who are deemed by the organiser to be excessively aggressive or a danger to the others will be disqualified from the tournament.\n" +
                            " \n" +
                            "6.2   \tGeneral water fun activities:-\n" +
                            " \n" +
                            "●       All tournaments are on a first-come, first-served basis. All participants are required to queue up.\n" +
                            "●       The refill water pools are only for the purpose of refilling water. It is not to be used for any other purposes\n" +
                            "●       Participants are only allowed to compete in a tournament once and must have registered UChat account to enter.\n" +
                            "●       Organiser has the right to refuse entry to any visitor the organiser deemed that the visitor(s) pose  a risk of safety, security concerns and enjoyment of other visitors \n" +
                            " \n" +
                            " \n" +
                            "7.   \tFILMING AND PHOTOGRAPHY\n" +
                            " \n" +
                            "7.1 \tUnauthorised photography, video, audio recording and transmission of the Event, the performers and the performance for professional purposes or financial gain is strictly forbidden.\n" +
                            " \n" +
                            "7.2 \tProfessional audio and imaging equipment are not allowed.\n" +
                            " \n" +
                            "7.3 \tTicket Holders consent to being photographed, filmed and sound recorded as an audience without payment, and to their image being exploited in any and all media for any purpose at any time throughout the world by us who shall own the copyright in all such recordings.\n" +
                            " \n" +
                            " \n" +
                            "8.   \tUNAUTHORISED TICKET AGENTS AND TOUTING\n" +
                            " \n" +
                            "8.1 \tTickets bought from unauthorised agents are not valid and admission will not be granted to the Event with any ticket bought from unauthorised agents. To be as safe as you can and to avoid obtaining an unauthorised ticket, follow these simple guidelines. Please note that these guidelines are not intended to be an exhaustive list of precautions which you should take to avoid obtaining an unauthorised ticket.\n" +
                            " \n" +
                            " \n" +
                            "8.2 \tIf we are aware that you have bought tickets anywhere other than from official authorised outlets you will not be granted access to the Event. Tickets are non-transferable, which means that once purchased you cannot sell them on to others. The Promoter will be unable to assist you if you have bought from an unauthorised source, as we will have no purchase history available for the ticket.\n" +
                            " \n" +
                            "8.3.\tTickets obtained in breach of these Terms and Conditions shall be null and void and the Promoter may refuse admission to, or eject you from, the Event. Any person seeking to use a void ticket in order to gain or provide entry to an Event will be considered to be a trespasser and will be ejected and liable to legal action. Void tickets are non-refundable.\n" +
                            " \n" +
                            " \n" +
                            "9.   \tLIABILITY\n" +
                            " \n" +
                            "9.1 \tYou agree that Acme Ticketing, its servants or agents will not be liable for any loss, injury or damage to any person (including you) or property however caused (including by the Acme Ticketing or its servants or agents) in any circumstances unless due to the negligence or wilfully malicious act of Acme Ticketing, its servants or agents and/or to the extent that any increase in any loss or damage results from the breach by you of any of these Terms and Conditions.\n" +
                            " \n" +
                            "9.2 \tFor the purposes of these Terms and Conditions, “Force Majeure” means any cause beyond the Acme Ticketing’s reasonable control including, without limitation, an act of God, war, insurrection, riot, civil disturbances, acts of terrorism, fire, explosion, flood, royal mourning, national mourning, theft of essential equipment, malicious damage, strike, lock out, third party injunction, national defence requirements and/or acts or regulations of national or local governments. Acme Ticketing will not be liable to you for failure to perform any obligation under these Terms and Conditions to the extent that the failure is caused by Force Majeure.\n" +
                            " \n" +
                            "9.3 \tYou agree that Acme Ticketing shall not be liable to you for any indirect or consequential costs, claims, actual or alleged losses howsoever arising out of or in connection with the Event and/or our obligations under these Terms and Conditions including, but not limited to, loss of profits, anticipated profits, savings, business or opportunity, or loss of publicity or loss of reputation, or opportunity to enhance reputation, or loss of contract or other economic or consequential loss arising from the performance (or any failure to perform) these Terms and Conditions.\n" +
                            " \n" +
                            "9.4 \tAcme Ticketing will not have any liability to you whatsoever for loss or expenses incurred in connection with the Event or any cancellation of the Event, including, without limitation, costs of any personal travel, accommodation or hospitality arrangements made relating to the Event or the cancellation of the Event.\n" +
                            " \n" +
                            " \n" +
                            "10. \tOTHERS\n" +
                            " \n" +
                            "10.1   To the fullest extent permissible in law, we shall be entitled to assign all and any of our rights and obligations under these Terms and Conditions, provided that your rights are not adversely affected.\n" +
                            " \n" +
                            "10.2   If any provision of these Terms and Conditions is found to be invalid or unenforceable by a court, the invalid or unenforceable provision shall be severed or amended in such a manner as to render the rest of the provision(s) and remainder of these Terms and Conditions valid or enforceable.\n" +
                            " \n" +
                            "10.3   If we delay or fail to enforce any of these Terms and Conditions it shall not mean that we have waived our right to do so.\n" +
                            " \n" +
                            "10.4 These Terms and Conditions together with the ticket purchase terms and conditions constitute the entire agreement between the parties in connection with the subject matter of these Terms and Conditions and supersede any previous terms and conditions, agreement or arrangement between you and us relating to the subject matter of these Terms and Conditions.\n" +
                            " \n" +
                            "10.5 These Terms and Conditions shall be governed by the laws of Malaysia.\n" +
                            "________________________________________\n" +
                            "\n"
            }
        }
    }

    /**
     * Returns true only when the terms box is ticked and the final total label is not empty. The
     * checkbox is tested first, so a single tap shows at most one dialog before returning false.
     */
    fun isValid(): Boolean {
        if (!checkTermCon.isChecked()) {
            callErrorDialog(
                requireActivity().resources.getString(R.string.app_name),
                "Please tick the checkbox to proceed with your purchase.", "Ok"
            )
        } else if (txtTotalAmountFinal.text.toString() == "") {
            callErrorDialog(
                requireActivity().resources.getString(R.string.app_name),
                "Something get wrong, Please try again...", "Ok"
            )
        } else {
            return true
        }
        return false
    }

    /**
     * Builds a full-screen, titleless, cancelable dialog from dialog_error_uticket_purchase with
     * the given title, message and button label; every error and notice on this screen goes
     * through it.
     */
    fun callErrorDialog(title: String, msg: String, buttonName: String) {
        val dialogError = Dialog(activity!!)
        dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogError.setCancelable(true)
        dialogError.setContentView(R.layout.dialog_error_uticket_purchase)
        dialogError.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogError.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // The casts throw if the layout lacks any of these ids.
        val txtTitle = dialogError.findViewById(R.id.txt_error_title) as TextView
        val txtErrorType = dialogError.findViewById(R.id.txt_error_msg) as TextView
        val btnCancel = dialogError.findViewById(R.id.btn_next) as Button
        val imgClose = dialogError.findViewById(R.id.img_closer) as ImageView
        txtTitle.text = title
        txtErrorType.text = msg
        btnCancel.text = buttonName
        // The button's action is chosen by its label. If it equals R.string.topup it opens the
        // deposit screen, otherwise it dismisses; only the insufficient-balance path in onError
        // passes that label.
        btnCancel.setOnClickListener {
            if (btnCancel.text.toString() == activity!!.resources.getString(R.string.topup)) {
                dialogError.dismiss()
                // Opens PostMainActivity with KEY_FRAGMENT set to DEPOSIT_FRAGMENT. The dialog is
                // dismissed first and the current activity is finished afterwards, so the review
                // screen is not kept behind the deposit screen.
                activity!!.startActivity(
                    Intent(activity!!, PostMainActivity::class.java)
                        .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT)
                )
                activity!!.finish()
            } else
                dialogError.dismiss()
        }
        // The close icon always just dismisses, whatever the button label.
        imgClose.setOnClickListener { dialogError.dismiss() }
        dialogError.show()
    }


    /**
     * Continues a purchase after the balance check; a false result does nothing. There are four
     * paths, one for each mix of Malaysian or not with an empty or filled referral field.
     */
    override fun onValidUserResponse(valid: Boolean) {
        if (valid) {
            // The flag picks both the model method and the API id, and each id has its own branch
            // in onRequestComplete and onError.
            if (prefManager!!.getIsMalaysian()) {
                // An empty referral field purchases at once, with "" sent as the referral.
                if (edtReferralCode.text.toString() == "") {
                    eventDetailsModelView.callPurchaseTicketWebservice(
                        activity!!,
                        mEventId, "", mZoneId, mZoneDateId, mTicketCount,
                        mTicketCountKid, mTotalAmount, mDiscountCode, this,
                        ServiceCallBack.API_PURCHASE_TICKET_API
                    )
                } else {
                    // A filled referral field purchases only after the last validation reply
                    // stored "success". Otherwise no request is sent and no dialog appears, so the
                    // user must tap next again after a successful reply.
                    if (uchatErrorMsg == "success") {
                        eventDetailsModelView.callPurchaseTicketWebservice(
                            activity!!,
                            mEventId, edtReferralCode.text.toString(), mZoneId, mZoneDateId,
                            mTicketCount, mTicketCountKid, mTotalAmount, mDiscountCode, this,
                            ServiceCallBack.API_PURCHASE_TICKET_API
                        )
                    }
                }
            } else {
                // Non-Malaysian users follow the same rule for an empty field, but use the
                // non-Malaysian endpoint and API id.
                if (edtReferralCode.text.toString() == "") {
                    eventDetailsModelView.callPurchaseTicketNonMalaysiaWebservice(
                        activity!!,
                        mEventId, "", mZoneId, mZoneDateId, mTicketCount,
                        mTicketCountKid, mTotalAmount, mDiscountCode, this,
                        ServiceCallBack.API_PURCHASE_TICKET_NON_MALASIAN_API
                    )
                } else {
                    // The same "success" check guards the non-Malaysian purchase with a referral
                    // code.
                    if (uchatErrorMsg == "success") {
                        eventDetailsModelView.callPurchaseTicketNonMalaysiaWebservice(
                            activity!!,
                            mEventId, edtReferralCode.text.toString(), mZoneId, mZoneDateId,
                            mTicketCount, mTicketCountKid, mTotalAmount, mDiscountCode, this,
                            ServiceCallBack.API_PURCHASE_TICKET_NON_MALASIAN_API
                        )
                    }
                }
            }
        }
    }

    /**
     * Dispatches on apiId, and replies for any other id are ignored.
     */
    override fun onRequestComplete(response: Any, apiId: Int) {
        if (apiId == ServiceCallBack.API_VALIDATE_UCHAT_API) {
            // Expects a JSON body with a "data" object holding "status" and "message"; JSON errors
            // in this branch are not caught inside this method.
            val jsonObject = JSONObject(response.toString())
            val jsonData = jsonObject.getJSONObject("data")
            // With status "1" the message is stored, and only the message "success" sets the label
            // text to "UChatId is valid...". That text is shown in one fixed color, while failures
            // use a different one.
            if (jsonData.getString("status") == "1") {
                txtErrorUchatMsg.visibility = View.VISIBLE
                uchatErrorMsg = jsonData.getString("message").toString()
                if (uchatErrorMsg == "success") {
                    txtErrorUchatMsg.text = "UChatId is valid..."
                }
                txtErrorUchatMsg.setTextColor(Color.parseColor("#19C130"))
            } else {
                txtErrorUchatMsg.visibility = View.VISIBLE
                uchatErrorMsg = jsonData.getString("message").toString()
                txtErrorUchatMsg.text = jsonData.getString("message").toString()
                txtErrorUchatMsg.setTextColor(Color.parseColor("#FD3A17"))
            }
        } else if (apiId == ServiceCallBack.API_PURCHASE_TICKET_API) {
            try {
                // On a successful local purchase, the "data" object is passed as a string under
                // KEY_UTICKET_RECEIPT_DATA to a new ReceiptPageEventFragment, which replaces this
                // one in R.id.container.
                val jObj3 = JSONObject(response.toString())
                val jsonObjectData = jObj3.getJSONObject("data")
                // The cast requires the host to be a UTicketBaseActivity. A different host, or a
                // reply without "data", throws and lands in the catch, which shows the generic
                // error dialog.
                val fragmentTransaction =
                    (mContext as UTicketBaseActivity).supportFragmentManager
                        .beginTransaction()
                val args = Bundle()
                args.putString(AppConstants.KEY_UTICKET_RECEIPT_DATA, jsonObjectData.toString())
                val reviewPurchaseFragmentView = ReceiptPageEventFragment()
                reviewPurchaseFragmentView.arguments = args
                // The transaction is not added to the back stack, so pressing back from the
                // receipt does not reverse this replace.
                fragmentTransaction.replace(R.id.container, reviewPurchaseFragmentView, "DepositFragment")
                fragmentTransaction.commit()
            } catch (ex: java.lang.Exception) {
                callErrorDialog(
                    requireActivity().resources.getString(R.string.app_name),
                    "Something get Wrong, Please try again", "ok"
                )
            }
        } else if (apiId == ServiceCallBack.API_PURCHASE_TICKET_NON_MALASIAN_API) {
            try {
                val root = JSONObject(response.toString())
                // "data" is read as a string and then parsed. This works whether the server sends
                // a nested object, because getString returns its JSON text, or a JSON-encoded
                // string.
                val mData = root.getString("data")
                val data = JSONObject(mData)
                // transaction_id, reference_number and amount are all required; if any is missing
                // the code throws into the catch and no payment screen starts.
                val strOrderIDString = data.getString("transaction_id")
                val strRefNo = data.getString("reference_number")
                val strAmount = data.getString("amount")
                // The account fields are refreshed from BaseActivity.accountDetailsJSON only when
                // it is set; otherwise the static fields keep their earlier values.
                if (BaseActivity.accountDetailsJSON != null) {
                    val jsonObj4 = JSONObject(BaseActivity.accountDetailsJSON)
                    val strUserid = jsonObj4.getString("user_id")
                    val strAcctNo = jsonObj4.getString("account_number")
                    val strEmail = jsonObj4.getString("email")
                    val strUserMobile = jsonObj4.getString("mobile_number")
                    BaseActivity.upayOrderID = ""
                    BaseActivity.upayEmail = strEmail
                    BaseActivity.user_mobile_number = strUserMobile
                    BaseActivity.upayAccountNumber = strAcctNo
                    BaseActivity.upayUserID = strUserid
                    BaseActivity.upayPaymentMethod = "CARD"
                }
                // The order id, amount, a fixed reference label and an empty bank id are written
                // in every case, before startActivity, so the statics hold this order when
                // UpayDepositTicket starts.
                BaseActivity.upayOrderID = strOrderIDString
                BaseActivity.upayAmount = strAmount
                BaseActivity.upayReference = "UChatPay Ticket"
                BaseActivity.upayBankID = ""
                // Stores this fragment's attached context in a static field of UTicketBaseActivity
                // just before the payment screen is launched.
                UTicketBaseActivity.mActiveContext = mContext
                activity!!.startActivity(
                    Intent(
                        activity,
                        UpayDepositTicket::class.java
                    )
                )

            } catch (ex: java.lang.Exception) {
                callErrorDialog(
                    requireActivity().resources.getString(R.string.app_name),
                    "Something get Wrong, Please try again", "ok"
                )
            }
        }
    }

    /**
     * Handles failures of referral validation and of the local purchase; errors for other API ids,
     * including the non-Malaysian purchase, are ignored.
     */
    override fun onError(errorMessage: String, apiId: Int) {
        if (apiId == ServiceCallBack.API_VALIDATE_UCHAT_API) {
            // An empty message is treated as no connection: Utility's no-internet notice is shown
            // and nothing else changes.
            if (errorMessage.isEmpty()) {
                Utility.instance.nointernetConnection(activity!!)
                return
            }
            var errDesc = ""
            try {
                // Expected shape: an outer JSON object whose "error" string is itself JSON with a
                // "message". That message may be a JSON object mapping names to arrays of strings.
                val jObj2 = JSONObject(errorMessage)
                val errorMsg = jObj2.getString("error")

                if (errorMsg.isNotEmpty()) {
                    try {
                        val description = JSONObject(errorMsg).getString("message")

                        // Flattens the arrays. For example, a message of {"code":["Invalid
                        // ID","Try again"]} gives "Invalid ID\n\nTry again", and entries from
                        // several keys are joined in the order the iterator returns them.
                        try {
                            errDesc = ""
                            val completeMessage = JSONObject(description)
                            val errKeys = completeMessage.keys()
                            while (errKeys.hasNext()) {
                                val key1 = completeMessage.getString(errKeys.next() as String)
                                val jsonArray = JSONArray(key1)
                                val n = jsonArray.length()
                                for (i in 0 until n) {
                                    val key = jsonArray.getString(i)
                                    if (errDesc.isEmpty())
                                        errDesc = "$errDesc$key"
                                    else
                                        errDesc += "\n\n$key"
                                }
                            }
                        } catch (ex: java.lang.Exception) {
                            // When the message is not an object of arrays, it is shown as is, for
                            // example a plain sentence from the server.
                            errDesc = description
                        }
                    } catch (ignored: java.lang.Exception) {
                    }
                    // The result is shown in the failure color. uchatErrorMsg is left as cleared
                    // by the last edit, so a purchase with this code stays blocked.
                    txtErrorUchatMsg.visibility = View.VISIBLE
                    txtErrorUchatMsg.text = errDesc.toString()
                    txtErrorUchatMsg.setTextColor(Color.parseColor("#FD3A17"))
                }
            } catch (ignored: Exception) {
                // If the body is not JSON or has no "error" key, the raw error text is shown
                // instead.
                txtErrorUchatMsg.visibility = View.VISIBLE
                txtErrorUchatMsg.text = errorMessage.toString()
                txtErrorUchatMsg.setTextColor(Color.parseColor("#FD3A17"))
            }
        } else if (apiId == ServiceCallBack.API_PURCHASE_TICKET_API) {
            // Purchase errors are parsed the same way, but they are shown in a dialog instead of
            // the referral label.
            if (errorMessage.isEmpty()) {
                Utility.instance.nointernetConnection(activity!!)
                return
            }
            var errDesc = ""
            try {
                val jObj2 = JSONObject(errorMessage)
                val errorMsg = jObj2.getString("error")

                if (errorMsg.isNotEmpty()) {
                    try {
                        val description = JSONObject(errorMsg).getString("message")

                        try {
                            errDesc = ""
                            val completeMessage = JSONObject(description)
                            val errKeys = completeMessage.keys()
                            while (errKeys.hasNext()) {
                                val key1 = completeMessage.getString(errKeys.next() as String)
                                val jsonArray = JSONArray(key1)
                                val n = jsonArray.length()
                                for (i in 0 until n) {
                                    val key = jsonArray.getString(i)
                                    if (errDesc.isEmpty())
                                        errDesc = "$errDesc$key"
                                    else
                                        errDesc += "\n\n$key"
                                }
                            }
                        } catch (ex: java.lang.Exception) {
                            errDesc = description
                        }
                    } catch (ignored: java.lang.Exception) {
                    }
                    // Only an exact match with this sentence gets the top-up button label, which
                    // makes callErrorDialog open the deposit screen; any other wording gets "Ok".
                    if (errDesc == "Your balance is insufficient. Please Top Up your balance.")
                        callErrorDialog(
                            requireActivity().resources.getString(R.string.app_name), errDesc, activity!!.resources.getString(
                                R.string.topup))
                    else
                        callErrorDialog(
                            requireActivity().resources.getString(R.string.app_name),
                            errDesc, "Ok"
                        )
                }
            } catch (ignored: Exception) {
                // Unparsable purchase errors are shown raw under the fixed title "UChat" rather
                // than the app name.
                callErrorDialog(
                    "UChat",
                    errorMessage.toString(), "Ok"
                )
            }
        }
    }

    override fun onRequestCancel(errorMessage: String, apiId: Int) {

    }
}
