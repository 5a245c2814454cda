/*
 * Lists theme entries read from the chat database in a vertical RecyclerView. Tapping one opens a
 * full-screen dialog that previews that theme's image file from external storage, and confirming
 * saves the file path as the theme setting through PrefManager. onCreate builds the PrefManager,
 * and onCreateView inflates the layout, then calls init and then setData. That order matters
 * because setData dereferences recycler_view with !!. The model list is shared: setData fills it
 * and the popup indexes it by the clicked position.
 */
package com.pelneno.UChatPay.chat.fragment

import android.app.Dialog
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.ThemeWallpaperModel
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.adapter.SettingThemeImageAdapter
import com.pelneno.UChatPay.upay.utility.PrefManager

import java.io.File

/**
 * This is fragment show gif images and its used for set themes
 */
class SettingThemeImageFragment : Fragment() {
    var recycler_view: RecyclerView? = null
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Cleared and refilled by setData, and the adapter is given this same list, so adapter
     * positions index directly into it.
     */
    var themeWallpaperModel = ArrayList<ThemeWallpaperModel>()
    /**
     * Created in onCreate; the yes button uses ?. so a null value silently skips saving.
     */
    var prefManager: PrefManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(BaseActivityChat.getActiveContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_setting_theme_image, container, false)
        init(view)
        setData()
        return view
    }

    fun init(view: View) {
        // The cast throws if the inflated layout has no RecyclerView with this id.
        recycler_view = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        layoutManager = LinearLayoutManager(BaseActivityChat.getActiveContext())
        recycler_view?.layoutManager = layoutManager
    }

    /**
     * this is for get the themes from database
     */
    fun setData() {
        // Cleared first so repeated calls do not append duplicate entries.
        themeWallpaperModel.clear()
        // A null cursor returns early, leaving the list empty and no adapter attached.
        val c = BaseActivityChat.dBChatroom.getAllDataOnResTypeHeaderOnly("theme") ?: return
        // Empties the activity's shared contact lists before any rows are read, even when the
        // cursor turns out to be empty.
        BaseActivityChat.contactObjectMain.clear()
        BaseActivityChat.contactObjectTemp.clear()
        // An empty cursor takes the else branch: it is closed and no adapter is set.
        if (c.moveToFirst()) {
            try {
                do {
                    // getColumnIndex returns -1 for a missing column, which makes getString throw.
                    // The catch sits outside the loop, so reading stops there but rows already
                    // added stay in the list.
                    val id = c.getString(c.getColumnIndex("id")).toString()
                    val name = c.getString(c.getColumnIndex("name")).toString()
                    val pack_id = c.getString(c.getColumnIndex("pack_id")).toString()
                    val pack_name = c.getString(c.getColumnIndex("pack_name")).toString()
                    val version = c.getString(c.getColumnIndex("version")).toString()
                    val tags = c.getString(c.getColumnIndex("tags")).toString()
                    val is_thumbnail = c.getString(c.getColumnIndex("is_thumbnail")).toString()
                    val res_type = c.getString(c.getColumnIndex("res_type")).toString()
                    val is_gif = c.getString(c.getColumnIndex("is_gif")).toString()
                    val is_standard = c.getString(c.getColumnIndex("is_standard")).toString()
                    val is_downloaded = c.getString(c.getColumnIndex("is_downloaded")).toString()
                    val used_count = c.getString(c.getColumnIndex("used_count")).toString()
                    themeWallpaperModel.add(ThemeWallpaperModel(id, name, pack_id, pack_name, version, tags, is_thumbnail, res_type, is_gif, is_standard, is_downloaded, used_count))
                } while (c.moveToNext())
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs whether the loop finishes or throws, so the cursor is always closed on this
                // branch.
                c.close()
            }
            // Built after the cursor is closed, so the adapter shows whatever rows were read
            // before any failure. Its callback passes the tapped position on to appClickListener.
            val backgroundAdapter = SettingThemeImageAdapter(
                BaseActivityChat.getActiveContext(),
                R.layout.adapter_theme_gif,
                themeWallpaperModel
            ) { position -> appClickListener(position) }
            recycler_view!!.adapter = backgroundAdapter
        } else {
            c.close()
        }
    }

    /**
     * this is item click listener
     * @param position is current item
     */
    fun appClickListener(position: Int){
        showItemClickPopUp(position)
    }

    /**
     * this for show popup
     * @param position is current item
     */
    fun showItemClickPopUp(position: Int) {
        val dialogBuilder = Dialog(BaseActivityChat.getActiveContext(), android.R.style.Theme_Wallpaper_NoTitleBar)
        val dialogView = layoutInflater.inflate(R.layout.custom_dialog_popup_setting, null)
        dialogBuilder.setContentView(dialogView)
        val imageView = dialogView.findViewById<View>(R.id.imageView) as ImageView
        val img_back = dialogView.findViewById<View>(R.id.imageView1) as ImageView
        val txt_set = dialogView.findViewById<View>(R.id.txt_set) as TextView
        val btn_no = dialogView.findViewById<View>(R.id.btn_no) as Button
        val btn_yes = dialogView.findViewById<View>(R.id.btn_yes) as Button
        img_back.visibility=View.GONE
        txt_set.text = "Set as theme?"
        try {
            // The preview path is storage/app_folder_name/theme/pack_id/name. For example, pack_id
            // "p1" and name "a.gif" give .../theme/p1/a.gif.
            val storage = Environment.getExternalStorageDirectory().toString()
            val folder =
                File(storage, BaseActivityChat.getActiveContext().resources.getString(R.string.app_folder_name))
            val THEME_FOLDER: File = File(folder, "theme")
            val folder_sub1 = File(THEME_FOLDER, themeWallpaperModel[position].pack_id)
            val folder_sub2 = File(folder_sub1, themeWallpaperModel[position].name)
            Glide.with(BaseActivityChat.getActiveContext()).load(folder_sub2).into(imageView)
            btn_yes.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    BaseActivityChat.singleClickOnly(v)
                    dialogBuilder.dismiss()
                    // The dialog is dismissed first, then the path of folder_sub2 is stored as a
                    // string through the template.
                    prefManager?.setThemeSetting("$folder_sub2") }
            })
            btn_no.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    BaseActivityChat.singleClickOnly(v)
                    dialogBuilder.dismiss() }  })
        } catch (e: Exception) {
            // If building the path or the listeners throws, for example because the position is
            // out of range, the message is read and discarded. The dialog is still shown, but
            // without button listeners.
            e.message
        }
        // create() is called only on Lollipop and later, while show() runs on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder.create()
        }
        dialogBuilder.show()
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
