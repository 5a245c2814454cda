package com.pelneno.UChatPay.upay.fragment.inbox

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookSdk
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.adapter.ChatroomObject
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.inbox.adapter.InboxDataListAdapter
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper
import org.json.JSONObject

/**
 * Inbox list of chat messages, with swipe-left-to-delete and unread-count changes passed on to the
 * host activity.
 */
class InboxFragmentView(homeScreenActivityViewNew: HomeScreenActivityViewNew) : Fragment() ,RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, InboxDataListAdapter.OnClickInboxDataList,InboxDataListAdapter.UnreadCountListner {
    /**
     * The host passed in must implement UnreadCountListnerFromFragment, or this cast throws when
     * the fragment is constructed.
     */
    var callBack: UnreadCountListnerFromFragment = homeScreenActivityViewNew as UnreadCountListnerFromFragment
    lateinit var mView : View
    lateinit var recyclerViewInbox : RecyclerView
    lateinit var mAdapterInbox : InboxDataListAdapter
    var CategoryName: ArrayList<String>  = ArrayList()
    var messageList: ArrayList<ChatroomObject> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView =  inflater.inflate(R.layout.fragment_inbox_fragment_view, container, false)

        iniView()
        return mView
    }

    private fun iniView()
    {
        recyclerViewInbox = mView.findViewById(R.id.recycle_inbox)
        val mLayoutManager = LinearLayoutManager(FacebookSdk.getApplicationContext())
        recyclerViewInbox.layoutManager = mLayoutManager
        recyclerViewInbox.itemAnimator = DefaultItemAnimator()

        recyclerViewInbox.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL))
        // Drag directions are 0, so rows can only be swiped left, never dragged.
        val itemTouchHelperCallback: ItemTouchHelper.SimpleCallback = RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)
        ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerViewInbox)

        mAdapterInbox = InboxDataListAdapter(activity, messageList, this, this)
        mAdapterInbox.callBack = this
        recyclerViewInbox.adapter = mAdapterInbox

    }

    fun getMessage() {
        // Cleared first so each onResume reload replaces the rows instead of appending duplicates.
        messageList.clear()
        val cursor: Cursor? = BaseActivityChat.dBChatroom.getInboxMessage(BaseActivityChat.TrasactionHistory)
        try {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val chatRoomID: String = cursor.getString(cursor.getColumnIndex("chat_id"))
                        val chatRoomName: String = cursor.getString(cursor.getColumnIndex("name"))
                        val messageFrom: String = cursor.getString(cursor.getColumnIndex("messagefrom"))
                        val messageID: String = cursor.getString(cursor.getColumnIndex("message_id"))
                        val recentMessage: String = cursor.getString(cursor.getColumnIndex("message"))
                        val messageType: String = cursor.getString(cursor.getColumnIndex("type"))
                        val messageTime: String = cursor.getString(cursor.getColumnIndex("time"))
                        val messageImgUrl: String = cursor.getString(cursor.getColumnIndex("image"))
                        val status: String = cursor.getString(cursor.getColumnIndex("status"))


                        // Throws if a stored message is not JSON or lacks "others". The outer
                        // catch then ends the whole loop, so later rows are not listed and the
                        // empty-view toggle below is skipped.
                        val jsonObject = JSONObject(recentMessage)
                        val others = jsonObject.getString("others")
                        // Parsed only to make sure "others" holds valid JSON
                        JSONObject(others)

                        messageList.add(ChatroomObject(chatRoomID, chatRoomName, messageFrom, messageID, recentMessage, messageType, messageTime, messageImgUrl, status))


                    } while (cursor.moveToNext())
                }
                // This toggles tv_inbox_empty_data; checkEmptyList toggles a different view,
                // id_ll_no_record_found.
                if (messageList.size == 0) {
                    recyclerViewInbox.visibility = View.GONE
                    mView.findViewById<TextView>(R.id.tv_inbox_empty_data).visibility =
                        View.VISIBLE
                } else {
                    recyclerViewInbox.visibility = View.VISIBLE
                    mView.findViewById<TextView>(R.id.tv_inbox_empty_data).visibility =
                        View.GONE
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            // Runs even when parsing throws, so the cursor is always released.
            cursor?.close()
        }
    }

    fun displayDialog(position: Int) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(requireActivity())
        var alertDialog: AlertDialog? = null
        builder.setMessage("Are you sure you want to delete this message?")
        builder.setPositiveButton(
            "Yes"
        ) { dialogInterface, i ->
            BaseActivityChat.dBChatroom.deleteMessage(messageList.get(position).chatMessageID)
            messageList.removeAt(position)
            mAdapterInbox.notifyItemRemoved(position)
            checkEmptyList()
            // alertDialog is assigned before show(), so it is non-null whenever a button fires.
            alertDialog!!.dismiss()
        }
        builder.setNegativeButton(
            "No"
        ) { dialog, which ->
            alertDialog!!.dismiss()
            checkEmptyList()
            // Rebinds the swiped row so it slides back into view after a cancelled delete.
            mAdapterInbox.notifyItemChanged(position) }
        alertDialog = builder.create()
        alertDialog.show()
    }

    fun checkEmptyList() {
        if (messageList.size == 0) {
            recyclerViewInbox.visibility = View.GONE
            mView.findViewById<LinearLayout>(R.id.id_ll_no_record_found).visibility =
                View.VISIBLE
        } else {
            recyclerViewInbox.visibility = View.VISIBLE
            mView.findViewById<LinearLayout>(R.id.id_ll_no_record_found).visibility =
                View.GONE
        }
    }


    override fun onResume() {
        super.onResume()
        getMessage()
        // Runs after getMessage so the no-record view reflects the freshly loaded list.
        checkEmptyList()
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int, position: Int) {
        displayDialog(position)
    }

    override fun onInboxDataListClick(isSelected: Boolean, position: Int) {

    }

    /**
     * Forwards the adapter's read/unread change to the host activity.
     */
    override fun onReadUnReadMsg() {
        if (callBack != null) {
            callBack.onReadUnReadMsg()
        }
    }

    interface UnreadCountListnerFromFragment {
         fun onReadUnReadMsg();
    }
}
