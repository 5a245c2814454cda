/*
 * Shows a two-column grid of theme header and footer image pairs read from the chat database, and
 * lets the user set one as the theme. onCreateView calls init to attach the grid layout manager,
 * then setDataNew to fill themeWallpaperModel from database cursors and attach the adapter. A tap
 * in the adapter goes through appClickListener to showItemClickPopUp, which takes the item at the
 * same position in that list, builds its image file paths under external storage and previews both
 * with Glide. Confirming stores the header path through PrefManager, so the popup depends on the
 * list keeping the same order the adapter was given.
 */
package com.pelneno.UChatPay.chat.fragment

import android.app.Dialog
import android.database.Cursor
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.ThemeWallpaperHeaderGIFModel
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.adapter.SettingThemeGifHeaderAdapter
import com.pelneno.UChatPay.upay.utility.PrefManager

import java.io.File

class SettingThemeGifFragment : Fragment() {
    var prefManager: PrefManager? = null
    private lateinit var layoutManager: LinearLayoutManager

    var recycler_view: RecyclerView? = null
    /**
     * Shared between the adapter and the popup: a grid position is used directly as an index into
     * this list.
     */
    var themeWallpaperModel: ArrayList<ThemeWallpaperHeaderGIFModel> =
        ArrayList<ThemeWallpaperHeaderGIFModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built from BaseActivityChat's active context rather than the fragment's own; the confirm
        // button reaches it through a null-safe call.
        prefManager = PrefManager(BaseActivityChat.getActiveContext())
    }

    /**
     * Init init.
     *
     * @param view the view
     */
    fun init(view: View) {
        // Must run before setDataNew, which dereferences recycler_view with a non-null assertion
        // when attaching the adapter.
        recycler_view = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        // Span count 2 lays the items out two per row.
        layoutManager =
            GridLayoutManager(BaseActivityChat.getActiveContext(), 2)
        recycler_view?.layoutManager = layoutManager
    }

    /**
     * Sets data new.
     */
    fun setDataNew() {
        try {
            // Clearing first keeps a repeated call from appending a second copy of every row.
            themeWallpaperModel.clear()
            var cursorHeaders: Cursor? =
                BaseActivityChat.dBChatroom.getCountAllDataOnResTypeHeaderAndFooter("theme")
            if (cursorHeaders != null && cursorHeaders.moveToFirst()) {
                do {
                    try {
                        val headerId = cursorHeaders
                            .getString(cursorHeaders.getColumnIndex("name"))
                            .toString()
                        // the matching footer shares the header's name prefix
                        val onlyName = headerId.split("_")[0]
                        var cursorGetFooter: Cursor = BaseActivityChat.dBChatroom.getParticularHeaderAndFooter(
                            "theme",
                            onlyName, "_footer"
                        )
                        // The finally block closes the footer cursor even when the read throws,
                        // and that exception then lands in the per-row catch below.
                        val footerId = try {
                            cursorGetFooter.moveToFirst()
                            cursorGetFooter
                                .getString(cursorHeaders.getColumnIndex("name"))
                                .toString()
                        } finally {
                            cursorGetFooter.close()
                        }
                        // The arguments follow the row's column order, with the header name and
                        // the looked-up footer name passed last.
                        themeWallpaperModel.add(
                            ThemeWallpaperHeaderGIFModel(
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("id"))
                                    .toString(),
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("name"))
                                    .toString(),
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("pack_id"))
                                    .toString(),
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("pack_name"))
                                    .toString(),
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("version"))
                                    .toString(),
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("tags"))
                                    .toString(),
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("is_thumbnail"))
                                    .toString(),
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("res_type"))
                                    .toString(),
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("is_gif"))
                                    .toString(),
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("is_standard"))
                                    .toString(),
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("is_downloaded"))
                                    .toString(),
                                cursorHeaders.getString(cursorHeaders.getColumnIndex("used_count"))
                                    .toString(),
                                headerId, footerId
                            )
                        )
                    } catch (e: Throwable) {
                        // A bad row is logged and skipped, so the remaining rows still load and
                        // the adapter is attached.
                        e.printStackTrace()
                    }
                } while (cursorHeaders.moveToNext())
                // The cursor is closed and the adapter attached only when moveToFirst succeeded,
                // so an empty result leaves the grid with no adapter at all.
                cursorHeaders!!.close()
                // The click lambda forwards the tapped adapter position, which showItemClickPopUp
                // uses as an index into themeWallpaperModel.
                val settingThemeGifHeaderAdapter = SettingThemeGifHeaderAdapter(
                    BaseActivityChat.getActiveContext(),
                    com.pelneno.UChatPay.R.layout.adapter_theme_gif,
                    themeWallpaperModel
                ) { position -> appClickListener(position) }
                recycler_view!!.adapter = settingThemeGifHeaderAdapter
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun appClickListener(position: Int) {
        showItemClickPopUp(position)
    }

    fun showItemClickPopUp(position: Int) {
        // Uses the platform full-screen wallpaper style with no title bar instead of a default
        // dialog theme.
        val dialogBuilder = Dialog(BaseActivityChat.getActiveContext(), android.R.style.Theme_Wallpaper_NoTitleBar)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog_popup_setting, null)
        dialogBuilder.setContentView(dialogView)
        val imgHeader = dialogView.findViewById<View>(R.id.imageView) as ImageView
        val imgFooter = dialogView.findViewById<View>(R.id.imageView1) as ImageView
        val textViewHeading = dialogView.findViewById<View>(R.id.txt_set) as TextView
        val textViewNo = dialogView.findViewById<View>(R.id.btn_no) as Button
        val textViewYes = dialogView.findViewById<View>(R.id.btn_yes) as Button
        textViewHeading.text = "Set as theme?"
        try {
            // Paths are built as external storage root, then the app folder name, then "theme",
            // then the item's pack_id, and the header and footer files both sit inside that pack
            // folder.
            val path = Environment.getExternalStorageDirectory().toString()
            val rootFolderName = BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name)
            val rootFolder = File(path, rootFolderName)
            val folderThemeGif = File(rootFolder, "theme")
            val folderSubId1 =
                File(folderThemeGif, themeWallpaperModel?.let { themeWallpaperModel!![position]?.pack_id })
            val folderSubId2 =
                File(
                    folderSubId1,
                    themeWallpaperModel?.let { themeWallpaperModel!![position]?.header_name }
                )
            val folderSubId3 =
                File(folderSubId1, themeWallpaperModel?.let { themeWallpaperModel!![position]?.footer_name })
            // Glide reads the header and footer files off the main thread and fills the two
            // previews when the loads finish.
            Glide.with(BaseActivityChat.getActiveContext())
                .load(folderSubId2)
                .into(imgHeader)
            Glide.with(BaseActivityChat.getActiveContext())
                .load(folderSubId3)
                .into(imgFooter)

            textViewYes.setOnClickListener {
                BaseActivityChat.singleClickOnly(it)
                dialogBuilder.dismiss()
                BaseActivityChat.showLOG("current wallpaper ::theme after set :: $folderSubId2")
                // Only the header file path is stored as the theme setting; the footer path is not
                // saved here.
                prefManager?.setThemeSetting(folderSubId2.toString())
            }
            textViewNo.setOnClickListener(View.OnClickListener {
                BaseActivityChat.singleClickOnly(it)
                dialogBuilder.dismiss()
            })
        } catch (e: Exception) {
            e.message
        }

        // Dialog.create is only available from API 21, which is why the call sits behind this
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder.create()
        }
        dialogBuilder.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; init has to run before setDataNew because
        // the adapter is set on the recycler view that init looks up.
        val mView = inflater.inflate(R.layout.fragment_setting_theme_gif, container, false)
        init(mView)
        setDataNew()
        return mView
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }
}
