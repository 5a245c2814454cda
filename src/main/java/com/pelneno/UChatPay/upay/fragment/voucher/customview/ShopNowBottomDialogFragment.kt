/*
 * Shows a bottom sheet asking whether to shop at a voucher's merchant now, with its title and
 * message taken from a JSON string, and reports a confirm or later tap back to the caller.
 * newInstance puts both listeners and the JSON into companion fields, so they are shared by every
 * instance, and each call overwrites what earlier instances read. onCreateView then inflates the
 * layout and fills the text. onViewCreated wires the two buttons so each dismisses the sheet and
 * then calls its listener with true.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.customview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelneno.UChatPay.R

import org.json.JSONObject

class ShopNowBottomDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {


    interface OnClickConfirmButton {
        fun onConfirmButtonClick(isClicked: Boolean)
    }

    interface OnClickShopLaterButton {
        fun onShopLaterButtonClick(isClicked: Boolean)
    }

    lateinit var mView: View

    companion object {
        /**
         * Reading these lateinit listeners before newInstance has set them throws
         * UninitializedPropertyAccessException.
         */
        lateinit var onClickConfirmButton: OnClickConfirmButton
        lateinit var onClickShopLaterButton: OnClickShopLaterButton
        var jsonResult = ""

        fun newInstance(
            onClickConfirmButton: OnClickConfirmButton,
            onClickShopLaterButton: OnClickShopLaterButton,
            jsonResult: String,
        ): ShopNowBottomDialogFragment {
            this.onClickConfirmButton = onClickConfirmButton
            this.onClickShopLaterButton = onClickShopLaterButton
            this.jsonResult = jsonResult
            return ShopNowBottomDialogFragment()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        mView = inflater.inflate(R.layout.bottom_sheet_voucher_shop_now, container, false)
        initView()
        return mView
    }

    fun initView() {
        try {
            // A parse error or a missing key is caught below and only printed. If voucher_msg is
            // missing, the title is still set but the subtitle keeps its layout text.
            val jsonObject = JSONObject(jsonResult)

            mView.findViewById<TextView>(R.id.txt_title).apply {
                // For example, voucher_title "Cafe" gives "Shop at Cafe now? ", including the
                // trailing space.
                text = "Shop at ${jsonObject.getString("voucher_title")} now? "
            }

            mView.findViewById<TextView>(R.id.txt_sub_title).apply {
                text = jsonObject.getString("voucher_msg")

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mView.findViewById<ConstraintLayout>(R.id.btn_confirm).setOnClickListener {
            // The sheet is dismissed before the listener runs, so the listener sees it already
            // closing.
            dismiss()
            onClickConfirmButton.onConfirmButtonClick(true)
        }

        // This container acts as the shop-later button.
        mView.findViewById<ConstraintLayout>(R.id.constraintLayout25).setOnClickListener {
            dismiss()
            onClickShopLaterButton.onShopLaterButtonClick(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onClick(v: View?) {

    }


}
