/*
 * Shows the images and videos of the current chat, grouped under relative date headings, and lets
 * the user select items after a long press. onCreateView calls initData, which calls
 * queryMediaFromDatabase. That method reads the rows for BaseActivityChat.pchatID and turns each
 * message body into a file path that exists. classDataByDate then sorts those items and groups
 * them by date label into pairs of adapter entries. Both click handlers change selectedDataList,
 * rebuild the whole list from the database so each item's isSelected flag is read from that list,
 * and then tell the host activity's toolbar about the current mode and selection.
 */
package com.pelneno.UChatPay.chat.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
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
import com.pelneno.UChatPay.chat.activity.MediaDetailsActivityChatNew.DataRecyclerObject
import com.pelneno.UChatPay.chat.activity.MediaDetailsActivityChatNew.MainRecyclerObject
import com.pelneno.UChatPay.chat.activity.MediaDetailsActivityChatNew.MediaDocsLinkMainRecyclerAdapter
import com.pelneno.UChatPay.chat.activity.ViewImage
import com.pelneno.UChatPay.chat.activity.ViewVideo
import com.pelneno.UChatPay.chat.database.DBChatroom
import com.pelneno.UChatPay.chat.others.OnMediaChildItemClick

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

class ViewDetailMediaFragment : Fragment(),
    OnMediaChildItemClick {

    /**
     * Gets all its data through updateData, and clicks come back to this fragment through
     * setListener.
     */
    val adapter = MediaDocsLinkMainRecyclerAdapter()
    /**
     * Set to true only by a long press, and cleared only in onSingleClick when the selection
     * becomes empty.
     */
    private var isLongClickMode = false
    /**
     * The selection's source of record: adapter flags are rebuilt from it by isDataSelected, not
     * kept in the adapter's own items.
     */
    private val selectedDataList: MutableList<DataRecyclerObject> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_view_detail_media, container, false)
        initData(view)
        return view
    }

    private fun initData(view: View) {

        // The list is built before the RecyclerView gets its layout manager and adapter, so the
        // first layout already has data.
        val testData = queryMediaFromDatabase(context)

        adapter.updateData(testData)
        adapter.setListener(this)
        view.findViewById<RecyclerView>(R.id.rcvMediaMain).let { rcv ->
            rcv.layoutManager = LinearLayoutManager(context)
            rcv.adapter = adapter
        }


    }

    /**
     * Outside selection mode this opens a viewer. In selection mode it toggles the item. Either
     * way it then reports the state to the host toolbar, and the cast fails if the host is not
     * MediaDetailsActivityChatNew.
     */
    override fun onSingleClick(model: DataRecyclerObject) {
        if (!isLongClickMode) {
            val filePath = model.dataPath
            // Taken from the path's last dot, for example "a.JPG" gives "JPG"; a path with no dot
            // gives an empty extension and goes to the video branch.
            val ext: String = File(filePath).extension
            // The extension match ignores case, so "JPG" also opens in the image viewer.
            if (arrayOf("jpg", "png", "jpeg").any { it.equals(ext, ignoreCase = true) }) {
                val intent = Intent(context, ViewImage::class.java)
                intent.putExtra("image", filePath)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            } else {
                // The video viewer receives its file through this static field rather than an
                // intent extra, so the field must be set before startActivity.
                BaseActivityChat.downloadVideoPath = File(filePath)
                val intent = Intent(context, ViewVideo::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        } else {
            // isSelected reflects the last rebuild; deselecting removes every entry with the same
            // messageId.
            if (model.isSelected) {
                selectedDataList.removeAll { data -> model.messageId == data.messageId }
            } else {
                selectedDataList.add(model)
            }
            // A full re-query is what refreshes the check marks, since isSelected is only derived
            // inside classDataByDate.
            val testData = queryMediaFromDatabase(context)
            adapter.updateData(testData)
            Log.d("jasjashdjkhasdjk", "selectedDataList size ::: ${selectedDataList.size}")
            // Removing the last selected item ends selection mode, so the toolbar call below gets
            // false.
            if(selectedDataList.size==0){
                isLongClickMode = false
            }
        }

        (activity as MediaDetailsActivityChatNew).toggleToolbarFunction(
            1,
            isLongClickMode,
            selectedDataList
        )
    }

    /**
     * Enters selection mode and adds the item only if its messageId is not already selected, so
     * repeated long presses add no duplicates.
     */
    override fun onLongClick(model: DataRecyclerObject) {
        isLongClickMode = true
        if (!isDataSelected(model.messageId)) {
            selectedDataList.add(model)
        }
        val testData = queryMediaFromDatabase(context)
        adapter.updateData(testData)
        (activity as MediaDetailsActivityChatNew).toggleToolbarFunction(
            1,
            isLongClickMode,
            selectedDataList
        )
    }

    /**
     * Returns a flat list in which each date group adds a type 0 entry and then a type 1 entry,
     * both with the same title and item list; rows whose file is missing on disk are dropped.
     */
    fun queryMediaFromDatabase(context: Context?): MutableList<MainRecyclerObject> {
        //List<MediaObject> containing MessageID,Message,Time
        //get media data and date time from DB
        val resultFromDB = DBChatroom(context).getImageVideoFromChatID(
            BaseActivityChat.pchatID
        )

        var listDataRecycler: MutableList<DataRecyclerObject> = ArrayList()
        // Each kept item stores its time as epoch milliseconds in string form, parsed from the
        // database time by convertDateToLong.
        for (item in resultFromDB) {
            val messageId = item.messageId
            var messageBody = item.messageBody
            val messageTime = item.messageTime
            val sdCardRoot: String = Environment.getExternalStorageDirectory().absolutePath
            // A body without the storage root is treated as a bare file name: it is tried in
            // UChat/Image first, then in UChat/Video. For example, "a.jpg" becomes
            // "<root>/UChat/Image/a.jpg".
            if (!messageBody.contains(sdCardRoot)) {
                val path = "$sdCardRoot/UChat/Image/$messageBody"
                val file = File(path)
                if (file.exists()) {
                    listDataRecycler.add(
                        DataRecyclerObject(
                            messageId = messageId,
                            dataPath = path,
                            time = convertDateToLong(messageTime).toString(),
                            isSelected = false
                        )
                    )
                } else {
                    val path = "$sdCardRoot/UChat/Video/$messageBody"
                    val file = File(path)
                    if (file.exists()) {
                        listDataRecycler.add(
                            DataRecyclerObject(
                                messageId = messageId,
                                dataPath = path,
                                time = convertDateToLong(messageTime).toString(),
                                isSelected = false
                            )
                        )
                    }
                }
            } else {
                // A body that contains the storage root is used as the full path as it stands.
                val file = File(messageBody)
                if (file.exists()) {
                    listDataRecycler.add(
                        DataRecyclerObject(
                            messageId = messageId,
                            dataPath = messageBody,
                            time = convertDateToLong(messageTime).toString(),
                            isSelected = false
                        )
                    )
                }
            }
        }

        var dataForMainAdapter: MutableList<MainRecyclerObject> = ArrayList()

        // mutableMapOf keeps insertion order, so the groups come out in the order their first item
        // appeared in the newest-first sort.
        val categoryData = classDataByDate(listDataRecycler)

        categoryData.forEach { item ->
            dataForMainAdapter.add(
                MainRecyclerObject(
                    type = 0,
                    title = item.key,
                    dataList = item.value
                )
            )
            dataForMainAdapter.add(
                MainRecyclerObject(
                    type = 1,
                    title = item.key,
                    dataList = item.value
                )
            )
        }

        return dataForMainAdapter
    }

    private fun classDataByDate(dataList: MutableList<DataRecyclerObject>): MutableMap<String, MutableList<DataRecyclerObject>> {

        // Sorts by the time string, newest first, before grouping, so the items inside each label
        // stay in that order.
        val sortedData = dataList.sortedByDescending { it.time }

        val map: MutableMap<String, MutableList<DataRecyclerObject>> = mutableMapOf()

        for (item in sortedData) {
            val filePath = item.dataPath
            val timeFile = item.time.toLong()
            val dateFromLong = getDateFromLong(timeFile)
            // The selection flag is looked up here by messageId, so a fresh query still shows the
            // current selection.
            val isSelected = isDataSelected(item.messageId)
            // Items with the same relative label, for example every item from "Yesterday", are
            // added to one shared list.
            if (map.containsKey(dateFromLong)) {
                val value = map.get(dateFromLong)
                value?.add(
                    DataRecyclerObject(
                        messageId = item.messageId,
                        dataPath = filePath,
                        isSelected = isSelected
                    )
                )
                // Puts the same list back under the same key; the map is unchanged by this.
                value?.let {
                    map.put(dateFromLong, it)
                }
            } else {
                val value: MutableList<DataRecyclerObject> = mutableListOf()
                value.add(
                    DataRecyclerObject(
                        messageId = item.messageId,
                        dataPath = filePath,
                        isSelected = isSelected
                    )
                )
                map.put(dateFromLong, value)
            }
        }

        return map
    }

    /**
     * Linear scan that returns at the first matching messageId.
     */
    private fun isDataSelected(messageId:String):Boolean{
        selectedDataList.forEach { item->
            if(item.messageId == messageId){
                return true
            }
        }
        return false
    }

    /**
     * Compares the file's calendar fields with the current time. Say today is the 15th. A file
     * from the 14th of the same month gives dayDiff 1, "Yesterday". One from the 10th gives 5,
     * "This Week". One from the 3rd gives 12, "This Month". An earlier month of this year shows
     * its short month name, and an earlier year shows the year.
     */
    private fun getDateFromLong(fileTimeMilis: Long): String {
        val file_calendar = Calendar.getInstance()
        file_calendar.timeInMillis = fileTimeMilis
        val current_calendar = Calendar.getInstance()
        val datetime_relative_string: String
        Log.d("ahsdjkhawuqvp", "current date")
        if (current_calendar[Calendar.YEAR] == file_calendar[Calendar.YEAR]) {
            if (current_calendar[Calendar.MONTH] == file_calendar[Calendar.MONTH]) {
                val dayDiff =
                    current_calendar[Calendar.DAY_OF_MONTH] - file_calendar[Calendar.DAY_OF_MONTH]
                // Only the day of month is compared, so a future day in this month gives a
                // negative dayDiff and falls under "Recent Item".
                if (dayDiff < 8) {
                    @Suppress("LiftReturnOrAssignment") if (dayDiff < 2) {
                        if (dayDiff < 1)                           //today
                            datetime_relative_string =
                                "Recent Item"
                        else                                                      //yesterday
                            datetime_relative_string = "Yesterday"
                    } else {
                        datetime_relative_string = "This Week"
                    }
                } else {
                    datetime_relative_string = "This Month"
                }
            } else {
                //show month name
                datetime_relative_string = DateFormat.format("MMM", fileTimeMilis).toString()
            }
        } else {
            //show year
            datetime_relative_string = DateFormat.format("yyyy", fileTimeMilis).toString()
        }
        return datetime_relative_string
    }

    private fun convertDateToLong(date: String): Long {
        // Parses with the device's default locale and time zone. A string in any other form makes
        // parse throw ParseException out of queryMediaFromDatabase, which does not catch it.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return df.parse(date).time
    }


    /**
     * Holds one media row's id, body and time as strings, with the body and time empty by default.
     */
    class MediaObject(
        var messageId:String,
        var messageBody: String = "",
        var messageTime: String = ""
    )

}
