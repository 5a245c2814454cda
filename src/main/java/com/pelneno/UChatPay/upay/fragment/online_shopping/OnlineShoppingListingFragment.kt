/*
 * Shows a list of online shopping merchants, either handed in through the fragment arguments or
 * fetched from a web service when none are supplied. onCreateView reads the arguments before
 * building the UI, because initUI checks the list size to pick the toolbar title and to decide
 * whether to call the service. The view model call passes this fragment as the ServiceCallBack, so
 * the JSON result comes back through onRequestComplete, which refills the list and refreshes the
 * adapter. Item clicks go from the adapter to this fragment and then on to
 * onlineShoppingClickListener.
 */
package com.pelneno.UChatPay.upay.fragment.online_shopping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.online_shopping.adapter.OnlineShoppingRecyclerAdapter
import com.pelneno.UChatPay.upay.fragment.online_shopping.model.OnlineShoppingModel
import com.pelneno.UChatPay.upay.fragment.online_shopping.shoppin_interface.OnlineShoppingClickListener
import com.pelneno.UChatPay.upay.fragment.online_shopping.viewmodel.OnlineShoppingListViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONArray
import org.json.JSONObject

class OnlineShoppingListingFragment : Fragment(), OnlineShoppingClickListener,
    ServiceCallBack {
    lateinit var mView: View
    var onlineShoppingList: ArrayList<OnlineShoppingModel> = ArrayList()
    lateinit var rv_online_shopping: RecyclerView
    lateinit var onlineShoppingAdapter: OnlineShoppingRecyclerAdapter
    lateinit var onlineShoppingListViewModel: OnlineShoppingListViewModel
    var toolbarTitle : String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // mView must be set here, before initUI, which looks up every view through it.
        mView = inflater.inflate(R.layout.fragment_online_shopping_listing, container, false)
        onlineShoppingListViewModel = ViewModelProvider(this).get(OnlineShoppingListViewModel::class.java)
        getInTentData()
        initUI()
        return mView
    }

    /**
     * Stays null unless a host sets it, and while it is null, item clicks are dropped.
     */
    var onlineShoppingClickListener: OnlineShoppingClickListener? = null

    private fun getInTentData() {
        // The list is used only when it is present and has at least one entry, and the title is
        // read only in that case.
        if (null != arguments?.getParcelableArrayList<OnlineShoppingModel>(AppConstants.MORE_IN_APP_ONLINE_MERCHANTS_DATA) && arguments?.getParcelableArrayList<OnlineShoppingModel>(
                AppConstants.MORE_IN_APP_ONLINE_MERCHANTS_DATA
            )?.size != 0
        ) {
            onlineShoppingList = arguments?.getParcelableArrayList<OnlineShoppingModel>(
                AppConstants.MORE_IN_APP_ONLINE_MERCHANTS_DATA)!!
            toolbarTitle = arguments?.getString(AppConstants.PAGE_TITLE) ?: ""
        }
    }

    private fun initUI() {
        val toolbarBackBtn = mView.findViewById<ImageView>(R.id.toolbarBackBtn)
        val toolbarTvTitle = mView.findViewById<TextView>(R.id.toolbarTvTitle)

        // With no merchants passed in, the fixed title "Shopping" is shown instead of the argument
        // title.
        if(onlineShoppingList.size ==0){
            toolbarTvTitle.text = "Shopping"
        }else toolbarTvTitle.text = toolbarTitle

        toolbarBackBtn.setOnClickListener{
            activity?.onBackPressed()
        }
        rv_online_shopping = mView.findViewById(R.id.rv_online_shopping)
        rv_online_shopping.layoutManager = LinearLayoutManager(activity)
        onlineShoppingAdapter = OnlineShoppingRecyclerAdapter(onlineShoppingList)
        onlineShoppingAdapter!!.onlineShoppingClickListener = this
        rv_online_shopping.adapter = onlineShoppingAdapter
        // An empty list triggers the fetch, and the adapter is filled later in onRequestComplete.
        if (onlineShoppingList.size == 0) {
            onlineShoppingListViewModel!!.callShoppingListWebservice(
                activity!!,
                this,
                ServiceCallBack.API_SHOPPING_MERCHANT_LIST
            )
        } else {
            onlineShoppingAdapter!!.notifyAdapter(onlineShoppingList)
        }
    }

    /**
     * Fills onlineShoppingList from the "data" array of the response, one model per entry.
     */
    private fun generateData(jsonObj: JSONObject) {
        // Each entry needs "id" and an "attributes" object with the four fields read below. A
        // missing key throws and stops the loop, so only earlier entries stay added.
        val dataDetail: JSONArray = jsonObj.getJSONArray("data")
        val len = dataDetail.length()
        for (i in 0 until len) {
            val attributes = dataDetail.getJSONObject(i).getJSONObject("attributes")
            val model = OnlineShoppingModel()
            model!!.id = dataDetail.getJSONObject(i).getString("id")
            model!!.name = attributes.getString("trading_name")
            model!!.desc = attributes.getString("description")
            model!!.img = attributes.getString("image")
            model!!.url = attributes.getString("website_url")
            onlineShoppingList!!.add(model)
        }
        // An empty "data" array leaves the adapter without a refresh at this point.
        if (onlineShoppingList!!.size > 0) {
            onlineShoppingAdapter!!.notifyAdapter(onlineShoppingList)
        }
    }

    override fun onOnlineShoppingClick(model: OnlineShoppingModel) {
        onlineShoppingClickListener?.onOnlineShoppingClick(model)
    }

    override fun onRequestComplete(response: Any, requestCode: Int) {
        if (requestCode == ServiceCallBack.API_SHOPPING_MERCHANT_LIST) {
            // The list is cleared first, so a repeated response replaces the entries rather than
            // appending to them.
            if (onlineShoppingList != null) onlineShoppingList!!.clear()
            try {
                generateData(JSONObject(response.toString()))
            } catch (e: Exception) {
                e.printStackTrace()
                onlineShoppingAdapter.notifyAdapter(onlineShoppingList)
            }
        }
    }

    /**
     * Errors and cancels are ignored, so the list stays empty under the "Shopping" title.
     */
    override fun onError(message: String, requestCode: Int) {}
    override fun onRequestCancel(message: String, requestCode: Int) {}
}
