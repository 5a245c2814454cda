/*
 * Shows the saved favourite accounts for one product and lets the user pay from one or delete one
 * by swiping. onCreateView reads productID and the category from the arguments, starts the fetch
 * through FavBillAccountsViewModel and builds the list. onRequestComplete then refills
 * favAccountList, which is the same list the adapter was built with, and refreshes it. A left
 * swipe opens a confirm dialog: confirming sends a delete request, and cancelling rebinds the row.
 * Tapping a row copies its fields into a BillServicesResponseModel and swaps in the bill or
 * prepaid pay screen, chosen by category.
 */
package com.pelneno.UChatPay.upay.fragment.favourite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.prepaid_reload.PrepaidReloadBaseActivity
import com.pelneno.UChatPay.upay.fragment.favourite.models.MyFavoriteAccountsModel
import com.pelneno.UChatPay.upay.fragment.favourite.ui.adapters.MyFavoriteAccountsAdapter
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper
import com.pelneno.UChatPay.upay.fragment.favourite.viewmodels.FavBillAccountsViewModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.BillPaymentPayFragmentView
import com.pelneno.UChatPay.upay.fragment.services.billpayment.customdialogs.CustomBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.PrepaidPaymentPayFragmentView
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.model.PrepaidAllowAmountListModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import org.json.JSONObject

class FavoriteAccountsFragment : Fragment(),
   ServiceCallBack,
   MyFavoriteAccountsAdapter.OnClickFavAccountList,
   RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
   CustomBottomDialogFragment.OnClickConfirmButton {
   var productID = ""
   lateinit var mView: View
   lateinit var favAccountAdapter: MyFavoriteAccountsAdapter
   /**
    * Cleared and refilled in place on each fetch, so the adapter's reference to this list stays
    * valid.
    */
   var favAccountList = ArrayList<MyFavoriteAccountsModel>()
   /**
    * Picks the empty-state text, the pay screen and the host activity cast. It stays empty if the
    * argument is missing, and then none of the category branches match.
    */
   var _serviceCategoryType = ""
   lateinit var favBillAccountsViewModel: FavBillAccountsViewModel
   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? {
      mView =
         inflater.inflate(R.layout.fragment_favorite_bills_accounts, container, false)!!

      // Kotlin's toString on a null String? gives the text "null", so a missing argument is sent
      // to the fetch as that text.
      productID = arguments?.getString("productID").toString()
      if (arguments?.getString(AppConstants.serviceCategoryType) != null) {
         _serviceCategoryType = this.arguments?.getString(AppConstants.serviceCategoryType)!!
      }

      // Created directly here, so a new instance is made and a new fetch is started every time the
      // view is recreated.
      favBillAccountsViewModel = FavBillAccountsViewModel()
      // The response handler uses mView and favAccountAdapter, so it depends on initViews below
      // having already run.
      favBillAccountsViewModel.callFavBillAccountsWebservice(
         requireActivity(),
         this,
         productID,
         ServiceCallBack.API_FAV_BILL_ACCOUNTS,
         _serviceCategoryType
      )
      initViews()
      return mView
   }

   private fun initViews() {
      // These toolbar views belong to the host activity's layout, not to this fragment's view.
      val ivBack = requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn)
      val txtBack = requireActivity().findViewById<TextView>(R.id.txt_back)
      val tvHeader = requireActivity().findViewById<TextView>(R.id.toolbarTvTitle)
      tvHeader.visibility = View.INVISIBLE
      txtBack.visibility = View.VISIBLE
      ivBack.setOnClickListener {
         parentFragmentManager.popBackStack()
      }
      favAccountAdapter = MyFavoriteAccountsAdapter(
         requireActivity(),
         this,
         favAccountList
      )

      mView.findViewById<RecyclerView>(R.id.rv_fav_accounts).apply {
         layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
         itemAnimator = DefaultItemAnimator()
         adapter = favAccountAdapter
         // Swipes that this callback reports arrive in onSwiped with the row position.
         val itemTouchHelperCallback = RecyclerItemTouchHelper(
            0,
            ItemTouchHelper.LEFT,
            this@FavoriteAccountsFragment
         )
         ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(this)
      }

      // Any other category keeps whatever text the layout defines.
      if (_serviceCategoryType == ServiceCallBack.API_FAV_LIST_BILLS_CAT) {
         mView.findViewById<TextView>(R.id.tv_no_data).text =
            requireActivity().resources.getString(R.string.no_fav_bill_account)
      } else if (_serviceCategoryType == ServiceCallBack.API_FAV_LIST_PREPAID_CAT) {
         mView.findViewById<TextView>(R.id.tv_no_data).text =
            requireActivity().resources.getString(R.string.no_fav_prepaid_account)
      }
   }

   override fun onRequestComplete(result: Any, apiNumber: Int) {
      if (apiNumber == ServiceCallBack.API_FAV_BILL_ACCOUNTS) {
         if (result != "") {
            try {
               // Clearing first makes a repeated fetch replace the rows instead of appending to
               // them. If parsing throws partway through, the rows parsed so far remain.
               favAccountList.clear()
               // The expected shape is an outer object whose "data" object holds a "success" flag
               // and a "data" array.
               val response = JSONObject(result.toString()).getJSONObject("data")
               if (response.getBoolean("success")) {
                  val jsonArray = response.getJSONArray("data")
                  // One list instance is filled from the header entry and attached to every
                  // account built from this response.
                  val prepaidAllowAmountList = arrayListOf<PrepaidAllowAmountListModel>()
                  // For example, an array of three entries yields the header from index 0 and two
                  // accounts at list positions 0 and 1, so list indexes run one behind array
                  // indexes.
                  for (position in 0 until jsonArray.length()) {
                     val jsonObject = jsonArray.getJSONObject(position)
                     val rep = MyFavoriteAccountsModel()
                     // The first entry describes the service itself, the rest are saved accounts
                     if (position == 0) {
                        val detailRep = jsonObject
                        mView.findViewById<TextView>(R.id.tv_name).text =
                           detailRep.getString("services_name").toString()
                        val img = detailRep.getString("image").toString()
                        // Picasso loads the service image asynchronously into the header view.
                        Picasso.get().load(img).into(mView.findViewById<RoundedImageView>(R.id.iv))
                        // Only the header entry may carry allow_amount. Without it, every account
                        // gets an empty amount list.
                        if (detailRep.has("allow_amount")) {
                           val allowAmount = detailRep.getJSONArray("allow_amount")
                           for (j in 0 until allowAmount.length()) {
                              val prepaidAllowAmountListModel = PrepaidAllowAmountListModel()
                              prepaidAllowAmountListModel.amount =
                                 allowAmount.getString(j).toString()
                              prepaidAllowAmountList.add(prepaidAllowAmountListModel)
                           }
                        }
                     } else {
                        // The server sends the id as an int, and it is stored as a string because
                        // the delete call takes it from the model.
                        rep.id = jsonObject.getInt("id").toString()
                        rep.account_holder_name = jsonObject.getString("account_holder_name").toString()
                        rep.account_holder_number = jsonObject.getString("account_holder_number").toString()
                        rep.code = jsonObject.getString("code").toString()
                        rep.services_name = jsonObject.getString("services_name").toString()
                        rep.min_amount = jsonObject.getString("min_amount").toString()
                        rep.is_int = jsonObject.getInt("is_int")
                        rep.image = jsonObject.getString("image").toString()
                        rep.example_image = jsonObject.getString("example_image").toString()
                        rep.is_check_account = jsonObject.getInt("is_check_account")
                        rep.is_active = jsonObject.getInt("is_active")
                        rep.prepaidAllowAmountList = prepaidAllowAmountList
                        rep.serviceCategoryType = _serviceCategoryType
                        favAccountList.add(rep)
                     }
                  }
                  // With no accounts the adapter is not notified, so rows from an earlier adapter
                  // state are not refreshed here.
                  if (favAccountList.size > 0) favAccountAdapter.notifyAdapter(
                     favAccountList
                  )
               }
            } catch (e: Exception) {
               e.printStackTrace()
            }
         }
      } else if (apiNumber == ServiceCallBack.API_FAV_BILL_ACCOUNT_DELETE) {
         // Parsed outside any try block, so a body that is not JSON throws from this handler.
         val response = JSONObject(result.toString()).getJSONObject("data")
         if (response.getBoolean("success")) {
            // The row to drop comes from the dialog's static _swipedPosition, and resetting it to
            // -1 clears it for the next swipe.
            favAccountAdapter.removeAccountFromList(CustomBottomDialogFragment._swipedPosition)
            CustomBottomDialogFragment._swipedPosition = -1
         }
      }
   }

   /**
    * Errors leave the list and any swiped row exactly as they were.
    */
   override fun onError(errorMessage: String, apiNumber: Int) {

   }

   override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
   }

   override fun onFavAccountClick(appOpen: Boolean, pos: Int) {
      // pos indexes favAccountList, which matches the adapter rows because both share the same
      // list.
      val favAccount: MyFavoriteAccountsModel = favAccountList[pos]
      val model = BillServicesResponseModel()
      model.example_image = favAccount.example_image
      model.image = favAccount.image
      model.services_name = favAccount.services_name
      model.fav_account_number = favAccount.account_holder_number
      model.fav_account_holder_name = favAccount.account_holder_name
      model.min_amount = favAccount.min_amount
      model.code = favAccount.code
      // The target model holds is_int as a string, so the int is converted here.
      model.is_int = favAccount.is_int.toString()

      // Each branch casts activity to its own host class, so the category must match the activity
      // this fragment is shown in.
      if (_serviceCategoryType == ServiceCallBack.API_FAV_LIST_BILLS_CAT) {
         val mBillPaymentFragment = BillPaymentPayFragmentView()
         val args = Bundle()
         // The model travels under KEY_BILLER_LIST, and addToBackStack lets Back return to this
         // list.
         args.putParcelable(AppConstants.KEY_BILLER_LIST, model)
         mBillPaymentFragment.arguments = args
         (activity as BillPaymentBaseActivity).supportFragmentManager
            .beginTransaction()
            .replace(
               R.id.container, mBillPaymentFragment,
               BillPaymentPayFragmentView.TAG
            )
            .addToBackStack(null)
            .commit()
      } else if (_serviceCategoryType == ServiceCallBack.API_FAV_LIST_PREPAID_CAT) {
         (activity as PrepaidReloadBaseActivity).supportFragmentManager.beginTransaction()
         // Only prepaid payments receive the allowed amounts gathered from the header entry.
         model.allow_amount = favAccount.prepaidAllowAmountList

         val mPrepaidPaymentFragment = PrepaidPaymentPayFragmentView()
         val args = Bundle()
         args.putParcelable(AppConstants.KEY_BILLER_LIST, model)
         mPrepaidPaymentFragment.arguments = args
         (activity as PrepaidReloadBaseActivity).supportFragmentManager
            .beginTransaction()
            .replace(
               R.id.container, mPrepaidPaymentFragment,
               PrepaidPaymentPayFragmentView.TAG
            )
            .addToBackStack(null)
            .commit()
      }
   }

   /**
    * Called by the adapter to show the empty-state layout when there are no rows and hide it
    * otherwise.
    */
   override fun noDataListener(isDataAvailable: Boolean) {
      if (!isDataAvailable) mView.findViewById<LinearLayout>(R.id.ll_no_record_found).visibility =
         View.VISIBLE
      else mView.findViewById<LinearLayout>(R.id.ll_no_record_found).visibility = View.GONE
   }

   //on Swipe listener

   override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
      // The swiped position is handed to the dialog, which passes it back to onConfirmButtonClick.
      val dialogFragment: CustomBottomDialogFragment =
         CustomBottomDialogFragment.newInstance(
            this,
            "Remove From My Favourite?",
            "Are you sure to remove this account \nfrom My Favourite list?",
            "Remove",
            "Cancel",
            position
         )
      // Making the dialog non-cancelable forces a choice, so the swiped row always ends either
      // deleted or restored.
      dialogFragment.isCancelable = false
      dialogFragment.show(
         parentFragmentManager,
         CustomBottomDialogFragment.TAG
      )

   }

   override fun onConfirmButtonClick(pos: Boolean, swipedPosition: Int) {
      // true means the user confirmed removal. The row stays on screen until the server reports
      // success.
      if (pos) {
         // swipedPosition indexes favAccountList, so it must still match the list when the dialog
         // closes.
         favBillAccountsViewModel.callFavBillAccountsDeleteWebservice(
            requireActivity(),
            this,
            favAccountList[ swipedPosition].id,
            ServiceCallBack.API_FAV_BILL_ACCOUNT_DELETE
         )
      } else {
         // Rebinding the row brings it back after the swipe moved it aside.
         favAccountAdapter.notifyItemChanged(swipedPosition)
      }
   }

   /**
    * This three-argument form of the dialog callback has an empty body here, so calls to it change
    * nothing.
    */
   override fun onConfirmButtonClick(
      pos: Boolean,
      swipedPosition: Int,
      swipedParentPosition: Int
   ) {
      //not in use
   }

}
