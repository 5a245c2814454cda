/*
 * A bottom sheet that shows a title and a message and reports which of its two buttons was tapped.
 * newInstance stores the text and both callbacks in the companion, onCreateView inflates the
 * layout and fills in the text, and onViewCreated wires the buttons. Each button dismisses the
 * sheet first and then, if both callbacks are set, calls its own callback with true.
 */
package com.pelneno.UChatPay.upay.fragment.online_shopping.customview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelneno.UChatPay.R

class OnErrorBottomDialogWithResponseFragment : BottomSheetDialogFragment(),
    View.OnClickListener {

    lateinit var mView:View


    /**
     * These values live in the companion, so every instance shares them. Each newInstance call
     * overwrites them, and they are not kept in the fragment's arguments. The lateinit callbacks
     * are unset if a view is created before newInstance has run; a tap then only dismisses.
     */
    companion object {


        lateinit var onClickConfirmButton: OnErrorClickConfirmButton
        lateinit var onClickCancelButton: OnErrorClickCancelButton

        var mErrorMsg: String = ""
        var mTitleMsg: String = ""

        private fun callbacksReady(): Boolean =
            ::onClickConfirmButton.isInitialized && ::onClickCancelButton.isInitialized


        fun newInstance(
            title:String,
            error_msg:String,
            onClickConfirmButton:OnErrorClickConfirmButton,
            onClickCancelButton: OnErrorClickCancelButton
        ): OnErrorBottomDialogWithResponseFragment {
            this.mTitleMsg=title
            this.mErrorMsg = error_msg
            this.onClickConfirmButton=onClickConfirmButton
            this.onClickCancelButton=onClickCancelButton
            return OnErrorBottomDialogWithResponseFragment()

        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mView is assigned here and later read by initView and the button listeners, so initView
        // must run after this line.
        mView = inflater.inflate(R.layout.bottom_sheet_shopping_pay, container, false)
        initView()
        return mView
    }

    fun initView() {
        // An empty title falls back to "Zapp". The message is shown as given, even when it is
        // empty.
        if (mTitleMsg=="")
        {
            mView.findViewById<TextView>(R.id.txt_title).text="Zapp"

        }
        else{
            mView.findViewById<TextView>(R.id.txt_title).text=mTitleMsg

        }
        mView.findViewById<TextView>(R.id.txt_msg).text = mErrorMsg
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView.findViewById<ConstraintLayout>(R.id.btn_confirm)
            .setOnClickListener {
                // The sheet is dismissed before the callback runs. The callback fires only when
                // both callbacks are set, not just the confirm one.
                dismiss()
                if (callbacksReady()) onClickConfirmButton.onErrorConfirmButtonClick(true)
            }

        mView.findViewById<ConstraintLayout>(R.id.btn_close)
            .setOnClickListener {
                dismiss()
                if (callbacksReady()) onClickCancelButton.onErrorCancelButtonClick(true)
            }




    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }


    override fun onClick(v: View?) {

    }

    // this is the confirm button

    interface OnErrorClickConfirmButton {
        /**
         * The confirm button of this fragment always passes true.
         */
        fun onErrorConfirmButtonClick(value: Boolean)
    }

    // this is the close button

    interface OnErrorClickCancelButton {
        /**
         * Called with true after the close button has dismissed the sheet.
         */
        fun onErrorCancelButtonClick(value: Boolean)
    }


}
