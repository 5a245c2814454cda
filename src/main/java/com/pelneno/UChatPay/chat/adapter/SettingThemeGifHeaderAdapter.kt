/*
 * Shows ThemeWallpaperHeaderGIFModel entries as rows that pair a theme's header image with its
 * footer image. Both files are read from the app's theme folder on external storage and loaded by
 * Glide. onCreateViewHolder inflates adapter_theme_gif, and ViewHolder resolves the two image
 * views and the tappable frmTheme container. onBindViewHolder fills the images and wires a tap to
 * clickListener with the row index. If building the paths fails, the bind clears the row instead.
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
import com.pelneno.UChatPay.chat.Models.ThemeWallpaperHeaderGIFModel

import java.io.File
import java.util.ArrayList

class SettingThemeGifHeaderAdapter(
    private val context: Context,
    textViewResourceId: Int,
    internal var themeWallpaperModel: ArrayList<ThemeWallpaperHeaderGIFModel>,
    val clickListener: (Int) -> Unit
): RecyclerView.Adapter<SettingThemeGifHeaderAdapter.ViewHolder>() {
    private var itemHeight = 0
    var onItemClick: ((ContactObject) -> Unit)? = null
    fun getContext(): Context { return context }

    /**
     * The RecyclerView must sit in an Activity context, or the cast throws ClassCastException.
     * itemHeight becomes 60% of the display height: an 1800 px display gives Math.round(1080.0f) =
     * 1080.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val windowManager = (recyclerView.context as Activity).windowManager

        val size = Point()
        windowManager.getDefaultDisplay().getSize(size)
        itemHeight = Math.round(size.y * 0.60f)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_theme_gif, parent, false)
        return ViewHolder(itemView)
    }
    override fun getItemCount(): Int {
        return themeWallpaperModel.size
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val root = File(Environment.getExternalStorageDirectory().toString(), context.resources.getString(R.string.app_folder_name))
            var folder_name = "theme"
            val myDir = File(root, folder_name)
            // Both images live in <external storage>/<app_folder_name>/theme/<pack_id>. A null
            // pack_id, header_name or footer_name throws, and the catch then clears both images and
            // the click listener of the row.
            var location=File(myDir, themeWallpaperModel.get(position)?.pack_id)
            var imageFilePathHeader=File(location,themeWallpaperModel.get(position)?.header_name)
            var imageFilePathFooter=File(location,themeWallpaperModel.get(position)?.footer_name)
            // The header file goes to imageView and the footer file to imageView1, which matches
            // the order the ViewHolder declares them.
            Glide.with(context).load(imageFilePathHeader).into(holder.imageView)
            Glide.with(context).load(imageFilePathFooter).into(holder.imageView1)
            // The position is captured at bind time, so a tap reports the index the row had when
            // it was last bound.
            holder.frmTheme.setOnClickListener{
                clickListener(position)
            }
        }catch (e: Exception){
            e.message
            // Clearing both Glide targets and the listener stops a recycled row from showing the
            // images or firing the click of the entry it held before. Glide.clear also cancels any
            // load still pending for that view.
            Glide.with(context).clear(holder.imageView)
            Glide.with(context).clear(holder.imageView1)
            holder.frmTheme.setOnClickListener(null)
        }

    }
    /**
     * Each lookup is cast directly. A layout without imageView, imageView1 or frmTheme makes the
     * cast throw when the row is created.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<View>(R.id.imageView) as ImageView
        val imageView1 = itemView.findViewById<View>(R.id.imageView1) as ImageView
        val frmTheme = itemView.findViewById<View>(R.id.frmTheme) as RelativeLayout
    }
}
