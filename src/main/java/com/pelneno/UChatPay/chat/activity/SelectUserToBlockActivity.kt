/*
 * Shows a list of contacts read from the local contact database, lets the user filter it by name,
 * and blocks whichever contact is tapped. onCreate loads the rows into contactListForBlock, and
 * initView groups them by first letter for ContactMainRecyclerAdapter. Typing in the search box
 * copies the matches into contactLIstForSearch and regroups them. A tap comes back through
 * onSelectedItemClick. blockSelectedContact then updates the database, sends a socket message and
 * closes the screen.
 */
package com.pelneno.UChatPay.chat.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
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
import com.pelneno.UChatPay.chat.others.OnContactSelected
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView
import kotlinx.android.synthetic.main.activity_select_user_to_block.*

class SelectUserToBlockActivity : BaseActivityChat(), OnContactSelected {
    // Assigned in initView. The text watcher and sortContactList use it, and they only run after a
    // click that can happen once onCreate has finished.
    private lateinit var listForBlockAdapter: ContactMainRecyclerAdapter
    // Holds every loaded contact. setupListForBlock fills it, and classNameByAlphabet re-sorts it
    // in place.
    var contactListForBlock = ArrayList<ContactObject>()
    // Holds the current search matches. sortContactList clears and refills it on every non-empty
    // change to the search text.
    var contactLIstForSearch = ArrayList<ContactObject>()
    val REQUSET_fOR_BLOCK_CONTACT=1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_user_to_block)
        setActiveContext(this)
        // Must run before initView, because initView groups and counts contactListForBlock.
        // Swapping the two calls would show an empty list and "0 contact".
        setupListForBlock()
        newHeaderSetup()
        initView()
    }


    private fun initView() {
        listForBlockAdapter = ContactMainRecyclerAdapter()
        rvContactList.adapter = listForBlockAdapter
        val mNoOfChatLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvContactList.layoutManager = mNoOfChatLayoutManager
        // The empty string passed with the data stands for "no query", matching the call used when
        // the search box is cleared.
        listForBlockAdapter.updateData(setupDataForMain(), "")
        listForBlockAdapter.setListener(this)
        setTotalContactSize()

        // Index bar colours for the fast-scroll alphabet strip on rvContactList.
        rvContactList.setIndexBarTextColor(R.color.alphabertIndexerColor);
        rvContactList.setIndexBarColor(R.color.whiteColor);

    }


    /**
     * Sets up the header title, the search button and the back button
     */
   fun newHeaderSetup() {
        txt_upaychat.visibility = View.VISIBLE
        txt_upaychat.text = "Select contact"
        imglogo.visibility = View.GONE
        iv_contact.setBackgroundResource(R.drawable.searh_icon_dark_blue)
        // rl_contact carries the search icon set just above, so tapping it opens the search tab
        // rather than showing contacts.
        rl_contact.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openSearchBar()
            }
        })
        iv_search.setBackgroundResource(R.drawable.back_icon_black)
        // rl_search carries the back icon and routes through onBackPressed. An open search tab is
        // therefore closed first, and the screen is not finished.
        rl_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                singleClickOnly(v!!)
                onBackPressed()
            }
        })
        ivCloseSearchBar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the text fires the watcher's afterTextChanged with empty text, which
                // restores the full grouped list.
                etSearchBox.text.clear()
            }
        })
    }


    // Back has two levels: first it hides the search tab, and a second press finishes the activity
    // without setting a result.
    override fun onBackPressed() {
        if (rl_long_search_tab.visibility == View.VISIBLE) {
            closeSearchBar()
        } else {
            val intent = Intent()
            finish()
        }
    }

    // Requests focus before showing the keyboard, because openSoftkeyboard only acts on the
    // currently focused view.
    fun openSearchBar() {
        rl_long_search_tab.visibility = View.VISIBLE
        etSearchBox.requestFocus()
        openSoftkeyboard()
        ivCloseSearchBar.bringToFront()
        etSearchBox.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // An empty query restores the full alphabetical list and shows the index bar
                // again. tvTotalContact stays hidden here as well.
                if (etSearchBox.text.length == 0) {
                    ivCloseSearchBar.visibility = View.GONE
                    tvNoresult.visibility = View.GONE
                    rvContactList.visibility = View.VISIBLE
                    tvTotalContact.visibility = View.GONE
                    listForBlockAdapter.updateData(setupDataForMain(), "")
                    rvContactList.setIndexBarVisibility(true)
                } else {
                    ivCloseSearchBar.visibility = View.VISIBLE
                    // The index bar is hidden while filtering, because the search rows (see
                    // setupDataForMainFromSearch) carry no type-0 entries.
                    rvContactList.setIndexBarVisibility(false)
                    sortContactList(etSearchBox.text.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {

                if (etSearchBox.text.length == 0) {
                    ivCloseSearchBar.visibility = View.GONE
                } else {
                    ivCloseSearchBar.visibility = View.VISIBLE
                }

            }
        })
    }


    // Only hides the tab and keyboard. The query text and any filtered list stay as they were.
    fun closeSearchBar() {
        rl_long_search_tab.visibility = View.GONE
        hideSoftKeyboard()
    }


    // Adapter callback registered via setListener in initView. Blocking starts at once, with no
    // confirmation step.
    override fun onSelectedItemClick(contactDetail: ContactObject) {
        blockSelectedContact(contactDetail)
    }


    // The label counts the full list, not the search matches. For example, 1 gives "1 contact", 5
    // gives "5 contacts", and 0 falls to the else branch, giving "0 contact".
    private fun setTotalContactSize() {
        val size = contactListForBlock.size
        if (size == 1) {
            tvTotalContact.text = size.toString() + " contact"
        } else if (size > 0) {
            tvTotalContact.text = size.toString() + " contacts"
        } else {
            tvTotalContact.text = size.toString() + " contact"
        }
    }

    // Does nothing when no view has focus, since there is then no window token to hide the
    // keyboard from.
    fun hideSoftKeyboard() {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }


    fun openSoftkeyboard() {
        if (currentFocus != null) {
            var inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(currentFocus, InputMethodManager.SHOW_IMPLICIT)

        }
    }


    // Runs entirely on the calling thread, in this order: progress shown, the contact's "block"
    // column set to "1", a friendBlock message sent over WebSocket, toast shown, progress
    // cancelled, activity finished.
    private fun blockSelectedContact(selectedContact: ContactObject) {
        AppProgressBar.getInstance().showProgress(this)
        hideSoftKeyboard()
        dBContact.updateData(selectedContact.contactID, "block", "1")
        WebSocket.sendFriendModuleMessage(userID, selectedContact.contactID, friendBlock)
        Toast.makeText(this, selectedContact.contactName + " has been blocked .", Toast.LENGTH_LONG)
                .show() ;
        AppProgressBar.getInstance().cancelProgress()
        finish()


    }


    // Sorts contactListForBlock in place by lower-cased name, so the insertion-ordered
    // LinkedHashMap yields its groups alphabetically. For example, "bob", "Alice", "ann" becomes A
    // → [Alice, ann] and B → [bob].
    private fun classNameByAlphabet(): Map<String, List<ContactObject>> {
        val map = LinkedHashMap<String, MutableList<ContactObject>>()
        var contactList_temp = ArrayList<ContactObject>()
        if(contactListForBlock.size>1){
            contactListForBlock.sortBy { it.contactName.toLowerCase() }
        }

        contactList_temp.addAll(contactListForBlock)
        for (contact in contactList_temp) {
            // The key is the upper-cased first character, so a name starting with a digit or
            // symbol forms its own group, such as "1" or "+".
            val key = Character.toUpperCase(contact.contactName[0]).toString()
            if (map.containsKey(key)) {
                val list = map[key]
                list!!.add(contact)
                map[key] = list!!
            } else {
                val list = ArrayList<ContactObject>()
                list.add(contact)
                map[key] = list
            }
        }
        return map
    }


    // Same grouping as classNameByAlphabet, but it sorts and reads contactLIstForSearch instead.
    private fun classNameByAlphabetForSearch(): Map<String, List<ContactObject>> {
        val map = LinkedHashMap<String, MutableList<ContactObject>>()
        var contactList_temp = ArrayList<ContactObject>()
        if(contactLIstForSearch.size>1){
            contactLIstForSearch.sortBy { it.contactName.toLowerCase() }
        }

        contactList_temp.addAll(contactLIstForSearch)
        for (contact in contactList_temp) {
            val key = Character.toUpperCase(contact.contactName[0]).toString()
            if (map.containsKey(key)) {
                val list = map[key]
                list!!.add(contact)
                map[key] = list!!
            } else {
                val list = ArrayList<ContactObject>()
                list.add(contact)
                map[key] = list
            }
        }
        return map
    }


    // Emits two rows per letter group with the same key and contact list: one of type 0 and one of
    // type 1. For example, groups A and B give (0,A), (1,A), (0,B), (1,B).
    fun setupDataForMain(): List<MainRecyclerObject> {
        val list = ArrayList<MainRecyclerObject>()
        for ((key, value1) in classNameByAlphabet()) {
            // The group lists are ArrayLists, so this cast to MutableList<ContactObject?> passes
            // at runtime.
            list.add(MainRecyclerObject(0, key, value1 as MutableList<ContactObject?>))
            list.add(MainRecyclerObject(1, key, value1 as MutableList<ContactObject?>))

        }
        return list
    }


    // Unlike setupDataForMain, this emits a single type-1 row per group, so groups A and B give
    // just (1,A) and (1,B).
    fun setupDataForMainFromSearch(): List<MainRecyclerObject> {
        val list = ArrayList<MainRecyclerObject>()
        for ((key, value1) in classNameByAlphabetForSearch()) {
            list.add(MainRecyclerObject(1, key, value1 as MutableList<ContactObject?>))
        }
        return list
    }


    // Rebuilds contactListForBlock from the dBContact.unblockRecord cursor. The finally block
    // closes the cursor even if a column read throws partway through.
    fun setupListForBlock() {
        if (contactListForBlock.size > 0) {
            contactListForBlock.clear()
        }
        val cursor = dBContact.unblockRecord
        if (cursor.moveToFirst()) {
            try {
                do {

                    val id = cursor.getString(cursor.getColumnIndex("contact_id")).toString()
                    var name = cursor.getString(cursor.getColumnIndex("uchat_name")).toString()
                    if (name == "") {
                        name = cursor.getString(cursor.getColumnIndex("name")).toString()
                    }
                    val fav = cursor.getString(cursor.getColumnIndex("type")).toString()
                    val number = cursor.getString(cursor.getColumnIndex("number")).toString()
                    val image = cursor.getString(cursor.getColumnIndex("image")).toString()
                    val groupId = cursor.getString(cursor.getColumnIndex("groupId")).toString()
                    // The displayed name comes from dBContact.getCorrectNameOfUser(id), not from
                    // the name read above.
                    contactListForBlock.add(ContactObject(id, dBContact.getCorrectNameOfUser(id), fav, number, image, groupId, false))
                } while (cursor.moveToNext())
            } finally {
                cursor.close()
            }
        }
    }

    // Despite its name, this filters rather than sorts, using a case-insensitive substring match.
    // For example, "an" matches both "Ann" and "Joan", and the grouping step later sorts the
    // matches.
    private fun sortContactList(str: String) {

        if (contactLIstForSearch.size > 0) {
            contactLIstForSearch.clear()
        }

        for (i in 0 until contactListForBlock.size) {
            if (contactListForBlock[i].contactName.toLowerCase().contains(str.toLowerCase())) {
                contactLIstForSearch!!.add(contactListForBlock.get(i))
            }
        }


        // When nothing matches, only the visibility changes. The adapter keeps whatever data it
        // held before.
        if (contactLIstForSearch!!.size == 0) {
            tvNoresult.visibility = View.VISIBLE
            rvContactList.visibility = View.GONE
            tvTotalContact.visibility = View.GONE

        } else {
            // Passes the query along with the regrouped matches, unlike the empty string used for
            // the full list.
            listForBlockAdapter.updateData(setupDataForMainFromSearch(), str)
            tvNoresult.visibility = View.GONE
            rvContactList.visibility = View.VISIBLE
            tvTotalContact.visibility = View.GONE

        }

    }
}
