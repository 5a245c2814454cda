/*
 * Shows a three-column grid of sub-categories and, when one is tapped, makes sure a device
 * location is stored in BaseActivity's shared static fields before asking the view model for that
 * category's merchant list. The tapped position indexes parallel BaseActivity lists (images,
 * names, IDs, background images), so those lists must be filled and aligned before this view is
 * built. Location arrives asynchronously through gotLocation; if none is stored yet, a Handler
 * polls the shared coordinates until they appear, and onDestroyView tears that polling down. The
 * web-service answer returns through onRequestComplete, which swaps in a merchant list fragment or
 * reports that no merchant exists.
 */
package com.pelneno.UChatPay.upay.fragment.categories

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.chat.activity.more.locationaddress.LocationResult
import com.pelneno.UChatPay.chat.activity.more.locationaddress.MyLocation
import com.pelneno.UChatPay.upay.fragment.categories.adapter.CategoriesMenuAdapterNew
import com.pelneno.UChatPay.upay.fragment.merchentlist.MerchantListFragmentView
import com.pelneno.UChatPay.upay.fragment.merchentlist.MerchantListFragmentViewNew
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

class CategoryMenuBaseFragmentViewNew : Fragment(), CategoriesMenuAdapterNew.OnClickCategories,
    ServiceCallBack, View.OnClickListener, LocationResult {

    /**
     * Set in onAttach and used by dialogs and permission checks; onRequestComplete casts it to
     * PostMainActivity, so the host must be that activity.
     */
    lateinit var mContext: Context
    lateinit var mView: View
    lateinit var imgHome: ImageView
    /**
     * Not part of this fragment's layout: it is looked up in the host activity's view.
     */
    lateinit var imgBack: ImageView
    /**
     * Recreated on every onCreateView, so nothing in it survives a view rebuild.
     */
    lateinit var categoryMenuFragmentViewModel: CategoryMenuFragmentViewModel

    private var myLocation: MyLocation? = null
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; posts and
     * removeCallbacks must use this same instance to match up.
     */
    private val mPollHandler = Handler()
    /**
     * Hold the most recent poll so onDestroyView can stop it and close its dialog.
     */
    private var mPollRunnable: Runnable? = null
    private var mPollProgress: ProgressDialog? = null
    /**
     * Matched against requestCode in onRequestPermissionsResult.
     */
    private val INITIAL_REQUEST = 13
    private val INITIAL_PERMS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(
            R.layout.fragment_category_menu_base_fragment_view_new, container,
            false
        )
        categoryMenuFragmentViewModel = CategoryMenuFragmentViewModel()
        myLocation = MyLocation()
        // initView reads mView, so it must run after the inflate above.
        initView()

        return mView
    }

    fun initView() {

        val mRecyclerViewCategoriesList = mView!!.findViewById(R.id.recycle_list) as RecyclerView
        imgBack = activity!!.findViewById(R.id.imgBack) as ImageView
        imgBack.setImageResource(R.drawable.ic_round_back_arrow)

        // Span count 3 fills rows of three, so seven categories give three rows, the last with one
        // item.
        val mLayoutManager1 = GridLayoutManager(context, 3)
        mRecyclerViewCategoriesList.layoutManager = mLayoutManager1
        mRecyclerViewCategoriesList.itemAnimator = DefaultItemAnimator()
        // The adapter reports taps back through onCategoryClick with a position into these same
        // lists.
        val mListAdapter1 = CategoriesMenuAdapterNew(
            BaseActivity.SubCategoryImage,
            BaseActivity.SubCategoryName, this
        )
        mRecyclerViewCategoriesList.adapter = mListAdapter1

        imgBack.setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.imgBack -> {
                // Back finishes the whole host activity rather than popping this fragment.
                activity!!.finish()
            }
        }
    }

    /**
     * Shown whenever MyLocation.getLocation returns false; the Settings button opens system
     * location settings, and nothing resumes afterwards, so the user must tap a category again.
     */
    private fun showSettingsAlert() {
        val alertDialog = AlertDialog.Builder(mContext)

        // Setting Dialog Title
        alertDialog.setTitle("SETTINGS")

        // Setting Dialog Message
        alertDialog.setMessage("Enable Location Provider! Go to settings menu?")

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings") { dialog, which ->
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            mContext!!.startActivity(intent)
        }

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }

        // Showing Alert Message
        alertDialog.show()
    }

    /**
     * Stores coordinates as decimal strings, e.g. 12.5 becomes "12.5"; a null location leaves the
     * previous values, so any running poll keeps waiting.
     */
    override fun gotLocation(location: Location?) {
        try {
            if (location != null) {
                val Longitude = location.longitude
                val Latitude = location.latitude
                BaseActivity.mLatitude = java.lang.Double.toString(Latitude)
                BaseActivity.mLongitude = java.lang.Double.toString(Longitude)
            }
        } catch (e: Exception) {
        }

    }

    private fun canAccessLocation(): Boolean {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun canAccessCoreLocation(): Boolean {
        return hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Needs mContext, so only valid while attached.
     */
    private fun hasPermission(perm: String): Boolean {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            mContext!!,
            perm
        )
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Acts only for this request code with both fine and coarse permission granted; otherwise
        // the result is ignored.
        if (requestCode == INITIAL_REQUEST && canAccessLocation() && canAccessCoreLocation()) {
            if (!myLocation!!.getLocation(mContext, this@CategoryMenuBaseFragmentViewNew)) {
                showSettingsAlert()
            }
        }
    }

    /**
     * categoryID is the tapped position and indexes both SubCategoryBackgroundImage and
     * SubCategoryID, so it must be valid for both lists.
     */
    override fun onCategoryClick(isNearbyCategory: Boolean, categoryID: Int) {
        BaseActivity.SubCategoryBackgroundImagePath =
            BaseActivity.SubCategoryBackgroundImage.get(categoryID)
        // A false return is treated as location unavailable and leads to the settings prompt
        // instead of a request.
        val locationResult = myLocation!!.getLocation(
            activity,
            this@CategoryMenuBaseFragmentViewNew
        )
        if (!locationResult) {
            showSettingsAlert()
        } else {
            // Exceptions from dialog creation or the service call are only printed; the user sees
            // nothing.
            try {
                // No location yet: poll every 2 seconds until one arrives
                if (BaseActivity.mLatitude.length == 0 && BaseActivity.mLongitude.length == 0) {
                    // The runnable reschedules itself until gotLocation fills the BaseActivity
                    // coordinates, the view is destroyed, or Back cancels the dialog, which
                    // stops the polling.
                    val mHandler = mPollHandler
                    // Back can cancel the dialog, which stops polling, but a touch outside cannot.
                    val accountDetailsProgress = ProgressDialog(activity)
                    accountDetailsProgress.setTitle("Zapp")
                    accountDetailsProgress.setMessage("Please wait while we retrieve your location")
                    accountDetailsProgress.show()
                    accountDetailsProgress.setCancelable(true)
                    accountDetailsProgress.setCanceledOnTouchOutside(false)
                    val mRunnable = object : Runnable {
                        override fun run() {
                            if (BaseActivity.mLatitude.length == 0 && BaseActivity.mLongitude.length == 0) {
                                // Re-checks every 2000 ms: a location arriving 3.1 s after the tap
                                // is seen at the 4 s check, which then starts the request.
                                mHandler.postDelayed(this, 2000)
                                return
                            } else {
                                accountDetailsProgress.dismiss()
                                // Goes through callSubcategoryMethod, which gives up if the
                                // fragment has lost its activity by the time the poll ends.
                                callSubcategoryMethod(categoryID)
                            }
                        }
                    }
                    accountDetailsProgress.setOnCancelListener { mHandler.removeCallbacks(mRunnable) }
                    mPollRunnable = mRunnable
                    mPollProgress = accountDetailsProgress
                    // The first check runs 2 s after the tap, not immediately.
                    mHandler.postDelayed(mRunnable, 2000)
                } else {
                    // Polling starts only when both strings are empty, so one non-empty coordinate
                    // is enough to request straight away.
                    categoryMenuFragmentViewModel.callSubCategoryWebservice(
                        activity!!,
                        this@CategoryMenuBaseFragmentViewNew,
                        ServiceCallBack.API_MERCHANT_LIST,
                        BaseActivity.SubCategoryID.get(categoryID)
                    )
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Removes a pending poll and closes its dialog before the view goes, so a delayed run cannot
     * fire into a fragment without a view.
     */
    override fun onDestroyView() {
        mPollRunnable?.let { mPollHandler.removeCallbacks(it) }
        mPollRunnable = null
        mPollProgress?.dismiss()
        mPollProgress = null
        super.onDestroyView()
    }

    fun callSubcategoryMethod(id: Int) {
        // Delayed polls can land after detach; returning here avoids the request when no activity
        // exists.
        val act = activity ?: return
        categoryMenuFragmentViewModel.callSubCategoryWebservice(
            act,
            this@CategoryMenuBaseFragmentViewNew, ServiceCallBack.API_MERCHANT_LIST,
            BaseActivity.SubCategoryID.get(id)
        )
    }

    /**
     * Success is a string match of results against R.string.success; any other result does
     * nothing, and the merchants themselves are read from BaseActivity.MerchantID.
     */
    override fun onRequestComplete(results: Any, apiType: Int) {
        if (apiType == ServiceCallBack.API_MERCHANT_LIST) {
            if (results.toString().equals(resources.getString(R.string.success))) {
                if (!BaseActivity.MerchantID.isEmpty()) {
                    val fragmentManager =
                        (mContext as PostMainActivity).supportFragmentManager
                    val mFragment = fragmentManager.beginTransaction().replace(
                        R.id.container, MerchantListFragmentViewNew(),
                        AppConstants.MERCHANT_LIST_FRAGMENT
                    )
                    // Back-stack entry lets Back return to this category grid.
                    mFragment.addToBackStack(null)
                    mFragment.commit()
                } else {
                    // Not cancelable; Close only dismisses, leaving the grid in place.
                    val alertDialog = AlertDialog.Builder(activity).setCancelable(false)
                        .setTitle(resources.getString(R.string.app_name))
                        .setMessage("There is no merchant available.")
                        .setPositiveButton(
                            "Close"
                        ) { dialogInterface, i -> }
                    alertDialog.show()
                }

            }
        } else {
            // Same flow for API_WHATS_NEW, but it opens MerchantListFragmentView instead of
            // MerchantListFragmentViewNew.
            if (apiType == ServiceCallBack.API_WHATS_NEW) {
                if (results.toString().equals(resources.getString(R.string.success))) {
                    if (!BaseActivity.MerchantID.isEmpty()) {
                        val fragmentManager =
                            (mContext as PostMainActivity).supportFragmentManager
                        val mFragment = fragmentManager.beginTransaction().replace(
                            R.id.container, MerchantListFragmentView(),
                            AppConstants.MERCHANT_LIST_FRAGMENT
                        )
                        mFragment.addToBackStack(null)
                        mFragment.commit()
                    } else {
                        val alertDialog = AlertDialog.Builder(activity).setCancelable(false)
                            .setTitle(resources.getString(R.string.app_name))
                            .setMessage("There is no merchant available.")
                            .setPositiveButton(
                                "Close"
                            ) { dialogInterface, i -> }
                        alertDialog.show()
                    }

                }
            }
        }

    }

    /**
     * Errors and cancellations are ignored: no message is shown and the screen stays as it was.
     */
    override fun onError(error: String, apiType: Int) {}

    override fun onRequestCancel(error: String, apiType: Int) {}
}
