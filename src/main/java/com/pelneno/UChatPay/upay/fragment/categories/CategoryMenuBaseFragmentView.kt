/*
 * Shows a swipeable category picker tied to a tab strip, and turns a category tap or the
 * what's-new button into a merchant-list request that needs the device location first. Category
 * images, names and IDs come from static lists on BaseActivity, and one position indexes all of
 * them in the adapter, the tabs and the request. Coordinates are shared through
 * BaseActivity.mLatitude and mLongitude, which gotLocation fills in. A tap asks MyLocation for a
 * fix and shows a settings prompt if it returns false; while both coordinate strings are empty it
 * shows a toast (what's new) or polls (category), and otherwise it calls the view model. A success
 * result with a non-empty BaseActivity.MerchantID opens MerchantListFragmentView; otherwise a
 * no-merchant dialog appears.
 */
package com.pelneno.UChatPay.upay.fragment.categories

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.chat.activity.more.locationaddress.LocationResult
import com.pelneno.UChatPay.chat.activity.more.locationaddress.MyLocation
import com.pelneno.UChatPay.upay.fragment.merchentlist.MerchantListFragmentView
import com.pelneno.UChatPay.upay.models.CreditDebitCardModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

/**
 * The fragment is its own listener for picker scrolls and item changes, adapter clicks, view-model
 * results, button clicks and location fixes, so it passes this to each of those sources.
 */
class CategoryMenuBaseFragmentView : Fragment(), DiscreteScrollView.ScrollListener<CategoriesMenuAdapter.ViewHolder>, DiscreteScrollView.OnItemChangedListener<CategoriesMenuAdapter.ViewHolder>, CategoriesMenuAdapter.OnClickCategories, ServiceCallBack, View.OnClickListener, LocationResult {

    lateinit var mView : View
    lateinit var categoryMenuFragmentViewModel: CategoryMenuFragmentViewModel
    lateinit var mContext: Context
    lateinit var itemPicker : DiscreteScrollView
    lateinit var tabLayout: TabLayout
    lateinit var btnWhatsNew: Button
    lateinit var btnJustForYou: Button
    lateinit var btnTopPicks: Button
    /**
     * Request code that onRequestPermissionsResult matches; results with any other code are
     * ignored there.
     */
    private val INITIAL_REQUEST = 13

    private var myLocation: MyLocation? = null
    private var locationHandler: Handler? = null
    private var locationPoll: Runnable? = null
    private var locationProgress: ProgressDialog? = null
    /**
     * onClick requests both permissions together, and both must be granted before either path asks
     * for a location.
     */
    private val INITIAL_PERMS = arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_category_menu_base_fragment_view, container, false)
        categoryMenuFragmentViewModel = CategoryMenuFragmentViewModel()
        // Must be set before any tap, because onClick, onCategoryClick and
        // onRequestPermissionsResult dereference myLocation with !!.
        myLocation = MyLocation()
        initView()
        return mView
    }

    /**
     * Called only from onCreateView, after mView has been inflated.
     */
    fun initView(){
        tabLayout = mView.findViewById(R.id.tab_layout)
        itemPicker = mView.findViewById(R.id.picker)
        btnWhatsNew = mView.findViewById(R.id.btn_whats_new)
        btnJustForYou = mView.findViewById(R.id.btn_just_for_you)
        btnTopPicks = mView.findViewById(R.id.btn_top_picks)
         /*Setup Adapter*/
        itemPicker.setSlideOnFling(true)
        CreditDebitCardModel().get().getData()
        // The adapter gets the image and name lists, whose order must match SubCategoryID, since a
        // clicked position is later used as an index into SubCategoryID.
        itemPicker.adapter = CategoriesMenuAdapter(BaseActivity.SubCategoryImage, BaseActivity.SubCategoryName, this)
        itemPicker.addScrollListener(this)
        itemPicker.addOnItemChangedListener(this)
        // Items away from the centre shrink to as little as 80% of full size.
        itemPicker.setItemTransformer(ScaleTransformer.Builder().setMinScale(0.8f).build())
        itemPicker.setSlideOnFling(true)
        itemPicker.setSlideOnFlingThreshold(1000)
        // Tabs are built after the adapter is set, so the tab listener can scroll a picker that
        // already has items.
        tabLayoutSetup()

        btnWhatsNew.setOnClickListener(this)
        btnJustForYou.setOnClickListener(this)
        btnTopPicks.setOnClickListener(this)

    }

    /**
     * onAttach runs before onCreateView, so mContext is ready for initView and for every handler.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Builds one custom tab per SubCategoryID entry, labelled with SubCategoryName at the same
     * index, so the names list must be at least as long as the IDs. With three IDs, tabs 0 to 2
     * are built; with none, no tabs are added and the first-tab styling is skipped.
     */
    private fun tabLayoutSetup() {
        // Clears tabs left from an earlier view so they are not added twice.
        tabLayout.removeAllTabs()
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        for (i in 0..BaseActivity.SubCategoryID.size-1) {
            val view = layoutInflater.inflate(R.layout.custom_tab, null) as LinearLayout
            val txt_tab = view.findViewById(R.id.tab) as TextView
            txt_tab.setText(BaseActivity.SubCategoryName[i].toString())
            // Passing true selects each new tab as it is added, so the last tab ends up selected.
            // The block below styles and selects tab 0 instead, and neither selection scrolls the
            // picker because the listener is added afterwards.
            tabLayout.addTab(tabLayout.newTab().setCustomView(view), true)
        }
        if (tabLayout.tabCount > 0){
            val tabOne = tabLayout.getTabAt(0)
            val tabView = tabOne!!.customView!!
            val tab = tabView.findViewById(R.id.tab_linear) as LinearLayout
            val txt_tab = tab.findViewById(R.id.tab) as TextView
            txt_tab.setTextColor(activity!!.resources.getColor(R.color.white))
            tabOne.select()
        }
        // Keeps the picker in step with the selected tab
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                itemPicker.smoothScrollToPosition(tab!!.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * Only btn_whats_new has a branch here. When permission is missing, the request result starts
     * a location fix but does not call the service, so the user has to tap again.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_whats_new -> {
                if(canAccessLocation() && canAccessCoreLocation()){
                    if (!myLocation!!.getLocation(mContext, this)) {
                        showSettingsAlert()
                    }
                    else {
                        // No fix yet means both strings are empty; if either one is set, the
                        // request goes ahead.
                        if((BaseActivity.mLatitude.length == 0 && BaseActivity.mLongitude.length == 0)){
                            Toast.makeText(mContext,"Please wait while we retrieve your location",Toast.LENGTH_SHORT).show()
                        }else {
                            categoryMenuFragmentViewModel.callWhatsNewWebservice(activity!!, this, ServiceCallBack.API_WHATS_NEW)
                        }
                    }
                }else {
                    requestPermissions(INITIAL_PERMS, INITIAL_REQUEST)
                }
            }
        }

    }

    /**
     * Positive button opens the system location-source settings; the negative button just closes
     * the prompt.
     */
    private fun showSettingsAlert(){
        val alertDialog = AlertDialog.Builder(mContext)
        alertDialog.setTitle("SETTINGS")
        alertDialog.setMessage("Enable Location Provider! Go to settings menu?")
        alertDialog.setPositiveButton("Settings") {
            dialog, which ->
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            mContext.startActivity(intent)
        }
        alertDialog.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        alertDialog.show()
    }

    /**
     * Stores the fix as strings on BaseActivity, where onClick, onCategoryClick and the polling
     * loop read it. A null location leaves earlier values unchanged, so any polling keeps waiting,
     * and exceptions are swallowed.
     */
    override fun gotLocation(location: Location?) {
        try {
            if (location != null) {
                val Longitude = location!!.getLongitude()
                val Latitude = location!!.getLatitude()
                BaseActivity.mLatitude = Latitude.toString()
                BaseActivity.mLongitude = Longitude.toString()
            }
        } catch (e: Exception) {
        }
    }


    private fun canAccessLocation():Boolean {
       return(hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION))
    }

    private fun canAccessCoreLocation():Boolean {
       return(hasPermission( android.Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    /**
     * Checks the permission against mContext and is true only when it is PERMISSION_GRANTED.
     */
    private fun hasPermission(perm:String) :Boolean{
        return (PackageManager.PERMISSION_GRANTED== ContextCompat.checkSelfPermission(mContext, perm)
                )
    }

    /**
     * Re-checks the permissions rather than reading grantResults, and only starts a location fix;
     * no web-service call follows from here.
     */
    override fun onRequestPermissionsResult(requestCode:Int,
                                            permissions:kotlin.Array<String>,
                                            grantResults:IntArray) {
        if (requestCode == INITIAL_REQUEST) {
            if (canAccessLocation() && canAccessCoreLocation()) {
                if (!myLocation!!.getLocation(mContext, this)) {
                    showSettingsAlert()
                }
            }
        }
    }

    /**
     * Selects the tab at newPosition on every scroll step, and the tab listener then
     * smooth-scrolls the picker to the same position. If newPosition has no tab, getTabAt gives
     * null, !! throws, and the catch swallows it.
     */
    override fun onScroll(
        scrollPosition: Float,
        currentPosition: Int,
        newPosition: Int,
        currentHolder: CategoriesMenuAdapter.ViewHolder?,
        newCurrent: CategoriesMenuAdapter.ViewHolder?
    ) {
        try {
            if (tabLayout != null) {
                val tabOne = tabLayout.getTabAt(newPosition)
                tabOne!!.select()
            }
        } catch (e: Exception) {

        }
    }

    override fun onCurrentItemChanged(viewHolder: CategoriesMenuAdapter.ViewHolder?, adapterPosition: Int) {
        Log.e("test_item", "" + adapterPosition)
    }

    /**
     * Records the background image for the tapped position, then asks for a fix. If a coordinate
     * is already known, it sends SubCategoryID[position] at once, so position 2 sends
     * SubCategoryID[2]; if not, it shows a progress dialog and polls until one arrives.
     */
    override fun onCategoryClick(isSelected: Boolean, position: Int) {
        BaseActivity.SubCategoryBackgroundImagePath = BaseActivity.SubCategoryBackgroundImage[position]
        if (!myLocation!!.getLocation(activity, this)) {
            showSettingsAlert()
        }else{
            try {
                if(BaseActivity.mLatitude.length == 0 && BaseActivity.mLongitude.length == 0){
                    val handler = Handler()
                    var accountDetailsProgress = ProgressDialog(activity)
                    accountDetailsProgress.setTitle("Zapp")
                    accountDetailsProgress.setMessage("Please wait while we retrieve your location")
                    accountDetailsProgress.show()
                    accountDetailsProgress.setCancelable(true)
                    accountDetailsProgress.setCanceledOnTouchOutside(false)
                    // Polls every 2000 ms on the main thread until gotLocation fills in a
                    // coordinate. Back cancels the dialog and stops the polling, and
                    // position is captured for the later call.
                    val poll = object : Runnable {
                        override fun run() {
                            if((BaseActivity.mLatitude.length == 0 && BaseActivity.mLongitude.length == 0)){
                                handler.postDelayed(this, 2000)
                            }else{
                                accountDetailsProgress.dismiss()
                                callSubcategoryMethod(position)
                            }
                        }
                    }
                    accountDetailsProgress.setOnCancelListener { handler.removeCallbacks(poll) }
                    // Kept in fields so onDestroyView can remove the pending poll and close its
                    // dialog.
                    locationHandler = handler
                    locationPoll = poll
                    locationProgress = accountDetailsProgress
                    handler.postDelayed(poll, 2000)
                }else{
                    categoryMenuFragmentViewModel.callSubCategoryWebservice(activity!!,
                        this,
                        ServiceCallBack.API_MERCHANT_LIST,
                        BaseActivity.SubCategoryID[position])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Removing the pending poll before the view goes away stops run() from dismissing a dialog or
     * starting a request on a destroyed view.
     */
    override fun onDestroyView() {
        locationPoll?.let { locationHandler?.removeCallbacks(it) }
        locationProgress?.dismiss()
        super.onDestroyView()
    }

    /**
     * Same request as the immediate branch of onCategoryClick; the polling loop calls it once a
     * coordinate arrives.
     */
    fun callSubcategoryMethod(position : Int){
        categoryMenuFragmentViewModel.callSubCategoryWebservice(activity!!,
            this,
            ServiceCallBack.API_MERCHANT_LIST,
            BaseActivity.SubCategoryID[position])
    }

    /**
     * Both API numbers are handled the same way: the result string must equal R.string.success,
     * and anything else is ignored. The outcome then depends on BaseActivity.MerchantID, which
     * this class never writes.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_MERCHANT_LIST) {
            // Get response here
            if (result.toString() == resources.getString(R.string.success)) {
                if(!BaseActivity.MerchantID.isEmpty()) {
                    val merchentListFragment = MerchantListFragmentView()
                    // The host must be PostMainActivity; any other activity makes this cast throw
                    // ClassCastException.
                    val transaction = (mContext as PostMainActivity).supportFragmentManager.beginTransaction()
                    // Replaces the content of R.id.container under the merchant-list tag, and
                    // adding to the back stack lets Back return to this picker.
                    transaction.replace(R.id.container, merchentListFragment, AppConstants.MERCHANT_LIST_FRAGMENT)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }else{
                    val alert_dialog = AlertDialog.Builder(activity)
                    // Not cancelable, so only the Close button dismisses it.
                    alert_dialog.setCancelable(false)
                    alert_dialog.setTitle("Zapp")
                    alert_dialog.setMessage("There is no merchant available.")
                    alert_dialog.setPositiveButton("Close") { dialog, _ -> dialog.dismiss() }
                    alert_dialog.show()
                }
            }
        }
        else if(apiNumber == ServiceCallBack.API_WHATS_NEW){
            if (result.toString() == resources.getString(R.string.success)) {
                if(!BaseActivity.MerchantID.isEmpty()) {
                    val merchentListFragment = MerchantListFragmentView()
                    val transaction = (mContext as PostMainActivity).supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.container, merchentListFragment, AppConstants.MERCHANT_LIST_FRAGMENT)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }else{
                    val alert_dialog = AlertDialog.Builder(activity)
                    alert_dialog.setCancelable(false)
                    alert_dialog.setTitle("Zapp")
                    alert_dialog.setMessage("There is no merchant available.")
                    alert_dialog.setPositiveButton("Close") { dialog, _ -> dialog.dismiss() }
                    alert_dialog.show()
                }
            }
        }
    }

    /**
     * Errors and cancellations produce no message for the user.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }



}
