/*
 * Shows a two-column grid of four greeting cards, lets the user pick one, and shares a link for
 * the chosen card through the system share sheet. generateCNYGreetingsData builds the card list
 * and hands it to CNYTransferGreetingsListAdapter, which calls back into
 * onCNYTransferGreetingClick with the tapped position. That callback stores the card's code in
 * greetingsCode and fills or clears the message field. The field's text watcher restyles the field
 * and the confirm button, and onClick turns greetingsCode, plus the typed text for the
 * custom-message cards, into the shared link. mContext comes from onAttach and mView from
 * onCreateView, and every other method relies on both being set.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.adapter.CNYTransferGreetingsListAdapter
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.model.CNYGreetingsMsgModel
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import java.util.ArrayList

/**
 * Fragment that listens both for card taps from the adapter and for the confirm button, so both
 * kinds of tap land here and share greetingsCode and the message field.
 */
class SendECardCNYTransferFragmentView : Fragment , CNYTransferGreetingsListAdapter.OnCNYTransferGreetingList , View.OnClickListener {

    /**
     * Set in onAttach and used to load drawables, colours and toasts, so any callback that reads
     * it must run after attachment.
     */
    lateinit var mContext: Context

    /**
     * Root view inflated in onCreateView; every findViewById lookup goes through it, so no method
     * here may run before onCreateView.
     */
    lateinit var mView: View

    /**
     * Padding of the message input layout, captured by savePadding and reapplied by setPadding
     * around each background change in the text watcher; all four values are overwritten on every
     * save.
     */
    var pL = 0
    var pT = 0
    var pR = 0
    var pB = 0

    lateinit var cnyTransferGreetingsListAdapter: CNYTransferGreetingsListAdapter
    /**
     * Backs the grid; the adapter is given this same list, so changes to greeting_select made here
     * show up after notifyDataSetChanged. Position 3 is the write-your-own-message card in each
     * greeting set.
     */
    var mCNYGreetingsArrayList: ArrayList<CNYGreetingsMsgModel> = ArrayList()

    /**
     * Public no-argument constructor, which the Fragment framework needs to recreate the fragment.
     */
    constructor() {}

    /**
     * Code of the currently picked card; while it is empty no card has been picked and onClick
     * shares nothing.
     */
    var greetingsCode : String = ""

    /**
     * Inflates the layout and wires it up through initView before returning, so mView is set for
     * all later callbacks.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_send_e_card_raya_transfer_view, container, false)
        initView()
        return mView

    }

    /**
     * Resets state on each view creation: it clears the list, attaches the field listeners,
     * rebuilds the grid and clears any earlier pick. greetingsCode is reset after the grid is
     * built, so a previous choice never survives a view recreation.
     */
    fun initView(){

        mCNYGreetingsArrayList.clear()

        addFocusChange()
        addTextWatcher()
        generateCNYGreetingsData()

        greetingsCode = ""

        mView.findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)

    }


    /**
     * Fills the list with four cards for the current set and attaches a fresh adapter. Each card
     * starts unselected. The greeting_code values ending in 1 to 4 belong to the first set and
     * those ending in 5 to 8 to the second. In each set the fourth card is the one that onClick
     * turns into a link carrying the typed message.
     */
    private fun generateCNYGreetingsData() {

        mCNYGreetingsArrayList.clear()
        // SET_RAYA picks the greeting set; anything other than "2" falls back to the first set
        when (BaseActivity.SET_RAYA) {
            "1" -> {
                // Builds the cards by index so their order in the grid is fixed: index 3 must stay
                // the custom-message card, since onCNYTransferGreetingClick checks for pos == 3.
                for (i in 0 until 4) {
                    when (i) {
                        0 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Have a Blessed Ramadan"
                            model.greeting_code = "rayagm1"
                            model.greeting_img = R.drawable.cny_one_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_happy_niu_year
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }
                        1 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Ramadan Mubarak"
                            model.greeting_code = "rayagm2"
                            model.greeting_img = R.drawable.cny_two_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_dajidali
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }
                        2 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Selamat Berpuasa"
                            model.greeting_code = "rayagm3"
                            model.greeting_img = R.drawable.cny_third_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_huah_tat_lah
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }
                        3 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Write your own message"
                            model.greeting_code = "rayagm4"
                            model.greeting_img = R.drawable.cny_four_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_gong_hei_fat_choy
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }
                    }
                }
            }
            "2" -> {
                for (i in 0 until 4) {
                    when (i) {
                        0 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Eid Mubarak"
                            model.greeting_code = "rayagm5"
                            model.greeting_img = R.drawable.cny_fifth_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_tuan_tuan_yuan_yuan
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }
                        1 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Selamat Hari Raya, Maaf Zahir & Batin"
                            model.greeting_code = "rayagm6"
                            model.greeting_img = R.drawable.cny_six_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_hao_yun_lai_lai
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }
                        2 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Happy Eid-Ul-Fitr"
                            model.greeting_code = "rayagm7"
                            model.greeting_img = R.drawable.cny_seven_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_others
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }
                        3 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Write your own message"
                            model.greeting_code = "rayagm8"
                            model.greeting_img = R.drawable.cny_eight_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_aldilfitri
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }

                    }

                }
            }
            else -> {
                for (i in 0 until 4) {
                    when (i) {
                        0 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Have a Blessed Ramadan"
                            model.greeting_code = "rayagm1"
                            model.greeting_img = R.drawable.cny_one_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_happy_niu_year
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }
                        1 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Ramadan Mubarak"
                            model.greeting_code = "rayagm2"
                            model.greeting_img = R.drawable.cny_two_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_dajidali
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }
                        2 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Selamat Berpuasa"
                            model.greeting_code = "rayagm3"
                            model.greeting_img = R.drawable.cny_third_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_huah_tat_lah
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }
                        3 -> {
                            val model = CNYGreetingsMsgModel()
                            model.greeting_text = "Write your own message"
                            model.greeting_code = "rayagm4"
                            model.greeting_img = R.drawable.cny_four_greeting_rectangle
                            model.greeting_gif = R.drawable.gif_gong_hei_fat_choy
                            model.greeting_select = false
                            mCNYGreetingsArrayList.add(model)
                        }
                    }
                }
            }
        }

        // Two columns holding four items give a 2-by-2 grid. Nested scrolling is turned off so the
        // grid moves with its parent instead of scrolling on its own.
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).setHasFixedSize(false)
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).setLayoutManager(GridLayoutManager(context, 2))
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).setItemAnimator(DefaultItemAnimator())

        // Passes this fragment as the listener, so taps in the grid call
        // onCNYTransferGreetingClick.
        cnyTransferGreetingsListAdapter = CNYTransferGreetingsListAdapter(requireActivity(), mCNYGreetingsArrayList,this)
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).setAdapter(cnyTransferGreetingsListAdapter)
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).setHasFixedSize(true)
        mView.findViewById<RecyclerView>(R.id.recycler_filter_data).setNestedScrollingEnabled(false)


    }

    /**
     * Stores the context before onCreateView runs; the drawable and colour lookups below depend on
     * it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context

    }

    /**
     * Darkens the message field's border while it has focus. On losing focus it goes back to the
     * light border only when the field is empty, so a field holding text keeps the dark style.
     */
    private fun addFocusChange() {

        mView.findViewById<TextInputEditText>(R.id.edt_reference).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    mView.findViewById<TextInputLayout>(R.id.input_reference).setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black))
                    // The Utility padding helpers adjust the layout's padding to match the focused
                    // and unfocused borders.
                    Utility.getInstance().setPaddingWhenFoucs(requireActivity(), mView.findViewById<TextInputLayout>(R.id.input_reference))
                } else {
                    if (mView.findViewById<TextInputEditText>(R.id.edt_reference).getText().toString() + "" == "") {
                        mView.findViewById<TextInputLayout>(R.id.input_reference).setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black))
                        Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(), mView.findViewById<TextInputLayout>(R.id.input_reference))

                    }
                }

            }

        }
        )

    }

    /**
     * Restyles the message field after each edit and then refreshes the confirm button's look.
     * Empty text gets the light border and any text gets the dark one.
     */
    private fun addTextWatcher() {

        mView.findViewById<TextInputEditText>(R.id.edt_reference).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (mView.findViewById<TextInputEditText>(R.id.edt_reference).getText().toString() + "" == "") {
                    // setBackground can replace a view's padding with the new drawable's padding,
                    // so the current padding is saved first and put back right after.
                    savePadding(mView.findViewById<TextInputLayout>(R.id.input_reference))
                    mView.findViewById<TextInputLayout>(R.id.input_reference).setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black))
                    setPadding(mView.findViewById<TextInputLayout>(R.id.input_reference))

                } else {
                    savePadding(mView.findViewById<TextInputLayout>(R.id.input_reference))
                    mView.findViewById<TextInputLayout>(R.id.input_reference).setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black))
                    setPadding(mView.findViewById<TextInputLayout>(R.id.input_reference))
                }

                // Runs on every text change, including the setText calls in
                // onCNYTransferGreetingClick, so picking a preset card also updates the button.
                setBtnClickable()

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

    }

    /**
     * Checks only that the message field is not empty. Preset cards pass because their text is put
     * into the field when they are picked, while the custom card needs the user to type something.
     * flagShow decides whether a toast explains the failure.
     */
    fun isValid(flagShow: Boolean): Boolean {
        var isValid: Boolean = true
        if (mView.findViewById<TextInputEditText>(R.id.edt_reference).getText().toString() + "" == "") {
            if (flagShow) {
                Toast.makeText(mContext, "Please select on of these greeting card or enter message after select others card" , Toast.LENGTH_SHORT).show()

            }
            isValid = false
        }
        return isValid
    }

    /**
     * Only changes the button's colours. The click listener stays attached either way, and onClick
     * repeats the check with isValid(true).
     */
    fun setBtnClickable() {

        if (isValid(false)) {
            mView.findViewById<Button>(R.id.btn_confirm).setTextColor(ContextCompat.getColor(mContext, R.color.next_button_color));
            mView.findViewById<Button>(R.id.btn_confirm).setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_round_green_gradient_stamp))
        } else {
            mView.findViewById<Button>(R.id.btn_confirm).setTextColor(ContextCompat.getColor(mContext, R.color.requestDetailFragNxtGrayColor));
            mView.findViewById<Button>(R.id.btn_confirm).setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_round_grey_half_opacity));
        }

    }

    /**
     * On the confirm button, builds a link for the picked card and opens the share chooser with it
     * as plain text. For example, with the fourth card of the second set picked and the message
     * "Hi there", Uri.encode yields "Hi%20there", which is appended as the msg query value.
     */
    override fun onClick(v: View?) {

        when (v!!.getId()) {
            R.id.btn_confirm -> {

                if (isValid(true)) {

                    var getUrl = ""

                    // Nothing is shared until a card has been picked.
                    if (greetingsCode != "") {

                        // The picked code is compared against the AppConstants codes in turn. Only
                        // the two custom-message codes add the typed text, percent-encoded by
                        // Uri.encode so spaces and symbols survive in the query.
                        if (greetingsCode == AppConstants.rayagm1) {
                            getUrl = "https://cards.example/card-1"
                        } else if (greetingsCode == AppConstants.rayagm2) {
                            getUrl = "https://cards.example/card-2"
                        } else if (greetingsCode == AppConstants.rayagm3) {
                            getUrl = "https://cards.example/card-3"
                        } else if (greetingsCode == AppConstants.rayagm4) {
                            getUrl = "https://cards.example/card-4?msg=" + Uri.encode(mView.findViewById<TextInputEditText>(R.id.edt_reference).getText().toString())
                        } else if (greetingsCode == AppConstants.rayagm5) {
                            getUrl = "https://cards.example/card-5"
                        } else if (greetingsCode == AppConstants.rayagm6) {
                            getUrl = "https://cards.example/card-6"
                        } else if (greetingsCode == AppConstants.rayagm7) {
                            getUrl = "https://cards.example/card-7"
                        } else if (greetingsCode == AppConstants.rayagm8){
                            getUrl = "https://cards.example/card-8?msg=" + Uri.encode(mView.findViewById<TextInputEditText>(R.id.edt_reference).getText().toString())

                        }


                        // ShareCompat builds a plain-text send intent from the activity, and
                        // wrapping it in a chooser lets the user choose the target app each time.
                        val shareIntent: ShareCompat.IntentBuilder = ShareCompat.IntentBuilder.from(requireActivity())
                                .setType("text/plain")
                                .setText(getUrl)

                        val intent = shareIntent.createChooserIntent()
                        startActivity(intent)
                    }

                }

            }

        }

    }

    /**
     * Adapter callback for a tapped card; a false flag is ignored. The tapped card's code becomes
     * greetingsCode, the message field is set up for that card, and then exactly one card is
     * marked selected.
     */
    override fun onCNYTransferGreetingClick(flag: Boolean, pos: Int) {
        if (flag) {

            var model: CNYGreetingsMsgModel = mCNYGreetingsArrayList.get(pos)

            greetingsCode = model.greeting_code
            // Position 3 is the custom-message card: the field is cleared and shown with focus and
            // the soft keyboard, so the button stays grey until the user types.
            if (pos == 3) {
                mView.findViewById<TextInputEditText>(R.id.edt_reference).setText("")
                mView.findViewById<TextInputEditText>(R.id.edt_reference).requestFocus();

                // The input method service is taken from BaseActivity's active context.
                val imm: InputMethodManager = BaseActivity.getActivecontext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;

                imm.showSoftInput(mView.findViewById<TextInputEditText>(R.id.edt_reference), InputMethodManager.SHOW_IMPLICIT);
                mView.findViewById<TextInputLayout>(R.id.input_reference).setVisibility(View.VISIBLE)
                mView.findViewById<ConstraintLayout>(R.id.layout_ecard_msg).setVisibility(View.VISIBLE)

            } else {

                // For a preset card the field is cleared, hidden, then filled with the card's
                // text. Each setText fires the text watcher, so the final non-empty text leaves
                // isValid true and the button styled as enabled.
                mView.findViewById<TextInputEditText>(R.id.edt_reference).setText("")
                mView.findViewById<TextInputLayout>(R.id.input_reference).setVisibility(View.GONE)
                mView.findViewById<ConstraintLayout>(R.id.layout_ecard_msg).setVisibility(View.GONE)
                mView.findViewById<TextInputEditText>(R.id.edt_reference).setText(model.greeting_text)
            }

            // Marks only pos as selected; for example, a tap on position 1 sets the flags to
            // false, true, false, false.
            for (i in 0 until mCNYGreetingsArrayList.size) {

                if (i == pos) {
                    mCNYGreetingsArrayList.get(i).greeting_select = true
                } else {
                    mCNYGreetingsArrayList.get(i).greeting_select = false
                }
            }

            // Redraws every item because both the old and the new selection change.
            cnyTransferGreetingsListAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Must be called before the matching setPadding, since both use the shared pL, pT, pR and pB
     * fields.
     */
    fun savePadding(mViewTransfer: View) {

        pL = mViewTransfer.getPaddingLeft();
        pT = mViewTransfer.getPaddingTop();
        pR = mViewTransfer.getPaddingRight();
        pB = mViewTransfer.getPaddingBottom();

    }

    fun setPadding(mViewTransfer: View) {
        mViewTransfer.setPadding(pL, pT, pR, pB);
    }

}
