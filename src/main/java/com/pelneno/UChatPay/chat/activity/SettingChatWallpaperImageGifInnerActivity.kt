/*
 * Shows the wallpapers of one pack in a two-column grid and lets the user set one as the chat
 * wallpaper. onCreate reads pack_id and pack_name from the launching intent. It then calls init to
 * build the grid, newHeaderSetup to configure the shared header, and setData to load the pack's
 * rows from dBChatroom into themeWallpaperModel and attach the adapter. A tap reported by the
 * adapter reaches showItemClickPopUp as a list position; the popup previews that wallpaper from
 * external storage and, on confirmation, stores its path through PrefManager.
 */
package com.pelneno.UChatPay.chat.activity

import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.ThemeWallpaperModel
import com.pelneno.UChatPay.chat.adapter.SettingChatWallpapperGifImageInnerAdapter
import com.pelneno.UChatPay.upay.utility.PrefManager

import java.io.File
import java.util.ArrayList

class SettingChatWallpaperImageGifInnerActivity : BaseActivityChat() {
    lateinit var rel_headermain: RelativeLayout
    lateinit var header: View
    lateinit var iconLeft: RelativeLayout
    lateinit var iconRight: RelativeLayout
    lateinit var iv_search: ImageView
    lateinit var imglogo: ImageView
    lateinit var txt_upaychat: TextView
    lateinit var rl_search_tab: RelativeLayout
    lateinit var txt_search: TextView
    lateinit var iv_center: ImageView
    lateinit var iv_contact: ImageView
    var recycler_view: RecyclerView? = null
    var prefManager: PrefManager? = null
    var tv_name: TextView? = null
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Shared between loading and the popup: setData fills it, and showItemClickPopUp indexes it by
     * the position the adapter reports, so positions only match while the list is unchanged.
     */
    var themeWallpaperModel = ArrayList<ThemeWallpaperModel>()
    lateinit var pack_id : String
    lateinit var pack_name : String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_chat_wallpaper_image_gif_inner)
        setActiveContext(this)
        prefManager = PrefManager(getActiveContext())
        // Both extras are forced non-null, so an intent without pack_id or pack_name throws here
        // before any view is set up.
        pack_id=intent.extras!!.getString("pack_id")!!
        pack_name=intent.extras!!.getString("pack_name")!!
        // init must run before setData, which dereferences recycler_view with !! when attaching
        // the adapter.
        init()
        newHeaderSetup()
        setData()
    }

    fun init() {
        tv_name= findViewById<View>(R.id.tv_name) as TextView
        recycler_view = findViewById<View>(R.id.recycler_view) as RecyclerView
        layoutManager = GridLayoutManager(getActiveContext(), 2)
        recycler_view?.setLayoutManager(layoutManager)
    }

    fun setData() {
        // Clearing first keeps a repeated call from appending duplicate rows to the list the
        // adapter shows.
        themeWallpaperModel.clear()
        val cursor = dBChatroom.getWallpapersByPackId(pack_id)
        // A null cursor or an empty result skips creating the adapter, so the grid stays empty;
        // the else branch still closes a non-null cursor.
        if (cursor != null && cursor.moveToFirst()) {
            var themeWallpaperModel1: ThemeWallpaperModel? = null
            try {
                do {
                    // Each column is looked up by name, so a column missing from the query makes
                    // this row fail and lands in the catch below.
                    themeWallpaperModel1 = ThemeWallpaperModel(
                        cursor.getString(cursor.getColumnIndex("id")).toString(),
                        cursor.getString(cursor.getColumnIndex("name")).toString(),
                        cursor.getString(cursor.getColumnIndex("pack_id")).toString(),
                        cursor.getString(cursor.getColumnIndex("pack_name")).toString(),
                        cursor.getString(cursor.getColumnIndex("version")).toString(),
                        cursor.getString(cursor.getColumnIndex("tags")).toString(),
                        cursor.getString(cursor.getColumnIndex("is_thumbnail")).toString(),
                        cursor.getString(cursor.getColumnIndex("res_type")).toString(),
                        cursor.getString(cursor.getColumnIndex("is_gif")).toString(),
                        cursor.getString(cursor.getColumnIndex("is_standard")).toString(),
                        cursor.getString(cursor.getColumnIndex("is_downloaded")).toString(),
                        cursor.getString(cursor.getColumnIndex("used_count")).toString()
                    )
                    themeWallpaperModel.add(themeWallpaperModel1)
                } while (cursor.moveToNext())
            } catch (e: java.lang.Exception) {
                // A failure on any row ends the loop, but rows added before it stay in the list
                // and are still shown, because the adapter is created after the try.
                e.printStackTrace()
            } finally {
                // Runs whether reading succeeded or failed, so the cursor is closed exactly once
                // on this branch.
                cursor.close()
            }
            // The adapter reports a tap as a list position, which goes through appClickListener to
            // the popup.
            var adapter =
                SettingChatWallpapperGifImageInnerAdapter(getActiveContext(), R.layout.adapter_theme_gif,themeWallpaperModel) {
                    appClickListener(
                        it
                    )
                }

            recycler_view!!.adapter = adapter

        } else {
            cursor?.close()
        }
        // Runs on both branches, so an empty pack still shows its name as the title.
        tv_name?.setText(pack_name)
    }

    fun appClickListener(pos: Int) {
           showItemClickPopUp(pos)
    }
    fun showItemClickPopUp(position: Int) {
        val dialogBuilder =
            android.app.Dialog(getActiveContext(), android.R.style.Theme_Wallpaper_NoTitleBar)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog_popup_setting, null)
        dialogBuilder.setContentView(dialogView)

        val imageView = dialogView.findViewById(R.id.imageView) as ImageView
        val imageView1 = dialogView.findViewById(R.id.imageView1) as ImageView
        val txt_set = dialogView.findViewById(R.id.txt_set) as TextView
        val btn_no = dialogView.findViewById(R.id.btn_no) as Button
        val btn_yes = dialogView.findViewById(R.id.btn_yes) as Button
        // Only imageView1 carries the preview; the other image slot of the shared popup layout is
        // hidden.
        imageView.visibility = View.GONE
        txt_set.text="Set as chatroom wallpaper?"
        // Any exception in this block is swallowed; the dialog is still shown below, possibly
        // without a preview or button listeners.
        try {

            // The preview path is <external storage>/<app_folder_name>/wallpaper/<pack_id>/<name>.
            // For example, pack_id "p1" and name "a.gif" give …/wallpaper/p1/a.gif.
            val sdDirectory = Environment.getExternalStorageDirectory().toString()

            val folderApp =
                File(sdDirectory, getActiveContext().resources.getString(R.string.app_folder_name))
            val folderWallpaper = File(folderApp, "wallpaper")
            val folderSub = File(folderWallpaper, themeWallpaperModel.get(position).pack_id)
            val folderSub2 = File(folderSub, themeWallpaperModel.get(position).name)

            // Glide loads straight from that file; nothing here checks that it exists.
            Glide.with(getActiveContext()).load(folderSub2).into(imageView1)
            btn_yes.setOnClickListener {
                singleClickOnly(it)
                dialogBuilder.dismiss()
                // Only the path string is saved, so the chosen wallpaper depends on the file
                // staying at that location.
                prefManager?.setChatWallpaperPath(folderSub2.toString())
            }
            btn_no.setOnClickListener {
                singleClickOnly(it)
                dialogBuilder.dismiss()
            }
        } catch (e: java.lang.Exception) {
            e.message
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder.create()
        }


        dialogBuilder.show()
    }

    /**
     * Turns the shared header into a back bar. The search icon gets the back drawable, the right
     * icon and logo are hidden, the title shows the chat wallpaper string, and the left area calls
     * onBackPressed. If any lookup or cast fails, it is printed, and the header steps after it are
     * skipped.
     */
    fun newHeaderSetup() {
        try {
            header = findViewById<View>(R.id.header) as RelativeLayout
            iconRight = header.findViewById(R.id.iconRight) as RelativeLayout
            iv_contact = header.findViewById(R.id.iv_contact) as ImageView
            iconLeft = header.findViewById(R.id.iconLeft) as RelativeLayout
            iv_search = header.findViewById(R.id.iv_search) as ImageView
            txt_upaychat = header.findViewById(R.id.txt_upaychat) as TextView
            rl_search_tab = header.findViewById(R.id.rl_search_tab) as RelativeLayout
            txt_search = header.findViewById(R.id.txt_search) as TextView
            iv_center = header.findViewById(R.id.iv_center) as ImageView
            iv_search.setBackgroundResource(R.drawable.back_icon_black)
            iconRight.visibility = View.GONE
            txt_upaychat.visibility = View.VISIBLE
            txt_upaychat.text = getString(R.string.chat_wallpaper)
            imglogo = header.findViewById(R.id.imglogo) as ImageView
            imglogo.visibility = View.GONE

            iconLeft.setOnClickListener { onBackPressed() }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
