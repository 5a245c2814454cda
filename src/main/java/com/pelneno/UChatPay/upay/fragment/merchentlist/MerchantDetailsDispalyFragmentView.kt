/*
 * Shows a merchant's detail page. It hides the host activity's title and toolbar and requests the
 * merchant's details through MerchantDealsFragmentModel, using the position passed in its
 * arguments. The page is built when onRequestComplete delivers the JSON. The response is stored in
 * AppConstants.MERCHANT_JSON_OBJECT before the tab pager is set up, because the deals tab created
 * in initialisePaging reads its data from that shared string. Outlets become MapLocation rows
 * shown by MapLocationAdapter, whose map views are driven by this fragment's onResume, onPause,
 * onLowMemory and onDestroy.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.TextSliderView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.merchentlist.adapter.MapLocationAdapter
import com.pelneno.UChatPay.upay.fragment.merchentlist.model.MapLocation
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.customview.CustomNewViewPagar
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.HashMap
import java.util.Vector

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MerchantDetailsDispalyFragmentView : Fragment(), View.OnClickListener, ServiceCallBack {

    lateinit var merchantDealsFragmentModel: MerchantDealsFragmentModel
    lateinit var mDemoSlider: SliderLayout
    lateinit var pageIndicator: PagerIndicator
    lateinit var mRecyclerView: RecyclerView
    lateinit var tabLayout: TabLayout
    lateinit var mView: View
    var viewPager: CustomNewViewPagar? = null
    private var mPagerAdapter: PagerAdapter? = null
    lateinit var merchant_show_arrow: ImageView
    lateinit var merchant_hide_arrow_layout: RelativeLayout
    lateinit var ratingBar: RatingBar
    lateinit var merchant_hide_arrow: ImageView
    lateinit var txtTitle: TextView
    lateinit var txtMerchantTitle: TextView
    lateinit var merchant_facebook: ImageView
    lateinit var merchant_instagram: ImageView
    lateinit var merchant_website: ImageView
    lateinit var merchant_call: ImageView
    lateinit var txtDescription: TextView
    lateinit var seemoreTv: TextView
    lateinit var tab_lay:TableLayout
    lateinit var tag_arrayList:List<String>
    private var mActivity: Activity? = null
    internal var firstMapMarker: Marker? = null
    internal var secondMapMarker: Marker? = null
    var mFirstLatitude: Double? = null
    var mFirstLongitude: Double? = null
    internal var mFirstGoogleMap: GoogleMap? = null
    internal var mSecondGoogleMap: GoogleMap? = null
    internal lateinit var containerScrollView: NestedScrollView
    var address: String? = null
    var day: String? = null
    var to: String? = null
    var from: String? = null
    var contact: String? = null
    lateinit var tag_category: TextView
    lateinit var img_merchant: ImageView
    lateinit var img_category: ImageView
    lateinit var merchant_review_count: TextView
    lateinit var imgBack: ImageView
    lateinit var viewToolbar: View
    lateinit var viewToolbar1: View
    lateinit var imgHome: ImageView


    protected var mListAdapter:MapLocationAdapter? = null

    /**
     * Rebuilt from empty on each response in displayMapView, with one entry for every
     * business-hour entry of every outlet.
     */
    var LIST_LOCATIONS:Array<MapLocation> = arrayOf()
    /**
     * Holds the key_position argument, which is sent as the id in the merchant-deal request.
     */
    var mPosition = ""
    var website_url = ""
    var facebook_url = ""
    var instagram_url = ""
    var merchant_phone = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mActivity = BaseParentActivity.activeContext

        mView = inflater.inflate(R.layout.fragment_merchant_details_dispaly, container, false)
        merchantDealsFragmentModel = MerchantDealsFragmentModel()

        BaseActivity.MerchantCompanyID=""
        // MerchantCompanyID is reset first so that a fragment without arguments does not carry a
        // previous merchant's id. Any exception while reading the arguments is swallowed.
        try {
            if (arguments != null) {
                mPosition = arguments!!.getString("key_position").toString()
                BaseActivity.MerchantCompanyID = mPosition

            }
        }catch (e: Exception){}

        initView()
        return mView
    }

    fun initView() {
        mRecyclerView = mView.findViewById(R.id.map_list) as RecyclerView

        // use a linear layout manager
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        mRecyclerView.layoutManager = layoutManager

        mRecyclerView.setHasFixedSize(true)

        // Specify the adapter
        mListAdapter = createMapListAdapter()
        // An adapter is attached at once, built from LIST_LOCATIONS, which is empty for a new
        // fragment. displayMapView replaces it once outlets arrive.
        mRecyclerView.adapter = mListAdapter


        // The title and toolbar belong to the host activity, not this fragment's view. They are
        // hidden below and shown again in onDestroy.
        txtTitle = activity!!.findViewById(R.id.txt_title) as TextView
        viewToolbar = activity!!.findViewById(R.id.toolbar) as View

        viewToolbar1 = mView.findViewById(R.id.toolbar1) as View
        imgBack = viewToolbar1.findViewById(R.id.img_back1) as ImageView
        imgHome = viewToolbar1.findViewById(R.id.img_home1) as ImageView

        merchant_hide_arrow = mView.findViewById(R.id.merchant_hide_arrow) as ImageView
        merchant_hide_arrow_layout = mView.findViewById(R.id.merchant_hide_arrow_layout) as RelativeLayout
        merchant_show_arrow = mView.findViewById(R.id.merchant_show_arrow) as ImageView
        img_merchant = mView.findViewById(R.id.img_merchant) as ImageView
        seemoreTv = mView.findViewById(R.id.txt_show_more) as TextView
        merchant_facebook = mView.findViewById(R.id.merchant_facebook) as ImageView
        merchant_instagram = mView.findViewById(R.id.merchant_instagram) as ImageView
        merchant_website = mView.findViewById(R.id.merchant_website) as ImageView
        merchant_call = mView.findViewById(R.id.merchant_call) as ImageView

        img_category = mView.findViewById(R.id.img_category) as ImageView
        txtMerchantTitle = mView.findViewById(R.id.txt_merchant_title) as TextView
        txtDescription = mView.findViewById(R.id.txt_description) as TextView
        merchant_review_count = mView.findViewById(R.id.merchant_review_count) as TextView
        tag_category = mView.findViewById(R.id.tag_category) as TextView
        ratingBar = mView.findViewById(R.id.ratingBar)
        mDemoSlider = mView.findViewById(R.id.merchant_slider) as SliderLayout

        pageIndicator = mView.findViewById(R.id.merchant_indicator) as PagerIndicator
        viewPager = mView.findViewById(R.id.merchant_viewPager)
        // The pager only ever gets two pages, so a limit of 3 keeps both alive once created.
        viewPager!!.offscreenPageLimit = 3
        tabLayout = mView.findViewById(R.id.merchant_tab_layout) as TabLayout
        tab_lay = mView.findViewById(R.id.tab_lay) as TableLayout

        // Fetching scrollView layout from the xml
        containerScrollView = mView.findViewById(R.id.contanier_scrollview) as NestedScrollView
        // Stretch the content to fill the viewport
        containerScrollView.isFillViewport = true

        txtTitle.visibility = View.GONE
        viewToolbar.visibility = View.GONE

        imgBack.setOnClickListener(this@MerchantDetailsDispalyFragmentView)
        imgHome.setOnClickListener(this@MerchantDetailsDispalyFragmentView)
        merchant_hide_arrow.setOnClickListener(this@MerchantDetailsDispalyFragmentView)
        merchant_hide_arrow_layout.setOnClickListener(this@MerchantDetailsDispalyFragmentView)
        merchant_show_arrow.setOnClickListener(this@MerchantDetailsDispalyFragmentView)
        seemoreTv.setOnClickListener(this@MerchantDetailsDispalyFragmentView)


        // The shared JSON is cleared before the request so the deals tab cannot show a previous
        // merchant's data. onRequestComplete refills it.
        AppConstants.MERCHANT_JSON_OBJECT = ""

        //call merchant detail webService
        merchantDealsFragmentModel.callMerchantDealWebservice(
            activity!!,
            mPosition,
            this@MerchantDetailsDispalyFragmentView, ServiceCallBack.API_MERCHANT_DEAL)

        merchant_facebook.setOnClickListener(this@MerchantDetailsDispalyFragmentView)
        merchant_instagram.setOnClickListener(this@MerchantDetailsDispalyFragmentView)
        merchant_website.setOnClickListener(this@MerchantDetailsDispalyFragmentView)
        merchant_call.setOnClickListener(this@MerchantDetailsDispalyFragmentView)
    }

    private fun setTagButtons() {
        try {
            val titleTypeface = ResourcesCompat.getFont(BaseParentActivity.activeContext, R.font.montserrat_regular_0)

            // The counter i is shared by both loops. The inner loop places up to two buttons and
            // advances i, and the outer loop starts a new row until every tag is placed. For
            // example, 5 tags give rows of 2, 2 and 1 buttons.
            var i:Int = 0

            // two tag buttons per table row
            while (i<tag_arrayList.size){
                val tableRow = TableRow(activity)
                tableRow.layoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT,
                    1.0f
                )
                tableRow.gravity = Gravity.CENTER_HORIZONTAL
                for (tab in 0..1) {
                    if (i >= tag_arrayList.size)
                        break
                    val button = Button(activity)
                    button.text = tag_arrayList[i]
                    button.textSize=8f
                    button.setTypeface(titleTypeface)
                    button.transformationMethod=null
                    button.setTextColor(resources.getColor(R.color.white))
                    button.background = resources.getDrawable(R.drawable.merchant_detail_bg)
                    button.gravity = Gravity.CENTER
                    // The sizes are raw pixels: each button is 50 by 90 px, with 5 px margins on
                    // the left, top and right.
                    val btnLP = TableRow.LayoutParams(50, 90)
                    btnLP.leftMargin = 5
                    btnLP.topMargin = 5
                    btnLP.rightMargin = 5
                    button.layoutParams = btnLP
                    button.id = i
                    tableRow.addView(button)
                    i++
                }
                // Rows are appended to tab_lay without clearing it first, so a second call adds a
                // second set of buttons.
                this.tab_lay.addView(tableRow)
            }
        } catch (e: Exception) {
            // A failure stops adding rows, but rows already added stay on screen.
            e.printStackTrace()
        }

    }

    private fun tabLayoutSetup(){
        // This must run only after MERCHANT_JSON_OBJECT is set, because the deals page reads that
        // string when its view is created.
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        initialisePaging()
        // The page-change listener keeps the selected tab in step when the user swipes. The tab
        // listener below moves the pager when a tab is tapped.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager!!.currentItem = tab.position
                val selectedPage = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        viewPager!!.setCurrentItem(0)
    }

    private fun initialisePaging() {
        val fragments = Vector<Fragment>()
        // The list order fixes page 0 as deals and page 1 as menu. The child fragment manager ties
        // these pages to this fragment's lifecycle.
        fragments.add(Fragment.instantiate(BaseParentActivity.activeContext, MerchantDetailsDealsFragment::class.java.name))
        fragments.add(Fragment.instantiate(BaseParentActivity.activeContext, MerchantDetailsMenuFragment::class.java.name))
        mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments)
        viewPager!!.adapter = mPagerAdapter
        // setupWithViewPager builds the tabs from the adapter that was just attached, so the
        // adapter has to be set first.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.img_back1 -> activity!!.onBackPressed()

            R.id.img_home1 -> activity!!.finish()


            R.id.merchant_facebook -> try {
                facebook_url = if (!facebook_url.startsWith("http://") && !facebook_url.startsWith("https://"))
                    "https://$facebook_url"
                else
                    facebook_url
                // If no app can handle the view intent, startActivity throws. The catch prints the
                // error and nothing opens.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(facebook_url))
                startActivity(browserIntent)
            }catch(e: Exception){
                e.printStackTrace()
            }


            R.id.merchant_instagram -> try {
                instagram_url = if (!instagram_url.startsWith("http://") && !instagram_url.startsWith("https://"))
                    "https://$instagram_url"
                else
                    instagram_url

                val browserIntents = Intent(Intent.ACTION_VIEW, Uri.parse(instagram_url))
                startActivity(browserIntents)
            }catch (e: Exception){
                e.printStackTrace()
            }

            R.id.merchant_website -> try {
                website_url = if (!website_url.startsWith("http://") && !website_url.startsWith("https://"))
                    "https://$website_url"
                else
                    website_url
                val browserIntentt = Intent(Intent.ACTION_VIEW, Uri.parse(website_url))
                startActivity(browserIntentt)
            }catch (e: Exception){
                e.printStackTrace()
            }

            R.id.merchant_call -> {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. Unlike the link branches, this one has no try block.
                val callIntents =Intent(  Intent.ACTION_DIAL,  Uri.fromParts("tel", merchant_phone, null));
                startActivity(callIntents)
            }

            // show the outlet map list
            R.id.merchant_hide_arrow -> {
                // Reveals the outlet list and its divider line, then swaps which arrow is visible.
                // The merchant_show_arrow branch undoes each of these steps.
                mRecyclerView!!.visibility = View.VISIBLE
                val line =requireView().findViewById<View>(R.id.mapview_line)
                line.visibility = View.VISIBLE
                merchant_show_arrow.visibility = View.VISIBLE
                merchant_hide_arrow.visibility = View.GONE
            }
            R.id.merchant_hide_arrow_layout ->{
                // Tapping the surrounding layout toggles the list by clicking whichever arrow is
                // currently visible.
                if (merchant_show_arrow.visibility == View.VISIBLE)
                    merchant_show_arrow.performClick()
                else
                    merchant_hide_arrow.performClick()
            }

            R.id.merchant_show_arrow -> {
                merchant_hide_arrow.visibility = View.VISIBLE
                merchant_show_arrow.visibility = View.GONE
                mRecyclerView!!.visibility = View.GONE
                val line = requireView().findViewById<View>(R.id.mapview_line)
                line.visibility = View.GONE
            }

            R.id.txt_show_more ->{
                val txt_value = seemoreTv.text.toString()
                // This works the same way as in the deals fragment: the label text decides the
                // state, and collapsed means four lines.
                if(txt_value == activity!!.resources.getString(R.string.show_more)) {
                    // show the full description
                    txtDescription.maxLines = Integer.MAX_VALUE
                    seemoreTv.text = activity!!.resources.getString(R.string.show_less)
                }else{
                     txtDescription.setMaxLines(4)
                    seemoreTv.text = activity!!.resources.getString(R.string.show_more)
                }
            }
        }
    }

    override fun onDestroy() {

        // Restores the activity title and toolbar that initView hid.
        txtTitle.visibility = View.VISIBLE
        viewToolbar.visibility = View.VISIBLE
        //map clear memory
        if (mListAdapter != null) {
            // MapView instances need lifecycle calls forwarded by hand. Each view the adapter
            // holds is destroyed before super.onDestroy.
            for (mapView in mListAdapter!!.mapViews) {
                mapView.onDestroy()
            }
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        //pause map views
        if (mListAdapter != null) {
            for (mapView in mListAdapter!!.mapViews) {
                mapView.onPause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The status code decides the branch. On SUCCESS the adapter is reattached to the list;
        // any other code shows Play Services' error dialog with request code 1.
        val code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity)

        //Checking if MapView Creation Should Continue
        if (code == ConnectionResult.SUCCESS) {
            mRecyclerView!!.adapter = mListAdapter

        } else {
            val gApiAvailability = GooglePlayServicesUtil.getErrorDialog(code, activity, 1)
            gApiAvailability.show()
        }
        // The map views are resumed whatever the status code was.
        if (mListAdapter != null) {
            for (mapView in mListAdapter!!.mapViews) {
                mapView.onResume()
            }
        }
    }

    override fun onRequestComplete(response: Any, requestCode: Int) {
        // An empty response only clears the shared JSON, so nothing on the page changes.
        if (response.toString().length > 0) {
            try {

                AppConstants.MERCHANT_JSON_OBJECT = ""
                val jObj = JSONObject(response.toString())
                // The raw response is stored right after the top-level parse succeeds, before any
                // inner key is read.
                AppConstants.MERCHANT_JSON_OBJECT = jObj.toString()
                val jObjData = JSONObject(jObj.getString("data"))

                val jObject_company = jObjData.getJSONObject("company")
                val jArrayReview = jObjData.getJSONArray("reviews")
                val jArrayGallery = jObjData.getJSONArray("image_gallery")
                val jArrayOutlet = jObjData.getJSONArray("outlet")

                // Every step below shares one try block, so a missing key skips all later steps,
                // including tag buttons and tabs.
                displayMapView(jArrayOutlet)
                displayImageSlider(jArrayGallery)
                tag_category.text = jObject_company.getString("category_name")
                txtMerchantTitle.text = jObject_company.getString("name")

                val ratingNum = jObject_company.getString("rating")
                // Trimmed before parsing so surrounding spaces are ignored, e.g. " 4.5 " gives
                // 4.5; a non-numeric value shows no stars.
                ratingBar.rating = ratingNum.trim().toFloatOrNull() ?: 0f
                // The review count is the number of entries in the reviews array, for example 3
                // entries show "3 reviews".
                merchant_review_count.text = jArrayReview.length() .toString() + " reviews"

                // A blank image URL loads nothing (Picasso rejects it) and keeps the placeholder
                Picasso.get().load(jObject_company.getString("image").ifBlank { null }).placeholder(R.drawable.progress_animation).error(R.drawable.no_image_available).into(img_merchant)
                Picasso.get().load(jObject_company.getString("category_image").ifBlank { null })
                    .placeholder(R.drawable.progress_animation).error(R.drawable.no_image_available)
                    .into(img_category)

                website_url  = jObject_company.getString("website_url")
                facebook_url   = jObject_company.getString("facebook_url")
                instagram_url  = jObject_company.getString("instagram_url")
                merchant_phone  = jObject_company.getString("contact_number")

                val tagString = jObject_company.getString("tags")

              // Each tag is trimmed after splitting on commas, for example "a, b ,c" gives a, b
              // and c.
              tag_arrayList = tagString.split(",").map { it.trim() }
                setTagButtons()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    txtDescription.text= Html.fromHtml(jObject_company.getString("description"),Html.FROM_HTML_MODE_COMPACT)
                } else {
                    txtDescription.text= Html.fromHtml(jObject_company.getString("description"))
                }

                // The tabs are set up last, so the deals tab is created only after every step
                // above has succeeded.
                tabLayoutSetup()


            } catch (ex: Exception) {
                ex.toString()
            }

        } else {
            AppConstants.MERCHANT_JSON_OBJECT = ""

        }
    }

    private fun displayMapView(jArrayOutlet: JSONArray) {
        // The list is cleared per response so that outlets from an earlier call are dropped.
        LIST_LOCATIONS = arrayOf()
        try {
            for (counter in 0 until jArrayOutlet.length()) {
                val jObject = jArrayOutlet.getJSONObject(counter)
                mFirstLatitude=jObject.getString("lat").toDouble()
                mFirstLongitude =jObject.getString("long").toDouble()
                address = jObject.getString("address")
                contact= jObject.getString("contact_number")
                val jObjectarray = jObject.getJSONArray("outlet_business_hour")
                for (counter1 in 0 until jObjectarray.length()) {
                    val jObject1 = jObjectarray.getJSONObject(counter1)
                     day = jObject1.getString("day")
                     from = jObject1.getString("from")
                     to = jObject1.getString("to")



                    // Each business-hour entry is appended to LIST_LOCATIONS, so every outlet and
                    // each of its hour entries is kept.
                    LIST_LOCATIONS =
                        LIST_LOCATIONS + MapLocation(address, day, from, to,contact,mFirstLatitude!!,mFirstLongitude!!)

                }
                // The adapter is rebuilt after each outlet, so the last build holds every entry.
                // For example, 2 outlets with 7 hour entries each give 14 rows, with each address
                // repeated once per day.
                mListAdapter = createMapListAdapter()
                mRecyclerView!!.adapter = mListAdapter
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun createMapListAdapter():MapLocationAdapter {
        // The array is copied into a new ArrayList, so the adapter holds its own list rather than
        // LIST_LOCATIONS.
        val locations = ArrayList<MapLocation>(LIST_LOCATIONS.size)
        locations.addAll(LIST_LOCATIONS)

        val adapter = MapLocationAdapter()
        adapter.setMapLocations(locations)

        return adapter
    }

    @Throws(JSONException::class)
    private fun displayImageSlider(jArrayGallery: JSONArray) {
        // Every image is stored under the same key, so the map never holds more than one entry.
        // The inner loop therefore adds exactly one slide per gallery entry, using the latest URL:
        // 3 images give 3 slides. Earlier slides are never removed, so a second response adds
        // more.
        val url_maps = HashMap<String, String>()

        for (counter in 0 until jArrayGallery.length()) {
            val jObject = jArrayGallery.getJSONObject(counter)
            val imgeUrl = jObject.getString("image")
            url_maps.put("", imgeUrl)

            for (name in url_maps.keys) {
                val textSliderView = TextSliderView(activity)
                // build a slide for the image
                textSliderView
                    .description(name)
                    .image(url_maps[name])
                    .setScaleType(BaseSliderView.ScaleType.Fit)

                //add your extra information
                textSliderView.bundle(Bundle())
                textSliderView.bundle
                    .putString("extra", name)
                mDemoSlider.addSlider(textSliderView)
            }

            // The indicator position is set again on every pass through the loop.
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom)
        }

    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Forwards the low-memory callback to each map view held by the adapter.
        if (mListAdapter != null) {
            for (mapView in mListAdapter!!.mapViews) {
                mapView.onLowMemory()
            }
        }
    }

    override fun onError(error: String, requestCode: Int) {

    }

    override fun onRequestCancel(refrence: String, requestCode: Int) {

    }


    //  opens the store location in a map app
    private fun openLocation(latitude:Double,longitude:Double, outlet_name:String)
    {
        // Builds a geo URI that centres the map and drops a labelled pin at zoom 16. For example,
        // 3.1, 101.6 and "Shop" give geo:3.1,101.6?q=3.1%2C101.6(Shop)&z=16, since Uri.encode
        // escapes the comma but leaves the parentheses as they are.
        val geoIntentStr = "geo:" + latitude + "," + longitude +
                "?q=" + Uri.encode(latitude.toString() + "," + longitude + "(" + outlet_name + ")") + "&z=16"
        val geoIntent = Intent(Intent.ACTION_VIEW, Uri.parse(geoIntentStr))
        // The intent is started from BaseParentActivity.activeContext rather than from this
        // fragment's activity, and the !! throws if that context is null.
        BaseParentActivity.activeContext!!.startActivity(geoIntent)
    }
}
