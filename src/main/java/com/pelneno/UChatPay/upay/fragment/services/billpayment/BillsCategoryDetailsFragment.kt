/*
 * Shows the services of one bill category in a vertical list and opens a payment screen for the
 * service the user taps. The category arrives serialized in the fragment arguments. initView,
 * called from onCreateView, reads it, puts its name into the host activity's header and binds its
 * services_data list to the RecyclerView through an adapter that reports taps back to this
 * fragment. The tap callback picks one of two payment fragments by category name and swaps it into
 * the activity's container on the back stack. The host must be a BillPaymentBaseActivity that
 * holds the toolbar and header views looked up here.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.adapter.AllPayBillsCategoryItemListAdapter
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillCategoryServiceModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.pelneno.UChatPay.upay.utility.AppConstants

class BillsCategoryDetailsFragment : Fragment(),
        AllPayBillsCategoryItemListAdapter.OnClickAllPayBillsCategoryItemList
{

    companion object
    {
        val TAG = "BillsCategoryDetailsFragment"
    }

    lateinit var mView: View
    // Replaced by initView with the category from the arguments; the click callback reads its name
    // to choose which payment screen to open.
    var categoryModel : BillCategoryServiceModel = BillCategoryServiceModel()
    lateinit var allPayBillsCategoryItemListAdapter : AllPayBillsCategoryItemListAdapter
    var services_data = ArrayList<BillServicesResponseModel>()

    override fun hasDataInListListener(hasData: Boolean) {
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {


        mView = inflater.inflate(R.layout.fragment_bills_category_details, container, false)

        initView()

        return mView

    }


    fun initView() {

        // The header and back button belong to the host activity, not to this fragment's layout,
        // so they are looked up through requireActivity.
        val txt_header = requireActivity().findViewById<TextView>(R.id.txt_back)

        (requireActivity().findViewById(R.id.toolbarBackBtn) as ImageView).setOnClickListener {
            // Undoes the latest transaction on the parent fragment manager's back stack.
            parentFragmentManager.popBackStack()
        }
        val arg = arguments

        if (arg != null) {
            // A missing key or a value of another type throws inside this block. The stack trace
            // is printed and the list is left without an adapter, so it shows nothing; the same
            // happens when there are no arguments at all.
            try {
                categoryModel = arg.getSerializable(AppConstants.categoryModel) as BillCategoryServiceModel
                txt_header.text = categoryModel.category_name
                services_data = categoryModel.services_data
                // Passing this fragment as the listener routes item taps to
                // onAllPayBillsCategoryItemListClick below.
                allPayBillsCategoryItemListAdapter = AllPayBillsCategoryItemListAdapter(services_data, this@BillsCategoryDetailsFragment)
                allPayBillsCategoryItemListAdapter.notifyAdapter(services_data)
                //Data Bind Recycler VieW
                mView.findViewById<RecyclerView>(R.id.rv).apply {
                    layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                    itemAnimator = DefaultItemAnimator()
                    adapter = allPayBillsCategoryItemListAdapter
                }

            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onAllPayBillsCategoryItemListClick(
            isClicked: Boolean,
            position: Int,
            billServiceModel: BillServicesResponseModel
    ) {
        if (isClicked) {

            // The exact names Tax Assessment, Electricity and Water, and any name starting with
            // Internet or Insurance, open BillPaymentPayFragmentView. For example, Internet
            // Broadband matches by prefix, while Electricity Bill fails the exact check and opens
            // BillPaymentPayNewFragmentView. Both branches pass the tapped service under
            // KEY_BILLER_LIST.
            if (categoryModel.category_name == "Tax Assessment" || categoryModel.category_name == "Electricity" ||categoryModel.category_name.startsWith("Internet") || categoryModel.category_name.startsWith("Insurance") || categoryModel.category_name == "Water" ) {
                    val ft =
                            (activity as BillPaymentBaseActivity).supportFragmentManager.beginTransaction()
                    val billPaymentFragment = BillPaymentPayFragmentView()
                    val bundleSelectedCountry = Bundle()
                    bundleSelectedCountry.putParcelable(
                            AppConstants.KEY_BILLER_LIST,
                            billServiceModel
                    )
                    billPaymentFragment.arguments = bundleSelectedCountry
                    // Both branches use the same tag and add the transaction to the back stack, so
                    // going back returns to this list.
                    ft.replace(R.id.container, billPaymentFragment, "UPayTransfer")
                    ft.addToBackStack(null)
                    ft.commit()

                }
                    else{
                        val ft =
                                (activity as BillPaymentBaseActivity).supportFragmentManager.beginTransaction()
                        val billPaymentFragment = BillPaymentPayNewFragmentView()
                        val bundleSelectedCountry = Bundle()
                        bundleSelectedCountry.putParcelable(
                                AppConstants.KEY_BILLER_LIST,
                                billServiceModel
                        )
                        billPaymentFragment.arguments = bundleSelectedCountry
                        ft.replace(R.id.container, billPaymentFragment, "UPayTransfer")
                        ft.addToBackStack(null)
                        ft.commit()
                    }

        }
    }


}
