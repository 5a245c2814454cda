/*
 * Binds menu thumbnails with Picasso, using a progress placeholder and an error image, and shows
 * the no-image drawable directly for an empty URL. RecyclerTouchListener is attached to the
 * RecyclerView separately. It feeds touches over a child to a GestureDetector and turns a
 * confirmed single tap or a long press into a ClickListener call. It never consumes the touch, so
 * scrolling still works.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist.adapter

import android.content.Context
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.merchentlist.model.Image
import com.squareup.picasso.Picasso

/**
 * Grid of a merchant's menu images, one thumbnail per Image. Taps are reported through
 * RecyclerTouchListener rather than by the rows themselves.
 */
class GalleryAdapter(private val mContext: Context?, private val images: ArrayList<Image>?) :
    RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_merchant_menu_gallery, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // images!! is not reached with null images, because getItemCount then returns 0 and no row
        // is bound.
        val image = images!![position]
        if (image.image_url != "") {
            Picasso.get().load(image.image_url)
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.no_image_available)
                .into(holder.thumbnail)
        } else {
            // Cancelling first stops an earlier load for this recycled holder from finishing later
            // and overwriting the fallback image.
            Picasso.get().cancelRequest(holder.thumbnail)
            holder.thumbnail.setImageResource(R.drawable.no_image_available)
        }
    }

    override fun getItemCount(): Int {
        return images?.size ?: 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail = itemView.findViewById(R.id.menu_thumbnail) as ImageView
    }

    interface ClickListener {
        fun onClick(view: View, position: Int)

        fun onLongClick(view: View, position: Int)
    }

    /**
     * Turns single taps and long presses on a row of recyclerView into ClickListener calls with
     * that row's adapter position.
     */
    class RecyclerTouchListener(
        context: Context?,
        recyclerView: RecyclerView?,
        private val clickListener: ClickListener?
    ) : RecyclerView.OnItemTouchListener {

        private val gestureDetector: GestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Returning true makes gestureDetector.onTouchEvent report true on the up event of
                // a plain tap, which is what onInterceptTouchEvent checks. After a long press the
                // detector does not call this, so one gesture never produces both callbacks.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    // A null recyclerView, or no child under the press point, sends nothing.
                    val child = recyclerView?.findChildViewUnder(e.x, e.y)
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child))
                    }
                }
            })

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val child = rv.findChildViewUnder(e.x, e.y)
            // Because of short-circuiting, the detector only sees events that land on a child.
            // With a null clickListener it sees none, which also stops long presses.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child))
            }
            // Returning false leaves every event to the RecyclerView and its children. Taps are
            // observed, not captured, so onTouchEvent below is never called.
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
