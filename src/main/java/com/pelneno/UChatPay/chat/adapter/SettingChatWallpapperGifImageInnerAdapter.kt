/*
 * Shows ThemeWallpaperModel entries as image-only rows, using the
 * adapter_wallpaper_gif_imagae_inner layout. Each bind resolves the entry's file under the app's
 * wallpaper folder on external storage and loads it with Glide. A tap on the row's frmTheme
 * container passes the row index to clickListener. themeWallpaperModel is a replaceable list, and
 * getItemCount reads its size on every call.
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

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.ThemeWallpaperModel

import java.io.File
import java.util.ArrayList

class SettingChatWallpapperGifImageInnerAdapter(
    private val context: Context,
    textViewResourceId: Int,
    internal var themeWallpaperModel: ArrayList<ThemeWallpaperModel>,
    val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<SettingChatWallpapperGifImageInnerAdapter.ViewHolder>() {
    private var itemHeight = 0
    var onItemClick: ((ContactObject) -> Unit)? = null
    fun getContext(): Context {
        return context
    }

    /**
     * The cast requires an Activity context and fails otherwise. The stored height is 60% of the
     * display height: for example, a 1920 px screen gives Math.round(1152.0f) = 1152.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val windowManager = (recyclerView.context as Activity).windowManager

        val size = Point()
        windowManager.getDefaultDisplay().getSize(size)
        itemHeight = Math.round(size.y * 0.60f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.adapter_wallpaper_gif_imagae_inner, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return themeWallpaperModel.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {

            val root =
                File(Environment.getExternalStorageDirectory().toString(), context.resources.getString(
                    R.string.app_folder_name
                ))
            val folder_name = "wallpaper"
            val myDir = File(root, folder_name)
            // The path is <external storage>/<app_folder_name>/wallpaper/<pack_id>/<name>. A null
            // pack_id or name throws inside the File constructor, and the catch then ends the bind
            // silently.
            val location = File(myDir, themeWallpaperModel.get(position)?.pack_id)
            val imageFilePath = File(location, themeWallpaperModel.get(position)?.name)
            Glide.with(context).load(imageFilePath).into(holder.imageView1)
            // The index is fixed when the row is bound. A tap passes that value, which the caller
            // uses with themeWallpaperModel.
            holder.frmTheme.setOnClickListener {
                clickListener(position)

            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Both views are looked up once per inflated row. A missing id or a different view type makes
     * these casts throw.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView1 = itemView.findViewById<View>(R.id.imageView1) as ImageView
        val frmTheme = itemView.findViewById<View>(R.id.frmTheme) as RelativeLayout
    }
}
