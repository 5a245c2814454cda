/*
 * Shows the current chat's document attachments grouped under date labels, and supports
 * tap-to-open and long-press multi-select. When the view is created, queryDocumentFromDatabase
 * reads the rows for BaseActivityChat.pchatID and resolves each message body to a file path that
 * exists. classDataByDate then sorts these newest first and groups them under the labels from
 * getDateFromLong. Selection lives in selectedDataList and isLongClickMode, and every click
 * rebuilds the whole list so each row's isSelected flag is recomputed from that list. After each
 * click the host activity's toolbar is told the mode and the selection, and the cast throws unless
 * the host is MediaDetailsActivityChatNew.
 */
package com.pelneno.UChatPay.chat.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Environment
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
import com.pelneno.UChatPay.chat.activity.ViewDocument
import com.pelneno.UChatPay.chat.database.DBChatroom
import com.pelneno.UChatPay.chat.others.OnMediaChildItemClick

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

class ViewDetailDocumentFragment : Fragment(), OnMediaChildItemClick {

    /**
     * One adapter instance is kept for the fragment's life, and updateData swaps its contents on
     * every rebuild.
     */
    private val adapter = MediaDocsLinkMainRecyclerAdapter()

    /**
     * Membership is tested by messageId through isDataSelected, not by object identity, because
     * rebuilt rows are new objects.
     */
    private val selectedDataList = mutableListOf<DataRecyclerObject>()
    /**
     * Becomes true on the first long press and returns to false only when a tap in selection mode
     * leaves selectedDataList empty.
     */
    private var isLongClickMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_view_detail_document, container, false)
        initData(view)
        return view
    }

    private fun initData(view: View) {
        // Data and the click listener are set before the adapter is attached to the RecyclerView.
        adapter.updateData(queryDocumentFromDatabase())
        adapter.setListener(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rcvDocumentMain)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val recyclerView2 = view.findViewById<RecyclerView>(R.id.rcvDocumentMain)
        recyclerView2.adapter = adapter
    }

    /**
     * In normal mode, passes the file name and full path to ViewDocument. In selection mode,
     * toggles the item, rebuilds the list and leaves selection mode once nothing is selected. The
     * toolbar is notified in both cases.
     */
    override fun onSingleClick(model: DataRecyclerObject) {
        if (!isLongClickMode) {
            val docsPath = model.dataPath
            val intent = Intent(context, ViewDocument::class.java)
            intent.putExtra("name", File(docsPath).name)
            intent.putExtra("link", docsPath)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            startActivity(intent)
        } else {
            // isSelected was set during the last rebuild, so it reflects selectedDataList as it
            // was at that time.
            if (!model.isSelected) {
                selectedDataList.add(model)
            } else {
                // Removing by messageId drops every entry for that message.
                selectedDataList.removeAll { item -> model.messageId == item.messageId }
            }
            // Rebuilding re-reads the database and checks each file on disk, so that flags and
            // vanished files are refreshed.
            adapter.updateData(queryDocumentFromDatabase())

            if (selectedDataList.size == 0) {
                isLongClickMode = false
            }
        }
        (activity as MediaDetailsActivityChatNew).toggleToolbarFunction(2, isLongClickMode, selectedDataList)
    }


    /**
     * A long press always turns on selection mode and adds the item unless it is already
     * selected.
     */
    override fun onLongClick(model: DataRecyclerObject) {
        isLongClickMode = true
        if (!isDataSelected(model.messageId)) {
            selectedDataList.add(model)
        }
        // Rebuilds the list so the newly selected row shows its flag.
        adapter.updateData(queryDocumentFromDatabase())
        (activity as MediaDetailsActivityChatNew).toggleToolbarFunction(2, isLongClickMode, selectedDataList)

    }

    private fun queryDocumentFromDatabase(): List<MainRecyclerObject> {
        val myDatabase = DBChatroom(context)
        val query = myDatabase.getDocumentFromChatID(BaseActivityChat.pchatID)

        Log.d("jasjashdjkhasdjk", "datalist size ::: ${query.size}")
        val datalist = mutableListOf<DataRecyclerObject>()
        for (item in query) {
            // The message body is either a full path on external storage or a file name under UChat/File
            val dataPath = item.messageBody
            val ownPhotoFolder = Environment.getExternalStorageDirectory().absolutePath
            // A body containing the external storage root anywhere is treated as a full path.
            // Files that do not exist are skipped silently.
            if (dataPath.contains(ownPhotoFolder)) {
                if (File(dataPath).exists()) {
                    val dataRecyclerObject = DataRecyclerObject()
                    dataRecyclerObject.messageId = item.messageId
                    dataRecyclerObject.dataPath = dataPath
                    // Time is stored as epoch milliseconds in text form. An unparsable messageTime
                    // makes convertDateToLong throw, which aborts the whole query.
                    dataRecyclerObject.time = convertDateToLong(item.messageTime).toString()
                    dataRecyclerObject.isSelected = false
                    datalist.add(dataRecyclerObject)
                }
            } else {
                // For example, the body report.pdf becomes <storage root>/UChat/File/report.pdf.
                val path = "$ownPhotoFolder/UChat/File/$dataPath"
                if (File(path).exists()) {
                    val dataRecyclerObject = DataRecyclerObject()
                    dataRecyclerObject.messageId = item.messageId
                    dataRecyclerObject.dataPath = path
                    dataRecyclerObject.time = convertDateToLong(item.messageTime).toString()
                    dataRecyclerObject.isSelected = false
                    datalist.add(dataRecyclerObject)
                }
            }
        }

        val mainList = mutableListOf<MainRecyclerObject>()
        val locaderDataByDateObject = classDataByDate(datalist)
        for (entry in locaderDataByDateObject) {
            // Each date group adds two consecutive entries, with view types 0 and 2, which share
            // the same label and the same item list.
            mainList.add(MainRecyclerObject(0, entry.key, entry.value))
            mainList.add(MainRecyclerObject(2, entry.key, entry.value))
        }
        return mainList
    }

    /**
     * mutableMapOf keeps insertion order, so groups appear in the order their newest item was met.
     * The rebuilt items carry messageId, path and selection flag, but not time.
     */
    private fun classDataByDate(dataList: MutableList<DataRecyclerObject>): Map<String, MutableList<DataRecyclerObject>> {
        val locaderDataByDateObject = mutableMapOf<String, MutableList<DataRecyclerObject>>()
        for (item in dataList.sortedByDescending { it.time }) {
            val path = item.dataPath
            val normalTime = getDateFromLong(item.time.toLong())
            val isSelected = isDataSelected(item.messageId)
            if (locaderDataByDateObject.containsKey(normalTime)) {
                val folderList: MutableList<DataRecyclerObject> = locaderDataByDateObject[normalTime] as MutableList<DataRecyclerObject>
                val conferenceListItem = DataRecyclerObject()
                conferenceListItem.messageId = item.messageId
                conferenceListItem.dataPath = path
                conferenceListItem.isSelected = isSelected
                folderList.add(conferenceListItem)
                locaderDataByDateObject[normalTime] = folderList
            } else {
                val folderList = mutableListOf<DataRecyclerObject>()
                val conferenceListItem = DataRecyclerObject()
                conferenceListItem.messageId = item.messageId
                conferenceListItem.dataPath = path
                conferenceListItem.isSelected = isSelected
                folderList.add(conferenceListItem)
                locaderDataByDateObject[normalTime] = folderList
            }
        }
        return locaderDataByDateObject
    }

    private fun isDataSelected(messageId: String): Boolean {
        for (item in selectedDataList) {
            if (item.messageId == messageId) {
                return true
            }
        }
        return false
    }

    /**
     * Compares year, then month, then day of month against now. Suppose today is day 15. Day 15
     * gives a difference of 0 and returns Recent Item. Day 14 gives 1 and returns Yesterday. Day
     * 10 gives 5 and returns This Week. Day 5 gives 10 and returns This Month. An earlier month of
     * the same year gives the month's full name, and another year gives the four-digit year.
     */
    private fun getDateFromLong(fileTimeMilis: Long): String {
        val timeInstance = Calendar.getInstance()
        timeInstance.timeInMillis = fileTimeMilis

        val today = Calendar.getInstance()
        if (today.get(Calendar.YEAR) == timeInstance.get(Calendar.YEAR)) {
            if (today.get(Calendar.MONTH) == timeInstance.get(Calendar.MONTH)) {
                // A later day in the same month gives a negative difference and so falls through
                // to Recent Item.
                if (today.get(Calendar.DAY_OF_MONTH) - timeInstance.get(Calendar.DAY_OF_MONTH) < 8) {

                    if (today.get(Calendar.DAY_OF_MONTH) - timeInstance.get(Calendar.DAY_OF_MONTH) < 2) {

                        if (today.get(Calendar.DAY_OF_MONTH) - timeInstance.get(Calendar.DAY_OF_MONTH) < 1) {
                            return "Recent Item"
                        } else {
                            return "Yesterday"
                        }
                    } else {
                        return "This Week"
                    }
                } else {
                    return "This Month"
                }
            } else {
                return android.text.format.DateFormat.format("MMMM", timeInstance).toString()
            }
        } else {
            return android.text.format.DateFormat.format("yyyy", timeInstance).toString()
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun convertDateToLong(date: String): Long {
        // The pattern is parsed in the device's default time zone, and the result is epoch
        // milliseconds.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return df.parse(date).time
    }


    /**
     * A plain holder of a message's id, body and time. Body and time default to empty strings.
     */
    class DocumentObject(
        var messageId: String,
        var messageBody: String = "",
        var messageTime: String = ""
    )

}
