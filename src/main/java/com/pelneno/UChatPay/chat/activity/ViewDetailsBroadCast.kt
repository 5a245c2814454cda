/*
 * Shows the details of the broadcast list stored under BaseActivityChat.pchatID and lets the user
 * rename it, clear its messages, delete it, or change its recipients. onCreate binds the views,
 * attaches one shared click listener, loads the name, members and creation time from dBChat in
 * setValues, and then has setDatailsGroup turn the stored member string into contact rows for the
 * RecyclerView. setValues must run before setDatailsGroup because it assigns the lateinit fields
 * that setDatailsGroup is given. State is shared through BaseActivityChat statics such as dBChat,
 * contactObjectGroup and pchatName, so other chat screens see the changes made here.
 */
package com.pelneno.UChatPay.chat.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.pelneno.UChatPay.chat.adapter.CreateGroupObject
import com.pelneno.UChatPay.chat.adapter.GroupContactDetailsAdapterKotlin
import com.pelneno.UChatPay.chat.others.AlertMessage

public class ViewDetailsBroadCast : BaseActivityChat()
{
    private var userListDetails: RecyclerView? = null
    lateinit var groupContactDetailsAdapterKotlin: GroupContactDetailsAdapterKotlin
    private lateinit var layoutManager: LinearLayoutManager
    private var rlAddParticipantRemove: RelativeLayout? = null
    private var rlBack: RelativeLayout? = null
    private var rlAddParticipant: RelativeLayout? = null
    private var rlEditRecipients: RelativeLayout? = null
    private var imgChangeName: ImageView? = null
    /**
     * Lateinit, assigned in setValues and again in onActivityResult; reading it before setValues
     * has run throws UninitializedPropertyAccessException.
     */
    private lateinit var name_group: String
    /**
     * Raw member string from dBChat for this broadcast, in the brace-and-quote form that
     * setDatailsGroup strips apart.
     */
    private lateinit var members_group: String
    private var txtParticipantCount: TextView? = null

    /**
     * One listener serves several views and branches on the clicked view's id, so a new clickable
     * view needs both a registration in onclickListener and a branch here.
     */
    private val click_listener_broadCast = View.OnClickListener { view ->
        when (view.id) {
            R.id.rlBack -> finish()
            R.id.rlAddParticipant -> addEditRecipients()
            R.id.rlEditRecipients -> addEditRecipients()
            R.id.imgChangeName -> showChangeLangDialog()
            R.id.rl_erase_chat -> eraseChat(view)
            // On YES, the broadcast's chat record and chatroom messages are deleted, the socket
            // layer is told to update, and the app returns to MainActivityChatNew with CLEAR_TOP
            // so screens above it are dropped; an exception in these steps is caught and ignored,
            // leaving this screen open.
            R.id.rlAddParticipantRemove -> alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(BaseActivityChat.getActiveContext(), "Are you sure you want to delete broadcast?", "", "YES", "NO", View.OnClickListener {
                alertMessage.dismiss()
                try {
                    BaseActivityChat.dBChat.deleteRecord(BaseActivityChat.pchatID)
                    BaseActivityChat.dBChatroom.deleteRecord(BaseActivityChat.pchatID)
                    WebSocket.updateChatAndChatRoom()
                    val in_chat = Intent(BaseActivityChat.getActiveContext(), MainActivityChatNew::class.java)
                    in_chat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(in_chat)
                    finish()
                } catch (e: Exception) {

                }
            }, View.OnClickListener { alertMessage.dismiss() })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_details_broad_cast)
        // Registered first because later dialogs, intents, the layout manager and the adapter all
        // take their context from getActiveContext.
        BaseActivityChat.setActiveContext(this@ViewDetailsBroadCast)
        // Views are found here; onclickListener and setDatailsGroup dereference them with !!, so
        // this call must come first.
        init()

        onclickListener()
        setValues()

        setDatailsGroup(name_group, members_group)

    }

    fun init() {

        rlBack = findViewById(R.id.rlBack)
        rlAddParticipant = findViewById(R.id.rlAddParticipant)
        rlEditRecipients = findViewById(R.id.rlEditRecipients)
        rlAddParticipantRemove=findViewById(R.id.rlAddParticipantRemove)
        userListDetails = findViewById(R.id.userListDetails)
        imgChangeName = findViewById(R.id.imgChangeName)
        txtParticipantCount = findViewById(R.id.txtParticipantCount)

    }

    private fun onclickListener() {

        rlBack!!.setOnClickListener(click_listener_broadCast)
        rlAddParticipant!!.setOnClickListener(click_listener_broadCast)
        rlEditRecipients!!.setOnClickListener(click_listener_broadCast)
        rlAddParticipantRemove!!.setOnClickListener(click_listener_broadCast)
        imgChangeName!!.setOnClickListener(click_listener_broadCast)
        findViewById<TextView>(R.id.txtBroadCastName).setOnClickListener(click_listener_broadCast)
        findViewById<View>(R.id.rl_erase_chat).setOnClickListener(click_listener_broadCast)
        // Media has its own listener and opens MediaDetailsActivityChatNew; singleClickOnly is
        // called on the view before the launch.
        findViewById<View>(R.id.rl_media_image).setOnClickListener { view ->
            BaseActivityChat.singleClickOnly(view)
            val in_chat = Intent(this@ViewDetailsBroadCast, MediaDetailsActivityChatNew::class.java)
            startActivity(in_chat)
        }
    }

    /**
     * The title comes from the in-memory pchatName, while the name, members and creation time are
     * read from dBChat for pchatID.
     */
    private fun setValues() {
        layoutManager = LinearLayoutManager(BaseActivityChat.getActiveContext())
        userListDetails?.setLayoutManager(layoutManager)
        val txtBroadCastName = findViewById<TextView>(R.id.txtBroadCastName)
        txtBroadCastName.setText(BaseActivityChat.pchatName)
        name_group = BaseActivityChat.dBChat.getGroupName(BaseActivityChat.pchatID)
        members_group = BaseActivityChat.dBChat.getGroupMember(BaseActivityChat.pchatID)
        val created_date = BaseActivityChat.dBChat.getGroupTime(BaseActivityChat.pchatID)
        BaseActivityChat.showLOG("broadcast created time :: $created_date")
        // ChatroomActivityChat.timeDifference turns the stored creation time into display text,
        // which is prefixed with "Created".
        val created_time = ChatroomActivityChat.timeDifference(created_date)
        val txtBroadCastCreatedDate = findViewById<TextView>(R.id.txtBroadCastCreatedDate)
        txtBroadCastCreatedDate.setText("Created $created_time")
    }

    /**
     * On YES, the chatroom rows for this chat are deleted and a type "99" body message with a
     * fresh UUID is written into the chat table's message column; the in-memory message list and
     * its adapter are then emptied.
     */
    public fun eraseChat(view: View) {
        BaseActivityChat.singleClickOnly(view)
        alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(this@ViewDetailsBroadCast, "Are you sure you want to clear the messages?", "", "YES", "NO", View.OnClickListener { //YES
            alertMessage.dismiss()
            ChatroomActivityChat.refreshChatRoom()
            BaseActivityChat.timeUTC()
            val message = BaseActivityChat.createBodyMessage("Clear Cha", "99", "", "", "", "", BaseActivityChat.generateUUID(), "")
            BaseActivityChat.dBChatroom.deleteRecord(BaseActivityChat.pchatID)
            BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Clear Chat")
            BaseActivityChat.dBChat.updateTableValue("message", message, BaseActivityChat.pchatID)
            BaseActivityChat.chatroomObject.clear()
            BaseActivityChat.chatroomAdapter.notifyDataSetChanged()
            BaseActivityChat.cleanSystemGarbage()
        }, View.OnClickListener { //NO
            alertMessage.dismiss()
        })
    }

     /**
      * Rebuilds contactObjectGroup and createGroupObject from scratch, so repeated calls replace
      * the lists rather than append to them. Example: {"a1":"member", "b2":"admin"} loses its
      * braces, quotes and spaces to become a1:member,b2:admin, then splits into two entries whose
      * ids are a1 and b2.
      */
     fun setDatailsGroup(name: String, memberNew: String) {
        BaseActivityChat.contactObjectGroup.clear()
        BaseActivityChat.createGroupObject.clear()
        val groupMembers = memberNew.replace("{", "").replace("}", "").replace("\"", "").replace(" ", "")
        val members = groupMembers.split(",")
        for (i in members.indices) {
            // Each member is wrapped on its own, so a failing lookup is logged and the loop moves
            // on to the next member.
            try {
                val member = members[i].split(":")
                // The id before the colon is the contact key; the role after it is not used.
                val mCursor = BaseActivityChat.dBContact.getPersonalRecord(member[0])
                mCursor.moveToFirst()
                if (mCursor.moveToFirst()) {
                    do {
                        try {
                            val contactID = mCursor.getString(mCursor.getColumnIndex("contact_id"))
                            val username = BaseActivityChat.dBContact.getCorrectNameOfUser(contactID)
                            mCursor.getString(mCursor.getColumnIndex("type"))
                            val contactNumber = mCursor.getString(mCursor.getColumnIndex("number"))
                            val image = mCursor.getString(mCursor.getColumnIndex("image"))
                            val groupID = mCursor.getString(mCursor.getColumnIndex("groupId"))
                            // the signed-in user is not listed as a recipient
                            if (!BaseActivityChat.userID.equals(member[0])) {
                                // Both lists get the same contact in the same order, so a position
                                // in one refers to the same person in the other; ContactObject
                                // also takes a false flag.
                                BaseActivityChat.contactObjectGroup.add(ContactObject(contactID, username, "", contactNumber, image, groupID,false))
                                BaseActivityChat.createGroupObject.add(CreateGroupObject(contactID, username, "", contactNumber, image, groupID))
                            }
                        } catch (e: Throwable) {
                            // The cursor is closed before the rethrow; the outer catch then logs
                            // the error and continues with the next member.
                            mCursor.close()
                            throw e
                        }
                    } while (mCursor.moveToNext())
                }
                mCursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Counts only the contacts found in dBContact, minus the signed-in user, so with three
        // stored members including the user the text is "2 recipients" if all are found.
        txtParticipantCount!!.setText(BaseActivityChat.contactObjectGroup.size.toString() + " recipients")
        // The adapter gets appClickListener as its row callback, so a row tap opens a private chat
        // with that contact.
        val adapter = GroupContactDetailsAdapterKotlin(BaseActivityChat.getActiveContext(), R.layout.contactadapter, BaseActivityChat.contactObjectGroup, ::appClickListener)
        userListDetails!!.adapter = adapter

    }

    /**
     * Position indexes contactObjectGroup, the list the adapter was built from; privateFriends is
     * passed as both the extra key and its value.
     */
    fun appClickListener(position:Int){
        val intentPrivate = Intent(BaseActivityChat.getActiveContext(), ChatroomActivityChat::class.java)
        intentPrivate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intentPrivate.putExtra(BaseActivityChat.uChatID_name, BaseActivityChat.contactObjectGroup[position].contactID)
        intentPrivate.putExtra(BaseActivityChat.privateFriends, BaseActivityChat.privateFriends)
        startActivity(intentPrivate)
    }

    /**
     * Per-contact popup with message and remove actions; the group-admin option is hidden because
     * it does not apply to a broadcast.
     */
    fun showItemClickPopUpBroadcast(position: Int) {
        val dialog = Dialog(BaseActivityChat.getActiveContext(), android.R.style.Theme_Wallpaper_NoTitleBar)
        val view1 = layoutInflater.inflate(R.layout.custom_dialog_popup, null)
        dialog.setContentView(view1)
        val txt_delete = view1.findViewById<TextView>(R.id.txt_group_admin)
        val txt_message = view1.findViewById<TextView>(R.id.txt_message)
        val txt_remove = view1.findViewById<TextView>(R.id.txt_remove)
        txt_delete.visibility = View.GONE
        txt_message.setOnClickListener { view ->
            BaseActivityChat.singleClickOnly(view)
            val intentPrivate = Intent(BaseActivityChat.getActiveContext(), ChatroomActivityChat::class.java)
            intentPrivate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intentPrivate.putExtra(BaseActivityChat.uChatID_name, BaseActivityChat.contactObjectGroup[position].contactID)

            intentPrivate.putExtra(BaseActivityChat.privateFriends, BaseActivityChat.privateFriends)
            startActivity(intentPrivate)
        }
        txt_remove.setOnClickListener { view ->
            BaseActivityChat.singleClickOnly(view)
            dialog.dismiss()
            alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(BaseActivityChat.getActiveContext(), "Are you sure you want to remove user from broadcast?", "", "YES", "NO", View.OnClickListener { view ->
                BaseActivityChat.singleClickOnly(view)
                alertMessage.dismiss()
                var  contactID = BaseActivityChat.contactObjectGroup[position].contactID
                var members = BaseActivityChat.dBChat.getGroupMember(BaseActivityChat.pchatID)
                // Only an exact "id":"member" pair is removed. Example:
                // {"a1":"member","b2":"member"} minus b2 becomes {"a1":"member",}, and the stray
                // comma is left in the string that is saved.
                contactID = "\"$contactID\":\"member\""
                members = members.replace(contactID, "")
                BaseActivityChat.dBChat.updateGroupMembers(BaseActivityChat.pchatID, members)
                setDatailsGroup(name_group, members_group)
                // After the member string is saved, the screen closes.
                finish()
            }, View.OnClickListener { alertMessage.dismiss() })
        }
        // On API 21 and above the dialog is created explicitly before show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog.create()
        dialog.show()
    }

    /**
     * Renames the broadcast in dBChat, in the title view and in pchatName, so onResume and other
     * screens read the new name. An empty entry only shows a toast, and the OK button still closes
     * the dialog.
     */
    fun showChangeLangDialog() {
        val builder = AlertDialog.Builder(this@ViewDetailsBroadCast)
        builder.setTitle("BroadCast Change Name")
        val dialogView = layoutInflater.inflate(R.layout.custom_dialog, null)
        val edt = dialogView.findViewById<EditText>(R.id.edit1)
        edt.setText(name_group)
        builder.setView(dialogView)
        builder.setPositiveButton(android.R.string.ok) { dialog, which ->
            if (edt.text.toString().length > 0) {
                val group_name = edt.text
                BaseActivityChat.dBChat.updateGroupName(BaseActivityChat.pchatID, group_name.toString())
                val txtBroadCastName = findViewById<TextView>(R.id.txtBroadCastName)
                txtBroadCastName.text = edt.text
                BaseActivityChat.pchatName = edt.text.toString()
                BaseActivityChat.pchatName = group_name.toString()
            } else {
                Toast.makeText(this@ViewDetailsBroadCast, "Broadcast name should not be empty", Toast.LENGTH_SHORT).show()
            }
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog, which -> dialog.cancel() }
        builder.show()
    }

     /**
      * Request code 100 links this launch to the reload in onActivityResult.
      */
     fun addEditRecipients() {

        val in_chat = Intent(BaseActivityChat.getActiveContext(), EditAddUserBroadCast::class.java)
        in_chat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityForResult(in_chat, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for 100, cancel included, reloads the name and members from dBChat and
        // rebuilds the list.
        if (requestCode == 100) {
            name_group = BaseActivityChat.dBChat.getGroupName(BaseActivityChat.pchatID)
            members_group = BaseActivityChat.dBChat.getGroupMember(BaseActivityChat.pchatID)
            setDatailsGroup(name_group, members_group)
        }
    }

    /**
     * Re-reads pchatName whenever the screen comes back, so a name changed elsewhere also shows in
     * the title.
     */
    override fun onResume() {
        super.onResume()
        val txtBroadCastName = findViewById<TextView>(R.id.txtBroadCastName)
        txtBroadCastName.text = BaseActivityChat.pchatName
    }

}
