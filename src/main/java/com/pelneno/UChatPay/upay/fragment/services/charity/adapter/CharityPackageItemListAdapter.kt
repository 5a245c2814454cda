/*
 * Shows each entry of a CharityPackageModel's details list as a row with an HTML-rendered
 * description, a Picasso-loaded image and an item text that is visible only while that entry's
 * isSelect flag is true. A row click is passed to the OnClickPayBillsCategoryItemList callback
 * with true and the row position. The adapter never changes isSelect itself, so the callback's
 * owner has to update the model and notify the adapter before the item text toggles. Binding
 * errors are caught and printed, so a bad entry leaves a partly filled row instead of crashing.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.services.charity.model.CharityPackageModel
import com.squareup.picasso.Picasso
import java.text.ParseException
import java.text.SimpleDateFormat

class CharityPackageItemListAdapter(
    private val activity: Activity,
    private val data: CharityPackageModel,
    private val onClickPayBillsCategoryItemList: OnClickPayBillsCategoryItemList
) :
    RecyclerView.Adapter<CharityPackageItemListAdapter.ViewHolder>() {
    var c: Context? = null
    private var itemHeight = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_list_charity_package_item, parent, false
            )
        c = parent.context
        return ViewHolder(inflater, onClickPayBillsCategoryItemList)
    }

    /**
     * The count reads data.details on every call, so changes to that list appear once the adapter
     * is notified.
     */
    override fun getItemCount(): Int = data.details.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If any step throws, the fields not yet set keep whatever the recycled view showed
        // before.
        try {
            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N),
            // so older devices use the deprecated single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txtCategoryName.text = Html.fromHtml(
                    data.details[position].description,
                    Html.FROM_HTML_MODE_COMPACT
                )
            } else {
                @Suppress("DEPRECATION")
                holder.txtCategoryName.text = Html.fromHtml(data.details[position].description)
            }
            // Joining the Spanned to a String keeps only its plain text, so tags are removed but
            // any styling is lost; the result reads "item", then a newline, then the items text.
            holder.txt_item.text = "item\n" + Html.fromHtml(data.details[position].items)
            Picasso.get().load(data.details[position].image)
                .into(holder.imgCompanyLogo)
            // Both branches set visibility because holders are recycled, and a row reused from a
            // selected entry would otherwise keep its item text visible.
            if (data.details[position].isSelect) {
                holder.txt_item.visibility = View.VISIBLE
            } else {
                holder.txt_item.visibility = View.GONE
            }
            // A new listener is installed on every bind, so the position it reports is the one
            // this row was last bound to.
            holder.bind(position, onClickPayBillsCategoryItemList)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Calls from this adapter always pass selected as true.
     */
    interface OnClickPayBillsCategoryItemList {
        fun onPayBillsCategoryItemListClick(selected: Boolean, position: Int)
    }


    class ViewHolder(
        itemView: View,
        onClickVoucherHistoryList: OnClickPayBillsCategoryItemList
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * The three views are looked up once per inflated row and reused on every later bind.
         */
        val txtCategoryName = itemView.findViewById(R.id.txt_voucher_title) as TextView
        val txt_item = itemView.findViewById(R.id.txt_item) as TextView
        val imgCompanyLogo = itemView.findViewById(R.id.img_caategory_img) as ImageView


        fun setOverlayColor(color: Int) {

        }

        fun bind(
            position: Int,
            onContactRemoveClick: OnClickPayBillsCategoryItemList

        ) {

            itemView.setOnClickListener {
                onContactRemoveClick.onPayBillsCategoryItemListClick(true, position)
            }

        }

    }


    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {

        return try {
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = df.parse(inputDate)
            val outputDf = SimpleDateFormat("dd MMM yyyy")
            outputDf.format(date)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }

    }

    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {

        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = df.parse(inputDate)
        val outputDf = SimpleDateFormat("yyyy")
        return outputDf.format(date)
    }

    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {

        return try {
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = df.parse(inputDate)
            val outputDf = SimpleDateFormat("h:mm aa")
            outputDf.format(date)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }


    }
}
