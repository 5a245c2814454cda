/*
 * Runs the home screen: a side drawer, a ring of category icons, shortcut icons and a header with
 * the account details and the upgrade buttons. Tapping a category either requests its
 * sub-categories or, for skip categories, waits for a device location and then requests merchants.
 * On resume, the saved redirect page id decides whether to request the account details, raise a
 * blocking alert or set the firstDeposit flag. Requests go through the view models, and every
 * reply comes back to onRequestComplete tagged with an apiNumber. On success, the account-details
 * reply starts the categories request, and that reply rebuilds the ring, so the ring fills only
 * after both succeed. The view models leave their data in shared BaseActivity fields, and this
 * class reads those fields, not the result object.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.MainActivityChatNew
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.intro.MainLogin
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.chat.activity.more.locationaddress.LocationResult
import com.pelneno.UChatPay.chat.activity.more.locationaddress.MyLocation
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity
import com.pelneno.UChatPay.upay.fragment.request.RequestDetailsFragmentViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.CircleImageView
import com.pelneno.UChatPay.upay.utility.CircleLayout
import com.pelneno.UChatPay.upay.utility.CustomTypefaceSpan
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.squareup.picasso.Picasso

import org.json.JSONObject

/**
 * Acts as the listener for taps and rotation on the circle layout, for drawer menu selections, for
 * user validation, for service replies and for location results. The view models call back into
 * this one instance, so every request must be started with this activity as its ServiceCallBack
 * for its reply to be handled here.
 */
class HomeScreenActivityView : BaseActivity(), CircleLayout.OnItemClickListener, CircleLayout
.OnRotationFinishedListener, NavigationView.OnNavigationItemSelectedListener, Utility
.GetUserValidationResponse, ServiceCallBack, LocationResult {

    private val TAG = HomeScreenActivityView::class.java.simpleName
    protected lateinit var circleLayout: CircleLayout
    internal var marginTopDP = 70
    internal var marginRightDP = 140
    lateinit var navigationView: NavigationView
    private var nav_header: View? = null
    private var menu_layout: RelativeLayout? = null
    private var scan_icon: ImageView? = null
    private var main_food: ImageButton? = null
    private var nav_header_close_icon: ImageView? = null
    private var tag_icon: ImageView? = null
    private var new_icon: ImageView? = null
    private var location_icon: ImageView? = null
    private var deposit_icon: ImageView? = null
    private var transfer_icon: ImageView? = null
    private var request_icon: ImageView? = null
    private var split_bill_icon: ImageView? = null
    private var balance_icon: ImageView? = null
    private var navHeaderProfileImage: ImageView? = null
    private var txtUpayID: TextView? = null
    private var txtDisplayName: TextView? = null
    var iv_bg: ImageView? = null
    private var imgQRCode: ImageView? = null
    lateinit var logout_layout: LinearLayout
    lateinit var mHomeScreenActivityViewModel: HomeScreenActivityViewModel
    lateinit var requestDetailsFragmentViewModel: RequestDetailsFragmentViewModel
    lateinit var nav_bar_upgradeBtn: Button
    lateinit var header_upa_button: Button
    lateinit var header_uba_button: Button
    var drawer: DrawerLayout? = null
    // Set by the first back press and cleared by a Handler 2000 ms later. A second press while it
    // is still true closes the whole task.
    internal var doubleBackToExitPressedOnce = false
    // Keeps the redirect to the transfer screen in the categories branch to one launch per
    // activity instance, even though that check runs inside the per-category loop.
    var loadOnce = false

    // Id of the most recently tapped ring item. The sub-category and skip-category requests send
    // it, including the request that runs later from the location poll.
    internal var selected_circlemenu_name = ""
    // Compared in onValidUserResponse with the transfer, request and deposit fragment keys. Any
    // other value, including the initial empty one, launches nothing.
    var mFlagOptions = ""
    var prefManager: PrefManager? = null
    internal val MY_CAMERA_REQUEST_CODE = 100
    private val REQUEST_PERMISSIONS = 100
    // True only until the first account-details request on a redirect page id of 5. Later resumes
    // send false, so the request runs without a progress indicator.
    var mShowProgress = true

    private val LOCATION_REQUEST_CODE = 181
    // Request code passed to requestPermissions with INITIAL_PERMS. onRequestPermissionsResult
    // acts only on this code.
    internal val INITIAL_REQUEST = 13
    private var locationMangaer: LocationManager? = null
    private var locationListener: LocationListener? = null
    var myLocation: MyLocation? = null

    // Both fine and coarse location. canAccessLocation and canAccessCoreLocation must both hold
    // before any category request is made.
    internal val INITIAL_PERMS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    // One HomeScreenClickListener instance built with this activity. initImageView attaches it to
    // every shortcut icon and header icon, so it must tell those views apart itself.
    internal var imageview_click_listener: View.OnClickListener = HomeScreenClickListener(this)

    // The order of these calls matters. prefManager must exist before initImageView reads
    // isMalaysian and urlBgOld. initDrawer sets nav_header, which initImageView searches for
    // header views. initImageButton assigns main_food before the Remote Config callback can change
    // it. The view models are assigned last, but the code that uses them only runs from later
    // callbacks or clicks.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_screen_view)
        myLocation = MyLocation()
        prefManager = PrefManager(this@HomeScreenActivityView)
        initDrawer()
        initCycleLayout()
        initImageButton()
        initRelativeLayout()
        initImageView()
        initNewUIUpdate()

        mHomeScreenActivityViewModel = HomeScreenActivityViewModel()
        requestDetailsFragmentViewModel = RequestDetailsFragmentViewModel()
    }

    // Sets or clears the given bits in the window's layout flags, then writes the attributes back
    // so the change takes effect. For example, flags 0b0110 with bits 0b0010 and on=false gives
    // 0b0100.
    private fun setWindowFlag(bits: Int, on: Boolean) {
        val win = window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    // Gives each drawer menu item, and each item one submenu level below it, the regular font. The
    // activity is then registered as the item listener.
    private fun initDrawer() {
        navigationView = findViewById(R.id.navigationView)
        nav_header = navigationView.getHeaderView(0)

        // Items are visited by index, so the font is applied in menu order. A submenu item is
        // handled before its parent item.
        val m = navigationView.getMenu()
        for (i in 0 until m.size()) {
            val mi = m.getItem(i)

            //for applying a font to subMenu ...
            val subMenu = mi.subMenu
            if (subMenu != null && subMenu.size() > 0) {
                for (j in 0 until subMenu.size()) {
                    val subMenuItem = subMenu.getItem(j)
                    applyFontToMenuItem(subMenuItem)
                }
            }

            applyFontToMenuItem(mi)
        }

        navigationView.setNavigationItemSelectedListener(this)
    }

    // Wraps the item title in a SpannableString that carries a CustomTypefaceSpan over the full
    // length of the title. The title is then replaced, so the font change lasts only as long as
    // the title is not set again.
    private fun applyFontToMenuItem(mi: MenuItem) {
        val font = ResourcesCompat.getFont(this, R.font.montserrat_regular_0)
        val mNewTitle = mi.title
        val mNewTitle1 = SpannableString(mNewTitle)
        val action = CustomTypefaceSpan("", font)
        // The span runs from 0 to the title length with inclusive ends, so the whole title is
        // covered.
        mNewTitle1.setSpan(action, 0, mNewTitle1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        mi.title = mNewTitle1
    }

    // Copies the Remote Config values into AppConstants at once, using whatever values are active
    // now. It then fetches fresh values and, once the fetch completes, copies them again and sets
    // the ticket or food button. The button is set after a failed fetch too, using the values that
    // were active before.
    fun initNewUIUpdate() {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .build()
        mFirebaseRemoteConfig.setConfigSettings(configSettings)
        saveFetchDataFromRC(mFirebaseRemoteConfig)
        // a cache expiration of 0 always fetches fresh values from Remote Config
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(this
        ) { task ->
            if (task.isSuccessful()) {
                // New values are activated only when the fetch succeeds. On failure, the two calls
                // that follow read the values already active.
                mFirebaseRemoteConfig.activateFetched()
            }
            saveFetchDataFromRC(mFirebaseRemoteConfig)
            fetchCompleteButton(mFirebaseRemoteConfig)
        }
    }

    // Copies the production and UAT merchant UI strings into the static AppConstants fields. Other
    // screens that read AppConstants see the latest copy, which this method replaces both before
    // and after the fetch.
    fun saveFetchDataFromRC(mFirebaseRemoteConfig: FirebaseRemoteConfig) {
        val MERCHAT = mFirebaseRemoteConfig.getString("merchant_ui_pro")
        AppConstants.MERCHAT_UI_PRO = MERCHAT

        val MERCHAT_UAT = mFirebaseRemoteConfig.getString("merchant_ui_UAT")
        AppConstants.MERCHAT_UI_UAT = MERCHAT_UAT
    }

    // Sets a default ticket button before Remote Config answers. Tapping it opens
    // UTicketBaseActivity on the ticket menu fragment, and fetchCompleteButton may replace both
    // the image and the click action later.
    private fun initImageButton() {
        main_food = findViewById(R.id.main_food)

        main_food!!.setBackgroundResource(R.drawable.ic_ticket_new)

        main_food!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@HomeScreenActivityView, UTicketBaseActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UTICKET_MENU_FRAGMENT))
            }
        })
    }

    // Picks which flag to read from AppConfig.mProductionEnable: the production key or the UAT
    // key. If that flag string equals R.string.true_flag, the button opens the ticket menu. Any
    // other value, including an empty one, shows the fork image and requests the food
    // sub-categories.
    private fun fetchCompleteButton(mFirebaseRemoteConfig: FirebaseRemoteConfig) {
        val MERCHAT_NEW_DT: Any = mFirebaseRemoteConfig.getString("ticket_view_flag_pro")

        val MERCHAT_UAT_DT: Any = mFirebaseRemoteConfig.getString("ticket_view_flag_UAT")

        if (AppConfig.mProductionEnable) {
            if (MERCHAT_NEW_DT.toString().equals(resources.getString(R.string.true_flag))) {
                // The ticket drawable is set as the background, while the food branch sets the
                // image, so the background from initImageButton stays behind the fork image.
                main_food!!.setBackgroundResource(R.drawable.ic_ticket_new)
                main_food!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        startActivity(Intent(this@HomeScreenActivityView, UTicketBaseActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UTICKET_MENU_FRAGMENT))
                    }
                })
            } else {
                main_food!!.setImageResource(R.drawable.menu_fork)
                main_food!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        BaseActivity.CategoryHeaderTitle = "Food"
                        BaseActivity.CategoryBackgroundImagePath = "https://media.example/uploads/category/69/201901091650113473.jpg"
                        // Sets the shared header title and background path before the request, so
                        // the sub-category screen opened on success shows them. The reply arrives
                        // in onRequestComplete as API_SUB_CATEGORIES_DETAILS.
                        mHomeScreenActivityViewModel.callSubCategoryWebservice(this@HomeScreenActivityView, this@HomeScreenActivityView, ServiceCallBack.API_SUB_CATEGORIES_DETAILS, resources.getString(R.string.food_category_id))
                    }
                })
            }
        } else {
            if (MERCHAT_UAT_DT.toString().equals(resources.getString(R.string.true_flag))) {
                main_food!!.setBackgroundResource(R.drawable.ic_ticket_new)
                main_food!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        startActivity(Intent(this@HomeScreenActivityView, UTicketBaseActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UTICKET_MENU_FRAGMENT))
                    }
                })
            } else {
                main_food!!.setImageResource(R.drawable.menu_fork)
                main_food!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        BaseActivity.CategoryHeaderTitle = "Food"
                        BaseActivity.CategoryBackgroundImagePath = "https://media.example/uploads/category/69/201901091650113473.jpg"
                        mHomeScreenActivityViewModel.callSubCategoryWebservice(this@HomeScreenActivityView, this@HomeScreenActivityView, ServiceCallBack.API_SUB_CATEGORIES_DETAILS, resources.getString(R.string.food_category_id))
                    }
                })
            }
        }
    }

    private fun initCycleLayout() {
        circleLayout = findViewById(R.id.circle_layout)
    }

    private fun initRelativeLayout() {
        drawer = findViewById(R.id.drawerLayout)
        // Locked closed, so swiping cannot open the drawer. It opens and closes only through
        // menu_layout, and it is closed again by a menu selection or the back button.
        drawer!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        menu_layout = findViewById(R.id.menu_layout)
        menu_layout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Toggles the drawer on the END edge. The back handling and
                // onNavigationItemSelected use the same edge.
                if (drawer!!.isDrawerOpen(Gravity.END)) {
                    drawer!!.closeDrawer(Gravity.END)
                } else {
                    drawer!!.openDrawer(Gravity.END)
                }
            }
        })
    }

    private fun initImageView() {
        iv_bg = findViewById(R.id.iv_bg)
        tag_icon = findViewById(R.id.tag_icon)
        location_icon = findViewById(R.id.location_icon)
        new_icon = findViewById(R.id.new_icon)
        scan_icon = findViewById(R.id.scan_icon)
        deposit_icon = findViewById(R.id.deposit_icon)
        transfer_icon = findViewById(R.id.transfer_icon)
        request_icon = findViewById(R.id.request_icon)
        split_bill_icon = findViewById(R.id.split_bill_icon)
        balance_icon = findViewById(R.id.balance_icon)
        logout_layout = findViewById(R.id.logout_layout)

        // Starts MainActivityChatNew with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity, so
        // this screen does not stay behind the chat screen.
        logout_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val mainAcivity = Intent(getActivecontext(), MainActivityChatNew::class.java)
                mainAcivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(mainAcivity)
                finish()
            }
        })

        nav_header_close_icon = nav_header!!.findViewById(R.id.nav_header_close_icon)
        imgQRCode = nav_header!!.findViewById(R.id.nav_header_qr_icon)
        navHeaderProfileImage = nav_header!!.findViewById(R.id.nav_header_profile)
        txtUpayID = nav_header!!.findViewById(R.id.nav_header_profileName)
        txtDisplayName = nav_header!!.findViewById(R.id.nav_header_displayName)
        nav_bar_upgradeBtn = nav_header!!.findViewById(R.id.nav_bar_upgradeBtn)
        header_upa_button = nav_header!!.findViewById(R.id.header_upa_button)
        header_uba_button = nav_header!!.findViewById(R.id.header_uba_button)

        // Sets the first visibility of the upgrade button. onRequestComplete recomputes it from
        // the account status when the account details arrive.
        if (prefManager!!.isMalaysian) {
            nav_bar_upgradeBtn.setVisibility(View.VISIBLE)
        } else {
            nav_bar_upgradeBtn.setVisibility(View.INVISIBLE)
        }

        // Every icon shares imageview_click_listener, so adding an icon means attaching the same
        // listener and handling the new view inside it.
        tag_icon!!.setOnClickListener(imageview_click_listener)
        location_icon!!.setOnClickListener(imageview_click_listener)
        new_icon!!.setOnClickListener(imageview_click_listener)
        scan_icon!!.setOnClickListener(imageview_click_listener)
        nav_header_close_icon!!.setOnClickListener(imageview_click_listener)
        imgQRCode!!.setOnClickListener(imageview_click_listener)
        deposit_icon!!.setOnClickListener(imageview_click_listener)
        transfer_icon!!.setOnClickListener(imageview_click_listener)
        request_icon!!.setOnClickListener(imageview_click_listener)
        split_bill_icon!!.setOnClickListener(imageview_click_listener)
        balance_icon!!.setOnClickListener(imageview_click_listener)
        nav_bar_upgradeBtn.setOnClickListener(imageview_click_listener)

        // A background URL saved by an earlier account-details reply is loaded straight away. The
        // bundled background is used both as the placeholder and on error.
        if (prefManager?.urlBgOld != "") {
            Picasso.get().load(prefManager?.urlBgOld).placeholder(R.drawable.background).error(R.drawable.background).into(iv_bg)
        }
    }

    // Shown when myLocation.getLocation returns false. Settings opens the system location source
    // settings, and Cancel uses CancelDialogClickListener.
    internal fun showSettingsAlert() {
        val alertDialog = AlertDialog.Builder(this)

        // Setting Dialog Title
        alertDialog.setTitle("SETTINGS")

        // Setting Dialog Message
        alertDialog.setMessage("Enable Location Provider! Go to settings menu?")

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }
        })

        alertDialog.setNegativeButton("Cancel", CancelDialogClickListener)

        // Showing Alert Message
        alertDialog.show()
    }

    // Stores the coordinates as strings in the shared BaseActivity fields. The polling runnable in
    // onItemClick watches these fields, so a null location leaves the poll waiting.
    override fun gotLocation(location: Location?) {
        if (location != null) {
            try {
                BaseActivity.mLatitude = location.getLatitude().toString()
                BaseActivity.mLongitude = location.getLongitude().toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Checks the fine location permission only. Callers pair it with canAccessCoreLocation.
    internal fun canAccessLocation(): Boolean {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    internal fun canAccessCoreLocation(): Boolean {
        return hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    // Returns true only when checkSelfPermission reports PERMISSION_GRANTED for the given
    // permission.
    private fun hasPermission(perm: String): Boolean {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm)
    }

    // The grant is read again through checkSelfPermission rather than from grantResults. Once both
    // permissions are held, location updates start, but the tapped category is not reopened; the
    // user must tap it again.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == INITIAL_REQUEST) {
            if (canAccessLocation() && canAccessCoreLocation()) {
                val value = myLocation!!.getLocation(this, this)
                if (!value) {
                    showSettingsAlert()
                }
            }
        }
    }

    // Opens PostMainActivity on the fragment named by mFlagOptions. Nothing is launched when the
    // user is invalid or when mFlagOptions matches none of the three keys.
    override fun onValidUserResponse(isValid: Boolean) {
        if (isValid) {
            if (mFlagOptions.equals(AppConstants.TRANSFER_FRAGMENT)) {
                startActivity(Intent(this, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.TRANSFER_FRAGMENT))
            }
            if (mFlagOptions.equals(AppConstants.REQUEST_FRAGMENT)) {
                startActivity(Intent(this, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.REQUEST_FRAGMENT))
            }
            if (mFlagOptions.equals(AppConstants.DEPOSIT_FRAGMENT)) {
                startActivity(Intent(this, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT))
            }
        }
    }

    // Looks up the tapped id in the parallel BaseActivity category arrays. The id fills in the
    // header title, the background path and the skip flag at the same index. With CategoryID
    // ["12","15"], tapping "15" reads index 1 of each array. The loop does not stop at a match, so
    // a repeated id takes the values of its last index.
    override fun onItemClick(view: View) {
        if (view is CircleImageView) {
            selected_circlemenu_name = view.getName()
            BaseActivity.selected_circlemenu_category_id = view.getName()
            // Stays empty when the tapped id is not in CategoryID. That case reaches the else
            // branch and shows the error toast.
            var CategorySkipSubCategory = ""
            for (i in BaseActivity.CategoryID.indices) {
                if (selected_circlemenu_name == BaseActivity.CategoryID[i]) {
                    BaseActivity.CategoryHeaderTitle = BaseActivity.CategoryName[i]
                    BaseActivity.CategoryBackgroundImagePath = BaseActivity.CategoryBackgroundImage[i]
                    CategorySkipSubCategory = BaseActivity.CategorySkipSubCategory[i] as String
                }
            }
            // Any category tap, even one that only needs sub-categories, requires both location
            // permissions. Without them the permissions are requested and nothing is loaded.
            if (canAccessLocation() && canAccessCoreLocation()) {

                // "0" requests the sub-category list. "1" requires a location and then requests
                // merchants directly. Any other value shows the toast.
                if (CategorySkipSubCategory.equals("0")) {
                    mHomeScreenActivityViewModel.callSubCategoryWebservice(this@HomeScreenActivityView, this@HomeScreenActivityView, ServiceCallBack.API_SUB_CATEGORIES_DETAILS, selected_circlemenu_name)
                } else if (CategorySkipSubCategory.equals("1")) {
                    // getLocation returning false means no provider could be used, so the settings
                    // dialog is shown instead of a request.
                    val location = myLocation!!.getLocation(this, this)
                    if (!location) {
                        showSettingsAlert()
                    } else {
                        try {
                            // The poll starts only when both coordinates are empty. If either one
                            // is set, for example a latitude of "3.1" with an empty longitude, the
                            // request is sent at once.
                            if (BaseActivity.mLatitude.isEmpty()) {
                                if (BaseActivity.mLongitude.isEmpty()) {
                                    // The Handler is bound to the main thread's looper, so the
                                    // runnable, the dismiss and the request all run on the UI
                                    // thread.
                                    val handler = Handler()
                                    val accountDetailsProgress = ProgressDialog(this@HomeScreenActivityView)
                                    accountDetailsProgress.setTitle(getString(R.string.app_name))
                                    accountDetailsProgress.setMessage("Please wait while we retrieve your location")
                                    accountDetailsProgress.show()
                                    accountDetailsProgress.setCancelable(true)
                                    accountDetailsProgress.setCanceledOnTouchOutside(false)
                                    // Cancelling the dialog drops every pending callback on this
                                    // handler, which ends the poll without sending a request.
                                    accountDetailsProgress.setOnCancelListener { handler.removeCallbacksAndMessages(null) }

                                    // poll every 2 seconds until a location has been received
                                    handler.postDelayed(object : Runnable {
                                        override fun run() {
                                            // Polling stops as soon as either coordinate is
                                            // non-empty; otherwise the runnable re-posts itself on
                                            // the same handler with the same 2 second delay, so
                                            // the dialog stays up until gotLocation writes a
                                            // value or the user cancels the dialog.
                                            if (!BaseActivity.mLatitude.isEmpty() || !BaseActivity.mLongitude.isEmpty()) {
                                                accountDetailsProgress.dismiss()
                                                callSkipCategoryMethod()
                                            } else {
                                                // Schedules the same runnable again 2000 ms later.
                                                // This repeats with no limit until a coordinate
                                                // appears or the dialog is cancelled.
                                                handler.postDelayed(this, (2 * 1000).toLong())
                                            }
                                        }
                                    }, (2 * 1000).toLong())
                                } else {
                                    callSkipCategoryMethod()
                                }
                            } else {
                                callSkipCategoryMethod()
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something get wrong......", Toast.LENGTH_LONG).show()
                }
            } else {
                requestPermissions(INITIAL_PERMS, INITIAL_REQUEST)
            }
        }
        // Runs for every tap, whether or not the view is a CircleImageView.
        circleLayout.setRotating(true)
    }

    // Sends the last tapped category id together with the shared coordinates. The reply arrives in
    // onRequestComplete as API_SKIP_CATEGORY_API.
    fun callSkipCategoryMethod() {
        mHomeScreenActivityViewModel.callSkipSubCategoryWebservice(this@HomeScreenActivityView,
                this@HomeScreenActivityView, ServiceCallBack.API_SKIP_CATEGORY_API, selected_circlemenu_name, BaseActivity.mLatitude, BaseActivity.mLongitude)
    }

    override fun onRotationFinished(view: View) {
        // Spins the stopped view once around its own centre. For a 100 by 80 view the pivot is at
        // (50, 40), and the full 360 degrees take 250 ms.
        val animation = RotateAnimation(0f, 360f, (view.width / 2).toFloat(), (view.height / 2).toFloat())
        animation.duration = 250
        view.startAnimation(animation)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.nav_home) {
            val mainAcivity = Intent(getActivecontext(), MainActivityChatNew::class.java)
            // When chat comes first, the chat screen replaces this one by clearing the activities
            // above it and finishing this one. Otherwise chat is opened on top and this screen
            // stays in the back stack.
            if (AppConfig.isChatComesFirst) {
                mainAcivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(mainAcivity)
                finish()
            } else {
                startActivity(mainAcivity)
            }
        }
        else if (id == R.id.nav_acct) {
            // The account entry and the points entry both depend on prefManager.isMalaysian. When
            // it is false, each shows a toast and opens nothing.
            if (!prefManager!!.isMalaysian) {
                Toast.makeText(this, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
            } else {
                startActivity(Intent(this, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.MY_ACCOUNT_FRAGMENT))
            }
        } else if (id == R.id.nav_trans_history) {
            startActivity(Intent(this, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.TRANSACTION_HISTORY_FRAGMENT))
        }
        else if (id == R.id.nav_upoints) {
            if (prefManager!!.isMalaysian) {
                startActivity(Intent(this, UpointBaseActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UPOINT_MAIN_FRAGMENT))
            } else {
                Toast.makeText(this, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
            }
        } else if (id == R.id.nav_new_merchant) {
            ShowJoinMerchantMsgDialog()
        }

        // The drawer is closed for every item, including ids with no branch. Returning true marks
        // the item as handled.
        drawer!!.closeDrawer(Gravity.END)
        return true
    }

    override fun onBackPressed() {
        if (drawer!!.isDrawerOpen(Gravity.END)) {
            drawer!!.closeDrawer(Gravity.END)
        } else {
            // When chat comes first, back opens the chat screen with CLEAR_TOP and does not finish
            // this activity. Otherwise the double-press rule below applies.
            if (AppConfig.isChatComesFirst) {
                val mainAcivity = Intent(this, MainActivityChatNew::class.java)
                mainAcivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(mainAcivity)
            } else {
                if (doubleBackToExitPressedOnce) {
                    finishAffinity()
                    return
                }

                this.doubleBackToExitPressedOnce = true
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()

                // Two presses within 2000 ms close the task. After that the flag resets, and the
                // next press shows the toast again.
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            }
        }

    }

    // setActivecontext and firstDeposit are reset on every resume, before the redirect page id is
    // read. firstDeposit becomes true again only for id "4", and ids other than 4 to 7 change
    // nothing else. super.onResume is called last, after any dialog or request has started.
    override fun onResume() {
        setActivecontext(this@HomeScreenActivityView)
        firstDeposit = false
        try {
            val pageId = prefManager!!.redirectPageId

            if (pageId != null) {
                when (pageId) {
                    "5" -> if (mShowProgress) {
                        mHomeScreenActivityViewModel.callFirstWebservice(this@HomeScreenActivityView, this@HomeScreenActivityView, mShowProgress, ServiceCallBack.API_ACCOUNT_DETAILS)
                        mShowProgress = false
                    } else {
                        mHomeScreenActivityViewModel.callFirstWebservice(this@HomeScreenActivityView, this@HomeScreenActivityView, mShowProgress, ServiceCallBack.API_ACCOUNT_DETAILS)
                    }
                    "4" -> firstDeposit = true
                    "6" -> {
                        val message = "First top up still in pending process. Please wait until it done. Thank you."
                        alertCheckLogin(message)
                    }
                    "7" -> {
                        val message1 = "Your account has been Block/Suspend from UPay. Please contact UPay support team."
                        alertCheckLogin(message1)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while reading the page id or starting the request ends in the
            // non-cancelable "login back" dialog.
            BaseActivity.showLOG("loginback $e")
            alertErrorApp()
        }
        super.onResume()
    }

    // Cannot be cancelled. Its only button, Logout, is handled by CheckLoginRestartClickListener,
    // so the user cannot dismiss the dialog and stay on this screen.
    protected fun alertCheckLogin(getString: String) {
        AlertDialog.Builder(this@HomeScreenActivityView)
                .setCancelable(false)
                .setTitle("Pending Applicant").setMessage(getString).setPositiveButton("Logout", CheckLoginRestartClickListener).show()
    }

    protected fun alertLogout(getString: String) {
        drawer!!.closeDrawer(Gravity.END)
        // Declared before the listener so the NO branch can dismiss the dialog. It is assigned
        // from create() before show, so it is set by the time any button can be pressed.
        lateinit var alert: AlertDialog
        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setTitle(resources.getString(R.string.app_name))
        alertBuilder.setCancelable(false)

        alertBuilder.setMessage("Do you want to logout?")
        val alertDia = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Clears the local database records and the preferences before opening
                        // MainLogin, so the login screen starts with no saved session. The
                        // activity finished afterwards is the one onResume registered as the
                        // active context.
                        dBOthers.deleteAllRecord()
                        prefManager!!.clearData()
                        val mInoutScreenLogin = Intent(this@HomeScreenActivityView, MainLogin::class.java)
                        mInoutScreenLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(mInoutScreenLogin)
                        getActivecontext().finish()
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        drawer!!.closeDrawer(Gravity.END)
                        alert.dismiss()
                    }
                }
            }
        }

        alertBuilder.setPositiveButton("YES", alertDia)
        alertBuilder.setNegativeButton("NO", alertDia)
        alert = alertBuilder.create()
        alert.show()
    }

    // Cannot be cancelled. Its OK button is handled by ErrorAppFinishClickListener.
    protected fun alertErrorApp() {
        AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.app_name)).setMessage("Please login back for security purpose").setPositiveButton("OK", ErrorAppFinishClickListener).show()
    }

    // Dispatches on apiNumber. Every branch except the new-merchant one treats the reply as a
    // success only when result.toString() equals R.string.success, and it then reads the data that
    // the view model left in shared fields.
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_ACCOUNT_DETAILS) {
            if (result.toString() == resources.getString(R.string.success)) {
                try {
                    // Reads the account data from the shared accountDetailsJSON field, not from
                    // result, which only carries the success marker.
                    val accountJson = JSONObject(accountDetailsJSON)
                    val secure_img = accountJson.getString("secure_image")
                    user_name = accountJson.getString("username")

                    accountType = accountJson.getString("account_group_type")
                    upgradeStatusType = accountJson.getString("upgrade_status_id")
                    nationalityType = accountJson.getString("nationality")
                    // Defaults to 0 and also falls back to 0 when the status text is not an
                    // integer. "3" gives 3, and "abc" gives 0.
                    var mStatusId = 0
                    try {
                        if (upgradeStatusType != null) {
                            mStatusId = upgradeStatusType.toInt()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mStatusId = 0
                    }

                    // Basic accounts show the uba button and hide the upa button. Their upgrade
                    // button is visible for active, failed and unmatched statuses, and hidden for
                    // pending and disabled ones. Other account types show the upa button, and the
                    // upgrade button appears only for failed. When isMalaysian is false, all three
                    // are gone.
                    if (prefManager!!.isMalaysian) {
                        if (accountType.equals("Basic", ignoreCase = true)) {
                            if (mStatusId == ActiveStatus) {
                                nav_bar_upgradeBtn.setVisibility(View.VISIBLE)
                                header_uba_button.setVisibility(View.VISIBLE)
                                header_upa_button.setVisibility(View.GONE)
                            } else if (mStatusId == PendingStatus) {
                                nav_bar_upgradeBtn.setVisibility(View.INVISIBLE)
                                header_uba_button.setVisibility(View.VISIBLE)
                                header_upa_button.setVisibility(View.GONE)
                            } else if (mStatusId == FailedStatus) {
                                nav_bar_upgradeBtn.setVisibility(View.VISIBLE)
                                // The label changes only in the failed branches and is never set
                                // back in this method.
                                nav_bar_upgradeBtn.setText("ReSubmit")
                                header_uba_button.setVisibility(View.VISIBLE)
                                header_upa_button.setVisibility(View.GONE)
                            } else if (mStatusId == DisableStatus) {
                                nav_bar_upgradeBtn.setVisibility(View.INVISIBLE)
                                header_uba_button.setVisibility(View.VISIBLE)
                                header_upa_button.setVisibility(View.GONE)
                            } else {
                                nav_bar_upgradeBtn.setVisibility(View.VISIBLE)
                                header_uba_button.setVisibility(View.VISIBLE)
                                header_upa_button.setVisibility(View.GONE)
                            }
                        } else {
                            // account group type other than Basic
                            if (mStatusId == PendingStatus) {
                                nav_bar_upgradeBtn.setVisibility(View.INVISIBLE)
                                header_uba_button.setVisibility(View.GONE)
                                header_upa_button.setVisibility(View.VISIBLE)
                            } else if (mStatusId == CompleteStatus) {
                                nav_bar_upgradeBtn.setVisibility(View.INVISIBLE)
                                header_uba_button.setVisibility(View.GONE)
                                header_upa_button.setVisibility(View.VISIBLE)
                            } else if (mStatusId == FailedStatus) {
                                nav_bar_upgradeBtn.setVisibility(View.VISIBLE)
                                nav_bar_upgradeBtn.setText("ReSubmit")
                                header_uba_button.setVisibility(View.GONE)
                                header_upa_button.setVisibility(View.VISIBLE)
                            } else {
                                nav_bar_upgradeBtn.setVisibility(View.INVISIBLE)
                                header_uba_button.setVisibility(View.GONE)
                                header_upa_button.setVisibility(View.VISIBLE)
                            }
                        }

                    } else {
                        nav_bar_upgradeBtn.setVisibility(View.GONE)
                        header_uba_button.setVisibility(View.GONE)
                        header_upa_button.setVisibility(View.GONE)
                    }

                    if (accountJson.has("qr_code_acc_no")) {
                        accountQRCode = accountJson.getString("qr_code_acc_no")
                        // Keeps only the text after the first comma. "abc,123" becomes "123". With
                        // no comma, indexOf returns -1, the start becomes 0, and the whole string
                        // is kept.
                        val dataPos1 = accountQRCode.indexOf(",") + 1
                        accountQRCode = accountQRCode.subSequence(dataPos1, accountQRCode.length).toString()
                    }
                    txtUpayID!!.text = accountJson.getString("uchat_name")
                    upayID = accountJson.getString("username")
                    txtDisplayName!!.text = "Zapp ID: $user_name"

                    Picasso.get().load(secure_img).into(navHeaderProfileImage)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // Outside the inner try, so the categories request still runs when the account
                // JSON fails to parse. That reply builds the ring.
                requestDetailsFragmentViewModel.callCategoriesAPI(this, this, ServiceCallBack.API_CATEGORIES_LIST)
            }

            // Runs whenever account details return, success or not. A new non-empty URL is saved
            // to the preferences and loaded, and initImageView loads the saved URL on the next
            // create.
            if (BaseActivity.url_home_bg != "") {
                if (prefManager?.urlBgOld != BaseActivity.url_home_bg) {
                    prefManager?.urlBgOld = BaseActivity.url_home_bg
                    Picasso.get().load(prefManager?.urlBgOld).into(iv_bg)
                }
            }

        } else if (apiNumber == ServiceCallBack.API_CATEGORIES_LIST) {
            if (result.toString() == resources.getString(R.string.success)) {
                try {
                    // Removes the old items first, so a repeated categories reply rebuilds the
                    // ring instead of adding duplicates.
                    circleLayout.removeAllViews()

                    for (i in BaseActivity.CategoryID.indices) {
                        val circleImageView = CircleImageView(getActivecontext())
                        // The name is the category id, and onItemClick reads it back to find the
                        // category's entries in the parallel arrays.
                        circleImageView.setName(BaseActivity.CategoryID[i])
                        // Converts the dimension from pixels to dp and truncates it. For example,
                        // 8 px at density 2.0 gives 4, and that number is then applied as the
                        // elevation value.
                        val elevation = ((resources.getDimension(R.dimen._4sdp)) / resources.displayMetrics.density).toInt()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            circleImageView.elevation = elevation.toFloat()
                        }
                        // Computed the same way as the elevation: pixels divided by density,
                        // truncated to an int. It is used as the minimum width and height of each
                        // item.
                        val size_conert = ((resources.getDimension(R.dimen._50sdp)) / resources.displayMetrics.density).toInt()
                        circleImageView.setMinimumWidth(size_conert)
                        circleImageView.setMinimumHeight(size_conert)

                        Picasso.get().load(BaseActivity.CategoryImage[i]).resizeDimen(R.dimen._50sdp, R.dimen._50sdp).into(circleImageView)

                        circleLayout.addView(circleImageView)
                        val mComingFrom = intent.getStringExtra("coming")
                        if (friendsID != null) {
                            // This check runs inside the loop, so it fires while the first item is
                            // being added. This screen finishes before the rest of the ring is
                            // built, and loadOnce stops a second launch.
                            if (mComingFrom == "from_uchat" && !loadOnce) {
                                val mainAcivity = Intent(this, PostMainActivity::class.java)
                                mainAcivity.putExtra(AppConstants.KEY_FRAGMENT, AppConstants.TRANSFER_FRAGMENT)
                                startActivity(mainAcivity)
                                finish()
                                loadOnce = true
                            }
                        }


                        // The listeners are set inside the loop, so they are attached only when at
                        // least one category exists.
                        circleLayout.setOnItemClickListener(this)
                        circleLayout.setOnRotationFinishedListener(this)
                    }
                } catch (e: Exception) {
                }
            }
        } else if (apiNumber == ServiceCallBack.API_SUB_CATEGORIES_DETAILS) {
            if (result.toString() == resources.getString(R.string.success)) {
                startActivity(Intent(this, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SUB_CATEGORY_FRAGMENT))
            }
        } else if (apiNumber == ServiceCallBack.API_SKIP_CATEGORY_API) {
            if (result.toString() == resources.getString(R.string.success)) {
                // A non-empty BaseActivity.MerchantID after success opens the result list. An
                // empty one shows a non-cancelable "no merchant" dialog.
                if (BaseActivity.MerchantID.isNotEmpty()) {
                    startActivity(Intent(this, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SKIP_CATEGORY_FRAGMENT))
                } else {
                    AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.app_name)).setMessage("There is no merchant available.").setPositiveButton("Close", RequestCompleteDismissClickListener2).show()
                }

            }
        } else if (apiNumber == ServiceCallBack.API_NEAR_BY) {
            // Follows the same rule as the skip-category branch, differing only in the fragment
            // that opens and the empty-list message.
            if (result.toString() == resources.getString(R.string.success)) {
                if (BaseActivity.MerchantID.isNotEmpty()) {
                    startActivity(Intent(this, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.MERCHANT_LIST_FRAGMENT))
                } else {
                    AlertDialog.Builder(this).setCancelable(false).setTitle(resources.getString(R.string.app_name)).setMessage("There are no nearby merchant(s) currently.").setPositiveButton("OK", RequestCompleteDismissClickListener3).show()
                }

            }
        } else if (apiNumber == ServiceCallBack.API_WHATS_NEW) {
            // Same rule again, for the what's new fragment.
            if (result.toString() == resources.getString(R.string.success)) {
                if (BaseActivity.MerchantID.isNotEmpty()) {
                    startActivity(Intent(this, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.WHATS_NEW_FRAGMENT_DASHBOARD))
                } else {
                    AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.app_name)).setMessage("There are no new merchant(s) currently.").setPositiveButton("OK", RequestCompleteDismissClickListener4).show()
                }

            }
        } else if (apiNumber == ServiceCallBack.API_REGISTER_NEW_MERCHANT) {
            // Status "success" shows the server message through Utility's merchant dialog. Any
            // other status, and any failure to parse the reply or find the data object, shows the
            // connection-problem dialog. The two dialogs differ only in their button listener.
            try {
                // For this request result is the raw response, parsed here as JSON. Only
                // data.status equal to "success" shows the server message; any other status, or a
                // parse failure, shows the connection-problem dialog.
                val jsonObject = JSONObject(result.toString())
                val jsonData = jsonObject.getJSONObject("data")
                if (jsonData.getString("status").equals("success")) {
                    Utility.getInstance().ShowNewMerchantMsgDialogError(this, jsonData.getString("message"))
                } else {
                    AlertDialog.Builder(this).setCancelable(false).setTitle(resources.getString(R.string.app_name)).setMessage(resources.getString(R.string.connection_problem_try_again_later)).setPositiveButton("Okay", RequestCompleteDismissClickListener5).show()
                }

            } catch (e: Exception) {
                AlertDialog.Builder(this).setCancelable(false).setTitle(resources.getString(R.string.app_name)).setMessage(resources.getString(R.string.connection_problem_try_again_later)).setPositiveButton("Okay", RequestCompleteNoOpClickListener).show()
                e.printStackTrace()
            }

        }
    }

    // Reuses the upgrade dialog layout with its own texts. Confirm sends the register-as-merchant
    // request and closes the dialog, and its reply is handled in the API_REGISTER_NEW_MERCHANT
    // branch. Back is handled by ShowJoinMerchantDismissClickListener.
    fun ShowJoinMerchantMsgDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_upgrade_account_transfer)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val tv_dialog_body = dialog.findViewById(R.id.tv_dialog_body) as TextView
        val btnCancel = dialog.findViewById(R.id.btn_cancel) as TextView
        val btnConfirm = dialog.findViewById(R.id.btn_continue) as TextView
        btnConfirm.setText("Confirm")
        btnCancel.setText("Back")

        tv_dialog_body.setText("Ready to sign up as a Zapp Merchant?")
        btnConfirm.setOnClickListener {
            mHomeScreenActivityViewModel.callRegisterAsMerchantWebservice(this, this, ServiceCallBack.API_REGISTER_NEW_MERCHANT)
            dialog.dismiss()
        }

        btnCancel.setOnClickListener(ShowJoinMerchantDismissClickListener(dialog))

        dialog.show()
    }

    // Errors reported by the view models change nothing on this screen. A progress dialog or poll
    // that is already running is left as it is.
    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    // A cancelled request, like an error, causes no UI change here.
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }
}
