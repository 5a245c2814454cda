/*
 * Shows the user's favourite billers for one service category and opens the next screen when one
 * is tapped. onCreateView reads the category from the arguments, initViews binds the RecyclerView
 * to myFavBills and starts the request through FavBillsViewModel, and onRequestComplete turns the
 * JSON reply into two parallel lists. The click callback uses the adapter position to index both
 * lists, so they must keep the same length and order. The host activity must be a BaseActivity,
 * and for the bills or prepaid categories a BillPaymentBaseActivity or PrepaidReloadBaseActivity,
 * or the casts throw.
 */
package com.pelneno.UChatPay.upay.fragment.favourite

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.prepaid_reload.PrepaidReloadBaseActivity
import com.pelneno.UChatPay.upay.fragment.favourite.models.MyFavoriteModel
import com.pelneno.UChatPay.upay.fragment.favourite.ui.adapters.MyFavotiteAdapter
import com.pelneno.UChatPay.upay.fragment.favourite.viewmodels.FavBillsViewModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.BillPaymentPayNewFragmentView
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.model.PrepaidAllowAmountListModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.net.ServiceCallBack.Companion.API_FAV_BILLS
import com.pelneno.UChatPay.upay.net.ServiceCallBack.Companion.API_FAV_LIST_BILLS_CAT
import com.pelneno.UChatPay.upay.net.ServiceCallBack.Companion.API_FAV_LIST_PREPAID_CAT
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONObject

/**
 * Registers itself as the ServiceCallBack for the view model request and as the adapter's click
 * listener, so both results and taps come back here.
 */
class MyFavouriteFragment : Fragment(), ServiceCallBack, MyFavotiteAdapter.OnClickFavBillsItemList {
    lateinit var mView: View
    lateinit var favBillsViewModel: FavBillsViewModel
    lateinit var myFavotiteAdapter: MyFavotiteAdapter

    /**
     * Stays "" when the argument is absent; then no message, transaction or category branch below
     * matches.
     */
    var _serviceCategoryType = ""
    /**
     * The same list instance is handed to the adapter, so it is changed in place rather than
     * replaced.
     */
    var myFavBills = ArrayList<MyFavoriteModel>()
    /**
     * Parallel to myFavBills: index i in both lists comes from the same element of the response
     * array.
     */
    var myFavbillServicesResponseModel = ArrayList<BillServicesResponseModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_bills_my_favourite, container, false)

        // A new view model is made each time the view is created, so every visit sends a fresh
        // request.
        favBillsViewModel = FavBillsViewModel()

        // The same key is read twice from the same Bundle, so after this null check the `!!` below
        // cannot fail.
        if (arguments?.getString(AppConstants.serviceCategoryType) != null) {
            _serviceCategoryType = arguments?.getString(AppConstants.serviceCategoryType)!!
        }

        initViews()
        return mView
    }

    /**
     * Runs on every return to this screen, including back navigation from the fragments opened in
     * the click handler.
     */
    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).hideSoftKeyboard()

        // These views belong to the activity layout, which must contain both ids or setting
        // visibility below fails on null.
        val txtBack = requireActivity().findViewById<TextView>(R.id.txt_back)
        val toolbarTvTitle = requireActivity().findViewById<TextView>(R.id.toolbarTvTitle)
        txtBack.visibility = View.GONE
        toolbarTvTitle.visibility = View.VISIBLE

    }

    private fun initViews() {

        // The adapter is created over the empty myFavBills list and is only refreshed once the
        // response arrives.
        myFavotiteAdapter = MyFavotiteAdapter(requireActivity(), myFavBills, this)
        val recyclerView = mView.findViewById<RecyclerView>(R.id.rv_fav_bills)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = myFavotiteAdapter

        // Picks the empty-state text by category; any other value keeps the text set in the
        // layout.
        if (_serviceCategoryType == API_FAV_LIST_BILLS_CAT) {
            mView.findViewById<TextView>(R.id.tv_no_data).text = requireActivity().resources.getString(R.string.no_fav_bill_account)
        } else if (_serviceCategoryType == API_FAV_LIST_PREPAID_CAT) {
            mView.findViewById<TextView>(R.id.tv_no_data).text = requireActivity().resources.getString(R.string.no_fav_prepaid_account)
        }

        // Asynchronous; the reply comes back through onRequestComplete tagged with API_FAV_BILLS.
        favBillsViewModel.callFavBillListWebservice(requireActivity(), this, API_FAV_BILLS, _serviceCategoryType)
    }

    /**
     * Only API_FAV_BILLS replies are handled, and an empty-string reply is skipped, leaving the
     * current list on screen.
     */
    override fun onRequestComplete(responseObject: Any, apiNumber: Int) {

        if (apiNumber == API_FAV_BILLS) {
            if (responseObject != "") {
                try {
                    // Both lists are cleared first so a repeated reply replaces the entries
                    // instead of appending to them.
                    myFavBills.clear()
                    myFavbillServicesResponseModel.clear()
                    // Expects {"data":{"success":true,"data":[...]}}; a missing key throws a
                    // JSONException, caught at the end, and the parse stops there.
                    val _dataObj = JSONObject(responseObject.toString()).getJSONObject("data")
                    // When success is false nothing further runs, so the visibility of the list
                    // and empty state stays as it was.
                    if (_dataObj.getBoolean("success")) {
                        val result = _dataObj.getJSONArray("data")
                        for (i in 0 until result.length()) {
                            val _favoriteModel = MyFavoriteModel()
                            val innerObject = result.getJSONObject(i)
                            // getInt throws when "id" or "have_detail" is missing, which ends the
                            // whole parse through the outer catch, while optString only yields ""
                            // for a missing key.
                            _favoriteModel.id = innerObject.getInt("id").toString()
                            _favoriteModel.name = innerObject.optString("name")
                            _favoriteModel.description = innerObject.optString("description")
                            _favoriteModel.have_detail = innerObject.getInt("have_detail")
                            _favoriteModel.image = innerObject.optString("image")
                            // A second model is filled from the same element; it carries the
                            // biller data passed on to the pay screen when tapped.
                            val _servicesResponseModel = BillServicesResponseModel()

                            try {
                                val innerObject = result.getJSONObject(i)
                                _servicesResponseModel.code = innerObject.optString("code")
                                _servicesResponseModel.image = innerObject.optString("image")
                                _servicesResponseModel.example_image = innerObject.optString("example_image")
                                _servicesResponseModel.is_active = innerObject.optString("is_active")
                                _servicesResponseModel.is_check_account = innerObject.optString("is_check_account")
                                _servicesResponseModel.services_name = innerObject.optString("services_name")
                                _servicesResponseModel.is_int = innerObject.optString("is_int")
                                _servicesResponseModel.is_int_account = innerObject.optString("is_int_account")
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }

                            try {
                                val innerObject = result.getJSONObject(i)
                                _servicesResponseModel.min_amount = innerObject.optString("min_amount")
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                            try {
                                val innerObject = result.getJSONObject(i)
                                _servicesResponseModel.howto = innerObject.optString("howto")
                                _servicesResponseModel.cat_name = innerObject.optString("cat_name")
                                _servicesResponseModel.about = innerObject.optString("about")
                                _servicesResponseModel.terms = innerObject.optString("terms")
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }

                            // getJSONArray throws when "allow_amount" is absent or not an array;
                            // the catch lets the element still be added, with allow_amount left
                            // unset. For example ["10","20"] gives two models with amounts "10"
                            // and "20".
                            try {
                                var _listList = ArrayList<PrepaidAllowAmountListModel>()
                                val innerObject = result.getJSONObject(i)
                                val _allowAmountArray = innerObject.getJSONArray("allow_amount")
                                for (j in 0 until _allowAmountArray.length()) {
                                    val _allowAmountModel = PrepaidAllowAmountListModel()
                                    _allowAmountModel.amount = _allowAmountArray.optString(j)
                                    _listList.add(_allowAmountModel)
                                }
                                _servicesResponseModel.allow_amount = _listList
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                            // Both adds sit together so each element is appended to both lists or
                            // to neither, keeping the indexes aligned.
                            try {
                                myFavBills.add(_favoriteModel)
                                myFavbillServicesResponseModel.add(_servicesResponseModel)
                            } catch (e1: java.lang.Exception) {
                                e1.printStackTrace()
                                return
                            }
                        }
                        // Toggles between the list and the empty-state layout; for example an
                        // empty "data" array shows ll_no_record_found and hides the RecyclerView.
                        if (myFavBills.size > 0) {
                            myFavotiteAdapter.notifyAdapter(myFavBills)
                            mView.findViewById<LinearLayout>(R.id.ll_no_record_found).visibility = View.GONE
                            mView.findViewById<RecyclerView>(R.id.rv_fav_bills).visibility = View.VISIBLE
                        } else {
                            mView.findViewById<LinearLayout>(R.id.ll_no_record_found).visibility = View.VISIBLE
                            mView.findViewById<RecyclerView>(R.id.rv_fav_bills).visibility = View.GONE
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Cancellations and errors are ignored, so the screen keeps whatever it last showed.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    /**
     * position is the adapter position and is used as an index into both
     * myFavbillServicesResponseModel and myFavBills.
     */
    override fun onFavBillsCategoryItemListClick(z: Boolean, position: Int) {
        // Remains null when the category matches neither constant, and the safe calls in the last
        // two branches then do nothing.
        var transaction: FragmentTransaction? = null

        if (_serviceCategoryType == API_FAV_LIST_BILLS_CAT) {
            // The cast requires the host to match the category, or a ClassCastException is thrown.
            transaction = (activity as BillPaymentBaseActivity).supportFragmentManager.beginTransaction()

        } else if (_serviceCategoryType == API_FAV_LIST_PREPAID_CAT) {
            transaction = (activity as PrepaidReloadBaseActivity).supportFragmentManager.beginTransaction()

        }

        val categoryModel = myFavbillServicesResponseModel[position]
        // The category name chooses the destination; these three open the pay screen directly with
        // the biller model as a Parcelable.
        if (categoryModel.cat_name == "TV"
                || categoryModel.cat_name == "News"
                || categoryModel.cat_name == "Game Credits"
        ) {

            // This branch always builds its own transaction from the host activity and
            // ignores the one chosen above.
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            val fragment = BillPaymentPayNewFragmentView()
            val bundle = Bundle()
            bundle.putParcelable(AppConstants.KEY_BILLER_LIST, categoryModel)
            fragment.arguments = bundle
            // replace swaps the list out of R.id.container, and addToBackStack lets back return to
            // this list.
            transaction.replace(R.id.container, fragment, "UPayTransfer")
            transaction.addToBackStack(null)
            transaction.commit()

        } else if (categoryModel.cat_name == "Electricity"
                || categoryModel.cat_name == "Internet, Mobile & TV"
                || categoryModel.cat_name == "Tax Assessment"
                || categoryModel.cat_name == "Water"
                || categoryModel.cat_name == "Insurance"
        ) {
            // These categories open the saved accounts for this biller, passing its id and the
            // category so the next screen can make its own request.
            val fragment = FavoriteAccountsFragment()
            val bundle = Bundle()
            bundle.putString(AppConstants.PRODUCT_ID, myFavBills[position].id)
            bundle.putString(AppConstants.serviceCategoryType, _serviceCategoryType)
            fragment.arguments = bundle
            transaction?.replace(R.id.container, fragment, "FavoriteAccountsFragment")
            transaction?.addToBackStack(null)
            transaction?.commit()

        } else {
            // Any other category name also goes to the accounts screen, in the same way as the
            // branch above.
            val fragment = FavoriteAccountsFragment()
            val bundle = Bundle()
            bundle.putString(AppConstants.PRODUCT_ID, myFavBills[position].id)
            bundle.putString(AppConstants.serviceCategoryType, _serviceCategoryType)
            fragment.arguments = bundle
            transaction?.replace(R.id.container, fragment, "FavoriteAccountsFragment")
            transaction?.addToBackStack(null)
            transaction?.commit()

        }
    }


}
