/*
 * Shows two voucher lists parsed from JSON, a horizontal "must have" list on top and a vertical
 * list below, and lets the user narrow them by category. On view creation it reads an initial JSON
 * payload from its arguments and requests the category list. The category response fills
 * filterListItem with one JSON string per category and filterCheckList with a matching false flag.
 * Ticking a category in the filter dialog, or removing a chip, rebuilds filterDataSelectedList,
 * joins the chosen category_id values with commas and requests vouchers again, and that response
 * goes back through setVoucherList. Tapping a voucher replaces the container with a details
 * fragment that carries that voucher's JSON.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.getvoucher

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.voucher.adapter.GetVoucherFilterAdapter
import com.pelneno.UChatPay.upay.fragment.voucher.adapter.GetVoucherListAdapter
import com.pelneno.UChatPay.upay.fragment.voucher.adapter.MustHaveVoucherListAdapter
import com.pelneno.UChatPay.upay.fragment.voucher.adapter.SeletedFilterListAdapter
import com.pelneno.UChatPay.upay.fragment.voucher.viewmodel.GetVoucherCategoryListViewModel
import com.pelneno.UChatPay.upay.fragment.voucher.viewmodel.GetVoucherListViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import org.json.JSONObject

/**
 * Acts as the click listener for all four adapters and the toolbar views, and as the
 * ServiceCallBack for both network requests, which onRequestComplete tells apart by requestId.
 */
class VouchersListFragmentView : Fragment(),MustHaveVoucherListAdapter.OnClickMustHaveVoucher
    ,GetVoucherListAdapter.OnClickGetVoucher,GetVoucherFilterAdapter.OnSelectedFilter,View.OnClickListener,
    SeletedFilterListAdapter.OnClickSelectedFilter,ServiceCallBack {

    lateinit var mView : View
    lateinit var  mContext : Context
    lateinit var upointFilterAdapter: GetVoucherFilterAdapter
    lateinit var imgFilter : ImageView
    // Holds the raw payload taken from the arguments; setVoucherList receives its own copy as a
    // parameter.
    var jsonResult : String = ""
    lateinit var getVoucherCategoryListViewModel: GetVoucherCategoryListViewModel
    // filterListItem and filterCheckList are parallel by index: entry i is one category's JSON
    // object as a string, and flag i says whether it is ticked.
    var filterListItem :  ArrayList<String> = ArrayList()
    var filterCheckList :  ArrayList<Boolean> = ArrayList()
    // Always rebuilt to the same length as filterCheckList, with "" for unticked categories, so a
    // chip's position equals its category index.
    var filterDataSelectedList : ArrayList<String> = ArrayList()
    // Each entry is one voucher's JSON object as a string; the click handlers index these lists
    // with the adapter position.
    var mMustHaveVoucherList: ArrayList<String> = ArrayList()
    var mVoucherList : ArrayList<String> = ArrayList()
    lateinit var getVoucherListViewModel : GetVoucherListViewModel


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_vouchers_list_view, container, false)
        getVoucherCategoryListViewModel = GetVoucherCategoryListViewModel()
        getVoucherListViewModel = GetVoucherListViewModel()
        initView()
        return mView
    }

    // Clears every list first because a fragment replaced with addToBackStack keeps its fields
    // when its view is rebuilt, so without the clears, returning from the details screen would
    // append duplicates.
    fun initView() {

        mVoucherList.clear()
        mMustHaveVoucherList.clear()
        // The filter icon and back button belong to the host activity's layout, not mView, so that
        // activity must contain both ids.
        imgFilter = activity!!.findViewById<ImageView>(R.id.img_filter)
        (activity!!.findViewById<ImageView>(R.id.toolbarBackBtn)).setOnClickListener(this)
        filterListItem.clear()
        filterCheckList.clear()
        filterDataSelectedList.clear()
        imgFilter.setOnClickListener(this)
        Glide.with(activity!!).load(R.drawable.gif_hot_deals).into(mView.findViewById(R.id.img_hot_deals))
        val layoutManager : LinearLayoutManager =  LinearLayoutManager(activity!!,LinearLayoutManager.HORIZONTAL,false)
        val layoutManager1 : LinearLayoutManager =  LinearLayoutManager(activity!!, RecyclerView.VERTICAL,false)
        val layoutManager2 : LinearLayoutManager =  LinearLayoutManager(activity!!,LinearLayoutManager.HORIZONTAL,false)
        (mView.findViewById(R.id.picker) as RecyclerView).layoutManager = layoutManager
        (mView.findViewById(R.id.picker) as RecyclerView).itemAnimator =  DefaultItemAnimator()
        (mView.findViewById(R.id.reclycle_voucher) as RecyclerView).layoutManager = layoutManager1
        (mView.findViewById(R.id.reclycle_voucher) as RecyclerView).itemAnimator =  DefaultItemAnimator()
        (mView.findViewById(R.id.recycler_filter_data) as RecyclerView).layoutManager = layoutManager2
        (mView.findViewById(R.id.recycler_filter_data) as RecyclerView).itemAnimator = DefaultItemAnimator()
        (mView.findViewById(R.id.recycler_filter_data) as RecyclerView).visibility  = View.GONE

        // If the key is absent, getString returns null and toString gives "null", which JSONObject
        // cannot parse; setVoucherList catches this and shows the no-record layout.
        if (arguments!=null)
        {
            try {
                 jsonResult = arguments!!.getString(AppConstants.KEY_VOUCHER_LIST).toString()
                setVoucherList(jsonResult)
            }
            catch (e : Exception)
            {
                e.printStackTrace()
            }

        }
        // The reply arrives in onRequestComplete under API_VOUCHER_CATEGORY and resets all filter
        // state.
        getVoucherCategoryListViewModel.callVoucherCategoryWebservice(activity!!,this,ServiceCallBack.API_VOUCHER_CATEGORY)
    }

    // Runs after every return to this fragment, restoring the toolbar state and re-fetching the
    // filter icon from the activity.
    override fun onResume() {
        super.onResume()
        (activity!!.findViewById<TextView>(R.id.txt_back)).visibility = View.GONE
        (activity!!.findViewById<TextView>(R.id.toolbarTvTitle)).visibility = View.VISIBLE
        imgFilter = activity!!.findViewById(R.id.img_filter)
        imgFilter.visibility = View.VISIBLE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for building the filter dialog in displayFilterDialog.
        mContext = context
    }

    override fun onClick(v: View) {
        when(v.id)
        {
            R.id.img_filter ->
            {
                displayFilterDialog()
            }
            R.id.toolbarBackBtn ->
            {
               // Finishes the whole activity rather than popping the fragment back stack.
               activity!!.finish()
            }
        }
    }


     // Expects {"data":{"voucher_listing_top":[...],"voucher_listing_bottom":[...]}}; both arrays
     // must be present, or the exception skips all adapter updates and shows the no-record layout.
     fun setVoucherList(jsonResult: String) {
        mVoucherList.clear()
        mMustHaveVoucherList.clear()
        try {
            val jsonObject = JSONObject(jsonResult).getJSONObject("data")
            val jsonMustHaveVoucherList = jsonObject.getJSONArray("voucher_listing_top")
            val jsonVoucherList = jsonObject.getJSONArray("voucher_listing_bottom")
            var count = jsonMustHaveVoucherList.length()
            for (i in 0 until count) {
                val jsonObject = jsonMustHaveVoucherList.getJSONObject(i)
                mMustHaveVoucherList.add(jsonObject.toString())
            }
            // An adapter is set in both branches so an empty result still replaces stale rows;
            // only the section's visibility differs.
            if (mMustHaveVoucherList.size != 0) {
                (mView.findViewById<View>(R.id.picker) as RecyclerView).adapter = MustHaveVoucherListAdapter(activity!!,
                    mMustHaveVoucherList,this@VouchersListFragmentView)
                (mView.findViewById<View>(R.id.constraintLayout24) as ConstraintLayout).visibility = View.VISIBLE
            } else {
                (mView.findViewById<View>(R.id.picker) as RecyclerView).adapter = MustHaveVoucherListAdapter(activity!!, mMustHaveVoucherList,
                    this@VouchersListFragmentView)
                (mView.findViewById<View>(R.id.constraintLayout24) as ConstraintLayout).visibility = View.GONE
            }
            count = jsonVoucherList.length()
            for (i in 0 until count) {
                val jsonObject = jsonVoucherList.getJSONObject(i)
                mVoucherList.add(jsonObject.toString())
            }
            if (mVoucherList.size != 0) {
                (mView.findViewById<View>(R.id.reclycle_voucher) as RecyclerView).adapter = GetVoucherListAdapter(activity!!, mVoucherList,
                    this@VouchersListFragmentView)
                (mView.findViewById<View>(R.id.layout_voucher) as ConstraintLayout).visibility = View.VISIBLE
            } else {
                (mView.findViewById<View>(R.id.reclycle_voucher) as RecyclerView).adapter = GetVoucherListAdapter(activity!!, mVoucherList,
                    this@VouchersListFragmentView)
                (mView.findViewById<View>(R.id.layout_voucher) as ConstraintLayout).visibility = View.GONE
            }

            // For example, 0 top and 3 bottom vouchers keep the record layout visible with only
            // the bottom section shown; 0 and 0 switch to the no-record layout.
            if (mMustHaveVoucherList.size == 0 && mVoucherList.size == 0){
                (mView.findViewById<LinearLayout>(R.id.id_ll_no_record_found)).visibility = View.VISIBLE

                (mView.findViewById<View>(R.id.id_ll_record_found) as ConstraintLayout).visibility = View.GONE
            }
            else
            {
                (mView.findViewById<LinearLayout>(R.id.id_ll_no_record_found)).visibility = View.GONE

                (mView.findViewById<View>(R.id.id_ll_record_found) as ConstraintLayout).visibility = View.VISIBLE
            }
        }
        catch (e : Exception)
        {
            (mView.findViewById<LinearLayout>(R.id.id_ll_no_record_found)).visibility = View.VISIBLE

            (mView.findViewById<View>(R.id.id_ll_record_found) as ConstraintLayout).visibility = View.GONE
            e.printStackTrace()
        }
    }

    // position indexes mMustHaveVoucherList, and the string "true" tells the details screen which
    // list the voucher came from.
    override fun onMustHaveVoucherClick(isClicked: Boolean, position: Int) {
        if (isClicked)
        {
            try {
                // The cast throws if the fragment is hosted by another activity; the catch then
                // only logs the error and nothing opens.
                val supportFragmentManager: FragmentManager = (activity as VoucherBaseActivity).getSupportFragmentManager()
                val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                val getVoucherDetailsFragmentView= GetVoucherDetailsFragmentView()
                val bundle = Bundle()
                bundle.putString(AppConstants.KEY_VOUCHER_DETAILS_DATA, mMustHaveVoucherList[position])
                bundle.putString(AppConstants.KEY_MUST_HAVE_VOUCHER,"true")
                getVoucherDetailsFragmentView.setArguments(bundle)
                // Because of addToBackStack, Back returns to this fragment instance and re-runs
                // onCreateView and initView.
                fragmentTransaction.replace(R.id.container, getVoucherDetailsFragmentView, "UPayTransfer")
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
            catch (e : Exception)
            {
                e.printStackTrace()
            }
        }
    }

    // Same as onMustHaveVoucherClick but reads mVoucherList and passes "false".
    override fun onGetVoucherClick(isClicked: Boolean, position: Int) {
        if (isClicked)
        {
            try {
                val supportFragmentManager: FragmentManager = (activity as VoucherBaseActivity).getSupportFragmentManager()
                val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                val getVoucherDetailsFragmentView= GetVoucherDetailsFragmentView()
                val bundle = Bundle()
                bundle.putString(AppConstants.KEY_VOUCHER_DETAILS_DATA, mVoucherList[position])
                bundle.putString(AppConstants.KEY_MUST_HAVE_VOUCHER,"false")
                getVoucherDetailsFragmentView.setArguments(bundle)
                fragmentTransaction.replace(R.id.container, getVoucherDetailsFragmentView, "UPayTransfer")
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
            catch (e : Exception)
            {
                e.printStackTrace()
            }
        }
    }


    // A new dialog is built on each opening, but its adapter reads the same filterListItem and
    // filterCheckList, so ticks persist between openings.
    private fun displayFilterDialog() {
        val filterDialog = Dialog(mContext)
        filterDialog.setContentView(R.layout.dialog_view_filter_voucher_list)
        val dialogWindow: Window = filterDialog.getWindow()!!
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)
        val recycler_filter_list = filterDialog.findViewById<View>(R.id.reclycle_filter_list) as RecyclerView
        recycler_filter_list.layoutManager = GridLayoutManager(mContext, 1)
        val txt_filter_title = filterDialog.findViewById<View>(R.id.txt_filter_title) as TextView
        txt_filter_title.text = "All Filters"
        // Reassigned on each opening; onFilterSelect and the reset button call
        // notifyDataSetChanged on it, so it must be the adapter currently on screen.
        upointFilterAdapter =  GetVoucherFilterAdapter(filterListItem,filterCheckList,this@VouchersListFragmentView)
        recycler_filter_list.adapter = upointFilterAdapter
        val imgDialogClose = filterDialog.findViewById<View>(R.id.ic_close) as ImageView
        (filterDialog.findViewById<View>(R.id.dialogFilterReset) as TextView).setOnClickListener {
            // Reset clears the ticks, then rebuilds the chips, which sends a voucher request with
            // an empty category id.
            removeAllTick()
            showSelectedCategoryList()
            upointFilterAdapter.notifyDataSetChanged()
        }

        (filterDialog.findViewById<View>(R.id.txt_done) as TextView).setOnClickListener {
            // Done only closes the dialog, because each toggle has already sent its own request.
            filterDialog.dismiss()
        }

        imgDialogClose.setOnClickListener {
            filterDialog.dismiss()
        }
        filterDialog.show()
    }


    /**
     * Use full to select filter
     */
    override fun onFilterSelect(position: Int) {
        // Flips the flag at position, so a second tap on the same row unticks it.
        if (filterCheckList[position])
        {
            filterCheckList[position] = false
        }
        else
        {
            filterCheckList[position] = true
        }
        upointFilterAdapter.notifyDataSetChanged()
        showSelectedCategoryList()
    }


    // For example, with three categories and only the second ticked, the list becomes ["", json2,
    // ""].
    private fun showSelectedCategoryList() {
        filterDataSelectedList.clear()
        val count = filterCheckList.size
        for (i in 0 until  count) {
            if (filterCheckList.get(i))
            {
                filterDataSelectedList.add(filterListItem.get(i))
            }
            else{
                filterDataSelectedList.add("")
            }
        }
        // The size equals the category count, so this branch is skipped only when no categories
        // loaded; with none ticked, the row stays visible and the request still goes out.
        if (filterDataSelectedList.size != 0)
        {
            (mView.findViewById<View>(R.id.recycler_filter_data) as RecyclerView).visibility = View.VISIBLE
            val seletedFilterListAdapter =
                SeletedFilterListAdapter(activity!!, filterDataSelectedList,this@VouchersListFragmentView)
            (mView.findViewById<View>(R.id.recycler_filter_data) as RecyclerView).adapter = seletedFilterListAdapter
            // Every rebuild of the chips sends a new voucher request.
            setVoucherAdapter()
        }
        else
        {
            (mView.findViewById<View>(R.id.recycler_filter_data) as RecyclerView).visibility = View.GONE
        }
    }

    /**
     * method use full to remove all tick from category list
     */
    private fun removeAllTick(){
        // Keeps the list's length so it stays aligned with filterListItem.
        val count = filterCheckList.size
        for (i in 0 until count) {
            filterCheckList[i] = false
        }
    }

    // Joins the category_id of each non-empty entry with commas, for example ids 4 and 9 give
    // "4,9" and no ticks give "". An entry without category_id throws, and the catch skips the
    // request.
    private fun setVoucherAdapter() {
        try {
            val count = filterDataSelectedList.size
            var categoryId = ""
            for (i in 0 until count){
                if (filterDataSelectedList[i] != ""){
                    val jsonCategoryData = JSONObject(filterDataSelectedList[i])
                    if (categoryId == "")
                    {
                        categoryId = jsonCategoryData.getString("category_id")
                    }
                    else
                    {
                        categoryId = "$categoryId,${jsonCategoryData.getString("category_id")}"

                    }
                }
            }
            // The reply comes back to onRequestComplete under API_GET_VOUCHER.
            getVoucherListViewModel.callCheckMerchantCodeWebservice(activity!!,this,BaseActivity.user_name,categoryId,ServiceCallBack.API_GET_VOUCHER)
        }
        catch (e : Exception)
        {
            e.printStackTrace()
        }
    }


    // Because unticked slots hold "", position here is also the category index, so the same
    // category is unticked in filterCheckList.
    override fun onSeletedFilterClick(isClicked: Boolean, position: Int) {
        if (isClicked){
            filterCheckList[position] = false
            filterDataSelectedList[position] = ""
            val seletedFilterListAdapter = SeletedFilterListAdapter(activity!!, filterDataSelectedList,this)
            (mView.findViewById<View>(R.id.recycler_filter_data) as RecyclerView).adapter = seletedFilterListAdapter
            setVoucherAdapter()
        }
    }

    // Routes each reply by requestId; other ids are ignored.
    override fun onRequestComplete(result: Any, requestId: Int) {

        if (requestId == ServiceCallBack.API_VOUCHER_CATEGORY)
        {
            // A parse failure after these clears leaves every list empty, so the filter dialog
            // shows no categories.
            filterListItem.clear()
            filterCheckList.clear()
            filterDataSelectedList.clear()
            try {
                val jsonMainResultObject = JSONObject(result.toString())
                val jsonDataObject = jsonMainResultObject.getJSONObject("data")
                val resultArray = jsonDataObject.getJSONArray("category")
                var count = resultArray.length()
                for (i in 0 until count) {
                    val jsonObject = resultArray.getJSONObject(i)
                    filterListItem.add(jsonObject.toString())
                    // Every category starts unticked, keeping both lists the same length.
                    filterCheckList.add(false)
                }


            }
            catch (e : Exception)
            {
                e.printStackTrace()
            }

        }
        else if (requestId == ServiceCallBack.API_GET_VOUCHER)
        {
            try {
                // The parse and re-serialize checks that the result is a JSON object; anything
                // else throws here and setVoucherList is not called.
                val jsonResult = JSONObject(result.toString()).toString()
                setVoucherList(jsonResult)
            }
            catch (e : Exception)
            {
                e.printStackTrace()
            }

        }
    }

    override fun onError(message: String, code: Int) {

    }


    override fun onRequestCancel(message: String, requestId: Int) {

    }


}
