/*
 * Feeds a RecyclerView of product cards from parallel string lists indexed by position, with
 * mDataItem setting the row count. Each bind sets the cash text and coin amount and uses the
 * mUPointImageItem flag to switch the card between two title modes. It also loads the thumbnail
 * through Picasso into the image background and wires clicks to OnClickProductInterface only for
 * enabled products. The ViewHolder keeps its current Picasso Target, so a recycled card can cancel
 * its earlier load before starting a new one.
 */
package com.pelneno.UChatPay.upay.fragment.upoint.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class UpointCategoryadaptor(
    internal var mContext: Context,
    internal var mDataItem: ArrayList<String>,
    internal var mUPointImageItem: ArrayList<String>,
    internal var mUPointsThmbImage: ArrayList<String>,
    internal var mUPointsItem: ArrayList<String>,
    internal var mUPointId: ArrayList<String>,
    internal var mProductStatus: ArrayList<String>,
    internal var mProductSPromotatus: ArrayList<String>,
    var onClickProductInterface: OnClickProductInterface

    ) : RecyclerView.Adapter<UpointCategoryadaptor.ViewHolder>() {

    interface OnClickProductInterface {
        fun OnClickProduct(productId: String, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_upoint_category_adapter_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {

            holder.txtView.text = mDataItem.get(position)
            holder.btnUpoint.text = mUPointsItem.get(position)


            // A flag of "1" overwrites the coin amount set above with "20", titles the card
            // "Convert" and shows txtCashTitle. Any other value hides that label and uses "Get it
            // for". Both branches reset the title and label visibility, so recycled cards don't
            // keep the other mode.
            if (mUPointImageItem.get(position) == "1") {

                holder.txtTitle.text = "Convert"
                holder.btnUpoint.text = "20"
                holder.txtCashTitle.visibility = View.VISIBLE
            } else {
                holder.txtCashTitle.visibility = View.GONE
                holder.txtTitle.text = "Get it for"
            }

            // Cancelling the holder's old Target stops an earlier, slower load from painting a
            // stale thumbnail onto a recycled card.
            holder.target?.let { Picasso.get().cancelRequest(it) }
            // Picasso holds Target objects only weakly, so storing this anonymous Target in
            // holder.target keeps it reachable until the load finishes.
            Picasso.get()
                .load(
                    mUPointsThmbImage.get(position)
                )

                .into(object : Target {
                    // The bitmap becomes the view's background, not its image content. Nothing is
                    // cleared on failure, so a card can keep the thumbnail from an earlier
                    // binding.
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        holder.image.setBackground(BitmapDrawable(mContext.getResources(), bitmap))
                    }

                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                    }
                }.also { holder.target = it })

            // If mUPointId or mProductStatus lacks this index, the exception is swallowed after
            // the text and image request were already applied, and the old click listener stays.
            var productId: String = mUPointId.get(position)
            var status_code: String = mProductStatus.get(position)
            holder.bind(productId, position, status_code, onClickProductInterface)
        } catch (e: Exception) {

        }

    }
    override fun getItemCount(): Int {
        return mDataItem.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.img_upoint)
        val txtView: TextView = itemView.findViewById(R.id.txt_cash)
        val txtTitle: TextView = itemView.findViewById(R.id.txt_title)
        val btnUpoint: TextView = itemView.findViewById(R.id.txt_coin)
        val txtCashTitle: TextView = itemView.findViewById(R.id.txt_cash_title)
        /**
         * This is kept only so the next bind of this holder can cancel the pending load.
         */
        var target: Target? = null
        fun bind(ProductId: String, position: Int, status_code:String, onClickProductInter: OnClickProductInterface) {

            // Only products with status "1" react to clicks
            if (status_code.toString().equals("1")) {
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onClickProductInter.OnClickProduct(ProductId, position)
                    }
                })
            } else {
                // Setting null clears a listener that a recycled row may still carry from an
                // enabled product.
                itemView.setOnClickListener(null)
            }
        }
        fun setOverlayColor(color: Int) {
        }
    }

}
