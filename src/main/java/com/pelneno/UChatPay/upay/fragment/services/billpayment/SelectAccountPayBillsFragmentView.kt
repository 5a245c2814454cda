/*
 * Shows the bill-payment catalogue as a vertical list of categories, a horizontal strip built from
 * the same categories, and a searchable flat list of every service. onCreateView runs initView,
 * which wires the three RecyclerViews to their adapters and the search box, then either requests
 * the billing list or re-feeds lists already held in fields. onRequestComplete parses the JSON
 * response into category models and a flat service list and pushes both to the adapters. Taps on a
 * category or a service replace the host container with a detail or pay fragment and add it to the
 * back stack.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.adapter.AllPayBillsCategoryItemListAdapter
import com.pelneno.UChatPay.upay.fragment.services.billpayment.adapter.BillsCategoryTopSectionAdapter
import com.pelneno.UChatPay.upay.fragment.services.billpayment.adapter.PayBillsCategoryListAdapter
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillCategoryServiceModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.viewmodel.ListOfBillingViewModel
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.model.PrepaidAllowAmountListModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the network callback, the click listener for all three adapters and the view click
 * listener, so each adapter and the web-service call report back into this one instance.
 */
class SelectAccountPayBillsFragmentView : Fragment(), ServiceCallBack,
        PayBillsCategoryListAdapter.OnClickPayBillsCategoryList, View.OnClickListener,
        AllPayBillsCategoryItemListAdapter.OnClickAllPayBillsCategoryItemList,
        BillsCategoryTopSectionAdapter.OnClickPayBillsCategoryList {

    /**
     * Assigned in onCreateView before initView runs, and every view lookup below goes through it,
     * so no member that touches views may run before onCreateView.
     */
    lateinit var mView: View
    /**
     * Created directly in onCreateView, so a new instance is made each time the view is rebuilt.
     */
    lateinit var listOfBillingViewModel: ListOfBillingViewModel

    lateinit var payBillsCategoryListAdapter: PayBillsCategoryListAdapter
    lateinit var billsCategoryTopSectionAdapter: BillsCategoryTopSectionAdapter
    lateinit var allPayBillsCategoryItemListAdapter: AllPayBillsCategoryItemListAdapter


    /**
     * One entry per category from the response. It is shared by the category list and the top
     * strip, and positions from either adapter index into it.
     */
    var mBillingList: ArrayList<BillCategoryServiceModel> = ArrayList()
    /**
     * Every service from every category in one list, used by the search list. Its size decides in
     * initView whether a new request is made.
     */
    var mAllBillingList: ArrayList<BillServicesResponseModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_select_account_pay_bills_view, container, false)
        // When the fragment returns from the back stack, onCreateView runs again but the list
        // fields keep their contents from the earlier response.
        listOfBillingViewModel = ListOfBillingViewModel()
        initView()

        return mView
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).openSoftkeyboard()

    }

    fun initView() {

        // The back button belongs to the activity's toolbar, not to this fragment's layout, so it
        // is looked up through requireActivity().
        var back_btn: ImageView = requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn)

        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mView.findViewById<RecyclerView>(R.id.recycler_list_of_billings).layoutManager = linearLayoutManager
        mView.findViewById<RecyclerView>(R.id.recycler_list_of_billings).itemAnimator = DefaultItemAnimator()

        val linearLayoutManagerCat = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mView.findViewById<RecyclerView>(R.id.rv_cat).layoutManager = linearLayoutManagerCat
        mView.findViewById<RecyclerView>(R.id.rv_cat).itemAnimator = DefaultItemAnimator()

        val linearLayoutManagernew = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).layoutManager = linearLayoutManagernew
        mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).itemAnimator = DefaultItemAnimator()
        // The flat search list starts hidden and is shown only once the search box holds text.
        mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).visibility = View.GONE

        // Each adapter is built on the list objects held by the fields at this moment.
        // onRequestComplete later replaces those objects, so new data reaches the adapters only
        // through notifyAdapter.
        payBillsCategoryListAdapter = PayBillsCategoryListAdapter(requireActivity(), mBillingList, this)
        mView.findViewById<RecyclerView>(R.id.recycler_list_of_billings).adapter = payBillsCategoryListAdapter

        billsCategoryTopSectionAdapter = BillsCategoryTopSectionAdapter(requireActivity(), mBillingList, this)
        mView.findViewById<RecyclerView>(R.id.rv_cat).adapter = billsCategoryTopSectionAdapter

        allPayBillsCategoryItemListAdapter = AllPayBillsCategoryItemListAdapter(mAllBillingList, this)
        mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).adapter = allPayBillsCategoryItemListAdapter


        mView.findViewById<ImageView>(R.id.img_search).setOnClickListener(this)
        back_btn.setOnClickListener(this)
        (mView.findViewById<TextInputEditText>(R.id.rdfragReferenceEdtText)).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // For any non-empty text, the flat list is filtered and shown while both category
                // views are hidden. Android's Filter publishes its result asynchronously, so the
                // view switch happens before the filtered rows arrive.
                if (s.isNotEmpty()) {
                    try {
                        allPayBillsCategoryItemListAdapter.filter.filter(s)
                        mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).visibility = View.VISIBLE
                        mView.findViewById<RecyclerView>(R.id.recycler_list_of_billings).visibility = View.GONE
                        mView.findViewById<ConstraintLayout>(R.id.constraint_cat_container).visibility = View.GONE
                    } catch (error: Exception) {
                        error?.printStackTrace()
                    }
                } else {
                    // Clearing the box restores the category views and hides the no-record panel.
                    // The filter is not called here.
                    mView.findViewById<RecyclerView>(R.id.recycler_all_list_of_billings).visibility = View.GONE
                    mView.findViewById<RecyclerView>(R.id.recycler_list_of_billings).visibility = View.VISIBLE
                    mView.findViewById<ConstraintLayout>(R.id.constraint_cat_container).visibility = View.VISIBLE
                    mView.findViewById<LinearLayout>(R.id.ll_no_record_found).visibility = View.GONE

                }
            }
        })
         // With an empty service list a fresh request is sent. Otherwise the cached lists are
         // pushed straight back into the new adapters, for example after returning from a pay
         // screen.
         if (mAllBillingList.size == 0)
            listOfBillingViewModel.callListOfBillingWebservice(requireActivity(), this, ServiceCallBack.API_LIST_OF_BILLING)
        else {
            payBillsCategoryListAdapter.notifyAdapter(mBillingList)
            billsCategoryTopSectionAdapter.notifyAdapter(mBillingList)
            allPayBillsCategoryItemListAdapter.notifyAdapter(mAllBillingList)
        }


    }

    override fun onRequestComplete(response: Any, requestCode: Int) {

        // Only the billing-list request code is handled. Responses for any other code are ignored.
        if (requestCode == ServiceCallBack.API_LIST_OF_BILLING) {

            try {


                // The fields are pointed at new lists rather than clearing the old ones, so the
                // adapters keep the previous objects until notifyAdapter below passes them the new
                // ones.
                mBillingList = ArrayList()
                mAllBillingList = ArrayList()
                mBillingList.clear()
                mAllBillingList.clear()


                // Expects an object with a "data" array of categories, each holding a
                // "services_data" array. For example, 2 categories with 3 and 2 services give
                // mBillingList size 2 and mAllBillingList size 5.
                val jsonObject = JSONObject(response.toString())
                val billingArray: JSONArray = jsonObject.getJSONArray("data")
                for (pos in 0 until billingArray.length()) {
                    val serviceCategoryArray = billingArray.getJSONObject(pos)
                    val billCategoryServiceModel = BillCategoryServiceModel()
                    val billServicesResponseModelList = ArrayList<BillServicesResponseModel>()

                    // category_name and image are required. getString throws JSONException when a
                    // key is missing, which jumps to the outer catch and stops the whole parse.
                    billCategoryServiceModel.category_name = serviceCategoryArray.getString("category_name")
                    billCategoryServiceModel.image = serviceCategoryArray.getString("image")

                    billServicesResponseModelList.clear()
                    val billServicesArray: JSONArray = serviceCategoryArray.getJSONArray("services_data")
                    for (servicePos in 0 until billServicesArray.length()) {
                        val service = billServicesArray.getJSONObject(servicePos)
                        val billServicesResponseModel = BillServicesResponseModel()


                        // These eight service fields are required in the same way. A missing one
                        // abandons the rest of the response.
                        billServicesResponseModel.code = service.getString("code")
                        billServicesResponseModel.image = service.getString("image")
                        billServicesResponseModel.example_image = service.getString("example_image")
                        billServicesResponseModel.is_active = service.getString("is_active")
                        billServicesResponseModel.is_check_account = service.getString("is_check_account")
                        billServicesResponseModel.services_name = service.getString("services_name")
                        billServicesResponseModel.is_int = service.getString("is_int")
                        billServicesResponseModel.is_int_account = service.getString("is_int_account")

                        // min_amount is optional. When it is missing, the exception is caught here
                        // and the field keeps the model's default.
                        try {
                            billServicesResponseModel.min_amount = service.getString("min_amount")

                        } catch (error: Exception) {
                            error?.printStackTrace()
                        }
                        // howto, about and terms share one try, so if howto is missing, about and
                        // terms are skipped too, even when present.
                        try {
                            billServicesResponseModel.howto = service.getString("howto")
                            billServicesResponseModel.about = service.getString("about")
                            billServicesResponseModel.terms = service.getString("terms")
                        } catch (error: Exception) {
                            error?.printStackTrace()
                        }
                        // Each string in "allow_amount" is wrapped in its own model, so
                        // ["10","20"] gives two entries with amount "10" and "20". When the key is
                        // absent, allow_amount is left unset.
                        try {
                            val prepaidAllowAmountListModelArrayList = java.util.ArrayList<PrepaidAllowAmountListModel>()
                            val allowAmountArray: JSONArray = service.getJSONArray("allow_amount")
                            for (posAmount in 0 until allowAmountArray.length()) {
                                val prepaidAllowAmountListModel2 = PrepaidAllowAmountListModel()
                                prepaidAllowAmountListModel2.amount = allowAmountArray.getString(posAmount)
                                prepaidAllowAmountListModelArrayList.add(prepaidAllowAmountListModel2)
                            }
                            billServicesResponseModel.allow_amount = prepaidAllowAmountListModelArrayList
                        } catch (error: Exception) {
                            error?.printStackTrace()
                        }
                        // The same service object goes into its category's list and into the flat
                        // list, so a change made through one is seen through the other.
                        billServicesResponseModelList.add(billServicesResponseModel)
                        mAllBillingList.add(billServicesResponseModel)

                    }

                    billCategoryServiceModel.services_data = billServicesResponseModelList

                    mBillingList.add(billCategoryServiceModel)

                }

                // Adapters are notified only for non-empty results. An empty "data" array leaves
                // the adapters showing whatever they held before.
                if (mBillingList.size > 0) {
                    payBillsCategoryListAdapter.notifyAdapter(mBillingList)
                    billsCategoryTopSectionAdapter.notifyAdapter(mBillingList)
                }
                if (mAllBillingList.size > 0) {
                    allPayBillsCategoryItemListAdapter.notifyAdapter(mAllBillingList)
                }

            } catch (error: Exception) {
                // A parse failure lands here after the fields may already hold partly built lists,
                // and no adapter is notified for that response.
                error?.printStackTrace()
            }


        }
    }

    override fun onError(message: String, code: Int) {
    }

    override fun onRequestCancel(message: String, code: Int) {
    }

    override fun onPayBillsCategoryListClick(isSelected: Boolean, position: Int) {
        // The host must be a BillPaymentBaseActivity. The same cast is repeated in the
        // service-click handler.
        val fragmentManager = (activity as BillPaymentBaseActivity).supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val fragmentObj = BillsCategoryDetailsFragment()
        val bundle = Bundle()
        // The category model, with its services_data, is passed by serialization. The position is
        // only valid against the mBillingList that the tapping adapter last received.
        bundle.putSerializable(AppConstants.categoryModel, mBillingList.get(position))
        fragmentObj.arguments = bundle
        fragmentTransaction.replace(com.jaeger.library.R.id.container, fragmentObj, BillsCategoryDetailsFragment.TAG)
        // Adding to the back stack keeps this fragment instance, so pressing back recreates its
        // view with the cached lists instead of a new request.
        fragmentTransaction.addToBackStack(null)

        fragmentTransaction.commit()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The toolbar back button finishes the whole activity rather than popping this
            // fragment's back stack.
            R.id.toolbarBackBtn -> requireActivity().finish()
        }
    }

    override fun onAllPayBillsCategoryItemListClick(
            isSelected: Boolean,
            position: Int,
            billServiceModel: BillServicesResponseModel
    ) {
        // Taps reported with isSelected false are ignored.
        if (isSelected) {

            // Names are compared case-sensitively. "Tax Assessment", "Electricity" and "Water"
            // must match exactly, while any name starting with "Internet", such as "Internet
            // Fibre", also matches.
            billServiceModel.apply {
                // These services open the older pay screen; all others use the new one
                if (this.services_name.equals("Tax Assessment") ||
                        this.services_name.equals("Electricity") ||
                        this.services_name.startsWith("Internet") ||
                        this.services_name.equals("Water")) {
                    val fragmentManager = (activity as BillPaymentBaseActivity).supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    val fragmentObj = BillPaymentPayFragmentView()
                    val bundle = Bundle()
                    // The tapped service travels as a Parcelable under KEY_BILLER_LIST. Both
                    // branches build the bundle the same way and differ only in the fragment
                    // class.
                    bundle.putParcelable(AppConstants.KEY_BILLER_LIST, this)
                    fragmentObj.arguments = bundle
                    // Both pay screens are added under the tag "UPayTransfer", so a lookup by that
                    // tag cannot tell them apart.
                    fragmentTransaction.replace(com.jaeger.library.R.id.container, fragmentObj, "UPayTransfer")
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()
                } else {
                    val fragmentManager = (activity as BillPaymentBaseActivity).supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    val fragmentObj = BillPaymentPayNewFragmentView()
                    val bundle = Bundle()
                    bundle.putParcelable(AppConstants.KEY_BILLER_LIST, this)
                    fragmentObj.arguments = bundle
                    fragmentTransaction.replace(com.jaeger.library.R.id.container, fragmentObj, "UPayTransfer")
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()
                }

            }
        }
    }

    /**
     * Called through the item-list adapter's listener interface with whether the list has rows.
     * False shows the no-record panel, and true hides it.
     */
    override fun hasDataInListListener(hasData: Boolean) {
        if (!hasData){
            requireActivity().apply {
                mView.findViewById<LinearLayout>(R.id.ll_no_record_found).visibility = View.VISIBLE
                // Inside apply, resources resolves to the activity's resources, while the views
                // are still looked up through mView.
                mView.findViewById<TextView>(R.id.tv_no_data).text = resources.getString(R.string.no_such_search_result)
            }
        }else{
            mView.findViewById<LinearLayout>(R.id.ll_no_record_found).visibility = View.GONE
        }
    }


}
