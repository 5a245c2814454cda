/*
 * Runs a festive-themed money transfer form: the user picks whether the recipient is an ID or a
 * phone number, fills in the recipient and an amount, and taps a greeting card whose text becomes
 * the hidden transfer reference. Text and focus listeners restyle each field and refresh the
 * confirm button after every edit, and a tap on confirm re-runs the same validation before copying
 * the values into static fields on BaseActivity. The transfer then moves through a chain of
 * callbacks that this fragment receives as listener: the details request, a balance or user check,
 * a success animation and finally the confirm request. Shared state lives in radioId, isUchatID,
 * the greeting list and BaseActivity statics such as friendsID and qrCodeResult. mContext must be
 * set in onAttach before any listener runs, and initView must finish before the watchers are
 * added.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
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

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.earthling.atminput.ATMEditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.ContactChatAcitivity
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.adapter.CNYTransferGreetingsListAdapter
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.dilog_view.CNYTransferSuccessAnimationDialogView
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.model.CNYGreetingsMsgModel
import com.pelneno.UChatPay.upay.fragment.upaytransfer.GalleryAdapter
import com.pelneno.UChatPay.upay.fragment.upaytransfer.TransferShowContactAdapter
import com.pelneno.UChatPay.upay.fragment.upaytransfer.UpayTransferFragmentMenuViewModel
import com.pelneno.UChatPay.upay.fragment.upaytransfer.viewmodel.UserQRCodeViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.Utility
import com.yarolegovich.discretescrollview.DiscreteScrollView

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_upay_transfer_cny.view.*

import org.json.JSONObject

/**
 * The fragment implements every listener interface it needs, so it can pass itself as the callback
 * to the contact adapter, the greeting adapter, the view model, the QR lookup service and the
 * success animation dialog. Each of those objects reports back through the overrides further down.
 */
class UpayTransferFragmentMenuViewCNY: Fragment(), DiscreteScrollView.ScrollListener<GalleryAdapter.ViewHolder> ,
    DiscreteScrollView.OnItemChangedListener<GalleryAdapter.ViewHolder>,
    UpayTransferFragmentMenuViewModel.OnResponseCompleted, Utility.GetUserValidationResponse,
    View.OnClickListener, TransferShowContactAdapter.OnClickContactNumber,ServiceCallBack,
    CNYTransferGreetingsListAdapter.OnCNYTransferGreetingList,
    CNYTransferSuccessAnimationDialogView.onTransferAnimationEnd {

    /**
     * Holds the id of the checked radio button, where 0 means none is checked. isValid rejects 0,
     * and the value is passed unchanged to both transfer API calls.
     */
    var radioId = 0
    /**
     * Holds the personalised greeting dialog. It is assigned only inside
     * personalisedGreetingPopup, and hideQuickView dismisses it.
     */
    lateinit var builder: Dialog
    lateinit var edtPhoneUpayId: EditText
    lateinit var edtAmount: ATMEditText
    lateinit var edtReference: EditText
    lateinit var mContext: Context
    /**
     * True while the ID option (R.id.coupons) is selected and false in phone mode. It is passed to
     * the contact adapter when the adapter is rebuilt in the radio listener.
     */
    var isUchatID = true
    lateinit var radioNumber: RadioGroup

    lateinit var mUpayTransferFragmentMenuViewModel: UpayTransferFragmentMenuViewModel
    internal lateinit var mView:View

    lateinit var txtTimer:TextView

    lateinit var relativeOne:RelativeLayout
    lateinit var relativeSecond:RelativeLayout

    /**
     * Padding saved by savePadding and put back by setPadding around background changes on the
     * reference layout, because setting a background drawable can replace a view's padding with
     * the drawable's own.
     */
    var pL = 0
    var pT = 0
    var pR = 0
    var pB = 0

    lateinit var btnConfirm:Button
    lateinit var phone_book_icon:ImageView
    lateinit var userQRCodeViewModel: UserQRCodeViewModel
    /**
     * After initView this refers to the list held in BaseActivityChat.contactObjectMain. Every
     * contact adapter and the phone book size check read from that shared list.
     */
    lateinit var mAllContact:ArrayList<ContactObject>

    /**
     * Holds the contact list dialog. It stays null until displayDialog creates it, and
     * onContactClick dismisses it if it is showing.
     */
    var dialog:Dialog? = null

    lateinit var uchat_id_search_layout: LinearLayout
    lateinit var search_phone_book_icon: ImageView
    lateinit var search_recyclerview: RecyclerView
    lateinit var edt_search_upay_id: EditText
    /**
     * Holds the contact search dialog, which is stacked on top of the contact list dialog. It
     * stays null until displaySearchDialog runs, and onContactClick dismisses it as well.
     */
    var dialogSearch:Dialog? = null

    /**
     * The radio listener, displayDialog and displaySearchDialog each replace this adapter. Every
     * filter call goes to whichever adapter was assigned most recently.
     */
    lateinit var transferShowContactAdapter: TransferShowContactAdapter

    lateinit var cnyTransferGreetingsListAdapter: CNYTransferGreetingsListAdapter
    /**
     * Greeting cards in display order. The click handler and the personalised popup treat the last
     * entry as the free-text card.
     */
    var mCNYGreetingsArrayList:ArrayList<CNYGreetingsMsgModel> = ArrayList()


    /**
     * Inflates the layout and builds the form before adding the watchers, because addTextWatcher
     * and addFocusChange read lateinit fields such as edtAmount and edtReference that initView
     * assigns.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_upay_transfer_cny,container,false)
        userQRCodeViewModel = UserQRCodeViewModel()
        initView()
        addTextWatcher()
        addFocusChange()
        return mView
    }

    /**
     * Binds the views and wires the contact search, recipient prefill, radio group, click targets,
     * pending QR lookup and greeting grid. Statements that check the radio group run before the
     * group's listener is registered, so they do not trigger its clearing and restyling.
     */
    fun initView(){
        mAllContact = ArrayList()
        mAllContact.clear()

        mCNYGreetingsArrayList.clear()

        // The contact adapters are built from this shared list, so they show whatever
        // BaseActivityChat currently holds.
        mAllContact=BaseActivityChat.contactObjectMain


        var italic = mView.findViewById<ImageView>(R.id.imageView2)
        relativeOne = mView.findViewById(R.id.relative_one)
        relativeSecond = mView.findViewById(R.id.relative_two)
        btnConfirm = mView.findViewById(R.id.btn_confirm)
        txtTimer = mView.findViewById(R.id.txt_timer)
        edtPhoneUpayId = mView.findViewById(R.id.edt_phone_upay_id)
        phone_book_icon = mView.findViewById(R.id.phone_book_icon)

        search_phone_book_icon = mView.findViewById(R.id.search_phone_book_icon)
        edt_search_upay_id = mView.findViewById(R.id.edt_search_upay_id)
        uchat_id_search_layout = mView.findViewById(R.id.uchat_id_search_layout)
        search_recyclerview = mView.findViewById(R.id.search_recyclerview)
        search_recyclerview.layoutManager = LinearLayoutManager(activity)
        search_recyclerview.itemAnimator = DefaultItemAnimator()

        // Called before the adapter below is created from mAllContact.
        ContactChatAcitivity.refreshContact()
        transferShowContactAdapter = TransferShowContactAdapter(isUchatID,mAllContact,this)
        search_recyclerview.adapter = transferShowContactAdapter
        ViewCompat.setNestedScrollingEnabled(search_recyclerview, true)


        edtAmount = mView.findViewById(R.id.edtAmount)

        // The toolbar belongs to the host activity, not to this fragment's layout. requireActivity
        // throws if the fragment is not attached.
        requireActivity().findViewById<Toolbar>(R.id.toolbar).apply {
            // Below API 16 only the older setBackgroundDrawable exists, because setBackground was
            // added in API 16. The same split is repeated wherever a background is set in the
            // radio listener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(ContextCompat.getDrawable(requireContext(),
                    R.drawable.tablayout_background_red_cny))
            } else {
                setBackground(ContextCompat.getDrawable(requireContext(),
                    R.drawable.tablayout_background_red_cny))
            }
        }

        (requireActivity() as PostMainActivity).setStatusBarGradiant(requireActivity(), "CNY_2022")






        // Whatever these settings produce, the amount watcher, the blur handler and the confirm
        // handler all strip commas before parsing or storing the amount.
        edtAmount.Delimiter = false
        edtAmount.Spacing = false
        edtAmount.Decimals = true


        edtReference = mView.findViewById(R.id.edt_reference)

        radioNumber =  mView.findViewById(R.id.radio_number)

        mUpayTransferFragmentMenuViewModel = UpayTransferFragmentMenuViewModel()

        // Both recipient inputs start empty each time the view is built.
        edt_search_upay_id.setText("")

        edtPhoneUpayId.setText("")

        // The hint starts in ID mode to match the first radio child, which is checked just below.
        mView.rdfragPhoneNumberInput.hint = "Zapp ID"
        uchat_id_search_layout.visibility = View.GONE

        try {
            // A friendsID other than null or "0" prefills the recipient and makes the field
            // non-focusable, so the prefilled value cannot be typed over. The confirm handler
            // writes "0" back after sending, so the next visit starts empty.
            if (BaseActivity.friendsID != null && BaseActivity.friendsID != "0") {
                (radioNumber.getChildAt(0) as RadioButton).isChecked = true
                radioId = radioNumber.checkedRadioButtonId
                edtPhoneUpayId.setText(BaseActivity.friendsID)
                edtPhoneUpayId.isFocusable = false
                (radioNumber.getChildAt(0) as RadioButton).isChecked = true
                radioId = radioNumber.checkedRadioButtonId
            } else {
                (radioNumber.getChildAt(0) as RadioButton).isChecked = true
                radioId = radioNumber.checkedRadioButtonId
                edtPhoneUpayId.text.clear()
                edtPhoneUpayId.setText("")
                edtPhoneUpayId.isFocusable = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // relativeSecond is the visible form section. onRequestComplete applies the same pair of
        // visibility values after a QR lookup.
        relativeOne.visibility = View.GONE
        relativeSecond.visibility = View.VISIBLE

        // All three clicks go to onClick, which branches on the view id.
        phone_book_icon.setOnClickListener(this)

        search_phone_book_icon.setOnClickListener(this)

        btnConfirm.setOnClickListener(this)

        edtPhoneUpayId.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        edt_search_upay_id.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filters the current contact adapter as the inline search text changes.
                transferShowContactAdapter.filter.filter(s)
            }

        })


        // i is the id of the newly checked button. Switching mode clears both recipient inputs, so
        // an ID cannot be sent as a phone number or the reverse. Clearing edtPhoneUpayId also
        // fires its watcher, which refreshes the confirm button.
        radioNumber.setOnCheckedChangeListener { group: RadioGroup, i: Int ->

            if (i == R.id.coupons) {
                isUchatID = true
                edt_search_upay_id.setText("")
                edtPhoneUpayId.setText("")
                mView.rdfragPhoneNumberInput.hint = "Zapp ID"
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mView.findViewById<RadioButton>(R.id.coupons).setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.button_round_red_gradient_cny))
                    mView.findViewById<RadioButton>(R.id.deals).setBackgroundColor(Color.parseColor("#ffffff"))
                } else {
                    mView.findViewById<RadioButton>(R.id.coupons).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.button_round_red_gradient_cny))
                    mView.findViewById<RadioButton>(R.id.deals).setBackgroundColor(Color.parseColor("#ffffff"))
                }
                // The selected button gets white text on the gradient background, and the other
                // button gets a muted text color on white.
                mView.findViewById<RadioButton>(R.id.coupons).setTextColor(Color.parseColor("#ffffff"))
                mView.findViewById<RadioButton>(R.id.deals).setTextColor(Color.parseColor("#66004902"))

                uchat_id_search_layout.visibility = View.GONE

                radioId = group.checkedRadioButtonId
            } else if (i == R.id.deals) {
                isUchatID = false
                edtPhoneUpayId.setText("")
                edt_search_upay_id.setText("")
                mView.rdfragPhoneNumberInput.hint = "Phone Number"
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mView.findViewById<RadioButton>(R.id.deals).setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.button_round_red_gradient_cny))
                    mView.findViewById<RadioButton>(R.id.coupons).setBackgroundColor(Color.parseColor("#ffffff"))
                } else {
                    mView.findViewById<RadioButton>(R.id.deals).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.button_round_red_gradient_cny))
                    mView.findViewById<RadioButton>(R.id.coupons).setBackgroundColor(Color.parseColor("#ffffff"))
                }
                mView.findViewById<RadioButton>(R.id.deals).setTextColor(Color.parseColor("#ffffff"))
                mView.findViewById<RadioButton>(R.id.coupons).setTextColor(Color.parseColor("#66004902"))

                uchat_id_search_layout.visibility = View.GONE

                radioId = group.checkedRadioButtonId
            }

            // The hint is chosen again from the actual checked state. For an id that matches
            // neither branch, such as -1 when the group is cleared, coupons is unchecked and the
            // hint becomes "Phone Number".
            if(mView.findViewById<RadioButton>(R.id.coupons).isChecked)
            {
                mView.rdfragPhoneNumberInput.hint = "Zapp ID"
            } else {
                mView.rdfragPhoneNumberInput.hint = "Phone Number"
            }

            // The adapter is rebuilt so the contact rows follow the new isUchatID value.
            transferShowContactAdapter = TransferShowContactAdapter(isUchatID,mAllContact,this)
            search_recyclerview.adapter = transferShowContactAdapter
            search_recyclerview.isNestedScrollingEnabled = true
        }

        // A QR code scanned elsewhere triggers a username lookup here. setVals empties
        // qrCodeResult, so the lookup runs once per scan.
        if (BaseActivity.qrCodeResult != null && BaseActivity.qrCodeResult != ""){
            setVals()
        }

        generateCNYGreetingsData()
    }

    /**
     * Fills the greeting list according to the static BaseActivity.SET_RAYA and then binds the
     * grid. "1" adds nothing, "2" adds six cards and any other value adds four. Indexes matter:
     * the click handler receives an adapter position and treats the last index (5 for six cards, 3
     * for four) as the personalised card.
     */
    private fun generateCNYGreetingsData(){
        mCNYGreetingsArrayList.clear()
        when(BaseActivity.SET_RAYA){
            "1" -> {
                // The loop body is empty, so for "1" the list stays empty and the grid shows no
                // cards.
                for(i in 0..5){
                }
            }
            "2" -> {
                for(i in 0..5){
                    // The when on the index appends the cards in a fixed order from 0 to 5, so
                    // each card's list position matches its case number.
                    when(i){
                        0 -> {
                            var m = CNYGreetingsMsgModel()
                            m.greeting_text = "Happy Chinese New Year!"
                            // The confirm flow does not send this code directly. A tap on the card
                            // copies it into BaseActivity.greetings.
                            m.greeting_code = "cnygm1"
                            m.greeting_img = R.drawable.img_cny_2022_e_angpao_static1
                            m.greeting_gif = R.drawable.gif_cny_2022_e_angpao1
                            m.img_gif_header = R.drawable.gif_cny_2022_header1
                            // Each card starts unselected. Only onCNYTransferGreetingClick and the
                            // personalised popup's Add button change this flag.
                            m.greeting_select = false
                            mCNYGreetingsArrayList.add(m)
                        }
                        1 -> {
                            var m = CNYGreetingsMsgModel()
                            m.greeting_text = "团团圆圆 (tuán tuán yuán yuan)"
                            m.greeting_code = "cnygm2"
                            m.greeting_img = R.drawable.img_cny_2022_e_angpao_static2
                            m.greeting_gif = R.drawable.gif_cny_2022_e_angpao2
                            m.img_gif_header = R.drawable.gif_cny_2022_header2
                            m.greeting_select = false
                            mCNYGreetingsArrayList.add(m)
                        }

                        2 -> {
                            var m = CNYGreetingsMsgModel()
                            m.greeting_text = "发大财 (fā dà cái）"
                            m.greeting_code = "cnygm3"
                            m.greeting_img = R.drawable.img_cny_2022_e_angpao_static3
                            m.greeting_gif = R.drawable.gif_cny_2022_e_angpao3
                            m.img_gif_header = R.drawable.gif_cny_2022_header3
                            m.greeting_select = false
                            mCNYGreetingsArrayList.add(m)
                        }

                        3 -> {
                            var m = CNYGreetingsMsgModel()
                            m.greeting_text = "新年快乐 （xīn nián kuaì lè）"
                            m.greeting_code = "cnygm4"
                            m.greeting_img = R.drawable.img_cny_2022_e_angpao_static4
                            m.greeting_gif = R.drawable.gif_cny_2022_e_angpao4
                            m.img_gif_header = R.drawable.gif_cny_2022_header4
                            m.greeting_select = false
                            mCNYGreetingsArrayList.add(m)
                        }

                        4 -> {
                            var m = CNYGreetingsMsgModel()
                            m.greeting_text = "心想事成（xīn xiǎng shì chéng）"
                            m.greeting_code = "cnygm5"
                            m.greeting_img = R.drawable.img_cny_2022_e_angpao_static5
                            m.greeting_gif = R.drawable.gif_cny_2022_e_angpao5
                            m.img_gif_header = R.drawable.gif_cny_2022_header5
                            m.greeting_select = false
                            mCNYGreetingsArrayList.add(m)
                        }

                        5 -> {
                            var m = CNYGreetingsMsgModel()
                            // As the last of the six, this card opens the free-text popup instead
                            // of copying greeting_text into the reference field.
                            m.greeting_text = "Personalised Greeting"
                            m.greeting_code = "cnygm6"
                            m.greeting_img = R.drawable.img_cny_2022_e_angpao_static6
                            m.greeting_gif = R.drawable.gif_cny_2022_e_angpao6
                            m.img_gif_header = R.drawable.gif_cny_2022_header6
                            m.greeting_select = false
                            mCNYGreetingsArrayList.add(m)
                        }
                    }
                }
            }
            else -> {
                for(i in 0..3){
                    when(i){
                        0 -> {
                            var m = CNYGreetingsMsgModel()
                            // The four cards in this set do not set img_gif_header, so the popup
                            // receives whatever default the model holds.
                            m.greeting_text = "Have a Blessed Ramadan"
                            m.greeting_code = "rayagm1"
                            m.greeting_img = R.drawable.cny_one_greeting_rectangle
                            m.greeting_gif = R.drawable.gif_happy_niu_year
                            m.greeting_select = false
                            mCNYGreetingsArrayList.add(m)
                        }
                        1 -> {
                            var m = CNYGreetingsMsgModel()
                            m.greeting_text = "Ramadan Mubarak"
                            m.greeting_code = "rayagm2"
                            m.greeting_img = R.drawable.cny_two_greeting_rectangle
                            m.greeting_gif = R.drawable.gif_dajidali
                            m.greeting_select = false
                            mCNYGreetingsArrayList.add(m)
                        }

                        2 -> {
                            var m = CNYGreetingsMsgModel()
                            m.greeting_text = "Selamat Berpuasa"
                            m.greeting_code = "CNYgm3"
                            m.greeting_img = R.drawable.cny_third_greeting_rectangle
                            m.greeting_gif = R.drawable.gif_huah_tat_lah
                            m.greeting_select = false
                            mCNYGreetingsArrayList.add(m)
                        }

                        3 -> {
                            var m = CNYGreetingsMsgModel()
                            // As the last of the four, this card is the free-text entry in this
                            // set.
                            m.greeting_text = "Write your own message"
                            m.greeting_code = "rayagm4"
                            m.greeting_img = R.drawable.cny_four_greeting_rectangle
                            m.greeting_gif = R.drawable.gif_gong_hei_fat_choy
                            m.greeting_select = false
                            mCNYGreetingsArrayList.add(m)
                        }
                    }
                }
            }
        }




        mView.recycler_filter_data.setHasFixedSize(false)
        // Three columns give two rows for either set: 3 + 3 for six cards, and 3 + 1 for four
        // cards.
        mView.recycler_filter_data.layoutManager = GridLayoutManager(context, 3)
        mView.recycler_filter_data.itemAnimator = DefaultItemAnimator()
        // The fragment is passed as listener, so taps on a card arrive in
        // onCNYTransferGreetingClick.
        cnyTransferGreetingsListAdapter = CNYTransferGreetingsListAdapter(requireActivity(), mCNYGreetingsArrayList,this)
        mView.recycler_filter_data.adapter = cnyTransferGreetingsListAdapter
        mView.recycler_filter_data.setHasFixedSize(true)
        // Nested scrolling is off, so the grid moves with the surrounding scroll view instead of
        // scrolling on its own.
        mView.recycler_filter_data.isNestedScrollingEnabled = false
    }

    /**
     * Sends the scanned QR text to the user lookup service tagged with USER_DETAILS_FROM_QR.
     * onRequestComplete matches on that same tag to fill the recipient. Emptying qrCodeResult
     * keeps the check in initView from repeating the lookup.
     */
    private fun setVals()
    {
        userQRCodeViewModel.callGetUserDetailsQRCodeWebservice(requireActivity(), BaseActivity.qrCodeResult,this,ServiceCallBack.USER_DETAILS_FROM_QR)
        BaseActivity.qrCodeResult = ""
    }

    /**
     * Gives each of the three fields a dark border and focus padding while focused. On losing
     * focus a field goes back to the light border and normal padding only if it is empty, so
     * filled fields stay highlighted. mContext must already be set by onAttach.
     */
    private fun addFocusChange(){
        mView.findViewById<ATMEditText>(R.id.edtAmount).setOnFocusChangeListener(object :
            View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, focus: Boolean) {
                try {
                    if (focus) {
                        mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount)
                            .setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_round_with_border_dark_black))

                        Utility.getInstance().setPaddingWhenFoucs(requireActivity(),mView.findViewById(R.id.rdfragAmountInput))
                    } else {

                        // On blur, an empty or all-space amount resets the styling. Otherwise
                        // commas are removed and the text is parsed: "0.00" gives 0.0, which is ≤
                        // 0, so the field is cleared; "1,250.50" gives 1250.5 and is kept. Text
                        // that is not numeric makes toFloat throw, and the catch leaves the field
                        // unchanged.
                        val str = mView.findViewById<ATMEditText>(R.id.edtAmount).text.toString()

                        //if edtAmount is empty then set default background

                        var isNull = false

                        if(str.trim().toString()=="")
                        {
                            isNull = true
                        }

                        if(isNull)
                        {
                            mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount)
                                .setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_round_with_border_black))
                            Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(),mView.findViewById(R.id.rdfragAmountInput))
                        }
                        else
                        {
                            if(mView.findViewById<ATMEditText>(R.id.edtAmount).text.toString().trim().toString().replace(",","").toFloat()<=0)
                            {
                                mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount)
                                    .setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_round_with_border_black))
                                // Clearing the text fires the amount watcher, which restyles the
                                // border and refreshes the confirm button.
                                mView.findViewById<ATMEditText>(R.id.edtAmount).setText("")
                                Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(),mView.findViewById(R.id.rdfragAmountInput))
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // The recipient field follows the same focus pattern, judged on the raw text without
        // trimming.
        mView.findViewById<EditText>(R.id.edt_phone_upay_id).setOnFocusChangeListener(object :
            View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, focus: Boolean) {

                if (focus) {
                    mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber)
                        .setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_round_with_border_dark_black))

                    Utility.getInstance().setPaddingWhenFoucs(requireActivity(),mView.findViewById(R.id.rdfragPhoneNumberInput))
                } else {

                    if(edtPhoneUpayId.text.toString()=="")
                    {
                        mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber)
                            .setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_round_with_border_black))

                        Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(),mView.findViewById(R.id.rdfragPhoneNumberInput))
                    }
                }
            }
        })

        // The reference field follows the same pattern. The greeting click handler hides its
        // layout, so this mainly applies when the field is shown.
        mView.findViewById<TextInputEditText>(R.id.edt_reference).setOnFocusChangeListener(object :
            View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, focus: Boolean) {

                if (focus) {
                    mView.findViewById<TextInputLayout>(R.id.input_reference)
                        .setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_round_with_border_dark_black))

                    Utility.getInstance().setPaddingWhenFoucs(requireActivity(),mView.findViewById(R.id.input_reference))
                } else {

                    if(edtReference.text.toString().equals(""))
                    {
                        mView.findViewById<TextInputLayout>(R.id.input_reference)
                            .setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_round_with_border_black))

                        Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(),mView.findViewById(R.id.input_reference))
                    }

                }
            }
        })
    }

    /**
     * Adds the watchers that restyle each field's border on every edit and then call
     * setBtnClickable, so the confirm button's look follows isValid(false).
     */
    private fun addTextWatcher(){

        mView.findViewById<ATMEditText>(R.id.edtAmount).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // Reads the field rather than s; both hold the same text. For example, "" or
                    // "-5" gives the light border and "12.50" the dark one; "0" also gets the dark
                    // border because only values below zero fail here. Text that is not numeric
                    // throws inside toFloat, the catch skips setBtnClickable, and the button keeps
                    // its previous look for that edit.
                    var str = edtAmount.text.toString()
                    if (str.trim().toString().replace(",", "").isEmpty() || str.trim().toString().replace(",", "").toFloat()<0) {

                        mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount)
                            .setBackground(ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_black))

                    }
                    else {

                        mView.findViewById<ConstraintLayout>(R.id.rdfragClAmount)
                            .setBackground(ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_dark_black))

                    }
                    setBtnClickable()
                }
                catch(e:java.lang.Exception)
                {
                    e.printStackTrace()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        mView.findViewById<EditText>(R.id.edt_phone_upay_id).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // An exact empty string gives the light border. Any other text, including spaces
                // only, gives the dark border.
                if(edtPhoneUpayId.text.toString()=="")
                {
                    mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber)
                        .setBackground(ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_black))
                }
                else {

                    mView.findViewById<ConstraintLayout>(R.id.rdfragClPhoneNumber)
                        .setBackground(ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_dark_black))

                }

                setBtnClickable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // This watcher also fires when a greeting card writes its text into the hidden reference
        // field, which is how picking a card can light up the confirm button.
        mView.findViewById<TextInputEditText>(R.id.edt_reference).addTextChangedListener(
            object : TextWatcher{
                override fun afterTextChanged(p0: Editable?) {
                    if (edtReference.text.toString().equals("")) {
                        // Padding is saved before setBackground and put back after it, so the new
                        // drawable does not change the layout's padding.
                        savePadding(mView.findViewById(R.id.input_reference))
                        mView.findViewById<TextInputLayout>(R.id.input_reference)
                            .setBackground(ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_black))
                        setPadding(mView.findViewById(R.id.input_reference))
                    } else {

                        savePadding(mView.findViewById(R.id.input_reference))
                        mView.findViewById<TextInputLayout>(R.id.input_reference)
                            .setBackground(ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_dark_black))
                        setPadding(mView.findViewById(R.id.input_reference))

                    }

                    setBtnClickable()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
    }

    /**
     * Only changes the button's colors. The button stays clickable either way, and onClick checks
     * again with isValid(true).
     */
    fun setBtnClickable(){
        if(isValid(false)){
            mView.findViewById<Button>(R.id.btn_confirm)
                .setTextColor(ContextCompat.getColor(mContext,R.color.cny_2022_btn_text_active))
            mView.findViewById<Button>(R.id.btn_confirm).setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_round_cny_2022_yellow))
        }
        else{
            mView.findViewById<Button>(R.id.btn_confirm)
                .setTextColor(ContextCompat.getColor(mContext,R.color.requestDetailFragNxtGrayColor))
            mView.findViewById<Button>(R.id.btn_confirm).setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_round_cny_2022_white_half_opacity))
        }
    }

    /**
     * Checks the fields in order: credential type, then recipient, then amount, then reference.
     * The first failure sets the result to false, and when flagShow is true only that message is
     * shown as a toast. The amount is compared as text, so only "" and the exact "0.00" fail here;
     * "0.0" passes this check.
     */
    fun isValid(flagShow: Boolean): Boolean{
        var flagValid = true;

        if (radioId == 0) {
            if (flagShow) {
                Toast.makeText(mContext, "Please select credential type", Toast.LENGTH_SHORT).show()
            }
            flagValid = false
        } else if (edtPhoneUpayId.text.toString().equals("")) {

            if (flagShow) {
                Toast.makeText(mContext, "Please enter Phone Number or Zapp ID", Toast.LENGTH_SHORT).show()
            }
            flagValid = false
        } else if (edtAmount.text.toString().trim().toString().equals("") || edtAmount.text.toString().trim().toString().equals("0.00")) {

            if (flagShow) {
                Toast.makeText(mContext, "Please enter amount", Toast.LENGTH_SHORT).show()
            }
            flagValid = false
        } else if (edtReference.text.toString().equals("")) {
            if (flagShow) {
                Toast.makeText(
                    mContext,
                    "Please select on of these greeting card or enter message after select others card",
                    Toast.LENGTH_SHORT
                ).show()
            }
            flagValid = false
        }

        return flagValid
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside; "Proceed" sends the transfer
     * details request with the current radioId, and "Back" only closes the dialog.
     */
    protected fun alertConfirm(getString: String) {
        AlertDialog.Builder(mContext)
            .setCancelable(false)
            .setTitle("Transfer fund").setMessage(getString).setPositiveButton(
                "Proceed",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        mUpayTransferFragmentMenuViewModel.callTransferDetailsAPI(requireActivity(),radioId,this@UpayTransferFragmentMenuViewCNY)
                    }
                }).setNegativeButton("Back",
                DialogInterface.OnClickListener { di, _ -> di.dismiss() }
            ).show()
    }


    /**
     * mContext is set here, and the fragment lifecycle calls onAttach before onCreateView, so the
     * listeners added in onCreateView can use it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onScroll(
        scrollPosition: Float,
        currentPosition: Int,
        newPosition: Int,
        currentHolder: GalleryAdapter.ViewHolder?,
        newCurrent: GalleryAdapter.ViewHolder?
    ) {
    }

    override fun onCurrentItemChanged(viewHolder: GalleryAdapter.ViewHolder?, adapterPosition: Int) {
        Log.d("","")
    }

    /**
     * Called after the transfer details request. A valid result starts the balance step with this
     * fragment as listener; the flow continues when a callback such as onValidUserResponse is
     * invoked.
     */
    override fun onResponseValid(flagValidUser: Boolean) {
        if (flagValidUser) {
            Utility.getInstance().callShowBalanceMethod(requireActivity(),this)
        }
    }

    /**
     * A valid user starts the success animation dialog. When the animation ends, the dialog calls
     * onAnimationEnd.
     */
    override fun onValidUserResponse(flagValidUser:Boolean) {
        if(flagValidUser){
            CNYTransferSuccessAnimationDialogView.getInstance().showTransferAnimationDialog(requireActivity(),"",this)
        }
    }

    /**
     * Sends the confirm request once the animation reports its end, whatever isEnd and
     * transferResult hold.
     */
    override fun onAnimationEnd(isEnd: Boolean, transferResult: String) {
        mUpayTransferFragmentMenuViewModel.callTransferDetailsConfirmAPI(requireActivity(), radioId, this)
    }

    override fun onClick(view:View?) {
        // The !! throws if a null view is passed in.
        when(view!!.id)
        {
            R.id.btn_confirm -> {
                // With flagShow true, a failed check shows its own toast and nothing is stored.
                if(isValid(true))
                {
                    // Commas are removed from the stored amount, so "1,000.00" is stored as
                    // "1000.00". The recipient and reference are stored exactly as typed.
                    BaseActivity.transferAmount = mView.findViewById<ATMEditText>(R.id.edtAmount)
                        .text.toString().trim().toString().replace(",","")
                    BaseActivity.transferUpayID = mView.findViewById<EditText>(R.id.edt_phone_upay_id).text.toString()
                    BaseActivity.transferRef = mView.findViewById<EditText>(R.id.edt_reference).text.toString()

                    // Checks the stored values again after trimming and comma removal.
                    if (BaseActivity.transferAmount.isEmpty() || BaseActivity.transferUpayID.isEmpty() || BaseActivity.transferRef.isEmpty())
                    {
                        BaseActivity.showToast(mContext, "Please fill in the required information")
                    } else {
                        // coming_from is set before the request starts. friendsID is reset to "0"
                        // afterwards, so the next initView does not prefill the same friend.
                        BaseActivity.coming_from ="cny"
                        mUpayTransferFragmentMenuViewModel.callTransferDetailsAPI(requireActivity(), radioId, this)
                        BaseActivity.friendsID = "0"
                    }
                }
            }

            R.id.phone_book_icon -> {
                // The phone book opens only when the shared contact list has at least one entry.
                if(mAllContact.size>0) {
                    displayDialog()
                }
            }

            R.id.edt_phone_upay_id -> {
                mView.findViewById<EditText>(R.id.edt_phone_upay_id).requestFocus()
            }

            R.id.rlTransferEtPhoneNumber -> {
                mView.findViewById<EditText>(R.id.edt_phone_upay_id).requestFocus()
            }

            R.id.search_phone_book_icon -> {
                // The inline search layout stays hidden; the dialogs handle contact search.
                uchat_id_search_layout.visibility = View.GONE
            }
        }

    }

    /**
     * Builds a new full-screen contact picker each time, with a transparent window, and replaces
     * the stored dialog reference. The picker's adapter follows the current ID or phone mode, and
     * both the title text and the search icon open the search dialog on top.
     */
    private fun displayDialog()
    {
        dialog = Dialog(mContext)
        dialog!!.setContentView(R.layout.dialog_view_contact_list)
        dialog!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent);
        dialog!!.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)


        val vrecycler = dialog!!.findViewById<View>(R.id.reclycle_contact_list) as RecyclerView
        vrecycler.setLayoutManager(GridLayoutManager(mContext, 1))
        vrecycler.setItemAnimator(DefaultItemAnimator())
        // Replacing the shared adapter means later filter calls, including those from the inline
        // search field, act on this dialog's list.
        transferShowContactAdapter = TransferShowContactAdapter(mView.findViewById<RadioButton>(R.id.coupons).isChecked,mAllContact,this)
        vrecycler.setAdapter(transferShowContactAdapter)

        val vicAdd = dialog!!.findViewById<View>(R.id.ic_close) as ImageView
        val vicAddSearch = dialog!!.findViewById<View>(R.id.dialogContactListSearchBtn) as ImageView
        val vtextHint = dialog!!.findViewById<TextView>(R.id.textView111) as TextView

        if(mView.findViewById<RadioButton>(R.id.coupons).isChecked)
        {
            vtextHint.setText("Zapp ID")
        } else
        {
            vtextHint.setText("Phone Number")
        }


        vtextHint.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                displaySearchDialog()
            }
        })

        vicAddSearch.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                displaySearchDialog()
            }
        })

        vicAdd.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog!!.dismiss()
            }
        })

        dialog!!.show()
    }

    /**
     * Builds a full-screen search dialog with its own adapter over the same contacts. The adapter
     * is filtered as the user types, and choosing a contact arrives in onContactClick, which
     * closes both this dialog and the list beneath it.
     */
    private fun displaySearchDialog()
    {
        dialogSearch = Dialog(mContext)
        dialogSearch!!.setContentView(R.layout.dialog_view_contact_list_search)
        dialogSearch!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent);
        dialogSearch!!.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val vrecycler = dialogSearch!!.findViewById<View>(R.id.reclycle_contact_list) as RecyclerView
        vrecycler.setLayoutManager(GridLayoutManager(mContext, 1))
        vrecycler.setItemAnimator(DefaultItemAnimator())
        transferShowContactAdapter = TransferShowContactAdapter(mView.findViewById<RadioButton>(R.id.coupons).isChecked,mAllContact,this)
        vrecycler.setAdapter(transferShowContactAdapter)

        val vicDone = dialogSearch!!.findViewById<View>(R.id.ivBackBtn) as ImageView
        val vicAddSearch = dialogSearch!!.findViewById<View>(R.id.dialogContactListSearchCloseBtn) as ImageView
        val edt_search= dialogSearch!!.findViewById<EditText>(R.id.textView111) as EditText

        if(mView.findViewById<RadioButton>(R.id.coupons).isChecked)
        {
            edt_search.setHint("Search Zapp ID")
        }
        else
        {
            edt_search.setHint("Search Phone Number")
        }

        edt_search.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?)
            {
                // Filters by the whole current text after each change, so pasting text or deleting
                // characters gives the same result as typing them.
                transferShowContactAdapter.filter.filter(edt_search.text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
            {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
            {

            }
        })

        // clears the search text
        vicAddSearch.setOnClickListener(View.OnClickListener { edt_search.setText("") })

        vicDone.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialogSearch!!.dismiss()
            }

        })

        dialogSearch!!.show()
    }

    /**
     * The mode comes from the coupons button rather than the isUchatID argument: ID mode fills in
     * contactName and phone mode fills in contactNumber. Setting the text fires the recipient
     * watcher, which refreshes the confirm button. Both dialogs are then closed if they are
     * showing.
     */
    override fun onContactClick(isUchatID: Boolean, contactNumber: String, contactName: String, position : Int)
    {
        uchat_id_search_layout.visibility = View.GONE
        if( mView.findViewById<RadioButton>(R.id.coupons).isChecked)
        {
            edtPhoneUpayId.setText(contactName)
        }
        else
        {
            edtPhoneUpayId.setText(contactNumber)
        }

        if(dialog != null )
        {
            if (dialog!!.isShowing())
            {
                dialog!!.dismiss()
            }
        }

        if(dialogSearch != null )
        {
            if (dialogSearch!!.isShowing())
            {
                dialogSearch!!.dismiss()
            }
        }
    }

    /**
     * Must be called before setPadding; otherwise setPadding puts back stale or zero values.
     */
    fun savePadding(mViewTransfer: View)
    {
        pL = mViewTransfer.paddingLeft
        pT = mViewTransfer.paddingTop
        pR = mViewTransfer.paddingRight
        pB = mViewTransfer.paddingBottom
    }

    fun setPadding(mViewTransfer: View)
    {
        mViewTransfer.setPadding(pL, pT, pR, pB)
    }

    /**
     * Only the QR lookup response is handled. It reads data.username, switches to ID mode and
     * locks the form on that user. A parse failure prints the trace and leaves the form unchanged.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if(apiNumber == ServiceCallBack.USER_DETAILS_FROM_QR)
        {
            try {
                var jsonObjectMain = JSONObject(result.toString())
                var jsonObject = jsonObjectMain.getJSONObject("data")
                var username = jsonObject.getString("username")
                username = username.trim().toString()

                // Checking coupons runs the radio listener, which clears edtPhoneUpayId. The
                // username therefore has to be set after this call, or the listener would wipe it.
                radioNumber.check(R.id.coupons)
                for(i in 0 until radioNumber.getChildCount())
                {
                    // Disabling every radio child keeps the user from switching to phone mode and
                    // clearing the scanned recipient.
                    radioNumber.getChildAt(i).setEnabled(false)
                }
                edtPhoneUpayId.setText(username)
                edtPhoneUpayId.setEnabled(false)

                relativeOne.visibility = View.GONE
                relativeSecond.visibility = View.VISIBLE

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Taps with flowMaster false are ignored. Otherwise the card's code goes to
     * BaseActivity.greetings, the reference field is filled, and exactly one card is marked
     * selected before the grid is redrawn.
     */
    override fun onCNYTransferGreetingClick(flowMaster: Boolean, position: Int) {
        if(flowMaster){
            var mcnygreetings = mCNYGreetingsArrayList[position]
            BaseActivity.greetings = mcnygreetings.greeting_code

            // The last card puts any text saved on an earlier visit into the reference field and
            // opens the free-text popup with it. Other cards copy their fixed text into the
            // reference field, which stays hidden.
            if(position == mCNYGreetingsArrayList.size-1){
                mView.findViewById<TextInputEditText>(R.id.edt_reference).setText(mcnygreetings.personalised_greeting_text)
                personalisedGreetingPopup(requireActivity(),mcnygreetings.greeting_gif,mcnygreetings.img_gif_header,mcnygreetings.personalised_greeting_text,"")
            }else{
                // The field is cleared before the card text is set. Both changes fire the
                // reference watcher, so the confirm button ends up showing the state for the card
                // text.
                mView.findViewById<TextInputEditText>(R.id.edt_reference).setText("")
                // The hidden reference text still counts in isValid and is what the confirm
                // handler stores.
                mView.findViewById<TextInputLayout>(R.id.input_reference).visibility = View.GONE
                mView.findViewById<TextInputEditText>(R.id.edt_reference).setText(mcnygreetings.greeting_text)
            }


            // Marks only the tapped position as selected. For example, tapping index 2 after index
            // 0 leaves only index 2 true.
            for (i in 0 until mCNYGreetingsArrayList.size){
                if(i == position){
                    mCNYGreetingsArrayList[i].greeting_select = true
                }else{
                    mCNYGreetingsArrayList[i].greeting_select = false
                }
            }
            cnyTransferGreetingsListAdapter.notifyDataSetChanged()
        }
    }


    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }


    /**
     * Shows a full-screen dialog with the card's image and header, an editor prefilled with
     * greetingText and a live character count. Add saves the text into the last card and into the
     * reference field, then closes the dialog. An ACTION_UP reaching the root view closes it
     * without saving.
     */
    fun personalisedGreetingPopup(mActivity: Activity,imagePath:Int,headerPath:Int,greetingText:String,userName:String){
        try {
            var custom_data= mActivity.getLayoutInflater()
                .inflate(R.layout.item_list_of_cny_transfer_greetings_personalised_view_2022,null)
            var img_caategory_img= custom_data.findViewById<ImageView>(R.id.img_caategory_img)
            var img_caategory_img_header= custom_data.findViewById<ImageView>(R.id.img_caategory_img_header)

            var txt_category_name= custom_data.findViewById<TextView>(R.id.txt_category_name)

            var btn_add= custom_data.findViewById<Button>(R.id.btn_add)
            var et_greeting_txt= custom_data.findViewById<EditText>(R.id.et_greeting_txt)
            var tv_greeting_txt_length= custom_data.findViewById<TextView>(R.id.tv_greeting_txt_length)

            // RoundedCorners takes the corner radius in pixels.
            Glide.with(mActivity)
                .load(imagePath)
                .apply(RequestOptions().transform(RoundedCorners(10)))
                .into(img_caategory_img)
            Glide.with(mActivity)
                .load(headerPath)
                .into(img_caategory_img_header)

            custom_data.setOnTouchListener(object:View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when(event!!.actionMasked){
                        MotionEvent.ACTION_DOWN->{
                        }
                        MotionEvent.ACTION_MOVE->{
                        }
                        MotionEvent.ACTION_UP->{
                            hideQuickView()
                        }
                    }
                    // Returning false leaves the event for the view's own handling; the listener
                    // only adds the dismiss on ACTION_UP.
                    return false
                }

            })
            btn_add.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    // The text is saved to the last card before the empty check, so reopening the
                    // card shows it again. Empty text also clears that card's selection and
                    // empties the reference, so isValid then fails on the reference check until a
                    // card is chosen again.
                    mCNYGreetingsArrayList[mCNYGreetingsArrayList.size-1].personalised_greeting_text = et_greeting_txt.text.toString()
                    if(et_greeting_txt.text.length == 0){
                        mCNYGreetingsArrayList[mCNYGreetingsArrayList.size-1].greeting_select = false
                        cnyTransferGreetingsListAdapter.notifyDataSetChanged()
                    }
                    mView.findViewById<TextInputEditText>(R.id.edt_reference).setText(et_greeting_txt.text.toString())
                    mView.findViewById<TextInputLayout>(R.id.input_reference).visibility = View.GONE
                    hideQuickView()
                }

            })

            // shows the current length of the greeting text
            et_greeting_txt.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    tv_greeting_txt_length.text = (s?.length ?: 0).toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            // The text is set after the counter watcher is added, so the counter shows the
            // starting length at once, for example 5 for "Hello". The cursor is then moved to the
            // end.
            et_greeting_txt.setText(greetingText)
            et_greeting_txt.setSelection(et_greeting_txt.length())
            // A new dialog is made on every call, and builder is replaced, so hideQuickView
            // dismisses the most recent one.
            builder =  Dialog(mActivity)
            // requestWindowFeature has to run before setContentView, as Android requires for
            // window features.
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
            builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            builder.setContentView(custom_data)
            builder.window!!.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT
                , android.view.WindowManager.LayoutParams.MATCH_PARENT)
            builder.show()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * If builder was never assigned, reading the lateinit throws
     * UninitializedPropertyAccessException; the catch prints the trace and nothing is dismissed.
     */
    fun hideQuickView(){
        try {
            if(builder != null){
                builder.dismiss()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
