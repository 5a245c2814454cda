/*
 * Binds a list of greeting models into RecyclerView rows, showing each greeting's text and image
 * plus a tick or plain circle for its selected flag. Tapping a row reports that row's position to
 * the listener passed to the constructor. Long-pressing a row opens a full-window preview dialog
 * of that item's greeting_gif with a fixed caption. The dialog is stored in builder so that
 * hideQuickView can close it when a touch is released on the preview or its button is pressed.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny.adapter

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.campaigns.raya.model.RayaGreetingsMsgModel
import com.squareup.picasso.Picasso

import java.util.ArrayList

class RayaTransferGreetingsListAdapter(activity: Activity,
                                       private val data: ArrayList<RayaGreetingsMsgModel>,
                                       private val onClickDateEventList: OnCNYTransferGreetingList)
    : RecyclerView.Adapter<RayaTransferGreetingsListAdapter.ViewHolder>() {

    /**
     * Activity used both to build the preview dialog and as the Glide context for its image.
     */
    var mActivity: Activity = activity
    private var itemHeight: Int = 0
    /**
     * Holds the most recently shown preview dialog. Each long press overwrites it, so
     * hideQuickView can only dismiss the latest preview.
     */
    lateinit var builder: Dialog


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_list_of_cny_transfer_greetings, parent, false)

        return ViewHolder(view, onClickDateEventList)
    }

    /**
     * If binding throws, the exception is printed and the row stays partly bound instead of
     * crashing the list.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.txtCategoryName.text = data.get(position).greeting_text
            Picasso.get().load(data.get(position).greeting_img).into(holder.img_caategory_img)

            // greeting_select chooses the selector icon: the ticked circle when true, the plain
            // circle otherwise.
            if (data.get(position).greeting_select)
                Picasso.get().load(R.drawable.ic_cny_greeting_circle_tick).into(holder.img_selector)
            else
                Picasso.get().load(R.drawable.ic_cny_greeting_circle).into(holder.img_selector)


            // The position is captured when the row is bound, so the preview shows the
            // greeting_gif of the item at that index when the row was last bound. Returning false
            // leaves the long press unconsumed.
            holder.itemView.setOnLongClickListener(object :View.OnLongClickListener{
                override fun onLongClick(v: View): Boolean {
                    publicationQuickView(
                        mActivity,
                        data.get(position).greeting_gif,
                        "Have a Blessed Ramadan"
                    )
                    return false
                }
            })
            // bind installs the tap listener, which also uses the position captured at bind time.
            holder.bind(position, onClickDateEventList)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    interface OnCNYTransferGreetingList {
        fun onCNYTransferGreetingClick(selected: Boolean, position: Int)
    }


    class ViewHolder(itemView: View, onClickDateEventList: OnCNYTransferGreetingList) :
        RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView = itemView.findViewById(R.id.txt_category_name)
        val img_caategory_img: ImageView = itemView.findViewById(R.id.img_caategory_img)
        val img_selector: ImageView = itemView.findViewById(R.id.img_selector)

        /**
         * Every tap sends selected = true with the row's position, so the listener has to work out
         * the new selection state itself.
         */
        fun bind(position: Int, onContactRemoveClick: OnCNYTransferGreetingList) {
            itemView.setOnClickListener {
                onContactRemoveClick.onCNYTransferGreetingClick(true, position)
            }
        }
        fun setOverlayColor(color: Int) {
        }
    }


    /**
     * Inflates the preview layout with no parent and shows username as its caption. Glide loads
     * imagePath as the image. The method wires both ways of closing the preview, then shows it in
     * a title-less, transparent, full-window dialog kept in builder.
     */
    fun publicationQuickView(mActivity: Activity,imagePath: Int,username: String) {
        try {
            val layoutInflater =  mActivity.getLayoutInflater()
            val view =
                layoutInflater.inflate(R.layout.item_list_of_cny_transfer_greetings_quick_view, null)
            val item_image = view.findViewById<View>(R.id.img_caategory_img) as ImageView


            val txt_date = view.findViewById<View>(R.id.txt_category_name) as TextView
            val btn_submit = view.findViewById<View>(2131362059) as Button
            txt_date.setText(username)

            Glide.with(mActivity)
                .load(
                    imagePath
                )
                .into(item_image)


            // Releasing a touch anywhere on the quick view closes it
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                    when (motionEvent!!.actionMasked) {
                        MotionEvent.ACTION_UP -> hideQuickView()
                    }
                    // Returning false leaves the touch unconsumed, so the view's other touch
                    // handling still runs after the close request.
                    return false
                }
            })
            btn_submit.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    hideQuickView()
                }

            })

            this.builder = Dialog(mActivity)
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // ColorDrawable(0) is a fully transparent colour, so only the inflated layout is
            // visible inside the dialog window.
            builder.getWindow()!!.setBackgroundDrawable(ColorDrawable(0))
            builder.setContentView(view)
            // MATCH_PARENT in both dimensions makes the dialog fill the window.
            builder.getWindow()!!
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            builder.show()
        } catch (th: Exception) {
            th.printStackTrace()
        }
    }

    /**
     * Dismisses the last preview shown. If no preview has been shown yet, reading the
     * uninitialized builder throws, and the exception is only printed.
     */
    fun hideQuickView() {
        try {
            this.builder.dismiss()
        } catch (th: Exception) {
            th.printStackTrace()
        }
    }
}
