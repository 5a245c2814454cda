/*
 * Shows a two-column grid of four greeting cards and lets the user share a link for the chosen
 * card through the system share sheet. onAttach keeps the context and onCreateView inflates the
 * layout, then initView wires the text field listeners, builds the card list and registers the
 * confirm button. Tapping a card calls back into onCNYTransferGreetingClick, which stores the
 * card's code, fills or clears the message field and marks that card as the only selected one.
 * Every text change restyles the field and the confirm button. Confirm then picks a URL by the
 * stored code and opens a chooser with it.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.adapter.RayaTransferGreetingsListAdapter
import com.pelneno.UChatPay.upay.fragment.campaigns.raya.model.RayaGreetingsMsgModel
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import kotlinx.android.synthetic.main.fragment_send_e_card_raya_transfer_view.view.*

class SendECardRayaTransferFragmentView : Fragment(), RayaTransferGreetingsListAdapter.OnCNYTransferGreetingList, View.OnClickListener {
    // Set in onAttach, which runs before onCreateView, so the listeners and button styling can use
    // it once the view exists.
    lateinit var mContext: Context
    lateinit var mView: View
    // Created in generateCNYGreetingsData over mCNYGreetingsArrayList. Card clicks change that
    // list in place and then notify this adapter.
    lateinit var cnyTransferGreetingsListAdapter: RayaTransferGreetingsListAdapter
    // Greeting cards shown in the grid
    var mCNYGreetingsArrayList: ArrayList<RayaGreetingsMsgModel> = arrayListOf()
    // Code of the last tapped card. It is empty until a card is tapped, and onClick shares only
    // when it is not empty.
    var greetingsCode: String = ""
    // Left, top, right and bottom padding saved by savePadding and put back by setPadding around
    // each background swap in the text watcher.
    var pL = 0
    var pT = 0
    var pR = 0
    var pB = 0
    // Inflates the layout into mView before initView runs, because every helper reaches its
    // widgets through mView.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        mView =
            inflater.inflate(R.layout.fragment_send_e_card_raya_transfer_view, container, false)

        initView()
        return mView
    }

    fun initView() {
        // The list is a field, so it is cleared here and again in generateCNYGreetingsData. When
        // the view is recreated the four cards are rebuilt rather than added after the old ones.
        mCNYGreetingsArrayList.clear()
        addFocusChange()
        addTextWatcher()

        // Builds the cards and attaches the adapter. This runs after the listeners are set, so
        // they are in place before any card can be tapped.
        generateCNYGreetingsData()

        // Resets the selection, so Confirm shares nothing until a card is tapped again.
        greetingsCode = ""
        mView.btn_confirm.setOnClickListener(this)

    }

    // Added the initial data which is to be display on the view
    private fun generateCNYGreetingsData() {
        // The set follows BaseActivity.SET_RAYA. "2" gives codes rayagm5 to rayagm8. "1" and any
        // other value give rayagm1 to rayagm4. In every set, index 3 is the "Write your own
        // message" card that onCNYTransferGreetingClick treats as custom.
        mCNYGreetingsArrayList.clear()
        when (BaseActivity.SET_RAYA) {
            "2" -> {
                // The loop index only picks which when branch runs, so the cards are added in
                // order 0 to 3. That order must match the positions the adapter reports back.
                for (i in 0..3) {
                    when (i) {
                        0 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Eid Mubarak"
                            greetingsMsgModel.greeting_code = "rayagm5"
                            greetingsMsgModel.greeting_img = R.drawable.cny_fifth_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_tuan_tuan_yuan_yuan
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }

                        1 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Selamat Hari Raya, Maaf Zahir & Batin"
                            greetingsMsgModel.greeting_code = "rayagm6"
                            greetingsMsgModel.greeting_img = R.drawable.cny_six_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_hao_yun_lai_lai
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }

                        2 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Happy Eid-Ul-Fitr"
                            greetingsMsgModel.greeting_code = "rayagm7"
                            greetingsMsgModel.greeting_img = R.drawable.cny_seven_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_others
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }


                        3 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Write your own message"
                            greetingsMsgModel.greeting_code = "rayagm8"
                            greetingsMsgModel.greeting_img = R.drawable.cny_eight_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_aldilfitri
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }

                    }
                }
            }
            "1" -> {
                // Same card set as the else branch below, so "1" and an unknown value show
                // identical cards.
                for (i in 0..3) {
                    when (i) {
                        0 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Have a Blessed Ramadan"
                            greetingsMsgModel.greeting_code = "rayagm1"
                            greetingsMsgModel.greeting_img = R.drawable.cny_one_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_happy_niu_year
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }

                        1 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Ramadan Mubarak"
                            greetingsMsgModel.greeting_code = "rayagm2"
                            greetingsMsgModel.greeting_img = R.drawable.cny_two_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_dajidali
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }

                        2 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Selamat Berpuasa"
                            greetingsMsgModel.greeting_code = "rayagm3"
                            greetingsMsgModel.greeting_img = R.drawable.cny_third_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_huah_tat_lah
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }

                        3 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Write your own message"
                            greetingsMsgModel.greeting_code = "rayagm4"
                            greetingsMsgModel.greeting_img = R.drawable.cny_four_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_gong_hei_fat_choy
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }
                    }
                }
            }
            else -> {
                for (i in 0..3) {
                    when (i) {
                        0 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Have a Blessed Ramadan"
                            greetingsMsgModel.greeting_code = "rayagm1"
                            greetingsMsgModel.greeting_img = R.drawable.cny_one_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_happy_niu_year
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }

                        1 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Ramadan Mubarak"
                            greetingsMsgModel.greeting_code = "rayagm2"
                            greetingsMsgModel.greeting_img = R.drawable.cny_two_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_dajidali
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }

                        2 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Selamat Berpuasa"
                            greetingsMsgModel.greeting_code = "rayagm3"
                            greetingsMsgModel.greeting_img = R.drawable.cny_third_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_huah_tat_lah
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }

                        3 -> {
                            val greetingsMsgModel = RayaGreetingsMsgModel()
                            greetingsMsgModel.greeting_text = "Write your own message"
                            greetingsMsgModel.greeting_code = "rayagm4"
                            greetingsMsgModel.greeting_img = R.drawable.cny_four_greeting_rectangle
                            greetingsMsgModel.greeting_gif = R.drawable.gif_gong_hei_fat_choy
                            greetingsMsgModel.greeting_select = false
                            mCNYGreetingsArrayList.add(greetingsMsgModel)
                        }

                    }
                }



            }
        }


        mView.recycler_filter_data.setHasFixedSize(false)
        // Two columns for four cards gives two rows.
        mView.recycler_filter_data.layoutManager = GridLayoutManager(context, 2)

        mView.recycler_filter_data.itemAnimator = DefaultItemAnimator()


        // The adapter gets this fragment as its click listener, so taps reach
        // onCNYTransferGreetingClick with the tapped position.
        cnyTransferGreetingsListAdapter =
            RayaTransferGreetingsListAdapter(requireActivity(), mCNYGreetingsArrayList, this)
        mView.recycler_filter_data.adapter = cnyTransferGreetingsListAdapter
        // This later call is the one in effect once the adapter is set. Nested scrolling is turned
        // off, so the grid does not scroll on its own inside a scrolling parent.
        mView.recycler_filter_data.setHasFixedSize(true)
        mView.recycler_filter_data.isNestedScrollingEnabled = false

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private fun addFocusChange() {
        // When the field gains focus it always gets the dark border. When it loses focus it goes
        // back to the plain border only if it is empty, so a filled field keeps the dark look.
        mView.edt_reference.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    mView.input_reference.background = ContextCompat.getDrawable(
                        mContext, R.drawable.button_round_with_border_dark_black
                    )
                    Utility.getInstance()
                        .setPaddingWhenFoucs(requireActivity(), mView.input_reference)

                } else {
                    if (mView.edt_reference.text.toString() == "") {
                        mView.input_reference.background = ContextCompat.getDrawable(
                            mContext, R.drawable.button_round_with_border_black
                        )
                        Utility.getInstance()
                            .setPaddingWhenNotFoucs(requireActivity(), mView.input_reference)
                    }
                }
            }
        }
    }

    private fun addTextWatcher() {
        // The work happens in afterTextChanged, so it also runs when onCNYTransferGreetingClick
        // calls setText, not only when the user types.
        mView.edt_reference.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (mView.edt_reference.text.toString() == "") {
                    // Setting a background can replace the view's padding with the drawable's own
                    // padding, so padding is saved before the swap and restored after it.
                    savePadding(mView.input_reference)
                    mView.input_reference.background = ContextCompat.getDrawable(
                        mContext, R.drawable.button_round_with_border_black
                    )
                    setPadding(mView.input_reference)
                } else {
                    savePadding(mView.input_reference)
                    mView.input_reference.background = ContextCompat.getDrawable(
                        mContext, R.drawable.button_round_with_border_dark_black
                    )
                    setPadding(mView.input_reference)
                }
                // Keeps the confirm button's look in step with the field after every change.
                setBtnClickable()

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    // Returns true only when the message field is not empty. With flagShow true, an empty field
    // also shows a toast. setBtnClickable passes false so typing never raises toasts, and onClick
    // passes true.
    fun isValid(flagShow: Boolean): Boolean {
        val isValidData: Boolean
        if (mView.edt_reference.text.toString() == "") {
            isValidData = false
            if (flagShow) {
                Toast.makeText(
                    mContext,
                    "Please select on of these greeting card or enter message after select others card",
                    Toast.LENGTH_SHORT
                ).show()
            }

        } else {
            isValidData = true
        }
        return isValidData
    }

    // Green gradient and enabled text colour when isValid is true, grey half-opacity otherwise.
    // Only the look changes, since onClick checks validity again.
    fun setBtnClickable() {
        if (isValid(false)) {
            mView.btn_confirm.setTextColor(
                ContextCompat.getColor(
                    mContext, R.color.next_button_color
                )
            )
            mView.btn_confirm.background = ContextCompat.getDrawable(
                mContext, R.drawable.button_round_green_gradient_stamp
            )
        } else {
            mView.btn_confirm.setTextColor(
                ContextCompat.getColor(
                    mContext, R.color.requestDetailFragNxtGrayColor
                )
            )
            mView.btn_confirm.background = ContextCompat.getDrawable(
                mContext, R.drawable.button_round_grey_half_opacity
            )
        }
    }

    override fun onClick(v: View?) {
        // Only btn_confirm registers this fragment as its click listener, in initView.
        when (v!!.id) {
            R.id.btn_confirm -> {
                // A preset card puts its own text into the field, so it passes this check even
                // while the field is hidden.
                if (isValid(true)) {
                    // Share a link to the selected e-card
                    var deepLinkUrl: String = ""

                    if (greetingsCode != "") {
                        when (greetingsCode) {
                            // greetingsCode is matched against the AppConstants keys. Cards 1 to 3
                            // and 5 to 7 map to fixed links and ignore the field's text.
                            AppConstants.rayagm1 ->
                                deepLinkUrl = "https://ecard.example/card-1"

                            AppConstants.rayagm2 ->
                                deepLinkUrl = "https://ecard.example/card-2"

                            AppConstants.rayagm3 ->
                                deepLinkUrl = "https://ecard.example/card-3"

                            // The typed message is appended as the msg query value, escaped by
                            // Uri.encode, e.g. "Hi there" becomes "?msg=Hi%20there".
                            AppConstants.rayagm4 ->
                                deepLinkUrl =
                                    "https://ecard.example/card-4?msg=" + Uri.encode(mView.edt_reference.text.toString())

                            AppConstants.rayagm5 ->
                                deepLinkUrl =
                                    "https://ecard.example/card-5"

                            AppConstants.rayagm6 ->
                                deepLinkUrl =
                                    "https://ecard.example/card-6"

                            AppConstants.rayagm7 ->
                                deepLinkUrl =
                                    "https://ecard.example/card-7"

                            // Same as the card-4 branch: the custom text is URL-encoded into the
                            // msg value of the link.
                            AppConstants.rayagm8 ->
                                deepLinkUrl =
                                    "https://ecard.example/card-8?msg=" + Uri.encode(mView.edt_reference.text.toString())
                        }

                        // A text/plain chooser lets the user pick any app that accepts shared
                        // text, with the link as the body.
                        val shareIntent: Intent =
                            (ShareCompat.IntentBuilder.from(requireActivity()).setType("text/plain")
                                .setText(deepLinkUrl).createChooserIntent())
                        startActivity(shareIntent)
                    }

                }
            }
        }
    }

    // Called by the adapter when a card is tapped. Nothing changes unless the flag is true.
    override fun onCNYTransferGreetingClick(
        cnyTransferGreetings: Boolean, position: Int
    ) {
        if (cnyTransferGreetings) {
            // position indexes the four-card list, so it must be in 0 to 3.
            val greetingMsgModel: RayaGreetingsMsgModel = mCNYGreetingsArrayList[position]
            greetingsCode = greetingMsgModel.greeting_code

            // Index 3 is the "Write your own message" card in every set. The field is emptied,
            // focused and shown with the keyboard so the user can type. The empty text leaves the
            // confirm button grey until something is entered.
            if (position == 3) {
                mView.edt_reference.setText("")
                mView.edt_reference.requestFocus()
                val imm: InputMethodManager =
                    BaseActivity.getActivecontext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is requested with SHOW_IMPLICIT after requestFocus, so it opens for
                // the now-focused field.
                imm.showSoftInput(mView.edt_reference, InputMethodManager.SHOW_IMPLICIT)

                mView.input_reference.visibility = View.VISIBLE
                mView.layout_ecard_msg.visibility = View.VISIBLE

            } else {
                // Clearing first and then setting the card's text fires the watcher twice, once
                // grey and once green. The field ends up holding the preset text, for example
                // "Ramadan Mubarak" for position 1 in set "1", so isValid passes while the field
                // stays hidden.
                mView.edt_reference.setText("")
                mView.input_reference.visibility = View.GONE

                mView.layout_ecard_msg.visibility = View.GONE

                mView.edt_reference.setText(greetingMsgModel.greeting_text)

            }

            // Marks only the tapped card as selected and clears every other flag, so at most one
            // card is highlighted after notifyDataSetChanged redraws the grid.
            for (i in 0 until mCNYGreetingsArrayList.size) {
                if (i == position) {
                    mCNYGreetingsArrayList[i].greeting_select = true
                } else {
                    mCNYGreetingsArrayList[i].greeting_select = false
                }
            }

            cnyTransferGreetingsListAdapter.notifyDataSetChanged()
        }

    }

    // Reads the view's current padding into pL, pT, pR and pB, overwriting any values saved
    // before.
    fun savePadding(mViewTransfer: View) {
        pL = mViewTransfer.paddingLeft
        pT = mViewTransfer.paddingTop
        pR = mViewTransfer.paddingRight
        pB = mViewTransfer.paddingBottom
    }

    // Puts the last saved padding back. It relies on savePadding having been called on the same
    // view first.
    fun setPadding(mViewTransfer: View) {
        mViewTransfer.setPadding(pL, pT, pR, pB)
    }

}
