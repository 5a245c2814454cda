/*
 * Shows event zones as RecyclerView rows built from three parallel string lists that share the
 * same position index. The name and short description go straight into text views. Each details
 * string is parsed as a JSON object whose early_bird and pc flags pick the discount badge and
 * price pair, and whose id picks the background and whether a kids-price section appears. Row
 * clicks are passed to OnClickZoneEventList with the bound position.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

import org.json.JSONObject

/**
 * dataShortDescription and dataDetails are read at every index below data.size, so they need at
 * least as many entries as data.
 */
class EventZoneItemAdapter(private val data: ArrayList<String>,
                           private val dataShortDescription: ArrayList<String>,
                           private val dataDetails: ArrayList<String>,
                           private val onClickZoneEventList: OnClickZoneEventList) :
    RecyclerView.Adapter<EventZoneItemAdapter.ViewHolder>() {

    private var itemHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_event_zone, parent, false),
            onClickZoneEventList
        )

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A missing key, a fee that is not a number, or a short list throws here. The catch then
        // skips the rest of the binding, and the recycled views keep their earlier contents.
        try {
            holder.txtContactName.text = data[position]
            holder.txtContactID.text = dataShortDescription[position]


            val jsonObject = JSONObject(dataDetails[position])
            // The flags are read as text, so the checks below compare them against the strings "0"
            // and "1".
            val early_bird = jsonObject.getString("early_bird")
            val pc = jsonObject.getString("pc")
            val priceObject = jsonObject.getJSONObject("prices")

            if(early_bird == "0" && pc == "0"){
                holder.txtDiscountCode.visibility = View.INVISIBLE
                holder.imgDiscountCode.visibility = View.INVISIBLE
                // Fees are cut to whole numbers, not rounded: "45.90" becomes 45.9f, then 45, and
                // shows as "45".
                holder.txtAmount.text = priceObject.getString("adults_fee").toFloat().toInt().toString()
                holder.txtOriAmount.visibility = View.GONE
                // On the undiscounted path, id "3" reuses the discount badge to show the adult
                // label.
                if(jsonObject.getString("id") == "3"){
                    holder.txtDiscountCode.visibility = View.VISIBLE
                    holder.imgDiscountCode.visibility = View.VISIBLE
                    holder.txtDiscountCode.text = holder.itemView.resources.getString(R.string.adult)
                }
            }else{
                // When both flags are "1", the early-bird text wins and the pc text is never
                // shown.
                if(early_bird == "1"){
                    holder.txtDiscountCode.text = holder.itemView.resources.getString(R.string.ten_off)
                    holder.txtDiscountCode.visibility = View.VISIBLE
                    holder.imgDiscountCode.visibility = View.VISIBLE
                }
                else if(pc == "1"){
                    holder.txtDiscountCode.text = holder.itemView.resources.getString(R.string.t_off)
                    holder.txtDiscountCode.visibility = View.VISIBLE
                    holder.imgDiscountCode.visibility = View.VISIBLE
                }
                // The discounted fee is shown as the main amount, and the full fee is shown beside
                // it with an "RM" prefix.
                holder.txtAmount.text = priceObject.getString("adults_discounted_fee").toFloat().toInt().toString()
                holder.txtOriAmount.text = "RM" +priceObject.getString("adults_fee").toFloat().toInt().toString()
                holder.txtOriAmount.visibility = View.VISIBLE

            }

            // Holders are recycled, so the kids layout is hidden by default and only id "3" shows
            // it again.
            holder.constraintLayout.visibility = View.GONE
            // Only ids "2" and "3" change the background or padding here; any other id leaves
            // txtClose as it was.
            if(jsonObject.getString("id") == "2"){
                holder.txtClose.setBackgroundResource(R.drawable.ic_premium_ticket)
                holder.constraintLayout.visibility = View.GONE
            }
            else if(jsonObject.getString("id") == "3"){
                if(early_bird == "0" && pc == "0"){
                    // The kids prices follow the same flag split as the adult prices above.
                    holder.txtKidsAmount.text = priceObject.getString("kids_fee").toFloat().toInt().toString()
                    holder.txtKidsOriAmount.visibility = View.GONE
                }else{
                    holder.txtKidsAmount.text = priceObject.getString("kids_discounted_fee").toFloat().toInt().toString()
                    holder.txtKidsOriAmount.text = "RM" +priceObject.getString("kids_fee").toFloat().toInt().toString()
                    holder.txtKidsOriAmount.visibility = View.VISIBLE
                }
                holder.txtClose.setBackgroundResource(R.drawable.ic_basic_ticket_zone)
                holder.constraintLayout.visibility = View.VISIBLE
                // getDimension returns pixels, and dividing by density turns that into a dp count,
                // which setPadding then uses as pixels. For example, 50px at density 2.0 gives a
                // bottom padding of 25.
                var height = holder.itemView.context.resources.getDimension(R.dimen._25sdp)/
                        holder.itemView.context.resources.displayMetrics.density
                holder.txtClose.setPadding( 0, 0, 0,  height.toInt())


            }

        }catch (e: Exception){
            e.printStackTrace()
        }
        // This runs outside the try, so the row stays clickable even when the JSON could not be
        // bound.
        holder.bind(position, onClickZoneEventList)
    }

    /**
     * The row count comes only from data.
     */
    override fun getItemCount(): Int = data.size

    /**
     * The child views are looked up once when the holder is created and reused on every bind.
     */
    class ViewHolder(itemView: View, onClickEventList: OnClickZoneEventList) :
        RecyclerView.ViewHolder(itemView) {
        val txtContactName: TextView = itemView.findViewById(R.id.txt_zone_name)
        val txtContactID: TextView = itemView.findViewById(R.id.txt__zone_details)
        val txtAmount: TextView = itemView.findViewById(R.id.txt_starting_price)
        val txtOriAmount: TextView = itemView.findViewById(R.id.txt_ori_amount)
        val txtKidsAmount: TextView = itemView.findViewById(R.id.txt_2_deal_text)
        val txtKidsOriAmount: TextView = itemView.findViewById(R.id.txt_ori_price)
        val txtClose: RelativeLayout = itemView.findViewById(R.id.imageView9)
        val imgDiscountCode: ImageView = itemView.findViewById(R.id.imageView10)
        val txtDiscountCode: TextView = itemView.findViewById(R.id.textView18)
        val constraintLayout: ConstraintLayout = itemView.findViewById(R.id.cons_kids_layout)





        /**
         * Each bind replaces the previous listener, and the new one captures the position at bind
         * time. It always reports true as the first argument.
         */
        fun bind(position: Int, onContactRemoveClick: OnClickZoneEventList) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onContactRemoveClick.onZoneEventListClick(true, position)
                }
            })
        }

        fun setOverlayColor(color: Int) {

        }

    }

    // Listener notified when a zone item is clicked
    interface OnClickZoneEventList {
        fun onZoneEventListClick(isRemoved: Boolean, position: Int)
    }

}
