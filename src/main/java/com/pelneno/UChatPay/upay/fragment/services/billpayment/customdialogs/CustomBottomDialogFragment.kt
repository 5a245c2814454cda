/*
 * Bottom sheet that shows a title, an optional message and two labels, and reports a yes or no
 * answer with one or two list positions to a listener. newInstance stores the texts and positions
 * in the companion object, so every instance shares them and the latest call wins. onCreateView
 * then inflates the layout and fills it through initView, and onViewCreated wires both tap targets
 * to the listener.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.customdialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelneno.UChatPay.R
import kotlinx.android.synthetic.main.bottom_sheet_custom_dialog.view.*

class CustomBottomDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    // Root of the inflated layout, set in onCreateView; initView and the click wiring read their
    // views through it, so neither may run before inflation.
    lateinit var mView: View

    // Receives the answer; only newInstance sets it.
    private lateinit var onClickConfirmButton: OnClickConfirmButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.bottom_sheet_custom_dialog, container, false)

        initView()

        return mView
    }

    fun initView() {

        mView.txt_amount.text = titleTxt

        // An empty message leaves the layout's own text in place instead of clearing it.
        if (!msgText.equals("")) {

            mView.textView171.text = msgText
        }
        if (_positiveBtnTxt.equals("")) {

        }

        // The label is written even when empty, so an empty argument shows a blank label.
        mView.textView173.text = _positiveBtnTxt

        if (_negativeBtnTxt.equals("")) {

        }

        mView.textView172.text = _negativeBtnTxt
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog the system recreates has no screen to report to, so it closes.
        if (!this::onClickConfirmButton.isInitialized) { dismissAllowingStateLoss(); return }

        // Confirm closes the sheet first and then reports true.
        mView.btn_confirm!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                dismiss()

                // -1, the default, means no parent position, so the two-argument overload is used;
                // e.g. swipedPosition 3 with parent 1 calls (true, 3, 1).
                if (_swipedParentPosition != -1) {

                    onClickConfirmButton.onConfirmButtonClick(true, _swipedPosition, _swipedParentPosition)
                } else {

                    onClickConfirmButton.onConfirmButtonClick(true, _swipedPosition)
                }
            }
        })

        // Tapping this area reports false with the same positions, then closes the sheet.
        mView.constraintLayout25.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (_swipedParentPosition != -1) {

                    onClickConfirmButton.onConfirmButtonClick(false, _swipedPosition, _swipedParentPosition)
                } else {

                    onClickConfirmButton.onConfirmButtonClick(false, _swipedPosition)
                }

                dismiss()
            }
        })
    }


    override fun onClick(v: View) {


    }

    companion object {

        val TAG: String = CustomBottomDialogFragment::class.java.simpleName!!
        private var titleTxt = ""
        private var msgText = ""
        private var _positiveBtnTxt = ""
        private var _negativeBtnTxt = ""
        /**
         * -1 marks an unset position; onViewCreated compares the parent one to -1 to pick the
         * overload.
         */
        var _swipedPosition = -1
        var _swipedParentPosition = -1

        /**
         * Builds the sheet and keeps the listener on the instance; the other arguments go into the
         * shared companion fields.
         */
        fun newInstance(onClickConfirmButton: OnClickConfirmButton,
                        title: String,
                        text: String = "",
                        positiveBtnTxt: String = "",
                        negativeBtnTxt: String = "",
                        swipedPosition: Int = -1,
                        swipedParentPosition: Int = -1) =
                CustomBottomDialogFragment().apply {

                    this.onClickConfirmButton = onClickConfirmButton

                    titleTxt = title

                    msgText = text

                    _positiveBtnTxt = positiveBtnTxt

                    _negativeBtnTxt = negativeBtnTxt

                    _swipedPosition = swipedPosition

                    _swipedParentPosition = swipedParentPosition
                }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }


    // Two overloads, so callers without a parent position get the shorter callback.
    interface OnClickConfirmButton {
        fun onConfirmButtonClick(confirmed: Boolean, swipedPosition: Int,swipedParentPosition: Int)
        fun onConfirmButtonClick(confirmed: Boolean, swipedPosition: Int)
    }
}
