/*
 * Shows prepaid-reload operators, either grouped by category or, while a search query is typed, as
 * one filtered flat list, and opens the payment screen for the operator the user picks.
 * onCreateView gets an activity-scoped ListOfOperatorReloadViewModel and runs initView. initView
 * wires both RecyclerViews and the search box and, when no services are held yet, asks the
 * ViewModel to call the operator web service with this fragment as the callback. onRequestComplete
 * parses the JSON reply into the two lists, plus a separate extra-service list kept in the
 * ViewModel, and then refreshes the adapters. Selecting an item in the flat list replaces the
 * activity's container with PrepaidPaymentPayFragmentView and adds that step to the back stack.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.prepaid_reload.PrepaidReloadBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.adapter.AllPayBillsCategoryItemListAdapter
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillCategoryServiceModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.adapter.PayPrepaidCategoryListAdapter
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.model.PrepaidAllowAmountListModel
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.viewmodel.ListOfOperatorReloadViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.util.ArrayList

import org.json.JSONObject

/**
 * Acts as the web-service callback, the click listener for the toolbar back button, and the click
 * listener for both list adapters.
 */
class SelectOperatorFragmentView : Fragment(), ServiceCallBack, View.OnClickListener,
    PayPrepaidCategoryListAdapter.OnClickPayBillsCategoryList,
    AllPayBillsCategoryItemListAdapter.OnClickAllPayBillsCategoryItemList {
    /**
     * Obtained from requireActivity(), so other fragments of the same activity share this instance
     * and the extra-service list it holds.
     */
    lateinit var listOfOperatorReloadViewModel: ListOfOperatorReloadViewModel

    lateinit var mView: View
    lateinit var payBillsCategoryListAdapter: PayPrepaidCategoryListAdapter
    /**
     * Operators grouped under their category for the default list; each BillCategoryServiceModel
     * carries its own services_data.
     */
    var mBillingList = ArrayList<BillCategoryServiceModel>()
    /**
     * Every service from every category in one flat list for search. These fields outlive a
     * recreated view while the fragment instance is kept, and initView reuses them instead of
     * fetching again when this list is non-empty.
     */
    var mAllBillingList = ArrayList<BillServicesResponseModel>()

    lateinit var allPayBillsCategoryItemListAdapter: AllPayBillsCategoryItemListAdapter


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        val root = inflater.inflate(R.layout.fragment_select_operator_view, container, false)
        mView = root

        // The activity scope means the ViewModel survives this fragment being replaced, for
        // example while PrepaidPaymentPayFragmentView is on top.
        listOfOperatorReloadViewModel = ViewModelProvider(requireActivity()).get(
            ListOfOperatorReloadViewModel::class.java)

        initView()

        return mView
    }

    fun initView() {
        // The back button belongs to the activity's toolbar, not this fragment's layout, so it is
        // looked up on the activity.
        val ctbackBtn = requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn)

        val billerlayoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        mView.findViewById<RecyclerView>(R.id.recycler_list_of_billings).layoutManager = billerlayoutManager
        mView.findViewById<RecyclerView>(R.id.recycler_list_of_billings).itemAnimator = DefaultItemAnimator()

        val billerlayoutManager2 = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).layoutManager = billerlayoutManager2
        mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).itemAnimator = DefaultItemAnimator()
        // The flat list starts hidden; only a non-empty search query brings it up in place of the
        // grouped list.
        mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).visibility = View.GONE

        payBillsCategoryListAdapter = PayPrepaidCategoryListAdapter(requireActivity(), mBillingList, this)
        mView.findViewById<RecyclerView>(R.id.recycler_list_of_billings).adapter = payBillsCategoryListAdapter

        allPayBillsCategoryItemListAdapter = AllPayBillsCategoryItemListAdapter(mAllBillingList, this)
        mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).adapter =
            allPayBillsCategoryItemListAdapter

        mView.findViewById<ImageView>(R.id.img_search).setOnClickListener(this)
        ctbackBtn.setOnClickListener(this)


        // Typing swaps the two lists. A non-empty query filters the flat list and shows it.
        // Clearing the query restores the grouped list.
        mView.findViewById<TextInputEditText>(R.id.rdfragReferenceEdtText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(query: CharSequence?, start: Int, before: Int, count: Int) {
                if (query!!.isNotEmpty()) {
                    try {
                        // Filtering runs through the adapter's Filter, which works from the
                        // mAllBillingList contents the adapter holds.
                        allPayBillsCategoryItemListAdapter.filter.filter(query)
                        mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).visibility = View.VISIBLE
                        mView.findViewById<RecyclerView>(R.id.recycler_list_of_billings).visibility = View.GONE

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).visibility = View.GONE
                    mView.findViewById<RecyclerView>(R.id.recycler_list_of_billings).visibility = View.VISIBLE
                    // Also hides the no-record panel, since an earlier query that matched nothing
                    // may have left it showing.
                    mView.findViewById<LinearLayout>(R.id.ll_no_record_found).visibility = View.GONE

                }
            }

        })

        // The first creation fetches from the server. After that, the same instance only re-binds
        // its cached lists, for example when the user comes back from the payment screen.
        if (mAllBillingList.size == 0)
            listOfOperatorReloadViewModel.callListOfOperatorReloadWebservice(
                requireActivity(), this,
                ServiceCallBack.API_LIST_OPERATOR_RELOAD
            )
        else {
            payBillsCategoryListAdapter.notifyAdapter(mBillingList)
            allPayBillsCategoryItemListAdapter.notifyAdapter(mAllBillingList)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the query on every resume fires onTextChanged with empty text, so the grouped
        // list is visible again when the user returns.
        mView.findViewById<TextInputEditText>(R.id.rdfragReferenceEdtText).setText("")
        (activity as BaseActivity).openSoftkeyboard()
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    override fun onError(errorMessage: String, apiNumber: Int) {
    }

    /**
     * Expects a reply shaped as {"data":[{"category_name", "services_data":[...],
     * "extra_service_data":[...]}]}. Example: categories with 3+2 and 1+0 services+extras give
     * mBillingList size 2, mAllBillingList size 4 and mIDDList size 2.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_LIST_OPERATOR_RELOAD)
            try {
                // Fresh list objects replace the ones the adapters were built with. The adapters
                // only see the new lists through the notifyAdapter calls at the end.
                mBillingList = ArrayList()
                mAllBillingList = ArrayList()

                mBillingList.clear()
                mAllBillingList.clear()
                // One shared list gathers every category's extra_service_data entries.
                val mIDDList = ArrayList<BillServicesResponseModel>()
                // Publishing the empty list first means observers see an empty result even when
                // "data" holds no categories.
                listOfOperatorReloadViewModel._mIDDList.value = mIDDList
                val jsonObject = JSONObject(result.toString())
                val jsonArray = jsonObject.getJSONArray("data")

                for (i in 0 until jsonArray.length()) {
                    var customFeeJsonObject = jsonArray.getJSONObject(i)
                    var mBillerList = BillCategoryServiceModel()
                    var mServiceList = ArrayList<BillServicesResponseModel>()

                    mBillerList.category_name = customFeeJsonObject.getString("category_name")
                    mServiceList.clear()
                    var jsonArrayCustomer = customFeeJsonObject.getJSONArray("services_data")
                    for (j in 0 until jsonArrayCustomer.length()) {
                        var serviceListJsonObject = jsonArrayCustomer.getJSONObject(j)
                        var mBillServiceListModel = BillServicesResponseModel()
                        // code, image, is_active, is_check_account and services_name are required.
                        // A missing key throws to the outer catch and stops parsing the rest of
                        // the reply.
                        mBillServiceListModel.code = serviceListJsonObject.getString("code")
                        mBillServiceListModel.image = serviceListJsonObject.getString("image")
                        mBillServiceListModel.is_active = serviceListJsonObject.getString("is_active")
                        mBillServiceListModel.is_check_account = serviceListJsonObject.getString("is_check_account")
                        mBillServiceListModel.services_name = serviceListJsonObject.getString("services_name")
                        try {
                            // min_amount is optional. If it is absent, the model keeps its default
                            // and parsing continues.
                            mBillServiceListModel.min_amount = serviceListJsonObject.getString("min_amount")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        try {
                            // All three share one try. If terms is missing, about and howto are
                            // skipped as well, even if the reply has them.
                            mBillServiceListModel.terms = serviceListJsonObject.getString("terms")
                            mBillServiceListModel.about = serviceListJsonObject.getString("about")
                            mBillServiceListModel.howto = serviceListJsonObject.getString("howto")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        var mAllowedAmtList = ArrayList<PrepaidAllowAmountListModel>()
                        // allow_amount is required, and each element is read as a string. For
                        // example, ["5","10"] becomes two PrepaidAllowAmountListModel entries with
                        // amounts "5" and "10".
                        var jsonArrayAllowAmt = serviceListJsonObject.getJSONArray("allow_amount")
                        for (k in 0 until jsonArrayAllowAmt.length()) {
                            var allowedAmtModel = PrepaidAllowAmountListModel()
                            allowedAmtModel.amount = jsonArrayAllowAmt.getString(k)
                            mAllowedAmtList.add(allowedAmtModel)
                        }
                        mBillServiceListModel.allow_amount = mAllowedAmtList
                        mServiceList.add(mBillServiceListModel)
                        // The same model object goes into both the category's list and the flat
                        // search list, so both lists refer to one instance.
                        mAllBillingList.add(mBillServiceListModel)
                    }
                    mBillerList.services_data = mServiceList
                    mBillingList.add(mBillerList)

                    // Extra services are not shown in either list here. They are collected only
                    // into mIDDList for the ViewModel.
                    var jsonArrayCustomIDD = customFeeJsonObject.getJSONArray("extra_service_data")
                    for (j in 0 until jsonArrayCustomIDD.length()) {
                        var iddListJsonObject = jsonArrayCustomIDD.getJSONObject(j)
                        var mBillServiceListModel = BillServicesResponseModel()
                        mBillServiceListModel.code = iddListJsonObject.getString("code")
                        mBillServiceListModel.image = iddListJsonObject.getString("image")
                        mBillServiceListModel.is_active = iddListJsonObject.getString("is_active")
                        mBillServiceListModel.is_check_account =
                            iddListJsonObject.getString("is_check_account")
                        mBillServiceListModel.services_name =
                            iddListJsonObject.getString("services_name")
                        try {
                            mBillServiceListModel.min_amount = iddListJsonObject.getString("min_amount")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        var mAllowedAmtList =
                            ArrayList<PrepaidAllowAmountListModel>()
                        var jsonArrayAllowAmt =
                            iddListJsonObject.getJSONArray("allow_amount")
                        for (k in 0 until jsonArrayAllowAmt.length()) {
                            var allowedAmtModel =
                                PrepaidAllowAmountListModel()
                            allowedAmtModel.amount = jsonArrayAllowAmt.getString(k)
                            mAllowedAmtList.add(allowedAmtModel)
                        }
                        mBillServiceListModel.allow_amount = mAllowedAmtList
                        mIDDList.add(mBillServiceListModel)
                    }
                    // Publishes the same growing list after each category, so observers see
                    // partial results while later categories are still being parsed.
                    listOfOperatorReloadViewModel._mIDDList.value = mIDDList
                }

                // The adapters are refreshed only when the new lists are non-empty. An empty reply
                // leaves them showing whatever they held before.
                if (mBillingList.size > 0)
                    payBillsCategoryListAdapter.notifyAdapter(mBillingList)

                if (mAllBillingList.size > 0)
                    allPayBillsCategoryItemListAdapter.notifyAdapter(mAllBillingList)

            } catch (ex: java.lang.Exception) {
                // A failure part-way leaves the fields with the entries parsed so far and skips
                // the adapter refresh. initView later reuses those entries because mAllBillingList
                // is no longer empty.
                ex.printStackTrace()
            }

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.toolbarBackBtn -> {
                // Ends the whole activity rather than popping a fragment, so back from this screen
                // leaves prepaid reload.
                requireActivity().finish()
            }
        }
    }

    override fun onPayBillsCategoryListClick(isSelected: Boolean, position: Int) {

    }


    /**
     * Only a selected item opens the payment screen. The model is passed as a Parcelable under
     * KEY_BILLER_LIST for the next fragment to read.
     */
    override fun onAllPayBillsCategoryItemListClick(
        isSelected: Boolean,
        index: Int,
        billServiceModel: BillServicesResponseModel
    ) {
        if (isSelected) {
            val transaction = (activity as PrepaidReloadBaseActivity).supportFragmentManager.beginTransaction()
            val citizenFragment = PrepaidPaymentPayFragmentView()
            val bundle = Bundle()
            bundle.putParcelable(
                AppConstants.KEY_BILLER_LIST,
                billServiceModel
            )
            citizenFragment.arguments = bundle
            // replace plus addToBackStack lets system back return here. That re-runs onCreateView
            // on this instance with its cached lists.
            transaction.replace(R.id.container, citizenFragment, "UPayTransfer")
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    /**
     * false shows the no-record panel with the no_such_search_result text; true hides the panel.
     */
    override fun hasDataInListListener(flag: Boolean) {
        if (!flag) {
            mView.findViewById<LinearLayout>(R.id.ll_no_record_found).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.tv_no_data).text =
                requireActivity().resources.getString(R.string.no_such_search_result)

        } else mView.findViewById<LinearLayout>(R.id.ll_no_record_found).visibility = View.GONE
    }
}
