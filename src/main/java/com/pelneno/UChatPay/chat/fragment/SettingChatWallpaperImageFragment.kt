/*
 * Shows the wallpaper packs of the "image" category from the chat database in a two-column grid,
 * and opens the pack's inner screen when one is tapped. onCreateView inflates the layout, init
 * attaches the grid layout manager, and setData fills themeWallpaperModel from the cursor and then
 * builds the adapter. The adapter reports a tapped position back to appClickListener, which
 * indexes into that same list. showItemClickPopUp builds a confirmation dialog that previews a
 * wallpaper file on external storage and saves its path through PrefManager when Yes is pressed.
 */
package com.pelneno.UChatPay.chat.fragment

import android.app.Dialog
import android.content.Intent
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
import com.pelneno.UChatPay.chat.Models.ThemeWallpaperModel
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.SettingChatWallpaperImageGifInnerActivity
import com.pelneno.UChatPay.chat.adapter.SettingChatWallpapperGifHeaderAdapter
import com.pelneno.UChatPay.upay.utility.PrefManager

import java.io.File

class SettingChatWallpaperImageFragment : Fragment() {
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Rows are held in cursor order, so adapter positions passed to appClickListener and
     * showItemClickPopUp index straight into this list.
     */
    var themeWallpaperModel = java.util.ArrayList<ThemeWallpaperModel>()
    var prefManager: PrefManager? = null
    var recycler_view: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateView, so prefManager already exists by the time a dialog's
        // Yes button can use it.
        prefManager = PrefManager(BaseActivityChat.getActiveContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setting_theme_image, container, false)
        // init must run before setData, because setData dereferences recycler_view with !! when it
        // attaches the adapter.
        init(view)
        setData()
        return view
    }


    fun init(view: View) {
        recycler_view = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        // Two spans give two items per row. GridLayoutManager extends LinearLayoutManager, so it
        // fits the field's declared type.
        layoutManager = GridLayoutManager(BaseActivityChat.getActiveContext(), 2)
        recycler_view?.layoutManager = layoutManager


    }

    fun setData() {
        // Clearing first keeps the rows from doubling when the view is created again, for example
        // on return from the back stack.
        themeWallpaperModel.clear()
        val cursor = BaseActivityChat.dBChatroom.getAllPackOnResType("wallpaper")
        if (cursor != null) {
            // Whenever the query returns a cursor, the shared contact lists held on
            // BaseActivityChat are emptied as well.
            BaseActivityChat.contactObjectMain.clear()
            BaseActivityChat.contactObjectTemp.clear()
            if (cursor.moveToFirst()) {
                // An exception on any row ends the loop. Rows added before it stay in the list,
                // the finally block closes the cursor, and the adapter is still built from those
                // partial rows.
                try {
                    do {
                        // Only wallpaper packs of the "image" category are listed here
                        if (cursor.getString(cursor.getColumnIndex("category"))!!.contentEquals("image")) {
                            themeWallpaperModel.add(ThemeWallpaperModel(cursor.getString(cursor.getColumnIndex("id")).toString(), cursor.getString(cursor.getColumnIndex("name")).toString()
                                    , cursor.getString(cursor.getColumnIndex("pack_id")).toString(), cursor.getString(cursor.getColumnIndex("pack_name")).toString(), cursor.getString(cursor.getColumnIndex("version")).toString()
                                    , cursor.getString(cursor.getColumnIndex("tags")).toString(), cursor.getString(cursor.getColumnIndex("is_thumbnail")).toString(), cursor.getString(cursor.getColumnIndex("res_type")).toString()
                                    , cursor.getString(cursor.getColumnIndex("is_gif")).toString(), cursor.getString(cursor.getColumnIndex("is_standard")).toString(), cursor.getString(cursor.getColumnIndex("is_downloaded")).toString()
                                    , cursor.getString(cursor.getColumnIndex("used_count")).toString()))
                        }
                    } while (cursor.moveToNext())
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cursor.close()
                }
                // The adapter is set only when the cursor has at least one row. With a null or
                // empty cursor, the grid keeps no adapter.
                val settingChatWallpapperGifAdapter = SettingChatWallpapperGifHeaderAdapter(BaseActivityChat.getActiveContext(), R.layout.adapter_theme_gif, themeWallpaperModel) { appClickListener(it) }
                recycler_view!!.adapter = settingChatWallpapperGifAdapter
            } else {
                cursor.close()
            }
        }

    }

    /**
     * i is the adapter position, and get(i) throws if it falls outside themeWallpaperModel. Only
     * pack_id and pack_name are passed to the inner activity.
     */
    fun appClickListener(i: Int) {
        val intent = Intent(activity, SettingChatWallpaperImageGifInnerActivity::class.java)
        intent.putExtra("pack_id", themeWallpaperModel.get(i).pack_id)
        intent.putExtra("pack_name", themeWallpaperModel.get(i).pack_name)
        // activity is null once the fragment is detached, so in that case no screen is started.
        if (activity != null) {
            activity!!.startActivity(intent)
        }
    }

    /**
     * Builds the preview path as external storage, then the app folder name, then "wallpaper",
     * then pack_id, then name. For example, pack_id "p1" and name "a.jpg" give
     * .../wallpaper/p1/a.jpg.
     */
    fun showItemClickPopUp(position: Int) {
        val dialogBuilder = Dialog(BaseActivityChat.getActiveContext(), android.R.style.Theme_Wallpaper_NoTitleBar)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog_popup_setting, null)
        dialogBuilder.setContentView(dialogView)


        var imageView: ImageView = dialogView.findViewById(R.id.imageView) as ImageView
        var imageView1 = dialogView.findViewById(R.id.imageView1) as ImageView

        var txt_set = dialogView.findViewById(R.id.txt_set) as TextView

        var btn_no = dialogView.findViewById(R.id.btn_no) as Button
        var btn_yes = dialogView.findViewById(R.id.btn_yes) as Button
        // Only imageView1 shows the preview, so the other image view is hidden.
        imageView.visibility = View.GONE

        txt_set.setText("Set as chatroom wallpaper?")

        // If any step in this block throws, such as a position outside the list, the buttons may
        // be left without listeners, but the dialog is still shown below.
        try {
            val path = Environment.getExternalStorageDirectory().toString()
            val folder_name = BaseActivityChat.getActiveContext().resources.getString(R.string.app_folder_name)
            var parent_folder = File(path, folder_name)
            parent_folder = File(parent_folder, "wallpaper")
            parent_folder = File(parent_folder, themeWallpaperModel.get(position).pack_id)
            val rawName = themeWallpaperModel.get(position).name
            parent_folder = File(parent_folder, rawName)
            Glide.with(BaseActivityChat.getActiveContext()).load(parent_folder).into(imageView1)


            // The final file is captured in a val so the Yes listener saves exactly the path that
            // was previewed.
            val raw_file = parent_folder
            btn_yes.setOnClickListener {

                BaseActivityChat.singleClickOnly(it)
                dialogBuilder.dismiss()


                // Only the path string is stored here; the file's existence is not checked.
                prefManager?.setChatWallpaperPath(raw_file.toString())

            }
            btn_no.setOnClickListener {
                BaseActivityChat.singleClickOnly(it)
                dialogBuilder.dismiss()
            }
        } catch (e: Exception) {
            e.message
        }

        // create() is called only on Lollipop and later, while show() runs on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder.create()
        }
        dialogBuilder.show()
    }


    /**
     * Declares a callback contract through which a host can receive a Uri from this fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
