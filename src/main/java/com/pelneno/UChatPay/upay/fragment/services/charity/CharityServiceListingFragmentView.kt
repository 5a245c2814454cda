/*
 * Shows the list of charity services. On view creation it requests the list through
 * CharityServiceListViewModel, with this fragment as the callback, fills a RecyclerView from the
 * returned data, and lets a text field filter the adapter. Tapping a service opens either a
 * package selection screen or a pay-merchant screen inside the host activity's container. The
 * adapter exists only after a non-empty list has arrived, so filtering depends on that response
 * having been handled first.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.charity.CharityServiceBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.charity.adapter.CharityServiceRecyclerAdapter
import com.pelneno.UChatPay.upay.fragment.services.charity.charity_interface.CharityServiceClickListener
import com.pelneno.UChatPay.upay.fragment.services.charity.model.CharityServicesModel
import com.pelneno.UChatPay.upay.fragment.services.charity.viewmodel.CharityServiceListViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONObject

class CharityServiceListingFragmentView : Fragment(), ServiceCallBack,
    CharityServiceClickListener {
    lateinit var mView:View
    lateinit var charityServiceListViewModel: CharityServiceListViewModel
    var charityServiceClickListener: CharityServiceClickListener? = null
    /**
     * Reused across responses; it is cleared before each fill so repeated results do not pile up.
     */
    var charityServicesModelList: ArrayList<CharityServicesModel> = ArrayList<CharityServicesModel>()
    /**
     * Set only in onRequestComplete when the list is non-empty. Using it earlier throws, which the
     * filter code catches.
     */
    lateinit var onlineShoppingAdapter: CharityServiceRecyclerAdapter
    lateinit var rv_charity_service:RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView =  inflater.inflate(R.layout.fragment_charity_service_listing_view, container, false)
        // Created directly with its constructor, so each view creation gets a fresh instance and
        // sends a fresh request.
        charityServiceListViewModel = CharityServiceListViewModel()
        initView()
        return mView
    }

    fun initView(){
        // The toolbar views belong to the host activity's layout, not this fragment's, so these
        // lookups rely on the activity already being set up.
        val imgClose = requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn)
        val headerTitle = requireActivity().findViewById<TextView>(R.id.toolbarTvTitle)
        headerTitle.text = "Charity"
        imgClose.setOnClickListener {
            getActivity()?.onBackPressed()
        }


        rv_charity_service = mView.findViewById(R.id.rv_charity_service)
        // The result comes back through onRequestComplete, tagged with API_CHARITY_SERVICE_LIST.
        charityServiceListViewModel.callCharityServiceListWebservice(requireActivity(),this,
        ServiceCallBack.API_CHARITY_SERVICE_LIST)

        val rdfragReferenceEdtText = mView.findViewById<TextInputEditText>(R.id.rdfragReferenceEdtText)
        rdfragReferenceEdtText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Filters when text is present or characters were removed. Deleting the last
                // character gives an empty s with before of 1, so the empty text still reaches the
                // filter.
                if (s.isNotEmpty() || before > 0) {
                    try {
                        onlineShoppingAdapter.filter.filter(s)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        })

    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {

        // Results tagged with any other API number are ignored.
        if (apiNumber == ServiceCallBack.API_CHARITY_SERVICE_LIST) {
            charityServicesModelList.clear()
            // Expects an object whose data member is an array. Each item must carry all five keys,
            // because getString throws JSONException on a missing one.
            var data = JSONObject(result.toString()).getJSONArray("data")
            for (i in 0 until data.length()){
                var jsonObject = data.getJSONObject(i)
                var charityServicesModel = CharityServicesModel()
                charityServicesModel.id = jsonObject.getString("id")
                charityServicesModel.description = jsonObject.getString("description")
                charityServicesModel.image = jsonObject.getString("image")
                charityServicesModel.name = jsonObject.getString("name")
                charityServicesModel.is_multiple_choice = jsonObject.getString("is_multiple_choice")
                charityServicesModelList.add(charityServicesModel)
            }
            // With an empty data array no new adapter is made, and the view keeps whatever adapter
            // it already had.
            if(charityServicesModelList.size>0){
                rv_charity_service.layoutManager =
                    LinearLayoutManager(getActivity())
                onlineShoppingAdapter = CharityServiceRecyclerAdapter(
                    charityServicesModelList
                )
                // Row taps come back to onCharityServiceClick.
                onlineShoppingAdapter.onlineShoppingClickListener = this
                rv_charity_service.adapter = onlineShoppingAdapter
            }
        }

    }

    /**
     * Failures and cancels change nothing on this screen.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    override fun onCharityServiceClick(charityServicesModel: CharityServicesModel) {
        try {
            // Only the exact string 1 opens package selection; any other value goes straight to
            // paying the merchant.
            if(charityServicesModel.is_multiple_choice == "1"){
                // The cast throws if the fragment sits in a different activity; the catch at the
                // end then only prints the exception.
                val ft = (getActivity() as CharityServiceBaseActivity).getSupportFragmentManager()
                    .beginTransaction()
                val fragobj = SelectCharityPackageFragmentView()
                val bundle = Bundle()
                // Both targets receive the whole service model as a Serializable under the same
                // key.
                bundle.putSerializable(
                    AppConstants.KEY_CHARITY_PACKAGE_LIST_DATA,
                    charityServicesModel
                )
                fragobj.arguments = bundle
                ft.replace(R.id.container, fragobj as Fragment, "UPayTransfer")
                // The back stack entry lets the back button return to this list.
                ft.addToBackStack(null)
                ft.commit()
            }else{
                val ft = (getActivity() as CharityServiceBaseActivity).getSupportFragmentManager()
                    .beginTransaction()
                val fragobj = CharityPayMerchantFragmentView()
                val bundle = Bundle()
                bundle.putSerializable(
                    AppConstants.KEY_CHARITY_PACKAGE_LIST_DATA,
                    charityServicesModel
                )
                fragobj.arguments = bundle
                ft.replace(R.id.container, fragobj as Fragment, "UPayTransfer")
                ft.addToBackStack(null)
                ft.commit()
            }

        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }
}
