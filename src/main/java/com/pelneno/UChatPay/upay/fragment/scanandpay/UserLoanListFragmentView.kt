/*
 * Fetches the signed-in user's loan list from a web service, shows each entry in a vertical
 * RecyclerView, and on a tap either opens a loan payment screen or offers a top-up. onCreateView
 * creates the view model and calls initView, which starts the request with this fragment as
 * callback. onRequestComplete then fills mUserLoanList and attaches the adapter. The adapter
 * reports taps as positions into that same list, so the list's order must match the adapter's
 * rows. A top-up tap on the insufficient-balance sheet leads to the deposit screen only after
 * connectivity, nationality, double-click and wallet checks.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.scanandpay.adapter.LoanUserListAdapter
import com.pelneno.UChatPay.upay.fragment.scanandpay.adapter.LoanUserListAdapter.OnClickLoanUserList
import com.pelneno.UChatPay.upay.fragment.scanandpay.viewmodel.ListOfLoanUserViewModel
import com.pelneno.UChatPay.upay.fragment.voucher.customview.InsufficientBalanceBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.voucher.customview.InsufficientBalanceBottomDialogFragment.OnClickTopUpButton
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONObject

class UserLoanListFragmentView : Fragment(), ServiceCallBack, OnClickLoanUserList, OnClickTopUpButton {

    lateinit var mView: View
    lateinit var listOfLoanUserViewModel: ListOfLoanUserViewModel
    /**
     * Each element is one loan entry serialized as a JSON object string, so consumers re-parse it
     * with JSONObject to read fields such as "amount".
     */
    var mUserLoanList = ArrayList<String>()
    var prefManager: PrefManager? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.fragment_user_loan_list_view, container, false)
        listOfLoanUserViewModel = ListOfLoanUserViewModel()
        initView()
        return mView

    }

    private fun initView() {

        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mView.findViewById<RecyclerView>(R.id.reclycle_loan_list).layoutManager = layoutManager
        mView.findViewById<RecyclerView>(R.id.reclycle_loan_list).itemAnimator = DefaultItemAnimator()

        prefManager = PrefManager(activity)

        // Results come back through this fragment's ServiceCallBack methods, tagged with
        // API_LOAN_USER_LIST. The !! on activity and fragmentManager means this must run while the
        // fragment is attached.
        listOfLoanUserViewModel.callPayLoanAmountWebservice(
            activity!!,
            this,
            BaseActivity.user_name,
            ServiceCallBack.API_LOAN_USER_LIST,
            fragmentManager!!
        )

    }


    override fun onLoanUserListClick(isAvailable: Boolean, pos: Int) {
        // Taps on entries the adapter marks as unavailable do nothing.
        if (isAvailable) {
            try {
                // Check that the available balance covers the loan amount
                val userInfo = BaseActivity.accountDetailsJSON

                val obj = JSONObject(userInfo)
                val availableBalance = obj.getString("available_balance")
                // A non-numeric balance or amount throws here and is caught below, so the tap has
                // no visible effect.
                val availbalF = availableBalance.trim().toFloat()

                val amount = JSONObject(mUserLoanList.get(pos)).getString("amount")
                val amountF = amount.trim().toFloat()

                // Equal values pass: a balance of "50.00" against an amount of "50.00" opens the
                // payment screen, while "49.99" against "50.00" shows the bottom sheet.
                if (availbalF >= amountF) {
                    // The cast assumes the host is PostMainActivity; any other host throws, and
                    // the catch block handles it.
                    val fragmentManager: FragmentManager = (activity as PostMainActivity).getSupportFragmentManager();
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    val fragment = ScanAndPayLoanAmountFragment()
                    val bundle = Bundle()
                    // The payment fragment receives the selected entry's raw JSON string,
                    // unchanged.
                    bundle.putString(AppConstants.KEY_USER_LOAN_DATA, mUserLoanList.get(pos))
                    fragment.arguments = bundle
                    fragmentTransaction.replace(
                        com.jaeger.library.R.id.container,
                        fragment,
                        "UPayTransfer"
                    )
                    // Adding to the back stack lets Back return to this list instead of leaving
                    // the screen.
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()
                } else {
                    val bottomSheetFragment = InsufficientBalanceBottomDialogFragment.newInstance(
                        this,
                        requireActivity().resources.getString(R.string.insufficient_balance_bottom_popup_text)
                    )
                    bottomSheetFragment!!.show(
                        requireFragmentManager(),
                        "ActionBottomDialogFragment.TAG"
                    )
                }

            } catch (e: Exception) {
                // Missing keys, bad JSON or a failed cast end here and are only logged.
                e.printStackTrace()
            }
        }

    }

    override fun onTopupButtonClick(isAgree: Boolean) {
        if (ConnectionChecker.getInstance().isConnected(requireActivity())) {

            if (prefManager!!.isMalaysian) {
                if (Utility.getInstance().doubleClickPrevent()) {
                    // With an inactive wallet, the tap passes every earlier check and then does
                    // nothing.
                    if (prefManager!!.activeWallet) {
                        startActivity(
                            Intent(requireActivity(), PostMainActivity::class.java).putExtra(
                                AppConstants.KEY_FRAGMENT,
                                AppConstants.DEPOSIT_FRAGMENT
                            )
                        )
                        // Finishing the current activity leaves the newly started
                        // PostMainActivity, opened on the deposit fragment, as the visible screen.
                        requireActivity().finish()
                    }

                }

            } else {
                Toast.makeText(
                    requireActivity(),
                    "Sorry, this feature is not available to Non-Malaysians",
                    Toast.LENGTH_SHORT
                ).show()
            }

        } else {
            Toast.makeText(
                requireActivity(), requireActivity().resources.getString(R.string.plz_check_internet_connection),
                Toast.LENGTH_LONG
            ).show()
        }
    }


    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // Only the loan-list API number is handled; responses with any other number are ignored.
        when (apiNumber) {
            ServiceCallBack.API_LOAN_USER_LIST -> {
                // Clearing first keeps a repeated response from appending duplicate rows.
                mUserLoanList.clear()

                // A response without a "data" array throws here, because this method does not
                // catch exceptions.
                val obj = JSONObject(result.toString())
                val jsonArray = obj.getJSONArray("data")
                val arrLen = jsonArray.length()


                for (i in 0 until arrLen) {
                    val jsonObj = jsonArray.getJSONObject(i)
                    mUserLoanList.add(jsonObj.toString())

                }

                // A new adapter is built for every response, so the list shown always matches the
                // latest mUserLoanList contents.
                val loanUserListAdapter = LoanUserListAdapter(
                    activity!!,
                    mUserLoanList,
                    this
                )
                mView.findViewById<RecyclerView>(R.id.reclycle_loan_list).adapter =
                    loanUserListAdapter

            }
        }
    }

    override fun onError(errorMessage: String, apiNumber: Int) {
    }


}
