/*
 * Shows a screen whose only action is a done button that closes the hosting activity. onCreateView
 * inflates the layout and then binds the button, with the fragment itself acting as the click
 * listener.
 */
package com.pelneno.UChatPay.chat.fragment.forgotpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R

class ForgotPasswordSecondFragmentView : Fragment(), View.OnClickListener{

    /**
     * ********************************************************************************************
     * Variable
     * *********************************************************************************************
     */

    lateinit var  mView : View
    lateinit var  btnDone : Button

    /**
     * ********************************************************************************************
     * Fragment onCreateView
     * *********************************************************************************************
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view. mView
        // must be assigned before initView runs, since initView looks up the button in it.
        mView = inflater.inflate(R.layout.fragment_forgot_password_second_fragment_view, container, false)
        initView()
        return mView
    }

    /**
     * ********************************************************************************************
     * Component Initialize
     * *********************************************************************************************
     */
    fun initView(){

        //Button
        btnDone = mView.findViewById(R.id.bnt_done);

        //Button ClickListener
        btnDone.setOnClickListener(this);

    }

    override fun onClick(v: View?) {


        // The listener is registered only on the done button, so v is never null here, and any
        // other id is ignored.
        when (v!!.getId()) {

            R.id.bnt_done -> {

                // This finishes the whole host activity rather than popping the fragment.
                // activity!! throws if the fragment is no longer attached when the click arrives.
                activity!!.finish();

            }

        }
    }

}
