package com.pelneno.UChatPay.upay.fragment.voucher.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.voucher.VoucherMenuFragmentView
import com.squareup.picasso.Picasso

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList

import org.json.JSONObject

/**
 * Adapter whose entries are JSON strings; each bind parses one entry and fills a voucher history
 * row with status, amounts, logo and a click listener.
 */
class VoucherHIstoryListAdapter(
	private val data: ArrayList<String>,
	private val onClickVoucherHistoryList: OnClickVoucherHistoryList
) : RecyclerView.Adapter<VoucherHIstoryListAdapter.ViewHolder>() {
	/**
	 * Set in onCreateViewHolder and read in onBindViewHolder for drawables, colours and
	 * dimensions, so binding depends on a holder having been created first; a null here makes the
	 * !! calls throw, which the catch below absorbs.
	 */
	var c: Context? = null
	private var itemHeight = 0
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val view = LayoutInflater.from(parent.context)
			.inflate(R.layout.item_list_of_voucher_history, parent, false)
		c = parent.context
		return ViewHolder(view, onClickVoucherHistoryList)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		try {
			// Any missing key read with getInt or getString throws, and the catch skips the rest
			// of the bind, so a recycled holder keeps its previous row's text, styling and
			// listener.
			val jsonObject = JSONObject(data[position])
			var status: String = ""
			// The code is compared with three constants; both expired codes get the same grey
			// styling and text, while an unmatched code leaves status empty and the earlier
			// background and colour in place.
			if (jsonObject.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type_redeemed) {
				status = VoucherMenuFragmentView.voucher_type_redeemed_text
				holder.txtStatus.background = c?.getDrawable(R.drawable.button_round_green_history)
				holder.txtStatus.setTextColor(c?.getColor(R.color.white)!!)
				val dateTime: String = jsonObject.optString("redeemeddate")
			} else if (jsonObject.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type_expired) {
				status = VoucherMenuFragmentView.voucher_type_expired_text
				holder.txtStatus.background = c?.getDrawable(R.drawable.button_round_grey_history)
				holder.txtStatus.setTextColor(c?.getColor(R.color.inactive_grey_color)!!)
				val dateTime: String = jsonObject.getString("expireddate")
			}else if (jsonObject.getInt("is_expired_redeem") == VoucherMenuFragmentView.voucher_type__actual_expired) {
				status = VoucherMenuFragmentView.voucher_type_expired_text
				holder.txtStatus.background = c?.getDrawable(R.drawable.button_round_grey_history)
				holder.txtStatus.setTextColor(c?.getColor(R.color.inactive_grey_color)!!)
				val dateTime: String = jsonObject.getString("expireddate")
			}
			// Applied after the background, since assigning a background drawable can change the
			// view's padding; the same 5sdp value is used on all four sides.
			holder.txtStatus.setPadding(c?.resources?.getDimension(R.dimen._5sdp)!!.toInt(), c?.resources?.getDimension(R.dimen._5sdp)!!.toInt(), c?.resources?.getDimension(R.dimen._5sdp)!!.toInt(), c?.resources?.getDimension(R.dimen._5sdp)!!.toInt())

			holder.txtCategoryName.setText(jsonObject.getString("campaignName"))
			holder.txtStatus.setText(status)
			// The amount is shown after "RM ", so "12.50" appears as "RM 12.50"; the percentage
			// gets a trailing "%".
			holder.txtDiscountAmount.setText("RM "+jsonObject.getString("discounted_amount"))
			holder.txtActualAmount.setText(jsonObject.getString("actual_amount"))
			holder.txtDiscountPercentage.setText(jsonObject.getString("discount_percentage")+"%")
			// Picasso fetches the logo from the given location and sets it into the image view
			// when it is ready, not during this call.
			Picasso.get().load(jsonObject.getString("logo"))
				.into(holder.imgCompanyLogo)
			// Only reached when every earlier read succeeded, so the listener is replaced only for
			// rows that bound fully.
			holder.bind(position, onClickVoucherHistoryList)
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

	override fun getItemCount(): Int {
		return data.size
	}

	interface OnClickVoucherHistoryList {
		fun onVoucherHistoryListClick(conditions: Boolean, position: Int,)
	}

	class ViewHolder(itemView: View, onClickVoucherHistoryList: OnClickVoucherHistoryList) :
		RecyclerView.ViewHolder(itemView) {

		val txtCategoryName = itemView.findViewById<View>(R.id.txt_title_category) as TextView
		val txtStatus = itemView.findViewById<View>(R.id.txt_redeem_status) as TextView
		val txtDiscountAmount = itemView.findViewById<View>(R.id.txt_discount_amount) as TextView
		val txtActualAmount = itemView.findViewById<View>(R.id.txt_actual_amount) as TextView
		val txtDiscountPercentage = itemView.findViewById<View>(R.id.txt_discount_percentage) as TextView
		val imgCompanyLogo=itemView.findViewById<View>(R.id.img_profile_icon) as ImageView
		fun bind(
			position: Int,
			onContactRemoveClick: OnClickVoucherHistoryList,

			) {
			// The position is captured at bind time, and each bind replaces the listener, so a
			// reused holder reports its newest position; the flag passed is always true.
			itemView.setOnClickListener { v ->

				onContactRemoveClick.onVoucherHistoryListClick(true, position,)
			}
		}

		fun setOverlayColor(rainbowColor: Int) {

		}

	}

	/**
	 * Parses the "yyyy-MM-dd HH:mm:ss" pattern and reformats it as day, short month name and year;
	 * any failure is printed and gives an empty string, so the declared ParseException never
	 * escapes.
	 */
	@Throws(ParseException::class)
	private fun modifyDateLayout(inputDate: String): String {

		try {

			val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
			val outputDate = SimpleDateFormat("dd MMM yyyy").format(parsed)

			return outputDate
		} catch (e: Exception) {
			e.printStackTrace()

		}

		return ""
	}
	/**
	 * Has no try block, so a parse failure propagates to the caller as ParseException.
	 */
	@Throws(ParseException::class)
	private fun getYear(inputDate: String): String {


		val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
		val outputDate = SimpleDateFormat("yyyy").format(parsed)

		return outputDate


	}

	/**
	 * Outputs a 12-hour clock time with an am/pm marker, falling back to an empty string on
	 * failure like modifyDateLayout.
	 */
	@Throws(ParseException::class)
	private fun gettime(inputDate: String ): String {
		try {
			val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)


			val outputDate = SimpleDateFormat("h:mm aa").format(parsed).toString()

			return outputDate

		} catch (e:Exception){
			e.printStackTrace()
		}
		return ""
	}
}
