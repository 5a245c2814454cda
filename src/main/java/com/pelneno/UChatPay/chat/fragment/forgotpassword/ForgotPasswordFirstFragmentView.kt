/*
 * Collects an email address for a password reset, checks it locally with a regex and sends it to a
 * web service through ForgotPasswordFragmentModel, which reports back through the ServiceCallBack
 * methods. onCreateView inflates the layout, creates the model and then calls initView, which
 * binds the views, adds the text watcher, wires the Next button and asks for the keyboard. Tapping
 * Next hides the keyboard, runs isValid and, only if that passes, sends the request tagged
 * API_FORGOT_PASSWORD. Each callback ignores other API numbers; a success string opens a
 * full-screen dialog whose button closes the host activity, and any other outcome sets the button
 * listener again so the user can retry.
 */
package com.pelneno.UChatPay.chat.fragment.forgotpassword

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.net.ServiceCallBack

class ForgotPasswordFirstFragmentView:Fragment(),ServiceCallBack {
    lateinit var mView: View
    var mContext: Context? = null

    lateinit var forgotPasswordFragmentModel: ForgotPasswordFragmentModel
    lateinit var txt_email: EditText
    lateinit var bnt_next: Button
    lateinit var txt_email_err: TextView

    private var isClick = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false so the container only supplies layout params; the fragment returns
        // the view and the framework adds it.
        mView = inflater.inflate(
            R.layout.fragment_forgot_password_phone_fragment_view1,
            container,
            false
        )
        // A new model is created each time the view is created.
        forgotPasswordFragmentModel = ForgotPasswordFragmentModel()
        initView()

        return mView
    }

    /**
     * Must run after mView is inflated, because every lateinit view field is bound here from
     * mView.
     */
    fun initView() {
        txt_email = mView.findViewById(R.id.txt_email)
        bnt_next = mView.findViewById(R.id.bnt_next)
        txt_email_err = mView.findViewById(R.id.txt_email_err)
        // The button starts enabled; input is checked on tap instead of by disabling the button.
        bnt_next.isEnabled = true
        BaseActivityChat.phoneUtil = PhoneNumberUtil.getInstance()
        txt_email.requestFocus()
        txt_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Reads the field itself rather than s; once any text is present it hides the error
            // and puts back the black border that isValid swaps out on failure.
            override fun afterTextChanged(s: Editable?) {
                if (txt_email.text.length > 0) {
                    txt_email_err.text = ""
                    txt_email_err.visibility = View.GONE

                    val view = requireView().findViewById<ConstraintLayout>(R.id.fgtpassClEmail)
                    view.background = ContextCompat.getDrawable(
                        mView.context,
                        R.drawable.button_round_with_border_black
                    )
                }
            }
        })

        setListeners()
        showKeyboard()
    }

    fun showKeyboard() {
        requireActivity().window
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    fun hideKeyboard() {
        requireActivity().window
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    private fun setListeners() {
        bnt_next.setOnClickListener(nextClickListener())
    }

    /**
     * Returns a fresh listener each time, which the callbacks use to set the button's listener
     * again after a failed request.
     */
    private fun nextClickListener():View.OnClickListener{
        return View.OnClickListener {
            // The keyboard is hidden before validation, so it stays hidden even when the input is
            // rejected.
            hideKeyboard()
            if (isValid()) {
                // The request sends the same trimmed text that the regex tested.
                forgotPasswordFragmentModel.callFrgotPasswordWebservice(
                    requireActivity(),
                    this@ForgotPasswordFirstFragmentView,
                    txt_email.text.toString().trim { it <= ' ' },
                    ServiceCallBack.API_FORGOT_PASSWORD
                )
            }
        }
    }

    fun isValid():Boolean{
        val isValid:Boolean

        // This test uses the untrimmed text, so an input of "   " gets past it, trims to "" in the
        // regex check and shows "Invalid email address" rather than the empty-field message.
        if (txt_email.text.toString() != ""){
            if (checkEmail(txt_email.text.toString().trim { it <= ' ' })) {
                isValid = true
                txt_email_err.visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.fgtpassClEmail).background =
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.button_round_with_border_black
                    )
            } else {
                isValid = false
                txt_email_err.visibility = View.VISIBLE
                txt_email.setHintTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.fgtpassErrTxtColor
                    )
                )
                // Clearing the field fires afterTextChanged with length 0, so the watcher leaves
                // the error message visible and the hint shows in the error colour.
                txt_email.setText("")
                requireView().findViewById<ConstraintLayout>(R.id.fgtpassClEmail).background =
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.button_round_with_border
                    )
                txt_email_err.text = "Invalid email address"
            }
        }else{
            isValid = false
            txt_email_err.visibility = View.VISIBLE
            txt_email_err.text = "Email address cannot be empty"
            requireView().findViewById<ConstraintLayout>(R.id.fgtpassClEmail).background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.button_round_with_border)
            txt_email.setHintTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.fgtpassErrTxtColor
                )
            )
        }

        return isValid
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * The result is compared with the success string resource; any other value, including a
     * non-String result, takes the retry branch.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_FORGOT_PASSWORD){
            if (result == requireActivity().resources.getString(R.string.success)) {
                displayDialog()
            } else {
                bnt_next.setOnClickListener(nextClickListener())
            }
        }
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_FORGOT_PASSWORD){
            bnt_next.setOnClickListener(nextClickListener())
            if (errorMessage == requireActivity().resources.getString(R.string.error_api)) {
            }
        }
    }

    override fun onError(errorMessage: String, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_FORGOT_PASSWORD){
            bnt_next.setOnClickListener(nextClickListener())
            if (errorMessage == requireActivity().resources.getString(R.string.error_api)) {

            }
        }
    }

    /**
     * Reuses a shared success layout, showing the logo and hiding the circle and tick images so it
     * reads as an email-sent notice.
     */
    fun displayDialog(){
        val dialog = Dialog(requireActivity())
        dialog!!.setContentView(R.layout.success_dialog)
        // A transparent window background with MATCH_PARENT size lets the layout fill the whole
        // screen.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        val clMain = dialog.findViewById<ConstraintLayout>(R.id.dialogMain)
        val cont = dialog.findViewById<Button>(R.id.succesDoneBtn)
        val tvStatus = dialog.findViewById<TextView>(R.id.successTvStatus)
        val logo = dialog.findViewById<ImageView>(R.id.ivZappLogo)
        val memberShipCardPic = dialog.findViewById<ImageView>(R.id.ivCircleBackground)
        val star = dialog.findViewById<ImageView>(R.id.ivWhiteTick)
        val tvSuccessMessage = dialog.findViewById<TextView>(R.id.successMessage)

        // Removing the root background leaves only the transparent window behind the content.
        clMain.background = null
        tvStatus.text = "Check Your Email"
        tvSuccessMessage.text =
            "We have sent you the reset link to reset your password. You’’ll be Zapping again in no time!"

        logo.visibility = View.VISIBLE
        logo.setImageResource(R.drawable.zapp_johnny_plane)
        memberShipCardPic.visibility = View.GONE
        star.visibility = View.GONE
        // Done dismisses the dialog and finishes the host activity, leaving the forgot-password
        // screen altogether.
        cont.setOnClickListener {
            dialog.dismiss()
            requireActivity().finish()
        }
        dialog.show()
    }

    private fun checkEmail(email: String): Boolean {
        return Regex("^[\\w-\\+]+(\\.[\\w-\\+]+)*@[\\w-]+(\\.[\\w-]+)*(\\.[a-z]{2,})$").matches(email)
    }
}
