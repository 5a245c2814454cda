/*
 * Shows a bottom sheet that asks the user to confirm a voucher payment of a given amount, with an
 * optional message. newInstance puts the amount and message in the arguments and records the
 * caller as the target fragment. onCreateView inflates the layout and fills the texts from those
 * arguments, and onViewCreated wires the two buttons. Confirm closes the sheet and calls the
 * target's onConfirmButtonClick with true, while cancel only closes it, so the caller gets no call
 * on cancel.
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

class ActionBottomDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Implemented by the fragment passed to newInstance, and called only with true, from the
     * confirm button.
     */
    interface OnClickConfirmButton {
        fun onConfirmButtonClick(confirmed: Boolean)
    }

    lateinit var mView : View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.mView = inflater.inflate(R.layout.bottom_sheet_voucher_pay, container, false)
        initView()
        return mView
    }

    fun initView() {

        val txt_amount = mView.findViewById<TextView>(R.id.txt_amount)
        // If the amount is missing, the text reads RM null, because the string template prints a
        // null string as it is.
        txt_amount.text = "RM ${requireArguments().getString("amount")}"

        // An empty or missing message leaves the layout's own text in place.
        val msgText = requireArguments().getString("text", "")
        if(!msgText.equals("")){
            val txtMsg = mView.findViewById<TextView>(R.id.textView171)
            txtMsg.text = msgText
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btn_confirm = mView.findViewById<ConstraintLayout>(R.id.btn_confirm)
        btn_confirm.setOnClickListener {
            // The sheet closes first and the target is told after. A target that does not
            // implement OnClickConfirmButton makes this cast throw.
            dismiss()
            (targetFragment as OnClickConfirmButton).onConfirmButtonClick(true)
        }

        val btn_cancel = mView.findViewById<ConstraintLayout>(R.id.constraintLayout25)
        btn_cancel.setOnClickListener {
            dismiss()
        }
    }

    companion object {

        /**
         * The amount and message go in the arguments and the listener, a fragment, is the target
         * fragment, so a sheet that the system restores without this call still has them.
         */
        fun newInstance(onClickConfirmButton : OnClickConfirmButton, amount: String, text: String = "") : ActionBottomDialogFragment {
            val fragment = ActionBottomDialogFragment()
            fragment.arguments = Bundle().apply { putString("amount", amount); putString("text", text) }
            // The listener must be a Fragment, or this cast throws.
            fragment.setTargetFragment(onClickConfirmButton as Fragment, 0)
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onClick(v: View?) {

    }

}
