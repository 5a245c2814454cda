/*
 * Lists greeting choices in a RecyclerView. Each row shows the greeting text, its image and a tick
 * or plain circle taken from greeting_select. A tap reports the row position to the host through
 * OnCNYTransferGreetingList. The adapter never changes greeting_select, so the tick only moves
 * when the data is updated and the row rebound. A long press builds a full-screen transparent
 * Dialog previewing the greeting's animation, header image and personalised text. The builder
 * field keeps that dialog, so hideQuickView, called on touch release or from the skip button, can
 * dismiss it.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny.adapter

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.model.CNYGreetingsMsgModel
import com.squareup.picasso.Picasso

class CNYTransferGreetingsListAdapter(

    var mActivity: Activity,
    private val data: ArrayList<CNYGreetingsMsgModel>,
    private val onClickDateEventList : OnCNYTransferGreetingList

) : RecyclerView.Adapter<CNYTransferGreetingsListAdapter.ViewHolder>() {

    /**
     * Holds the dialog most recently shown by publicationQuickView. Each preview replaces it, so
     * hideQuickView dismisses only the latest one. Reading it before any preview throws, and the
     * catch in hideQuickView absorbs that.
     */
    lateinit var builder: Dialog
    private var itemHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view : View
        view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_cny_transfer_greetings,parent,false)
        // Click wiring happens in bind, not here.
        return ViewHolder(view,onClickDateEventList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception while binding is printed and the row may stay partly filled.
        try {
            holder.txtCategoryName.text = data[position].greeting_text
            Picasso.get().load(data[position].greeting_img).into(holder.img_caategory_img)

            // Example: greeting_select true loads the ticked circle, and false loads the plain
            // circle.
            if (data[position].greeting_select){
                Picasso.get().load(R.drawable.ic_cny_greeting_circle_tick).into(holder.img_selector)
            }else{
                Picasso.get().load(R.drawable.ic_cny_greeting_circle).into(holder.img_selector)
            }

            // Captures position at bind time. Returning false leaves the long click unconsumed.
            holder.itemView.setOnLongClickListener { view ->
                publicationQuickView(mActivity,
                    data[position].greeting_gif,
                    data[position].img_gif_header,
                    data[position].personalised_greeting_text,
                    data[position].greeting_text)
                false
            }


            // Re-registers the tap listener on every bind, so a recycled holder reports its
            // current position.
            holder.bind(position,onClickDateEventList)

        }catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * imagePath and headerPath are drawable resource IDs loaded by Glide. The caller passes
     * greeting_text as username.
     */
    fun publicationQuickView(
        mActivity: Activity,
        imagePath: Int,
        headerPath : Int,
        personalised_greeting_text : String,
        username: String,
    ) {
        try {
            val inflater = mActivity.layoutInflater
            val layout =
                inflater.inflate(R.layout.item_list_of_cny_transfer_greetings_quick_view_2022, null)
            val post = layout.findViewById<ImageView>(R.id.img_caategory_img)
            val header = layout.findViewById<ImageView>(R.id.img_caategory_img_header)
            val txtUsername = layout.findViewById<TextView>(R.id.txt_category_name)
            val tvGreetingTxt = layout.findViewById<TextView>(R.id.tv_greeting_txt)
            val btnSkipInvite = layout.findViewById<Button>(R.id.btn_skip_invite)

            txtUsername.text = username

            // An empty personalised text removes the view entirely (GONE), so it takes no space.
            if (personalised_greeting_text != "") {
                tvGreetingTxt.visibility = View.VISIBLE
                tvGreetingTxt.text = personalised_greeting_text
            } else {
                tvGreetingTxt.visibility = View.GONE
            }

            // RoundedCorners(10) clips the image corners with a 10-pixel radius.
            Glide.with(mActivity)
                .load(imagePath)
                .apply(RequestOptions().transform(RoundedCorners(10)))
                .into(post)

            Glide.with(mActivity).load(headerPath).into(header)

            // Only touches not handled by a child, such as the skip button, reach this listener.
            // Lifting the finger dismisses the preview, and the event is never consumed.
            layout.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> return@setOnTouchListener false
                    MotionEvent.ACTION_UP -> {
                        // dismiss
                        hideQuickView()
                        return@setOnTouchListener false
                    }
                    else -> {}
                }
                false
            }

            btnSkipInvite.setOnClickListener {
                hideQuickView()
            }

            // A new Dialog is built on every long press. A transparent background plus
            // MATCH_PARENT sizing, set after setContentView, makes the layout fill the screen.
            builder = Dialog(mActivity)
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
            builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            builder.setContentView(layout)
            builder.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Hide Publication Widget View
    fun hideQuickView() {
        try {
            if (builder != null) {
                builder.dismiss()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Looks up the three row views once per inflated row and reuses them across binds.
     */
    class ViewHolder(itemView: View,onClickDateEventList : OnCNYTransferGreetingList) : RecyclerView.ViewHolder(itemView) {
        val txtCategoryName : TextView
        val img_caategory_img : ImageView
        val img_selector : ImageView

        init {
            txtCategoryName = itemView.findViewById(R.id.txt_category_name)
            img_caategory_img = itemView.findViewById(R.id.img_caategory_img)
            img_selector = itemView.findViewById(R.id.img_selector)

        }

        fun bind(
            position: Int,
            onContactRemoveClick: OnCNYTransferGreetingList
        ) {
            // Always reports selected as true along with the bound position.
            itemView.setOnClickListener {

                onContactRemoveClick.onCNYTransferGreetingClick(true,position)
            }

        }

        fun setOverlayColor(@ColorInt newOverlayColor: Int) {
            // No overlay is applied
        }

    }

    /**
     * Implemented by the host to receive row taps with their adapter position.
     */
    interface OnCNYTransferGreetingList {
        fun onCNYTransferGreetingClick(selected: Boolean, position: Int)
    }

}
