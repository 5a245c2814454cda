/*
 * Shows a horizontal strip with one cell per day of the current month, plus the transaction list
 * for the chosen day. onCreateView inflates the layout, binds the views, builds the day strip,
 * shows the empty state and creates the view model. onResume and each day tap ask the view model
 * for that date's history, passing this fragment as the callback, and onResponse then renders the
 * list or the empty state. selectedDate holds the picked day as yyyy-MM-dd, or null to mean today.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class DailyTransactionFragment : Fragment(), OnDateSelectListener,
    TransactionistoryFragmentViewModel.OnResponseCompleted {

    /**
     * Assigned only in onCreateView, so initViews, setDayVals and setHistoryVals must run after
     * inflation.
     */
    lateinit var mView: View
    /**
     * Set in onAttach, which runs before onCreateView, so the adapters and the Activity cast can
     * rely on it.
     */
    lateinit var mContext: Context
    var dailyHistoryList = ArrayList<DailyHistoryModel>()
    var daysList = ArrayList<DateModel>()
    var adapter: DailyHistoryAdapter? = null
    var adapterDays: DailyHistoryDaysAdapter? = null
    /**
     * Length of the current month, such as 28 to 31, taken from the calendar when the strip is
     * built.
     */
    var numDays: Int? = null
    var rv_history: RecyclerView? = null
    var rv_days: RecyclerView? = null
    var id_ll_no_record_found: LinearLayout? = null
    var txt_transaction_date: TextView? = null
    private var selectedDate: String? = null
    lateinit var transactionistoryFragmentViewModel: TransactionistoryFragmentViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.fragment_daily_transaction_new, container, false)
        initViews()
        setDayVals()
        // Called with the still-empty list, so the screen starts in its "no record found" state
        // until a response arrives.
        setHistoryVals(dailyHistoryList)
        transactionistoryFragmentViewModel = TransactionistoryFragmentViewModel()
        return mView
    }

    override fun onResume() {
        super.onResume()
        val cal = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // With no day picked, falls back to today's date in the same yyyy-MM-dd form the day cells
        // carry.
        val formatted = selectedDate ?: df.format(cal.time)
        val date = selectedDate ?: df.format(cal.time)
        setTextSelectedDate(date)
        // Fetches the selected day's history (today until one is picked) on every resume. Throws ClassCastException if the host context
        // is not an Activity.
        transactionistoryFragmentViewModel.callDailyTransactionHistoryAPI(
            mContext as Activity,
            formatted,
            this
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * An empty list hides the date, the card and the list and shows the no-record layout.
     * Otherwise it points dailyHistoryList at the new list and installs a fresh adapter for each
     * response.
     */
    private fun setHistoryVals(_dailyHistoryList: ArrayList<DailyHistoryModel>) {
        if (_dailyHistoryList.size == 0) {
            txt_transaction_date!!.visibility = View.GONE
            mView.findViewById<CardView>(R.id.cvHistoryList).visibility = View.GONE
            rv_history!!.visibility = View.GONE
            id_ll_no_record_found!!.visibility = View.VISIBLE
        } else {
            txt_transaction_date!!.visibility = View.VISIBLE
            mView.findViewById<CardView>(R.id.cvHistoryList).visibility = View.VISIBLE
            rv_history!!.visibility = View.VISIBLE
            id_ll_no_record_found!!.visibility = View.GONE
            dailyHistoryList.clear()
            dailyHistoryList = _dailyHistoryList
            var adapter = DailyHistoryAdapter(
                mContext, _dailyHistoryList
            )

            // only one divider, no matter how many responses arrive
            if (rv_history!!.itemDecorationCount == 0) {
                rv_history!!.addItemDecoration(SimpleDividerItemDecoration(mContext))
            }
            rv_history!!.layoutManager = LinearLayoutManager(mContext)
            rv_history!!.adapter = adapter
        }
    }

    /**
     * Converts a yyyy-MM-dd string into a heading with the full weekday name, a two-digit day, the
     * short month and the year. The parse throws if the string has any other form.
     */
    private fun setTextSelectedDate(dateStr: String) {
        val cal = Calendar.getInstance()
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateStr)
        val d = SimpleDateFormat("EEEE, dd MMM yyyy", Locale.ENGLISH).format(date)
        txt_transaction_date!!.text = d
    }

    /**
     * Makes one DateModel per day. Today is selected and active, earlier days are active only, and
     * later days are inactive. For a 30-day month with today as the 12th, days 1–11 are active,
     * day 12 is selected and days 13–30 are inactive.
     */
    private fun setDayVals() {
        numDays = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
        daysList.clear()
        // Clearing the pick makes onResume load today's history again after the strip is rebuilt.
        selectedDate = null
        val cal = Calendar.getInstance()
        var dateFormat = SimpleDateFormat("dd", Locale.ENGLISH)
        val date = dateFormat.format(cal.time)
        var dateFormatYear = SimpleDateFormat("E", Locale.ENGLISH)
        dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        for (i in 1..numDays!!) {
            // Moves the calendar to day i, so the weekday label and the yyyy-MM-dd string describe
            // that day.
            cal[Calendar.DAY_OF_MONTH] = i
            if (date.toInt() == i) {
                daysList.add(
                    DateModel(
                        dateFormatYear.format(cal.time),
                        i.toString(),
                        dateFormat.format(cal.time),
                        true,
                        true
                    )
                )
            } else if (i < date.toInt()) {
                daysList.add(
                    DateModel(
                        dateFormatYear.format(cal.time),
                        i.toString(),
                        dateFormat.format(cal.time),
                        false,
                        true
                    )
                )
            } else {
                daysList.add(
                    DateModel(
                        dateFormatYear.format(cal.time),
                        i.toString(),
                        dateFormat.format(cal.time),
                        false,
                        false
                    )
                )
            }
        }
        adapterDays = DailyHistoryDaysAdapter(mContext, daysList, this, false)
        rv_days!!.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        rv_days!!.adapter = adapterDays
        try {
            val llm = rv_days!!.layoutManager as LinearLayoutManager
            // Puts today's cell at the left edge; its index is the day minus one, so the 12th goes
            // to position 11.
            llm.scrollToPositionWithOffset(date.toInt() - 1, 0);
        } catch (e: Exception) {
            e.printStackTrace();
        }

    }

    private fun initViews() {
        txt_transaction_date = mView.findViewById(R.id.txt_transaction_date)
        rv_history = mView.findViewById(R.id.rv_history)
        rv_days = mView.findViewById(R.id.rv_days)
        id_ll_no_record_found = mView.findViewById(R.id.id_ll_no_record_found)

        // Steps back seven cells from the first visible one, stopping at 0: a first visible
        // position of 3 gives 0.
        mView.findViewById<ImageView>(R.id.icLeftRed).setOnClickListener {
            val llm = rv_days!!.layoutManager as LinearLayoutManager
            val pos = Math.max(llm.findFirstVisibleItemPosition() - 7, 0)
            val llmm = rv_days!!.layoutManager as LinearLayoutManager
            llmm.scrollToPositionWithOffset(pos, 0);

        }
        // Steps forward seven cells, stopping at the last index: in a 30-day month, a first
        // visible position of 25 gives 29.
        mView.findViewById<ImageView>(R.id.ivRightRed).setOnClickListener {
            val llm = rv_days!!.layoutManager as LinearLayoutManager
            val pos = Math.min(
                llm.findFirstVisibleItemPosition() + 7,
                daysList.size - 1
            )
            val llmm = rv_days!!.layoutManager as LinearLayoutManager
            llmm.scrollToPositionWithOffset(pos, 0);

        }
    }


    /**
     * Stores the tapped date so that a later onResume reloads this day instead of today.
     */
    override fun onDateSelectCallBack(pos: Int) {
        selectedDate = daysList[pos].date
        setTextSelectedDate(daysList[pos].date)
//      call api
        transactionistoryFragmentViewModel.callDailyTransactionHistoryAPI(
            mContext as Activity,
            daysList[pos].date,
            this
        )
    }

    /**
     * Called by the view model with the fetched history for the requested date.
     */
    override fun onResponse(dailyHistoryList: ArrayList<DailyHistoryModel>) {
        setHistoryVals(dailyHistoryList)
    }


}
