/*
 * Shows account type details from the shared account JSON held by BaseActivity. When the view is
 * created, initData reads three strings from that JSON, then initUI puts the size in a label and
 * shows or hides the basic-account indicator. initData must run before initUI, because initUI
 * reads the lateinit strings that initData sets.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity

import org.json.JSONObject

class AccountTypeUBAFragment : Fragment() {
    lateinit var mView: View
    lateinit var uba_wallet_size_amount: TextView
    lateinit var wallet_size: String
    lateinit var uba_account_size: String
    lateinit var account_type: String
    lateinit var basic_indicator_text: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView =  inflater.inflate(R.layout.fragment_account_type_uba, container, false)
        initData()
        initUI()
        return mView
    }

    private fun initData() {
        // getString throws JSONException if any of the three keys is absent, which aborts view
        // creation.
        val jsonObj3 = JSONObject(BaseActivity.accountDetailsJSON)
        wallet_size = jsonObj3.getString("wallet_size")
        account_type = jsonObj3.getString("account_group_type")
        uba_account_size = jsonObj3.getString("uba_account_size")

    }

    private fun initUI() {
        basic_indicator_text = mView.findViewById(R.id.basic_indicator_text)
        uba_wallet_size_amount = mView.findViewById(R.id.uba_wallet_size_amount)

        uba_wallet_size_amount.setTextColor(resources.getColor(R.color.blueColor))
        // If wallet_size is empty, the label keeps its layout text.
        if (wallet_size.isNotEmpty()) {
            uba_wallet_size_amount.setText(uba_account_size)
        }
        if (account_type.isNotEmpty()) {
            // The match is exact and case-sensitive, so only "Basic" shows the indicator. An empty
            // type leaves the layout's visibility unchanged.
            if (account_type.equals("Basic")) {
                basic_indicator_text.setVisibility(View.VISIBLE)
            } else {
                basic_indicator_text.setVisibility(View.GONE)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }
}
