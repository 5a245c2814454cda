/*
 * Shows a row of sticker header thumbnails taken from the same external sticker folder that
 * PhotoEditorStickerAdapter uses. Each bind appends the ResourceMasterModel's thumbnail name to
 * that folder and has Glide load it into the header image. Unlike the sticker list, this adapter
 * takes no listener and reports no selection to its caller.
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
import com.pelneno.UChatPay.chat.Models.ResourceMasterModel

import java.io.File

class PhotoEditorStickerHeader(
    var stickerHeaderModel: ArrayList<ResourceMasterModel>) : RecyclerView.Adapter<PhotoEditorStickerHeader.PhotoEditorStickerHeaderViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoEditorStickerHeaderViewHolder {
        return PhotoEditorStickerHeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.photoediotr_sticker_header, parent, false)
        )
    }

    /**
     * One header is shown per entry in stickerHeaderModel, and an empty list shows nothing.
     */
    override fun getItemCount(): Int {
        return stickerHeaderModel.size
    }

    override fun onBindViewHolder(holder: PhotoEditorStickerHeaderViewHolder, position: Int) {
        holder.setData(stickerHeaderModel[position])
    }


    class PhotoEditorStickerHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(stickerList: ResourceMasterModel) {
            // Folder path keeps its trailing separator so the thumbnail name can be appended directly
            val folder =
                Environment.getExternalStorageDirectory().absolutePath + File.separator + itemView.context.resources.getString(
                    R.string.app_folder_name
                ) + File.separator + "sticker" + File.separator

            // The thumbnail must be a file name inside the sticker folder; a thumbnail of
            // "cat.png" loads <external root>/<app_folder_name>/sticker/cat.png.
            Glide.with(itemView.context).load(folder + stickerList.thumbnail)
                .into(itemView.findViewById<ImageView>(R.id.ivStickerHeader))

            itemView.findViewById<ImageView>(R.id.ivStickerHeader)
                .setOnClickListener { }


        }
    }
}
