/*
 * Shows a bottom sheet with redeem text and confirm and cancel buttons for a voucher redemption.
 * newInstance stores the listener and text in companion fields and records the new instance as
 * owner. initView shows the text, and confirm closes the sheet and then calls the stored listener
 * with true. When the owning instance is destroyed, the listener is replaced by one that does
 * nothing, which drops the reference to the caller's listener.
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

class RedeemVoucherBottomDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    interface OnClickConfirmButton {
        fun onConfirmButtonClick(confirmed: Boolean)
    }

    lateinit var mView : View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.mView = inflater.inflate(R.layout.bottom_sheet_voucher_redeem, container, false)
        initView()
        return mView
    }

    fun initView() {

        val txt_amount = mView.findViewById<TextView>(R.id.txt_redeem_text)
        txt_amount.text = redeemText

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btn_confirm = mView.findViewById<ConstraintLayout>(R.id.btn_confirm)
        btn_confirm.setOnClickListener {
            dismiss()
            // This reads the companion field, so it calls whichever listener the latest
            // newInstance stored.
            onClickConfirmButton.onConfirmButtonClick(true)
        }

        val btn_cancel = mView.findViewById<ConstraintLayout>(R.id.constraintLayout25)
        btn_cancel.setOnClickListener {
            dismiss()
        }
    }

    companion object {

        /**
         * Unset until the first newInstance call, and reading it before then throws.
         */
        lateinit var onClickConfirmButton: OnClickConfirmButton
        var redeemText: String = ""
        /**
         * The instance most recently made by newInstance. Only this instance resets the listener
         * when destroyed.
         */
        private var owner: RedeemVoucherBottomDialogFragment? = null

        fun newInstance(onClickConfirmButton : OnClickConfirmButton, redeemText: String) : RedeemVoucherBottomDialogFragment {
            this.onClickConfirmButton = onClickConfirmButton
            this.redeemText = redeemText
            return RedeemVoucherBottomDialogFragment().also { owner = it }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onDestroy() {
        super.onDestroy()
        // An older sheet destroyed after a newer one was created leaves the newer sheet's listener
        // in place.
        if (owner === this) {
            owner = null
            onClickConfirmButton = object : OnClickConfirmButton {
                override fun onConfirmButtonClick(confirmed: Boolean) {}
            }
        }
    }

    override fun onClick(v: View?) {

    }

}
