/*
 * Shows the details of one purchased ticket, read from a JSON string passed in the fragment
 * arguments, and offers receipt, slot-selection and sharing actions. onCreateView inflates the
 * layout and calls initView, which binds the views, fills the text fields and QR image from the
 * JSON, and picks which group and slot sections to show from event_zone_id, the referral count and
 * the slot object. The raw JSON stays in mZoneDetails, so the receipt dialog built in
 * initViewReceiptDialog can parse it again on every open. initView also creates the callback
 * manager and ShareDialog that the Facebook share handlers dereference, so those handlers rely on
 * initView having run.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.myticket

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity
import com.pelneno.UChatPay.upay.fragment.uticketevent.instababe.InstababeMainViewFragment
import com.pelneno.UChatPay.upay.fragment.uticketevent.myticket.adapter.InstaBabeUserListAdapter
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.squareup.picasso.Picasso

import org.json.JSONObject

/**
 * Fragment that handles clicks for all six views wired in initView through one onClick, and serves
 * as the row-click callback target passed to InstaBabeUserListAdapter.
 */
class TicketHistoryDetailsFragmentView : Fragment(), View.OnClickListener, InstaBabeUserListAdapter.OnClickInstaUserList {

    lateinit var imgQRCode: ImageView
    lateinit var imgCloaseButton: ImageView
    lateinit var txtDateTime: TextView
    lateinit var txtZoneName: TextView
    lateinit var txtTicketCount: TextView
    lateinit var txtTotalAmount: TextView
    /**
     * QR bitmap decoded from the base64 payload in initView; stays null until decoded, and
     * decodeByteArray also yields null when the bytes are not an image.
     */
    private var decodedByte: Bitmap? = null

    lateinit var mView: View
    /**
     * Set in onAttach; the slot button casts it to UTicketBaseActivity, so hosting this fragment
     * in any other activity makes that click throw ClassCastException.
     */
    lateinit var mContext: Context
    /**
     * Raw ticket JSON from the arguments, parsed in initView and parsed again each time the
     * receipt dialog opens. If there are no arguments it stays empty, so the receipt parse throws
     * and its catch leaves the dialog fields at their layout defaults.
     */
    var mZoneDetails: String = ""
    /**
     * Holds the QR payload after the part up to the first comma is removed; with no comma, indexOf
     * returns -1 and the whole string is kept.
     */
    var mQRCodeString: String = ""
    lateinit var txtReferance: TextView
    lateinit var txtCountGuest: TextView
    lateinit var txtUchatId: TextView
    lateinit var txtReceiptShow: TextView
    lateinit var mRecycleInstaUser: RecyclerView
    /**
     * One JSON string per entry of "referrals", used as the adapter's data; its size decides the
     * group message, so it must be cleared before each fill.
     */
    var mInstaUserListName: ArrayList<String> = ArrayList()
    var mInstaSlotUserListName: ArrayList<String> = ArrayList()
    lateinit var layoutInstababe: ConstraintLayout
    lateinit var layoutInstababeFinal: ConstraintLayout
    lateinit var txtInstaBabeText: TextView
    lateinit var txtUchatIdText: TextView
    /**
     * The "slot" object serialized back to text; initView treats the exact string "{}" as no slot
     * chosen and anything else as a chosen slot.
     */
    var slotResult: String = ""
    lateinit var btnSelectSlot: Button

    lateinit var imgFacebookShare: ImageView
    lateinit var imgInviteShare: ImageView
    lateinit var txtInviteText: TextView
    lateinit var txtInstaText: TextView
    lateinit var imgNormalShareeShare: ImageView
    /**
     * Created in initView and registered with shareDialog so share results are routed to the
     * callback object.
     */
    internal var callbackManager: CallbackManager? = null
    /**
     * Null until the end of initView; both Facebook share handlers use it with !!, so they throw
     * if called before the view is built.
     */
    internal var shareDialog: ShareDialog? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_ticket_history_details_fragment_view, container, false)
        // initView reads every view through mView, so the layout must be inflated and assigned
        // before this call.
        initView()
        return mView
    }

    fun initView() {
        // Both lists are fields that outlive the view; when the view is rebuilt, for example on
        // return from the back stack, clearing them prevents the referral rows from being appended
        // twice.
        mInstaUserListName.clear()
        mInstaSlotUserListName.clear()
        imgQRCode = mView.findViewById(R.id.img_qr_code)
        imgCloaseButton = mView.findViewById(R.id.img_close_button)
        txtDateTime = mView.findViewById(R.id.txt_date_time)
        txtZoneName = mView.findViewById(R.id.txt_zone_name)
        txtTicketCount = mView.findViewById(R.id.txt_count)
        txtTotalAmount = mView.findViewById(R.id.txt_total_amount)
        txtReferance = mView.findViewById(R.id.txt_referance)
        txtCountGuest = mView.findViewById(R.id.txt_count_guest)
        txtUchatId = mView.findViewById(R.id.txt_uchat_id)
        txtUchatIdText = mView.findViewById(R.id.textView67)
        txtInstaBabeText = mView.findViewById(R.id.txt_insta_text)
        txtReceiptShow = mView.findViewById(R.id.txt_receipt_show)
        mRecycleInstaUser = mView.findViewById(R.id.recycle_event_list)
        layoutInstababe = mView.findViewById(R.id.layout_insta_babe)
        layoutInstababeFinal = mView.findViewById(R.id.constraintLayout7)
        btnSelectSlot = mView.findViewById(R.id.btn_select_slot)
        imgFacebookShare = mView.findViewById(R.id.img_facebook_share)
        imgInviteShare = mView.findViewById(R.id.img_invite_share)
        txtInviteText = mView.findViewById(R.id.textView70)
        txtInstaText = mView.findViewById(R.id.textView57)
        imgNormalShareeShare = mView.findViewById(R.id.img_share_button)

        val txtTorTitle = mView.findViewById<TextView>(R.id.txt_tourament_text)
        val txtDate = mView.findViewById<TextView>(R.id.txt_time_slot)
        val img1 = mView.findViewById<ImageView>(R.id.img_contact_icon1)
        val img2 = mView.findViewById<ImageView>(R.id.img_contact_icon2)
        val img3 = mView.findViewById<ImageView>(R.id.img_contact_icon3)

        val txt1 = mView.findViewById<TextView>(R.id.txt_cele_1)
        val txt2 = mView.findViewById<TextView>(R.id.txt_cele_2)
        val txt3 = mView.findViewById<TextView>(R.id.txt_cele_3)


        // Referral rows scroll horizontally.
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mRecycleInstaUser.setLayoutManager(layoutManager)
        mRecycleInstaUser.setItemAnimator(DefaultItemAnimator())
        imgCloaseButton.setOnClickListener(this)
        txtReceiptShow.setOnClickListener(this)
        btnSelectSlot.setOnClickListener(this)
        imgFacebookShare.setOnClickListener(this)
        imgInviteShare.setOnClickListener(this)
        imgNormalShareeShare.setOnClickListener(this)

        // Without arguments only the bindings and the share setup run, and every text keeps its
        // layout default.
        if (arguments != null) {
            try {
                // Any missing key or malformed JSON from here on throws JSONException to the outer
                // catch, which leaves every view after the failing step unfilled.
                mZoneDetails = arguments!!.getString(AppConstants.KEY_MYTICKET_HISTROY_DATA)
                val jsonObject = JSONObject(mZoneDetails)
                val zoneJSON = jsonObject.getJSONObject("zone")
                txtZoneName.setText(zoneJSON.getString("name"))
                val eventZoneID = jsonObject.getString("event_zone_id")
                val eventOption = jsonObject.getJSONObject("event_option")
                // The time range is fixed text appended to the option name; for zone id "3" it is
                // overwritten with a shorter range further down.
                txtDateTime.setText(eventOption.getString("name") + " - 10:00 AM - 9:00PM")
                txtReferance.setText("Ref No : " + jsonObject.getString("reference_number"))
                txtTotalAmount.setText("RM " + jsonObject.getString("amount"))
                // Zone id "3" shows kid plus adult tickets; each count goes through toFloat so
                // "2.0" parses, e.g. "2.0" kids and "3" adults gives "5 Ticket(s)". Other zones
                // show the adult field verbatim.
                if (eventZoneID.equals("3", false)) {
                    val kidTicket = jsonObject.getString("num_of_kid_tickets").toFloat().toInt()
                    val adultTicket = jsonObject.getString("num_of_adult_tickets").toFloat().toInt()
                    val total = kidTicket + adultTicket
                    txtTicketCount.setText(total.toString() + " Ticket(s)")
                } else {
                    txtTicketCount.setText(jsonObject.getString("num_of_adult_tickets") + " Ticket(s)")
                }


                // A separate try, so a bad QR payload only shows a toast and the rest of the
                // ticket still fills.
                try {
                    mQRCodeString = jsonObject.getString("qr_code")
                    // Drop the data URI prefix before decoding the base64 image
                    mQRCodeString = mQRCodeString.substring(mQRCodeString.indexOf(",") + 1)
                    // Bad base64 throws IllegalArgumentException, which
                    // is caught below. Bytes that are not an image make decodeByteArray return
                    // null, which clears the image view.
                    decodedByte = BitmapFactory.decodeByteArray(Base64.decode(mQRCodeString, Base64.DEFAULT), 0, Base64.decode(mQRCodeString, Base64.DEFAULT).size)
                    // A null bitmap here clears the image rather than throwing.
                    imgQRCode.setImageBitmap(decodedByte)
                } catch (e: Exception) {
                    BaseActivity.showToast(activity, "Invalid QR Code")
                }

                // Zone id "3" hides the UChat id, the group text, the final slot layout and the
                // invite share, and never reads "referrals" or "slot".
                if (jsonObject.getString("event_zone_id").equals("3")) {
                    txtInstaBabeText.visibility = View.GONE
                    layoutInstababe.setVisibility(View.VISIBLE)
                    layoutInstababeFinal.setVisibility(View.GONE)
                    txtUchatId.setVisibility(View.GONE)
                    txtUchatIdText.setVisibility(View.GONE)

                    txtInstaText.setVisibility(View.INVISIBLE)
                    imgInviteShare.setVisibility(View.INVISIBLE)
                    txtInviteText.setVisibility(View.INVISIBLE)

                    txtDateTime.setText(eventOption.getString("name") + " - 10:00 AM - 5:30PM")

                } else {
                    // Zone id "2" hides the group text and invite share but still falls through to
                    // the referral and slot handling below.
                    if (jsonObject.getString("event_zone_id").equals("2")) {
                        txtInstaBabeText.setVisibility(View.INVISIBLE)
                        txtInstaText.setVisibility(View.INVISIBLE)
                        imgInviteShare.setVisibility(View.INVISIBLE)
                        txtInviteText.setVisibility(View.INVISIBLE)

                    }
                    // The referral id is shown only for zones other than "3".
                    txtUchatId.setText(jsonObject.getString("referral_id"))

                    val arrUserList = jsonObject.getJSONArray("referrals")
                    val arrUserListSize = arrUserList.length()
                    // The range 0..size-1 is empty when the array has no entries, so an empty
                    // "referrals" gives an empty list and a group message asking for 5 friends.
                    for (j in 0..arrUserListSize - 1) {
                        val jsonObject = arrUserList.getJSONObject(j)
                        mInstaUserListName.add(jsonObject.toString())
                    }
                    // The adapter gets this fragment as its click callback, which routes row taps
                    // to onInstaUserListClick.
                    val mAdapter = InstaBabeUserListAdapter(mInstaUserListName, this)
                    mRecycleInstaUser.setAdapter(mAdapter)

                    slotResult = jsonObject.getJSONObject("slot").toString()
                    // No slot yet: the message depends on the referral count. With 3 referrals it
                    // reads "Get 2 friends"; with exactly 5 the completion text replaces the list;
                    // with more than 5 the last branch's text is shown.
                    if (slotResult.equals("{}")) {
                        layoutInstababeFinal.setVisibility(View.GONE)
                        if (mInstaUserListName.size < 5) {
                            val sizesked = 5 - mInstaUserListName.size
                            txtInstaBabeText.setText("Hurry up! Get " + sizesked + " friends and form a group to challenge our InstaCelebs")

                        } else if (mInstaUserListName.size == 5) {
                            txtInstaBabeText.setTextColor(Color.parseColor("#7b7b7b"))
                            txtInstaBabeText.setText("Congratulations! You’ve completed your group. Select and confirm your slot now before it runs out!")
                            layoutInstababe.setVisibility(View.GONE)
                            // Only when "shouter" is "1" may this user pick the slot, so only then
                            // is the button shown.
                            if (jsonObject.getString("shouter").toString().equals("1")) {
                                btnSelectSlot.setVisibility(View.VISIBLE)
                            } else {
                                btnSelectSlot.setVisibility(View.GONE)
                            }
                        } else {
                            txtInstaBabeText.setText("Something get wrong!!!")
                        }
                    } else {
                        // A slot exists: show the final layout with its name, time and up to three
                        // artist cards, and hide the referral list.
                        layoutInstababeFinal.setVisibility(View.VISIBLE)
                        txtInstaBabeText.setTextColor(Color.parseColor("#7b7b7b"))
                        txtInstaBabeText.setText("Congratulations! You’ve completed your group. Select and confirm your slot now before it runs out!")
                        layoutInstababe.setVisibility(View.GONE)
                        try {
                            val jsonSlot = JSONObject(slotResult)
                            val arrArtList = jsonSlot.getJSONArray("artists")
                            val arrArtSize = arrArtList.length()
                            // Index 0 fills the first card and index 1 the second; every index
                            // from 2 up writes into the third card, so with more than three
                            // artists the last one ends up there.
                            for (a in 0..arrArtSize - 1) {
                                val jsonArtObject = arrArtList.getJSONObject(a)
                                if (a == 0) {
                                    // Picasso loads asynchronously and shows the contact
                                    // placeholder until the image arrives or if loading fails.
                                    Picasso.get().load(jsonArtObject.getString("image_url")).placeholder(R.drawable.contactnew).into(img1)
                                    txt1.setText(jsonArtObject.getString("name"))
                                } else if (a == 1) {
                                    Picasso.get().load(jsonArtObject.getString("image_url")).placeholder(R.drawable.contactnew).into(img2)
                                    txt2.setText(jsonArtObject.getString("name"))
                                } else {
                                    Picasso.get().load(jsonArtObject.getString("image_url")).placeholder(R.drawable.contactnew).into(img3)
                                    txt3.setText(jsonArtObject.getString("name"))
                                }
                            }
                            txtTorTitle.setText(jsonSlot.getString("name"))
                            txtDate.setText(jsonSlot.getString("datetime"))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
        // The share buttons depend on shareDialog being set here.
        callbackManager = CallbackManager.Factory.create()

        // The dialog is tied to this fragment, so share results come back through it.
        shareDialog = ShareDialog(this)
        // Registering here links the callback manager to share outcomes from this dialog.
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
     * Dispatches on view id; view!! throws if called with null, which the click wiring in initView
     * never does.
     */
    override fun onClick(view: View?) {
        when ((view!!.getId())) {
            R.id.img_close_button -> {
                // Pops the back stack to return to the previous screen; fragmentManager!! throws
                // if the fragment is no longer attached.
                val fm = fragmentManager!!
                fm.popBackStack()
            }
            R.id.txt_receipt_show -> {
                // Builds a full-screen receipt dialog with no title and a transparent background,
                // cancelable by back press or an outside touch.
                val dialog = Dialog(activity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.dialog_view_reciept)
                dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.getWindow()!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                //inti dialog ui
                initViewReceiptDialog(dialog)

                // The dialog layout reuses the close-button id, but this lookup is scoped to the
                // dialog, so it only dismisses the dialog and leaves the fragment's own close
                // handler alone.
                val imgCloaseButton = dialog.findViewById<ImageView>(R.id.img_close_button)
                imgCloaseButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()

                    }

                })
                dialog.show()
            }
            R.id.btn_select_slot -> {
                // Replaces the container with InstababeMainViewFragment and adds the change to the
                // back stack, so pressing back returns to this ticket.
                val transaction = (mContext as UTicketBaseActivity).getSupportFragmentManager().beginTransaction()
                val fragment = Bundle()
                // The next screen gets an empty string under the same key, not this ticket's JSON.
                fragment.putString(AppConstants.KEY_MYTICKET_HISTROY_DATA, "")
                val fragmentView = InstababeMainViewFragment()
                fragmentView.setArguments(fragment)
                transaction.replace(R.id.container, fragmentView, "DepositFragment")
                transaction.addToBackStack(null);
                transaction.commit();
            }
            R.id.img_facebook_share -> {
                // Shares the event link with a fixed quote through the Facebook share dialog.
                setupFacebookShareIntent()

            }

            R.id.img_invite_share -> {
                // Shares the event link with a quote that embeds the user's name as the team code.
                setupFacebookShareIntent1()
            }
            R.id.img_share_button -> {
                // Plain-text share through the system chooser; it needs neither the Facebook SDK
                // nor shareDialog.
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, "What are you doing this 13-14 April? Come and join me at UChat Songkran Day-Out at Setia City Oval Lawn! It’s going to be a weekend of fun-filled concerts by Kpop, Thai & local artistes, plus waterfun and great food. Let’s go!" + "\n" + "https://promo.example/events")
                startActivity(Intent.createChooser(shareIntent, "UChat"))
            }
        }
    }

    /**
     * Parses mZoneDetails again and fills the receipt dialog's views; any missing key or view
     * skips everything after it through the outer catch.
     */
    fun initViewReceiptDialog(dialog: Dialog) {
        val txtRefId = dialog.findViewById<TextView>(R.id.txt_reference_id)

        val txtPass = dialog.findViewById<TextView>(R.id.txt_zone_pass)
        val txtZOneTop = dialog.findViewById<TextView>(R.id.txt_pass_top)
        val txtTicCount = dialog.findViewById<TextView>(R.id.txt_ticket_count)
        val txtPassOpt = dialog.findViewById<TextView>(R.id.txt_date)
        val txtPassTypr = dialog.findViewById<TextView>(R.id.txt_pass)
        val txtZoneName = dialog.findViewById<TextView>(R.id.txt_zone_name)
        val txtCreateDate = dialog.findViewById<TextView>(R.id.textView56)
        val txtTicObj = dialog.findViewById<TextView>(R.id.txt_ticket_count_price)
        val txtAdultPrice = dialog.findViewById<TextView>(R.id.txt_adult_price)
        val txtKidPrice = dialog.findViewById<TextView>(R.id.txt_ticket_count_price_kid)
        val txtKidTotal = dialog.findViewById<TextView>(R.id.txt_total_amount_count_kid)
        val txtTotalAmount = dialog.findViewById<TextView>(R.id.txt_total_amount)
        val txtDate = dialog.findViewById<TextView>(R.id.txt_time)

        try {
            val jsonObject = JSONObject(mZoneDetails)
            txtRefId.setText(jsonObject.getString("reference_number"))
            val zoneJSON = jsonObject.getJSONObject("zone")
            txtPass.setText(zoneJSON.getString("name"))
            txtZoneName.setText(zoneJSON.getString("name"))

            val eventZoneID = jsonObject.getString("event_zone_id")
            // The creation date and time are shown on two lines.
            txtCreateDate.setText(jsonObject.getString("created_date") + "\n" + jsonObject.getString("created_time"))
            // Zone id "3" shows separate adult and kid price lines; other zones hide the kid lines
            // and show one adult line.
            if (eventZoneID.equals("3")) {
                txtKidPrice.setVisibility(View.VISIBLE)
                txtKidTotal.setVisibility(View.VISIBLE)
                txtTicObj.setText("RM " + jsonObject.getString("adults_pax_price") + " x " + jsonObject.getString("num_of_adult_tickets"))
                txtKidPrice.setText("RM " + jsonObject.getString("kids_pax_price") + " x " + jsonObject.getString("num_of_kid_tickets"))

                try {

                    // Prices are truncated by toFloat().toInt(), e.g. kids_pax_price "25.50" with
                    // 2 kids gives "RM 50"; the grand total further down is the "amount" string,
                    // not a sum of these lines.
                    val kidprice = jsonObject.getString("kids_pax_price").toFloat().toInt()
                    val kidTicket = jsonObject.getString("num_of_kid_tickets").toFloat().toInt()
                    val kidTotal = kidprice * kidTicket

                    val adultprice = jsonObject.getString("adults_pax_price").toFloat().toInt()
                    val adultTicket = jsonObject.getString("num_of_adult_tickets").toFloat().toInt()
                    val adulttotalTotal = adultprice * adultTicket


                    val total = kidTicket + adultTicket
                    txtAdultPrice.setText("RM " + adulttotalTotal)
                    txtKidTotal.setText("RM " + kidTotal)

                    txtTicCount.setText(total.toString() + " Ticket(s)")
                    txtTotalAmount.setText("RM " + jsonObject.getString("amount"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Fixed time range for zone "3"; other zones keep the layout's time text.
                txtDate.setText("10:00 AM -\n5:30 PM")

            } else {
                txtTicObj.setText("RM " + jsonObject.getString("adults_pax_price") + " x " + jsonObject.getString("num_of_adult_tickets"))
                // With a single ticket type the adult line and the grand total both show "amount".
                txtAdultPrice.setText("RM " + jsonObject.getString("amount"))
                txtTotalAmount.setText("RM " + jsonObject.getString("amount"))
                txtTicCount.setText(jsonObject.getString("num_of_adult_tickets") + " Ticket(s)")
                txtKidPrice.setVisibility(View.GONE)
                txtKidTotal.setVisibility(View.GONE)
            }


            val eventOption = jsonObject.getJSONObject("event_option")
            // The pass type is shown both in the header and in the body.
            txtPassTypr.setText(eventOption.getString("pass_type"))
            txtZOneTop.setText(eventOption.getString("pass_type"))

            // The comparison is exact and case-sensitive; any other option name is shown as it is.
            if (eventOption.getString("name") == "2 Days Deal") {
                try {
                    var finalDate: String = ""
                    val obj = JSONObject(eventOption.toString())
                    val arr = obj.getJSONArray("dates")
                    for (i in 0..arr.length() - 1) {
                        val arrObject = arr.getJSONObject(i)
                        if (i == 0) {
                            finalDate = finalDate + arrObject.getString("date")
                        } else {
                            finalDate = finalDate + "\n" + arrObject.getString("date")
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // A fixed label replaces the option name for this deal.
                    txtPassOpt.setText("2 days deal")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                txtPassOpt.setText(eventOption.getString("name"))

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView, so mContext is set before any click can reach it.
        mContext = context
    }

    fun setupFacebookShareIntent() {
        // If the installed SDK cannot show link content, nothing happens and the user gets no
        // feedback.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val linkContent = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://promo.example/events"))
                    .setQuote("Hey, I’ve just bought tickets for UChat Songkran Day-Out happening this 13-14 Apr at Setia City Oval Lawn. Kpop star Chung Ha, Thai group BNK48, Elizabeth Tan, Bunkface and more will be there too! Who wants to join me on a fun-filled weekend of concerts, waterfun and food? #UChatSongkran #UChat #UChatPay")
                    .build()
            // Requires initView to have created shareDialog.
            shareDialog!!.show(linkContent)
        }
    }

    fun setupFacebookShareIntent1() {

        try {
            val jsonObject = JSONObject(BaseActivity.accountDetailsJSON)
            val uchatName = jsonObject.getString("uchat_name")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Same capability check as the other Facebook share; without it the tap does nothing.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val linkContent = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://promo.example/events"))
                    .setQuote("Yay, I’ve just bought my ticket to UChat Songkran Day-Out! I need 4 friends to form a team so we can challenge the InstaCelebs together. Join my team by using my code " + BaseActivity.user_name + " now! #UChatSongkran #UChat #UChatPay")
                    .build()
            shareDialog!!.show(linkContent)
        }
    }

    /**
     * Called by InstaBabeUserListAdapter with the tapped row's position and the fromDynamicEvent
     * flag.
     */
    override fun onInstaUserListClick(fromDynamicEvent: Boolean, pos: Int) {

    }
}
