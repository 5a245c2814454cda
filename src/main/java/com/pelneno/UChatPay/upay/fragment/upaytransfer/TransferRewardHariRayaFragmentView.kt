/*
 * Runs one reward spin after a transfer. On creation it POSTs the transaction to the
 * transfer-and-win endpoint in the background. The response's prize amount, type, spin counts,
 * uuid4 and wallet-full flag are stored in fields, and the play button appears only when the
 * response status is "1". Tapping play hides the closed pocket and animates the pocket and cash
 * images. When the single cash fade ends, it opens a win dialog and reports the win through the
 * view model. Because play appears only after the response is parsed, the dialog builders read
 * fields that already hold server values. Errors end in a non-cancelable alert that finishes the
 * host activity.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer

import android.animation.ObjectAnimator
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
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.upaytransfer.viewmodel.SpinAndWheelTransferSentNotificationViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.luckywheel.model.LuckyItem
import com.squareup.picasso.Picasso

import org.json.JSONArray
import org.json.JSONObject

class TransferRewardHariRayaFragmentView : Fragment(), View.OnClickListener {
    /**
     * Six entries with empty text are added by initView; nothing else in this class reads the
     * list.
     */
    internal var data: MutableList<LuckyItem> = ArrayList()
    lateinit var mView: View
    lateinit var viewToolbar: View
    lateinit var rotate: Button
    lateinit var txtTitle : TextView
    /**
     * Declared lateinit and never assigned here, so reading it would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var prize_won_string: String

    /**
     * Raw response body written by doInBackground and read by onPostExecute; the task returns ""
     * and passes the data through this field instead.
     */
    private var getResult: String? = null
    /**
     * Prize selector read when the animation ends: 0 (default) leads to the RM dialog, a coin slot
     * set in onPostExecute leads to the coin message, and 2 marks a non-"1" status.
     */
    var index: Int = 0

    /**
     * Response values kept as strings and parsed only where used: spinLimit and maxSpinLimit by
     * successMessageWhenWin, amountStatus by checkWalletFullOrNot, uuid4 by the win notification.
     */
    var mAmount = ""
    var spinLimit = ""
    var maxSpinLimit = ""
    var uuid4 = ""
    var amountStatus = ""
    /**
     * Filled from the account JSON in initView and sent with the spin request; it stays "" if that
     * JSON cannot be read.
     */
    var uchat_id = ""

    lateinit var spinAndWheelTransferSentNotificationViewModel: SpinAndWheelTransferSentNotificationViewModel

    /**
     * Both branches inflate the same layout. Only a promotional session whose special merchant
     * status is "1" replaces the spin title with the double-prize text.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        if (BaseActivity.promotionalStatus) {
            mView = inflater.inflate(R.layout.fragment_transfer_reward_hari_raya_view, container, false)
            if (BaseActivity.specialMerchantStatus.equals("1")) {
                val txt_title_spin = mView.findViewById<View>(R.id.txt_title_spin) as TextView
                txt_title_spin.text = "Spin to double the prize below\nat this outlet."
            }
        } else
            mView = inflater.inflate(R.layout.fragment_transfer_reward_hari_raya_view, container, false)

        // Created directly rather than through a ViewModelProvider, so it lives only as long as
        // this view.
        spinAndWheelTransferSentNotificationViewModel = SpinAndWheelTransferSentNotificationViewModel()

        // initView runs first so uchat_id is set before the request reads it. onPostExecute runs on
        // the main thread after onCreateView returns, so the field resets in initView cannot
        // overwrite the values it fills in.
        initView()

        // Starts the network request. All parsing and error dialogs happen later in onPostExecute
        // on the main thread.
        getSpinScoreAsyntask().execute()

        return mView
    }

    /**
     * Hides the play button and also the host activity's toolbar and title. Those two lookups go
     * through requireActivity, so the activity must contain views with those ids, or the casts
     * throw.
     */
    fun initView() {

        rotate = mView.findViewById(R.id.play) as Button
        txtTitle = requireActivity().findViewById(R.id.txt_title) as TextView
        viewToolbar = requireActivity().findViewById(R.id.toolbar) as View

        // Play stays hidden until onPostExecute sees status "1", so no spin can start before the
        // response fields are set.
        rotate.visibility = View.GONE
        txtTitle.visibility = View.GONE
        viewToolbar.visibility = View.GONE

        // Safe calls let layouts without these buttons inflate without failing.
        mView.findViewById<View>(R.id.img_back1)?.setOnClickListener(this)
        mView.findViewById<View>(R.id.img_home1)?.setOnClickListener(this)

        // These are cleared before the request starts; onPostExecute fills them afterwards.
        mAmount = ""
        spinLimit = ""
        maxSpinLimit = ""
        uuid4 = ""
        amountStatus = ""

        data.add(LuckyItem().apply { text = "" })
        data.add(LuckyItem().apply { text = "" })
        data.add(LuckyItem().apply { text = "" })
        data.add(LuckyItem().apply { text = "" })
        data.add(LuckyItem().apply { text = "" })
        data.add(LuckyItem().apply { text = "" })


        // A tap swaps the closed pocket view for the opened one (shown in setAnimation) and runs
        // the reveal.
        rotate.setOnClickListener {

            val constraint_pocket_view = mView.findViewById(R.id.constraint_pocket_view) as ConstraintLayout
            constraint_pocket_view.visibility = View.GONE
            setAnimation()
        }

        // If accountDetailsJSON is missing or has no "username", the exception is only printed and
        // uchat_id keeps its previous value.
        try {
            val accountDetails = JSONObject(BaseActivity.accountDetailsJSON)
            uchat_id = accountDetails.getString("username")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs the reveal. The top pocket flips 180 degrees on the X axis over 300 ms while three
     * animation resources play on the cash and pocket images. Only the fade on img_cash_one has a
     * listener, so its end alone triggers the dialog and notification.
     */
    private fun setAnimation() {
        val constraint_pocket_open_view = mView.findViewById(R.id.constraint_pocket_open_view) as ConstraintLayout
        constraint_pocket_open_view.visibility = View.VISIBLE

        val smallfabTop = mView.findViewById(R.id.img_pocket_top) as ImageView

        val mAnimatorTop = ObjectAnimator.ofFloat(smallfabTop, "rotationX", 0.0f, 180.0f)
        mAnimatorTop.duration = 300
        mAnimatorTop.start()
        // The same Animation instance drives both pocket images, and the slide instance drives
        // both extra cash images.
        val _alphaanimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_fade_in)
        val _alphaanimationslide = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_slide)

        val alphaanimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_fade_in_only)

        mView.findViewById<View>(R.id.img_cash_one).startAnimation(alphaanimation)
        mView.findViewById<View>(R.id.img_pocket_top).startAnimation(_alphaanimation)
        mView.findViewById<View>(R.id.img_pocket).startAnimation(_alphaanimation)
        mView.findViewById<View>(R.id.img_cash_second).startAnimation(_alphaanimationslide)
        mView.findViewById<View>(R.id.img_cash_third).startAnimation(_alphaanimationslide)

        // The anonymous object is both the animation listener and the ServiceCallBack for the
        // notification call. Its callback methods are empty, so the notification result is not
        // acted on. It is attached in the same main-thread pass as startAnimation, before any
        // frame runs the fade, so onAnimationEnd is still delivered.
        alphaanimation.setAnimationListener(object : Animation.AnimationListener, ServiceCallBack {
            override fun onAnimationStart(p0: Animation?) {

            }

            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                // A coin prize, whose slot onPostExecute set in index, shows the coin message; a cash
                // prize (index left at 0) the RM prize branch of the dialog.
                if (index == 0) successMessageWhenWin(1) else coinsCongratulationsMessage("$mAmount Gold Coin")
                // Reports the win with the uuid4 and uchat_id from the earlier response and
                // account data. activity!! throws if the fragment was detached before the fade
                // ended.
                spinAndWheelTransferSentNotificationViewModel.callSentNotificationAPI(activity!!, uuid4, uchat_id, this, ServiceCallBack.API_SPIN_WIN_SENT_NOTIFICATION)
            }

            override fun onRequestComplete(result: Any, inum: Int) {

            }

            override fun onError(result: String, inum: Int) {

            }

            override fun onRequestCancel(result: String, inum: Int) {

            }
        })

    }

    /**
     * Inner class, so it reads uchat_id and writes the fragment's fields directly. Being an
     * AsyncTask, doInBackground runs off the main thread and onPostExecute runs back on it.
     */
    private inner class getSpinScoreAsyntask : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String?): String {
            // Builds a POST with a bearer token from PrefManager, a JSON Accept header, and the
            // sk, transaction_id and uchat_id form parameters.
            val get_spin_score = RestClient(BaseActivity.getMainURL() + "/api/transfer-and-win")
            get_spin_score.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            get_spin_score.AddHeader("Accept", "application/json")
            get_spin_score.AddParam("sk", BaseActivity.getSK("transfer"))
            get_spin_score.AddParam("transaction_id", BaseActivity.transactionID)
            get_spin_score.AddParam("uchat_id", uchat_id)
            // A failed request is only printed; getResponse is still read below, and a null or
            // empty body is handled in onPostExecute.
            try {
                get_spin_score.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = get_spin_score.getResponse()
            Log.d("spinResult", getResult.toString())
            return ""
        }

        override fun onPostExecute(result: String) {
            // Stops if the fragment has been detached meanwhile, since resources and
            // requireActivity below would throw.
            if (!isAdded) return
            if (getResult == null || getResult!!.isEmpty()) {
                requestMessage(resources.getString(R.string.something_wrong_try_again_later))
            } else {
                try {

                    val jsonObjectData = JSONObject(getResult!!.toString())

                    // Error path: the "error" value is read as text and reduced by trimMessage
                    // before being shown in the alert.
                    if (!jsonObjectData.isNull("error")) {
                        val getResult = jsonObjectData.getString("error")
                        val msg = trimMessage(getResult)

                        requestMessage(msg)
                    } else {
                        val jsonObjectDatas = jsonObjectData.toString()
                        if (!jsonObjectDatas.isEmpty()) {
                            // Each getString throws if its key is missing, and the catch below
                            // turns that into the generic alert. This also applies to spin_code,
                            // which is read only to check that it exists.
                            val jsonObjectMain = jsonObjectData.getJSONObject("data")
                            val status = jsonObjectMain.getString("status")
                            val amount = jsonObjectMain.getString("amount")
                            val type = jsonObjectMain.getString("type")
                            jsonObjectMain.getString("spin_code")
                            val spin_limit = jsonObjectMain.getString("no_of_time")
                            spinLimit = spin_limit
                            val max_spin = jsonObjectMain.getString("max_spin")
                            maxSpinLimit = max_spin
                            val uuid4 = jsonObjectMain.getString("uuid4")
                            this@TransferRewardHariRayaFragmentView.uuid4 = uuid4
                            val convertedStatus = jsonObjectMain.getString("converted_amount")
                            amountStatus = convertedStatus
                            mAmount = amount
                            // Only status "1" shows play. For coin prizes it picks a slot: for
                            // example, amount "5" sets index 8. Other coin amounts leave index at
                            // 0, and a non-numeric amount throws into the catch.
                            if (status == "1") {
                                rotate.visibility = View.VISIBLE

                                if (type == "COINS" || type == "coins") {

                                    // Map the coin amount to its slot on the wheel
                                    val amountInt = Integer.parseInt(amount)
                                    if (amountInt == 1) {
                                        index = 11
                                    } else if (amountInt == 3) {
                                        index = 4
                                    } else if (amountInt == 5) {
                                        index = 8
                                    } else if (amountInt == 10) {
                                        index = 15
                                    }

                                }
                            } else {
                                // A non-"1" status sets index 2 and leaves play hidden, so no spin
                                // can start.
                                index = 2
                            }
                        } else {
                            requestMessage("Something went wrong")
                        }
                    }
                } catch (e: Exception) {
                    requestMessage("Something went wrong")
                }

                super.onPostExecute(result)
            }

        }
    }

    /**
     * Back delegates to the activity's back handling; home finishes the activity outright.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.img_back1 -> {
                requireActivity().onBackPressed()
            }
            R.id.img_home1 -> {
                requireActivity().finish()

            }
        }
    }

    /**
     * Builds the full-screen win dialog. Only index 1 fills the title, subtitle and spin-limit
     * text; onAnimationEnd always passes 1.
     */
    fun successMessageWhenWin(index: Int) {
        try {
            val dialog = Dialog(requireActivity())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_spin_win_success)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val cardView = dialog.findViewById(R.id.cardView2) as CardView
            val img_spin_back = dialog.findViewById(R.id.img_spin_back) as ImageView
            val txt_spin_title = dialog.findViewById(R.id.txt_spin_title) as TextView
            val txt_spin_sub_title = dialog.findViewById(R.id.txt_spin_sub_title) as TextView
            val txt_spin_limit = dialog.findViewById(R.id.txt_spin_limit) as TextView
            val txt_converted_amount = dialog.findViewById(R.id.txt_converted_amount) as TextView
            var spin_limit_count: Int

            // Remaining spins: for example, no_of_time "2" with max_spin "3" keeps 2, while "3"
            // with "3", or an unparsable value, gives 0.
            try {
                spin_limit_count = Integer.parseInt(spinLimit)
                if (spin_limit_count >= Integer.parseInt(maxSpinLimit)) {
                    spin_limit_count = 0
                }
            } catch (e: Exception) {
                spin_limit_count = 0
                e.printStackTrace()
            }

            if (index == 1) {
                cardView.setCardBackgroundColor(Color.WHITE)
                Picasso.get().load(R.drawable.spin_win_rm_win).into(img_spin_back)
                txt_spin_title.text = "Yay, You’ve Won RM$mAmount"
                txt_spin_sub_title.text = "Your prize will be topped up to your e-Wallet.\nYou will receive a notification from Zapp."
                txt_spin_limit.visibility = View.VISIBLE
                // Must run before checkWalletFullOrNot, which overwrites the subtitle when the
                // wallet is full.
                setMoreChanceText(txt_spin_limit, spin_limit_count, txt_spin_sub_title)
                checkWalletFullOrNot(txt_converted_amount, txt_spin_sub_title)

            }

            // Tapping the spin-limit line opens a second dialog that renders the html_transfer
            // string resource as HTML. Its close button dismisses only that dialog.
            txt_spin_limit.setOnClickListener {
                val dialog = Dialog(requireActivity())
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.dialog_spin_win_more_chance_transfer)
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                val btn_close = dialog.findViewById(R.id.btn_close) as Button
                val txt_description = dialog.findViewById(R.id.txt_description) as TextView

                val result = Html.fromHtml(getString(R.string.html_transfer))
                txt_description.text = result

                btn_close.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }

            val btn_close = dialog.findViewById(R.id.btn_close) as Button
            // Closing finishes the activity. When keyvoucherpagefragment is set, the flag is
            // cleared first and the voucher screen is opened on its my-voucher fragment.
            btn_close.setOnClickListener {

                if (BaseActivity.keyvoucherpagefragment) {
                    BaseActivity.keyvoucherpagefragment = false
                    requireActivity().finish()
                    startActivity(Intent(requireActivity(), VoucherBaseActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.KEY_MY_VOUCHER_FRAGMENT))
                } else
                    requireActivity().finish()
            }

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A count of 0 shows the come-back-tomorrow text. Any positive count shows the more-chances
     * text in green with an info icon, which hints that the line is tappable.
     */
    private fun setMoreChanceText(txt_spin_limit: TextView, spin_limit_count: Int, txt_spin_sub_title: TextView) {
        try {
            if (spin_limit_count == 0) {
                txt_spin_sub_title.text = "Your prize will be topped up to your wallet.\nYou will receive a confirmation message from Zapp."
                txt_spin_limit.text = "No worries, you can spin again tomorrow."
            } else {
                txt_spin_sub_title.text = "Your prize will be topped up to your wallet.\nYou will receive a confirmation message from Zapp."
                txt_spin_limit.text = "You still have more chances to earn cashback!"

                txt_spin_limit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_green, 0)
                txt_spin_limit.setTextColor(Color.parseColor("#20c997"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * amountStatus "1" (from converted_amount) shows the converted-amount view and replaces the
     * subtitle with the wallet-full wording; any other value hides that view.
     */
    fun checkWalletFullOrNot(txt_converted_amount: TextView, txt_spin_sub_title: TextView) {
        if (amountStatus.trim() == "1") {
            txt_converted_amount.visibility = View.VISIBLE
            txt_spin_sub_title.text = "You’ve won RM$mAmount but your e-wallet is full! Don’t worry, we’ll hold on to your money and credit it back into your e-wallet when there’s room. "
        } else {
            txt_converted_amount.visibility = View.GONE
        }
    }

    private fun displayErrorMessage() {
        rotate.visibility = View.GONE
    }

    private fun rmCongratulationsMessage(value: String) {
        rotate.visibility = View.GONE
        val str1 = "You have won '$value' and it has been transferred into your wallet!"

        val spannable_1 = SpannableString(str1)

        spannable_1.setSpan(ForegroundColorSpan(Color.parseColor("#52D267")), 14, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (BaseActivity.promotionalStatus) {
            callMsgDialog("has been transferred to \nyour e-wallet.", value, "Pro tip: Did you know that you get daily UCoins when you have balance in your e-wallet? Once you have enough Gold Coins, you can convert the amount to e-money or redeem prizes from our URewards catalogue!")
        }

    }

    /**
     * Hides play, then shows the coin result through callMsgDialog, but only in a promotional
     * session; otherwise no dialog appears.
     */
    private fun coinsCongratulationsMessage(value: String) {
        rotate.visibility = View.GONE
        val str1 = "You have won '$value' and it has been transferred into your UReward!"

        val spannable_1 = SpannableString(str1)

        if (value == "10 Gold Coin")
            spannable_1.setSpan(ForegroundColorSpan(Color.parseColor("#52D267")), 14, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        else
            spannable_1.setSpan(ForegroundColorSpan(Color.parseColor("#52D267")), 14, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (BaseActivity.promotionalStatus) {
            callMsgDialog("has been transferred to \nyour URewards account.", value, "Pro tip: Did you know that you get daily \nUCoins when you have balance in your e-\nwallet? Once you have enough Gold Coins, \nyou can convert the amount to e-money \nor redeem prizes from our URewards \ncatalogue!")
        }
    }

    /**
     * Non-cancelable, and the only button finishes the activity, so every request or parse error
     * leaves this screen.
     */
    private fun requestMessage(msg: String) {
        AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("Zapp")
                .setMessage(msg)
                .setPositiveButton("Okay") { dialog, which ->
                    requireActivity().finish()
                }.show()
    }

    /**
     * Extracts "message" from the error JSON and, if it is an object of arrays, joins every array
     * entry with blank lines. For example, {"message":"{\"a\":[\"x\",\"y\"]}"} gives "x\n\ny". A
     * missing or unparsable outer object gives "". A message that is not such an object is
     * returned as is.
     */
    fun trimMessage(json: String): String {
        var trimmedString = ""

        var message: String
        try {
            val obj = JSONObject(json)
            message = obj.getString("message")
        } catch (e: Exception) {
            return ""
        }
        try {
            val obj = JSONObject(message)
            val it = obj.keys()
            while (it.hasNext()) {
                val key = it.next()

                val array = JSONArray(obj.getString(key))
                val n = array.length()
                for (i in 0 until n) {

                    val mainMsg = array.getString(i)
                    if (trimmedString.isEmpty())
                        trimmedString = trimmedString + mainMsg
                    else
                        trimmedString = "$trimmedString\n\n$mainMsg"
                }
            }
        } catch (e: Exception) {

            trimmedString = message
        }
        return trimmedString
    }

    /**
     * Generic full-screen result dialog. Its done button finishes the host activity rather than
     * just dismissing the dialog.
     */
    fun callMsgDialog(msg: String, amount: String, description: String) {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_spin_and_win_succ)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val txt_spin_descr = dialog.findViewById(R.id.txt_spin_descr) as TextView
        val txt_amount = dialog.findViewById(R.id.txt_amount) as TextView
        val txt_title = dialog.findViewById(R.id.txt_title) as TextView
        val btn_done = dialog.findViewById(R.id.btn_done) as Button

        txt_spin_descr.text = description
        txt_amount.text = amount
        txt_title.text = msg
        btn_done.setOnClickListener {
            requireActivity().finish()
        }
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static voucher-redirect flag so it does not carry over to a later screen that
        // reads it.
        BaseActivity.keyvoucherpagefragment = false
    }

}
