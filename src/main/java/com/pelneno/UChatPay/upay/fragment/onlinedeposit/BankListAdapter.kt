/*
 * Lists banks as image tiles in a RecyclerView and reports the tapped bank's id and position
 * through OnClickBankList. Each row takes its image from BankImage and its id from mBankID at the
 * same position, while the row count comes from mDataItem, so the three lists must line up.
 * Picasso loads each image into a Target, which sets the bitmap as the view's background rather
 * than its image content.
 */
package com.pelneno.UChatPay.upay.fragment.onlinedeposit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.util.ArrayList

class BankListAdapter(
    internal var mContext: Context,
    internal var mDataItem: ArrayList<String>,
    internal var mBankID: ArrayList<String>,
    internal var BankImage: ArrayList<String>,
    private val onClickBankList: OnClickBankList
) : RecyclerView.Adapter<BankListAdapter.ViewHolder>() {
    private var itemHeight = 0


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bank_list_adapter_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder:ViewHolder, position:Int) {
        try {
            val target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    // As a background, the bitmap is scaled to fill the view's bounds.
                    holder.image.background = BitmapDrawable(mContext.resources, bitmap)
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                }

                // On a failed load the background stays as it was.
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                }
            }
            // create a new strong reference so that target doesn't get gc'ed if gc kicks in
            holder.image.tag = target
            Picasso.get()
                .load(BankImage[position])
                .into(target)

            // The listener is attached again on every bind, so a recycled holder reports the id
            // and position of its current row.
            holder.bind(mBankID[position], position, onClickBankList)

        } catch (e:Exception){
        }
    }



    /**
     * The count follows mDataItem only. An index past the end of mBankID or BankImage throws in
     * onBindViewHolder, and that catch drops the error without logging it.
     */
    override fun getItemCount() = mDataItem.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<View>(R.id.img_secret_image) as ImageView

        fun setOverlayColor(color: Int) {
        }

        fun bind(bankId: String, position:Int, onClickBankList: OnClickBankList) {
            itemView.setOnClickListener {
                onClickBankList.onBankListClick(bankId, position)
            }
        }
    }


    interface OnClickBankList {
        fun onBankListClick(bankId: String, position: Int)
    }

}
