/*
 * Runs a prize wheel whose result is decided by the server before the user spins. On creation, a
 * background task posts the stored transaction ID to the spin-and-win endpoint. Meanwhile initView
 * builds a sixteen-segment blank wheel and wires the buttons. A winning response maps the prize
 * type and amount to a segment index and reveals the spin button; the wheel then stops on that
 * index, and its listener maps the index back to a prize label and shows the matching message.
 * Request or parse errors end in a non-cancelable dialog that closes the activity, while a
 * non-winning status shows a consolation message instead.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.app.AlertDialog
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
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.luckywheel.LuckyWheelView
import com.pelneno.UChatPay.upay.utility.luckywheel.model.LuckyItem

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class EventSpinningWheelFragmentView : Fragment(), View.OnClickListener {
    lateinit var mView: View
    lateinit var prize_won: TextView
    lateinit var tick_icon: ImageView
    lateinit var congratulations_txt: TextView
    lateinit var prize_won_string:String
    lateinit var rotate:Button
    lateinit var imgBack: ImageView
    lateinit var imgHome: ImageView
    lateinit var txtTitle:TextView
    lateinit var viewToolbar:View
    lateinit var viewToolbar1:View
    /**
     * Raw response body, written by the background task and read afterwards in onPostExecute on
     * the main thread; the task's own return value carries nothing.
     */
    private var getResult: String?=null
    /**
     * Wheel segment to stop on, chosen from the server response; it stays 0 until a response sets
     * it.
     */
    var index: Int = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_spinning_wheel_fragment_view, container, false)
        // Starting the task before initView is safe because onPostExecute is posted to the main
        // thread and cannot run until this method has returned, by which time rotate and the other
        // views are bound.
        getSpinScoreAsyntask().execute()

        initView()
        return mView
    }

    fun initView() {

        rotate=mView.findViewById(R.id.play)
        congratulations_txt=mView.findViewById(R.id.congratulations_txt)
        // The title and toolbar belong to the host activity, so they are looked up there and
        // hidden. This fragment uses its own toolbar1 with back and home icons instead.
        txtTitle=requireActivity().findViewById(R.id.txt_title)
        viewToolbar=requireActivity().findViewById(R.id.toolbar)
        viewToolbar1=mView.findViewById(R.id.toolbar1)
        imgBack=viewToolbar1.findViewById(R.id.img_back1)
        imgHome=viewToolbar1.findViewById(R.id.img_home1)
        prize_won=mView.findViewById(R.id.prize_won)
        tick_icon=mView.findViewById(R.id.tick_icon)


        // Hidden until the server confirms a win, so the wheel cannot be spun before index holds
        // the target segment.
        rotate.setVisibility(View.GONE)

        val luckyWheelView: LuckyWheelView = mView.findViewById(R.id.luckyWheel)
        txtTitle.setVisibility(View.GONE)
        viewToolbar.setVisibility(View.GONE)
        imgBack.setOnClickListener(this)
        imgHome.setOnClickListener(this)

        // Sixteen blank wheel segments
        data.add(LuckyItem().apply {
            text=""
        })

       data.add( LuckyItem().apply {
            text=""
        })

        data.add( LuckyItem().apply {
            text=""
        })

        data.add( LuckyItem().apply {
            text=""
        })

        data.add( LuckyItem().apply {
            text=""
        })
        data.add( LuckyItem().apply {
            text=""
        })

        data.add( LuckyItem().apply {
            text=""
        })

        data.add( LuckyItem().apply {
            text=""
        })

        data.add( LuckyItem().apply {
            text=""
        })

        data.add( LuckyItem().apply {
            text=""
        })

        data.add(LuckyItem().apply {
            text=""
        })

        data.add(  LuckyItem().apply {
            text=""
        })

        data.add(  LuckyItem().apply {
            text=""
        })

        data.add( LuckyItem().apply {
            text=""
        })
        data.add( LuckyItem().apply {
            text=""
        })
        data.add( LuckyItem().apply {
            text=""
        })

        luckyWheelView.setData(data)
        luckyWheelView.setRound(10)
        // The spin lands on whatever index the response set. For example, a COINS prize of 5 sets
        // index 8, and the listener below then shows "5 Gold Coin".
        rotate.setOnClickListener {
            luckyWheelView.startLuckyWheelWithTargetIndex(index)
        }

        // The tick appears only after a result or the consolation message. It sets the shared
        // static eventID before starting UTicketBaseActivity and finishes the host so it is not
        // left behind on the back stack.
        tick_icon.setOnClickListener {
            BaseActivity.eventID="spin"
            startActivity(Intent(requireActivity(), UTicketBaseActivity::class.java))
            requireActivity().finish()
        }

        luckyWheelView.setLuckyRoundItemSelectedListener { index ->
            luckyWheelView.setRotation(-2.2f)
            rotate.setVisibility(View.GONE)
            // This table must stay the reverse of the amount-to-index tables in onPostExecute.
            // Some prizes sit on two segments, such as RM2 on 3 and 7, but the server mapping only
            // ever targets one of them. Index 0 has no branch, so stopping there shows nothing.
            when (index) {
                1 -> {
                    prize_won_string="RM1"
                    rmCongratulationsMessage(prize_won_string)
                }
                2 -> {
                    prize_won_string="1 Gold Coin"
                    coinsCongratulationsMessage(prize_won_string)
                }
                3 -> {
                    prize_won_string="RM2"
                    rmCongratulationsMessage(prize_won_string)
                }
                4 -> {
                    prize_won_string="3 Gold Coin"
                    coinsCongratulationsMessage(prize_won_string)
                }
                5 -> {
                    prize_won_string="RM5"
                    rmCongratulationsMessage(prize_won_string)
                }
                6 -> {
                    prize_won_string="RM10"
                    rmCongratulationsMessage(prize_won_string)
                }
                7 -> {
                    prize_won_string="RM2"
                    rmCongratulationsMessage(prize_won_string)
                }
                8 -> {
                    prize_won_string="5 Gold Coin"
                    coinsCongratulationsMessage(prize_won_string)
                }
                9 -> {
                    prize_won_string="RM20"
                    rmCongratulationsMessage(prize_won_string)
                }
                10 -> {
                    prize_won_string="10 Gold Coin"
                    coinsCongratulationsMessage(prize_won_string)
                }
                11 -> {
                    prize_won_string="1 Gold Coin"
                    coinsCongratulationsMessage(prize_won_string)
                }
                12 -> {
                    prize_won_string="RM1"
                    rmCongratulationsMessage(prize_won_string)
                }
                13 -> {
                    prize_won_string="RM50"
                    rmCongratulationsMessage(prize_won_string)
                }
                14 -> {
                    prize_won_string="3 Gold Coin"
                    coinsCongratulationsMessage(prize_won_string)
                }
                15 -> {
                    prize_won_string="10 Gold Coin"
                    coinsCongratulationsMessage(prize_won_string)
                }
            }
        }
    }

    internal var data: MutableList<LuckyItem> = ArrayList()

    /**
     * Only img_back1 and img_home1 register this listener, so v is always one of those two views.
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

    private fun rmCongratulationsMessage(s: String) {
        congratulations_txt.setVisibility(View.VISIBLE)
        prize_won.setVisibility(View.VISIBLE)
        tick_icon.setVisibility(View.VISIBLE)
        rotate.setVisibility(View.GONE)
        // The prefix "You have won '" is 14 characters, so the prize text starts at offset 14 in
        // this message.
        val message="You have won '${s}' and it has been transferred into your wallet!"
        val mString = SpannableString(message)
        // Colours the five characters from offset 14, the start of the quoted RM prize.
        mString.setSpan(ForegroundColorSpan(Color.parseColor("#52D267")), 14, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        prize_won.setText(mString)
    }

    private fun coinsCongratulationsMessage(s: String) {
        congratulations_txt.setVisibility(View.VISIBLE)
        prize_won.setVisibility(View.VISIBLE)
        tick_icon.setVisibility(View.VISIBLE)
        rotate.setVisibility(View.GONE)
        val message="You have won '${s}' and it has been transferred into your UReward!"
        val mString = SpannableString(message)
        // "10 Gold Coin" is 12 characters and the other coin labels are 11, so the span end is 26
        // or 25. That colours exactly the quoted label in each case.
        if(s.equals("10 Gold Coin")){
            mString.setSpan(ForegroundColorSpan(Color.parseColor("#52D267")), 14, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }else{
            mString.setSpan(ForegroundColorSpan(Color.parseColor("#52D267")), 14, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        prize_won.setText(mString)
    }

    /**
     * Used when the server status is not "1". It overwrites the heading and body and shows the
     * tick so the user can move on.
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
     * Declared inner so it can write getResult and index and call the fragment's message methods
     * directly.
     */
    private inner class getSpinScoreAsyntask : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String?): String? {
            val client = RestClient(BaseActivity.getMainURL() + "/api/spin-and-win")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("transfer"))
            client.AddParam("transaction_id", BaseActivity.transactionID)
            // A failing request is only logged here. The response is still read afterwards, and an
            // empty or null body is handled in onPostExecute.
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getResult = client.getResponse()
            Log.d("spinResult", getResult.toString())
            return ""
        }

        override fun onPostExecute(result: String) {
            // If the fragment is no longer attached, resources and requireActivity would fail, so
            // a late response is dropped.
            if (!isAdded) return
            if (getResult == null || getResult!!.length == 0) {
                requestMessage(resources.getString(R.string.something_wrong_try_again_later))
            } else {
                try {
                    val jsonObj = JSONObject(getResult)
                    // The response carries either an error field or status, amount and type. An
                    // error value is passed through trimMessage before being shown.
                    if (!jsonObj.isNull("error")) {
                        val message = jsonObj.getString("error")
                        run {
                            val trimmedMessage: String = trimMessage(message)
                            requestMessage(trimmedMessage)
                        }
                    } else {
                        val msg = jsonObj.toString()
                        if (msg.length != 0) {
                            // A missing key here, or a non-numeric amount in parseInt below,
                            // throws and lands in the catch that shows "Something went wrong".
                            val status = jsonObj.getString("status")
                            val amount = jsonObj.getString("amount")
                            val type = jsonObj.getString("type")
                            if (status == "1") {
                                rotate.setVisibility(View.VISIBLE)
                                // Pick the wheel segment that shows the prize won
                                if (type == "COINS" || type == "coins") {
                                    when (Integer.parseInt(amount)) {
                                        1 -> index = 11
                                        3 -> index = 4
                                        5 -> index = 8
                                        10 -> index = 15
                                    }
                                } else {
                                    when (Integer.parseInt(amount)) {
                                        1 -> index = 12
                                        2 -> index = 3
                                        5 -> index = 5
                                        10 -> index = 6
                                        20 -> index = 9
                                        50 -> index = 13
                                    }
                                }

                            } else {
                                // The error message hides the spin button, so this index is not
                                // spun to from the button.
                                index = 2
                                displayErrorMessage()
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
     * Every error path goes through here. The dialog cannot be dismissed except by Okay, which
     * finishes the host activity.
     */
    private fun requestMessage(tac_status:String){
        AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("Zapp")
                .setMessage(tac_status)
                .setPositiveButton("Okay") { dialog, which ->
                   requireActivity().finish()
                }.show()
    }
    /**
     * Turns a validation-style error into readable text. The error must be JSON with a message
     * field whose value is itself a JSON object of string arrays. For example, message
     * {"amount":["a","b"]} becomes "a", a blank line, then "b".
     */
    fun trimMessage(json: String): String {
        var trimmedString = ""
        var message: String = ""
        try {
            val obj = JSONObject(json)
            message = obj.getString("message")
        } catch (e: Exception) {
            // When the error is not JSON or has no message field, an empty string is returned.
            return trimmedString
        }
        try {
            val jsonObject = JSONObject(message)
            val keys: Iterator<String> = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonObject.getString(key)
                val jsonArray = JSONArray(value)
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val item = jsonArray.getString(i)
                    trimmedString = if (trimmedString.length == 0) {
                        "$trimmedString$item"
                    } else {
                        "$trimmedString\n\n$item"
                    }
                }
            }
        } catch (e: Exception) {
            // If message is plain text rather than an object of arrays, it is shown unchanged.
            trimmedString = message
        }
        return trimmedString
    }
}
