/*
 * Shows the user's account tier and upgrade progress on a profile screen, using the shared
 * account-details JSON kept on BaseActivity. onCreateView inflates the layout and then calls
 * initData before initUI, because initUI reads the strings and status that initData fills.
 * initData also writes the raw upgrade status back to BaseActivity.upgradeStatusType. initUI
 * decides which of the premium label, status indicator and upgrade button are visible, and the
 * button opens PostMainActivity with the upgrade fragment requested.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONObject

class AccountTypeUPAFragment : Fragment() {

    lateinit var mView: View
    lateinit var premium__indicator_text: TextView
    lateinit var my_acount_indicatior: TextView
    lateinit var upa_wallet_size_amount: TextView
    lateinit var upa_upgrade_buttn: Button
    lateinit var account_type: String
    lateinit var upa_account_size: String
    lateinit var wallet_size: String
    /**
     * Parsed upgrade_status_id; stays 0 when that value is not a whole number.
     */
    var mUpgradeStatus: Int = 0

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                     savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_account_type_upa, container, false)

        // This order matters: the lateinit strings are only set in initData, so calling initUI
        // first would throw UninitializedPropertyAccessException.
        initData()
        initUI()
        return mView
    }

    private fun initUI() {

        premium__indicator_text=mView.findViewById(R.id.premium_indicator_text)
        my_acount_indicatior=mView.findViewById(R.id.my_acount_indicatior)
        upa_wallet_size_amount=mView.findViewById(R.id.upa_wallet_size_amount)
        upa_upgrade_buttn=mView.findViewById(R.id.upa_upgrade_buttn)

        // If wallet_size is empty, the amount label keeps its layout text; otherwise it shows
        // upa_account_size.
        if(wallet_size.length != 0){
            upa_wallet_size_amount.text = upa_account_size
        }

        // If the account type is empty, all three views keep the visibility set in the layout.
        if(account_type.length != 0){

            // Exact, case-sensitive match: "basic" or any other non-empty value goes to the else
            // branch below. Here the premium label is always hidden. Pending and Disable statuses
            // show only the indicator. Active, Failed and any unmatched status show the button,
            // and Failed also relabels it.
            if(account_type == "Basic"){
                if (mUpgradeStatus == BaseActivity.ActiveStatus) {
                    premium__indicator_text.visibility = View.GONE
                    upa_upgrade_buttn.visibility = View.VISIBLE
                    my_acount_indicatior.visibility = View.GONE
                } else if (mUpgradeStatus == BaseActivity.PendingStatus) {
                    premium__indicator_text.visibility = View.GONE
                    upa_upgrade_buttn.visibility = View.GONE
                    my_acount_indicatior.visibility = View.VISIBLE
                } else if (mUpgradeStatus == BaseActivity.FailedStatus) {
                    premium__indicator_text.visibility = View.GONE
                    upa_upgrade_buttn.visibility = View.VISIBLE
                    upa_upgrade_buttn.text ="RESUBMIT FOR FREE"
                    my_acount_indicatior.visibility = View.GONE
                }else if (mUpgradeStatus == BaseActivity.DisableStatus) {
                    premium__indicator_text.visibility = View.GONE
                    upa_upgrade_buttn.visibility = View.GONE
                    my_acount_indicatior.visibility = View.VISIBLE
                } else {
                    premium__indicator_text.visibility = View.GONE
                    upa_upgrade_buttn.visibility = View.VISIBLE
                    my_acount_indicatior.visibility = View.GONE
                }
            }else{
                // For non-Basic accounts, the premium label and indicator are always shown, and
                // the button appears only for FailedStatus.
                if (mUpgradeStatus == BaseActivity.PendingStatus) {
                    premium__indicator_text.visibility = View.VISIBLE
                    upa_upgrade_buttn.visibility = View.GONE
                    my_acount_indicatior.visibility = View.VISIBLE
                } else if (mUpgradeStatus == BaseActivity.CompleteStatus) {
                    premium__indicator_text.visibility = View.VISIBLE
                    upa_upgrade_buttn.visibility = View.GONE
                    my_acount_indicatior.visibility = View.VISIBLE
                } else if (mUpgradeStatus == BaseActivity.FailedStatus) {
                    premium__indicator_text.visibility = View.VISIBLE
                    upa_upgrade_buttn.visibility = View.VISIBLE
                    upa_upgrade_buttn.text ="RESUBMIT FOR FREE"
                    my_acount_indicatior.visibility = View.VISIBLE
                } else {
                    premium__indicator_text.visibility = View.VISIBLE
                    upa_upgrade_buttn.visibility = View.GONE
                    my_acount_indicatior.visibility = View.VISIBLE
                }
            }

        }

        // The extra tells PostMainActivity which fragment to open; this fragment does not wait for
        // a result.
        upa_upgrade_buttn.setOnClickListener {
            startActivity(Intent(activity, PostMainActivity::class.java).
                    putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UPGRADE_FRAGMENT))
        }
    }

    private fun initData() {

       // The JSONObject constructor and getString throw JSONException on malformed text or a
       // missing key, and nothing here catches it, so view creation fails.
       val json: JSONObject? = JSONObject(BaseActivity.accountDetailsJSON)
        wallet_size = json!!.getString("wallet_size")
        account_type = json.getString("account_group_type")
        upa_account_size = json.getString("upa_account_size")
        BaseActivity.upgradeStatusType = json.getString("upgrade_status_id")

        // For example, "3" becomes 3, but "" or "abc" throws NumberFormatException, and the status
        // falls back to 0.
        try {
            mUpgradeStatus = BaseActivity.upgradeStatusType.toInt()
        } catch (e: Exception) {
            mUpgradeStatus = 0
            e.printStackTrace()
        }


    }

    /**
     * Only calls the superclass; nothing here depends on the attached context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

    }


}
