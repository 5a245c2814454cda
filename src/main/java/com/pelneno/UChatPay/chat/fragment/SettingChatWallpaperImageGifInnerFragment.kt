/*
 * Shows the wallpapers of one pack in a two-column grid and lets the user choose one as the chat
 * wallpaper. newInstance puts the pack id in the arguments bundle, and onAttach reads it back.
 * onCreateView then calls init to set up the grid and setData to load the pack's rows from the
 * chat database into themeWallpaperModel and attach the adapter. Tapping an item goes through
 * appClickListener to a dialog that previews the file on external storage, and confirming saves
 * that file's path in PrefManager.
 */
package com.pelneno.UChatPay.chat.fragment

import android.app.Dialog
import android.content.Context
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
import com.pelneno.UChatPay.chat.adapter.SettingChatWallpapperGifHeaderAdapter
import com.pelneno.UChatPay.upay.utility.PrefManager

import java.io.File

/**
 * Bundle key shared by newInstance, which writes the pack id, and onAttach, which reads it.
 */
private const val ARG_PARAM1 = "pack_id"

/**
 * A simple [Fragment] subclass.
 * Use the [SettingChatWallpaperImageGifInnerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SettingChatWallpaperImageGifInnerFragment : Fragment() {

    /**
     * Must be set before setData runs; reading it while unset throws
     * UninitializedPropertyAccessException, which happens if the arguments lack this key or hold
     * null.
     */
    lateinit var pack_id: String

    var recycler_view: RecyclerView? = null
    /**
     * The adapter is built from this list, and click positions index into it, so its contents and
     * order must match what the grid shows.
     */
    var themeWallpaperModel: ArrayList<ThemeWallpaperModel> = ArrayList()

    /**
     * Created in onCreate and used only to save the path of the chosen wallpaper.
     */
    var prefManager:PrefManager?=null

    private lateinit var layoutManager: LinearLayoutManager

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate and onCreateView, so pack_id is filled in by the time
        // setData queries with it.
        arguments?.let {
            it.getString(ARG_PARAM1)?.let { pack_id = it }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager=PrefManager(BaseActivityChat.getActiveContext())

    }

    /**
     * Must run before setData, because setData assigns the adapter through recycler_view!!.
     */
    fun init(view: View) {
        recycler_view = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        // GridLayoutManager extends LinearLayoutManager, so it fits this field. It lays the
        // wallpapers out in two columns.
        layoutManager  =   GridLayoutManager(BaseActivityChat.getActiveContext(),2)
        recycler_view?.layoutManager = layoutManager

    }

    fun setData() {
        // Clearing first keeps repeated calls from adding the same rows twice.
        themeWallpaperModel.clear()
        val mCursor = BaseActivityChat.dBChatroom.getWallpapersByPackId(pack_id)
        // moveToFirst returns false when the cursor has no rows, so an empty pack takes the else
        // branch and no adapter is attached.
        if (mCursor != null && mCursor!!.moveToFirst()) {

            try {
                do {
                    val id =
                        mCursor!!.getString(mCursor!!.getColumnIndex("id")).toString()
                    val name =
                        mCursor!!.getString(mCursor!!.getColumnIndex("name")).toString()
                    // Shadows the field pack_id; this is the value stored in the current row.
                    val pack_id =
                        mCursor!!.getString(mCursor!!.getColumnIndex("pack_id")).toString()
                    val pack_name =
                        mCursor!!.getString(mCursor!!.getColumnIndex("pack_name")).toString()
                    val version =
                        mCursor!!.getString(mCursor!!.getColumnIndex("version")).toString()
                    val tags =
                        mCursor!!.getString(mCursor!!.getColumnIndex("tags")).toString()
                    val is_thumbnail =
                        mCursor!!.getString(mCursor!!.getColumnIndex("is_thumbnail")).toString()
                    val res_type =
                        mCursor!!.getString(mCursor!!.getColumnIndex("res_type")).toString()
                    val is_gif =
                        mCursor!!.getString(mCursor!!.getColumnIndex("is_gif")).toString()
                    val is_standard =
                        mCursor!!.getString(mCursor!!.getColumnIndex("is_standard")).toString()
                    val is_downloaded =
                        mCursor!!.getString(mCursor!!.getColumnIndex("is_downloaded")).toString()
                    // Read from the used_count column and passed as the model's last constructor
                    // argument.
                    val count =
                        mCursor!!.getString(mCursor!!.getColumnIndex("used_count")).toString()

                    themeWallpaperModel.add(
                        ThemeWallpaperModel(
                            id,
                            name,
                            pack_id,
                            pack_name,
                            version,
                            tags,
                            is_thumbnail,
                            res_type,
                            is_gif,
                            is_standard,
                            is_downloaded,
                            count
                        )
                    )

                } while (mCursor!!.moveToNext())
            } catch (e: Exception) {
                // An exception stops the loop early, but the rows read before it stay in the list
                // and are still shown.
                e.printStackTrace()
            } finally {
                // Closing in finally releases the cursor whether the loop finishes or throws.
                mCursor!!.close()
            }

            // The lambda receives the adapter position of the tapped item, which
            // showItemClickPopUp uses as an index into themeWallpaperModel.
            val chatAdapterEmoji =  SettingChatWallpapperGifHeaderAdapter(
                BaseActivityChat.getActiveContext(),
                R.layout.adapter_theme_gif,
                themeWallpaperModel
            ) { position -> appClickListener(position) }

            recycler_view!!.adapter = chatAdapterEmoji
        } else {
            // Closes a cursor that exists but has no rows; a null cursor is skipped.
            mCursor?.close()
        }

    }

    fun appClickListener(position :Int){
        showItemClickPopUp(position)
    }


    fun showItemClickPopUp(position :Int){


        // A full-screen Dialog styled with the platform wallpaper theme and no title bar.
        val builder= Dialog(BaseActivityChat.getActiveContext(), android.R.style.Theme_Wallpaper_NoTitleBar)

        val inflater = layoutInflater
        val dialogLayout =
            inflater.inflate(R.layout.custom_dialog_popup_setting, null)
        builder.setContentView(dialogLayout)

        val imageView          =dialogLayout.findViewById<View>(R.id.imageView) as ImageView
        val image_set          =dialogLayout.findViewById<View>(R.id.imageView1) as ImageView
        val txt_set            =dialogLayout.findViewById<View>(R.id.txt_set) as TextView
        val btn_no             =dialogLayout.findViewById<View>(R.id.btn_no) as Button
        val btn_yes             =dialogLayout.findViewById<View>(R.id.btn_yes) as Button
        // The preview goes into imageView1, and the other image view is hidden.
        imageView.visibility = View.GONE
        txt_set.text="Set as chatroom wallpaper?"
        try
        {
            val targetPath: File
            val mainFolder: File
            val wallpaperDir: File
            // For pack_id "7" and name "a.gif", the file is
            // root/app_folder_name/wallpaper/7/a.gif, where app_folder_name is the string resource
            // of that name.
            val rootPath = Environment.getExternalStorageDirectory().toString()
            mainFolder = File(
                rootPath, BaseActivityChat.getActiveContext().getResources()
                    .getString(R.string.app_folder_name)
            )
            wallpaperDir = File(mainFolder, "wallpaper")
            // "Pack 1" folder is pack ID not name
            targetPath = File(wallpaperDir, themeWallpaperModel?.get(position)?.pack_id)
            val file = File(targetPath, themeWallpaperModel?.get(position)?.name)
            Glide.with(BaseActivityChat.getActiveContext()).load(file).into(image_set)

            btn_yes.setOnClickListener {
                BaseActivityChat.singleClickOnly(it)
                builder.dismiss()

                // Saves the full file path as a string, not the wallpaper id.
                prefManager?.setChatWallpaperPath(file.toString());

            }

            btn_no.setOnClickListener {
                BaseActivityChat.singleClickOnly(it)
                builder.dismiss()
            }

        }
        catch (e: Exception) {
            // Any exception is swallowed and the dialog is still shown. If it happens before the
            // listeners are set, neither button has a click handler.
            e.message
        }


        // Dialog.create exists only from API 21, so it is called behind this check; show() creates
        // the dialog itself if needed.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            builder.create();
        }
        builder.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_setting_theme_gif, container, false)

        // Each new view reloads the list from the database, so the grid reflects the current rows
        // whenever the view is recreated.
        init(view)
        setData()
        return view

    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Creates a new instance of this fragment for the given wallpaper pack.
         *
         * @param pack_id Id of the wallpaper pack to show.
         * @return A new instance of fragment SettingChatWallpaperImageGifInnerFragment.
         */
        fun newInstance(pack_id: String) =
            SettingChatWallpaperImageGifInnerFragment().apply {
                // Fragment arguments are kept across recreation, so onAttach can restore pack_id
                // after a configuration change.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, pack_id)

                }
            }
    }
}
