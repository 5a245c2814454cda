/*
 * Displays reload amounts as a list of tappable chips whose style follows each model's checked
 * flag: checked rows get a green rounded background, green text and bold font, others a
 * black-bordered background, dark grey text and semibold font. Tapping a chip's background calls
 * bind, which reports true, the row's amount string and its position to the OnServiceMenuList
 * listener. The adapter never changes checked itself, so the caller must update the models and
 * notify the adapter for the selection to be redrawn.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.model.PrepaidAllowAmountListModel

import java.util.ArrayList

/**
 * The list is held by reference, so changes the caller makes to it show up only after a notify
 * call.
 */
class PrepaidReloadAmountListAdapter(
    private val data: ArrayList<PrepaidAllowAmountListModel>,
    private val onClickDateEventList: OnServiceMenuList
)
    : RecyclerView.Adapter<PrepaidReloadAmountListAdapter.ViewHolder>() {
    private var itemHeight: Int = 0

    class ViewHolder(
        itemView: View, onClickDateEventList: OnServiceMenuList
    ) : RecyclerView.ViewHolder(itemView) {

        val txtCategoryName: TextView = itemView.findViewById(R.id.txt_category_name)
        val txtCurrency: TextView = itemView.findViewById(R.id.txt_currency)
        val layoutBack: LinearLayout = itemView.findViewById(R.id.layout_back)



        fun bind(
            position: Int,
            prefix: String,
            onContactRemoveClick: OnServiceMenuList
        ) {
            // bind fires the callback at once instead of installing a listener; it is run from the
            // click handler set in onBindViewHolder.
            onContactRemoveClick.onServiceMenuClick(true, prefix, position
            )
        }

        fun setOverlayColor(color: Int) {}
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_prepaid_amount_new, parent, false)

        return ViewHolder(view,onClickDateEventList)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Only the amount text is set here; the currency label is a separate view that is only
            // restyled.
            holder.txtCategoryName.text = data.get(position).amount


            // Both branches set the background, both text colours and both fonts, so a recycled
            // row never keeps the other state's look.
            if (data[position].checked) {


                val width = holder.itemView.context.resources.getDimension(R.dimen._38sdp);
                val scale: Float = holder.itemView.context.resources.displayMetrics.density;
                holder.layoutBack.setBackgroundResource(R.drawable.button_round_green_prepaid_amount)
                holder.txtCategoryName.setTextColor(Color.parseColor("#20c997"))
                holder.txtCurrency.setTextColor(Color.parseColor("#20c997"))
                val typefaceBold = ResourcesCompat.getFont(holder.itemView.context, R.font.nunito_bold)
                holder.txtCategoryName.typeface = typefaceBold
                holder.txtCurrency.typeface = typefaceBold

            } else {

                val width = holder.itemView.context.resources.getDimension(R.dimen._38sdp);
                val scale: Float = holder.itemView.context.resources.displayMetrics.density;
                holder.layoutBack.setBackgroundResource(R.drawable.button_round_with_border_black)
                holder.txtCategoryName.setTextColor(Color.parseColor("#333333"))
                holder.txtCurrency.setTextColor(Color.parseColor("#333333"))
                val typefaceBold = ResourcesCompat.getFont(holder.itemView.context, R.font.nunito_semibold)
                holder.txtCategoryName.typeface = typefaceBold
                holder.txtCurrency.typeface = typefaceBold

            }
            // The position and amount are captured when the row is bound and sent with the click.
            holder.layoutBack.setOnClickListener {  holder.bind(
                position,
                data[position].amount,
                onClickDateEventList
            )  }



        } catch (e: Exception) {
            // A failure while binding is printed and the row is left partly styled.
            e.printStackTrace()
        }


    }


    /**
     * Implemented by the screen that owns the list; receives true, the tapped amount as prefix and
     * its position.
     */
    interface OnServiceMenuList {
        fun onServiceMenuClick(boolean:Boolean, prefix:String, position: Int)
    }

}
