/*
 * Runs the chat wallpaper settings screen: a ViewPager with GIF and Image tabs, a switch that
 * stores an automatic-wallpaper flag in PrefManager, and a row that opens the phone gallery.
 * Picking an image returns through onActivityResult to showItemClickPopUp, which previews the URI
 * with Glide and, on confirmation, stores a file path from getRealPathFromURI. That method falls
 * back to copyUriToFile when the media store gives no usable path. onCreate must create
 * prefManager before init(), because setupViewPager reads it and sets the switch.
 */
package com.pelneno.UChatPay.chat.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.fragment.SettingChatWallpaperGifFragment
import com.pelneno.UChatPay.chat.fragment.SettingChatWallpaperImageFragment
import com.pelneno.UChatPay.upay.utility.PrefManager

import java.io.File
import java.util.ArrayList

class SettingChatWallpaperActivity : BaseActivityChat() {

    /**
     * Request code for the gallery pick; onActivityResult matches against it, so it must hold the
     * same value between launch and result.
     */
    var RESULT_GALLERY = 1000

    /**
     * Assigned in onCreate; setupViewPager and the switch listener dereference it with !!.
     */
    var prefManager: PrefManager? = null

    // view
    lateinit var iv_center: ImageView
    lateinit var header: View
    lateinit var txt_upaychat: TextView
    lateinit var rel_headermain: RelativeLayout
    lateinit var iv_contact: ImageView
    lateinit var iv_search: ImageView
    lateinit var iconRight: RelativeLayout
    lateinit var iconLeft: RelativeLayout
    lateinit var txt_search: TextView
    lateinit var rl_search_tab: RelativeLayout
    lateinit var imglogo: ImageView
    /**
     * Its checked state is set in setupViewPager before onclick attaches the listener, so loading
     * the stored value does not write it back.
     */
    var switch_message_show_notification: Switch? = null
    private var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_theme)
        setActiveContext(this)

        prefManager = PrefManager(getActiveContext()!!)

        //initializing

        init()
        // Runs after init() so the switch has been looked up and already shows the stored flag
        // before the listener is attached.
        onclick()

        newHeaderSetup()
    }

    fun init() {
        viewPager = findViewById(R.id.viewpager) as ViewPager
        switch_message_show_notification = findViewById(R.id.switch_message_show_notification) as Switch
        // The adapter is attached before setupWithViewPager so the tabs take their titles, GIF and
        // Image, from getPageTitle.
        setupViewPager(viewPager!!)

        tabLayout = findViewById(R.id.tabs) as TabLayout
        tabLayout!!.setupWithViewPager(viewPager)
    }

    fun onclick() {
        if (switch_message_show_notification != null) {
            switch_message_show_notification!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(compoundButton: CompoundButton?, b: Boolean) {
                    // Each toggle is persisted at once; there is no save step.
                    prefManager!!.imageWallpaperAutomaticCheck = b
                }
            })
        }

        findViewById<RelativeLayout>(R.id.rl_phone_gallery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The picker's result comes back to onActivityResult under RESULT_GALLERY.
                val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(photoPickerIntent, RESULT_GALLERY)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled picks are passed over without action.
        if (requestCode == RESULT_GALLERY && resultCode == Activity.RESULT_OK) {
            var uri: Uri? = null
            if (data != null) {
                uri = data.data
            }
            showItemClickPopUp(uri!!)

            Log.d("imageselecteddebug", "image :: $uri")
        }
    }

    fun showItemClickPopUp(imageUri: Uri) {
        val dialogBuilder: Dialog
        dialogBuilder = Dialog(getActiveContext()!!, android.R.style.Theme_Wallpaper_NoTitleBar)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog_popup_setting, null)
        dialogBuilder.setContentView(dialogView)

        val imageView = dialogView.findViewById<View>(R.id.imageView) as ImageView
        val imageView1 = dialogView.findViewById<View>(R.id.imageView1) as ImageView
        val txt_set = dialogView.findViewById<View>(R.id.txt_set) as TextView
        val btn_no = dialogView.findViewById<View>(R.id.btn_no) as Button
        val btn_yes = dialogView.findViewById<View>(R.id.btn_yes) as Button

        // Only the first image view is used, as the preview.
        imageView1.visibility = View.GONE
        txt_set.text = "Set as wallpaper?"
        // The path is resolved, and the image copied if needed, as soon as the dialog opens, so
        // the yes handler only has to store it.
        val imagePath = getRealPathFromURI(imageUri)
        Log.d("imageselecteddebug", "content :: $imagePath")

        // The preview loads from the URI itself, not from the resolved path.
        Glide.with(this).load(imageUri).into(imageView)
        btn_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                singleClickOnly(view)
                dialogBuilder.dismiss()
                if (prefManager != null) {
                    // Stores the file path, not the URI, as the wallpaper.
                    prefManager!!.setChatWallpaperPath(imagePath)
                }
            }
        })
        btn_no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                singleClickOnly(view)
                dialogBuilder.dismiss()
            }
        })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder.create()
        }
        dialogBuilder.show()
    }

    // Resolves a content URI to a file path through the media store data column
    fun getRealPathFromURI(contentUri: Uri): String {
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = contentResolver.query(contentUri, proj, null, null, null)
            // When the provider gives no data column or an empty path, the image is copied into
            // app storage and that copy's path is returned. The finally block closes the cursor.
            val column_index = cursor?.getColumnIndex(MediaStore.Images.Media.DATA) ?: -1
            // Falls to null when the column is absent (index -1) or the cursor is empty
            // (moveToFirst false); either case leads to the copy below.
            val path = if (column_index >= 0 && cursor!!.moveToFirst()) cursor.getString(column_index) else null
            return if (path.isNullOrEmpty()) copyUriToFile(contentUri) else path
        } finally {
            cursor?.close()
        }
    }

    private fun copyUriToFile(contentUri: Uri): String {
        // The millisecond timestamp gives each copy a new name such as chat_wallpaper_<millis>, so
        // earlier copies are not overwritten.
        val file = File(filesDir, "chat_wallpaper_" + System.currentTimeMillis())
        // Both streams are closed by use even if the copy throws; a null stream from the resolver
        // throws through !!.
        contentResolver.openInputStream(contentUri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.absolutePath
    }

    /**
     * Keeps fragments and titles in two lists that share indices; position n in getItem and
     * getPageTitle refers to the same tab.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Appends to both lists together, which keeps their indices aligned.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        // Insertion order sets tab order: position 0 is GIF, position 1 is Image.
        adapter.addFragment(SettingChatWallpaperGifFragment(), "GIF")
        adapter.addFragment(SettingChatWallpaperImageFragment(), "Image")
        viewPager.setAdapter(adapter)

        // Shows the stored flag on the switch; the listener is not attached yet, so nothing is
        // written.
        if (prefManager!!.imageWallpaperAutomaticCheck) {
            switch_message_show_notification!!.isChecked = true
        } else {
            switch_message_show_notification!!.isChecked = false
        }
    }

    fun newHeaderSetup() {
        // If any header view is missing, the exception is only printed, and the lateinit fields
        // after that point stay unassigned.
        try {
            header = findViewById(R.id.header)

            iconRight = header.findViewById(R.id.am_com_rl_rightrly)
            iv_contact = header.findViewById(R.id.am_com_iv_contact)
            iconLeft = header.findViewById(R.id.am_com_rl_leftrly)
            iv_search = header.findViewById(R.id.am_com_iv_search)
            txt_upaychat = header.findViewById(R.id.am_com_txt_upayhcat)
            rl_search_tab = header.findViewById(R.id.rl_search_tab)
            txt_search = header.findViewById(R.id.txt_search)
            iv_center = header.findViewById(R.id.iv_center)

            iv_search.setBackgroundResource(R.drawable.back_icon_black)

            iconRight.visibility = View.GONE
            txt_upaychat.visibility = View.VISIBLE

            txt_upaychat.text = getString(R.string.chatroom_wallpaper)

            imglogo = header.findViewById(R.id.imglogo)
            imglogo.visibility = View.GONE


            // The left header icon acts as the back button.
            iconLeft.setOnClickListener { onBackPressed() }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
