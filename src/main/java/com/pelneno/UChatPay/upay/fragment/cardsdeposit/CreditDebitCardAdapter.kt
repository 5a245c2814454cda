/*
 * Shows saved payment cards plus an "Add New Card" row in a RecyclerView and reports which one the
 * user picks or deletes. Visible row content comes by position from the shared BaseActivity Fav*
 * lists, while click callbacks take IDs, names, codes and schemes from the constructor lists, so
 * both sets must share the same order and length. Selection lives in
 * BaseActivity.FavUsercardSelected: a tap clears every flag, sets its own, reports through
 * OnClickBankDeposit, then rebinds all rows to move the tick. Delete taps go to
 * OnDeleteCreditBank, and the adapter removes nothing itself.
 */
package com.pelneno.UChatPay.upay.fragment.cardsdeposit

import android.app.Activity
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.squareup.picasso.Picasso
import kotlin.math.roundToInt

class CreditDebitCardAdapter(
    private val data: ArrayList<String>,
    private val UserBankName: ArrayList<String>,
    private val UserBankID: ArrayList<String>,
    private val UserBankCode: ArrayList<String>,
    private val onClickBankDeposit: OnClickBankDeposit,
    private val selected: ArrayList<Boolean>,
    private val UsercardScheme: ArrayList<String>,
    private val onDeleteCreditBank: OnDeleteCreditBank
) :
    RecyclerView.Adapter<CreditDebitCardAdapter.ViewHolder>() {
    /**
     * Set when attached to the RecyclerView; a 1920 px tall display gives 1152.
     */
    private var itemHeight = 0



    interface OnClickBankDeposit {
        /**
         * In the code shown, isSelected is always passed as true.
         */
        fun onBankClick(isSelected:Boolean,BankID:String,BankName:String,bankCode:String,BankScheme:String)
    }
    interface OnDeleteCreditBank {
        /**
         * The code shown always passes isDelete as true, along with the tapped row's adapter
         * position.
         */
        fun onCreditCardDelete(isDelete:Boolean,BankID:String,position:Int)
    }
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The RecyclerView's context must be an Activity, or this cast throws ClassCastException.
        val activity = recyclerView.context as Activity

        val display = Point()
        activity.windowManager.defaultDisplay.getSize(display)

        // 0.6 = maximum height = 60% of screen size
        itemHeight = (display.y * 0.6f).roundToInt()
    }




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_card_details, parent, false)

        return ViewHolder(view,onClickBankDeposit)
    }

    /**
     * Child views are looked up once per holder and reused on every rebind.
     */
    class ViewHolder(itemView: View,onClickBankDeposit: OnClickBankDeposit) : RecyclerView.ViewHolder(itemView) {

        val main_holder:ImageView = itemView.findViewById<View>(R.id.img_main_holder) as ImageView

        val img_tick:ImageView = itemView.findViewById<View>(R.id.img_tick) as ImageView
        val tv_select_a_bank:TextView = itemView.findViewById<View>(R.id.tv_select_a_bank) as TextView

        val txt_cardno:TextView = itemView.findViewById(R.id.txt_cardno) as TextView

        val txtcardholdername:TextView = itemView.findViewById(R.id.txtcardholdername) as TextView

        val txt_year:TextView = itemView.findViewById(R.id.txt_year) as TextView

        val expirymonth:TextView = itemView.findViewById(R.id.expirymonth) as TextView

        val img_delete_button:ImageView = itemView.findViewById(R.id.img_delete_button) as ImageView

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The flag list is indexed by adapter position, so it must hold at least getItemCount()
        // entries.
        if(BaseActivity.FavUsercardSelected.get(position)){
            holder.img_tick.visibility = View.VISIBLE
        }
        else{
            holder.img_tick.visibility = View.GONE
        }

       // An exact, case-sensitive match on this label picks the add-card layout instead of a card
       // layout.
       if(BaseActivity.FavCardHolderName.get(position).equals("Add New Card")){
           holder.img_delete_button.visibility = View.GONE
           holder.tv_select_a_bank.visibility = View.VISIBLE
           holder.txtcardholdername.visibility = View.GONE
           holder.txt_cardno.visibility = View.GONE
           holder.expirymonth.visibility = View.GONE
           holder.txt_year.visibility = View.GONE
           // The drawable is resolved by name at each bind rather than through an R constant.
           var rectangle30ResId: Int =
               holder.itemView.resources.getIdentifier(
                   "rectangle_30",
                   "drawable",
                   holder.itemView.context.packageName)
           Picasso.get().load(rectangle30ResId).into(holder.main_holder)
           // The listener captures the position from this bind; each selection calls
           // notifyDataSetChanged, which rebinds rows and refreshes it.
           holder.itemView.setOnClickListener( object :View.OnClickListener {
               override fun onClick(v: View?) {
                    // This row reacts only when its ID equals "99999", and card rows react only
                    // when it does not, so each kind of row ignores the other kind's IDs.
                    if(UserBankID.get(position).equals("99999")){
                        // Clearing every flag first keeps at most one row selected. For example,
                        // flags [true,false,false] become [false,false,true] after a tap on row 2.
                        for(i in BaseActivity.FavUsercardSelected.indices)
                        {
                            BaseActivity.FavUsercardSelected[i] = false
                        }
                        BaseActivity.FavUsercardSelected.set(position,true)
                        onClickBankDeposit.onBankClick(true,UserBankID.get(position),UserBankName.get(position),UserBankCode.get(position),UsercardScheme.get(position))
                        // A full rebind is needed so the previously ticked row hides its tick.
                        notifyDataSetChanged()
                    }
               }
           })
       }
       else{
           // Card rows get a delete button, which the add row hides.
           holder.img_delete_button.visibility = View.VISIBLE
           // a recycled "Add New Card" holder has these hidden
           holder.txtcardholdername.visibility = View.VISIBLE
           holder.txt_cardno.visibility = View.VISIBLE
           holder.expirymonth.visibility = View.VISIBLE
           holder.txt_year.visibility = View.VISIBLE
           // Schemes are matched case-insensitively. With any other scheme, main_holder is
           // cleared so a recycled holder shows no earlier image.
           if(BaseActivity.FavUsercardScheme.get(position).equals("mastercard",ignoreCase = true)){
               Picasso.get().load(R.drawable.master_card_bg).into(holder.main_holder)
           }
           else if(BaseActivity.FavUsercardScheme.get(position).equals("visa",ignoreCase = true)){
               Picasso.get().load(R.drawable.visa_bg).into(holder.main_holder)
           }
           else if(BaseActivity.FavUsercardScheme.get(position).equals("amex",ignoreCase = true)){
               Picasso.get().load(R.drawable.american_express_bg).into(holder.main_holder)
           }
           else if(BaseActivity.FavUsercardScheme.get(position).equals("unionpay",ignoreCase = true)){
               Picasso.get().load(R.drawable.union_pay_bg).into(holder.main_holder)
           }
           else{
               Picasso.get().cancelRequest(holder.main_holder)
               holder.main_holder.setImageDrawable(null)
           }
          holder.txtcardholdername.text = BaseActivity.FavCardHolderName.get(position)
          holder.txt_cardno.text = BaseActivity.FavUsercardCode.get(position)
          holder.expirymonth.text = BaseActivity.FavUsercardExpMonth.get(position)
          // The "/" is prepended so that month "04" and year "27" read as "04/27".
          holder.txt_year.text = "/"+BaseActivity.FavUsercardExpYear.get(position)
          holder.tv_select_a_bank.visibility = View.GONE
          holder.itemView.setOnClickListener( object :View.OnClickListener {
              override fun onClick(v: View?) {
                        // This is the inverse of the add row's check, so a card row whose ID is
                        // "99999" ignores taps.
                        if(!UserBankID.get(position).equals("99999")){
                            for(i in BaseActivity.FavUsercardSelected.indices)
                            {
                                BaseActivity.FavUsercardSelected[i] = false
                            }
                            BaseActivity.FavUsercardSelected.set(position,true)
                            onClickBankDeposit.onBankClick(true,UserBankID.get(position),UserBankName.get(position),UserBankCode.get(position),UsercardScheme.get(position))
                            notifyDataSetChanged()
                        }
              }
          })
           holder.img_delete_button.setOnClickListener( object :View.OnClickListener {
               override fun onClick(v: View?) {
                   // Only reports the deletion. The caller must update both the constructor lists
                   // and the BaseActivity lists and then notify the adapter.
                   onDeleteCreditBank.onCreditCardDelete(true,UserBankID.get(position),position)
               }
           })
       }

    }



    /**
     * Every other list indexed in onBindViewHolder and in the click handlers must be at least this
     * long, or get() throws IndexOutOfBoundsException.
     */
    override fun getItemCount() = data.size



    // refreshes the whole list
    fun abc() {
        // Binding reads the BaseActivity lists directly, so edits made there appear only after
        // this call.
        notifyDataSetChanged()
    }

}
