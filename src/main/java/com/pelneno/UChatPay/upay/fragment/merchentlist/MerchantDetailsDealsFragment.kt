/*
 * Shows the first deal and a list of other companies for one merchant. It reads both from the JSON
 * text in AppConstants.MERCHANT_JSON_OBJECT and makes no request of its own. onCreateView inflates
 * the layout and calls initView, which binds the views and then runs setupData at once, so the
 * shared JSON must already be filled when this fragment's view is created. setupData copies the
 * more_company entries into three static lists on BaseActivity and gives those lists to
 * MerchantMoreFromCatListAdapter. The show-more label switches the description between four lines
 * and unlimited lines. The ServiceCallBack methods have empty bodies.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.merchentlist.adapter.MerchantMoreFromCatListAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONArray
import org.json.JSONObject

class MerchantDetailsDealsFragment : Fragment(), ServiceCallBack, View.OnClickListener {

    lateinit var mContext: Context
    lateinit var mView: View
    lateinit var merchantDealsFragmentModel: MerchantDealsFragmentModel
    lateinit var txtMerchantName: TextView
    lateinit var txtPrice: TextView
    lateinit var txtPercentage: TextView
    lateinit var txtDescription: TextView
    lateinit var seemoreTv: TextView
    lateinit var listMerchantList: RecyclerView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_merchant_details_deals, container, false)
        initView()
        return mView
    }

    /**
     * setupData is called last because it writes into the views bound here, and lateinit views
     * would throw if they were used before assignment.
     */
    fun initView() {
        txtMerchantName = mView.findViewById(R.id.txt_merchant)
        txtPrice = mView.findViewById(R.id.txt_price)
        txtPercentage = mView.findViewById(R.id.txt_percentage)
        txtDescription = mView.findViewById(R.id.txt_deals_descrip)
        seemoreTv = mView.findViewById(R.id.txt_show_more)
        seemoreTv.setOnClickListener(this)
        listMerchantList = mView.findViewById<View>(R.id.list_merchant_list) as RecyclerView
        setupData()
          }

    override fun onRequestComplete(result: Any, code: Int) {

    }

    override fun onRequestCancel(message: String, code: Int) {

    }

    override fun onError(message: String, code: Int) {

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.txt_show_more -> {
                // The label text is the only record of the state: if it equals show_more, the
                // description is collapsed, so it expands and the label switches to show_less.
                // Otherwise it collapses back to four lines.
                if (seemoreTv.text.toString() == activity!!.resources.getString(R.string.show_more)) {
                    // The text View is Collapsed
                    // so Expand it
                    txtDescription.maxLines = Integer.MAX_VALUE
                    seemoreTv.text = activity!!.resources.getString(R.string.show_less)
                } else {
                    // The text View is Expanded
                    // so Collapsed it
                    txtDescription.maxLines = 4
                    seemoreTv.text = activity!!.resources.getString(R.string.show_more)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    fun setupData() {
        // The parent detail fragment fills this string in onRequestComplete before it builds the
        // tab pager. When the string is empty, nothing is parsed and every view keeps its layout
        // default.
        if (AppConstants.MERCHANT_JSON_OBJECT.toString().isNotEmpty()) {
            try {
                var jsonResp = AppConstants.MERCHANT_JSON_OBJECT.toString()

                val jsonObject = JSONObject(jsonResp)
                val jsonDataArray: JSONArray
                val jsonDataArrayrMore: JSONArray
                // "data" is read as a string and then parsed again. JSONObject.getString returns a
                // nested object as JSON text, so this works whether "data" holds an object or an
                // encoded string.
                val data = jsonObject.getString("data")
                val jsonDataObject = JSONObject(data)
                // The company object is fetched but not kept. Its only effect is to throw when the
                // key is absent, which jumps to the catch before any view is filled.
                jsonDataObject.getJSONObject("company")
                jsonDataArray = jsonDataObject.getJSONArray("deals")
                jsonDataArrayrMore = jsonDataObject.getJSONArray("more_company")
                // Only the first deal is shown. For example, price "12.90" and discount "20"
                // display as "RM 12.90" and "-20%".
                if (jsonDataArray.length() > 0) {
                    var jsonObjectDeal = jsonDataArray.getJSONObject(0)
                    txtMerchantName.text = jsonObjectDeal.getString("title")
                    txtPrice.text ="RM "+ jsonObjectDeal.getString("price")
                    txtPercentage.text = "-"+jsonObjectDeal.getString("discount")+"%"
                    // From API 24 the compact HTML mode is used. Older devices use the
                    // single-argument fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        txtDescription.text = Html.fromHtml(jsonObjectDeal.getString("description"),
                                Html.FROM_HTML_MODE_COMPACT)

                    } else {
                        txtDescription.text= Html.fromHtml(jsonObjectDeal.getString("description"))
                    }
                }
                // The lists are cleared and the adapter is set only when more_company has entries.
                // With an empty array, the lists keep whatever a previous merchant left in them.
                if (jsonDataArrayrMore.length() > 0) {
                    BaseActivity.MoreMerchantName.clear()
                    BaseActivity.MoreMerchantImage.clear()
                    BaseActivity.MoreMerchantRating.clear()
                    for (i in 0 until  jsonDataArrayrMore.length()) {
                        var jsonObjectMore = jsonDataArrayrMore.getJSONObject(i)
                        // Each entry is added at the same index in all three lists, so they stay
                        // the same length. The list called MoreMerchantName receives the address,
                        // MoreMerchantImage the name, and MoreMerchantRating the distance, for
                        // example "2.5" becomes "2.5 away".
                        BaseActivity.MoreMerchantName.add(jsonObjectMore.getString("address"))
                        BaseActivity.MoreMerchantImage.add(jsonObjectMore.getString("name"))
                        BaseActivity.MoreMerchantRating.add(jsonObjectMore.getString("km")+" away")

                    }
                    // The adapter receives the static BaseActivity lists themselves, in the order
                    // image list, name list, rating list. Clearing them elsewhere changes what
                    // this adapter holds.
                    val merchantListAdapter = MerchantMoreFromCatListAdapter(

                        BaseActivity.MoreMerchantImage,

                        BaseActivity.MoreMerchantName, BaseActivity.MoreMerchantRating)

                    // setting layout of recycler view
                    listMerchantList.layoutManager = GridLayoutManager(context, 1)
                    listMerchantList.itemAnimator = DefaultItemAnimator()
                    listMerchantList.adapter = merchantListAdapter
                    // A single-span grid gives one column. With nested scrolling off, the list
                    // moves with its enclosing scroll container instead of scrolling on its own.
                    listMerchantList.isNestedScrollingEnabled = false  }

            } catch (e: Exception) {
                // The exception is only turned into a string and dropped. Any views filled before
                // the failure keep their new text.
                e.toString()
            }
        }
    }
    }
