/*
 * Runs a spin-to-win screen whose outcome is decided by the server before the user spins. On
 * creation it posts the current transaction to the spend-and-win endpoint on a background task,
 * and the reply picks the wheel segment the spin will stop on and decides whether the spin button
 * is shown. When the user taps, the LuckyWheelView turns to that preset index. The selection
 * listener then maps the index to a prize message, worded by the promotional and special-merchant
 * flags in BaseActivity, and reports the spin through the notification view model. Reply fields
 * are kept in fields for the later dialogs, and every error path ends in a dialog that closes the
 * activity.
 */
package com.pelneno.UChatPay.upay.fragment.spinningwheel

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.spinningwheel.viewmodel.SpinAndWheelSentNotificationViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.luckywheel.LuckyWheelView
import com.pelneno.UChatPay.upay.utility.luckywheel.model.LuckyItem
import com.squareup.picasso.Picasso

import org.json.JSONArray
import org.json.JSONObject

/**
 * Fragment that owns the wheel, its result messages and the request that fixes the result. Fields
 * starting with m or named after reply keys are written by getSpinScoreAsyntask.onPostExecute and
 * read later by the dialogs, so they only hold real values after the request has finished.
 */
class SpinningWheelHariRayaFragmentView : Fragment(), View.OnClickListener {
    lateinit var rotate: Button
    lateinit var congratulations_txt: TextView
    lateinit var txtTitle: TextView
    lateinit var viewToolbar: View
    lateinit var prize_won: TextView
    lateinit var tick_icon: ImageView
    lateinit var mView: View
    /**
     * Prize amount as text from the reply's "amount" key, shown after "RM" in the win dialogs, for
     * example "5" gives "Yay, You Won RM5".
     */
    var mAmount: String = ""
    /**
     * Spin count from "no_of_time". successMessageWhenWin parses it as an integer and compares it
     * with maxSpinLimit.
     */
    var spinLimit: String = ""
    var maxSpinLimit: String = ""
    /**
     * Spin identifier from the reply. It is sent back with the win notification so the server can
     * match the notice to this spin.
     */
    var uuid4: String = ""
    /**
     * Value of "converted_amount". When it trims to "1", checkWalletFullOrNot shows the
     * wallet-full text.
     */
    var amountStatus: String = ""
    /**
     * Account username read from BaseActivity.accountDetailsJSON in initView. It stays empty if
     * that JSON cannot be parsed, and it is sent both with the spin request and with the
     * notification.
     */
    var uchat_id: String = ""
    /**
     * Segment the wheel is told to stop on. It starts at 0 and is only changed by onPostExecute,
     * so a tap before a matching reply spins to 0.
     */
    var index = 0
    /**
     * Items handed to the wheel. initView adds six blank entries, so the segments carry no text of
     * their own.
     */
    internal var data: MutableList<LuckyItem> = ArrayList()
    /**
     * Raw response body handed from doInBackground to onPostExecute. The task's own return value
     * is always an empty string, so this field is the only carrier of the reply.
     */
    private var getResult: String? = null
    /**
     * Label of the last prize chosen by the listener, such as "RM 2" or "3 Gold Coin".
     */
    lateinit var prize_won_string: String
    lateinit var spinAndWheelSentNotificationViewModel: SpinAndWheelSentNotificationViewModel


    /**
     * Inflates the same layout in both branches. The only difference is that a promotional spin at
     * a special merchant rewrites the title to say the prize is doubled. It then wires the views
     * and starts the spin request.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (BaseActivity.promotionalStatus) {//Promotional_Status
            mView = inflater.inflate(
                R.layout.fragment_spinning_wheel_fragment_hari_raya_view_new_compian,
                container,
                false
            )
            if (BaseActivity.specialMerchantStatus.equals("1")) {
                //Special merchant condition
                val txtTitleNew = mView.findViewById<TextView>(R.id.txt_title_spin)
                txtTitleNew.text = "Spin to double the prize below\nat this outlet."
            }
        } else {
            mView = inflater.inflate(
                R.layout.fragment_spinning_wheel_fragment_hari_raya_view_new_compian,
                container,
                false
            )
        }
        // A fresh view model per view. The listener in initView uses it to report the spin.
        spinAndWheelSentNotificationViewModel = SpinAndWheelSentNotificationViewModel()

        // The spin request starts after initView() has read uchat_id. onPostExecute is delivered
        // on the main thread, so it cannot run until onCreateView returns. By then initView has
        // assigned rotate, which onPostExecute makes visible.
        initView()

        getSpinScoreAsyntask().execute()
        return mView
    }

    /**
     * Looks up the fragment views and hides the spin button until the reply allows a spin. It also
     * hides the host activity's title and toolbar, which requireActivity() finds, so this must run
     * while the fragment is attached. It also clears the reply fields, fills the wheel and
     * installs the click and selection listeners.
     */
    fun initView() {
        rotate = mView.findViewById(R.id.play)
        congratulations_txt = mView.findViewById(R.id.congratulations_txt)
        // These two views belong to the host activity, not to mView, and are hidden so the wheel
        // fills the screen.
        txtTitle = requireActivity().findViewById(R.id.txt_title)
        viewToolbar = requireActivity().findViewById(R.id.toolbar)
        prize_won = mView.findViewById(R.id.prize_won)
        tick_icon = mView.findViewById(R.id.tick_icon)
        rotate.visibility = View.GONE
        val luckyWheelView: LuckyWheelView = mView.findViewById(R.id.luckyWheel)
        txtTitle.visibility = View.GONE
        viewToolbar.visibility = View.GONE
        // Reset so that values from an earlier reply are never shown before this request answers.
        mAmount = ""
        spinLimit = ""
        maxSpinLimit = ""
        uuid4 = ""
        amountStatus = ""

        val item1 = LuckyItem()
        item1.text = ""
        data.add(item1)
        val item2 = LuckyItem()
        item2.text = ""
        data.add(item2)
        val item3 = LuckyItem()
        item3.text = ""
        data.add(item3)
        val item4 = LuckyItem()
        item4.text = ""
        data.add(item4)
        val item5 = LuckyItem()
        item5.text = ""
        data.add(item5)
        val item6 = LuckyItem()
        item6.text = ""
        data.add(item6)
        luckyWheelView.setData(data)
        luckyWheelView.setRound(10)
        // The target is read when the tap happens, not when the listener is set, so it picks up
        // the index that onPostExecute assigned after this point.
        rotate.setOnClickListener {
            luckyWheelView.startLuckyWheelWithTargetIndex(index)
        }
        // The tick icon only becomes visible through the congratulation and error helpers, and
        // tapping it closes the whole activity.
        tick_icon.setOnClickListener {
            requireActivity().finish()
        }

        // Shows the prize for the segment the wheel stopped on, then notifies the server
        class WheelSelectionListener(val luckyWheelView: LuckyWheelView) :
            LuckyWheelView.LuckyRoundItemSelectedListener, ServiceCallBack {
            /**
             * Called by the wheel with the segment it stopped on, normally the index chosen from
             * the server reply. Promotional spins use one of two fixed tables, special merchant or
             * normal, to name the prize. For example, index 4 gives "6 Gold Coin" at a special
             * merchant and "3 Gold Coin" otherwise. Indexes with an "RM" label go to
             * rmCongratulationsMessage and coin labels go to coinsCongratulationsMessage.
             * Non-promotional spins pass the index straight to successMessageWhenWin, which builds
             * its text from mAmount rather than from a table.
             */
            override fun LuckyRoundItemSelected(index: Int) {
                luckyWheelView.setRotation(-2.2f)
                // The button stays hidden after a result, so each screen allows one spin.
                rotate.visibility = View.GONE
                if (BaseActivity.promotionalStatus) {//NEW_PROMOTIONAL_SPIN_AND_WIN
                    if (BaseActivity.specialMerchantStatus.equals("1")) {//Special merchant
                        when (index) {
                            1 -> {
                                prize_won_string = "RM 2"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            2 -> {
                                prize_won_string = "2 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            3 -> {
                                prize_won_string = "RM 4"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            4 -> {
                                prize_won_string = "6 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            5 -> {
                                prize_won_string = "RM 10"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            6 -> {
                                prize_won_string = "RM 20"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            7 -> {
                                prize_won_string = "RM 4"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            8 -> {
                                prize_won_string = "10 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            9 -> {
                                prize_won_string = "RM 40"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            10 -> {
                                prize_won_string = "20 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            11 -> {
                                prize_won_string = "2 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            12 -> {
                                prize_won_string = "RM 2"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            13 -> {
                                prize_won_string = "RM 1000"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            14 -> {
                                prize_won_string = "6 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            15 -> {
                                prize_won_string = "20 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                        }
                    } else {//normal merchant
                        when (index) {
                            1 -> {
                                prize_won_string = "RM 1"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            2 -> {
                                prize_won_string = "1 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            3 -> {
                                prize_won_string = "RM 2"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            4 -> {
                                prize_won_string = "3 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            5 -> {
                                prize_won_string = "RM 5"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            6 -> {
                                prize_won_string = "RM 10"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            7 -> {
                                prize_won_string = "RM 2"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            8 -> {
                                prize_won_string = "5 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            9 -> {
                                prize_won_string = "RM 20"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            10 -> {
                                prize_won_string = "10 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            11 -> {
                                prize_won_string = "1 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            12 -> {
                                prize_won_string = "RM 1"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            13 -> {
                                prize_won_string = "RM 50"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            14 -> {
                                prize_won_string = "3 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            15 -> {
                                prize_won_string = "10 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                        }
                    }

                } else {
                    // Each arm forwards its own index. successMessageWhenWin has styled arms for 1
                    // to 6. For any other index it still shows its dialog, with only the close
                    // handlers and the layout's own text.
                    when (index) {
                        1 -> {
                            successMessageWhenWin(1)
                        }
                        2 -> {
                            successMessageWhenWin(2)
                        }
                        3 -> {
                            successMessageWhenWin(3)
                        }
                        4 -> {
                            successMessageWhenWin(4)
                        }
                        5 -> {
                            successMessageWhenWin(5)
                        }
                        6 -> {
                            successMessageWhenWin(6)
                        }
                        7 -> {
                            successMessageWhenWin(7)
                        }
                        8 -> {
                            successMessageWhenWin(8)
                        }
                    }
                }

                // The notification is sent after the prize UI has been set up. Any exception,
                // including a null activity, is only logged, so a failed notice never hides the
                // result. The listener passes itself as the callback, and its three callback
                // methods do nothing.
                try {
                    spinAndWheelSentNotificationViewModel.callSentNotificationAPI(
                        activity!!, uuid4, uchat_id, this,
                        ServiceCallBack.API_SPIN_WIN_SENT_NOTIFICATION
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onError(error: String, callerId: Int) {}
            override fun onRequestComplete(result: Any, callerId: Int) {}

            override fun onRequestCancel(message: String, callerId: Int) {}
        }

        // The listener is a local class that captures this fragment, so it can update rotate,
        // prize_won and the other views directly.
        luckyWheelView.setLuckyRoundItemSelectedListener(
            WheelSelectionListener(
                luckyWheelView
            )
        )
        // This runs at the end of initView, before onCreateView starts the request. That order
        // lets doInBackground send the username.
        try {
            val accountDetails = JSONObject(BaseActivity.accountDetailsJSON)
            uchat_id = accountDetails.getString("username")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles back and home images by id. The fragment is declared as the click listener, but
     * initView does not register it with any view.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back1 -> {
                requireActivity().onBackPressed()
            }
            R.id.img_home1 -> {
                requireActivity().finish()
            }


        }
    }

    /**
     * Shows a full-screen win dialog for non-promotional spins. The allowance shown is the reply's
     * spin count, reset to 0 when it has reached the maximum or cannot be parsed. For example,
     * spinLimit "2" and maxSpinLimit "3" give "Get 2 more chance to spin today!", while "3" and
     * "3" give the out-of-chances text. Any exception while building the dialog is only logged, so
     * the screen stays as it is.
     */
    fun successMessageWhenWin(index: Int) {
        try {
            val dialog = Dialog(requireActivity())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_spin_win_success)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            val cardView2 = dialog.findViewById<CardView>(R.id.cardView2)
            val imgSpinBack = dialog.findViewById<ImageView>(R.id.img_spin_back)
            val txtSpinTitle = dialog.findViewById<TextView>(R.id.txt_spin_title)
            val txtSpinSubTitle = dialog.findViewById<TextView>(R.id.txt_spin_sub_title)
            val txtSpinLimit = dialog.findViewById<TextView>(R.id.txt_spin_limit)
            val txtAmountStatus = dialog.findViewById<TextView>(R.id.txt_converted_amount)!!
            var spin_limit_count = 0
            // maxSpinLimit is parsed inside the same try block, so an empty or non-numeric maximum
            // also gives 0.
            try {
                spin_limit_count = spinLimit.toInt()
                if (spin_limit_count >= maxSpinLimit.toInt()) {
                    spin_limit_count = 0
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                spin_limit_count = 0
            }
            // In every arm the subtitle set here is then replaced, first by setMoreChanceText and
            // then, when the wallet is full, by checkWalletFullOrNot. The last of these calls
            // decides the final wording.
            when (index) {
                1 -> {
                    cardView2!!.setCardBackgroundColor(resources.getColor(android.R.color.white))
                    Picasso.get().load(R.drawable.spin_win_rm_win).into(imgSpinBack!!)
                    txtSpinTitle!!.text = "Yay, You Won RM" + mAmount
                    txtSpinSubTitle!!.text =
                        "Your prize will be topped up to your wallet.\nYou will receive a confirmation message from Zapp."

                    txtSpinLimit!!.visibility = View.VISIBLE
                    setMoreChanceText(txtSpinLimit, spin_limit_count, txtSpinSubTitle)
                    checkWalletFullOrNot(txtAmountStatus, txtSpinSubTitle)
                }
                2 -> {
                    cardView2!!.setCardBackgroundColor(resources.getColor(android.R.color.white))
                    Picasso.get().load(R.drawable.spin_win_rm_win).into(imgSpinBack!!)
                    txtSpinTitle!!.text = "Yay, You Won RM" + mAmount
                    txtSpinSubTitle!!.text =
                        "Your prize will be topped up to your wallet.\nYou will receive a confirmation message from Zapp."

                    txtSpinLimit!!.visibility = View.VISIBLE
                    setMoreChanceText(txtSpinLimit, spin_limit_count, txtSpinSubTitle)
                    checkWalletFullOrNot(txtAmountStatus, txtSpinSubTitle)
                }
                3 -> {
                    cardView2!!.setCardBackgroundColor(resources.getColor(android.R.color.white))
                    Picasso.get().load(R.drawable.spin_win_rm_win).into(imgSpinBack!!)
                    txtSpinTitle!!.text = "Yay, You Won RM" + mAmount
                    txtSpinSubTitle!!.text =
                        "Your prize will be topped up to your wallet.\nYou will receive a confirmation message from Zapp."

                    txtSpinLimit!!.visibility = View.VISIBLE
                    setMoreChanceText(txtSpinLimit, spin_limit_count, txtSpinSubTitle)
                    checkWalletFullOrNot(txtAmountStatus, txtSpinSubTitle)
                }
                4 -> {
                    cardView2!!.setCardBackgroundColor(resources.getColor(android.R.color.white))
                    Picasso.get().load(R.drawable.spin_win_rm_win).into(imgSpinBack!!)
                    txtSpinTitle!!.text = "Yay, You Won RM" + mAmount
                    txtSpinSubTitle!!.text =
                        "Your prize will be topped up to your wallet.\nYou will receive a confirmation message from Zapp."
                    txtSpinLimit!!.visibility = View.VISIBLE
                    setMoreChanceText(txtSpinLimit, spin_limit_count, txtSpinSubTitle)
                    checkWalletFullOrNot(txtAmountStatus, txtSpinSubTitle)
                }
                5 -> {
                    cardView2!!.setCardBackgroundColor(resources.getColor(android.R.color.white))
                    Picasso.get().load(R.drawable.spin_win_rm_win).into(imgSpinBack!!)
                    txtSpinTitle!!.text = "Yay, You Won RM" + mAmount
                    txtSpinSubTitle!!.text =
                        "Your prize will be topped up to your e-Wallet.\nYou will receive a notification from Zapp."
                    txtSpinLimit!!.visibility = View.VISIBLE
                    setMoreChanceText(txtSpinLimit, spin_limit_count, txtSpinSubTitle)
                    checkWalletFullOrNot(txtAmountStatus, txtSpinSubTitle)
                }
                6 -> {
                    cardView2!!.setCardBackgroundColor(resources.getColor(android.R.color.white))
                    Picasso.get().load(R.drawable.spin_win_rm_win).into(imgSpinBack!!)
                    txtSpinTitle!!.text = "Yay, You Won RM" + mAmount
                    txtSpinSubTitle!!.text =
                        "Your prize will be topped up to your wallet.\nYou will receive a confirmation message from Zapp."
                    txtSpinLimit!!.visibility = View.VISIBLE
                    setMoreChanceText(txtSpinLimit, spin_limit_count, txtSpinSubTitle)
                    checkWalletFullOrNot(txtAmountStatus, txtSpinSubTitle)
                }
            }

            // Tapping the allowance line opens a second full-screen dialog. Its description comes
            // from the HTML string resource rendered with Html.fromHtml, and its close button only
            // dismisses that dialog, leaving the win dialog open.
            txtSpinLimit!!.setOnClickListener {
                val dialogMore = Dialog(requireActivity())
                dialogMore.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialogMore.setCancelable(true)
                dialogMore.setContentView(R.layout.dialog_spin_win_more_chance)
                dialogMore.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialogMore.window!!.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
                val btnClose = dialogMore.findViewById<Button>(R.id.btn_close)!!
                val txtDescription = dialogMore.findViewById<TextView>(R.id.txt_description)!!
                val htmlStr = resources.getString(R.string.html)
                txtDescription.text =
                    Html.fromHtml(htmlStr)
                btnClose.setOnClickListener {
                    dialogMore.dismiss()
                }
                dialogMore.show()
            }
            // Closing the win dialog always finishes the activity. If the voucher-page flag is
            // set, it is cleared first and the voucher screen is opened on its my-voucher
            // fragment. The flag is cleared so that a later spin does not reopen it.
            val btnClose = dialog.findViewById<Button>(R.id.btn_close)
            btnClose!!.setOnClickListener {
                if (BaseActivity.keyvoucherpagefragment) {
                    BaseActivity.keyvoucherpagefragment = false
                    requireActivity().finish()
                    startActivity(
                        Intent(requireActivity(), VoucherBaseActivity::class.java)
                            .putExtra(
                                AppConstants.KEY_FRAGMENT,
                                AppConstants.KEY_MY_VOUCHER_FRAGMENT
                            )
                    )
                } else {
                    requireActivity().finish()
                }
            }
            dialog.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the allowance line and subtitle from the count worked out in successMessageWhenWin. A
     * count of 0 means no more spins today and keeps the layout's own styling. Any other count
     * adds the green info icon at the end and tints the text, which shows the line can be tapped
     * for details.
     */
    private fun setMoreChanceText(
        txtSpinLimit: TextView,
        spin_limit_count: Int,
        txtSpinSubTitle: TextView
    ) {
        try {
            if (spin_limit_count == 0) {
                txtSpinSubTitle.text =
                    "Your prize will be topped up to your e-Wallet and it looks like you’re out of chances to Spin & Win today!"
                txtSpinLimit.text = "No worries, you can spin again tomorrow."
            } else {
                txtSpinLimit.text = "Get $spin_limit_count more chance to spin today!"
                txtSpinLimit.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_info_green,
                    0
                )
                txtSpinLimit.setTextColor(Color.parseColor("#20c997"))
                txtSpinSubTitle.text =
                    "Your prize will be topped up to your e-Wallet.\nYou will receive a notification from Zapp."
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * amountStatus is trimmed before the check, so " 1" from the reply also counts as full. In
     * that case the converted-amount view appears and the subtitle says the prize is held until
     * the wallet has room. Otherwise that view is hidden.
     */
    fun checkWalletFullOrNot(txtAmountStatus: TextView, txtSpinSubTitle: TextView) {
        if (amountStatus.trim().equals("1")) {
            txtAmountStatus.visibility = View.VISIBLE
            txtSpinSubTitle.text =
                "You’ve won RM" + mAmount + " but your e-wallet is full! Don’t worry, we’ll hold on to your money and credit it back into your e-wallet when there’s room. "
        } else {
            txtAmountStatus.visibility = View.GONE
        }
    }

    /**
     * Shows the inline result for a cash prize and hides the spin button. The prefix "You have won
     * '" is 14 characters long, so the colour span starts at 14 with the first character of the
     * prize. It ends at 19, covering five characters such as "RM 10". For promotional spins it
     * also opens the full-screen success dialog.
     */
    private fun rmCongratulationsMessage(prize_won_string: String) {
        congratulations_txt.visibility = View.VISIBLE
        prize_won.visibility = View.VISIBLE
        tick_icon.visibility = View.VISIBLE
        rotate.visibility = View.GONE
        var str = SpannableString("You have won '" + prize_won_string + "' and it has been transferred into your wallet!")
        str.setSpan(
            ForegroundColorSpan(Color.parseColor("#52D267")),
            14,
            19,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        prize_won.text = str

        if (BaseActivity.promotionalStatus) {
            callMsgDialog(
                "has been transferred to \nyour e-wallet.", prize_won_string,
                "Pro tip: Did you know that you get daily UCoins when you have balance in your e-wallet? Once you have enough Gold Coins, you can convert the amount to e-money or redeem prizes from our URewards catalogue!"
            )
        }


    }

    /**
     * Works like rmCongratulationsMessage, but for coin prizes, with URewards wording and a span
     * length chosen by the prize label.
     */
    private fun coinsCongratulationsMessage(prize_won_string: String) {
        congratulations_txt.visibility = View.VISIBLE
        prize_won.visibility = View.VISIBLE
        tick_icon.visibility = View.VISIBLE
        rotate.visibility = View.GONE

        var str = SpannableString("You have won '" + prize_won_string + "' and it has been transferred into your UReward!")

        // "10 Gold Coin" and "20 Gold Coin" are 12 characters, so the span ends at 26. The 25 in
        // the else branch fits 11-character prizes such as "1 Gold Coin", starting at index 14
        // after the quoted prefix.
        if (prize_won_string == "10 Gold Coin" || prize_won_string == "20 Gold Coin") {
            str.setSpan(
                ForegroundColorSpan(Color.parseColor("#52D267")),
                14,
                26,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            str.setSpan(
                ForegroundColorSpan(Color.parseColor("#52D267")),
                14,
                25,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        prize_won.text = str
        if (BaseActivity.promotionalStatus) {
            callMsgDialog(
                "has been transferred to \nyour URewards account.", prize_won_string,
                "Pro tip: Did you know that you get daily \nUCoins when you have balance in your e-\nwallet? Once you have enough Gold Coins, \nyou can convert the amount to e-money \nor redeem prizes from our URewards \ncatalogue!"
            )
        }

    }

    /**
     * Switches the inline texts to a no-win message and hides the spin button. It uses the same
     * three views as the congratulation helpers.
     */
    private fun displayErrorMessage() {
        congratulations_txt.visibility = View.VISIBLE
        prize_won.visibility = View.VISIBLE
        tick_icon.visibility = View.VISIBLE
        congratulations_txt.setText("Aww, bummer!")
        prize_won.setText("There's always next time.")
        rotate.visibility = View.GONE
    }

    /**
     * Blocking message dialog. It cannot be cancelled, and its only button finishes the activity,
     * so every error shown through it ends the screen.
     */
    private fun requestMessage(tac_status: String) {
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle("Zapp")
            .setMessage(tac_status)
            .setPositiveButton(
                "Okay"
            ) { dialog, which ->
                requireActivity().finish()
            }
            .show()
    }

    /**
     * Turns a server error value into display text. The value's "message" entry is parsed again as
     * an object of arrays, and every string in it is joined with a blank line in between. For
     * example, a message holding {"amount":["Too low","Try again"]} gives "Too low\n\nTry again".
     * If the outer value is not JSON or has no "message", the result is an empty string.
     */
    fun trimMessage(json: String): String {
        var trimmedString = ""
        val message = try {
            val obj = JSONObject(json)
            obj.getString("message")
        } catch (e: java.lang.Exception) {
            return trimmedString
        }
        try {
            val obj1 = JSONObject(message)
            // Keys are visited in the order the JSON object iterates them. Each key's value must
            // itself parse as a JSON array, otherwise the catch below takes over.
            val it = obj1.keys()
            while (it.hasNext()) {
                val str = it.next()
                val jarr = JSONArray(obj1.getString(str))
                for (i in 0 until jarr.length()) {
                    val s = jarr.getString(i)
                    if (trimmedString.length == 0) {
                        trimmedString = "$trimmedString$s"
                    } else {
                        trimmedString = "$trimmedString\n\n$s"
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // The message is not a JSON object of error arrays, so show it as it is
            trimmedString = message
        }
        return trimmedString
    }

    /**
     * Full-screen promotional success dialog showing a headline, the prize label and a tip text.
     * Done finishes the activity, the same as the other end-of-flow buttons.
     */
    fun callMsgDialog(msg: String, amount: String, description: String) {

        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_spin_and_win_succ)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        val txt_spin_descr = dialog.findViewById<TextView>(R.id.txt_spin_descr)!!
        val txt_amount = dialog.findViewById<TextView>(R.id.txt_amount)!!
        val txt_title = dialog.findViewById<TextView>(R.id.txt_title)!!
        val btn_done = dialog.findViewById<Button>(R.id.btn_done)!!
        txt_spin_descr.setText(description)
        txt_amount.setText(amount)
        txt_title.setText(msg)
        btn_done.setOnClickListener(View.OnClickListener {
            requireActivity().finish()
        })
        dialog.show()
    }

    /**
     * Clears the shared voucher-page flag whenever the fragment is destroyed, so it cannot affect
     * a later screen that reads it.
     */
    override fun onDestroy() {
        super.onDestroy()
        BaseActivity.keyvoucherpagefragment = false
    }

    /**
     * Posts the spin request off the main thread, then applies the reply on it. As an inner class
     * it reads uchat_id and writes the reply fields of this fragment directly.
     */
    @Suppress("DEPRECATION")
    private inner class getSpinScoreAsyntask : AsyncTask<String, String, String>() {

        /**
         * Sends a POST with a bearer token from PrefManager plus the transaction id, username and
         * special-merchant flag from BaseActivity. A failed call is only logged. Whatever
         * client.response holds afterwards is still copied to getResult, so onPostExecute decides
         * what an empty or error body means.
         */
        override fun doInBackground(vararg params: String?): String {

            val client =
                RestClient(BaseActivity.getMainURL().toString() + "/api/spend-and-win")
            client.AddHeader(
                "Authorization",
                "Bearer " + PrefManager.getPassaccessToken().toString()
            )
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("transfer"))
            client.AddParam("transaction_id", BaseActivity.transactionID)
            client.AddParam("uchat_id", uchat_id)
            client.AddParam("special_merchant", BaseActivity.specialMerchantStatus)
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getResult = client.response
            Log.d("spinResult", getResult.toString())

            return ""

        }

        /**
         * Runs on the main thread. It returns early if the fragment is no longer attached, because
         * the steps below need resources and the activity. An empty body, an "error" entry or any
         * parse failure, including a missing key or a non-integer coin amount, ends in
         * requestMessage. A success reply stores its fields and sets the wheel's target.
         */
        override fun onPostExecute(result: String) {
            if (!isAdded) return

            if (getResult.isNullOrEmpty()) {
                requestMessage(resources.getString(R.string.something_wrong_try_again_later))
            } else {
                try {
                    val jsonObject = JSONObject(getResult)
                    // isNull also treats a missing key as null, so a reply without "error" counts
                    // as success.
                    if (!jsonObject.isNull("error")) {
                        val res = jsonObject.getString("error")
                        val tac_status = trimMessage(res)
                        requestMessage(tac_status)
                    } else {
                        val data = jsonObject.toString()
                        if (data.length != 0) {
                            val status = jsonObject.getJSONObject("data")
                            val s1 = status.getString("status")
                            val amount = status.getString("amount")
                            val type = status.getString("type")
                            val spin_code = status.getString("spin_code")
                            // These are stored before status is checked, so the win dialog and the
                            // notification can use them whatever the status is.
                            spinLimit = status.getString("no_of_time")
                            maxSpinLimit = status.getString("max_spin")
                            uuid4 = status.getString("uuid4")
                            amountStatus = status.getString("converted_amount")
                            mAmount = amount
                            // Only status "1" shows the spin button. Any other status sets index 2
                            // but leaves the button hidden, since initView set it to GONE, so the
                            // wheel cannot be spun.
                            if (s1 == "1") {
                                rotate.visibility = View.VISIBLE
                                // Coin amounts map to the segments whose normal-merchant labels
                                // match. For example, 1 goes to index 11 ("1 Gold Coin") and 10
                                // goes to index 15 ("10 Gold Coin"). An amount with no arm here
                                // leaves the index unchanged.
                                if (type == "COINS" || type == "coins") {
                                    when (amount.toInt()) {
                                        1 -> index = 11
                                        3 -> index = 4
                                        5 -> index = 8

                                        10 -> index = 15
                                    }

                                } else {

                                    // Cash prizes are chosen by spin code instead of amount. Each
                                    // listed code picks one of segments 1 to 6, and an unknown
                                    // code leaves the index unchanged.
                                    if (spin_code != null) {
                                        when (spin_code) {
                                            "RMB" -> index = 6
                                            "RMB2" -> index = 5
                                            "RMG" -> index = 2
                                            "RMR" -> index = 3
                                            "RMV" -> index = 4
                                            "RMY" -> index = 1
                                        }
                                    }

                                }
                            } else {
                                index = 2
                            }
                        } else {
                            requestMessage("Something went wrong")
                        }
                    }

                } catch (e: Exception) {
                    requestMessage("Something went wrong")
                }
            }

            super.onPostExecute(result)
        }
    }


}
