/*
 * Lists ThemeWallpaperModel entries as rows that each show a wallpaper image read from external
 * storage, with the entry's pack_name beneath it. onCreateViewHolder inflates
 * adapter_wallpaper_gif, and ViewHolder looks up the row's views once. onBindViewHolder builds the
 * image path from the entry's pack_id and name, hands the file to Glide, and routes taps on
 * frmTheme to clickListener. The row count is read from themeWallpaperModel on each call.
 */
package com.pelneno.UChatPay.chat.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.ThemeWallpaperModel

import java.io.File
import java.util.ArrayList

class SettingChatWallpapperGifHeaderAdapter(
    private val context: Context,
    textViewResourceId: Int,
    internal var themeWallpaperModel: ArrayList<ThemeWallpaperModel>,
    val clickListener: (Int) -> Unit
): RecyclerView.Adapter<SettingChatWallpapperGifHeaderAdapter.ViewHolder>() {
    private var itemHeight = 0
    var onItemClick: ((ContactObject) -> Unit)? = null
    fun getContext(): Context { return context }

    /**
     * The RecyclerView's context must be an Activity, or the cast throws ClassCastException.
     * itemHeight is set to 60% of the display height: a 2000 px display gives Math.round(1200.0f)
     * = 1200.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val windowManager = (recyclerView.context as Activity).windowManager

        val size = Point()
        windowManager.getDefaultDisplay().getSize(size)
        itemHeight = Math.round(size.y * 0.60f)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_wallpaper_gif, parent, false)
        return ViewHolder(itemView)
    }
    override fun getItemCount(): Int {
        return themeWallpaperModel.size
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
       try {
           val root = File(Environment.getExternalStorageDirectory().toString(), context.resources.getString(
               R.string.app_folder_name))
           var folder_name = "wallpaper"
           val myDir = File(root, folder_name)
           // The file is <external storage>/<app_folder_name>/wallpaper/<pack_id>/<name>. A null
           // pack_id or name makes the File constructor throw NullPointerException; the catch
           // absorbs it, and the row is not updated.
           var location=File(myDir, themeWallpaperModel.get(position)?.pack_id)
           var imageFilePath=File(location,themeWallpaperModel.get(position)?.name)

           Glide.with(context).load(imageFilePath).into(holder.imageView1)
           holder.tv_name.setText(themeWallpaperModel.get(position)?.pack_name)

           // The lambda captures the position from bind time, so a tap reports that index into
           // themeWallpaperModel.
           holder.frmTheme.setOnClickListener{
               clickListener(position)
           }
       }catch (e: Exception){
           e.message
       }

    }
    /**
     * A missing id makes findViewById return null, and the cast then throws while the row is being
     * inflated.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val imageView1 = itemView.findViewById<View>(R.id.imageView1) as ImageView
        val tv_name = itemView.findViewById<View>(R.id.tv_name) as TextView
        val frmTheme = itemView.findViewById<View>(R.id.frmTheme) as RelativeLayout
    }
}
