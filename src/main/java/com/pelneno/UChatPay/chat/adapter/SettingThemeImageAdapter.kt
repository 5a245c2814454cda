/*
 * Shows theme wallpaper images in a RecyclerView, one row per ThemeWallpaperModel entry. Each
 * row's image is loaded from shared external storage with Glide and tapping the row reports its
 * position to clickListener. The file for a row is found under the external storage root, then the
 * app folder name resource, then "theme", then the entry's pack_id, then its name.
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

import kotlin.math.roundToInt

class SettingThemeImageAdapter(
    val context: Context,
    textViewResourceId: Int,
    internal var themeWallpaperModel: ArrayList<ThemeWallpaperModel>,
    val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<SettingThemeImageAdapter.ViewHolder>() {

    private var itemHeight: Int = 0
    var onItemClick: ((ContactObject) -> Unit)? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The cast throws ClassCastException unless the RecyclerView was created with an Activity
        // context.
        val activity = recyclerView.context as Activity
        val currentSize = Point()
        activity.windowManager.defaultDisplay.getSize(currentSize)
        // 60% of the screen height
        val offset = currentSize.y * .6f
        // Example: a display 1920 px tall gives 1152.0, rounded to 1152.
        itemHeight = offset.roundToInt()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_theme_image, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return themeWallpaperModel.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {

            // Example: pack_id "p1" and name "a.jpg" give <storage root>/<app
            // folder>/theme/p1/a.jpg.
            val path: String = Environment.getExternalStorageDirectory().toString()
            val mainFolder: String =
                File(path, context.getResources().getString(R.string.app_folder_name)).toString()
            val mainThemeFolder: String = File(mainFolder, "theme").toString()
            val themeFolder: String =
                File(mainThemeFolder, themeWallpaperModel[position].pack_id).toString()
            val filePath: String =
                File(themeFolder, themeWallpaperModel[position].name).toString()
            val imgFile = File(filePath)
            Glide.with(context).load(imgFile).into(holder.imageView)
            // The listener passes the position captured at bind time, so a rebind is needed for it
            // to follow item moves.
            holder.frmTheme.setOnClickListener {
                clickListener(position)
            }
        } catch (e: Exception) {
            // If building the path or loading throws, the row is cleared and not clickable.
            e.message
            Glide.with(context).clear(holder.imageView)
            holder.frmTheme.setOnClickListener(null)
        }
    }


    /**
     * Looks up the image view and the clickable container once per inflated row, so rebinding does
     * no view lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val frmTheme: RelativeLayout = itemView.findViewById(R.id.frmTheme)

    }

}
