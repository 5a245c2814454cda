/*
 * Shows transaction history month by month: a horizontal strip of twelve month entries sits above
 * a vertical list of history rows. onCreateView inflates the layout and binds the views. It then
 * asks TransactionistoryFragmentViewModel to fetch monthly history, with this fragment as the
 * callback, and builds the month strip with the current month marked. When the response arrives,
 * setVals replaces the list and keeps the full result in monthlyHistoryListTemp. Tapping a month
 * entry filters that stored result by month abbreviation. onAttach must store mContext before
 * onCreateView runs, because every adapter and layout manager is built from it.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MonthlyTransactionFragment() : Fragment(),
    TransactionistoryFragmentViewModel.OnResponseCompletedForMonth, OnDateSelectListener,
    Parcelable {

    var rv_history: RecyclerView? = null
    var rv_days: RecyclerView? = null
    var ll_no_record_found: LinearLayout? = null
    lateinit var mView: View
    lateinit var mContext: Context

    lateinit var transactionistoryFragmentViewModel: TransactionistoryFragmentViewModel
    var monthlyHistoryList: ArrayList<MonthlyHistoryModel>? = ArrayList()
    var adapter: MonthlyHistoryAdapter? = null
    var monthlyHistoryListTemp: ArrayList<MonthlyHistoryModel>? = ArrayList()
    var adapterDays: DailyHistoryDaysAdapter? = null
    var monthList = ArrayList<String>()
    var txt_transaction_date: TextView? = null
    var dateSelection: ArrayList<DateModel> = ArrayList()

    /**
     * dateInt is the current month formatted as "MMM" in English, so it matches the abbreviations
     * in monthList.
     */
    val c = Calendar.getInstance()
    val curFormater = SimpleDateFormat("MMM", Locale.ENGLISH)
    val dateInt: String = curFormater.format(c.time)


    /**
     * The parcel is not read, so a fragment made through CREATOR starts with the same default
     * state as one made by the no-argument constructor.
     */
    constructor(parcel: Parcel) : this() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_monthly_transaction_new, container, false)
        initViews()

        transactionistoryFragmentViewModel = TransactionistoryFragmentViewModel()
        transactionistoryFragmentViewModel.callMonthlyTransactionHistoryAPI(
            (mContext as Activity), this)
        // monthlyHistoryList is never reassigned in this class, so this first call builds the
        // adapter over an empty list and shows the no-record layout until onResponseForMonthly
        // supplies data.
        setVals(monthlyHistoryList!!)
        setupForMothSelection()

        return mView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private fun setVals(monthlyHistoryList: ArrayList<MonthlyHistoryModel>) {

        // This stores the same list reference, not a copy; onDateSelectCallBack filters from it,
        // so it must hold the full server result.
        monthlyHistoryListTemp = monthlyHistoryList
        adapter = null
        adapter = MonthlyHistoryAdapter(mContext, monthlyHistoryList)

        // setVals runs once from onCreateView and again for each response, so this check stops
        // dividers from being added more than once.
        if (rv_history!!.itemDecorationCount == 0) {
            rv_history!!.addItemDecoration(SimpleDividerItemDecoration(mContext))
        }
        rv_history!!.layoutManager = LinearLayoutManager(mContext)

        rv_history!!.adapter = adapter

        //Scroll back to the first item once the list has been laid out
        val handler = android.os.Handler()
        handler.postDelayed({
            rv_history!!.scrollToPosition(0)
        }, 1000)

        // An empty list hides the RecyclerView and shows the no-record layout instead.
        if (monthlyHistoryList.size == 0) {
            rv_history!!.visibility = View.GONE
            ll_no_record_found!!.visibility = View.VISIBLE
        } else {
            rv_history!!.visibility = View.VISIBLE
            ll_no_record_found!!.visibility = View.GONE
        }
    }


    /**
     * Builds one DateModel per month abbreviation. Only the entry equal to dateInt gets true as
     * its fourth argument.
     */
    fun setupForMothSelection() {
        monthList.clear()
        dateSelection.clear()
        monthList.add("Jan")
        monthList.add("Feb")
        monthList.add("Mar")
        monthList.add("Apr")
        monthList.add("May")
        monthList.add("Jun")
        monthList.add("Jul")
        monthList.add("Aug")
        monthList.add("Sep")
        monthList.add("Oct")
        monthList.add("Nov")
        monthList.add("Dec")

        for (i in 0 until monthList.size) {
            if (monthList[i] == dateInt) {
                dateSelection.add(DateModel("",
                    monthList[i], "", true, true))
            } else {
                dateSelection.add(DateModel("",
                    monthList[i], "", false, true))
            }
        }
        // Passing this as the listener routes taps to onDateSelectCallBack, which receives an
        // index into monthList.
        adapterDays = DailyHistoryDaysAdapter(mContext, dateSelection, this, true)


        rv_days!!.layoutManager = LinearLayoutManager(
            mContext,
            LinearLayoutManager.HORIZONTAL, false)

        rv_days!!.adapter = adapterDays

        // com stays -1 if no abbreviation matches dateInt. In March, for example, dateInt is
        // "Mar", com becomes 2, and that entry is scrolled to the leftmost position.
        var com = -1

        try {
            for (i in 0 until monthList.size) {
                if (monthList[i] == dateInt) {
                    com = i

                }

            }
            (rv_days!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(com, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun initViews() {

        txt_transaction_date = mView.findViewById(R.id.txt_transaction_date)
        rv_history = mView.findViewById(R.id.rv_history)
        rv_days = mView.findViewById(R.id.rv_days)
        ll_no_record_found = mView.findViewById(R.id.ll_no_record_found)


        mView.findViewById<ImageView>(R.id.ivLeftRed).setOnClickListener {

            // The left arrow pages back six entries from the first visible one, clamped at 0. For
            // example, 8 becomes 2, and 3 becomes 0.
            var position = (rv_days!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            position -= 6
            if (position < 0) {
                position = 0
            }
            (rv_days!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)

        }

        mView.findViewById<ImageView>(R.id.ivRightRed).setOnClickListener {

            // The right arrow pages forward six entries, clamped to the last index. For example, 3
            // becomes 9, and 8 becomes 14, which is clamped to 11.
            var position = (rv_days!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            position += 6
            if (position > monthList.size - 1) {
                position = monthList.size - 1
            }
            (rv_days!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)

        }


    }


    /**
     * The view model calls this with the fetched list, which rebuilds the adapter and replaces
     * monthlyHistoryListTemp.
     */
    override fun onResponseForMonthly(monthlyHistoryModels: ArrayList<MonthlyHistoryModel>) {
        setVals(monthlyHistoryModels)
    }


    /**
     * Keeps rows whose date contains monthList[pos], ignoring case. For example, pos 4 keeps any
     * date containing "may". If monthlyHistoryListTemp is empty, the loop never runs and only the
     * visibility switch below takes effect.
     */
    override fun onDateSelectCallBack(pos: Int) {
        val monthlyHistory = ArrayList<MonthlyHistoryModel>()

        if (monthlyHistory.size > 0) {
            monthlyHistory.clear()
        }


        for (i in 0 until monthlyHistoryListTemp!!.size) {

            val dataFromServer = monthlyHistoryListTemp!![i].date
            val dateToCompare = monthList[pos]

            if (dataFromServer.contains(dateToCompare, true)) {
                monthlyHistory.add(monthlyHistoryListTemp!![i])
                adapter!!.setNewData(monthlyHistory)
            } else {
                adapter!!.setNewData(monthlyHistory)
            }
        }
        if (monthlyHistory.size == 0) {
            rv_history!!.visibility = View.GONE
            ll_no_record_found!!.visibility = View.VISIBLE
        } else {
            rv_history!!.visibility = View.VISIBLE
            ll_no_record_found!!.visibility = View.GONE
        }
    }


    /**
     * Nothing is written, which matches the constructor that reads nothing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks for a static field named CREATOR to rebuild a Parcelable, which is why the
     * companion object carries that name.
     */
    companion object CREATOR : Parcelable.Creator<MonthlyTransactionFragment> {
        override fun createFromParcel(parcel: Parcel): MonthlyTransactionFragment {
            return MonthlyTransactionFragment(parcel)
        }

        override fun newArray(size: Int): Array<MonthlyTransactionFragment?> {
            return arrayOfNulls(size)
        }
    }
}
