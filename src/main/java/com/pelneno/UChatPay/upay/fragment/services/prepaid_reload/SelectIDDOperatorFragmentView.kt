/*
 * Shows the list of operators held in the activity-scoped ListOfOperatorReloadViewModel's mIDDList
 * in a vertical RecyclerView, and opens IDDPaymentPayFragmentView for the chosen entry.
 * onCreateView inflates the layout and fetches the ViewModel before initView, because initView
 * observes that ViewModel and fills mView's views. Each non-empty emission is copied into
 * mAllBillingList, the same list the adapter was built with, and then the adapter is notified. A
 * chosen entry is sent as a parcelable argument, and the new fragment replaces the container on
 * the back stack.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.prepaid_reload.PrepaidReloadBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.adapter.AllPayBillsCategoryItemListAdapter
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.adapter.PayPrepaidCategoryListAdapter
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.viewmodel.ListOfOperatorReloadViewModel
import com.pelneno.UChatPay.upay.utility.AppConstants
import kotlinx.android.synthetic.main.fragment_select_idd_operator_view.view.*

class SelectIDDOperatorFragmentView : Fragment(), View.OnClickListener, PayPrepaidCategoryListAdapter.OnClickPayBillsCategoryList, AllPayBillsCategoryItemListAdapter.OnClickAllPayBillsCategoryItemList {

    // Set in onCreateView; initView and hasDataInListListener read it, so neither may run before
    // inflation.
    lateinit var mView: View
    // The adapter holds this exact instance, so the observer clears and refills it in place
    // instead of assigning a new list.
    var mAllBillingList: ArrayList<BillServicesResponseModel> = ArrayList()
    lateinit var allPayBillsCategoryItemListAdapter: AllPayBillsCategoryItemListAdapter

    lateinit var listOfOperatorReloadViewModel: ListOfOperatorReloadViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView =
            inflater.inflate(R.layout.fragment_select_idd_operator_view, container, false)
        // Scoped to the activity, so every fragment in that activity that asks for this class gets
        // the same instance and data.
        listOfOperatorReloadViewModel = ViewModelProvider(requireActivity()).get(
            ListOfOperatorReloadViewModel::class.java)
        initView()
        return mView
    }

    fun initView() {
        // The back button belongs to the activity's toolbar, not this fragment's layout, so it is
        // looked up through the activity.
        val toolbarBackBtn = requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn)
        val gridLayoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mView.recycler_all_list_of_billings.layoutManager = gridLayoutManager
        mView.recycler_all_list_of_billings.itemAnimator = DefaultItemAnimator()
        allPayBillsCategoryItemListAdapter =
            AllPayBillsCategoryItemListAdapter(mAllBillingList, this@SelectIDDOperatorFragmentView)
        mView.recycler_all_list_of_billings.adapter = allPayBillsCategoryItemListAdapter

        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed; null or empty
        // emissions are skipped, which leaves the previously shown rows in place.
        listOfOperatorReloadViewModel.mIDDList.observe(viewLifecycleOwner,
            Observer<ArrayList<BillServicesResponseModel>> {
                it?.let {
                    if (it.size > 0) {
                        mAllBillingList.clear()
                        mAllBillingList.addAll(it)
                        allPayBillsCategoryItemListAdapter.notifyAdapter(mAllBillingList)
                    }
                }
            })

        toolbarBackBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Throws if called with a null view.
        if (v!!.id == R.id.toolbarBackBtn) {
            requireActivity().finish()
        }
    }

    override fun onPayBillsCategoryListClick(
        selected: Boolean,
        position: Int
    ) {
    }

    // Only a click reported with selected true navigates; false is ignored.
    override fun onAllPayBillsCategoryItemListClick(
        selected: Boolean,
        position: Int,
        billServiceModel: BillServicesResponseModel
    ) {
        if (selected) {
            val mFragmentTransaction =
                (activity as PrepaidReloadBaseActivity).supportFragmentManager.beginTransaction()
            val fragment =
                IDDPaymentPayFragmentView()
            val bundle = Bundle()
            bundle.putParcelable(AppConstants.KEY_BILLER_LIST, billServiceModel)
            fragment.arguments = bundle
            mFragmentTransaction.replace(com.jaeger.library.R.id.container, fragment, "UPayTransfer")
            // Keeps this list on the back stack so pressing back returns to it.
            mFragmentTransaction.addToBackStack(null)
            mFragmentTransaction.commit()
        }
    }

    // Empty-state callback: shows the no-record layout with the no-result text, or hides it when
    // data exists.
    override fun hasDataInListListener(hasData: Boolean) {
        if (!hasData) {
            mView.ll_no_record_found.visibility = View.VISIBLE
            mView.tv_no_data.text =
                requireActivity().resources.getString(R.string.no_such_search_result)
        } else
            mView.ll_no_record_found.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).hideSoftKeyboard()
    }
}
