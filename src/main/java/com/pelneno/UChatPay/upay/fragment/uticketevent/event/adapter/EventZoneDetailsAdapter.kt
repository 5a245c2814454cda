/*
 * Shows one card per ticket zone in a RecyclerView, filling each card from two lists that run side
 * by side: a zone name from data and a JSON string of zone details from dataZoneDetails at the
 * same position. onBindViewHolder parses that JSON to pick the normal or discounted adult and kids
 * prices, the discount label, and the zone's picture, colours and feature lines. ViewHolder looks
 * up the card's views once, and its bind method wires the choose button to the OnClickZoneMenu
 * callback passed into the adapter.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

import org.json.JSONObject

/**
 * getItemCount uses data.size, so dataZoneDetails must hold at least as many entries; a shorter
 * list makes binding throw, and the catch below leaves that card partly filled.
 */
class EventZoneDetailsAdapter(
    private val data: ArrayList<String>,
    private val dataZoneDetails: ArrayList<String>,
    private val onClickZOneMenu: OnClickZoneMenu
) :
    RecyclerView.Adapter<EventZoneDetailsAdapter.ViewHolder>() {

    /**
     * Set to 60% of the display height in pixels, e.g. a 2000 px tall screen gives
     * Math.round(1200.0f) = 1200.
     */
    private var itemHeight: Int = 0

    /**
     * Receives the position of the card whose choose button was tapped, passed as bankId;
     * isClicked is always true from bind.
     */
    interface OnClickZoneMenu {
        fun onZoneClick(isClicked: Boolean, bankId: Int)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Casts the RecyclerView's context to Activity to reach its windowManager, so the list
        // must be hosted directly in an Activity context or this throws ClassCastException.
        val display = (recyclerView.context as Activity).windowManager
        val size = Point()
        display.defaultDisplay.getSize(size)
        itemHeight = Math.round(size.y * 0.6f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_zone_details, parent, false)
        return ViewHolder(view, onClickZOneMenu)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any missing JSON key, non-numeric fee or missing list entry jumps to the catch and is
        // only logged, so views set before the failure keep their new values and the rest keep
        // what a recycled holder last showed.
        try
        {
            holder.tv_select_a_bank.text = data[position]

            //Data
            val jsonData = JSONObject(dataZoneDetails[position])

            // early_bird and pc are read as strings and compared with "0" and "1", so a JSON
            // number 1 is matched through getString's conversion to "1".
            var early_bird = jsonData.getString("early_bird")
            var pc = jsonData.getString("pc")
            var id = jsonData.getString("id")
            var price_object = jsonData.getJSONObject("prices")

            // Normal price is shown only when both flags are "0"; any other pair takes the
            // discount branch.
            if (early_bird.equals("0") && pc.equals("0")) {
                //Normal
                holder.txt_discount_code.visibility = View.INVISIBLE
                // Fees are parsed as float and then truncated toward zero, e.g. "49.90" shows as
                // 49.
                holder.tv_discount_price.setText(
                    ""+price_object.getString("adults_fee").toFloat().toInt().toString()
                )
                holder.tv_original_price.visibility = View.GONE

                // In the normal case only zone id "3" keeps the label visible, reusing it to read
                // as the adult price.
                if(id.equals("3")){
                    holder.txt_discount_code.visibility = View.VISIBLE
                    holder.txt_discount_code.text =
                        holder.itemView.resources.getString(R.string.adult)
                }
            } else {
                holder.txt_discount_code.visibility = View.VISIBLE
                holder.tv_original_price.visibility = View.VISIBLE
                // Early bird wins when both flags are "1"; if neither flag is "1" (e.g. "2"), the
                // label text is left as it was.
                if (early_bird.equals("1")) {
                    //Early Bird
                    holder.txt_discount_code.text =
                        holder.itemView.resources.getString(R.string.ten_off)
                } else if (pc.equals("1")) {
                    //PC Member
                    holder.txt_discount_code.text =
                        holder.itemView.resources.getString(R.string.t_off)
                }
                holder.tv_discount_price.setText(
                    ""+price_object.getString("adults_discounted_fee").toFloat().toInt().toString()
                )
                holder.tv_original_price.setText(
                    ""+price_object.getString("adults_fee").toFloat().toInt().toString()
                )
            }

            // Hidden first so every zone except id "3" shows no kids prices, even on a recycled
            // card.
            holder.kidsLayout.visibility = View.GONE
            // Only ids "2" and "3" change the picture, stripe colour and zone texts; for any other
            // id those views keep what the layout or an earlier binding set.
            when {
                id.equals("2") -> {
                    //Premium
                    holder.kidsLayout.visibility = View.GONE
                    holder.image.setImageResource(R.drawable.ic_img_premium)
                    holder.view.setBackgroundColor(Color.parseColor("#fb8a1a"))
                    holder.image_bottom_bg.setBackgroundResource(R.drawable.ic_img_premium_btm)
                    holder.txt_zone_text4.text = "Waterproof Phone Sleeve"
                    holder.txt_zone_text5.visibility = View.GONE
                    holder.txt_zone_text7.visibility = View.GONE
                }
                id.equals("3") -> {
                    //Basic
                    holder.kidsLayout.visibility = View.VISIBLE
                    holder.image.setImageResource(R.drawable.ic_img_basic_watergun)
                    holder.view.setBackgroundColor(Color.parseColor("#2aaae3"))
                    holder.image_bottom_bg.setBackgroundResource(R.drawable.ic_bg_basic_btm)

                    //Kids
                    if (early_bird.equals("0") && pc.equals("0")) {
                        //Normal
                        holder.tv_discount_price_kid.setText(
                            price_object.getString("kids_fee").toFloat().toInt().toString()
                        )
                        holder.tv_original_price_kid.visibility = View.GONE
                    } else{
                        //Early Bird//PC Member
                        holder.tv_original_price_kid.visibility = View.VISIBLE
                        holder.tv_discount_price_kid.setText(
                            price_object.getString("kids_discounted_fee").toFloat().toInt().toString()
                        )
                        holder.tv_original_price_kid.setText(
                            price_object.getString("kids_fee").toFloat().toInt().toString()
                        )
                    }

                    holder.txt_zone_text1.text= "Day Pass Till 5.30 pm"
                    holder.txt_zone_text4.visibility = View.GONE
                    holder.txt_zone_text5.visibility = View.GONE
                    holder.txt_zone_text6.visibility = View.GONE
                    holder.txt_zone_text7.visibility = View.GONE
                }
            }

            // The listener is replaced on every bind, so a recycled holder reports its current
            // position rather than an earlier one.
            holder.bind(position, onClickZOneMenu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * onClickBankDeposit is accepted, but the click handler is taken from the adapter through
     * bind.
     */
    class ViewHolder(itemView: View, onClickBankDeposit: OnClickZoneMenu) :
        RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.img_zone_ticket)
        val image_bottom_bg: ImageView = itemView.findViewById(R.id.ic_bg_bottom)
        val tv_select_a_bank: TextView = itemView.findViewById(R.id.txt_zone_name)
        val tv_discount_price: TextView = itemView.findViewById(R.id.txt_discount_price)
        val tv_discount_price_kid: TextView = itemView.findViewById(R.id.txt_discount_price_kid)
        val tv_original_price: TextView = itemView.findViewById(R.id.txt_original_price)
        val tv_original_price_kid: TextView = itemView.findViewById(R.id.txt_original_price_kid)
        val txt_discount_code: TextView = itemView.findViewById(R.id.txt_discount_text)
        val kidsLayout: ConstraintLayout = itemView.findViewById(R.id.constraintLayout6)
        val btnChoose: Button = itemView.findViewById(R.id.btn_choose)
        val view: View = itemView.findViewById(R.id.view2)
        private val overlay: View = itemView.findViewById(R.id.overlay)

        //Zone Detail Data Holder
        val txt_zone_text1: TextView = itemView.findViewById(R.id.txt_zone_text1)
        val txt_zone_text2: TextView = itemView.findViewById(R.id.txt_zone_text2)
        val txt_zone_text3: TextView = itemView.findViewById(R.id.txt_zone_text3)
        val txt_zone_text4: TextView = itemView.findViewById(R.id.txt_zone_text4)
        val txt_zone_text5: TextView = itemView.findViewById(R.id.txt_zone_text5)
        val txt_zone_text6: TextView = itemView.findViewById(R.id.txt_zone_text6)
        val txt_zone_text7: TextView = itemView.findViewById(R.id.txt_zone_text7)

        /**
         * bankId here is the adapter position, not the zone id from the JSON.
         */
        fun bind(bankId: Int, onClickBankList: OnClickZoneMenu) {
            btnChoose.setOnClickListener {
                onClickBankList.onZoneClick(true, bankId)
            }
        }

        /**
         * Sets the background of the overlay view that covers the card; the colour is taken as a
         * packed ARGB int.
         */
        fun setOverlayColor(color: Int) {
            overlay.setBackgroundColor(color)
        }
    }
}
