/*
 * Shows a bottom sheet with an error title, a message and a single button that closes it.
 * newInstance writes the title and message into companion fields instead of arguments, and
 * onCreateView reads them through initView. So every instance shows what the most recent
 * newInstance call stored. Closing makes no callback to anyone.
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

class OnErrorBottomDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    interface OnErrorClickConfirmButton {
        fun onErrorConfirmButtonClick(confirmed: Boolean)
    }

    lateinit var mView : View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.mView = inflater.inflate(R.layout.bottom_sheet_voucher_error, container, false)
        initView()
        return mView
    }

    fun initView() {

        // An empty title falls back to a fixed default title.
        if(mTitleMsg.equals("")){
            mView.findViewById<TextView>(R.id.txt_title).apply {
                text = "Zapp"
            }
        }
        else{
            mView.findViewById<TextView>(R.id.txt_title).apply {
                text = mTitleMsg
            }
        }

        mView.findViewById<TextView>(R.id.txt_msg).apply {
            text = mErrorMsg
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btn_confirm = mView.findViewById<ConstraintLayout>(R.id.btn_confirm)
        btn_confirm.setOnClickListener {
            dismiss()
        }
    }

    companion object {

        /**
         * These are shared by all instances. A sheet recreated by the system shows the last values
         * set, which may belong to another call.
         */
        var mErrorMsg: String = ""
        var mTitleMsg: String = ""

        fun newInstance(title: String, error_msg: String) : OnErrorBottomDialogFragment {
            this.mTitleMsg = title
            this.mErrorMsg = error_msg
            return OnErrorBottomDialogFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onClick(v: View?) {

    }

}
