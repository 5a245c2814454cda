/*
 * Shows the in-app service categories delivered by an activity-scoped view model, lets the user
 * filter their services by typing, and routes a tapped service to a screen or to a merchant
 * lookup. onCreateView binds views and starts the category request in initView, then builds
 * adapters in initVals, then subscribes in listenObservers; that order matters because initVals
 * attaches adapters to views bound in initView, and the observers use myAdapter. Typing runs
 * searchItemList, which refills data_search_items for the search grid. Taps from either list go to
 * operationOnClickingOnItem, which first saves the current query into a recent-search list of at
 * most three entries kept as JSON in PrefManager.
 */
package com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.charity.CharityServiceBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.online_shopping.MainOnlineShoppingActivity
import com.pelneno.UChatPay.upay.activity.ui.prepaid_reload.PrepaidReloadBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.interfaces.OnOnlineMerchantCategoryClickListener
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategegoryOnlineMerchantsModel
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategoriesItemModel
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategoryModel
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.ui.adapters.MoreInAppCategoriesAdapter
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.ui.adapters.MoreInAppCategoriesSearchItemAdapter
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.ui.adapters.MoreInAppRecentSearchAdapter
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.viewmodel.MoreInAppCategoriesViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONArray

/**
 * Each of the three adapters calls back into this fragment through the interface it implements
 * here.
 */
class MoreInAppCategoriesFragmentView : Fragment(), MoreInAppCategoriesAdapter.OnClickInAppCategoryList,
    MoreInAppCategoriesSearchItemAdapter.OnClickInAppCategorySearchItemList, MoreInAppRecentSearchAdapter.OnRecentSearchClickListener {

    lateinit var mView: View
    lateinit var viewModel: MoreInAppCategoriesViewModel
    lateinit var myAdapter: MoreInAppCategoriesAdapter
    lateinit var searchAdapter: MoreInAppCategoriesSearchItemAdapter
    lateinit var recentSearchAdapter: MoreInAppRecentSearchAdapter
    /**
     * Created in initVals; getStoredSearchData and storeSearchData read it, so it must be set
     * before either runs.
     */
    var prefManager: PrefManager? = null

    lateinit var cl_container: ConstraintLayout
    lateinit var cl_recent_search: ConstraintLayout
    lateinit var cl_no_records: ConstraintLayout
    lateinit var cl_search_container: ConstraintLayout
    lateinit var rv_more_in_app_cat: RecyclerView
    lateinit var rv_more_in_app_cat_filtered: RecyclerView
    lateinit var rv_recent_search: RecyclerView
    lateinit var rdfragReferenceEdtText: TextInputEditText
    lateinit var iv_close: ImageView
    lateinit var img_search: ImageView
    /**
     * Holds the full category tree from the first non-empty response and is the only source
     * searchItemList filters.
     */
    var data: ArrayList<MoreInAppCategoryModel> = ArrayList<MoreInAppCategoryModel>()
    /**
     * The same list object is given to searchAdapter and is cleared and refilled in place, never
     * reassigned; the focus listener reads its size to decide whether the grid is shown.
     */
    var data_search_items: ArrayList<MoreInAppCategoriesItemModel> = ArrayList<MoreInAppCategoriesItemModel>()
    /**
     * Loaded from preferences in initVals and replaced by storeSearchData after each save.
     */
    var recentSearchData: JSONArray = JSONArray()
    /**
     * Receives non-empty merchant responses; while it is null such a response is silently dropped
     * by the safe call.
     */
    var onOnlineMerchantCategoryClickListener: OnOnlineMerchantCategoryClickListener? = null
    /**
     * Set just before a merchant request and cleared by the first merchant response, so a value
     * the LiveData delivers without a fresh click, such as the replay to a new observer, is
     * ignored.
     */
    private var merchantRequestPending = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_more_in_app_categories_view, container, false)
        // Scoped to the activity, so the view model and its LiveData outlive this fragment's view.
        viewModel = ViewModelProvider(requireActivity()).get(MoreInAppCategoriesViewModel::class.java)

        initView()
        initVals()
        listenObservers()
        return mView
    }

    /**
     * Builds all three adapters from the fragment's lists: the category list is linear, search
     * results form a four-column grid, and recent searches come from preferences.
     */
    private fun initVals() {
        prefManager = PrefManager(getActivity() as Context)
        myAdapter = MoreInAppCategoriesAdapter(requireActivity(), data, this)
        searchAdapter = MoreInAppCategoriesSearchItemAdapter(requireActivity(), data_search_items, this)
        rv_more_in_app_cat.layoutManager = LinearLayoutManager(getActivity() as Context)
        rv_more_in_app_cat.adapter = myAdapter
        rv_more_in_app_cat_filtered.layoutManager = GridLayoutManager(getActivity() as Context, 4)
        rv_more_in_app_cat_filtered.adapter = searchAdapter
        // Needs prefManager, which is assigned at the start of this method.
        recentSearchData = getStoredSearchData()
        recentSearchAdapter = MoreInAppRecentSearchAdapter(recentSearchData, this)
        rv_recent_search.layoutManager = LinearLayoutManager(getActivity() as Context)
        rv_recent_search.adapter = recentSearchAdapter
    }

    /**
     * The toolbar views are looked up on the activity rather than mView, so the host layout must
     * contain these ids or the casts fail.
     */
    fun initView() {
        val toolbarBackBtn = requireActivity().findViewById(R.id.toolbarBackBtn) as ImageView
        val toolbarTvTitle = requireActivity().findViewById(R.id.toolbarTvTitle) as TextView
        toolbarTvTitle.text = "All Services"
        toolbarBackBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        cl_container = mView.findViewById(R.id.cl_container)
        rv_more_in_app_cat = mView.findViewById(R.id.rv_more_in_app_cat)
        cl_search_container = mView.findViewById(R.id.cl_search_container)
        cl_recent_search = mView.findViewById(R.id.cl_recent_search)
        rv_more_in_app_cat_filtered = mView.findViewById(R.id.rv_more_in_app_cat_filtered)
        rv_recent_search = mView.findViewById(R.id.rv_recent_search)
        cl_no_records = mView.findViewById(R.id.cl_no_records)
        rdfragReferenceEdtText = mView.findViewById(R.id.rdfragReferenceEdtText)
        img_search = mView.findViewById(R.id.img_search)
        iv_close = mView.findViewById(R.id.iv_close)
        // The reply arrives through apiResponseLiveData, which listenObservers subscribes to after
        // this method returns.
        viewModel.callCharityServiceListWebservice(
            getActivity()!!,
            ServiceCallBack.API_MORE_IN_APP_CATEGORIES
        )

        rdfragReferenceEdtText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Fires on every edit, including the programmatic setText calls from iv_close and
            // onClickRecentSearch, so those also rerun the search.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchItemList(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Focus swaps the full category list for the search panel; losing focus restores the list
        // whatever the search state.
        rdfragReferenceEdtText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    rv_more_in_app_cat.visibility = View.GONE
                    cl_search_container.visibility = View.VISIBLE
                    img_search.visibility = View.GONE
                    // On focus the grid reappears only if an earlier search left results in
                    // data_search_items.
                    if (data_search_items.size > 0) {
                        rv_more_in_app_cat_filtered.visibility = View.VISIBLE
                    } else {
                        rv_more_in_app_cat_filtered.visibility = View.GONE
                    }
                } else {
                    rv_more_in_app_cat.visibility = View.VISIBLE
                    cl_search_container.visibility = View.GONE
                    img_search.visibility = View.VISIBLE
                }
            }
        }


        // A touch outside the focused search field clears its focus and hides the keyboard
        cl_container.setOnTouchListener(object : View.OnTouchListener {
            // Returning false leaves the touch unconsumed, so the container's other handling still
            // receives it.
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (rdfragReferenceEdtText.isFocused()) {
                        val outRect = Rect()
                        rdfragReferenceEdtText.getGlobalVisibleRect(outRect)
                        if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                            rdfragReferenceEdtText.clearFocus()
                            val imm =
                                v!!.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(v.windowToken, 0)
                        }
                    }
                }
                return false
            }
        })

        // Setting empty text runs searchItemList with an empty string, which resets the panel to
        // recent searches.
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                rdfragReferenceEdtText.setText("")
                v!!.visibility = View.GONE
            }
        })
    }


    /**
     * Both observers are tied to viewLifecycleOwner, so they are removed when this fragment's view
     * is destroyed.
     */
    private fun listenObservers() {
        viewModel.apiResponseLiveData.observe(viewLifecycleOwner, object : Observer<ArrayList<MoreInAppCategoryModel>> {
            override fun onChanged(t: ArrayList<MoreInAppCategoryModel>?) {
                // Only the first non-empty list is taken; once data holds items, later emissions
                // are ignored.
                if (t?.size!! > 0 && data.size == 0) {
                    // data now points at the emitted list rather than the one myAdapter was built
                    // with, so the new list is passed to notifyAdapter explicitly.
                    data = t!!
                    myAdapter.notifyAdapter(data)
                }
            }
        })
        viewModel.apiResponseOnlineMerchantLiveData.observe(viewLifecycleOwner, object : Observer<MoreInAppCategegoryOnlineMerchantsModel> {
            override fun onChanged(t: MoreInAppCategegoryOnlineMerchantsModel?) {
                // Drops any merchant value not triggered by a click in this fragment.
                if (!merchantRequestPending) {
                    return
                }
                merchantRequestPending = false

                // A non-empty merchant list is handed to the listener; an empty one shows the
                // coming-soon dialog instead.
                if (t?.list?.size!! > 0) {
                    Log.e("in app online merchant", t.toString())

                    onOnlineMerchantCategoryClickListener?.onOnlineMerchantCategoryClick(t!!)
                } else {
                    activity?.let { Utility.getInstance().displayComingSoonDialog(it) }
                }
            }
        })
    }


    /**
     * Matching ignores case; a category whose name matches contributes all its services, otherwise
     * only its services whose names match, and results are flattened into one list without
     * category grouping. Example with query "bil": category "Bills" with [Water, Power] matches by
     * name, and category "Travel" with [Bus, Billboard Ads] matches only on "Billboard Ads",
     * giving [Water, Power, Billboard Ads].
     */
    fun searchItemList(searchStr: String) {
        var data_filterd_items: ArrayList<MoreInAppCategoriesItemModel> = ArrayList<MoreInAppCategoriesItemModel>()
        if (searchStr.length > 0) {
            for (mainCat in data) {
                var subCat = MoreInAppCategoryModel()
                var servicesData = ArrayList<MoreInAppCategoriesItemModel>()
                if (mainCat.category_name!!.toLowerCase().contains(searchStr.toLowerCase()) || mainCat.category_name!!.contains(
                        searchStr
                    )
                ) {
                    // subCat is now the same object as mainCat, so the assignments below write an
                    // equal copy of its services list back into data.
                    subCat = mainCat
                    servicesData.addAll(mainCat.services_data)
                } else {
                    for (inapp in mainCat.services_data) {
                        if (inapp.name!!.toLowerCase()
                                .contains(searchStr.toLowerCase()) || inapp.name!!.contains(searchStr)
                        ) {
                            servicesData.add(inapp)
                        }

                    }
                }
                if (servicesData.size > 0) {
                    subCat.category_name = mainCat.category_name
                    subCat.services_data = servicesData

                    data_filterd_items.addAll(subCat.services_data)
                }
            }

            cl_recent_search.visibility = View.GONE
            iv_close.visibility = View.VISIBLE
            img_search.visibility = View.GONE
            // The previous results are replaced when something matched. With no match,
            // data_search_items is emptied and the grid is hidden.
            if (data_filterd_items.size > 0) {
                rv_more_in_app_cat.visibility = View.GONE
                rv_more_in_app_cat_filtered.visibility = View.VISIBLE
                cl_no_records.visibility = View.GONE
                data_search_items.clear()
                data_search_items.addAll(data_filterd_items)
                searchAdapter.notifyAdapter(data_search_items)
            } else {
                rv_more_in_app_cat.visibility = View.GONE
                rv_more_in_app_cat_filtered.visibility = View.GONE
                cl_no_records.visibility = View.VISIBLE
                data_search_items.clear()
                searchAdapter.notifyAdapter(data_search_items)
            }
        } else {
            data_search_items.clear()
            searchAdapter.notifyAdapter(data_search_items)
            rv_more_in_app_cat.visibility = View.GONE
            rv_more_in_app_cat_filtered.visibility = View.GONE
            cl_no_records.visibility = View.GONE
            iv_close.visibility = View.GONE
            img_search.visibility = View.VISIBLE
            cl_recent_search.visibility = View.VISIBLE
        }

    }
    /**
     * The query is saved before any checks, so it is stored even when the item is not clickable or
     * no screen opens.
     */
    fun operationOnClickingOnItem(model: MoreInAppCategoriesItemModel){
        storeSearchData()
        // Only items with clickable equal to 1 act; each launch below also needs Utility's
        // doubleClickPrevent to return true.
        if (model.clickable == 1) {
            when (model.prefix) {
                "reload" -> {
                    if (Utility.getInstance().doubleClickPrevent()) {
                        requireActivity().startActivity(
                            Intent(
                                getActivity() as Context,
                                PrepaidReloadBaseActivity::class.java
                            )
                                .putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.ONLINE_SHOPPING_LISTING
                                )
                        )
                    }
                }
                "shopping" -> {
                    if (Utility.getInstance().doubleClickPrevent()) {
                        requireActivity().startActivity(
                            Intent(
                                getActivity() as Context,
                                MainOnlineShoppingActivity::class.java
                            )
                                .putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.ONLINE_SHOPPING_LISTING
                                )
                        )
                    }
                }
                "bills" -> {
                    if (Utility.getInstance().doubleClickPrevent()) {
                        requireActivity().startActivity(
                            Intent(
                                getActivity() as Context,
                                BillPaymentBaseActivity::class.java
                            )
                                .putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.ONLINE_SHOPPING_LISTING
                                )
                        )
                    }
                }
                "voucher" -> {
                    if (Utility.getInstance().doubleClickPrevent()) {
                        requireActivity().startActivity(
                            Intent(
                                getActivity() as Context,
                                VoucherBaseActivity::class.java
                            ).putExtra(
                                AppConstants.KEY_FRAGMENT,
                                AppConstants.VOUCHER_MAIN_MENU_FRAGMENT
                            )
                        )
                    }
                }
                "charity" -> {
                    if (Utility.getInstance().doubleClickPrevent()) {
                        requireActivity().startActivity(
                            Intent(
                                getActivity() as Context,
                                CharityServiceBaseActivity::class.java
                            )
                                .putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.CHARITY_SERVICE_LISTING
                                )
                        )
                    }
                }
                else -> {
                    // Other prefixes act only when apihit is 1; otherwise the tap does nothing
                    // further.
                    if (model.apihit == 1) {
                        // Set before the request so the merchant observer accepts the reply.
                        merchantRequestPending = true
                        viewModel.callShoppingListWebservice(
                            requireActivity(),
                            ServiceCallBack.API_MORE_IN_APP_CATEGORIES_ONLINE_MERCHANT, model
                        )
                    }
                }
            }
        }
    }

    /**
     * Taps in the full category list and in the search grid share one handler.
     */
    override fun onInAppCategoryListClick(model: MoreInAppCategoriesItemModel) {
        operationOnClickingOnItem(model)
    }

    override fun onInAppCaterorySearchItemListClick(model: MoreInAppCategoriesItemModel) {
        operationOnClickingOnItem(model)

    }

    /**
     * Moves the current query to the front, removes one earlier copy and keeps at most three
     * entries. Example: stored [a, b, c] with query b; the shifts give [a, b, c, c], then [a, b,
     * b, c] where the copy at index 2 is removed to leave [a, b, c], then [a, a, c], and put at
     * index 0 yields [b, a, c]. With query d the result is [d, a, b, c], cut to [d, a, b].
     */
    private fun storeSearchData() {
        val search_query: String = rdfragReferenceEdtText.text.toString()
        if (search_query != "") {
            // This local array shadows the field and is assigned to it only after the list is
            // saved.
            var recentSearchData: JSONArray = getStoredSearchData()
            if (recentSearchData.length() > 0) {
                // Shift entries one slot to the right, dropping an earlier copy of the query
                var i: Int = recentSearchData.length()
                while (i >= 1) {
                    recentSearchData.put(i, recentSearchData.get(i - 1))
                    if (recentSearchData.getString(i).toString() == search_query) {
                        recentSearchData.remove(i)
                    }
                    i--
                }
            }
            recentSearchData.put(0, search_query)
            if (recentSearchData.length() > 3) {
                recentSearchData.remove(3)
            }
            prefManager?.setInAppCategoryRecentSearchData(recentSearchData.toString())
            this.recentSearchData = recentSearchData
            recentSearchAdapter.notifyAdapter(this.recentSearchData)
        }

    }

    /**
     * An empty stored string yields an empty array; stored text that is not a JSON array makes the
     * JSONArray constructor throw JSONException, which is not caught here.
     */
    private fun getStoredSearchData(): JSONArray {
        var jsonArr: JSONArray = JSONArray()
        if (prefManager?.inAppCategoryRecentSearchData != "") {
            jsonArr = JSONArray(prefManager?.inAppCategoryRecentSearchData)
        }
        return jsonArr
    }

    /**
     * Putting the key in the field triggers the text watcher, so the search runs; the query is
     * saved again only when an item is tapped.
     */
    override fun onClickRecentSearch(searchKey: String) {
        rdfragReferenceEdtText.setText(searchKey)
    }
}
