/*
 * Runs a spin-and-win screen: it asks the server for a prize, spins a wheel to the slot that prize
 * maps to, then reports the result inline, in dialogs, or both. onCreateView starts
 * getSpinScoreAsyntask and then calls initView. The task posts the transaction to the spin-and-win
 * endpoint, stores the response fields in the fragment's properties and sets index, the target
 * slot. Only then does it show the rotate button. Tapping rotate spins to index, and the wheel's
 * selection listener picks the prize message from BaseActivity.promotionalStatus and
 * specialMerchantStatus. The listener then sends a win notification keyed by uuid4.
 */
package com.pelneno.UChatPay.upay.fragment.spinningwheel

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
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

class SpinningWheelFragmentView : Fragment(), View.OnClickListener{

    lateinit var viewToolbar: View
    lateinit var tick_icon: ImageView
    lateinit var prize_won: TextView
    lateinit var txtTitle:TextView
    lateinit var congratulations_txt: TextView
    lateinit var rotate: Button
    lateinit var prize_won_string: String
    lateinit var mView: View
    /**
     * Raw response body set by doInBackground and read by onPostExecute. The task passes the body
     * through this field, not through its return value.
     */
    private var getResult: String? = null
    /**
     * Wheel slot to stop on. Only onPostExecute sets it from the server's spin_code or coin
     * amount, and it stays 0 if neither matches a known case.
     */
    var index = 0
    /**
     * Prize amount as the server sent it. The win dialogs append it after "RM" and the wallet-full
     * message uses it too.
     */
    var mAmount: String = ""
    /**
     * Spins used so far, from "no_of_time". successMessageWhenWin compares it with maxSpinLimit to
     * decide whether to offer another spin.
     */
    var spinLimit: String = ""
    var maxSpinLimit: String = ""
    /**
     * Server id of this spin result. It is passed to the win-notification call once the wheel
     * stops.
     */
    var uuid4: String = ""
    /**
     * Comes from "converted_amount". The value "1" (after trimming) makes checkWalletFullOrNot
     * show the wallet-full text.
     */
    var amountStatus: String = ""
    lateinit var spinAndWheelSentNotificationViewModel: SpinAndWheelSentNotificationViewModel

    /**
     * The task is started before initView, yet initView's resets of mAmount and the other response
     * fields cannot overwrite the server values. onPostExecute is delivered on the main thread, so
     * it can only run after onCreateView has returned.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // In the special-merchant case the subtitle is replaced. Both branches inflate the same
        // layout, so promotional mode otherwise changes only the prize tables used when the wheel
        // stops.
        if(BaseActivity.promotionalStatus){
            mView = inflater.inflate(R.layout.fragment_spinning_wheel_fragment_view_new_compian, container, false)
            if(BaseActivity.specialMerchantStatus.equals("1")){
                val txtTitleNew = mView.findViewById<TextView>(R.id.txt_title_spin)
                txtTitleNew.setText("Spin to double the prize below\nat this outlet.")
            }
        }else{
            mView = inflater.inflate(R.layout.fragment_spinning_wheel_fragment_view_new_compian, container, false)
        }
        // The view model is created here rather than injected. It must exist before the wheel
        // listener fires, because that listener uses it for the notification call.
        spinAndWheelSentNotificationViewModel = SpinAndWheelSentNotificationViewModel()
        getSpinScoreAsyntask().execute()
        initView()
        return mView
    }

    /**
     * Binds the views, hides the host activity's title and toolbar, fills the wheel with eight
     * blank slots and wires the rotate, tick and wheel-stop listeners. It reads from mView, so it
     * must run after onCreateView has inflated the layout.
     */
    fun initView(){
        rotate = mView.findViewById(R.id.play)
        congratulations_txt = mView.findViewById(R.id.congratulations_txt)
        // txtTitle and viewToolbar are looked up in the activity, not in mView. The activity's
        // layout must therefore contain these ids, or the lateinit assignment gets a null platform
        // value and fails.
        txtTitle = requireActivity().findViewById(R.id.txt_title)
        viewToolbar = requireActivity().findViewById(R.id.toolbar)
        prize_won = mView.findViewById(R.id.prize_won)
        tick_icon = mView.findViewById(R.id.tick_icon)
        // The button stays hidden until onPostExecute receives status "1". This keeps the user
        // from spinning before index has been set.
        rotate.setVisibility(View.GONE)
        var luckyWheelView = mView.findViewById<View>(R.id.luckyWheel) as LuckyWheelView
        txtTitle.setVisibility(View.GONE)
        viewToolbar.setVisibility(View.GONE)
        // These reset to empty strings, so a failed or error response leaves empty values rather
        // than stale ones from an earlier spin.
        mAmount =  ""
        spinLimit =  ""
        maxSpinLimit =  ""
        uuid4 =  ""
        amountStatus =  ""
        //now preparing the data
        val luckyItem = LuckyItem()
        // Every slot's label is empty, so the wheel shows no text from this list. The prize labels
        // come only from the messages shown after it stops.
        luckyItem.text =""
        data.add(luckyItem)

        val luckyItem1 = LuckyItem()
        luckyItem1.text =""
        data.add(luckyItem1)

        val luckyItem2 = LuckyItem()
        luckyItem2.text =""
        data.add(luckyItem2)

        val luckyItem3 = LuckyItem()
        luckyItem3.text =""
        data.add(luckyItem3)

        val luckyItem4 = LuckyItem()
        luckyItem4.text =""
        data.add(luckyItem4)

        val luckyItem5 = LuckyItem()
        luckyItem5.text =""
        data.add(luckyItem5)

        val luckyItem6 = LuckyItem()
        luckyItem6.text = ""
        data.add(luckyItem6)

        val luckyItem7 = LuckyItem()
        luckyItem7.text =""
        data.add(luckyItem7)

        // The list is handed over with eight entries, one per LuckyItem added above.
        luckyWheelView.setData(data)
        luckyWheelView.setRound(10)


        rotate.setOnClickListener {
            // index is read when the button is tapped, not when the listener is created. The value
            // set by the server response is therefore the one used.
            luckyWheelView.startLuckyWheelWithTargetIndex(index)
        }

        tick_icon.setOnClickListener {
            // The tick icon is shown only after a result is displayed, and tapping it closes the
            // whole hosting activity.
            requireActivity().finish()
        }

        // The anonymous object also implements ServiceCallBack so it can pass itself as the
        // callback to the notification call below. Its three callback methods are empty, so that
        // call's outcome does not change the screen.
        luckyWheelView.setLuckyRoundItemSelectedListener(object : LuckyWheelView.LuckyRoundItemSelectedListener, ServiceCallBack{
            override fun LuckyRoundItemSelected(index: Int) {
                // Sets the view's rotation to -2.2 degrees on every stop, before any result is
                // shown.
                luckyWheelView.setRotation(-2.2f);
                rotate.setVisibility(View.GONE)
                // Three prize tables share one stopped index. Promotional special-merchant and
                // promotional standard modes each show an inline label and a dialog, while
                // non-promotional mode shows only successMessageWhenWin. For example, index 11
                // gives "2 Gold Coin" for a special merchant, "1 Gold Coin" in standard
                // promotional mode, and nothing in non-promotional mode.
                if(BaseActivity.promotionalStatus){
                    if(BaseActivity.specialMerchantStatus.equals("1")){
                        // Slots 1 to 15 are covered here. Even-looking labels such as "RM 2" go
                        // through rmCongratulationsMessage, and "Gold Coin" labels go through
                        // coinsCongratulationsMessage. Any index outside 1 to 15 shows nothing.
                        when(index){
                            1->{
                                prize_won_string = "RM 2"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            2->{
                                prize_won_string = "2 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            3->{
                                prize_won_string = "RM 4"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            4->{
                                prize_won_string = "6 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            5->{
                                prize_won_string = "RM 10"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            6->{
                                prize_won_string = "RM 20"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            7->{
                                prize_won_string = "RM 4"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            8->{
                                prize_won_string = "10 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            9->{
                                prize_won_string = "RM 40"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            10->{
                                prize_won_string = "20 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            11->{
                                prize_won_string = "2 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            12->{
                                prize_won_string = "RM 2"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            13->{
                                prize_won_string = "RM 1000"
                                rmCongratulationsMessage(prize_won_string)
                            }
                            14->{
                                prize_won_string = "6 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                            15->{
                                prize_won_string = "20 Gold Coin"
                                coinsCongratulationsMessage(prize_won_string)
                            }
                        }
                    }else{
                        // The coin slots line up with onPostExecute's COINS mapping. For example,
                        // 1 coin maps to index 11, which reads "1 Gold Coin" here, and 10 coins
                        // map to 15, which reads "10 Gold Coin".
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
                }else{
                    // Only indices 1 to 8 are handled here, the same range that onPostExecute
                    // produces from spin_code.
                    when (index) {
                        1 -> successMessageWhenWin(1)
                        2 -> successMessageWhenWin(2)
                        3 -> successMessageWhenWin(3)
                        4 -> successMessageWhenWin(4)
                        5 -> successMessageWhenWin(5)
                        6 -> successMessageWhenWin(6)
                        7 -> successMessageWhenWin(7)
                        8 -> successMessageWhenWin(8)
                    }
                }

                try {
                    // This runs after every stop, whichever table was used. activity!! throws if
                    // the fragment is detached, and the catch then skips the notification.
                    spinAndWheelSentNotificationViewModel.callSentNotificationAPI(activity!!, uuid4, "", this, ServiceCallBack.API_SPIN_WIN_SENT_NOTIFICATION)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onError(errorMessage: String, apiNumber: Int) {

            }

            override fun onRequestComplete(result: Any, apiNumber: Int) {

            }

            override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

            }

        })
    }

    /**
     * This property initializer runs when the fragment is constructed. The list therefore exists
     * before initView appends to it, even though it is declared below that method.
     */
    internal var data: MutableList<LuckyItem> =
            ArrayList()


    /**
     * Handles the back and home image ids by delegating to the host activity. Any other view id
     * does nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.img_back1 -> requireActivity().onBackPressed()
            R.id.img_home1 ->
                requireActivity().finish()
        }
    }

    /**
     * Shows the full-screen result dialog for non-promotional mode. index selects the image, the
     * texts, and whether the remaining-spins line and the wallet-full check apply. Its close
     * button finishes the activity and may open the voucher screen.
     */
    fun successMessageWhenWin(index: Int) {
        try {
            val dialog = Dialog(requireActivity())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_spin_win_success)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            // The dialog fills the window in both directions.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            var cardView1: CardView = dialog.findViewById(R.id.cardView2)
            var imgSuccess: ImageView = dialog.findViewById(R.id.img_spin_back)
            var txtSuccess: TextView = dialog.findViewById(R.id.txt_spin_title)
            var txtMore: TextView = dialog.findViewById(R.id.txt_spin_sub_title)
            var txtSpinLimit: TextView = dialog.findViewById(R.id.txt_spin_limit)
            var txtAmountStatus: TextView = dialog.findViewById(R.id.txt_converted_amount)
            var spin_limit_count = 0

            // Example: spinLimit "2" and maxSpinLimit "3" give 2, so "2 more chance" is shown. "3"
            // and "3" give 0, so "spin again tomorrow" is shown. Unparsable or empty values also
            // give 0.
            try {
                spin_limit_count = spinLimit.toInt()
                if (spin_limit_count >= maxSpinLimit.toInt()) {
                    spin_limit_count = 0
                }
            } catch (e: Exception) {
                spin_limit_count = 0
                e.printStackTrace()
            }

            // Indices 1, 3, 4, 5 and 8 are cash wins that show mAmount and run the wallet check.
            // Indices 2 and 6 are vouchers and skip the wallet check. Index 7 is the grand prize,
            // with its own background and no remaining-spins line.
            when (index) {
                1 -> {
                    cardView1!!.setCardBackgroundColor(Color.WHITE)
                    Picasso.get().load(R.drawable.spin_win_rm_win).into(imgSuccess)
                    txtSuccess.text = "Wohoo!! You Won RM" + mAmount
                    txtMore.text = "The amount has been credited to your e-wallet and a confirmation message has been sent to your inbox."
                    txtSpinLimit.setVisibility(View.VISIBLE)
                    setMoreChanceText(txtSpinLimit, spin_limit_count)
                    checkWalletFullOrNot(txtAmountStatus, txtMore)
                }
                2 -> {
                    cardView1!!.setCardBackgroundColor(Color.WHITE)
                    Picasso.get().load(R.drawable.spin_win_voucher_prize).into(imgSuccess)
                    txtSuccess.text = "Yay, You Won A Voucher"
                    txtMore.text = "Redeem it by checking out the message sent to your inbox or from your Gifts page."
                    txtSpinLimit.setVisibility(View.VISIBLE)
                    setMoreChanceText(txtSpinLimit, spin_limit_count)
                }
                3 -> {
                    cardView1!!.setCardBackgroundColor(Color.WHITE)
                    Picasso.get().load(R.drawable.spin_win_rm_win).into(imgSuccess)
                    txtSuccess.text = "Wohoo!! You Won RM" + mAmount
                    txtMore.text = "The amount has been credited to your e-wallet and a confirmation message has been sent to your inbox."
                    txtSpinLimit.setVisibility(View.VISIBLE)
                    setMoreChanceText(txtSpinLimit, spin_limit_count)
                    checkWalletFullOrNot(txtAmountStatus, txtMore)
                }
                4 -> {
                    cardView1!!.setCardBackgroundColor(Color.WHITE)
                    Picasso.get().load(R.drawable.spin_win_rm_win).into(imgSuccess)
                    txtSuccess.text = "Wohoo!! You Won RM" + mAmount
                    txtMore.text = "The amount has been credited to your e-wallet and a confirmation message has been sent to your inbox."
                    txtSpinLimit.setVisibility(View.VISIBLE)
                    setMoreChanceText(txtSpinLimit, spin_limit_count)
                    checkWalletFullOrNot(txtAmountStatus, txtMore)
                }
                5 -> {
                    cardView1!!.setCardBackgroundColor(Color.WHITE)
                    Picasso.get().load(R.drawable.spin_win_rm_win).into(imgSuccess)
                    txtSuccess.text = "Wohoo!! You Won RM" + mAmount
                    txtMore.text = "The amount has been credited to your e-wallet and a confirmation message has been sent to your inbox."
                    txtSpinLimit.setVisibility(View.VISIBLE)
                    setMoreChanceText(txtSpinLimit, spin_limit_count)
                    checkWalletFullOrNot(txtAmountStatus, txtMore)
                }
                6 -> {
                    cardView1!!.setCardBackgroundColor(Color.WHITE)
                    Picasso.get().load(R.drawable.spin_win_voucher_prize).into(imgSuccess)
                    txtSuccess.text = "Yay, You Won A Voucher"
                    txtMore.text = "Redeem it by checking out the message sent to your inbox or from your Gifts page."
                    txtSpinLimit.setVisibility(View.VISIBLE)
                    setMoreChanceText(txtSpinLimit, spin_limit_count)
                }
                7 -> {
                    cardView1!!.setCardBackgroundColor(Color.parseColor("#ffc107"))
                    Picasso.get().load(R.drawable.spin_win_grand_prize).into(imgSuccess)
                    txtSuccess.text = "Congratulations!"
                    txtMore.text = "Woohoo! Wave your hands in the air because you’ve won the Grand Prize! Check your inbox for more information."
                    txtSpinLimit.setVisibility(View.GONE)
                }
                8 -> {
                    cardView1!!.setCardBackgroundColor(Color.WHITE)
                    Picasso.get().load(R.drawable.spin_win_rm_win).into(imgSuccess)
                    txtSuccess.text = "Wohoo!! You Won RM" + mAmount
                    txtMore.text = "The amount has been credited to your e-wallet and a confirmation message has been sent to your inbox."
                    txtSpinLimit.setVisibility(View.VISIBLE)
                    setMoreChanceText(txtSpinLimit, spin_limit_count)
                    checkWalletFullOrNot(txtAmountStatus, txtMore)
                }
            }
            // Tapping the remaining-spins line opens a separate full-screen dialog on top. Its own
            // close button dismisses only that dialog.
            txtSpinLimit.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    val dialog = Dialog(requireActivity())
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(true)
                    dialog.setContentView(R.layout.dialog_spin_win_more_chance)
                    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    val btnClose: Button = dialog.findViewById(R.id.btn_close)
                    btnClose.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            dialog.dismiss()
                        }
                    })
                    dialog.show()

                }
            })
            // Closing the result dialog always finishes the activity. If
            // BaseActivity.keyvoucherpagefragment is set, the flag is cleared first and the
            // voucher screen is started on its my-voucher fragment.
            dialog.findViewById<Button>(R.id.btn_close).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    if(BaseActivity.keyvoucherpagefragment){
                        BaseActivity.keyvoucherpagefragment = false
                        requireActivity().finish()
                        startActivity(Intent(requireActivity(), VoucherBaseActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.KEY_MY_VOUCHER_FRAGMENT))
                    }else{
                        requireActivity().finish()
                    }
                }
            })

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A count of 0 sets only the text. A positive count also adds an info icon at the end and
     * changes the text color, so those two settings appear only when another spin is available.
     */
    private fun setMoreChanceText(txtSpinLimit: TextView, spin_limit_count: Int) {
        try {
            if (spin_limit_count == 0) {
                txtSpinLimit.text = "No worries, you can spin again tomorrow."
            } else {
                txtSpinLimit.text = "You have " + spin_limit_count + " more chance to spin today!"
                txtSpinLimit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_green, 0)
                txtSpinLimit.setTextColor(Color.parseColor("#20c997"))

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This runs after the cash-win text is set, so in the wallet-full case it replaces that text
     * with the held-funds message.
     */
    fun checkWalletFullOrNot(txtAmountStatus: TextView,txtMore: TextView) {
        if (amountStatus.trim().toString().equals("1")) {
            txtAmountStatus.visibility = View.VISIBLE
            txtMore.text = "You’ve won RM" + mAmount + " but your e-wallet is full! Don’t worry, we’ll hold on to your money and credit it back into your e-wallet when there’s room. "
        } else {
            txtAmountStatus.visibility = View.GONE
        }
    }

    /**
     * Shows the inline win text for a cash prize and, in promotional mode, the success dialog.
     * This method is only called from the promotional branches of the wheel listener.
     */
    private fun rmCongratulationsMessage(string: String) {
        congratulations_txt.setVisibility(View.VISIBLE)
        prize_won.setVisibility(View.VISIBLE)
        tick_icon.setVisibility(View.VISIBLE)
        rotate.setVisibility(View.GONE)

        val Ss1 = SpannableString(
                "You have won '" + string +
                        "' and it has been transferred into your wallet!"
        )
        // The span starts at offset 14 and covers the whole label, for example all of "RM
        // 10", whatever its length.
        Ss1.setSpan(ForegroundColorSpan(Color.parseColor("#52D267")), 14, 14 + string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        prize_won.setText(Ss1)
        if(BaseActivity.promotionalStatus){
            callMsgDialog("has been transferred to \nyour e-wallet.",string, "Pro tip: Did you know that you get daily UCoins when you have balance in your e-wallet? Once you have enough Gold Coins, you can convert the amount to e-money or redeem prizes from our URewards catalogue!")
        }
    }

    /**
     * Same as rmCongratulationsMessage, but for coin prizes. The sentence and the dialog title
     * name the rewards account instead of the e-wallet.
     */
    private fun coinsCongratulationsMessage(string: String) {
        congratulations_txt.setVisibility(View.VISIBLE)
        prize_won.setVisibility(View.VISIBLE)
        tick_icon.setVisibility(View.VISIBLE)
        rotate.setVisibility(View.GONE)

        val Ss1 = SpannableString(
                "You have won '" + string +
                        "' and it has been transferred into your UReward!"
        )
        // "10 Gold Coin" has 12 characters, so the fixed end 26 equals 14 + 12. Both branches
        // color the same range for that label.
        if(string == "10 Gold Coin"){
            Ss1.setSpan(ForegroundColorSpan(Color.parseColor("#52D267")), 14, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }else{
            Ss1.setSpan(ForegroundColorSpan(Color.parseColor("#52D267")), 14, 14 + string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        prize_won.setText(Ss1)
        if(BaseActivity.promotionalStatus){
            callMsgDialog("has been transferred to \nyour URewards account.",string, "Pro tip: Did you know that you get daily \nUCoins when you have balance in your e-\nwallet? Once you have enough Gold Coins, \nyou can convert the amount to e-money \nor redeem prizes from our URewards \ncatalogue!")
        }
    }

    /**
     * Used when the server reports a non-winning status. It reuses the result views with
     * consolation text and keeps the rotate button hidden, so no spin happens.
     */
    private fun displayErrorMessage() {
        congratulations_txt.setVisibility(View.VISIBLE)
        prize_won.setVisibility(View.VISIBLE)
        tick_icon.setVisibility(View.VISIBLE)
        congratulations_txt.setText("Aww, bummer!")
        prize_won.setText("There's always next time.")

        rotate.setVisibility(View.GONE)
    }

    /**
     * Inner class, so it can write the fragment's fields and views directly. AsyncTask runs
     * doInBackground off the main thread and onPostExecute on it.
     */
    private inner class getSpinScoreAsyntask : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String): String {
            // Sends a POST with a bearer token from PrefManager, plus the sk value, the current
            // transaction id and the special-merchant flag from BaseActivity.
            val client = RestClient(BaseActivity.getMainURL() + "/api/spin-and-win")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("transfer"))
            client.AddParam("transaction_id", BaseActivity.transactionID)
            client.AddParam("special_merchant", BaseActivity.specialMerchantStatus)
            try {
                // A failed request is only logged. The code then still reads the client's
                // response, and onPostExecute treats a null or empty body as an error.
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = client.getResponse()
            Log.d("spinResult",getResult.toString())
            return ""
        }

        override fun onPostExecute(response: String) {
            // If the fragment is no longer attached, the result is dropped, because the code below
            // uses resources and requireActivity.
            if (!isAdded) return
            if (getResult == null || getResult!!.length == 0) {
                requestMessage(resources.getString(R.string.something_wrong_try_again_later))
            } else {
                try {
                    val jsonObject = JSONObject(getResult)
                    // An "error" key is passed through trimMessage and shown in a dialog that
                    // closes the activity when dismissed. The data fields are not read in this
                    // case.
                    if (!jsonObject.isNull("error")) {
                        var tac_status = jsonObject.getString("error")
                        tac_status = trimMessage(tac_status)
                        requestMessage(tac_status)
                    } else {
                        val jsno = jsonObject.toString()

                        if (jsno.length != 0) {
                            // Missing keys in "data" throw a JSONException. The catch below turns
                            // that into a generic message, so all seven fields must be present.
                            val data = jsonObject.getJSONObject("data")
                            val status = data.getString("status")
                            val amount = data.getString("amount")
                            val type = data.getString("type")
                            val spin_code = data.getString("spin_code")
                            spinLimit = data.getString("no_of_time")
                            maxSpinLimit = data.getString("max_spin")
                            uuid4 = data.getString("uuid4")
                            amountStatus = data.getString("converted_amount")
                            mAmount = amount

                            // Status "1" is a win: the rotate button appears and index is chosen.
                            // Any other status shows displayErrorMessage, and the button stays
                            // hidden.
                            if (status == "1") {
                                rotate.setVisibility(View.VISIBLE)
                                if (type == "COINS" || type == "coins") {
                                    // A non-numeric amount throws here and ends in the generic
                                    // error dialog. Numeric amounts other than 1, 3, 5 or 10 leave
                                    // index unchanged.
                                    val amount_spent = Integer.parseInt(amount)
                                    when (amount_spent) {
                                        1 -> index = 11
                                        3 -> index = 4
                                        5 -> index = 8
                                        10 -> index = 15

                                    }

                                } else {
                                    // Maps the eight spin codes to slots 1 to 8, the range handled
                                    // by successMessageWhenWin. An unknown code leaves index
                                    // unchanged.
                                    when (spin_code) {
                                        "RMP" -> index = 1
                                        "MEALA" -> index = 2
                                        "RMB" -> index = 3
                                        "RMY" -> index = 4
                                        "RMR" -> index = 5
                                        "MEALB" -> index = 6
                                        "GPRICE" -> index = 7
                                        "RMG" -> index = 8

                                    }
                                }

                            } else {
                                // index is set, but no spin follows on this path, because the
                                // rotate button is never made visible.
                                index = 2
                                displayErrorMessage()
                            }

                        } else {
                            requestMessage("Something went wrong")
                        }

                    }
                } catch (e: Exception) {
                    // Any parse or key error lands here. The dialog closes the activity when
                    // acknowledged.
                    requestMessage("Something went wrong")
                }

                super.onPostExecute(response)
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so pressing the button, which finishes the activity, is the
     * only way out.
     */
    private fun requestMessage(tac_status: String) {
        AlertDialog.Builder(activity).setCancelable(false).setTitle("Zapp")
                .setMessage(tac_status)
                .setPositiveButton("Okay",
                        DialogInterface.OnClickListener { di, i -> requireActivity().finish() }).show()
    }

    /**
     * Turns the "error" value into display text. The value must be JSON with a "message" key,
     * otherwise the result is empty. If "message" is itself a JSON object of string arrays, every
     * string is joined with blank lines; otherwise "message" is returned as is.
     */
    fun trimMessage(json: String): String {
        var trimmedString = ""
        var message = " "
        try {
            val obj = JSONObject(json)
            message = obj.getString("message")

        } catch (e: Exception) {
            // Returns "" when the error value is not JSON or has no "message". requestMessage then
            // shows an empty message.
            return trimmedString
        }

        try {
            // Example: a message of {"amount":["Too low","Try again"]} gives "Too low", a blank
            // line, then "Try again". A value that is not an array fails the parse and falls
            // through to the raw message.
            val obj = JSONObject(message)
            val iter = obj.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                val `object` = obj.getString(key)
                val array = JSONArray(`object`)
                val len = array.length()
                for (i in 0 until len) {
                    if (trimmedString.length == 0) {
                        trimmedString += array.getString(i)
                    } else {
                        trimmedString += "\n\n" + array.getString(i)
                    }
                }
            }
        } catch (e: Exception) {
            // Replaces anything joined so far. A partly parsed message therefore shows the raw
            // text rather than a partial list.
            trimmedString = message
        }

        return trimmedString
    }

    /**
     * Full-screen dialog used in promotional mode after the inline result. It shows the prize
     * label, a title line and a tip. Its done button closes the activity.
     */
    fun callMsgDialog(msg: String,amount: String,description: String) {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_spin_and_win_succ)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val btnDone = dialog.findViewById<Button>(R.id.btn_done)
        val txt_descr = dialog.findViewById<TextView>(R.id.txt_spin_descr)
        val txt_price = dialog.findViewById<TextView>(R.id.txt_amount)
        val txt_Message = dialog.findViewById<TextView>(R.id.txt_title)
        txt_descr.text = description
        txt_price.text = amount
        txt_Message.text = msg
        btnDone.setOnClickListener(View.OnClickListener { requireActivity().finish() })
        dialog.show()
    }

    /**
     * Clears the voucher redirect flag when the fragment goes away, so a later screen does not
     * open the voucher page because of this spin.
     */
    override fun onDestroy() {
        super.onDestroy()
        BaseActivity.keyvoucherpagefragment = false
    }
}
