/*
 * Takes an order id from the fragment arguments and splits off a three-character access code. That
 * code, together with AppConfig.mProductionEnable, decides whether CompleteDynamicPaymentViewModel
 * is asked to complete the payment or an error bottom sheet is shown. This fragment is passed as
 * the ServiceCallBack, and onRequestComplete handles replies tagged API_COMPLETE_DYNAMIC_PAYMENT.
 * On a successful reply it copies the transaction fields into a TransactionResponseModel and swaps
 * the host activity's container to DynamicPaymentSuccessFragmentView. onCreateView must run before
 * initView, because it creates the view model that initView uses.
 */
package com.pelneno.UChatPay.upay.fragment.home.dynamicpayment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.dynamicpayment.DynamicPaymentBaseActivity
import com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.model.TransactionResponseModel
import com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.viewmodel.CompleteDynamicPaymentViewModel
import com.pelneno.UChatPay.upay.fragment.voucher.customview.OnErrorBottomDialogFragment
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.net.ServiceCallBack.Companion.API_COMPLETE_DYNAMIC_PAYMENT
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONObject

class MakeDynamicPaymentFragmentView : Fragment(), ServiceCallBack {

    /**
     * Root view inflated in onCreateView; because it is lateinit, reading it before then throws.
     */
    lateinit var mView: View

    /**
     * Assigned in onCreateView just before initView runs; initView fails if it is not yet set.
     */
    lateinit var completeDynamicPaymentViewModel: CompleteDynamicPaymentViewModel

    /**
     * Kept on the fragment instance. When the back stack pops back from the success screen, the
     * view is created again with a null savedInstanceState, and this flag stops a second payment
     * request.
     */
    private var requestStarted = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_make_dynamic_payment_view, container, false)
        // ViewModelProvider(this) returns the instance held in this fragment's ViewModelStore, so
        // a recreated view reuses the same view model.
        completeDynamicPaymentViewModel = ViewModelProvider(this).get(CompleteDynamicPaymentViewModel::class.java)
        // The request starts from the first creation of this view only; recreations do not send it again.
        if (savedInstanceState == null && !requestStarted) {
            requestStarted = true
            initView()
        }
        return mView
    }

    // The first three characters of the order id are the access code, the rest is the order id itself
    fun initView() {
        // With no arguments, nothing happens: no request and no dialog.
        if (arguments != null) {
            try {

                // A missing key makes !! throw; the outer catch only prints it, so the user sees
                // nothing.
                var orderIdNew =
                    arguments!!.getString(AppConstants.KEY_DYNAMIC_PAYMENT_ORDERID)!!
                var accessCode: String = ""
                try {
                    // For example, "ABC12345" gives accessCode "ABC" and orderIdNew "12345". With
                    // fewer than three characters, substring throws, the catch below prints it,
                    // and accessCode stays empty.
                    accessCode = orderIdNew.substring(0, 3)
                    orderIdNew = orderIdNew.substring(3)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Five outcomes: live code on a production build sends the request, live code
                // otherwise shows an error, UAT code on a production build shows an error, UAT
                // code otherwise sends the request, and any other code shows the access-code
                // error.
                if (accessCode == AppConstants.paymentAccessCodeLive) {
                    if (AppConfig.mProductionEnable) {
                        // activity!! throws if the fragment is detached; the outer catch swallows
                        // it.
                        completeDynamicPaymentViewModel.callPurchaseVoucherWebservice(
                            activity!!,
                            this, orderIdNew,
                            API_COMPLETE_DYNAMIC_PAYMENT
                        )
                    } else {
                        val fragment = OnErrorBottomDialogFragment.newInstance(
                            "Try again",
                            "Payment not allowed on UAT App"
                        )
                        fragment!!.show(fragmentManager!!, "ActionBottomDialogFragment.TAG")
                    }
                } else if (accessCode == AppConstants.paymentAccessCodeUAT) {
                    if (AppConfig.mProductionEnable) {
                        val fragment = OnErrorBottomDialogFragment.newInstance(
                            "Try again",
                            "UAT Payment not allowed on Live App"
                        )
                        fragment!!.show(fragmentManager!!, "ActionBottomDialogFragment.TAG")
                    } else {
                        completeDynamicPaymentViewModel.callPurchaseVoucherWebservice(
                            activity!!,
                            this, orderIdNew,
                            API_COMPLETE_DYNAMIC_PAYMENT
                        )
                    }
                } else {
                    val fragment = OnErrorBottomDialogFragment.newInstance(
                        "Try again",
                        "Payment not allowed. Access code error"
                    )
                    fragment!!.show(fragmentManager!!, "ActionBottomDialogFragment.TAG")
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // Replies for any other API number are ignored.
        if (apiNumber == API_COMPLETE_DYNAMIC_PAYMENT) {
            try {
                // Expects {"data":{"success":bool,"attributes":{...}}}. Any missing key throws a
                // JSONException, which is only printed, so no screen change follows.
                val jsonObj = JSONObject(result.toString())
                val dataObj = jsonObj.getJSONObject("data")
                val paymentState = dataObj.getBoolean("success")
                // When success is false, nothing is shown and the user stays on this view.
                if (paymentState) {

                    val transactionResponseModel = TransactionResponseModel()
                    val dataAttr = dataObj.getJSONObject("attributes")

                    val amount = dataAttr.getString("amount")
                    transactionResponseModel.amount = amount

                    val compReference = dataAttr.getString("company_reference")
                    transactionResponseModel.company_reference = compReference

                    val refrenceNo = dataAttr.getString("reference_number")
                    transactionResponseModel.reference_number = refrenceNo

                    val createdAt = dataAttr.getString("created_at")
                    transactionResponseModel.created_at = createdAt

                    // Resets shared static state on BaseActivity before leaving this screen.
                    BaseActivity.spinAndWinStatus = "0"
                    // Assumes the host is a DynamicPaymentBaseActivity; any other host throws
                    // ClassCastException, which the catch swallows.
                    val ft = (activity as DynamicPaymentBaseActivity).supportFragmentManager.beginTransaction()
                    val dialogFragment: DynamicPaymentSuccessFragmentView =
                        DynamicPaymentSuccessFragmentView()
                    val args = Bundle()
                    // The model goes under the order-id key, since it is Serializable.
                    args.putSerializable(AppConstants.KEY_DYNAMIC_PAYMENT_ORDERID, transactionResponseModel)
                    args.putString(AppConstants.KEY_DYNAMIC_PAYMENT_QR, AppConstants.FROM_DYNAMIC_LINK)
                    dialogFragment.arguments = args
                    // Added to the back stack, so pressing back returns to this fragment.
                    ft.replace(R.id.container, dialogFragment, "UPayTransfer")
                    ft.addToBackStack(null)
                    ft.commit()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Errors give the user no message and no retry.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

}
