/*
 * Shows every chatroom wallpaper pack row whose category is "gif" in a two-column grid and opens
 * an inner activity for the tapped pack. onCreateView inflates the layout, then init attaches the
 * grid manager, then setData reads the database cursor into themeWallpaperModel and sets an
 * adapter built over that same list. The adapter's click callback hands a position to
 * appClickListener, which indexes that list. showItemClickPopUp also indexes it by position,
 * previews a stored wallpaper file and, on confirmation, saves that file's path to preferences.
 */
package com.pelneno.UChatPay.chat.fragment

import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Button
import android.app.Dialog
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.ThemeWallpaperModel
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.SettingChatWallpaperImageGifInnerActivity
import com.pelneno.UChatPay.chat.adapter.SettingChatWallpapperGifHeaderAdapter
import com.pelneno.UChatPay.upay.utility.PrefManager

import java.io.File

class SettingChatWallpaperGifFragment : Fragment() {

    private var fl_container: FrameLayout? = null
    var recycler_view: RecyclerView? = null
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The adapter receives this same list instance, so adapter positions equal indices here, and
     * both click handlers rely on that when they read an entry by pos.
     */
    var themeWallpaperModel = ArrayList<ThemeWallpaperModel>()
    var prefManager: PrefManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate, which runs before onCreateView, so it already exists whenever the
        // popup's Yes button can be pressed.
        prefManager = PrefManager(BaseActivityChat.getActiveContext())
    }

    fun init(v: View) {
        fl_container = v.findViewById(R.id.fl_container) as FrameLayout
        recycler_view = v.findViewById(R.id.recycler_view) as RecyclerView
        // GridLayoutManager extends LinearLayoutManager, so it fits the declared type; the 2 sets
        // two columns per row.
        layoutManager = GridLayoutManager(BaseActivityChat.getActiveContext(), 2)
        recycler_view?.layoutManager = layoutManager
    }

    fun setData() {
        // Clearing first means a repeated setData call, for example after the view is recreated,
        // rebuilds the list instead of appending duplicates.
        themeWallpaperModel.clear()

        // The query only narrows rows to the "wallpaper" resource type; the gif filtering happens
        // in the loop below.
        var imagePack: Cursor? =
            BaseActivityChat.dBChatroom.getAllPackOnResType("wallpaper")
        // moveToFirst returns false for an empty cursor, so the else branch only closes it, no
        // adapter is set and the grid stays empty.
        if (imagePack != null && imagePack.moveToFirst()) {
            try {
                do {
                    val item: String =
                        imagePack!!.getString(imagePack!!.getColumnIndex("category"))
                    // contentEquals is an exact, case-sensitive match, and skipped rows add no
                    // entry, so a list index can differ from the cursor row number.
                    if (item.contentEquals("gif")) {
                        // getColumnIndex gives -1 for a missing column, and getString then throws,
                        // which ends the loop through the catch below.
                        val id = imagePack!!.getString(imagePack!!.getColumnIndex("id")).toString()
                        val name =
                            imagePack!!.getString(imagePack!!.getColumnIndex("name")).toString()
                        val pack_id =
                            imagePack!!.getString(imagePack!!.getColumnIndex("pack_id")).toString()
                        val pack_name =
                            imagePack!!.getString(imagePack!!.getColumnIndex("pack_name")).toString()
                        val version =
                            imagePack!!.getString(imagePack!!.getColumnIndex("version")).toString()
                        val tags =
                            imagePack!!.getString(imagePack!!.getColumnIndex("tags")).toString()
                        val is_thumbnail =
                            imagePack!!.getString(imagePack!!.getColumnIndex("is_thumbnail"))
                                .toString()
                        val res_type =
                            imagePack!!.getString(imagePack!!.getColumnIndex("res_type")).toString()

                        val is_gif =
                            imagePack!!.getString(imagePack!!.getColumnIndex("is_gif")).toString()
                        val is_standard =
                            imagePack!!.getString(imagePack!!.getColumnIndex("is_standard"))
                                .toString()
                        val is_downloaded =
                            imagePack!!.getString(imagePack!!.getColumnIndex("is_downloaded"))
                                .toString()
                        val used_count =
                            imagePack!!.getString(imagePack!!.getColumnIndex("used_count")).toString()

                        // Arguments are positional, so they must stay in the constructor's
                        // parameter order.
                        themeWallpaperModel.add(
                            ThemeWallpaperModel(
                                id, name, pack_id,
                                pack_name, version, tags,
                                is_thumbnail, res_type, is_gif,
                                is_standard, is_downloaded, used_count
                            )
                        )
                    }
                } while (imagePack!!.moveToNext())
            } catch (e: Exception) {
                // After an exception the entries added so far remain, and the adapter below is
                // still built and attached with that partial list.
                e.printStackTrace()
            } finally {
                // Runs whether the loop completed or threw, so the cursor is closed before the
                // adapter is created.
                imagePack!!.close()
            }

            // The lambda receives the tapped position and forwards it unchanged, so a tap on the
            // third cell calls appClickListener(2).
            val adapterThemeWallpaper = SettingChatWallpapperGifHeaderAdapter(
                BaseActivityChat.getActiveContext()!!, R.layout.adapter_theme_gif, themeWallpaperModel
            ) { pos: Int ->
                appClickListener(
                    pos
                )
            }
            recycler_view!!.adapter = adapterThemeWallpaper
        } else {
            imagePack?.close()
        }
    }

    fun appClickListener(pos: Int) {
        // The started activity gets only the pack's pack_id and pack_name as extras, not the full
        // model.
        activity?.startActivity(
            Intent(activity, SettingChatWallpaperImageGifInnerActivity::class.java).putExtra(
                "pack_id",
                themeWallpaperModel[pos].pack_id
            ).putExtra("pack_name", themeWallpaperModel[pos].pack_name)
        )
    }

    fun showItemClickPopUp(pos: Int) {
        // A full-screen wallpaper theme without a title bar is used, so the popup covers the
        // screen instead of floating as a small box.
        val dialogBuilder: Dialog = Dialog(
            BaseActivityChat.getActiveContext(),
            android.R.style.Theme_Wallpaper_NoTitleBar
        )
        val inflater = layoutInflater
        val dialogView: View = inflater.inflate(
            R.layout.custom_dialog_popup_setting, null
        )
        dialogBuilder.setContentView(dialogView)
        val ivClose = dialogView.findViewById(R.id.imageView) as ImageView
        val ivImage = dialogView.findViewById(R.id.imageView1) as ImageView
        val tvMsg = dialogView.findViewById(R.id.txt_set) as TextView
        val btnNo = dialogView.findViewById(R.id.btn_no) as Button
        val btnYes = dialogView.findViewById(R.id.btn_yes) as Button

        // Hiding the close icon leaves the Yes and No buttons as the ways to act on the dialog.
        ivClose.visibility = View.GONE
        tvMsg.text = "Set as chatroom wallpaper?"
        try {
            val path =
                Environment.getExternalStorageDirectory().toString()
            // The preview path is built as external storage root, then the app_folder_name string,
            // then "wallpaper", then the entry's pack_id, then its name.
            var folderSub1: File =
                File(
                    path,
                    BaseActivityChat.getActiveContext()!!.resources.getString(R.string.app_folder_name)
                )
            var folderSub2: File = File(folderSub1, "wallpaper")
            var folderSub3: File = File(folderSub2, themeWallpaperModel.get(pos).pack_id)
            // folderSub2 is reused here to hold the final file, and the Yes listener below
            // captures that final value.
            folderSub2 = File(folderSub3, themeWallpaperModel.get(pos).name)
            Glide.with(BaseActivityChat.getActiveContext()!!).load(folderSub2).into(ivImage!!)

            btnYes!!.setOnClickListener { v: View? ->
                BaseActivityChat.singleClickOnly(v!!)
                dialogBuilder!!.dismiss()
                // The preference is written only on Yes, after the dialog is dismissed; No just
                // dismisses without saving.
                prefManager?.setChatWallpaperPath(folderSub2.toString())
            }
            btnNo!!.setOnClickListener { v: View? ->
                BaseActivityChat.singleClickOnly(v!!)
                dialogBuilder!!.dismiss()
            }

        } catch (e: Exception) {
            e.message
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder.create()
        }

        // show() sits outside the try block, so it runs after the preview and listeners have been
        // set up.
        dialogBuilder.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_setting_theme_gif, container, false)
        // init must run first because setData assigns the adapter through recycler_view!!, which
        // init is what sets.
        init(v)
        setData()
        return v
    }


    interface OnFragmentInteractionListener {
        /**
         * Takes a Uri for the host to handle.
         */
        fun onFragmentInteraction(uri: Uri)
    }

}
