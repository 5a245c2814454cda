/*
 * Shows one event's details: an image slider, a two-page swipe pager with a dot indicator, a
 * day-one/day-two tab bar, and a horizontal zone picker. The tab bar swaps a day fragment into the
 * activity's frame_container. initView starts the zone-list request. Its response in
 * onRequestComplete fills four parallel lists, builds the picker and only then requests the event
 * details, whose images fill the slider. Zone clicks and the next button replace the activity's
 * container with another screen on the back stack, using mContext, which onAttach sets and which
 * is cast to UTicketBaseActivity.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.adapter.EventZoneDetailsAdapter
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.customview.EventDayOneFragmentView
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.customview.EventDayTwoFragmentView
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.customview.WaterFunDayOneFragmentView
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.customview.WaterFunDayTwoFragmentView
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import java.util.Vector

import me.relex.circleindicator.CircleIndicator

import org.json.JSONObject

class EventDetailsFragmentView : Fragment(), View.OnClickListener , DiscreteScrollView.ScrollListener<EventZoneDetailsAdapter.ViewHolder>, DiscreteScrollView.OnItemChangedListener<EventZoneDetailsAdapter.ViewHolder>, EventZoneDetailsAdapter.OnClickZoneMenu,
    ServiceCallBack {

    /**
     * Root of the inflated layout; it must be assigned before initView, because every findViewById
     * goes through it.
     */
    lateinit var mView: View
    lateinit var itemPicker: DiscreteScrollView
    lateinit var btnBack: ImageView

    lateinit var btnNext: Button
    lateinit var imgShareEvent: ImageView
    lateinit var mContext: Context
    lateinit var indicator: CircleIndicator
    private lateinit var mPagerAdapter: PagerAdapter
    /**
     * Assigned in getAllWidgets; every later use asserts non-null, so getAllWidgets must run
     * before bindWidgetsWithAnEvent and setupTabLayout.
     */
    private var allTabs: TabLayout? = null
    /**
     * Created in setupTabLayout before any tab exists, because adding a tab selects it and the
     * selection listener immediately reads these lateinit fields.
     */
    lateinit var eventDayOneFragmentView: EventDayOneFragmentView
    lateinit var eventDayTwoFragmentView: EventDayTwoFragmentView
    lateinit var mDemoSlider: SliderLayout
    lateinit var viewPager: ViewPager

    lateinit var eventDetailsModelView: EventDetailsModelView

    private val VIDEO_ID = "tKwD-0lFe4c"


    /**
     * The four lists are parallel: index i in each describes the i-th entry of the zone response's
     * data array, which is also the adapter position onZoneClick receives.
     */
    var EventShortDescription = ArrayList<String>()
    var ZoneId = ArrayList<String>()

    /**
     * Each entry is a zone's whole JSON object as a string, handed on unparsed to the zone
     * screens.
     */
    var ZoneDetails = ArrayList<String>()
    var EventZoneName = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_event_details_fragment_view_new, container, false)
        eventDetailsModelView = EventDetailsModelView()

        initView()
        return mView
    }

    private fun tabLayoutSetup() {

    }

   /**
    * The fragment keeps its fields while its view is destroyed and rebuilt, for example when it
    * comes back from the back stack. Without clearing, a second zone response would append
    * duplicates after the old entries and shift nothing into place.
    */
   fun initView() {

       ZoneId.clear()
       EventZoneName.clear()
       EventShortDescription.clear()
       ZoneDetails.clear()


       btnNext = mView.findViewById(R.id.btn_next)
       btnBack = mView.findViewById(R.id.img_back)
       imgShareEvent = mView.findViewById(R.id.img_share_event)
       viewPager = mView.findViewById(R.id.viewPager)
       mDemoSlider = mView.findViewById(R.id.imageView31)
       indicator = mView.findViewById(R.id.indicator)

       btnNext.setOnClickListener(this)
       btnBack.setOnClickListener(this)
       imgShareEvent.setOnClickListener(this)

        // Order matters: allTabs is found and both listeners are attached before setupTabLayout
        // adds tabs, so the first selections already recolour cards and swap fragments.
        getAllWidgets()
        bindWidgetsWithAnEvent()
        setupTabLayout()

       // Runs after viewPager and indicator are found, since it binds both.
       initialisePaging()


       // Looked up before the request starts because the response handler configures this picker.
       itemPicker = mView.findViewById(R.id.item_picker)

       // Passes this as the callback; the API number is what onRequestComplete uses to choose its
       // branch.
       eventDetailsModelView.callEventZoneListWebservice(requireActivity(), this,
           ServiceCallBack.API_EVENT_ZONE_LIST)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Kept for the casts to UTicketBaseActivity in onZoneClick and onClick; a different host
        // activity would throw ClassCastException there.
        mContext = context
    }


    /**
     * Zone id "3" opens BasicZoneDetailsFragment, and any other id opens ZoneDetailsFragmentView.
     * Both get event id "1", the zone id and its JSON. For example, with data [{id:"1"},{id:"3"}],
     * position 1 opens the basic screen. The position must be inside the lists, which are filled
     * before the adapter exists.
     */
    override fun onZoneClick(isChecked: Boolean, position: Int) {


        if(ZoneId.get(position).equals("3")) {

            val transaction = (mContext as UTicketBaseActivity).supportFragmentManager
                .beginTransaction()
            val bundle = Bundle()
            bundle.putString(AppConstants.KEY_EVENT_ID, "1")
            bundle.putString(AppConstants.KEY_ZONE_ID, ZoneId.get(position))
            bundle.putString(AppConstants.KEY_ZONE_DETAILS, ZoneDetails.get(position))
            val fragment: Fragment = BasicZoneDetailsFragment()
            fragment.arguments = bundle
            // addToBackStack lets back return to this screen, and initView then rebuilds it.
            transaction.replace(R.id.container, fragment, "DepositFragment")
                .addToBackStack(null)
                .commit()

        }else{
            val transaction = (mContext as UTicketBaseActivity).supportFragmentManager
                .beginTransaction()
            val bundle = Bundle()
            bundle.putString(AppConstants.KEY_EVENT_ID, "1")
            bundle.putString(AppConstants.KEY_ZONE_ID, ZoneId.get(position))
            bundle.putString(AppConstants.KEY_ZONE_DETAILS, ZoneDetails.get(position))
            val fragment: Fragment = ZoneDetailsFragmentView()
            fragment.arguments = bundle
            transaction.replace(R.id.container, fragment, "DepositFragment")
                .addToBackStack(null)
                .commit()
        }

    }


    /**
     * Two fixed pages built under childFragmentManager, so this fragment owns them. The indicator
     * is attached only after the adapter is set, so it sees both pages.
     */
    private fun initialisePaging() {
        val fragments = Vector<Fragment>()
        fragments.add(Fragment.instantiate(mContext, WaterFunDayOneFragmentView::class.java.name))
        fragments.add(Fragment.instantiate(mContext, WaterFunDayTwoFragmentView::class.java.name))
        this.mPagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, fragments)
        viewPager.adapter = this.mPagerAdapter
        indicator.setViewPager(viewPager)
    }

    /**
     * Hands out the prebuilt instances by index rather than creating pages; the count is the list
     * size, two here.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
        FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return this.fragments.size
        }

        override fun getItem(i: Int): Fragment {
            return this.fragments[i]
        }
    }

    /**
     * addTab with true selects each tab as it is added. Trace: tab one is added and day one is
     * shown. Tab two is added, tab one turns grey and day two is shown. select() on tab 0 then
     * brings day one back and highlights it again.
     */
    fun createTabIcons() {
        val tabOne = layoutInflater.inflate(R.layout.custom_tab_event, null) as LinearLayout
        (tabOne.findViewById<View>(R.id.tab) as TextView).text = "DAY ONE"

        allTabs!!.addTab(allTabs!!.newTab().setCustomView(tabOne), true)

        val tabTwo = layoutInflater.inflate(R.layout.custom_tab_event1, null) as LinearLayout
        (tabTwo.findViewById<View>(R.id.tab) as TextView).text = "DAY TWO"

        allTabs!!.addTab(allTabs!!.newTab().setCustomView(tabTwo), true)
        val tabLayout = allTabs!!.getTabAt(0)
        tabLayout!!.select()
    }


    fun getAllWidgets() {
        // Fixed mode with fill gravity splits the bar's width evenly between the two tabs.
        allTabs = mView.findViewById(R.id.tabs)!!
        allTabs!!.setTabMode(TabLayout.MODE_FIXED)
        allTabs!!.setTabGravity(TabLayout.GRAVITY_FILL)
        // Both this listener and the one in bindWidgetsWithAnEvent receive every selection change.
        // This one only recolours the CardView inside the tab's custom view, so the custom layouts
        // must contain tab_linear and cardView.
        allTabs!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {

                // highlight the card of the selected tab
                if (tab!!.position == 0) {

                    val custom_tab_linear = tab.customView!!

                    val tabLinear = custom_tab_linear.findViewById<View>(R.id.tab_linear) as LinearLayout

                    val cardView = tabLinear.findViewById<View>(R.id.cardView) as androidx.cardview.widget.CardView

                    cardView.setCardBackgroundColor(Color.parseColor("#fded1f"))

                }
                if (tab.position == 1) {
                    val custom_tab_linear = tab.customView!!

                    val tabLinear = custom_tab_linear.findViewById<View>(R.id.tab_linear) as LinearLayout

                    val cardView = tabLinear.findViewById<View>(R.id.cardView) as androidx.cardview.widget.CardView

                    cardView.setCardBackgroundColor(Color.parseColor("#fded1f"))
                }


            }



            // Resets the card to the unselected colour; together with onTabSelected, exactly one
            // card is highlighted.
            override fun onTabUnselected(tab: TabLayout.Tab?) {


                if (tab!!.position == 0) {

                    val custom_tab_linear = tab.customView!!

                    val tabLinear = custom_tab_linear.findViewById<View>(R.id.tab_linear) as LinearLayout

                    val cardView = tabLinear.findViewById<View>(R.id.cardView) as androidx.cardview.widget.CardView

                    cardView.setCardBackgroundColor(Color.parseColor("#dedede"))

                }
                if (tab.position == 1) {
                    val custom_tab_linear = tab.customView!!

                    val tabLinear = custom_tab_linear.findViewById<View>(R.id.tab_linear) as LinearLayout

                    val cardView = tabLinear.findViewById<View>(R.id.cardView) as androidx.cardview.widget.CardView

                    cardView.setCardBackgroundColor(Color.parseColor("#dedede"))
                }

            }


        override fun onTabReselected(tab: TabLayout.Tab?){

            }
        })
    }

   fun setupTabLayout() {
        eventDayOneFragmentView = EventDayOneFragmentView()
        eventDayTwoFragmentView = EventDayTwoFragmentView()

        createTabIcons()

    }

   /**
    * Maps a selected tab to its day fragment; reselecting does nothing, so tapping the current tab
    * does not re-run the replacement.
    */
   private fun bindWidgetsWithAnEvent() {
        allTabs!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setCurrentTabFragment(tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
    }

   /**
    * Positions other than 0 and 1 leave the frame unchanged.
    */
   private fun setCurrentTabFragment(tabPosition: Int) {
        when (tabPosition) {

            0 -> replaceFragment(eventDayOneFragmentView, 0)
            1 -> replaceFragment(eventDayTwoFragmentView, 0)
        }
    }

    /**
     * Uses the activity's fragment manager and is not added to the back stack, so back does not
     * step through tab switches.
     */
    fun replaceFragment(fragment: Fragment, transitionType: Int) {
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frame_container, fragment)
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.commit()
    }

    override fun onClick(v: View?) {

        when (v!!.id) {

            // Opens the zone selection screen with an empty KEY_FRAGMENT value, on the back stack
            // like a zone click.
            R.id.btn_next -> {
                val transaction = (mContext as UTicketBaseActivity).supportFragmentManager
                    .beginTransaction()
                val bundle = Bundle()
                bundle.putString(AppConstants.KEY_FRAGMENT, "")
                val fragment: Fragment = SelectZoneDetailsFragment()
                fragment.arguments = bundle
                transaction.replace(R.id.container, fragment, "DepositFragment")
                    .addToBackStack(null)
                    .commit()
            }

            R.id.img_back -> {

                // Pops the manager this fragment was added to, returning to the screen that added
                // it.
                fragmentManager!!.popBackStack()
            }

            R.id.img_share_event ->
            {
                setupFacebookShareIntent()
            }

        }
    }

    override fun onCurrentItemChanged(viewHolder: EventZoneDetailsAdapter.ViewHolder?, adapterPosition: Int) {
    }

    override fun onScroll(
        scrollPosition: Float,
        currentPosition: Int,
        newPosition: Int,
        currentHolder: EventZoneDetailsAdapter.ViewHolder?,
        newCurrent: EventZoneDetailsAdapter.ViewHolder?
    ) {
    }

    /**
     * Zone-list parsing errors are caught and printed, leaving the screen without a picker and
     * without a details request.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {


        if (apiNumber == ServiceCallBack.API_EVENT_ZONE_LIST) {


            try {


                val mainJsonObject = JSONObject(result.toString())

                val data_array = mainJsonObject.getJSONArray("data")

                // A missing id, name or shot_description throws JSONException and ends the loop.
                // Entries added so far stay in the lists, but the adapter and the details request
                // are skipped.
                for (i in 0..data_array.length() - 1) {

                    val dataObject = data_array.getJSONObject(i)
                    ZoneId.add(dataObject.getString("id"))

                    EventZoneName.add(dataObject.getString("name"))

                    EventShortDescription.add(dataObject.getString("shot_description"))

                    ZoneDetails.add(dataObject.toString())

                }

                // The adapter receives these same list instances, not copies.
                itemPicker.adapter = EventZoneDetailsAdapter(
                    EventZoneName,
                    ZoneDetails,
                    this
                )
                itemPicker.addScrollListener(this)
                itemPicker.addOnItemChangedListener(this)
                // Items away from the centre shrink toward 80% of their size.
                itemPicker.setItemTransformer(
                    ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build()
                )

                itemPicker.setSlideOnFling(true)
                itemPicker.setSlideOnFlingThreshold(1000)

                // Chained here so the details request fires only after the zone list has parsed
                // and the picker is built.
                eventDetailsModelView.callEventDetailsWebservice(
                    requireActivity(),
                    "1",
                    this,
                    ServiceCallBack.API_EVENT_DETAILS
                )

            } catch (ex: Exception) {
                ex.printStackTrace()

            }

        } else if (apiNumber == ServiceCallBack.API_EVENT_DETAILS) {

            val mainJsonObject = JSONObject(result.toString())

            val data_object = mainJsonObject.getJSONObject("data")

            // Insertion order is kept, so slides appear in the order of the images array. Keys are
            // padded indexes (i = 2 gives "       2"), so repeated URLs still get separate slides.
            val file_maps = LinkedHashMap<String, String>()

            val data_Gallery_array = data_object.getJSONArray("images")

            for (i in 0 until data_Gallery_array.length()) {

                val imageObject = data_Gallery_array.getJSONObject(i)
                file_maps[("       $i")] = imageObject.getString("url")


            }

            // One DefaultSliderView per image, scaled to fit the slider.
            for (name in file_maps.keys) {
                val textSliderView = DefaultSliderView(activity)
                textSliderView.image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                mDemoSlider.addSlider(textSliderView)
            }
            // Hides the slider's own page indicator.
            mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible)
        }
    }

    override fun onError(responseObject: String, apiNumber: Int) {

    }

    override fun onRequestCancel(responseObject: String, apiNumber: Int) {

    }

    /**
     * Builds a plain-text ACTION_SEND with a fixed message and link. The chooser lets the user
     * pick any app that accepts text, so nothing here targets a single app.
     */
    fun setupFacebookShareIntent() {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT,
                "What are you doing this 13-14 April? Come and join me at UChat Songkran Day-Out at Setia City Oval Lawn! It’s going to be a weekend of fun-filled concerts by Kpop, Thai & local artistes, plus waterfun and great food. Let’s go!" +
                "\nhttps://events.example/events")
            type = "text/plain"
        }

        startActivity(Intent.createChooser(sendIntent, "UChat"))


    }

}
