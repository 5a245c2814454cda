/*
 * Runs a money-transfer form in a fragment. The user picks a recipient mode in a radio group (ID
 * or phone number), then fills in the recipient, an amount and a greeting message, and confirms.
 * Text watchers and focus listeners restyle each field and recolor the confirm button through
 * isValid(false); the confirm click re-runs isValid(true) and shows toasts. Shared statics on
 * BaseActivity carry data in and out: friendsID and qrCodeResult prefill the recipient, SET_RAYA
 * picks the greeting set, and the confirmed values are written back before callTransferDetailsAPI
 * starts a callback chain that ends in callTransferDetailsConfirmAPI.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.earthling.atminput.ATMEditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.ContactChatAcitivity
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.adapter.RayaTransferGreetingsListAdapter
import com.pelneno.UChatPay.upay.fragment.campaigns.raya.dilog_view.RayaTransferSuccessAnimationDialogView
import com.pelneno.UChatPay.upay.fragment.campaigns.raya.model.RayaGreetingsMsgModel
import com.pelneno.UChatPay.upay.fragment.upaytransfer.GalleryAdapter
import com.pelneno.UChatPay.upay.fragment.upaytransfer.TransferShowContactAdapter
import com.pelneno.UChatPay.upay.fragment.upaytransfer.UpayTransferFragmentMenuViewModel
import com.pelneno.UChatPay.upay.fragment.upaytransfer.viewmodel.UserQRCodeViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.Utility
import com.yarolegovich.discretescrollview.DiscreteScrollView

import java.util.ArrayList

import org.json.JSONObject

/**
 * Implements the adapter, view-model, utility, network and dialog listener interfaces so it can
 * pass itself as the callback to each of them. onAttach must run before any listener fires,
 * because every listener reads mContext.
 */
class UpayTransferFragmentMenuViewRaya : Fragment(),
    DiscreteScrollView.ScrollListener<GalleryAdapter.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<GalleryAdapter.ViewHolder>,
    UpayTransferFragmentMenuViewModel.OnResponseCompleted, Utility.GetUserValidationResponse, View.OnClickListener,
    TransferShowContactAdapter.OnClickContactNumber, ServiceCallBack,
    RayaTransferGreetingsListAdapter.OnCNYTransferGreetingList,
    RayaTransferSuccessAnimationDialogView.onTransferAnimationEnd {

    /**
     * Set in onAttach, which runs before onCreateView. The drawables, toasts and dialogs built by
     * the listeners all use it.
     */
    lateinit var mContext: Context
    /**
     * Root of the inflated layout. Every findViewById lookup in the listeners goes through it, so
     * none of them may run before onCreateView assigns it.
     */
    internal lateinit var mView: View

    /**
     * Created in initView. The confirm button and the proceed dialog call callTransferDetailsAPI
     * on it, and onAnimationEnd calls callTransferDetailsConfirmAPI on it.
     */
    lateinit var mUpayTransferFragmentMenuViewModel: UpayTransferFragmentMenuViewModel
    /**
     * Id of the checked recipient-mode RadioButton. It stays 0 until initView or the radio
     * listener assigns it, and isValid treats 0 as no mode chosen. The same value is passed to
     * both transfer API calls.
     */
    var radioId = 0
    lateinit var edtPhoneUpayId: EditText
    lateinit var edt_search_upay_id:EditText
    lateinit var edtAmount: ATMEditText
    lateinit var edtReference: EditText
    lateinit var radioNumber: RadioGroup
    lateinit var btnConfirm: Button
    lateinit var phone_book_icon: ImageView
    lateinit var search_phone_book_icon: ImageView
    lateinit var uchat_id_search_layout: LinearLayout
    lateinit var search_recyclerview: RecyclerView
    /**
     * Contact-list and search dialogs. Both stay null until they are first opened, which is why
     * onContactClick null-checks them before dismissing.
     */
    var dialog: Dialog? = null
    var dialogSearch: Dialog? = null
    lateinit var txtTimer: TextView
    /**
     * Scratch padding shared by savePadding and setPadding. The two must be called as a pair on
     * the same view, with no other savePadding call in between.
     */
    var pR: Int = 0
    var pB: Int = 0
    var pL: Int = 0
    var pT: Int = 0
    /**
     * Replaced by initView, the radio listener, displayDialog and displaySearchDialog, so it
     * always holds the adapter created last. The search watchers filter whichever adapter it holds
     * at that moment.
     */
    lateinit var transferShowContactAdapter: TransferShowContactAdapter
    lateinit var relativeOne:RelativeLayout
    lateinit var relativeSecond:RelativeLayout

    /**
     * Mode flag set by the radio listener and passed to the adapter built there and in initView.
     * The dialogs read the coupons button state directly instead.
     */
    var isUchatID: Boolean = true

    lateinit var userQRCodeViewModel: UserQRCodeViewModel

    /**
     * Holds BaseActivityChat.contactObjectMain after initView. The phone_book_icon click opens the
     * contact dialog only when this list has entries.
     */
    lateinit var mAllContact: ArrayList<ContactObject>

    /**
     * Four greeting cards built by generateCNYGreetingsData. The greeting adapter holds this same
     * list, and onCNYTransferGreetingClick changes its greeting_select flags before notifying the
     * adapter.
     */
    var mCNYGreetingsArrayList: ArrayList<RayaGreetingsMsgModel> = ArrayList<RayaGreetingsMsgModel>()
    lateinit var cnyTransferGreetingsListAdapter: RayaTransferGreetingsListAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_upay_transfer_raya, container, false)

        // Created before initView because initView calls setVals when a QR result is pending, and
        // setVals uses this view model.
        userQRCodeViewModel = UserQRCodeViewModel()
        initView()
        // Watchers and focus listeners are added after initView, so the setText calls inside
        // initView do not trigger them. They also read edtAmount, edtPhoneUpayId and edtReference,
        // which initView assigns.
        addTextWatcher()
        addFocusChange()

        return mView
    }

    fun initView() {

        mAllContact = ArrayList<ContactObject>()
        mAllContact.clear()

        mCNYGreetingsArrayList.clear()

        // After these steps mAllContact is whatever BaseActivityChat.contactObjectMain holds; the
        // new list created above is not kept.
        mAllContact = BaseActivityChat.contactObjectMain
        val imageViewQrcodeScan: ImageView = mView.findViewById(R.id.imageView2)
        relativeOne = mView.findViewById(R.id.relative_one)
        relativeSecond = mView.findViewById(R.id.relative_two)
        btnConfirm = mView.findViewById(R.id.btn_confirm)
        txtTimer = mView.findViewById(R.id.rdfragTimer);
        edtPhoneUpayId = mView.findViewById(R.id.edt_phone_upay_id)
        phone_book_icon = mView.findViewById(R.id.phone_book_icon)
        search_phone_book_icon = mView.findViewById(R.id.search_phone_book_icon)
        edt_search_upay_id = mView.findViewById(R.id.edt_search_upay_id)
        uchat_id_search_layout = mView.findViewById(R.id.uchat_id_search_layout)
        search_recyclerview = mView.findViewById(R.id.search_recyclerview)
        search_recyclerview.layoutManager = LinearLayoutManager(activity)
        search_recyclerview.itemAnimator = DefaultItemAnimator()
        ContactChatAcitivity.refreshContact()
        // Built with the default isUchatID of true. The radio listener rebuilds it whenever the
        // mode changes.
        transferShowContactAdapter =
            TransferShowContactAdapter(isUchatID, mAllContact, this)
        search_recyclerview.adapter = transferShowContactAdapter
        ViewCompat.setNestedScrollingEnabled(search_recyclerview, true)

        edtAmount = mView.findViewById(R.id.edtAmount)

        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)

        val versionNew = Build.VERSION.SDK_INT

        // Both branches apply the same drawable; only the setter used differs by API level.
        if (versionNew < Build.VERSION_CODES.JELLY_BEAN) {
            toolbar.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.tablayout_background_green_raya
                )
            )

        } else {
            toolbar.background = (
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.tablayout_background_green_raya
                    ))
        }
        // The status bar color only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and
        // both calls exist only from Lollipop on, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = requireActivity().window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#449e40")
        }
        // Format flags on the ATMEditText view. Whatever the display format, each place that
        // parses or stores the amount strips commas first, so "1,250.50" becomes 1250.5.
        edtAmount.Delimiter = false
        edtAmount.Spacing = false
        edtAmount.Decimals = true

        edtReference = mView.findViewById(R.id.edt_reference)
        radioNumber = mView.findViewById(R.id.radio_number)

        mUpayTransferFragmentMenuViewModel = UpayTransferFragmentMenuViewModel()


        edt_search_upay_id.setText("")
        edtPhoneUpayId.setText("")

        val phoneNumberInput: TextInputLayout = mView.findViewById(R.id.rdfragPhoneNumberInput)
        // Initial hint for the default mode. The radio listener rewrites it on each mode change.
        phoneNumberInput.hint = ("Zapp ID")

        uchat_id_search_layout.visibility = View.GONE


        try {
            // A friendsID other than null or "0" prefills the recipient and blocks focus on that
            // field. This runs before the radio listener is attached, so checking child 0 here
            // does not trigger the listener's clearing of edtPhoneUpayId. radioId is read by hand
            // so that isValid sees a mode.
            if (BaseActivity.friendsID != null && BaseActivity.friendsID != "0") {
                val radioButton: RadioButton = radioNumber.getChildAt(0) as RadioButton
                radioButton.isChecked = true
                radioId = radioNumber.checkedRadioButtonId
                edtPhoneUpayId.setText(BaseActivity.friendsID)
                edtPhoneUpayId.isFocusable = false
                val radioButton1: RadioButton = radioNumber.getChildAt(0) as RadioButton
                radioButton1.isChecked = true
                radioId = radioNumber.checkedRadioButtonId
            } else {


                // With no friend prefill, the first radio child is still checked, and the
                // recipient field is left empty and editable.
                val radioButton: RadioButton = radioNumber.getChildAt(0) as RadioButton
                radioButton.isChecked = true
                radioId = radioNumber.checkedRadioButtonId

                edtPhoneUpayId.text.clear()
                edtPhoneUpayId.setText("")
                edtPhoneUpayId.isFocusable = true
            }
        } catch (e: Exception) {
            // If the cast of the first child fails, control lands here. radioId can then stay 0,
            // and isValid keeps asking for a credential type.
            e.printStackTrace()
        }

        // Only relativeSecond is shown. onRequestComplete sets the same pair again after a QR
        // lookup.
        relativeOne.visibility = View.GONE
        relativeSecond.visibility = View.VISIBLE

        phone_book_icon.setOnClickListener(this)

        search_phone_book_icon.setOnClickListener(this)

        btnConfirm.setOnClickListener(this)

        edtPhoneUpayId.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        edt_search_upay_id.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs the adapter's Filter on every keystroke, against whichever adapter the
                // field holds at that moment.
                transferShowContactAdapter.filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })


        // Fires whenever the selection changes, whether the user taps or radioNumber.check is
        // called, and it is attached only after the initial selection above. Each recognised mode
        // clears both recipient fields, sets the hint, highlights the chosen button against the
        // other one and hides the search layout.
        radioNumber.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.coupons/*Upay Id*/ -> {

                    this.isUchatID = true
                    edt_search_upay_id.setText("")
                    edtPhoneUpayId.setText("")
                    val phoneNumberInput: TextInputLayout =
                        mView.findViewById(R.id.rdfragPhoneNumberInput)
                    phoneNumberInput.hint = ("Zapp ID")

                    if (versionNew < Build.VERSION_CODES.JELLY_BEAN) {
                        mView.findViewById<RadioButton>(R.id.coupons)
                            .setBackgroundDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.button_round_green_gradient_stamp
                                )
                            )
                        mView.findViewById<RadioButton>(R.id.deals)
                            .setBackgroundColor(Color.parseColor("#ffffff"))

                    } else {
                        mView.findViewById<RadioButton>(R.id.coupons)
                            .background = (ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.button_round_green_gradient_stamp
                        ))
                        mView.findViewById<RadioButton>(R.id.deals)
                            .setBackgroundColor(Color.parseColor("#ffffff"))

                    }
                    mView.findViewById<RadioButton>(R.id.coupons)
                        .setTextColor(Color.parseColor("#ffffff"))
                    mView.findViewById<RadioButton>(R.id.deals)
                        .setTextColor(Color.parseColor("#66004902"))

                    uchat_id_search_layout.visibility = View.GONE


                    // Stores the group's current selection, which isValid and both transfer calls
                    // use.
                    radioId = group.checkedRadioButtonId
                }
                R.id.deals/*Phone Number*/ -> {

                    this.isUchatID = false
                    // Clearing the recipient also runs its afterTextChanged watcher, which resets
                    // the field's border and recolors the confirm button.
                    edtPhoneUpayId.setText("")
                    edt_search_upay_id.setText("")
                    val phoneNumberInput: TextInputLayout =
                        mView.findViewById(R.id.rdfragPhoneNumberInput)
                    phoneNumberInput.hint = ("Phone Number")

                    if (versionNew < Build.VERSION_CODES.JELLY_BEAN) {
                        mView.findViewById<RadioButton>(R.id.deals)
                            .setBackgroundDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.button_round_green_gradient_stamp
                                )
                            )
                        mView.findViewById<RadioButton>(R.id.coupons)
                            .setBackgroundColor(Color.parseColor("#ffffff"))

                    } else {
                        mView.findViewById<RadioButton>(R.id.deals)
                            .background = (ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.button_round_green_gradient_stamp
                        ))
                        mView.findViewById<RadioButton>(R.id.coupons)
                            .setBackgroundColor(Color.parseColor("#ffffff"))

                    }
                    mView.findViewById<RadioButton>(R.id.deals)
                        .setTextColor(Color.parseColor("#ffffff"))
                    mView.findViewById<RadioButton>(R.id.coupons)
                        .setTextColor(Color.parseColor("#66004902"))

                    uchat_id_search_layout.visibility = View.GONE

                    radioId =  group.checkedRadioButtonId


                }
                else -> {
                }
            }
            // Sets the hint again from the coupons button's own state, so an id matched by neither
            // branch still ends with a hint that fits what is checked.
            if (mView.findViewById<RadioButton>(R.id.coupons).isChecked) {
                val phoneNumberInput: TextInputLayout =
                    mView.findViewById(R.id.rdfragPhoneNumberInput)
                phoneNumberInput.hint = ("Zapp ID")


            } else {
                val phoneNumberInput: TextInputLayout =
                    mView.findViewById(R.id.rdfragPhoneNumberInput)
                phoneNumberInput.hint = ("Phone Number")

            }

            // A fresh adapter is built so that it gets the new isUchatID. The old adapter, and any
            // filter applied to it, is dropped.
            transferShowContactAdapter =
                TransferShowContactAdapter(isUchatID, mAllContact, this)
            search_recyclerview.adapter = transferShowContactAdapter
            search_recyclerview.isNestedScrollingEnabled = true
        }


        // A pending QR result on BaseActivity triggers the user lookup. setVals then clears it, so
        // the lookup does not repeat on the next view creation.
        if (BaseActivity.qrCodeResult != null && BaseActivity.qrCodeResult != "") {
            setVals()

        }


        // The greeting cards are built last, after every view field above has been assigned.
        generateCNYGreetingsData()
    }

    /**
     * Fills mCNYGreetingsArrayList with four cards chosen by BaseActivity.SET_RAYA: "2" gives
     * codes rayagm5 to rayagm8, while "1" and any other value give rayagm1 to rayagm4. In every
     * set the card at index 3 is the free-text card, and onCNYTransferGreetingClick relies on that
     * position. All cards start unselected.
     */
    private fun generateCNYGreetingsData() {

        // Cleared first so that a second call does not append a second set of cards.
        mCNYGreetingsArrayList.clear()

        if(BaseActivity.SET_RAYA == "2"){
            // The loop with when simply appends indices 0 to 3 in order, and that list order is
            // the grid order.
            for (index in 0..3) {
                when (index) {
                    0 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Eid Mubarak"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm5"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_fifth_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_tuan_tuan_yuan_yuan
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }
                    1 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Selamat Hari Raya, Maaf Zahir & Batin"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm6"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_six_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_hao_yun_lai_lai
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }
                    2 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Happy Eid-Ul-Fitr"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm7"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_seven_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_others
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }
                    3 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Write your own message"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm8"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_eight_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_aldilfitri
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }

                    else -> {}
                }


            }


        }else if(BaseActivity.SET_RAYA == "1"){
            for (index in 0..3) {
                when (index) {
                    0 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Have a Blessed Ramadan"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm1"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_one_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_happy_niu_year
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }
                    1 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Ramadan Mubarak"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm2"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_two_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_dajidali
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }
                    2 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Selamat Berpuasa"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm3"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_third_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_huah_tat_lah
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }
                    3 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Write your own message"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm4"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_four_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_gong_hei_fat_choy
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }

                    else -> {}
                }
            }

        }else{
            for (index in 0..3) {
                when (index) {
                    0 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Have a Blessed Ramadan"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm1"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_one_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_happy_niu_year
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }
                    1 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Ramadan Mubarak"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm2"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_two_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_dajidali
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }
                    2 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Selamat Berpuasa"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm3"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_third_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_huah_tat_lah
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }
                    3 -> {
                        val rayaGreetingsMsgModelObject = RayaGreetingsMsgModel()
                        rayaGreetingsMsgModelObject.greeting_text = "Write your own message"
                        rayaGreetingsMsgModelObject.greeting_code = "rayagm4"
                        rayaGreetingsMsgModelObject.greeting_img = R.drawable.cny_four_greeting_rectangle
                        rayaGreetingsMsgModelObject.greeting_gif = R.drawable.gif_gong_hei_fat_choy
                        rayaGreetingsMsgModelObject.greeting_select = false
                        mCNYGreetingsArrayList.add(rayaGreetingsMsgModelObject)
                    }

                    else -> {}
                }


            }

        }

        // Two-column grid. setHasFixedSize is set to false before the adapter is attached and to
        // true after it, and nested scrolling is turned off.
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).setHasFixedSize(false)
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).layoutManager =
            GridLayoutManager(context, 2)
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).itemAnimator =
            DefaultItemAnimator()

        // The adapter gets the same list instance, so the greeting_select changes made in
        // onCNYTransferGreetingClick appear after notifyDataSetChanged.
        cnyTransferGreetingsListAdapter = RayaTransferGreetingsListAdapter(requireActivity(), mCNYGreetingsArrayList, this)
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).adapter =
            cnyTransferGreetingsListAdapter
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).setHasFixedSize(true)
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).isNestedScrollingEnabled =
            false

    }

    /**
     * The request code USER_DETAILS_FROM_QR makes onRequestComplete route the answer to its QR
     * branch. qrCodeResult is cleared as soon as the call is made, not when the answer arrives.
     */
    private fun setVals() {
        userQRCodeViewModel.callGetUserDetailsQRCodeWebservice(requireActivity(), BaseActivity.qrCodeResult, this, ServiceCallBack.USER_DETAILS_FROM_QR)
        BaseActivity.qrCodeResult = ""
    }

    private fun addFocusChange() {
        // On focus, the amount box gets the darker border and focus padding. On blur it goes back
        // to the lighter border if it is empty, or if the parsed value is zero or less, in which
        // case the text is also cleared. For example, "0.00" is cleared and "1,250.50" is kept.
        mView.findViewById<ATMEditText>(R.id.edtAmount)
            .onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            try {
                if (hasFocus) {
                    mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background =
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_dark_black
                        )
                    Utility.instance.setPaddingWhenFoucs(
                        requireActivity(),
                        mView.findViewById<TextInputLayout>(R.id.rdfragAmountInput)
                    )


                } else {
                    if (mView.findViewById<ATMEditText>(R.id.edtAmount).text.toString()
                            .trim() == ""
                    ) {
                        mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background =
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_black
                            )
                        Utility.instance.setPaddingWhenNotFoucs(
                            requireActivity(),
                            mView.findViewById<TextInputLayout>(R.id.rdfragAmountInput)
                        )
                    } else {
                        // Text that is not a number, such as "1.2.3", makes toFloat throw, and the
                        // catch below leaves the field as it is.
                        val amount =
                            mView.findViewById<ATMEditText>(R.id.edtAmount).text.toString()
                                .trim().replace(",", "").toFloat()
                        if (amount <= 0) {
                            mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background =
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_black
                                )
                            mView.findViewById<ATMEditText>(R.id.edtAmount).setText("")
                            Utility.instance.setPaddingWhenNotFoucs(
                                requireActivity(),
                                mView.findViewById<TextInputLayout>(R.id.rdfragAmountInput)
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Same pattern for the recipient: darker border on focus, and the lighter border with
        // normal padding on blur only when the field is empty.
        mView.findViewById<EditText>(R.id.edt_phone_upay_id).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                Utility.instance.setPaddingWhenFoucs(requireActivity(),
                    mView.findViewById<TextInputLayout>(R.id.rdfragPhoneNumberInput))

            } else {
                if (edtPhoneUpayId.text.toString() == "") {
                    mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                    Utility.instance.setPaddingWhenNotFoucs(requireActivity(),
                        mView.findViewById<TextInputLayout>(R.id.rdfragPhoneNumberInput))

                }
            }
        }
        // For the reference, the border drawable goes on the TextInputLayout itself rather than on
        // a wrapping ConstraintLayout.
        mView.findViewById<TextInputEditText>(R.id.edt_reference).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                mView.findViewById<TextInputLayout>(R.id.input_reference).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                Utility.instance.setPaddingWhenFoucs(requireActivity(),
                    mView.findViewById<TextInputLayout>(R.id.input_reference))

            } else {
                if (edtReference.text.toString().equals("")) {
                    mView.findViewById<TextInputLayout>(R.id.input_reference).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                    Utility.instance.setPaddingWhenNotFoucs(requireActivity(),
                        mView.findViewById<TextInputLayout>(R.id.input_reference))

                }
            }
        }

    }

    private fun addTextWatcher() {
        // Recolors the amount border on each change and refreshes the confirm button. For example,
        // "-5" parses to -5 and gets the lighter border, while "0" gets the darker one. Empty or
        // non-numeric text makes toFloat throw, so the catch skips both the border change and
        // setBtnClickable.
        mView.findViewById<ATMEditText>(R.id.edtAmount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                try {
                    val amount = edtAmount.text.toString().trim().replace(",", "").toFloat()
                    if (amount < 0) {
                        mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                    } else {
                        mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    }
                    setBtnClickable()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // Recipient watcher: empty text gets the lighter border and anything else the darker one,
        // then the confirm button is refreshed. The setText calls from the mode change, the
        // contact pick and the QR lookup all pass through here.
        mView.findViewById<EditText>(R.id.edt_phone_upay_id).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (edtPhoneUpayId.text.toString() == "") {
                    mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                } else {
                    mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                }
                setBtnClickable()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // Padding is saved and restored around each background change, because setting a
        // background drawable can replace the view's padding with the drawable's own padding.
        mView.findViewById<TextInputEditText>(R.id.edt_reference).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (edtReference.text.toString().equals("")) {
                    savePadding(mView.findViewById<TextInputLayout>(R.id.input_reference))
                    mView.findViewById<TextInputLayout>(R.id.input_reference).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                    setPadding(mView.findViewById<TextInputLayout>(R.id.input_reference))
                } else {
                    savePadding(mView.findViewById<TextInputLayout>(R.id.input_reference))
                    mView.findViewById<TextInputLayout>(R.id.input_reference).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    setPadding(mView.findViewById<TextInputLayout>(R.id.input_reference))
                }
                setBtnClickable()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    /**
     * Only changes how the confirm button looks. Its click listener stays attached in both states,
     * and a click re-runs isValid(true) before anything is sent.
     */
    fun setBtnClickable() {
        if (isValid(false)) {
            mView.findViewById<Button>(R.id.btn_confirm).setTextColor(ContextCompat.getColor(mContext, R.color.next_button_color))
            mView.findViewById<Button>(R.id.btn_confirm).background =
                (ContextCompat.getDrawable(mContext, R.drawable.button_round_green_gradient_stamp))

        } else {
            mView.findViewById<Button>(R.id.btn_confirm).setTextColor(ContextCompat.getColor(mContext, R.color.requestDetailFragNxtGrayColor))
            mView.findViewById<Button>(R.id.btn_confirm).background =
                (ContextCompat.getDrawable(mContext, R.drawable.button_round_grey_half_opacity))
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure, so at most one toast shows per call,
     * and only when flagShow is true. Only the amount is trimmed; the recipient and reference are
     * compared to the empty string as they are. Example: with radioId set, recipient "abc", amount
     * "  " and reference "Hi", the check fails at the amount step.
     */
    fun isValid(flagShow: Boolean): Boolean {
        var isvalid = false

        if (radioId == 0) {
            if (flagShow)
                Toast.makeText(mContext, "Please select credential type", Toast.LENGTH_SHORT).show()
        } else if (edtPhoneUpayId.text.toString() == "") {
            if (flagShow)
                Toast.makeText(mContext, "Please enter Phone Number or Zapp ID", Toast.LENGTH_SHORT).show()
        } else if (edtAmount.text.toString().trim() == "") {
            if (flagShow)
                Toast.makeText(mContext, "Please enter amount", Toast.LENGTH_SHORT).show()
        } else if (edtReference.text.toString() == "") {
            if (flagShow)
                Toast.makeText(mContext, "Please select on of these greeting card or enter message after select others card", Toast.LENGTH_SHORT).show()
        } else {
            isvalid = true
        }
        return isvalid
    }

    /**
     * Confirmation dialog that cannot be cancelled by tapping outside. Proceed starts the same
     * callTransferDetailsAPI call as the confirm button, with the current radioId; Back only
     * closes the dialog.
     */
    protected fun alertConfirm(getString: String) {
        AlertDialog.Builder(mContext)
            .setCancelable(false)
            .setTitle("Transfer fund")
            .setMessage(getString)
            .setPositiveButton("Proceed")
            { _, _ ->

                mUpayTransferFragmentMenuViewModel.callTransferDetailsAPI(
                    requireActivity(), radioId, this
                )

            }.setNegativeButton("Back")
            { di, id ->
                di.cancel()

            }.show()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCurrentItemChanged(
        viewHolder: GalleryAdapter.ViewHolder?,
        adapterPosition: Int
    ) {
        Log.d("","")
    }

    /**
     * Callback from the view model that this fragment passes itself to in callTransferDetailsAPI.
     * On true it starts the balance check, whose result comes back through onValidUserResponse;
     * false does nothing.
     */
    override fun onResponseValid(isValid: Boolean) {
        if (isValid == true) {
            Utility.instance.callShowBalanceMethod(requireActivity(),this)
        }
    }

    override fun onValidUserResponse(status: Boolean) {
        if(status){
            // A true balance result shows the success animation dialog, with this fragment as its
            // end listener; false does nothing.
            RayaTransferSuccessAnimationDialogView.getInstance().showTransferAnimationDialog(requireActivity(),"",this)
        }
    }

    /**
     * Both arguments are ignored. Every animation end calls the confirm API with the current
     * radioId, making this the last step of the chain started by the confirm button.
     */
    override fun onAnimationEnd(responseId: Boolean, transferResult: String) {
        mUpayTransferFragmentMenuViewModel.callTransferDetailsConfirmAPI(
            requireActivity(), radioId, this
        )
    }

    override fun onClick(view: View?) {

        when (view!!.id) {

            R.id.edt_phone_upay_id -> {
                mView.findViewById<EditText>(R.id.edt_phone_upay_id).requestFocus()
            }

            R.id.btn_confirm -> {
                if (isValid(true)) {

                    // The values go into shared BaseActivity statics, with commas removed from the
                    // amount; for example, "1,250.50" is stored as "1250.50".
                    BaseActivity.transferAmount = edtAmount.text.toString().trim().replace(",", "")
                    BaseActivity.transferUpayID = edtPhoneUpayId.text.toString()
                    BaseActivity.transferRef = edtReference.text.toString()

                    // A second emptiness check on the stored values, done after comma removal and
                    // before any request is made.
                    if(BaseActivity.transferAmount.length == 0 || BaseActivity.transferUpayID.length == 0 || BaseActivity.transferRef.length == 0){
                        BaseActivity.showToast(this.mContext,"Please fill in the required information")
                    }else{

                        // friendsID goes back to "0" after the request starts, so the next
                        // initView does not prefill the recipient again.
                        BaseActivity.coming_from  = "cny"
                        mUpayTransferFragmentMenuViewModel.callTransferDetailsAPI(requireActivity(), radioId, this)
                        BaseActivity.friendsID = "0"
                    }

                }
            }

            R.id.imageView2 -> {
                mView.findViewById<EditText>(R.id.edt_phone_upay_id).requestFocus()
            }

            R.id.phone_book_icon -> {
                // With an empty contact list, the tap does nothing.
                if(mAllContact.size > 0){
                    displayDialog()
                }
            }

            R.id.search_phone_book_icon -> {
                uchat_id_search_layout.visibility = View.GONE
            }


        }
    }

    /**
     * Builds a new full-screen dialog with a transparent window background on each call. It points
     * transferShowContactAdapter at a fresh adapter whose mode comes from the coupons button
     * state, and a contact tap comes back through onContactClick.
     */
    private fun displayDialog() {
        dialog = Dialog(mContext)
        dialog!!.setContentView(R.layout.dialog_view_contact_list) //your custom view.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        val reclycle_contact_list = dialog!!.findViewById<RecyclerView>(R.id.reclycle_contact_list)
        reclycle_contact_list.layoutManager = GridLayoutManager(mContext, 1)
        reclycle_contact_list.itemAnimator = DefaultItemAnimator()

        transferShowContactAdapter =
            TransferShowContactAdapter(mView.findViewById<RadioButton>(R.id.coupons).isChecked, mAllContact, this)
        reclycle_contact_list.adapter = transferShowContactAdapter

        val ic_close = dialog!!.findViewById<ImageView>(R.id.ic_close)
        val dialogContactListSearchBtn = dialog!!.findViewById<ImageView>(R.id.dialogContactListSearchBtn)
        val editText1 = dialog!!.findViewById<TextView>(R.id.textView111)

        // The header label follows the current mode. Tapping it, or the search button, opens the
        // search dialog on top of this one.
        if (mView.findViewById<RadioButton>(R.id.coupons).isChecked) {
            editText1.text = ("Zapp ID")

        } else {
            editText1.text = ("Phone Number")
        }

        editText1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                displaySearchDialog()

            }
        })

        dialogContactListSearchBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                displaySearchDialog()

            }
        })

        ic_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog!!.dismiss()
            }
        })
        dialog!!.show()
    }

    /**
     * Same setup as displayDialog, but with a second new adapter that replaces the field again.
     * After this the field no longer points at the list dialog's adapter.
     */
    private fun displaySearchDialog() {
        dialogSearch = Dialog(mContext)
        dialogSearch!!.setContentView(R.layout.dialog_view_contact_list_search) //your custom view.
        dialogSearch!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogSearch!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        val reclycle_contact_list = dialogSearch!!.findViewById<RecyclerView>(R.id.reclycle_contact_list)
        reclycle_contact_list!!.layoutManager = GridLayoutManager(mContext, 1)
        reclycle_contact_list!!.itemAnimator = DefaultItemAnimator()

        transferShowContactAdapter =
            TransferShowContactAdapter(mView.findViewById<RadioButton>(R.id.coupons).isChecked, mAllContact, this)
        reclycle_contact_list!!.adapter = transferShowContactAdapter

        val ic_close_search = dialogSearch!!.findViewById<ImageView>(R.id.ivBackBtn)
        val dialogContactListSearchCloseBtn = dialogSearch!!.findViewById<ImageView>(R.id.dialogContactListSearchCloseBtn)
        val editText1 = dialogSearch!!.findViewById<EditText>(R.id.textView111)

        if (mView.findViewById<RadioButton>(R.id.coupons).isChecked) {
            editText1.hint = ("Search Zapp ID")

        } else {
            editText1.hint = ("Search Phone Number")
        }

        editText1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Filters after each edit, using the whole field text.
            override fun afterTextChanged(s: Editable?) {
                transferShowContactAdapter.filter.filter(editText1.text);
            }
        })

        // Clears the search text
        dialogContactListSearchCloseBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Clearing the text runs the watcher above, so the filter is reapplied with empty
                // text.
                editText1.setText("")
            }
        })

        ic_close_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                dialogSearch!!.dismiss()
            }
        })

        dialogSearch!!.show()
    }


    /**
     * isuChatId_phone is ignored and the mode comes from the coupons button: when it is checked,
     * contactName goes into the recipient field, otherwise contactNumber. The recipient watcher
     * then refreshes the border and the confirm button. Both dialogs are closed if shown, so a
     * pick from the search dialog also closes the list dialog beneath it.
     */
    override fun onContactClick(
        isuChatId_phone: Boolean,
        contactNumber: String,
        contactName: String,
        position: Int
    ) {

        uchat_id_search_layout.visibility = View.GONE
        if (mView.findViewById<RadioButton>(R.id.coupons).isChecked) {
            edtPhoneUpayId.setText(contactName)

        } else {
            edtPhoneUpayId.setText(contactNumber)

        }

        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }

        if (dialogSearch != null) {
            if (dialogSearch!!.isShowing) {
                dialogSearch!!.dismiss()
            }
        }
    }

    /**
     * Call this before a background change whose padding must survive, and call setPadding after
     * that change on the same view.
     */
    fun savePadding(mViewTransfer: View) {
        pL = mViewTransfer.paddingLeft
        pT = mViewTransfer.paddingTop
        pR = mViewTransfer.paddingRight
        pB = mViewTransfer.paddingBottom

    }

    fun setPadding(mViewTransfer: View) {
        mViewTransfer.setPadding(pL, pT, pR, pB)
    }

    /**
     * Only USER_DETAILS_FROM_QR is handled; any other request code passes through the when and
     * nothing happens.
     */
    override fun onRequestComplete(response: Any, requestcode: Int) {
        when (requestcode) {
            ServiceCallBack.USER_DETAILS_FROM_QR -> {
                try {

                    // Expects data.username in the body; for {"data":{"username":" abc "}} the
                    // recipient becomes "abc". A missing key or a non-JSON body throws, and the
                    // catch leaves the form unchanged.
                    val data = JSONObject(response.toString())
                    val dataResult = data.getJSONObject("data")
                    val userNameFromScan = dataResult.getString("username").trim()

                    // The mode is set before the text because, if check changes the selection, the
                    // radio listener clears edtPhoneUpayId. The radio children and the recipient
                    // field are then disabled, so neither the mode nor the scanned user can be
                    // changed.
                    radioNumber.check(R.id.coupons)
                    val childCount = radioNumber.childCount
                    for (i in 0..childCount - 1) {
                        radioNumber.getChildAt(i).isEnabled = false
                    }
                    edtPhoneUpayId.setText(userNameFromScan)
                    edtPhoneUpayId.isEnabled = false
                    relativeOne.visibility = View.GONE
                    relativeSecond.visibility = View.VISIBLE


                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onRequestCancel(error: String, requestCode: Int) {

    }

    override fun onError(error: String, requestCode: Int) {

    }

    /**
     * Acts only when isCheck is true, storing the card's greeting_code in BaseActivity.greetings.
     * Position 3 is the free-text card: the reference is emptied and focused, the keyboard is
     * shown and the input is made visible, so isValid fails until text is typed. Any other
     * position hides the input and puts the card's greeting_text in the reference, which satisfies
     * isValid. Example: with SET_RAYA "2", position 0 stores "rayagm5".
     */
    override fun onCNYTransferGreetingClick(isCheck: Boolean, clickPosition: Int) {
       if(isCheck){
           val mList: RayaGreetingsMsgModel = mCNYGreetingsArrayList[clickPosition]
           BaseActivity.greetings = mList.greeting_code

           if(clickPosition == 3){
               mView.findViewById<TextInputEditText>(R.id.edt_reference).setText("")
               mView.findViewById<TextInputEditText>(R.id.edt_reference).requestFocus()
               val imm: InputMethodManager = BaseActivity.getActivecontext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
               imm.showSoftInput(mView.findViewById<TextInputEditText>(R.id.edt_reference), InputMethodManager.SHOW_IMPLICIT)
               mView.findViewById<TextInputLayout>(R.id.input_reference).visibility = View.VISIBLE
           }else{
               mView.findViewById<TextInputEditText>(R.id.edt_reference).setText("")
               mView.findViewById<TextInputLayout>(R.id.input_reference).visibility = View.GONE
               mView.findViewById<TextInputEditText>(R.id.edt_reference).setText(mList.greeting_text)
           }

           // Keeps exactly one card selected: the clicked card is set to true and all others to
           // false, then the grid is redrawn.
           for (i in 0..mCNYGreetingsArrayList.size - 1) {
               if (i == clickPosition) {
                   mCNYGreetingsArrayList[i].greeting_select = true
               } else {
                   mCNYGreetingsArrayList[i].greeting_select = false
               }
           }

           cnyTransferGreetingsListAdapter.notifyDataSetChanged()


       }
    }

    override fun onScroll(
        scrollPosition: Float,
        currentPosition: Int,
        newPosition: Int,
        currentHolder: GalleryAdapter.ViewHolder?,
        newCurrent: GalleryAdapter.ViewHolder?
    ) {
    }

}
