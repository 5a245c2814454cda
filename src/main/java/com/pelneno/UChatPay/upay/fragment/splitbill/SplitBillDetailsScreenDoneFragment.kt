/*
 * Shows the result screen of a split bill request, reading the outcome and response JSON from
 * static fields on BaseActivity and the chosen contacts from SplitBillDetailsScreenFragmentModel.
 * onCreateView inflates the layout and then calls initView, which sets up the button and the list
 * before checkResult fills the views. checkResult picks the success or failure look from the
 * checkrequest string, formats the response date through modifyDateLayoutNew and sums the contact
 * amounts through checkCalculationList. Any exception while filling the views is printed, and
 * every view not yet set keeps its layout content. The done button finishes the hosting activity.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.splitbill.adapter.SplitBillContactDoneAdapter
import com.pelneno.UChatPay.upay.fragment.splitbill.model.SelectedContactObject
import com.pelneno.UChatPay.upay.utility.Utility

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList

import org.json.JSONObject

class SplitBillDetailsScreenDoneFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView and read by every view lookup, so initView and checkResult must not
     * run before it is set.
     */
    lateinit var mView: View


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_split_bill_details_screen_done_new, container, false)
        initView()
        return mView
    }

    fun initView(){
        mView.findViewById<Button>(R.id.sbddDoneBtn).setOnClickListener(this)
        // A one-column grid lays the selected contacts out as a single list.
        mView.findViewById<RecyclerView>(R.id.sbddRvSelectedContact).layoutManager = GridLayoutManager(mView.context, 1)
        mView.findViewById<RecyclerView>(R.id.sbddRvSelectedContact).itemAnimator = DefaultItemAnimator()
        checkResult()
    }

    fun checkResult(){
        try{
            // Only the exact string "SUCCESS" selects this branch; any other value falls into the
            // failure branch.
            if (BaseActivity.checkrequest == "SUCCESS") {
                // A null mSelectedContact throws here, and the catch below absorbs it before any
                // view is filled.
                val mAdapter = SplitBillContactDoneAdapter(SplitBillDetailsScreenFragmentModel.mSelectedContact!!)
                mView.findViewById<RecyclerView>(R.id.sbddRvSelectedContact).adapter = mAdapter
                // The "data" field is read as a string and parsed again as its own object, which
                // must hold "amount" and a "datetime" object with a "date" string.
                val jsonObject = JSONObject(BaseActivity.requestDoneJSON)
                val data = jsonObject.getString("data")
                val eventObject = JSONObject(data)
                mView.findViewById<TextView>(R.id.sbddTvStatus).text = "Split Bill Request Successful"
                mView.findViewById<TextView>(R.id.sbddTvStatus).setTextColor(
                    ContextCompat.getColor(activity!!,
                    R.color.sbddGreenColor))
                mView.findViewById<TextView>(R.id.sbddTvAmount).text = "RM "+eventObject.getString("amount")
                val jsonObject1 = eventObject.getJSONObject("datetime")
                var dateTime = jsonObject1.getString("date")
                val splitData = dateTime.split(" ")
                // The date must match yyyy-MM-dd HH:mm:ss. Any other shape throws ParseException,
                // which skips the description and total below.
                mView.findViewById<TextView>(R.id.sbddTvDateTime).text = modifyDateLayoutNew(jsonObject1.getString("date"))
                if (this.arguments != null){
                    // The description comes from the "key_item" argument. Without arguments, the
                    // view keeps its layout text.
                    mView.findViewById<TextView>(R.id.sbddDescription).text = this.arguments!!.getString("key_item")
                }
                // The total is summed from the selected contacts, not taken from the response's
                // "amount".
                mView.findViewById<TextView>(R.id.sbddTvTotalAmount).text = "RM "+checkCalculationList(SplitBillDetailsScreenFragmentModel.mSelectedContact)
            } else {
                // The failure branch sets the status text, colour and icon last, so a parse error
                // above leaves them as inflated.
                val mAdapter = SplitBillContactDoneAdapter(SplitBillDetailsScreenFragmentModel.mSelectedContact!!)
                mView.findViewById<RecyclerView>(R.id.sbddRvSelectedContact).adapter = mAdapter
                val jsonObject = JSONObject(BaseActivity.requestDoneJSON)
                val data = jsonObject.getString("data")
                val eventObject = JSONObject(data)
                val jsonObject1 = eventObject.getJSONObject("datetime")
                var dateTime = jsonObject1.getString("date")
                val splitData = dateTime.split(" ")
                mView.findViewById<TextView>(R.id.sbddTvDateTime).text = modifyDateLayoutNew(jsonObject1.getString("date"))
                if (this.arguments != null){
                    mView.findViewById<TextView>(R.id.sbddDescription).text = this.arguments!!.getString("key_item")
                }
                mView.findViewById<TextView>(R.id.sbddTvTotalAmount).text = "RM "+checkCalculationList(SplitBillDetailsScreenFragmentModel.mSelectedContact)
                mView.findViewById<TextView>(R.id.sbddTvStatus).text = "Split Bill Request Unsuccessful"
                mView.findViewById<TextView>(R.id.sbddTvStatus).setTextColor(
                    ContextCompat.getColor(activity!!,
                    R.color.sbddRedColor))
                mView.findViewById<ImageView>(R.id.ivCircleBackground).setImageResource(R.drawable.vector_eva_split_bill_failed)

            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    override fun onClick(v: View?) {
        // The !! throws on a null view. Only the done button's id is handled.
        when(v!!.id){
            // Closes the whole hosting activity, not just this fragment.
            R.id.sbddDoneBtn -> activity!!.finish()
        }
    }

    /**
     * Parses the same input pattern but outputs day, short month name and weekday, with no year or
     * time.
     */
    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("dd MMM, EEE")
        val date = df_input.parse(inputDate)
        return df_output.format(date)
    }

    /**
     * Returns only the four-digit year of a yyyy-MM-dd HH:mm:ss string.
     */
    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("yyyy")
        val date = df_input.parse(inputDate)
        return df_output.format(date)
    }

    /**
     * Returns only the time of day of a yyyy-MM-dd HH:mm:ss string.
     */
    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("HH:mm:ss")
        val date = df_input.parse(inputDate)
        return df_output.format(date)
    }


    /**
     * Both formats use the default time zone, so the shown clock time equals the input's. The
     * month name follows the default locale.
     */
    @Throws(ParseException::class)
    private fun modifyDateLayoutNew(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("dd MMM yyyy, HH:mm:ss")
        val date = df_input.parse(inputDate)
        return df_output.format(date)
    }


    /**
     * Passes the running total through roundTwoDecimals after each addition. For example, amounts
     * "12.50" and "7.25" give "19.75".
     */
    private fun checkCalculationList(mArrayList: ArrayList<SelectedContactObject>?): String {
        var totalValue = 0.0
        try {
            for (x in 0 until mArrayList!!.size) {
                var tempValue = mArrayList.get(x).contactAmount.toDouble()
                totalValue += tempValue
                totalValue = Utility.getInstance().roundTwoDecimals(totalValue)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.2f", totalValue)
    }
}
