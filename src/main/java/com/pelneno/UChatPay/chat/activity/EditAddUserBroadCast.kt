/*
 * Lets the user edit the members of a broadcast list, picking from the saved chat friends.
 * onCreate binds the views, loads the friends into contactObjectMain and contactObjectTemp, and
 * shows them grouped by first letter; the current picks live in createGroupObject and also appear
 * in a horizontal strip. The adapter callbacks and the remove callback refresh both lists after
 * each change. Saving needs at least two members and a confirmation, then writes a JSON member
 * map, may rename the broadcast, and finishes with result code 100.
 */
package com.pelneno.UChatPay.chat.activity

import android.app.AlertDialog
import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.MainRecyclerObject
import com.pelneno.UChatPay.chat.adapter.ContactMainRecyclerAdapter
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.pelneno.UChatPay.chat.adapter.CreateGroupSelectedIAdapterKotlin
import com.pelneno.UChatPay.chat.others.CreateGroupIAdapterListener
import com.pelneno.UChatPay.chat.sectionIndexer.RecyclerViewFastScroller
import com.pelneno.UChatPay.upay.utility.PrefManager

import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView

/**
 * Implements CreateGroupIAdapterListener so that contactMainRecyclerAdapter, which gets this
 * activity through setMClickListener, can report selection changes to onClickAtOKButton.
 */
class EditAddUserBroadCast : BaseActivityChat(), CreateGroupIAdapterListener {

    lateinit var iconRight: RelativeLayout
    lateinit var iconLeft: RelativeLayout
    lateinit var rl_search_tab: RelativeLayout
    lateinit var iv_center: ImageView
    lateinit var txt_upaychat: TextView
    lateinit var iv_contact: ImageView
    lateinit var imglogo: ImageView

    lateinit var iv_search: ImageView
    lateinit var rel_headermain: RelativeLayout
    lateinit var txt_search: TextView
    lateinit var header: View

    var rlSelectedGroup: RelativeLayout? = null
    var lvSelectedGroup: RecyclerView? = null
    /**
     * refreshContactEdit fills this with a second ContactObject for each loaded friend, separate
     * from the instance placed in contactObjectMain.
     */
    private val selectedContact: MutableList<ContactObject> = ArrayList()
    var listView: IndexFastScrollRecyclerView? = null
    var fastscroller: RecyclerViewFastScroller? = null
    var btn_refresh_assets: ImageButton? = null
    private lateinit var contactMainRecyclerAdapter: ContactMainRecyclerAdapter

    lateinit var prefManager: PrefManager

    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Horizontal manager for the strip of selected members, while layoutManager lays the full
     * contact list out vertically.
     */
    private lateinit var layoutManager1: LinearLayoutManager

    /**
     * The call order matters: init binds listView and lvSelectedGroup before setAdapter uses them,
     * and refreshContactEdit fills contactObjectTemp before setAdapter builds rows from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_add_user_broad_cast)

        setActiveContext(this)
        prefManager = PrefManager(this)
        contactMainRecyclerAdapter = ContactMainRecyclerAdapter()

        init()

        refreshContactEdit()
        setAdapter()

        newHeaderSetup()
        setOnClickListener()
    }

    /**
     * Each cast throws a ClassCastException if the layout holds a different view type under that
     * id.
     */
    fun init() {
        rlSelectedGroup = findViewById<View>(R.id.rlSelectedGroup) as RelativeLayout
        lvSelectedGroup = findViewById<View>(R.id.lvSelectedGroup) as RecyclerView
        listView = findViewById<View>(R.id.listView) as IndexFastScrollRecyclerView
        btn_refresh_assets = findViewById<View>(R.id.btn_refresh_assets) as ImageButton

    }

    fun setAdapter(){
        layoutManager = LinearLayoutManager(getActiveContext())
        layoutManager1 = LinearLayoutManager(getActiveContext(), RecyclerView.HORIZONTAL, false)

        listView?.layoutManager = layoutManager
        lvSelectedGroup?.layoutManager = layoutManager1

        contactMainRecyclerAdapter.updateData(setupDataForMain(), "")
        contactMainRecyclerAdapter.setMClickListener(this)
        listView?.setIndexBarTextColor(R.color.alphabertIndexerColor)
        listView?.setIndexBarColor(R.color.whiteColor)

        // When a member is removed from the strip, the callback shows or hides the strip depending
        // on whether createGroupObject is empty. It then copies the removed model's contactSelect
        // flag onto the entry in contactObjectTemp with the same contactID and rebuilds the
        // grouped main list so its checkmarks match.
        val createGroupSelectedIAdapterKt = CreateGroupSelectedIAdapterKotlin(object : CreateGroupSelectedIAdapterKotlin.CreateGroupSelectedIAdapterListener {
            override fun removeSelectedItemAt(contactObjectModel: ContactObject) {
                if (createGroupObject.isEmpty()) {
                    rlSelectedGroup!!.visibility = View.GONE
                } else {
                    rlSelectedGroup!!.visibility = View.VISIBLE
                }

                var modelObj: ContactObject
                // This local has the same name as the outer list and points to the same object, so
                // the flag changes inside the loop apply to the shared list.
                val contactObjectTemp: MutableList<ContactObject> = contactObjectTemp
                for (i in contactObjectTemp.indices) {
                    modelObj = contactObjectTemp[i]
                    if (modelObj.contactID == contactObjectModel.contactID) {
                        modelObj!!.contactSelect = contactObjectModel.contactSelect!!
                    }
                }

                contactMainRecyclerAdapter.updateData(this@EditAddUserBroadCast.setupDataForMain(), "")
                lvSelectedGroup!!.adapter!!.notifyDataSetChanged()
            }
        })
        listView!!.adapter = contactMainRecyclerAdapter
        lvSelectedGroup!!.adapter = createGroupSelectedIAdapterKt

    }

    fun setOnClickListener(){
        btn_refresh_assets!!.setOnClickListener(click_listener_broadCast)
    }


    /**
     * Adapts the shared header for this screen: the search icon becomes a back arrow, the left
     * area works as back, and the right icon and search tab are hidden.
     */
    fun newHeaderSetup() {

        header = findViewById<View>(R.id.header) as RelativeLayout
        iconRight = header.findViewById<View>(R.id.iv_right) as RelativeLayout
        iv_contact = header.findViewById<View>(R.id.iv_contact) as ImageView

        iconLeft = header.findViewById<View>(R.id.iv_left) as RelativeLayout
        iv_search = header.findViewById<View>(R.id.iv_search) as ImageView
        iv_center = header.findViewById<View>(R.id.iv_center) as ImageView
        txt_upaychat = header.findViewById<View>(R.id.txt_upaychat) as TextView
        rl_search_tab = header.findViewById<View>(R.id.rl_search_tab) as RelativeLayout
        txt_search = header.findViewById<View>(R.id.txt_search) as TextView

        iv_search.setBackgroundResource(R.drawable.back_icon_chat)

        iconRight.visibility = View.GONE
        iconLeft!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                BaseActivityChat.singleClickOnly(v)
                onBackPressed()
            }
        })

        rl_search_tab.visibility = View.GONE

        txt_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // This branch only restores the list; non-empty text does not filter anything here.
            override fun afterTextChanged(s: Editable) {
                // An empty search restores the full contact list
                if (s.length <= 0) {
                    contactObjectTemp.clear()
                    contactObjectTemp.addAll(contactObjectMain)
                    createGroupIAdapter.notifyAdapter(contactObjectTemp)
                }
            }

        })
    }


    /**
     * If getAllFriends returns null, the method returns early and the lists keep their old
     * contents. A null column value fails the !! check and throws; the finally block closes the
     * cursor and the outer catch swallows the error. In that case the addAll into
     * contactObjectTemp is skipped, so it stays empty.
     */
    fun refreshContactEdit() {
        var contactCursor: Cursor?
        try {
            contactCursor = dBContact.getAllFriends("Chat")
            if (contactCursor == null)
                return
            contactObjectMain.clear()
            contactObjectTemp.clear()

            // The result of this first moveToFirst is ignored; the following if repeats the call
            // and decides whether any rows exist.
            contactCursor.moveToFirst()
            if (contactCursor.moveToFirst()) {
                try {
                    do {
                        val modelObj: ContactObject
                        var _id = contactCursor.getString(contactCursor.getColumnIndex("contact_id"))!!.toString()
                        val type = contactCursor.getString(contactCursor.getColumnIndex("type"))!!.toString()
                        val number = contactCursor.getString(contactCursor.getColumnIndex("number"))!!.toString()
                        val thumbnail = contactCursor.getString(contactCursor.getColumnIndex("image"))!!.toString()
                        val gid = contactCursor.getString(contactCursor.getColumnIndex("groupId"))!!.toString()

                        // Leaves the logged-in user, stored under "UserID", out of their own
                        // broadcast.
                        if (_id != dBOthers.getRecord("UserID")) {
                            var isSelected = false

                            // A friend starts out checked when its contact_id is already in
                            // createGroupObject, so existing members appear selected.
                            for (i in createGroupObject.indices) {
                                if (createGroupObject.get(i).contactID.equals(_id)) {
                                    isSelected = true
                                    break
                                }
                            }
                            contactObjectMain.add(ContactObject(_id,
                                dBContact.getCorrectNameOfUser(_id), type, number, thumbnail, gid, isSelected))

                            selectedContact.add(ContactObject(_id,
                                dBContact.getCorrectNameOfUser(_id), type, number, thumbnail, gid, isSelected))

                        }
                    } while (contactCursor.moveToNext())
                } finally {
                    contactCursor.close()
                }
            } else {
                contactCursor.close()
            }
            try {
                contactObjectTemp.addAll(contactObjectMain)
            } catch (ee: Exception) {
                ee.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside it; only YES saves, and NO just closes the
     * dialog.
     */
    private fun alertUpdateBroadcast() {
        val builder = AlertDialog.Builder(getActiveContext())
        builder.setCancelable(false)

        //Setting message manually and performing action on button click
        builder.setTitle(R.string.app_name)
        builder.setMessage("Are you sure you want to update broadcast member?")
        builder.setPositiveButton("YES"
        ) { _, _ -> updateBroadCast() }
        builder.setNegativeButton(
            "NO"
        ) { _, _ -> }

        //Creating dialog box
        builder.show()
    }

    private fun updateBroadCast() {
        try {

            // Builds a JSON object from the selected IDs. For example, IDs 7 and 9 produce
            // {"7":"member","9":"member"}, and an empty selection produces {}.
            var members_edit: String = "{"

            for (i in createGroupObject.indices){
                if (i > 0) members_edit += ","
                members_edit += "\"" + createGroupObject[i].contactID + "\":\"member\""
            }

            members_edit += "}"

            dBChat.updateGroupMembers(pchatID, members_edit)

            // The broadcast is renamed only when its current name contains recipients_broadcast,
            // for example to "3 " followed by recipients_broadcast for three members. Custom names
            // are left as they are.
            if (pchatName!!.contains(recipients_broadcast)) {

                val pchatName_Temp: String = ""+createGroupObject.size + " " + recipients_broadcast

                pchatName = pchatName_Temp
                dBChat.updateGroupName(pchatID, pchatName_Temp)
            }

            // This is reached only if the database calls do not throw. Otherwise the exception is
            // swallowed, no result is set and the screen stays open.
            setResult(100)
            finish()
        } catch (ex: Exception) {
            ex.message
        }

    }

    private val click_listener_broadCast = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_refresh_assets ->{
                // The minimum membership is checked here, before the confirmation dialog, so
                // updateBroadCast itself never checks the count.
                if (createGroupObject.size < 2) {
                    Toast.makeText(this@EditAddUserBroadCast, "Broadcast must contain at least 2 members", Toast.LENGTH_SHORT).show()
                } else {
                    alertUpdateBroadcast()
                }
            }
        }
    }

    /**
     * Sorts contactObjectTemp in place without regard to case, then groups it by the uppercased
     * first character. The LinkedHashMap keeps the keys in sorted order. For example, names bob,
     * Alice and ann give A:[Alice, ann] and B:[bob]. A contact with an empty name throws at index
     * 0.
     */
    private fun classNameByAlphabet(): Map<String, List<ContactObject>> {
        val map: MutableMap<String, MutableList<ContactObject>> = LinkedHashMap()
        val list = mutableListOf<ContactObject>()

        if(contactObjectTemp.size > 1) {
            contactObjectTemp.sortWith(compareBy<ContactObject>{it.contactName.toLowerCase()})
        }

        list.addAll(contactObjectTemp)

        for (model in list) {
            val firstLetter = model.contactName[0].toUpperCase().toString()

            if (map.containsKey(firstLetter)) {
                // The empty list created here is replaced at once by the list already stored under
                // the key, so the model is added to that existing group.
                var items: MutableList<ContactObject>? = mutableListOf()
                items = map[firstLetter]!!
                items!!.add(model)
                map[firstLetter] = items
            } else {
                val items: MutableList<ContactObject> = mutableListOf()
                items!!.add(model)
                map[firstLetter] = items
            }
        }
        return map
    }

    /**
     * Emits two rows per letter, with view types 0 and 5, and both rows share the same contact
     * list. Two letters therefore give four rows.
     */
    fun setupDataForMain(): List<MainRecyclerObject> {
        val list: MutableList<MainRecyclerObject> = mutableListOf()
        val stringListMap = classNameByAlphabet()
        for ((key, value) in stringListMap) {
            list.add(MainRecyclerObject(0, "" + key, value as MutableList<ContactObject?>))
            list.add(MainRecyclerObject(5, "" + key, value as MutableList<ContactObject?>))
        }
        return list
    }

    /**
     * By the time this runs, createGroupObject already reflects the click. This method only
     * updates the strip's visibility and redraws both lists.
     */
    override fun onClickAtOKButton(model: ContactObject) {
        if (createGroupObject.isEmpty()) {
            rlSelectedGroup!!.visibility = View.GONE
        } else {
            rlSelectedGroup!!.visibility = View.VISIBLE
        }
        listView!!.adapter!!.notifyDataSetChanged()
        lvSelectedGroup!!.adapter!!.notifyDataSetChanged()
    }


}
