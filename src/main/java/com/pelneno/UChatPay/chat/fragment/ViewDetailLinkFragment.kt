/*
 * Lists the links found in the current chat's text messages, grouped under date labels, and lets
 * the user open a link or select several at once. When the view is created, queryLinkFromDatabase
 * reads the chat's messages and keeps every word that parses as a URL. classDataByDate then groups
 * those words under labels from getDateFromLong, and the result feeds the adapter.
 * selectedDataList and isLongClickMode are the shared selection state: each rebuild marks entries
 * whose message id is selected, and each click reports the mode and selection to the host
 * activity, which is cast to MediaDetailsActivityChatNew.
 */
package com.pelneno.UChatPay.chat.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.MediaDetailsActivityChatNew
import com.pelneno.UChatPay.chat.database.DBChatroom
import com.pelneno.UChatPay.chat.others.OnMediaChildItemClick
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar

class ViewDetailLinkFragment : Fragment(), OnMediaChildItemClick {

    private val adapter = MediaDetailsActivityChatNew.MediaDocsLinkMainRecyclerAdapter()
    /**
     * Selection is tracked by message id, so every link taken from one message shares its selected
     * state; isDataSelected and the removeAll in onSingleClick both match on messageId alone.
     */
    private val selectedDataList: MutableList<MediaDetailsActivityChatNew.DataRecyclerObject> = mutableListOf()

    /**
     * Set by a long press; cleared only when a single tap leaves selectedDataList empty.
     */
    private var isLongClickMode: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_view_detail_link, container, false)
        initData(view)

        return view
    }

    private fun initData(view: View) {
        // Data is loaded before the adapter is attached, so the first layout already shows the
        // grouped links.
        adapter.updateData(queryLinkFromDatabase())
        adapter.setListener(this)

        view.findViewById<RecyclerView>(R.id.rcvLinkMain).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rcvLinkMain).adapter = adapter
    }

    class LinkObject(
        var messageId: String = "",
        var messageBody: String = "",
        var messageTime: String = ""
    )

    override fun onSingleClick(model: MediaDetailsActivityChatNew.DataRecyclerObject) {
        if (!isLongClickMode) {
            val openURL = Intent(android.content.Intent.ACTION_VIEW)
            // dataPath holds the raw word taken from the message body, passed as is to the viewer
            // intent.
            openURL.data = Uri.parse(model.dataPath)
            startActivity(openURL)
        } else {
            if (model.isSelected) {
                // Deselecting removes every entry with this message id, including entries added
                // for other links of the same message.
                selectedDataList.removeAll { item -> model.messageId == item.messageId }
            } else {
                selectedDataList.add(model)
            }

            // The whole list is re-queried from the database rather than toggled in place, so each
            // isSelected flag is recomputed from selectedDataList.
            adapter.updateData(queryLinkFromDatabase())

            if (selectedDataList.size == 0) {
                isLongClickMode = false
            }
        }

        (activity as MediaDetailsActivityChatNew).toggleToolbarFunction(3, isLongClickMode, selectedDataList)
    }

    override fun onLongClick(model: MediaDetailsActivityChatNew.DataRecyclerObject) {
        isLongClickMode = true

        // The id check keeps a second long press on an already selected message from adding a
        // duplicate entry.
        if (!isDataSelected(model.messageId)) {
            selectedDataList.add(model)
        }

        adapter.updateData(queryLinkFromDatabase())

        (activity as MediaDetailsActivityChatNew).toggleToolbarFunction(3, isLongClickMode, selectedDataList)
    }

    // Every space-separated word of a chat message that parses as a URL becomes a link entry
    private fun queryLinkFromDatabase(): List<MediaDetailsActivityChatNew.MainRecyclerObject> {
        // Messages come from the chat whose id is in BaseActivityChat.pchatID, so that must be set
        // before this fragment builds its view.
        val sqlQuery = DBChatroom(context).getTextFromChatID(BaseActivityChat.pchatID)

        Log.d("jasjashdjkhasdjk", "datalist size ::: ${sqlQuery.size}")

        val localQueryList: MutableList<LinkObject> = mutableListOf()

        sqlQuery.forEachIndexed { _, data ->
            run {
                // Splitting is on single spaces only, so a word with attached punctuation is
                // tested as a URL exactly as written.
                val arrayStringChat = data.messageBody.split(" ")

                arrayStringChat.forEach {
                    if (isValidURL(it)) {
                        // The time is stored as epoch milliseconds in string form; for example,
                        // one message holding two URLs yields two LinkObjects with the same id and
                        // time.
                        localQueryList.add(LinkObject(data.messageId, it, convertDateToLong(data.messageTime).toString()))
                    }
                }
            }
        }

        val resultMainRecyclerObj: MutableList<MediaDetailsActivityChatNew.MainRecyclerObject> = mutableListOf()

        val simpleDataList = classDataByDate(localQueryList)

        for (item: Map.Entry<String, MutableList<MediaDetailsActivityChatNew.DataRecyclerObject>> in simpleDataList) {
            // Each date group yields two adapter rows with the same key and the same list, the
            // first with view type 0 and then one with 3.
            val dataAdd = MediaDetailsActivityChatNew.MainRecyclerObject(0, item.key, item.value)
            resultMainRecyclerObj.add(dataAdd)

            val dataAdd1 = MediaDetailsActivityChatNew.MainRecyclerObject(3, item.key, item.value)
            resultMainRecyclerObj.add(dataAdd1)
        }

        return resultMainRecyclerObj
    }

    private fun classDataByDate(dataList: MutableList<LinkObject>): MutableMap<String, MutableList<MediaDetailsActivityChatNew.DataRecyclerObject>> {
        val stringListHashMap: MutableMap<String, MutableList<MediaDetailsActivityChatNew.DataRecyclerObject>> = mutableMapOf()

        // Sorting is descending on the millisecond string, and mutableMapOf keeps insertion order,
        // so groups appear in the order their first item is met.
        dataList.sortedByDescending { it.messageTime }.forEach {item: LinkObject ->
            run {
                val stringDateRange = getDateFromLong(item.messageTime)
                val isSelected = isDataSelected(item.messageId)
                if (stringListHashMap.containsKey(stringDateRange)) {
                    val localList = stringListHashMap[stringDateRange]

                    localList!!.add(MediaDetailsActivityChatNew.DataRecyclerObject().apply {
                        this.messageId = item.messageId
                        this.dataPath = item.messageBody
                        this.isSelected = isSelected
                    })

                    stringListHashMap[stringDateRange] = localList
                } else {
                    val newData: MutableList<MediaDetailsActivityChatNew.DataRecyclerObject> = mutableListOf()

                    newData.add(MediaDetailsActivityChatNew.DataRecyclerObject().apply {
                        this.messageId = item.messageId
                        this.dataPath = item.messageBody
                        this.isSelected = isSelected
                    })

                    stringListHashMap[stringDateRange] = newData
                }
            }
        }

        return stringListHashMap
    }

    /**
     * The return inside the lambda exits isDataSelected itself, because forEachIndexed is inline.
     */
    private fun isDataSelected(messageId: String): Boolean {
        selectedDataList.forEachIndexed { _, item ->
            run {
                if (item.messageId == messageId) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Buckets compare year, then month, then only the difference in day of month; with today the
     * 20th, an item from the 14th of the same month gives 6, which is below 8 but not below 2, so
     * This Week, while the 11th gives 9, so This Month. Other months of this year give a short
     * month name, and other years give the four-digit year.
     */
    private fun getDateFromLong(linkDateString: String): String {
        val simpleDataObtained: Long = linkDateString.toLong()
        val calendarObj = Calendar.getInstance()
        calendarObj.timeInMillis = simpleDataObtained

        val calendarNow = Calendar.getInstance()

        return if (calendarNow.get(Calendar.YEAR) == calendarObj.get(Calendar.YEAR)) {
            if (calendarNow.get(Calendar.MONTH) == calendarObj.get(Calendar.MONTH)) {
                if (calendarNow.get(Calendar.DAY_OF_MONTH) - calendarObj.get(Calendar.DAY_OF_MONTH) < 8) {
                    if (calendarNow.get(Calendar.DAY_OF_MONTH) - calendarObj.get(Calendar.DAY_OF_MONTH) < 2) {
                        if (calendarNow.get(Calendar.DAY_OF_MONTH) - calendarObj.get(Calendar.DAY_OF_MONTH) < 1) {
                            "Recent Item"
                        } else {
                            "Yesterday"
                        }
                    } else {
                        "This Week"
                    }
                } else {
                    "This Month"
                }
            } else {
                DateFormat.format("MMM", calendarObj).toString()
            }
        } else {
            DateFormat.format("yyyy", calendarObj).toString()
        }
    }

    private fun isValidURL(inputText: String): Boolean {
        return try {
            // A word passes only if the URL constructor accepts its protocol and toURI accepts its
            // syntax; any exception from either call means it is not treated as a link.
            URL(inputText).toURI()
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun convertDateToLong(date: String): Long {
        // Parsing uses the default locale and time zone, and an unparseable time throws
        // ParseException up through queryLinkFromDatabase.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return df.parse(date).time
    }
}
