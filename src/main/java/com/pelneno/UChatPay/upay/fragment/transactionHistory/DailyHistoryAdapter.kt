/*
 * Shows transaction history records in a RecyclerView, with one expandable row per
 * DailyHistoryModel. onCreateViewHolder inflates the row layout. onBindViewHolder reformats the
 * record's datetime and colours and signs the amount from trans_type and status_id. It then picks
 * a title, an icon and a multi-line details text from trans_group_id, and for group 205 also from
 * the stored role id and trans_group_type. Each model carries its own details_container_opened
 * flag; tapping a row flips it, and makeOtherRowsCollapse closes every other row and refreshes the
 * whole list, so at most one row is expanded.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.utility.PrefManager

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class DailyHistoryAdapter(
    c: Context,
    modelDailies: ArrayList<DailyHistoryModel>
) :
    RecyclerView.Adapter<DailyHistoryViewHolder>() {
    /**
     * Both the context and the list are read with !! throughout, so if either is set to null,
     * later binds or getItemCount throw NullPointerException.
     */
    var c: Context? = c
    var modelDailies: ArrayList<DailyHistoryModel>? = modelDailies
    /**
     * Loaded once in init and shared by every row; onBindViewHolder starts one of the two on each
     * bound row's transHstLine view, so every full refresh replays a slide on all visible rows.
     */
    var slide_down: Animation?
    var slide_up: Animation?

    init {
        slide_down = AnimationUtils.loadAnimation(
            c,
            R.anim.slide_down_transaction_history
        )
        slide_up = AnimationUtils.loadAnimation(c, R.anim.slide_up_transaction_history)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DailyHistoryViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // lets the row's layout params be resolved against it.
        val view =
            LayoutInflater.from(c).inflate(
                R.layout.row_daily_transaction_history_new,
                parent,
                false
            )
        return DailyHistoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Reports the size of whichever list is current, so after notifyAdapter it counts the new
        // list.
        return modelDailies!!.size
    }

    override fun onBindViewHolder(
        holder: DailyHistoryViewHolder,
        position: Int
    ) {
        //Bind data
        var status: String
        var description: String
        var reference: String? = ""
        var reference_number: String?
        val trans_group_type: String?
        var dailyHistoryModel = modelDailies!![position]

        //Date Formatting
        val dateInString = dailyHistoryModel.datetime


        // The stored datetime has to match this pattern for parse to succeed; text it cannot parse
        // throws ParseException, which is not caught here, so binding that row fails.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        val date = dateFormatter.parse(dateInString)

        // Prints the parsed moment again with the numeric month turned into its three-letter
        // English name and the year dropped; the space comes before the comma, not after it.
        val dateFormatter2 = SimpleDateFormat("dd MMM ,HH:mm:ss", Locale.ENGLISH);
        var simpleDateInString = dateFormatter2.format(date)

        holder.itemView.findViewById<TextView>(R.id.transHstTvDate).setText(simpleDateInString)

        var trans_group_id: Int
        var trans_type: String

        // contentEquals is exact and case-sensitive, so only "Debit" takes the debit branch; every
        // other value, including "Credit", is shown in the success colour with no sign. For an
        // amount of 12.50, a credit shows "RM 12.50".
        trans_type = dailyHistoryModel.trans_type

        /*For all Amount*/
        if (trans_type.contentEquals("Debit")) {

            // Debit rows whose status_id is "65" or "66" are greyed out and lose the minus sign,
            // showing "RM 12.50"; a debit with any other status gets the default colour and shows
            // "- RM 12.50".
            if (dailyHistoryModel.status_id.equals("66") || dailyHistoryModel.status_id.equals("65")) {
                holder.itemView.findViewById<TextView>(R.id.transHstTvAmount)
                    .setTextColor(ContextCompat.getColor(c!!, R.color.greyDarkColor))
                holder.itemView.findViewById<TextView>(R.id.transHstTvAmount).setText("RM " + dailyHistoryModel.credit_or_debit_amount)
            } else {
                holder.itemView.findViewById<TextView>(R.id.transHstTvAmount)
                    .setTextColor(ContextCompat.getColor(c!!, R.color.transHstDefaultTxtColor))
                holder.itemView.findViewById<TextView>(R.id.transHstTvAmount).setText("- RM " + dailyHistoryModel.credit_or_debit_amount)
            }

        } else {
            holder.itemView.findViewById<TextView>(R.id.transHstTvAmount)
                .setTextColor(ContextCompat.getColor(c!!, R.color.transHstSuccessColor))
            holder.itemView.findViewById<TextView>(R.id.transHstTvAmount).setText("RM " + dailyHistoryModel.credit_or_debit_amount)
        }


        /*For all Type*/
        trans_type = dailyHistoryModel.trans_type
        val amount = dailyHistoryModel.credit_or_debit_amount
        // description starts as the model's own text; each branch below may replace it, and
        // whatever it holds after the when is written to transHstTvNameID as the details text.
        description = dailyHistoryModel.description
        reference = dailyHistoryModel.reference
        reference_number = dailyHistoryModel.reference_number
        val charges = dailyHistoryModel.charges
        val remark = dailyHistoryModel.remark
        val status_id = dailyHistoryModel.status_id
        status = dailyHistoryModel.status
        trans_group_id = dailyHistoryModel.trans_group_id
        trans_group_type = dailyHistoryModel.trans_group_type


        // Each branch sets the row title (transHstTvDescrp) and the logo, and most rebuild
        // description; a branch that leaves a view alone lets a recycled row keep whatever that
        // view showed last.
        when (trans_group_id) {
            //Top Up
            145 -> {
                val bank_name = dailyHistoryModel.bank_name
                val account_no_to = dailyHistoryModel.to_account_number
                val user_id = dailyHistoryModel.to_account_user_id

                holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText("Top Up")
                holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_top_up)

                // The title is fixed text, and the details are reduced to a single reference id
                // line.
                description = c!!.resources.getString(R.string.reference_id) + ": " + reference_number


            }
            //Withdrawal
            142 -> {
                val beneficiary_name = dailyHistoryModel.beneficiary_name
                val beneficiary_account_number = dailyHistoryModel.beneficiary_account_number
                val beneficiary_bank_name = dailyHistoryModel.beneficiary_bank_name
                val from_account_number = dailyHistoryModel.from_account_number
                val from_account_user_id = dailyHistoryModel.from_account_user_id
                val withdrawal_amount = dailyHistoryModel.withdrawal_amount

                holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_trans_withdrawal)
                // The row is titled with the beneficiary's bank name.
                holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText(beneficiary_bank_name)

                // Builds five lines: bank, account number, reference id, withdrawal amount and
                // processing fee; the last two are prefixed with "RM ", and the fee comes from
                // charges.
                description = "Bank: ${beneficiary_bank_name}\n" +
                        "Account No: ${beneficiary_account_number}" + "\n" + c!!.resources.getString(R.string.reference_id) + ": ${reference_number}" + "\n" + c!!.resources.getString(
                    R.string.withdrawal_amount
                ) + ": RM ${withdrawal_amount}" + "\n" + c!!.resources.getString(R.string.processing_fees) + ": RM ${charges}"

            }
            203 -> {

                val order_number = dailyHistoryModel.order_number
                val account_no = dailyHistoryModel.account_number
                val bill_number = dailyHistoryModel.bill_number
                val phone_no = dailyHistoryModel.phone_number
                val merchant_name = dailyHistoryModel.agency
                val reference_no = dailyHistoryModel.from_account_number
                val customer_uid = dailyHistoryModel.from_account_user_id

                holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_trans_transfer_to)
                // The title is the model's agency field, and the details are only the reference
                // id.
                holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText(merchant_name)

                description = c!!.resources.getString(R.string.reference_id) + ": " + reference_number

            }

            //Top Up
            204 -> {
                val order_number = dailyHistoryModel.order_number
                var phone_no = dailyHistoryModel.phone_number
                val merchant_name = dailyHistoryModel.agency
                var account_no = dailyHistoryModel.from_account_number
                val agent_id = dailyHistoryModel.account_number


                holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText("Top Up")
                holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_top_up)

                // The details put the agency name on the line above the reference id.
                description = merchant_name + "\n" + c!!.resources.getString(R.string.reference_id) + ": " + reference_number


            }

            //Pay Merchant
            205 -> {
                val merchant_name = dailyHistoryModel.merchant_name
                var merchant_uniquwId = dailyHistoryModel.upay_id
                var customer_uid = dailyHistoryModel.from_account_number
                var customer_name2 = dailyHistoryModel.from_account_user_id
                val reference_no = dailyHistoryModel.reference
                val account_holder = dailyHistoryModel.account_holder


                // When the stored role id equals "2" (ignoring case), the title and the details
                // label use merchant_name; for any other role they use upay_id. The subtype switch
                // below may still override the icon, the title and the details.
                if (PrefManager.getRoleId().equals("2", ignoreCase = true)) {
                    description = c!!.resources.getString(R.string.merchant_name) + ": " + merchant_name + "\n" + c!!.resources.getString(R.string.reference_id) + ": ${reference_number}"
                    holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText(merchant_name)
                } else {


                    description = c!!.resources.getString(R.string.uchat_id) + ": " + merchant_uniquwId + "\n" + c!!.resources.getString(R.string.reference_id) + ": ${reference_number}"
                    holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText(merchant_uniquwId)
                }

                // Matched exactly against trans_group_type; a null or unlisted value falls to
                // else, which only sets the scan-pay icon and keeps the title and details chosen
                // above.
                when (trans_group_type) {

                    "shopping" -> {
                        holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_shopping)
                        // Only the icon and the title change; the details keep the role-based text
                        // built above.
                        holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText("Shopping")
                    }
                    "bill_payment" -> {

                        holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_bills_history)
                        // The account number line is filled from the model's reference field, and
                        // the title goes back to merchant_name whatever the role.
                        description = c!!.resources.getString(R.string.account_number_str) + ": " + reference_no + "\n" + c!!.resources.getString(R.string.account_holder_name_bill) + ": ${account_holder}" + "\n" + c!!.resources.getString(
                            R.string.reference_id
                        ) + ": ${reference_number}"
                        holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText(merchant_name)

                    }
                    "charity" -> holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.inbox_charity)
                    "prepaid_payment" -> {
                        // The operator line shows merchant_name, and the title becomes the fixed
                        // word "Prepaid".
                        holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_prepaid_payment_inbox)
                        description = c!!.resources.getString(R.string.operator) + " : " + merchant_name + "\n" + c!!.resources.getString(R.string.reference_id) + " : " + reference_number
                        holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText("Prepaid")
                    }
                    else -> holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_trans_scan_pay)

                }
            }
            //Transfer, direction taken from the transaction type
            201 -> {
                val upay_id_share = dailyHistoryModel.upay_id
                val receiver_full_name_share = dailyHistoryModel.full_name
                val from_account_no = dailyHistoryModel.from_account_number
                val from_account_name = dailyHistoryModel.from_account_user_id
                val to_account_no = dailyHistoryModel.to_account_number
                val to_account_name = dailyHistoryModel.to_account_user_id
                // Cleared first, so a trans_type other than "Credit" or "Debit" ends with empty
                // details; in that case this branch sets neither the title nor the logo.
                description = ""


                // The comparison is exact. Both directions build the same three-line details
                // (upay_id, reference id, reference); only the "From: "/"To: " title prefix and
                // the icon differ.
                if (trans_type.equals("Credit")) {
                    holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText("From: " + upay_id_share)

                    description = c!!.resources.getString(R.string.uchat_id) + ": " + upay_id_share + "\n" +
                            c!!.resources.getString(R.string.reference_id) + ": " + reference_number + "\n" +
                            c!!.resources.getString(R.string.reference) + ": " + reference

                    holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_trans_transfer_from)

                } else if (trans_type.equals("Debit")) {
                    holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText("To: " + upay_id_share)

                    holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_trans_transfer_to)

                    description = c!!.resources.getString(R.string.uchat_id) + ": " + upay_id_share + "\n" +
                            c!!.resources.getString(R.string.reference_id) + ": " + reference_number + "\n" +
                            c!!.resources.getString(R.string.reference) + ": " + reference

                }

            }
            //Top Up
            202 -> {
                val bank_name_share = dailyHistoryModel.bank_name
                val account_no_share = dailyHistoryModel.to_account_number
                val user_id_share = dailyHistoryModel.to_account_user_id

                holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_top_up)

                holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText("Top Up")

                description = c!!.resources.getString(R.string.reference_id) + ": " + reference_number

            }
            //Referral
            926 -> {
                // The value of the try becomes description. The title is set first, so it shows
                // the model's own description, and the details then become the reference id; if
                // anything throws, the stack trace is printed and the details are empty.
                description = try {
                    holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText(description)
                    holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_referral_inbox)


                    c!!.resources.getString(R.string.reference_id) + ": $reference_number"

                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            }
            230 -> {
                // The title is set before description is replaced, so it shows the model's own
                // description while the details show the reference id.
                holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText(description)
                holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_trans_transfer_from)

                description = c!!.resources.getString(R.string.reference_id) + ": $reference_number"
            }
            244 -> {
                // Branches 244 and 260 keep the model's description for both the title and the
                // details.
                holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_trans_transfer_to)
                holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText(description)
            }
            260 -> {
                holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_trans_transfer_to)
                holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText(description)
            }
            else -> {

                // For unlisted group ids, the title shows the model's description, the logo is the
                // transfer-to icon and the details are the reference id; on an exception the
                // details fall back to empty.
                try {
                    holder.itemView.findViewById<TextView>(R.id.transHstTvDescrp).setText(description)
                    holder.itemView.findViewById<ImageView>(R.id.transHstLogo).setImageResource(R.drawable.ic_trans_transfer_to)

                    description = c!!.resources.getString(R.string.reference_id) + ": " + reference_number

                } catch (e: Exception) {
                    e.printStackTrace()
                    description = ""
                }
            }
        }


        //set Name or title
        holder.itemView.findViewById<TextView>(R.id.transHstTvNameID).setText(description)
        //Set Status
        holder.itemView.findViewById<TextView>(R.id.transHstTvStatus).setText(status)


        //Show or hide the details container according to the row state
        //container opened: show details
        if (dailyHistoryModel.details_container_opened!!) {
            // The flag is read with !!, so a model whose flag is null throws here. An open row
            // slides the line down, shows transHstClMore and switches to the up arrow.
            holder.itemView.findViewById<View>(R.id.transHstLine).startAnimation(slide_down)
            holder.itemView.findViewById<ConstraintLayout>(R.id.transHstClMore).setVisibility(View.VISIBLE)
            holder.itemView.findViewById<ImageView>(R.id.transHstIvDrop).setImageResource(R.drawable.ic_trans_up)
        }
        //container closed: hide details
        else {
            // A closed row slides the line up and shows the down arrow, and GONE makes the hidden
            // details take no layout space.
            holder.itemView.findViewById<View>(R.id.transHstLine).startAnimation(slide_up)
            holder.itemView.findViewById<ImageView>(R.id.transHstIvDrop).setImageResource(R.drawable.ic_trans_down)
            holder.itemView.findViewById<ConstraintLayout>(R.id.transHstClMore).setVisibility(View.GONE)
        }
        // The listener captures this model and the position at bind time; it flips the flag, then
        // leaves makeOtherRowsCollapse to apply the one-open-row rule and redraw.
        holder.itemView.findViewById<ConstraintLayout>(R.id.transHStMain).setOnClickListener(View.OnClickListener {
            dailyHistoryModel.details_container_opened = !dailyHistoryModel.details_container_opened!!
            makeOtherRowsCollapse(position, dailyHistoryModel.details_container_opened!!)
        })
    }


    /**
     * Keeps the caller's list as the data and redraws every row; expanded state comes from the
     * flags held in the new models.
     */
    fun notifyAdapter(modelDailies: ArrayList<DailyHistoryModel>) {
        this.modelDailies = modelDailies
        notifyDataSetChanged()
    }


    /**
     * Keeps at most one row expanded: every flag is cleared, then pos is reopened only if status
     * is true. With row 1 open, tapping row 3 passes true: the loop clears rows 1 and 3, then row
     * 3 is set again. Tapping row 3 once more passes false, leaving all rows closed.
     */
    fun makeOtherRowsCollapse(
        pos: Int,
        status: Boolean
    ) {
        for (i in 0 until modelDailies!!.size) {
            modelDailies!![i].details_container_opened = false
        }
        if (status) modelDailies!![pos].details_container_opened = true
        // A full refresh is needed because the row that was open before, wherever it is in the
        // list, must be rebound as closed; it also replays the slide animation on every visible
        // row.
        this.notifyDataSetChanged()
    }

}
