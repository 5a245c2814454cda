/*
 * Shows the result of a finished gold-coin redemption. When the view is created, it binds the
 * labels and the right-hand button. It fills them from a JSON response only when
 * BaseActivity.checkUpoint equals "SUCCESS", ignoring case; that response and a thumbnail string
 * come from the fragment arguments. The right-hand button closes the host activity and opens
 * UpointBaseActivity on its main fragment.
 */
package com.pelneno.UChatPay.upay.fragment.upoint

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

class UpointRedeemDoneFragment : Fragment(), View.OnClickListener {


        lateinit var mView: View

        lateinit var txtProductName: TextView
        lateinit var txtUpoint: TextView
        lateinit var txtDate: TextView
        lateinit var txtReferance: TextView
        lateinit var txtAmount: TextView
        lateinit var txtDone: Button

        /**
         * The response JSON and thumbnail stay at these empty defaults unless the arguments supply
         * them.
         */
        var mResultString: String = ""
        var mImageThumb: String = ""

        override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
            mView = inflater.inflate(R.layout.fragment_upoint_redeem_done_new, container, false);
            initView()
            return mView
        }

        fun initView() {
            txtProductName = mView.findViewById(R.id.txt_point_title)
            txtDate = mView.findViewById(R.id.txt_date_time)
            txtReferance = mView.findViewById(R.id.txt_reference_id)
            txtAmount = mView.findViewById(R.id.txt_amount)
            txtUpoint = mView.findViewById(R.id.txt_confirm)
            txtDone = mView.findViewById(R.id.btn_right)

            txtDone.setOnClickListener(this)


            // The true argument makes the match case-insensitive, so "success" also passes.
            if (BaseActivity.checkUpoint.equals("SUCCESS", true)) {
                if (getArguments() != null) {
                    // The !! throws NullPointerException if the key is absent. This runs outside
                    // checkResult's try, so it is not caught.
                    mResultString = arguments?.getString(AppConstants.KEY_UPOINT)!!
                    mImageThumb = arguments?.getString(AppConstants.KEY_PRODUCT_Thumb_IMAGES)!!
                }
                checkResult()
            }
        }

        fun checkResult() {
            try {
                // Fields are read top to bottom. The first missing key or bad value throws into
                // the empty catch, so labels before it keep their new text and labels after it
                // keep their layout text.
                val obj = JSONObject(mResultString)
                val reference_number = obj.getString("reference_number")

                txtReferance.text = "Ref ID : " + reference_number
                // Throws if the "state" object is missing, which skips the remaining fields
                obj.getJSONObject("state")

                val product = obj.getJSONObject("product")

                val productname = product.getString("name")
                txtProductName.text = productname
                val productgold = product.getString("gold_coins")
                txtAmount.text = productgold + " Gold Coins"

                val formatter2 = DecimalFormat("#,###,###")
                val productupoint = obj.getString("balance_gold_coins")
                val num = formatter2.format(productupoint.toDouble())
                txtUpoint.text = "$num Gold Coins"
                // The same updated_at value feeds both the date and the time, so the label reads
                // "dd MMM yyyy, HH:mm:ss".
                val createddate = obj.getString("updated_at")
                val date2 = modifyDateLayout(createddate)
                val time = obj.getString("updated_at")
                val date3 = gettime(time)
                txtDate.text = "$date2, $date3"

            } catch (e: Exception) {

            }
        }

        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_right -> {
                    // The activity is finished before the new one starts. Because the activity is
                    // still alive until it is destroyed, startActivity works, and the redeem
                    // screen is dropped from the back stack.
                    requireActivity().finish()
                    requireActivity().startActivity(
                            Intent(getActivity(), UpointBaseActivity::class.java)
                                    .putExtra(
                                            AppConstants.KEY_FRAGMENT,
                                            AppConstants.UPOINT_MAIN_FRAGMENT
                                    )
                    )

                }
                R.id.img_back -> {
                    requireActivity()
                            .finish()
                }
                R.id.txt_done -> {
                    requireActivity()
                        .finish()
                }
            }
        }

        /**
         * Both formats use the default locale and time zone, so the month abbreviation from "MMM"
         * follows the device language. Input that does not match the pattern throws
         * ParseException.
         */
        private fun modifyDateLayout(inputDate: String): String {
            val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val df_output = SimpleDateFormat("dd MMM yyyy")
            val date: Date? = df_input.parse(inputDate)
            return df_output.format(date)
        }
        /**
         * Gives the four-digit year of a "yyyy-MM-dd HH:mm:ss" timestamp.
         */
        private fun getYear(inputDate: String): String {
            val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val df_output = SimpleDateFormat("yyyy")
            val date: Date? = df_input.parse(inputDate)
            return df_output.format(date)
        }
        /**
         * Gives the time part in 24-hour form, so a parsed "... 14:05:09" yields "14:05:09".
         */
        private fun gettime(inputDate: String): String {
            val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val df_output = SimpleDateFormat("HH:mm:ss")
            val date: Date? = df_input.parse(inputDate)
            return df_output.format(date)
        }

    }
