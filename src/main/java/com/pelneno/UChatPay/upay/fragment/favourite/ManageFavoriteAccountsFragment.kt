/*
 * Lists the accounts saved as favourites for one product and lets the user remove one so that the
 * account passed in the arguments is saved in its place. onCreateView reads the arguments, sends
 * the list request and builds the views. Every server reply comes back through onRequestComplete,
 * keyed by request type. Removal is a chain: onFavRemoveClick opens a confirm dialog,
 * onConfirmButtonClick sends the delete, and a successful delete sends the create-favourite
 * request for the passed account. favAccountList is the one list handed to the adapter, and each
 * change to it is followed by a notifyAdapter call.
 */
package com.pelneno.UChatPay.upay.fragment.favourite

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.favourite.models.MyFavoriteAccountsModel
import com.pelneno.UChatPay.upay.fragment.favourite.ui.adapters.ManageMyFavoriteAccountsAdapter
import com.pelneno.UChatPay.upay.fragment.favourite.viewmodels.CreateFavouriteViewModel
import com.pelneno.UChatPay.upay.fragment.favourite.viewmodels.FavBillAccountsViewModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.customdialogs.CustomBottomDialogFragment
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.customview.CustomToast
import com.pelneno.UChatPay.upay.utility.customview.ShadowContainer
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import org.json.JSONObject

/**
 * Serves as its own network callback, adapter click listener and dialog confirm listener, so
 * replies, row taps and dialog answers all land in the methods below.
 */
class ManageFavoriteAccountsFragment : Fragment(), ServiceCallBack,
    ManageMyFavoriteAccountsAdapter.OnClickFavAccountList,
    CustomBottomDialogFragment.OnClickConfirmButton {

    lateinit var cl_prepaid: ConstraintLayout
    lateinit var cl_bill: ConstraintLayout
    lateinit var tv_mob_no_prepaid: TextView
    lateinit var mView: View
    /**
     * Account taken from the arguments; its name and number fill the header, and its id is sent in
     * the create-favourite request after a successful delete.
     */
    lateinit var myFavoriteModel: MyFavoriteAccountsModel
    lateinit var favAccountAdapter: ManageMyFavoriteAccountsAdapter
    var productID = ""
    /**
     * Passed to the adapter in initViews and again on each notifyAdapter call; positions reported
     * by the adapter and dialog index into this list.
     */
    var favAccountList: ArrayList<MyFavoriteAccountsModel> = arrayListOf()
    lateinit var favBillAccountsViewModel: FavBillAccountsViewModel
    lateinit var createFavouriteViewModel: CreateFavouriteViewModel
    /**
     * Stays empty when the argument is absent; then initViews matches neither category branch and
     * the list request is sent with an empty category.
     */
    var _serviceCategoryType: String = ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_manage_bills_favorite_accounts, container, false)
        // Calling toString on a missing argument yields the text "null", not an empty string, so
        // productID is never empty here.
        productID = arguments?.getString(AppConstants.PRODUCT_ID).toString()
        // The favourite model argument is required; if it is missing, the cast fails and the
        // fragment cannot build its view.
        myFavoriteModel =
            arguments?.getParcelable<MyFavoriteAccountsModel>("myFavoriteBillsModel") as MyFavoriteAccountsModel
        // Checked first so that an absent category keeps the empty default instead of becoming the
        // text "null".
        if (null != arguments?.getString(AppConstants.serviceCategoryType)) {
            _serviceCategoryType =
                arguments?.getString(AppConstants.serviceCategoryType).toString()
        }
        favBillAccountsViewModel = FavBillAccountsViewModel()
        // The reply is handled in onRequestComplete under API_FAV_BILL_ACCOUNTS, and that handler
        // uses favAccountAdapter, which initViews creates below.
        favBillAccountsViewModel.callFavBillAccountsWebservice(
            requireActivity(),
            this,
            productID,
            ServiceCallBack.API_FAV_BILL_ACCOUNTS,
            _serviceCategoryType
        )
        // Kept for the create-favourite call that follows a successful delete.
        createFavouriteViewModel = CreateFavouriteViewModel()
        initViews()
        return mView
    }

    private fun initViews() {
        // Bill accounts show a name and number block; prepaid accounts show only the number. Any
        // other category leaves both layouts as the XML defines them.
        if (_serviceCategoryType == ServiceCallBack.API_FAV_LIST_BILLS_CAT) {
            mView.findViewById<ConstraintLayout>(R.id.cl_bill).visibility = View.VISIBLE
            mView.findViewById<ConstraintLayout>(R.id.cl_prepaid).visibility = View.GONE
            mView.findViewById<TextView>(R.id.tv_name_manage).text =
                myFavoriteModel.account_holder_name
            mView.findViewById<TextView>(R.id.tv_acc_no_manage).text =
                myFavoriteModel.account_holder_number
        } else if (_serviceCategoryType == ServiceCallBack.API_FAV_LIST_PREPAID_CAT) {
            mView.findViewById<ConstraintLayout>(R.id.cl_bill).visibility = View.GONE
            mView.findViewById<ConstraintLayout>(R.id.cl_prepaid).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.tv_mob_no_prepaid).text =
                myFavoriteModel.account_holder_number
        }

        // These toolbar views belong to the host activity, not this fragment's layout; the back
        // arrow pops this fragment off the parent fragment manager's back stack.
        var ivBackBtn = requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn)
        var tvBack = requireActivity().findViewById<TextView>(R.id.txt_back)
        var tv_tbTitleTxt = requireActivity().findViewById<TextView>(R.id.toolbarTvTitle)
        tv_tbTitleTxt.setVisibility(View.INVISIBLE);
        tvBack.setVisibility(View.VISIBLE);
        ivBackBtn.setOnClickListener(View.OnClickListener {
            parentFragmentManager.popBackStack()
        })

        //initialising Fav-list Adapter
        favAccountAdapter = ManageMyFavoriteAccountsAdapter(requireActivity(), this, favAccountList)
        // Rows are laid out as a single vertical, non-reversed list.
        val rv_fav_accounts = mView.findViewById<RecyclerView>(R.id.rv_fav_accounts)
        rv_fav_accounts!!.setLayoutManager(
            LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        rv_fav_accounts!!.setItemAnimator(DefaultItemAnimator())
        rv_fav_accounts!!.setAdapter(favAccountAdapter)
    }

    /**
     * Each request type gets its own branch; replies of any other type are ignored.
     */
    override fun onRequestComplete(response: Any, requestType: Int) {
        if (requestType == ServiceCallBack.API_FAV_BILL_ACCOUNTS) {
            // An empty reply is skipped and the current rows stay as they are.
            if (response != "") {
                try {
                    // The list is cleared and the adapter notified before parsing, so a repeated
                    // reply does not duplicate rows and a failed parse leaves an empty list on
                    // screen.
                    favAccountList.clear()
                    favAccountAdapter.notifyAdapter(favAccountList, true)
                    // Expected shape: an outer "data" object holding a "success" flag and an inner
                    // "data" array of accounts.
                    val jArray = JSONObject(response.toString())
                    val data = jArray.getJSONObject("data")
                    val isSuccess = data.getBoolean("success")
                    if (isSuccess) {
                        val productsjsonArray = data.getJSONArray("data")
                        val length = productsjsonArray.length()
                        for (i in 0 until length) {
                            val product = productsjsonArray.getJSONObject(i)
                            // Entry 0 only supplies the service name and image for the header. For
                            // example, an array of 3 entries fills the header from entry 0 and
                            // makes rows from entries 1 and 2, leaving 2 items in favAccountList.
                            if (i == 0) {
                                mView.findViewById<TextView>(R.id.tv_name).text =
                                    product.getString("services_name")
                                Picasso.get().load(product.getString("image"))
                                    .into(mView.findViewById<RoundedImageView>(R.id.iv))
                            } else {
                                val mdl = MyFavoriteAccountsModel()
                                mdl.id = product.getInt("id").toString()
                                mdl.account_holder_name =
                                    product.getString("account_holder_name")
                                mdl.account_holder_number =
                                    product.getString("account_holder_number")
                                mdl.code = product.getString("code")
                                mdl.services_name = product.getString("services_name")
                                mdl.min_amount = product.getString("min_amount")
                                mdl.is_int = product.getInt("is_int")
                                mdl.image = product.getString("image")
                                mdl.is_check_account = product.getInt("is_check_account")
                                mdl.is_active = product.getInt("is_active")
                                mdl.serviceCategoryType =
                                    _serviceCategoryType
                                favAccountList.add(mdl)
                            }
                        }
                        // The adapter is notified again with the parsed rows when at least one
                        // account follows the header entry.
                        if (favAccountList.size > 0) {
                            favAccountAdapter.notifyAdapter(favAccountList, true)
                        }
                    }
                } catch (e: Exception) {
                    // Any missing key or bad JSON ends parsing here; rows added before the failure
                    // stay in the list but are not passed to the adapter.
                    e.printStackTrace()
                }
            }
        } else if (requestType == ServiceCallBack.API_FAV_BILL_ACCOUNT_DELETE) {
            val jObject = JSONObject(response.toString())
            val data = jObject.getJSONObject("data")
            val isSuccess = data.getBoolean("success")
            if (isSuccess) {
                // Removes the row at the position stored on the dialog class, then resets that
                // position to -1.
                favAccountList.removeAt(CustomBottomDialogFragment._swipedPosition)
                CustomBottomDialogFragment._swipedPosition = -1
                favAccountAdapter.notifyAdapter(favAccountList, true)
                // Once the old favourite is gone, the account from the arguments is saved as a new
                // favourite; the reply arrives under API_CREATE_FAV.
                createFavouriteViewModel.callCreateFavouriteWebservice(
                    requireActivity(),
                    myFavoriteModel.id,
                    this,
                    ServiceCallBack.API_CREATE_FAV
                )
            }
        } else if (requestType == ServiceCallBack.API_CREATE_FAV) {
            val jObject = JSONObject(response.toString())
            val data = jObject.getJSONObject("data")
            val fav = data.optJSONObject("favorite")
            // A missing "success" flag counts as success, but a reply without a "favorite" object
            // stops here with no toast and no change.
            if (!data.optBoolean("success", true) || fav == null) return
            val sysMsg = requireActivity().resources.getString(R.string.removed_n_added)
            CustomToast.showCustomToast(
                sysMsg,
                Gravity.TOP
            )
            val mdl =
                MyFavoriteAccountsModel()
            // The new row is read from the "name" and "account_number" keys, unlike the list
            // reply; fields such as code, image and min_amount are left unset.
            mdl.id = fav.getInt("id").toString()
            mdl.account_holder_name = fav.getString("name")
            mdl.account_holder_number = fav.getString("account_number")
            mdl.serviceCategoryType = _serviceCategoryType
            favAccountList.add(mdl)
            favAccountAdapter.notifyAdapter(favAccountList, false)

            // After the replacement, the management header and prompt are hidden and the title
            // shows the existing-favourites text.
            mView.findViewById<ShadowContainer>(R.id.container).visibility = View.GONE
            mView.findViewById<View>(R.id.v_seperator).visibility = View.GONE
            mView.findViewById<TextView>(R.id.tv_manage_txt).visibility = View.GONE
            mView.findViewById<TextView>(R.id.tv_title_desc).visibility = View.GONE
            mView.findViewById<TextView>(R.id.tv_title).text = requireActivity().resources.getString(R.string.existing_favs)
            // Static flag on the activity class that records that a favourite was replaced in this
            // screen.
            BaseParentActivity.isFavAccountManaged = true
        }
    }

    /**
     * A cancelled request leaves the screen unchanged.
     */
    override fun onRequestCancel(message: String, errorCode: Int) {
    }

    /**
     * Errors are not shown to the user; the screen stays as it was.
     */
    override fun onError(message: String, errorCode: Int) {
    }

    override fun onFavAccountClick(
        fav: Boolean,
        position: Int
    ) {
        // Tapping a row only shows that account holder's name in a toast.
        val accountsModel: MyFavoriteAccountsModel = favAccountList[position]
        Toast.makeText(requireActivity(), accountsModel.account_holder_name, Toast.LENGTH_LONG).show()
    }

    override fun onFavRemoveClick(position: Int) {
        // The dialog carries the row position and hands it back through onConfirmButtonClick.
        CustomBottomDialogFragment.newInstance(
            this,
            "Remove From My Favourite?",
            "Are you sure to remove this account \nfrom My Favourite list?",
            "Remove",
            "Cancel",
            position
        )!!.show(parentFragmentManager, CustomBottomDialogFragment.TAG)
    }

    override fun onConfirmButtonClick(confirm: Boolean, swipedPosition: Int) {
        if (confirm) {
            // The id is read from favAccountList at the position the dialog returns, so the list
            // must not change while the dialog is open.
            favBillAccountsViewModel.callFavBillAccountsDeleteWebservice(
                requireActivity(),
                this,
                favAccountList[swipedPosition].id,
                ServiceCallBack.API_FAV_BILL_ACCOUNT_DELETE
            )
        } else {
            // On cancel, the row is rebound so it returns to its normal look.
            favAccountAdapter.notifyItemChanged(swipedPosition)
        }
    }

    /**
     * The overload that also takes a parent position does nothing on this screen.
     */
    override fun onConfirmButtonClick(
        confirm: Boolean,
        swipedPosition: Int,
        swipedParentPosition: Int
    ) {
    }
}
