/*
 * Shows the user's gold and silver point balances and a two-column grid of products, all loaded by
 * one web-service request that starts when the view is created. The response refills a set of
 * parallel product lists imported from BaseActivity, so index i in every list describes the same
 * product. The grid adapter reports taps back through OnClickProduct. That method finds the
 * product by id in those lists, packs its fields and the balances into a Bundle, and swaps in
 * either a cash-conversion calculator or a product-details screen. The "view all" link replaces
 * this screen with the full product list, and both swaps go on the back stack.
 */
package com.pelneno.UChatPay.upay.fragment.upoint

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductCashConverter
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductConversionRate
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductDescription
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductID
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductImage
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductImageURL
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductIncrementalAmount
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductMinimumAmount
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductName
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductPoint
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductPromo
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductStatusID
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity.ProductThambImage
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity
import com.pelneno.UChatPay.upay.fragment.upoint.adapter.UpointCategoryadaptor
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_PRODUCT_CONVERTION_RATE
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_PRODUCT_DESCRIPTION
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_PRODUCT_ID
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_PRODUCT_IMAGES
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_PRODUCT_IMAGE_URL
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_PRODUCT_INCREMENTAL_AMOUNT
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_PRODUCT_MINIMUM_AMOUNT
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_PRODUCT_NAME
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_PRODUCT_POINT
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_PRODUCT_Thumb_IMAGES
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_SILVER_POINT
import com.pelneno.UChatPay.upay.utility.AppConstants.Companion.KEY_UPOINT
import java.text.DecimalFormat
import org.json.JSONObject

class UpointInformationScreenFragmentView : Fragment(), ServiceCallBack, View.OnClickListener,
    UpointCategoryadaptor.OnClickProductInterface {

    /**
     * Set in onAttach and later cast to UpointBaseActivity to reach its fragment manager, so a
     * host of any other activity type makes both navigation paths throw ClassCastException.
     */
    lateinit var mContext: Context
    lateinit var mView: View
    /**
     * Raw gold balance string from the last response, kept unformatted, and still empty if no
     * response has arrived.
     */
    var mUpoint = ""
    /**
     * A new instance is made on every onCreateView, so each time the view is recreated a fresh
     * main-page request is sent.
     */
    lateinit var upointInformationScreenFragmentViewModel: UpointInformationScreenFragmentViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        val UpointNewView = inflater.inflate(R.layout.fragment_upoint_information_screen_fragment_view_new, container, false)
        this.mView = UpointNewView
        this.upointInformationScreenFragmentViewModel =
            UpointInformationScreenFragmentViewModel()
        // Must run after mView is assigned, since every view lookup inside initView goes through
        // mView.
        initView()
        return mView
    }

    lateinit var listDeposit: RecyclerView
    lateinit var txtUPointText: TextView
    lateinit var txtSliverText: TextView
    lateinit var txtUPointHowItWork: TextView
    lateinit var txtUPointViewALL: TextView
    /**
     * Binds the widgets, registers this fragment as click listener and starts the request whose
     * answer arrives in onRequestComplete.
     */
    fun initView() {
        listDeposit = mView.findViewById(R.id.listView_bank) as RecyclerView
        txtUPointText = mView.findViewById(R.id.txt_upoint) as TextView
        txtSliverText = mView.findViewById(R.id.txt_silver) as TextView
        txtUPointHowItWork = mView.findViewById(R.id.txt_how_it_work) as TextView
        txtUPointViewALL = mView.findViewById(R.id.txt_view_all) as TextView

        txtUPointHowItWork!!.setOnClickListener(this)
        txtUPointViewALL!!.setOnClickListener(this)
        // activity!! throws if the fragment is detached, and the request code passed here is the
        // only one onRequestComplete acts on.
        upointInformationScreenFragmentViewModel!!.callUpointMainPageWebservice(
            activity!!,
            this,
            ServiceCallBack.API_UPOINT_MAIN_PAGE
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Parses the main-page response. Any exception, such as a missing key or a balance that is not
     * numeric, is caught and only printed, so the screen keeps whatever it showed before.
     */
    override fun onRequestComplete(response: Any, requestCode: Int) {
        if (requestCode == ServiceCallBack.API_UPOINT_MAIN_PAGE) {
            try {
                val json = response.toString()
                val jObject = JSONObject(json)
                mUpoint =
                    jObject.getString("balance_gold_coins")
                // Prints whole numbers with comma grouping by threes and rounds any fraction. For
                // example, "12500" shows as "12,500" and "1234567.6" shows as "1,234,568".
                // Separators follow the default locale.
                val formatter = DecimalFormat("#,###,###")
                var yourFormattedString = formatter.format(mUpoint.toDouble())
                txtUPointText!!.text = yourFormattedString
                val mSilver = jObject.getString("balance_silver_coins")
                yourFormattedString = formatter.format(mSilver.toDouble())
                txtSliverText!!.text = "" + yourFormattedString
                // These two values are read and then dropped, but getString still throws when
                // either key is absent, which skips all product parsing below.
                jObject.getString("expiry_points")
                jObject.getString("expiry_date")
                // Every list is emptied before refilling, so a repeated response does not append
                // duplicates and the lists stay aligned by index.
                ProductID.clear()
                ProductName.clear()
                ProductImage.clear()
                ProductThambImage.clear()
                ProductPoint.clear()
                ProductDescription.clear()
                ProductCashConverter.clear()
                ProductConversionRate.clear()
                ProductMinimumAmount.clear()
                ProductIncrementalAmount.clear()
                ProductStatusID.clear()
                ProductPromo.clear()
                val jsonarray = jObject.getJSONArray("products")
                // Each product appends exactly one entry to every list in the same order. A
                // product missing any of these fields throws and ends the loop, leaving only the
                // products read before it.
                for (i in 0 until jsonarray.length()) {
                    val estObject = jsonarray.getJSONObject(i)
                    ProductID.add(estObject.getString("id"))
                    ProductName.add(estObject.getString("name"))
                    ProductImage.add(estObject.getString("image_url"))
                    ProductThambImage.add(estObject.getString("thumb_url"))
                    ProductPoint.add(estObject.getString("gold_coins"))
                    ProductDescription.add(estObject.getString("description"))
                    ProductCashConverter.add(estObject.getString("cash_converter"))
                    ProductConversionRate.add(estObject.getString("conversion_rate"))
                    ProductMinimumAmount.add(estObject.getString("minimum_amount"))
                    ProductIncrementalAmount.add(estObject.getString("incremental_amount"))
                    ProductStatusID.add(estObject.getString("status_id"))
                    ProductPromo.add(estObject.getString("promo"))
                }
                // With an empty products array no adapter is set, so the grid keeps its previous
                // state.
                if (!ProductName.isEmpty()) {
                    listDeposit!!.setHasFixedSize(false)
                    val ads_adapter = UpointCategoryadaptor(
                        activity as Context,
                        ProductName,
                        ProductCashConverter,
                        ProductThambImage,
                        ProductPoint,
                        ProductID,
                        ProductStatusID,
                        ProductPromo,
                        this
                    )
                    // Lays the products out two per row.
                    listDeposit!!.layoutManager = GridLayoutManager(context, 2)
                    listDeposit!!.itemAnimator = DefaultItemAnimator()
                    listDeposit!!.adapter = ads_adapter
                    listDeposit!!.setHasFixedSize(true)
                    listDeposit!!.isNestedScrollingEnabled = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Errors and cancellations are ignored, so the balances keep their layout defaults and no grid
     * is shown.
     */
    override fun onError(message: String, requestCode: Int) {}
    override fun onRequestCancel(message: String, requestCode: Int) {}
    /**
     * Only the view-all link is handled here. It replaces the container's fragment and adds the
     * change to the back stack so Back returns to this screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.txt_view_all -> {
                val fragmentManageUpoint = (mContext as UpointBaseActivity?)!!.supportFragmentManager
                fragmentManageUpoint.beginTransaction()
                    .replace(
                        R.id.container,
                        UpointViewAllProductFragment(),
                        "UpointViewAllFragment"
                    ).addToBackStack(null)
                    .commit()
            }
        }
    }

    /**
     * Looks the tapped product up by id with a linear scan where the first match wins. If no id
     * matches, every field stays an empty string and navigation still happens.
     */
    override fun OnClickProduct(productId: String, position: Int) {
        val fragmentManageUpoint = (mContext as UpointBaseActivity?)!!.supportFragmentManager
        var fragment: Fragment? = null
        val bundle = Bundle()
        // The gold balance goes out raw, for example "12500", while the silver balance below is
        // the formatted display text, for example "3,400".
        bundle.putString(KEY_UPOINT, mUpoint)
        bundle.putString(KEY_SILVER_POINT, txtSliverText!!.text.toString())
        var mProductId = ""
        var mProductImage = ""
        var mProductThambImage = ""
        var mProductName = ""
        var mProductPoint = ""
        var mProductDescription = ""
        var mProductCashConverter = ""
        var mProductConversionRate = ""
        var mProductMinimumAmount = ""
        var mProductIncrementalAmount = ""
        for (i in ProductID.indices) {
            if (ProductID[i] == productId) {
                mProductId = ProductID[i]
                mProductImage = ProductImage[i]
                mProductThambImage = ProductThambImage[i]
                mProductName = ProductName[i]
                mProductPoint = ProductPoint[i]
                mProductDescription = ProductDescription[i]
                mProductCashConverter = ProductCashConverter[i]
                mProductConversionRate = ProductConversionRate[i]
                mProductMinimumAmount = ProductMinimumAmount[i]
                mProductIncrementalAmount = ProductIncrementalAmount[i]
                break
            }
        }
        bundle.putString(KEY_PRODUCT_ID, mProductId)
        bundle.putString(KEY_PRODUCT_IMAGES, mProductImage)
        bundle.putString(KEY_PRODUCT_Thumb_IMAGES, mProductThambImage)
        bundle.putString(KEY_PRODUCT_NAME, mProductName)
        bundle.putString(KEY_PRODUCT_POINT, mProductPoint)
        // ProductImageURL is a single shared value, not taken from the per-product lists.
        bundle.putString(KEY_PRODUCT_IMAGE_URL, ProductImageURL)
        bundle.putString(KEY_PRODUCT_DESCRIPTION, mProductDescription)
        bundle.putString(KEY_PRODUCT_CONVERTION_RATE, mProductConversionRate)
        bundle.putString(KEY_PRODUCT_MINIMUM_AMOUNT, mProductMinimumAmount)
        bundle.putString(KEY_PRODUCT_INCREMENTAL_AMOUNT, mProductIncrementalAmount)
        // Cash-convertible products open the conversion calculator instead of the details page
        if (mProductCashConverter == "1") fragment =
            UpointCashConvertionCalFragment() else fragment = UpointProductDetailsFragmentView()
        // Both destinations get the same bundle keys and the same transaction tag, so a lookup by
        // that tag cannot tell which one is shown.
        fragment!!.arguments = bundle
        fragmentManageUpoint.beginTransaction()
            .replace(R.id.container, fragment, "UpointHowItWorkFragment")
            .addToBackStack(null)
            .commit()
    }
}
