/*
 * Shows the packages of one charity service, lets the user pick exactly one, and passes it on to
 * the payment screen. onCreateView calls initView, which reads the service from the arguments,
 * sets up the list and starts the package-details web request with this fragment as the callback.
 * onRequestComplete parses the reply into charityPackageModel and binds the adapter. Adapter
 * clicks return through onPayBillsCategoryItemListClick, which stores the chosen detail and
 * restyles the button. The confirm button then opens CharityPayMerchantFragmentView, using the
 * state these steps left behind.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.charity.CharityServiceBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.charity.adapter.CharityPackageItemListAdapter
import com.pelneno.UChatPay.upay.fragment.services.charity.model.CharityPackageDetailsModel
import com.pelneno.UChatPay.upay.fragment.services.charity.model.CharityPackageModel
import com.pelneno.UChatPay.upay.fragment.services.charity.model.CharityServicesModel
import com.pelneno.UChatPay.upay.fragment.services.charity.viewmodel.CharityServiceDetailPackageViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_select_charity_package_view.view.*

import org.json.JSONArray
import org.json.JSONObject

class SelectCharityPackageFragmentView : Fragment(), ServiceCallBack, CharityPackageItemListAdapter.OnClickPayBillsCategoryItemList, View.OnClickListener {

    lateinit var mView: View
    lateinit var mContext: Context
    lateinit var charityServiceDetailPackageViewModel: CharityServiceDetailPackageViewModel
    lateinit var charityPackageItemListAdapter: CharityPackageItemListAdapter
    /**
     * Assigned only in onRequestComplete, so any use before the reply has been parsed throws
     * UninitializedPropertyAccessException.
     */
    lateinit var charityPackageModel : CharityPackageModel
    /**
     * Assigned only when a row is clicked; onClick reads it only after isValid, whose flag is set
     * in the same step.
     */
    lateinit var charityPackageDetailsModel : CharityPackageDetailsModel
    // true once a package has been selected
    var isExpandView =  false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_select_charity_package_view, container, false)
        charityServiceDetailPackageViewModel = CharityServiceDetailPackageViewModel()
        // onCreateView runs again when this fragment comes back from the back stack, so the
        // selection flag is cleared here and a fresh request is made below.
        isExpandView = false
        initView();
        return mView
    }

    fun initView() {
        try {
            // A missing argument or one of another type throws here; the catch then skips the
            // request and the listener setup, leaving an empty list and a button that does
            // nothing.
            val charityServicesModel: CharityServicesModel = arguments!!.getSerializable(AppConstants.KEY_CHARITY_PACKAGE_LIST_DATA) as CharityServicesModel
            val mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            mView.recycle_package_data.layoutManager = mLayoutManager
            mView.recycle_package_data.itemAnimator = DefaultItemAnimator()
            // The result comes back asynchronously through onRequestComplete with the request code
            // given here.
            charityServiceDetailPackageViewModel.callCharityServiceDetailPackageWebservice(activity!!,
                    charityServicesModel.id,
                    this,
                    ServiceCallBack.API_CHARITY_DETAILS_PACKAGE)

            mView.btn_confirm.setOnClickListener(this)
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onRequestComplete(response: Any, requestCode: Int) {
        if (requestCode == ServiceCallBack.API_CHARITY_DETAILS_PACKAGE) {
            try {
                // Expects an object whose "data" object holds the package fields and a "details"
                // array; any missing key makes getString throw, so no adapter is set.
                val jsonObject = JSONObject(response.toString())
                val jsonDataObj = jsonObject.getJSONObject("data")
                charityPackageModel = CharityPackageModel().apply {
                    name = jsonDataObj.getString("name")
                    image = jsonDataObj.getString("image")
                    is_with_note = jsonDataObj.getString("is_with_note")
                    summary = jsonDataObj.getString("summary")
                    is_multiple_choice = jsonDataObj.getString("is_multiple_choice")
                }

                val jsonArray : JSONArray = jsonDataObj.getJSONArray("details")
                val charityPackageDetailsArray = ArrayList<CharityPackageDetailsModel>()
                // Keeps the server's order, so adapter positions match indexes into details: three
                // entries give three models at positions 0, 1 and 2.
                for (index in 0 until jsonArray.length()) {
                    val details = jsonArray.getJSONObject(index)
                    charityPackageDetailsArray.add(CharityPackageDetailsModel().apply {
                        id = details.getString("id")
                        is_with_note = details.getString("is_with_note")
                        image = details.getString("image")
                        description = details.getString("description")
                        amount = details.getString("amount")
                        name = details.getString("name")
                        items = details.getString("items")
                    })
                }
                charityPackageModel.details = charityPackageDetailsArray
                // The adapter gets the whole package plus this fragment as its click listener, so
                // the index it reports refers to charityPackageModel.details.
                charityPackageItemListAdapter = CharityPackageItemListAdapter(activity!!, charityPackageModel, this)
                mView.recycle_package_data.adapter = charityPackageItemListAdapter
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onError(message: String, code: Int) {
    }

    override fun onRequestCancel(message: String, code: Int) {
    }

    /**
     * The isSelect argument is ignored; every click selects the row at index and clears all
     * others, so three rows clicked at index 1 become false, true, false.
     */
    override fun onPayBillsCategoryItemListClick(isSelect: Boolean, index: Int) {
        try {
            for (i in 0 until charityPackageModel.details.size) {
                if (i == index)
                    charityPackageModel.details[i].isSelect = true
                else
                    charityPackageModel.details[i].isSelect = false
            }
            isExpandView = true
            charityPackageDetailsModel = charityPackageModel.details[index]
            // Every row is redrawn because any previously selected row also changed.
            charityPackageItemListAdapter.notifyDataSetChanged()
            // Restyles the confirm button now that isExpandView is true.
            setBtnClickable()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View?) {
        when(view!!.id) {
            // When nothing is selected, isValid(true) shows a toast and the screen stays.
            R.id.btn_confirm ->  if (isValid(true)) {
                // The id and amount come from the chosen detail, while the name, image and
                // multiple-choice flag come from the parent package.
                val charityServicesModel = CharityServicesModel().apply {
                    id = charityPackageDetailsModel.id
                    is_multiple_choice = charityPackageModel.is_multiple_choice
                    image = charityPackageModel.image
                    name = charityPackageModel.name
                    amount = charityPackageDetailsModel.amount
                }
                // The cast throws unless the host activity is a CharityServiceBaseActivity.
                val fragmentManager = (activity as CharityServiceBaseActivity).getSupportFragmentManager()
                val fragmentTransaction = fragmentManager.beginTransaction()
                val fragment = CharityPayMerchantFragmentView()
                val bundle = Bundle()
                bundle.putSerializable(AppConstants.KEY_CHARITY_PACKAGE_LIST_DATA, charityServicesModel)
                fragment.arguments = bundle
                // Replaces whatever is in R.id.container, and addToBackStack lets Back return to
                // this screen, where onCreateView resets the selection.
                fragmentTransaction.replace(R.id.container, fragment, "UPayTransfer")
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
        }
    }

    /**
     * The result depends only on isExpandView; isToast only decides whether the user is told why.
     */
    fun isValid(isToast: Boolean): Boolean {
        return if (!isExpandView) {
            if (isToast)
                Toast.makeText(mContext, "Please select any package", Toast.LENGTH_SHORT).show()
            false
        } else true
    }

    /**
     * Selected gives white text on the green background, otherwise grey text on the grey
     * background; in this code it runs only after a selection, so only the green branch is
     * reached.
     */
    fun setBtnClickable() {
        if (isValid(false)) {
            mView.btn_confirm.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            mView.btn_confirm.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_round_green))
        } else {
            mView.btn_confirm.setTextColor(ContextCompat.getColor(mContext, R.color.requestDetailFragNxtGrayColor))
            mView.btn_confirm.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_round_grey))
        }
    }

}
