/*
 * Fills a RecyclerView shown inside a popup dialog with one promotional card for each string-keyed
 * map in the list. onBindViewHolder reads the image, colours, texts and links from each map. It
 * wires the close icon to dismiss the dialog and switches between the main card and a terms panel.
 * The main button passes the position and the whole list to the OnClickPopupOkButton callback, and
 * the checkbox writes a preference for each entry's id. Any exception while binding is caught and
 * printed, so a malformed map leaves its card partly filled instead of crashing.
 */
package com.pelneno.UChatPay.chat.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.http.SslError
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.squareup.picasso.Picasso

import org.json.JSONObject

/**
 * shouldShowDoNotShowAgainCheckBox is read on every bind, so changing it affects only cards bound
 * afterwards.
 */
class PopUpDispalyAdapter(
    val activity: Activity,
    private val data: ArrayList<Map<String, Any>>,

    private val dialog: Dialog,
    private val onclickPopUp: OnClickPopupOkButton,
    var shouldShowDoNotShowAgainCheckBox: Boolean = true // Flag to control visibility

) : RecyclerView.Adapter<PopUpDispalyAdapter.ViewHolder>() {

    /**
     * Set when the adapter is attached to 60% of the display height. For example, a display 2000
     * pixels tall gives 1200.
     */
    private var itemHeight = 0
    /**
     * Holds the do-not-show-again flags, keyed "popup" plus the map's id.
     */
    var prefManager = PrefManager(activity)


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val contextThemeWrapper = recyclerView.context as ContextThemeWrapper
        val size = Point()
        val wm = activity.windowManager
        wm.defaultDisplay.getSize(size)
        // Math.round of size.y * 0.6f; a height of 1920 gives 1152.
        itemHeight = Math.round(size.y * 0.6f)
    }

    /**
     * Implemented by the caller. ViewHolder.bind calls it when the main button is tapped, passing
     * the tapped position and this adapter's list so the caller can read that entry.
     */
    interface OnClickPopupOkButton {
        fun onOkPopUpClick(
            yes: Boolean,
            position: Int,
            data: ArrayList<Map<String, Any>>
        )
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_popup_details_new, parent, false)
        return ViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val map = data[position]
            // The String cast throws if image is missing or not a String. The catch then skips
            // every later step, so a recycled holder can keep texts and listeners from its earlier
            // card.
            Picasso.get().load(map["image"] as String).into(holder.image)
            // A missing key gives null.toString(), which is "null" and not blank, so the button
            // stays visible.
            if (map["view_more"].toString().isBlank()){
                holder.learn_more.visibility = View.GONE
            } else {
                holder.learn_more.visibility = View.VISIBLE
            }
            holder.learn_more.text = map["view_more_text"] as String
            holder.learn_more.setOnClickListener {
                // Shadows the adapter's list. It carries the link as wb_lnk and an empty btn_typ
                // to PostMainActivity as a string extra.
                val data = JSONObject()
                data.put("wb_lnk",map["view_more"])
                data.put("btn_typ","")
                activity.startActivity(
                    Intent(
                        activity,
                        PostMainActivity::class.java
                    ).putExtra(
                        AppConstants.KEY_FRAGMENT,
                        AppConstants.INBOX_PROMOTIONAL_FRAGMENT
                    ).putExtra(
                        AppConstants.KEY_INBOX_PROMOTIONAL_DETAILS,
                        data.toString()
                    )
                )

            }
            val viewBackground: Drawable = holder.learn_more.background
            // Assumes the button background is a GradientDrawable. Colour strings go through
            // Color.parseColor, which accepts forms such as "#RRGGBB" and throws
            // IllegalArgumentException otherwise, ending this bind early.
            val gradientDrawable = viewBackground as GradientDrawable
            if (!map["view_more_color"].toString().isBlank()){
                gradientDrawable.setColor(
                    Color.parseColor(map["view_more_color"] as String)
                )
            }
            holder.close.setOnClickListener {
                dialog.dismiss()
            }
            // Parsed without a blank check, so an empty or missing tnc_text_color stops the bind
            // here.
            holder.tv_terms_and_con.setTextColor(Color.parseColor(map["tnc_text_color"].toString()))
            holder.tv_terms_and_con.text = map["tnc_text"] as String

            holder.tv_terms_and_con.setOnClickListener {
                // The terms panel opens only when tnc is non-empty. frame_1 goes INVISIBLE,
                // keeping its space, while scroll and the back icon appear.
                if (map["tnc"].toString()!=""){
                    holder.iv_back.visibility = View.VISIBLE
                    holder.scroll.visibility = View.VISIBLE
                    holder.frame_1.visibility = View.INVISIBLE
                }
            }


            // Reverses the terms toggle and restores the main card.
            holder.iv_back.setOnClickListener {
                holder.iv_back.visibility = View.GONE
                holder.scroll.visibility = View.GONE
                holder.frame_1.visibility = View.VISIBLE

            }
            // Updating Background Color
            holder.linearBackground.setBackgroundColor(Color.parseColor(map["color"] as String))
            holder.bottomBackground.setBackgroundColor(Color.parseColor(map["color"] as String))
            // Checked stores false and unchecked stores true, so id 7 writes key "popup7". A
            // missing id writes "popupnull".
            holder.tutorial_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    prefManager.setKeyValueInPref("popup" +map["id"].toString(), false)

                } else {
                    prefManager.setKeyValueInPref("popup" +map["id"].toString(), true)
                }
            }


            holder.txt_title.text = map["title_text"] as String
            holder.txt_sub_title.text =map["sub_title_text"] as String

            // Uses the position captured when this card was bound.
            holder.go_toBtn.setOnClickListener {
                holder.bind(position,data,onclickPopUp)
            }

            if (shouldShowDoNotShowAgainCheckBox) {
                holder.tutorial_checkbox.visibility = View.VISIBLE
                holder.tvDontShowAgain.visibility = View.VISIBLE
            } else {
                holder.tutorial_checkbox.visibility = View.GONE
                holder.tvDontShowAgain.visibility = View.GONE
            }
        }
        catch (e: Exception){
            // Swallows parse and cast failures so one bad map does not stop the list from showing.
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up every view once for each inflated item_popup_details_new layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.tutorial_close)
        val linearBackground: ConstraintLayout =
            itemView.findViewById(R.id.top_container)
        val bottomBackground: RelativeLayout =
            itemView.findViewById(R.id.bottom_layout)
        val tutorial_checkbox: CheckBox =
            itemView.findViewById(R.id.check_con)
        val tvDontShowAgain: TextView =
            itemView.findViewById(R.id.textView50)

        val go_toBtn: Button = itemView.findViewById(R.id.btn_go_to)
        val learn_more: Button = itemView.findViewById(R.id.learn_more)
        val tv_terms_and_con: TextView = itemView.findViewById(R.id.text)


        val txt_title: TextView = itemView.findViewById(R.id.txt_title)
        val txt_sub_title: TextView = itemView.findViewById(R.id.txt_sub_title)
        val close: ImageView = itemView.findViewById(R.id.close)
        val iv_back: ImageView = itemView.findViewById(R.id.iv_back)
        val scroll: LinearLayout = itemView.findViewById(R.id.scroll)
        val frame_1: ConstraintLayout = itemView.findViewById(R.id.frame_1)

        /**
         * Always reports yes as true; the list is passed through unchanged.
         */
        fun bind(position: Int, date: ArrayList<Map<String, Any>>,onclickPopUP: OnClickPopupOkButton) {
            onclickPopUP.onOkPopUpClick(true, position,date)
        }

    }

    /**
     * Loads every navigated URL in the same WebView, returning true so the request is not handed
     * to another app.
     */
    private inner class MyWebViewClient1(webView: WebView) : WebViewClient() {
        var webView1: WebView
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            webView1.loadUrl(url)
            return true
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // An untrusted certificate cancels the load; every other SSL error takes
            // WebViewClient's default handling.
            if (SslError.SSL_UNTRUSTED == error.primaryError) {
                handler.cancel()
            } else {
                super.onReceivedSslError(view, handler, error)
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Stores the constructor's WebView for shouldOverrideUrlLoading.
         */
        init {
            webView1 = webView
        }
    }
}
