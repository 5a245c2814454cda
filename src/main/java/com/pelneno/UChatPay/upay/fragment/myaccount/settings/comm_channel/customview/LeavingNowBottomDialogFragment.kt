/*
 * Shows a bottom sheet that confirms leaving. btn_confirm only closes the sheet, while
 * constraintLayout25 closes it and reports true to the listener. The listener sits in the
 * companion object, and onAttach replaces it with the host, so the host must implement
 * OnClickLeavingNowButton.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.settings.comm_channel.customview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelneno.UChatPay.R

class LeavingNowBottomDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {
    lateinit var mView: View


    /**
     * These are shared by every instance. Each newInstance call replaces them, and onAttach sets the
     * listener again to the host activity, so a sheet the system restores reports to the live screen.
     */
    companion object {
        lateinit var onClickLeavingNowButton:OnClickLeavingNowButton
        lateinit var msg: String

        fun newInstance(OnClickTopUpButton:OnClickLeavingNowButton, msg: String): LeavingNowBottomDialogFragment {
            onClickLeavingNowButton=OnClickTopUpButton
            this.msg = msg
            return LeavingNowBottomDialogFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.bottom_sheet_leaving_now, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView.findViewById<ConstraintLayout>(R.id.btn_confirm).setOnClickListener {
            dismiss()
        }
        mView.findViewById<ConstraintLayout>(R.id.constraintLayout25).setOnClickListener {
            dismiss()
            // The sheet is dismissed before the listener runs, so the host acts after the dialog
            // has started closing.
            onClickLeavingNowButton.onLeavingNowButtonClick(true)
        }
    }

    override fun onAttach(context: Context) {
        // If the host context does not implement OnClickLeavingNowButton, this cast throws
        // ClassCastException while the fragment attaches.
        onClickLeavingNowButton = context as OnClickLeavingNowButton
        super.onAttach(context)
    }

    override fun onClick(v: View?) {

    }


    /**
     * This class only ever calls it with true.
     */
    interface OnClickLeavingNowButton {
        fun onLeavingNowButtonClick(leavingNowBtn:Boolean)
    }
}
