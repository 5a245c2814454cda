/*
 * Displays sticker images stored on external storage as a tappable list. Each bind resolves the
 * file as the external storage root, then app_folder_name, then sticker, then the model's path,
 * and loads it into the row image with Glide. A tap forwards the ResourceElementModel itself to
 * onStickerSelectListener, so the receiver gets the model rather than a position.
 */
package com.pelneno.UChatPay.chat.adapter

import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.ResourceElementModel

import java.io.File

class PhotoEditorStickerAdapter(
    var stickerModel: ArrayList<ResourceElementModel>,
    var onStickerListener: onStickerSelectListener) : RecyclerView.Adapter<PhotoEditorStickerAdapter.PhotoEditorStickerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoEditorStickerViewHolder {
        return PhotoEditorStickerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.photoeditor_sticker_row, parent, false),
            onStickerListener
        )
    }

    override fun getItemCount(): Int {
        return stickerModel.size
    }

    override fun onBindViewHolder(holder: PhotoEditorStickerViewHolder, position: Int) {
        holder.setData(stickerModel[position])
    }


    class PhotoEditorStickerViewHolder(view: View, var onStickerListener: onStickerSelectListener) : RecyclerView.ViewHolder(view) {
        /**
         * Rebuilds the folder path on every bind from the app_folder_name string. For a model
         * whose path is "a.png", the loaded file is <external
         * root>/<app_folder_name>/sticker/a.png, so path must be a file name relative to that
         * folder.
         */
        fun setData(stickerList: ResourceElementModel) {
            // Folder path keeps its trailing separator so the file name can be appended directly
            val folder =
                Environment.getExternalStorageDirectory().absolutePath + File.separator + itemView.context.resources.getString(
                    R.string.app_folder_name
                ) + File.separator + "sticker" + File.separator

            Glide.with(itemView.context).load(folder + stickerList.path)
                .into(itemView.findViewById<ImageView>(R.id.ivSticker))

            // Only the image reacts to taps, not the whole row. The lambda captures this bind's
            // model, so a recycled row reports the sticker it was most recently bound to.
            itemView.findViewById<ImageView>(R.id.ivSticker)
                .setOnClickListener {
                    onStickerListener.onStickerClick(stickerList)
                }


        }
    }

    interface onStickerSelectListener {
        fun onStickerClick(stickerModel: ResourceElementModel)
    }
}
