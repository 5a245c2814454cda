/*
 * Shows the user's favourite accounts for one service category as a list of provider groups, each
 * holding its own accounts, and lets the user remove a whole group or a single account. On view
 * creation it reads the category from the arguments, sets up the toolbar and the RecyclerView, and
 * asks the view model to load the list, passing itself as the ServiceCallBack. Replies come back
 * through onRequestComplete and are routed by request id: a load reply rebuilds allFavList, and
 * the two delete replies trim it. Each removal first goes through a confirmation dialog whose
 * confirm callback sends the matching delete request, and the positions involved are kept in
 * static fields on the dialog class until the reply arrives.
 */
package com.pelneno.UChatPay.upay.fragment.favourite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.favourite.models.MyFavoriteAccountsModel
import com.pelneno.UChatPay.upay.fragment.favourite.models.MyFavoriteModel
import com.pelneno.UChatPay.upay.fragment.favourite.ui.adapters.ManageMyAllFavAccountsAdapter
import com.pelneno.UChatPay.upay.fragment.favourite.viewmodels.FavBillAccountsViewModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.customdialogs.CustomBottomDialogFragment
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import kotlinx.android.synthetic.main.fragment_manage_my_all_fav_accounts.view.*

import org.json.JSONObject

/**
 * One instance serves as the network callback, the adapter's click listener and the dialog's
 * confirm listener, so all three flows lead back to the same allFavList.
 */
class ManageMyAllFavAccountsFragment : Fragment(), ServiceCallBack,
    ManageMyAllFavAccountsAdapter.OnClickFavAccountList, CustomBottomDialogFragment.OnClickConfirmButton {

    lateinit var mView: View
    lateinit var favBillAccountsViewModel: FavBillAccountsViewModel

    /**
     * The adapter is constructed with this same ArrayList instance, and load and delete replies
     * change it in place before notifying the adapter.
     */
    var allFavList: ArrayList<MyFavoriteModel> = ArrayList()
    /**
     * Stays empty when the arguments carry no category. In that case neither empty-state text
     * branch applies, and the empty string is still sent with the load and group-delete requests.
     */
    var _serviceCategoryType: String = ""
    lateinit var manageMyAllFavAccountsAdapter : ManageMyAllFavAccountsAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.fragment_manage_my_all_fav_accounts, container, false)

        // The view model is built directly here, so each view creation gets a new instance.
        favBillAccountsViewModel = FavBillAccountsViewModel()
        (activity as BaseActivity)!!.hideSoftKeyboard()
        // The first read guards the !! on the second read.
        if (arguments?.getString(AppConstants.serviceCategoryType) != null)
            _serviceCategoryType = arguments?.getString(AppConstants.serviceCategoryType)!!
        initViews()
        return mView
    }

    private fun initViews() {
        // These toolbar views belong to the host activity rather than this layout, so they are
        // looked up there, and the back button pops the parent back stack.
        val backBtn = requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn)
        val txtBack = requireActivity().findViewById<TextView>(R.id.txt_back)
        val toolbarTitle = requireActivity().findViewById<TextView>(R.id.toolbarTvTitle)
        toolbarTitle.visibility = View.INVISIBLE
        txtBack.visibility = View.VISIBLE
        backBtn.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        val imgHome = requireActivity().findViewById<ImageView>(R.id.img_home)
        imgHome.visibility = View.GONE

        manageMyAllFavAccountsAdapter = ManageMyAllFavAccountsAdapter(
            requireActivity(),
            this,
            allFavList
        )
        mView.rv_fav_account.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mView.rv_fav_account.itemAnimator = DefaultItemAnimator()
        mView.rv_fav_account.adapter = manageMyAllFavAccountsAdapter

        // Empty-state text depends on the favourite category shown
        when (_serviceCategoryType) {
            ServiceCallBack.API_FAV_LIST_BILLS_CAT -> {
                mView.tv_no_data.text =
                    requireActivity().resources.getString(R.string.no_fav_bill_account)
            }
            ServiceCallBack.API_FAV_LIST_PREPAID_CAT -> {
                mView.tv_no_data.text =
                    requireActivity().resources.getString(R.string.no_fav_prepaid_account)
            }
        }

        // The request is tagged API_ALL_FAV_BILL_ACCOUNT, and onRequestComplete matches its reply
        // by that id.
        favBillAccountsViewModel.callGetAllFavBillAccountDetailsWebservice(
            requireActivity(),
            this,
            ServiceCallBack.API_ALL_FAV_BILL_ACCOUNT,
            _serviceCategoryType
        )

    }

    override fun onError(message: String, requestId: Int) {}
    override fun onRequestCancel(message: String, requestId: Int) {}

    override fun onRequestComplete(result: Any, requestId: Int) {
        // Each response is parsed inside a try.
        if (requestId == ServiceCallBack.API_ALL_FAV_BILL_ACCOUNT) {
            // An empty-string result skips parsing entirely, so the list and the empty-state view
            // stay as they were.
            if (result != "") {
                try {
                    // Clearing and notifying before parsing means no stale groups remain if the
                    // parse fails later.
                    allFavList.clear()
                    manageMyAllFavAccountsAdapter.notifyAdapter(allFavList)

                    // The expected shape is an outer object whose data object holds success and a
                    // data array of categories, each with a services_data array of accounts. Any
                    // missing key throws and is handled by the catch below.
                    val response = JSONObject(result.toString()).getJSONObject("data")
                    // When success is false the list stays cleared and the empty-state view keeps
                    // its previous visibility.
                    if (response.getBoolean("success")) {
                        val billCategoryList = response.getJSONArray("data")
                        val length = billCategoryList.length()
                        for (i in 0 until length) {
                            val temp = billCategoryList.getJSONObject(i)
                            val favoriteModel = MyFavoriteModel()
                            // Numeric ids are stored as strings, and these ids are the ones later
                            // sent with the delete requests.
                            favoriteModel.id = temp.getInt("id").toString()
                            favoriteModel.name = temp.getString("category_name")
                            favoriteModel.image = temp.getString("image")

                            // For example, a category with two services_data entries becomes one
                            // MyFavoriteModel whose favAccounts holds two items.
                            val myFavoriteAccountsList = ArrayList<MyFavoriteAccountsModel>()
                            val servicesData = temp.getJSONArray("services_data")
                            val servicesDataLength = servicesData.length()
                            for (j in 0 until servicesDataLength) {
                                val tempArrayObj = servicesData.getJSONObject(j)
                                val favoriteAccounts = MyFavoriteAccountsModel()
                                favoriteAccounts.id = tempArrayObj.getInt("id").toString()
                                favoriteAccounts.account_holder_name =
                                    tempArrayObj.getString("account_holder_name")
                                favoriteAccounts.account_holder_number =
                                    tempArrayObj.getString("account_holder_number")
                                favoriteAccounts.code = tempArrayObj.getString("code")
                                favoriteAccounts.services_name =
                                    tempArrayObj.getString("services_name")
                                favoriteAccounts.min_amount = tempArrayObj.getString("min_amount")
                                favoriteAccounts.is_int = tempArrayObj.getInt("is_int")
                                favoriteAccounts.image = tempArrayObj.getString("image")
                                favoriteAccounts.example_image =
                                    tempArrayObj.getString("example_image")
                                favoriteAccounts.is_check_account =
                                    tempArrayObj.getInt("is_check_account")
                                favoriteAccounts.is_active = tempArrayObj.getInt("is_active")
                                // Every account is stamped with this fragment's category key.
                                favoriteAccounts.serviceCategoryType = _serviceCategoryType

                                myFavoriteAccountsList.add(favoriteAccounts)
                            }
                            favoriteModel.favAccounts = myFavoriteAccountsList
                            allFavList.add(favoriteModel)
                        }

                        if (allFavList.size > 0) {
                            manageMyAllFavAccountsAdapter.notifyAdapter(allFavList)
                            mView.ll_no_record_found.visibility = View.GONE
                        } else
                            mView.ll_no_record_found.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    // If a parse error happens partway through, the groups added before it are
                    // kept and shown, and the empty-state view follows whatever made it into the
                    // list.
                    e.printStackTrace()
                    manageMyAllFavAccountsAdapter.notifyAdapter(allFavList)
                    mView.ll_no_record_found.visibility =
                        if (allFavList.size > 0) View.GONE else View.VISIBLE
                }
            }
        } else if (requestId == ServiceCallBack.API_FAV_BILL_ACCOUNT_DELETE) {
            try {
                // A reply without success true leaves the list unchanged and the stored positions
                // untouched.
                val response = JSONObject(result.toString()).getJSONObject("data")
                if (response.getBoolean("success")) {
                    // Positions were stored by the confirmation dialog when the account was swiped
                    manageMyAllFavAccountsAdapter.removeAccountFromList(
                        CustomBottomDialogFragment._swipedPosition,
                        CustomBottomDialogFragment._swipedParentPosition
                    )
                    // Both positions are reset to -1 after use, so a later reply does not reuse
                    // old indices.
                    CustomBottomDialogFragment._swipedPosition = -1
                    CustomBottomDialogFragment._swipedParentPosition = -1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestId == ServiceCallBack.API_FAV_BILL_ACCOUNT_DELETE_BY_CATEGORY) {
            try {
                val response = JSONObject(result.toString()).getJSONObject("data")
                if (response.getBoolean("success")) {
                    // Group removal reads only _swipedPosition as an index into allFavList. For
                    // example, removing index 1 of three groups leaves two, and the adapter is
                    // then refreshed.
                    allFavList.removeAt(CustomBottomDialogFragment._swipedPosition)
                    CustomBottomDialogFragment._swipedPosition = -1
                    manageMyAllFavAccountsAdapter.notifyAdapter(allFavList)
                    // Only the empty case changes the empty-state view here, since the view is
                    // already hidden when groups remain.
                    if (allFavList.size == 0)
                        mView.ll_no_record_found.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onFavAccountClick(selected: Boolean, position: Int) {}
    /**
     * The dialog is made non-cancelable, so it can be closed only through its own buttons.
     */
    override fun onFavRemoveClick(position: Int) {
        val fragment = CustomBottomDialogFragment.newInstance(
            this,
            "Remove From My Favourite?",
            "Are you sure to remove this Service Provider from My\nFavourite list? All accounts under this Service Provider will\nbe removed permanently.",
            "Remove",
            "Cancel",
            position
        )
        fragment!!.isCancelable = false
        fragment.show(parentFragmentManager, CustomBottomDialogFragment.TAG)
    }

    /**
     * Both indices are passed to the dialog. The three-argument confirm callback later reads them
     * as an account index inside a group index of allFavList.
     */
    override fun onSwipedAccounts(position: Int, parentPosition: Int) {
        val fragment = CustomBottomDialogFragment.newInstance(
            this,
            "Remove From My Favourite?",
            "Are you sure to remove this account \nfrom My Favourite list?",
            "Remove",
            "Cancel",
            position,
            parentPosition
        )
        fragment!!.isCancelable = false
        fragment.show(parentFragmentManager, CustomBottomDialogFragment.TAG)
    }

    /**
     * Lets the adapter switch the empty-state layout on its own, separately from the checks in
     * onRequestComplete.
     */
    override fun noDataListener(hasData: Boolean) {
        if (!hasData)
            mView.ll_no_record_found.visibility = View.VISIBLE
        else
            mView.ll_no_record_found.visibility = View.GONE
    }

    /**
     * Sends the category's id. The matching reply removes the entry at
     * CustomBottomDialogFragment._swipedPosition, not at this parameter.
     */
    override fun onConfirmButtonClick(isConfirmed: Boolean, swipedPosition: Int) {
        if (isConfirmed) {
            favBillAccountsViewModel.callDeleteFavAccountsByCategoryWebservice(
                requireActivity(),
                this,
                allFavList[swipedPosition]!!.id,
                ServiceCallBack.API_FAV_BILL_ACCOUNT_DELETE_BY_CATEGORY,
                _serviceCategoryType
            )
        }
    }

    /**
     * Picks the account from the nested list. For example, swipedParentPosition 0 and
     * swipedPosition 2 select the third account of the first group.
     */
    override fun onConfirmButtonClick(isConfirmed: Boolean, swipedPosition: Int, swipedParentPosition: Int) {
        if (isConfirmed) {
            favBillAccountsViewModel.callFavBillAccountsDeleteWebservice(
                requireActivity(),
                this,
                allFavList[swipedParentPosition]!!.favAccounts[swipedPosition]!!.id,
                ServiceCallBack.API_FAV_BILL_ACCOUNT_DELETE
            )
        } else {
            // Cancelled: redraw the inner list so the swiped row comes back
            manageMyAllFavAccountsAdapter.notifyInnerAdapter(swipedParentPosition, allFavList[swipedParentPosition]!!.favAccounts)
        }
    }

    companion object {
        val TAG: String = "ManageMyAllFavAccountsFragment"
    }
}
