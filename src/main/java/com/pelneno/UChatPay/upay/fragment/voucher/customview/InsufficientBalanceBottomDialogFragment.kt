/*
 * Shows a bottom sheet that tells the user the balance is too low, with a message from the caller
 * and a top-up button. newInstance stores the message in the arguments and the caller as the
 * target fragment. onViewCreated reads the message back and wires the buttons. The top-up button
 * closes the sheet and calls the target's onTopupButtonClick with true, while cancel only closes
 * it.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.customview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelneno.UChatPay.R

class InsufficientBalanceBottomDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    lateinit var mView : View

    /**
     * Implemented by the caller fragment, and called only with true.
     */
    interface OnClickTopUpButton {
        fun onTopupButtonClick(confirmed: Boolean)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.mView = inflater.inflate(R.layout.bottom_sheet_voucher_balance_error, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val txt_msg = mView.findViewById<TextView>(R.id.txt_msg)
        // requireArguments throws if the sheet has no arguments, which newInstance always sets.
        txt_msg.text = requireArguments().getString("msg")

        val btn_confirm = mView.findViewById<ConstraintLayout>(R.id.btn_confirm)
        btn_confirm.setOnClickListener {
            // The sheet closes first and the target is notified after. The target must implement
            // OnClickTopUpButton, or the cast throws.
            dismiss()
            (targetFragment as OnClickTopUpButton).onTopupButtonClick(true)
        }

        val btn_cancel = mView.findViewById<ConstraintLayout>(R.id.constraintLayout25)
        btn_cancel.setOnClickListener {
            dismiss()
        }
    }

    companion object {

        /**
         * The message goes in the arguments and the listener, a fragment, is the target fragment,
         * so a sheet that the system restores without this call still has them.
         */
        fun newInstance(OnClickTopUpButton : OnClickTopUpButton, msg: String) : InsufficientBalanceBottomDialogFragment {
            val fragment = InsufficientBalanceBottomDialogFragment()
            fragment.arguments = Bundle().apply { putString("msg", msg) }
            // As in the payment sheet, the listener has to be a Fragment for this cast to succeed.
            fragment.setTargetFragment(OnClickTopUpButton as Fragment, 0)
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onClick(v: View?) {

    }
}
