/*
 * Loads a two-day event slot schedule and shows it as a two-tab pager. onCreateView inflates the
 * layout and calls initView, which clears the shared lists, wires the back and home buttons and
 * sends the first-day request. When that request completes, its "data" entries are stored and the
 * second-day request is sent. The second completion stores that day's entries and only then builds
 * the tabs and child pages, so the pager never appears unless both requests succeed. onError turns
 * a failed response into a no-connection notice or an error dialog.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.instababe

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.EventDetailsModelView
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.Utility
import java.util.Vector
import org.json.JSONArray
import org.json.JSONObject

class InstababeMainViewFragment : Fragment(), View.OnClickListener, ServiceCallBack {
    lateinit var mContext: Context
    lateinit var mView: View
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    private var mPagerAdapter: PagerAdapter? = null
    lateinit var eventDetailsModelView: EventDetailsModelView
    lateinit var imgBack: ImageView
    lateinit var imgHome: ImageView


    companion object {
        /**
         * Companion state, so it outlives any single fragment instance. Each element is one object
         * from the first-day response's "data" array, kept as a JSON string.
         */
        var mInstaBabeAllData: ArrayList<String> = ArrayList()
        /**
         * Same shape as the list above, filled from the second-day response.
         */
        var mInstaBabe14Data: ArrayList<String> = ArrayList()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_instababe_main_view, container, false)
        eventDetailsModelView = EventDetailsModelView()

        initView()
        return mView
    }

    fun initView() {
        // Both lists are cleared because the companion lists would otherwise still hold entries
        // from an earlier instance of this screen.
        mInstaBabeAllData.clear()
        mInstaBabe14Data.clear()
        viewPager = mView.findViewById(R.id.viewPager)
        tabLayout = mView.findViewById<View>(R.id.tabLayout) as TabLayout
        viewPager = mView.findViewById<View>(R.id.viewPager) as ViewPager

        imgBack = mView.findViewById(R.id.img_back)
        imgHome = mView.findViewById(R.id.img_home)

        imgBack.setOnClickListener(this)
        imgHome.setOnClickListener(this)

        // Starts the request chain that continues in onRequestComplete. The call throws if the
        // fragment is not attached to an activity.
        eventDetailsModelView.callInstaBabeSlotWebservice(activity!!, "2019-04-13", this,
                ServiceCallBack.API_GET_INSTABABE_API)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onClick(v: View?) {

        // Both the back and the home buttons close the whole hosting activity.
        when (v!!.id) {
            R.id.img_back -> {
                activity!!.finish()
            }
            R.id.img_home -> {
                activity!!.finish()
            }

        }
    }


    /**
     * Serves a fixed, pre-built list of pages. FragmentPagerAdapter asks getItem only for
     * positions that have no fragment in the manager yet.
     */
    inner class ScreenSlidePagerAdapter(
            fm: FragmentManager,
            private val fragments: List<Fragment>
    ) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {

            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }


    }


    /**
     * Runs only after both days' data is stored.
     */
    private fun tabLayoutSetup() {
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        initialisePaging()
        // Keeps the selected tab in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            // Selecting a tab moves the pager to the page at the same index.
            override fun onTabSelected(tab: TabLayout.Tab) {

                viewPager.currentItem = tab.position
                when (tab.position) {
                    0 -> viewPager.currentItem = 0
                    1 -> viewPager.currentItem = 1


                }
            }
        })

        // With only two pages, a limit of 2 keeps both pages alive, so neither page is rebuilt
        // when the user switches tabs.
        viewPager!!.offscreenPageLimit = 2
    }


    private fun initialisePaging() {

        val fragments = Vector<Fragment>()
        // Uses mContext, which onAttach sets before onCreateView, so it is set by the time the
        // responses arrive.
        fragments.add(Fragment.instantiate(mContext, EventDayOneInstababeListFragmentView::class.java.name))
        fragments.add(Fragment.instantiate(mContext, EventDayTwoInstababeListFragmentView::class.java.name))
         // The child manager ties the page fragments to this fragment's lifecycle rather than the
         // activity's.
         val fragmentManager: FragmentManager = childFragmentManager
        mPagerAdapter = ScreenSlidePagerAdapter(fragmentManager, fragments)
        viewPager.adapter = mPagerAdapter

    }

    /**
     * Dispatches on apiNumber. Each branch clears its list first, so a repeated response replaces
     * the list rather than appending.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_GET_INSTABABE_API) {
            mInstaBabeAllData.clear()
            try {
                // For a response such as {"data":[{...},{...}]} this stores two strings. If "data"
                // is missing or not an array, the catch below swallows the error and the second
                // request is never sent.
                val mDataArray: JSONArray = JSONObject(result.toString()).getJSONArray("data")
                for (i in 0 until mDataArray.length()) {
                    mInstaBabeAllData.add(mDataArray.getJSONObject(i).toString())
                }

                // The second day's slots are requested once the first day's have arrived
                eventDetailsModelView.callInstaBabeSlotWebservice(activity!!, "2019-04-14", this,
                        ServiceCallBack.API_GET_INSTABABE14_API)


            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (apiNumber == ServiceCallBack.API_GET_INSTABABE14_API) {
            mInstaBabe14Data.clear()
            try {
                val mDataArray: JSONArray = JSONObject(result.toString()).getJSONArray("data")
                for (i in 0 until mDataArray.length()) {
                    mInstaBabe14Data.add(mDataArray.getJSONObject(i).toString())
                }
                // The tabs are built only here, after the second day's list is filled.
                tabLayoutSetup()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onError(errorResponse: String, apiNumber: Int) {
        // Both the first-day and the second-day requests get a dialog.
        if (apiNumber == ServiceCallBack.API_GET_INSTABABE_API ||
                apiNumber == ServiceCallBack.API_GET_INSTABABE14_API) {
            // An empty response body is treated as a lost connection.
            if (errorResponse.isEmpty()) {
                Utility.getInstance().nointernetConnection(activity!!)
            } else {

                try {
                    val jsonob = JSONObject(errorResponse)
                    // If the body has no "error" key, getString throws and the outer catch shows
                    // the raw response instead. An empty "error" value produces no dialog at all.
                    val error = jsonob.getString("error")
                    var message = ""
                    var errorMessage = ""
                    if (error.isNotEmpty()) {
                        try {
                            val jsonData = JSONObject(error)
                            message = jsonData.getString("message")

                        } catch (w: Exception) {
                            // A plain-text "error" field is used as the message itself.
                            message = error
                        }

                        // Treats the message as an object whose values are arrays of strings. For
                        // example, {"email":["a","b"],"name":["c"]} becomes a, b and c, separated
                        // by blank lines. Anything that does not fit this shape falls back to the
                        // whole message.
                        try {
                            val json = JSONObject(message)
                            val iterator = json.keys()
                            while (iterator.hasNext()) {
                                val key = iterator.next()
                                val objPermission = json.getString(key)
                                val json_array = JSONArray(objPermission)
                                for (j in 0 until json_array.length()) {
                                    val mess = json_array.getString(j)
                                    if (errorMessage.isEmpty()) {
                                        errorMessage = errorMessage + mess
                                    } else {
                                        errorMessage = errorMessage + "\n\n" + mess
                                    }
                                }

                            }

                        } catch (e: Exception) {
                            errorMessage = message

                        }

                        // Only an exact text match gets the top-up label on the dialog button;
                        // every other message gets "Ok".
                        if (errorMessage == "Your balance is insufficient. Please Top Up your balance.") {
                            Utility.getInstance().callErrorDialog(activity!!, "UChatPay",
                                    errorMessage, activity!!.resources.getString(R.string.topup))

                        } else {
                            Utility.getInstance().callErrorDialog(activity!!, "UChatPay",
                                    errorMessage, "Ok")
                        }


                    }


                } catch (e: Exception) {
                    // Reached when the body is not JSON or lacks an "error" key.
                    Utility.getInstance().callErrorDialog(activity!!, "UChatPay", errorResponse, "Ok")


                }


            }
        }


    }

    /**
     * Cancelled requests are ignored, so the tabs stay unbuilt.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }


}
