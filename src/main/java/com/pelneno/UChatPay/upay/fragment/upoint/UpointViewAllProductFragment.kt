/*
 * Shows the full rewards catalogue as a two-column grid with the user's gold and silver coin
 * balances, and lets the list be narrowed by category or by a gold-coin range. Every product fetch
 * goes through the view model's view-all request with three filter strings: category id, range
 * start and range end. Its response fills the shared product lists in BaseActivity, rebuilds the
 * grid and then sends the category request, whose response fills categoryId and categoryName. The
 * filter dialog opens either a category dialog or a gold-coin dialog, and their click callbacks
 * store the chosen filter in categoryFlag, goldCoinFlagFrom and goldCoinFlagTO before fetching
 * again. Two spinners offer the same filters. Tapping a product looks it up in the shared lists by
 * id and opens a detail or cash-conversion fragment with its fields in a Bundle.
 */
package com.pelneno.UChatPay.upay.fragment.upoint

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity
import com.pelneno.UChatPay.upay.fragment.upoint.adapter.GoldCoinCategoryListAdaptor
import com.pelneno.UChatPay.upay.fragment.upoint.adapter.UpointCategoryListAdaptor
import com.pelneno.UChatPay.upay.fragment.upoint.adapter.UpointCategoryadaptor
import com.pelneno.UChatPay.upay.fragment.upoint.adapter.UpointFilterAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.text.DecimalFormat

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the network callback and as the listener for its own views, the spinners, the product
 * grid, both list dialogs and the filter list, so all these events land in methods of this one
 * class and share its filter fields.
 */
class UpointViewAllProductFragment : Fragment(), ServiceCallBack,
    UpointCategoryadaptor.OnClickProductInterface,
    View.OnClickListener, AdapterView.OnItemSelectedListener,
    View.OnTouchListener,
    UpointCategoryListAdaptor.OnClickCategoryList,
    GoldCoinCategoryListAdaptor.OnClickGoldCoinCategoryList,
    UpointFilterAdapter.OnSelectedFilter {

    /**
     * Product grid; its layout manager and adapter are set only once a non-empty product list
     * arrives.
     */
    lateinit var listDeposit: RecyclerView
    lateinit var imgBack: ImageView
    lateinit var txtUPointText: TextView
    lateinit var txtResetFilter: TextView
    /**
     * Empty-state view, hidden before every new fetch and shown again only when a response lists
     * no products.
     */
    lateinit var layoutNoProduct: RelativeLayout
    lateinit var categorySpinner: Spinner
    lateinit var mView: View
    lateinit var upointInformationScreenFragmentViewModel: UpointInformationScreenFragmentViewModel
    lateinit var mContext: Context
    /**
     * Set by onTouch and cleared after one handled selection, so only a selection that follows a
     * real touch starts a fetch.
     */
    var userSelectCategory = false
    /**
     * Same role as userSelectCategory, for the gold-coin spinner.
     */
    var userSelectGoldCoins: Boolean = false
    /**
     * Parallel lists for the gold-coin ranges: entry i of points_from and points_to are the lower
     * and upper bound of range i. Entry 0 holds the all string with an empty upper bound.
     */
    var categoryGoldId: ArrayList<String> = ArrayList()
    var points_from: ArrayList<String> = ArrayList()
    var points_to: ArrayList<String> = ArrayList()
    /**
     * Gold balance as received from the server, kept unformatted because it is passed on to the
     * product screens.
     */
    var mUpoint = ""
    lateinit var dialog: Dialog
    lateinit var dialogCategory: Dialog
    var gold_check = 0
    var category_check = 0
    /**
     * Filled from the category response in the same order, so categoryId[i] belongs to
     * categoryName[i]; both lists are shared by reference with the spinner and dialog adapters.
     */
    var categoryId: ArrayList<String> = ArrayList()
    var categoryName: ArrayList<String> = ArrayList()
    /**
     * Current category filter, sent as the first filter argument; empty means no category filter,
     * and the spinner's all choice stores "0" instead.
     */
    var categoryFlag = ""
    /**
     * Current gold-coin range bounds, both empty when no range is chosen. A category choice from
     * the dialog clears them and a range choice clears categoryFlag, so only one kind of filter is
     * active there at a time.
     */
    var goldCoinFlagFrom = ""
    var goldCoinFlagTO = ""
    /**
     * Built by initCustomSpinner; the category response calls notifyDataSetChanged on it, so that
     * response needs the adapter to be set first.
     */
    lateinit var categorySpinnerAdapter: CategorySpinnerAdapter
    private var mIsCategorySpinnerFirstCall = true
    private var mIsGoldSpinnerFirstCall = true
    /**
     * Labels for the filter dialog's list; the index of each entry is the position later passed to
     * onFilterSelect.
     */
    var filterListItem: ArrayList<String> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model is created here, before initView, because initView sends the first
        // request through it.
        mView = inflater.inflate(R.layout.fragment_upoint_view_all_product_new, container, false)
        upointInformationScreenFragmentViewModel = UpointInformationScreenFragmentViewModel()
        initView()
        return mView
    }

    /**
     * Looks up the views, wires the click listeners back to onClick and starts the first,
     * unfiltered fetch; its response drives the rest of the setup.
     */
    fun initView() {

        listDeposit = mView.findViewById(R.id.listView_bank);
        txtUPointText = mView.findViewById(R.id.txt_upoint1);
        txtResetFilter = mView.findViewById(R.id.txt_reset_filter);
        imgBack = mView.findViewById(R.id.toolbarBackBtn);
        layoutNoProduct = mView.findViewById(R.id.layout_no_product)

        imgBack.setOnClickListener(this)
        txtResetFilter.setOnClickListener(this)
        val layoutFilter: ConstraintLayout = mView.findViewById(R.id.layout_filter);
        layoutFilter.setOnClickListener(this)

        val constraintLayoutCLSelectionContainer: ConstraintLayout =
            mView.findViewById(R.id.clSelection);
        constraintLayoutCLSelectionContainer.setOnClickListener(this)

        // Hidden until a response shows that the product list is empty.
        layoutNoProduct.visibility = View.GONE
        val toolbarTitle: TextView = mView.findViewById(R.id.toolbarTvTitle)
        toolbarTitle.text = "All Rewards"

        // Three empty strings request the full list with no category and no coin range.
        upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
            activity!!,
            this,
            "",
            "",
            "",
            ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
        )
    }

    /**
     * Builds eight fixed gold-coin ranges, from all through 100001-200000, and attaches both
     * spinners with this fragment as touch and selection listener.
     */
    private fun initCustomSpinner() {
        val goldCoinsSpinner: Spinner = mView.findViewById(R.id.goldCoinsSpinner)
        categorySpinner = mView.findViewById(R.id.categorySpinner);

        categorySpinner.setOnTouchListener(this);
        categorySpinner.onItemSelectedListener = this;

        // Cleared first so that a second call does not append a second set of ranges.
        categoryGoldId!!.clear()
        points_from!!.clear()
        points_to!!.clear()

        categoryGoldId!!.add("1")
        points_from!!.add(activity!!.getResources().getString(R.string.all));
        points_to!!.add("")

        categoryGoldId!!.add("2")
        points_from!!.add("1")
        points_to!!.add("2000")

        categoryGoldId!!.add("3")
        points_from!!.add("2001")
        points_to!!.add("5000")

        categoryGoldId!!.add("4")
        points_from!!.add("5001")
        points_to!!.add("10000")

        categoryGoldId!!.add("5")
        points_from!!.add("10001")
        points_to!!.add("30000")

        categoryGoldId!!.add("6")
        points_from!!.add("30001")
        points_to!!.add("50000")

        categoryGoldId!!.add("7")
        points_from!!.add("50001")
        points_to!!.add("100000")

        categoryGoldId!!.add("8")
        points_from!!.add("100001")
        points_to!!.add("200000")

        // The adapter gets the same list objects, so the index a selection reports maps straight
        // into points_from and points_to.
        goldCoinsSpinner.adapter = CustomSpinnerAdapter(
            goldCoinsSpinner.context,
            points_from!!,
            points_to!!,
            categoryGoldId
        )
        goldCoinsSpinner.setOnTouchListener(this)
        goldCoinsSpinner.setOnItemSelectedListener(this)

        // Shares categoryName and categoryId by reference, so refilling them in onRequestComplete
        // shows up after notifyDataSetChanged.
        categorySpinnerAdapter = CategorySpinnerAdapter(
            categorySpinner.context,
            categoryName!!,
            categoryId!!
        )
        categorySpinner.adapter = categorySpinnerAdapter
    }


    /**
     * Returning false for the spinners lets the touch carry on, so the drop-down still opens. The
     * flag set here is what later tells onItemSelected that the selection came from the user and
     * not from the spinner's own initial selection.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        // Marks the next spinner selection as made by the user
        when (v!!.getId()) {
            R.id.categorySpinner -> {
                userSelectCategory = true;
                return false;
            }
            R.id.goldCoinsSpinner -> {
                userSelectGoldCoins = true;
                return false;
            }
        }

        // The touch on any other view is consumed.
        return true;
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("not implemented")
    }

    /**
     * A selection fetches only when the matching user flag is set, and the flag is reset
     * afterwards. Programmatic selections, such as the one a spinner reports once its adapter is
     * set, therefore change nothing.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent!!.getId()) {
            R.id.categorySpinner -> {
                // On the category spinner, the all entry sends "0" as the category and keeps the
                // current coin range.
                val item = categoryName[position]
                if (userSelectCategory) {
                    if (item == activity!!.getResources().getString(R.string.all)) {
                        categoryFlag = "0"
                        layoutNoProduct.visibility = View.GONE
                        upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
                            activity!!,
                            this,
                            categoryFlag,
                            goldCoinFlagFrom,
                            goldCoinFlagTO,
                            ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
                        )
                    } else {
                        // The id is read one slot below the name's position, so this relies on
                        // categoryName holding one leading entry more than categoryId. For
                        // example, position 3 sends categoryId[2].
                        categoryFlag = categoryId[position - 1]
                        layoutNoProduct.visibility = View.GONE
                        upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
                            activity!!,
                            this,
                            categoryFlag,
                            goldCoinFlagFrom,
                            goldCoinFlagTO,
                            ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
                        )
                    }
                    userSelectCategory = false

                }

            }
            // On the gold spinner, the position indexes the range lists; for example, position 2
            // sends range 2001 to 5000 and keeps categoryFlag, while the all entry clears both
            // bounds.
            R.id.goldCoinsSpinner -> {
                val item = points_from!![position]

                if (userSelectGoldCoins) {
                    if (item == activity!!.getResources().getString(R.string.all)) {
                        goldCoinFlagFrom = ""
                        goldCoinFlagTO = ""
                        layoutNoProduct.visibility = View.GONE
                        upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
                            activity!!,
                            this,
                            categoryFlag,
                            goldCoinFlagFrom,
                            goldCoinFlagTO,
                            ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
                        )
                    } else {
                        goldCoinFlagFrom = item
                        goldCoinFlagTO = points_to[position]
                        layoutNoProduct.visibility = View.GONE
                        upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
                            activity!!,
                            this,
                            categoryFlag,
                            item,
                            points_to[position],
                            ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
                        )
                    }
                    userSelectGoldCoins = false

                }

            }
        }
    }

    /**
     * Keeps the host context for building dialogs and for the cast in OnClickProduct.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Routes clicks by view id; an id with no branch here does nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            // Reset clears all three filters, hides the selection bar and its container, and
            // fetches the unfiltered list.
            R.id.txt_reset_filter -> {

                categoryFlag = ""
                goldCoinFlagFrom = ""
                goldCoinFlagTO = ""

                layoutNoProduct.visibility = View.GONE

                val constraintLayoutCLSelectionContainer: ConstraintLayout =
                    mView.findViewById(R.id.clSelectionContainer);
                constraintLayoutCLSelectionContainer.setVisibility(View.GONE);

                val constraintLayoutCLSelection: ConstraintLayout =
                    mView.findViewById(R.id.clSelection);
                constraintLayoutCLSelection.setVisibility(View.GONE);

                upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
                    activity!!,
                    this,
                    "",
                    "",
                    "",
                    ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
                )


            }
            // Closing the selection bar hides it and its container and fetches the unfiltered
            // list.
            R.id.txt_closeFilter -> {
                val constraintLayout: ConstraintLayout =
                    mView.findViewById(R.id.clSelectionContainer);
                constraintLayout.setVisibility(View.GONE);

                val constraintLayoutCLSelection: ConstraintLayout =
                    mView.findViewById(R.id.clSelection);
                constraintLayoutCLSelection.setVisibility(View.GONE);

                categoryFlag = ""
                upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
                    activity!!,
                    this,
                    "",
                    "",
                    "",
                    ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
                )
            }

            R.id.layout_filter -> {


                displayFilterDialog()

            }
            // There are two back paths: ic_back ends the whole activity, while the toolbar button
            // only pops this fragment off the back stack.
            R.id.ic_back -> {
                activity!!.finish()
            }
            R.id.toolbarBackBtn -> {
                fragmentManager!!.popBackStack()
            }
            R.id.txt_category -> {
                categoryId.isEmpty()
            }

            R.id.txt_upoint -> {
                var points_from: ArrayList<String> = ArrayList()
                points_from.clear()
                var points_to: ArrayList<String> = ArrayList()
                points_to.clear()
                var category: ArrayList<String> = ArrayList()
                category.clear()

                category.add("1")
                points_from.add(activity!!.getResources().getString(R.string.all));
                points_to.add("")

                category.add("2")
                points_from.add("1")
                points_to.add("2000")

                category.add("3")
                points_from.add("2001")
                points_to.add("5000")

                category.add("4")
                points_from.add("5001")
                points_to.add("10000")

                category.add("5")
                points_from.add("10001")
                points_to.add("30000")

                category.add("6")
                points_from.add("30001")
                points_to.add("50000")

                category.add("7")
                points_from.add("50001")
                points_to.add("100000")

                category.add("8")
                points_from.add("100001")
                points_to.add("200000")
            }
        }
    }

    /**
     * Opens a full-screen dialog listing two filter kinds. A tap calls onFilterSelect with
     * position 0 for Category or 1 for Gold Coins, which opens the matching second dialog. Each
     * call builds a new Dialog and stores it in dialogCategory.
     */
    fun displayFilterDialog() {
        this.dialogCategory = Dialog(mContext)
        this.dialogCategory.setContentView(R.layout.dialog_view_filter_list)
        this.dialogCategory.getWindow()!!
            .setBackgroundDrawableResource(android.R.color.transparent)
        this.dialogCategory.getWindow()!!
            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val recyclerViewContactList: RecyclerView =
            this.dialogCategory.findViewById(R.id.reclycle_filter_list)
        recyclerViewContactList.layoutManager = GridLayoutManager(this.mContext, 1)
        // Cleared so that reopening the dialog does not list the two entries twice.
        this.filterListItem.clear()
        filterListItem.add("Category")
        filterListItem.add("Gold Coins")
        recyclerViewContactList.adapter = UpointFilterAdapter(filterListItem, this)
        val imageViewContactListCloseBtn: ImageView =
            this.dialogCategory.findViewById(R.id.ic_close)
        // The dialog's reset does the same as the screen's reset, and it also blanks the selection
        // title before closing.
        this.dialogCategory.findViewById<TextView>(R.id.dialogFilterReset)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    categoryFlag = ""
                    goldCoinFlagFrom = ""
                    goldCoinFlagTO = ""

                    upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
                        activity!!,
                        this@UpointViewAllProductFragment,
                        "",
                        "",
                        "",
                        ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
                    )

                    val txtQuickSendTitle: TextView =
                        mView.findViewById(R.id.txt_selection_title)
                    txtQuickSendTitle.text = ""
                    val constraintLayoutCLSelection: ConstraintLayout =
                        mView.findViewById(R.id.clSelection);
                    constraintLayoutCLSelection.setVisibility(View.GONE);

                    dialogCategory.dismiss()
                }

            })
        // The close button only dismisses the dialog; the filters keep their values.
        imageViewContactListCloseBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialogCategory.dismiss()
            }

        })
        dialogCategory.show()
    }

    fun displayCoinDialog() {

        // Rebuilds the same eight ranges as initCustomSpinner in local lists, so this dialog does
        // not depend on the spinner having been set up; the lists go to the adapter in the same
        // parallel order.
        var points_from: ArrayList<String> = ArrayList()
        points_from.clear()
        var points_to: ArrayList<String> = ArrayList()
        points_to.clear()
        var category: ArrayList<String> = ArrayList()
        category.clear()

        category.add("1")
        points_from.add(activity!!.getResources().getString(R.string.all));
        points_to.add("")

        category.add("2")
        points_from.add("1")
        points_to.add("2000")

        category.add("3")
        points_from.add("2001")
        points_to.add("5000")

        category.add("4")
        points_from.add("5001")
        points_to.add("10000")

        category.add("5")
        points_from.add("10001")
        points_to.add("30000")

        category.add("6")
        points_from.add("30001")
        points_to.add("50000")

        category.add("7")
        points_from.add("50001")
        points_to.add("100000")

        category.add("8")
        points_from.add("100001")
        points_to.add("200000")
        this.dialog = Dialog(mContext)
        this.dialog.setContentView(R.layout.dialog_view_contact_list)
        this.dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        this.dialog.getWindow()!!
            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val recyclerViewContactList: RecyclerView =
            this.dialog.findViewById(R.id.reclycle_contact_list)
        recyclerViewContactList.layoutManager = GridLayoutManager(this.mContext, 1)
        // Clicks in this list come back to onGoldCoinCategoryListClick.
        recyclerViewContactList.adapter =
            GoldCoinCategoryListAdaptor(activity!!, points_from, points_to, category, this)
        val imageViewContactListCloseBtn: ImageView = this.dialog.findViewById(R.id.ic_close)
        val imageViewContactListSearchBtn: ImageView =
            this.dialog.findViewById(R.id.dialogContactListSearchBtn)
        // Both list dialogs use one shared layout, so each dialog sets its own title, back arrow
        // and hidden search button here.
        val txtDialogTitle: TextView = this.dialog.findViewById(R.id.textView111)

        txtDialogTitle.text = "Gold Coins"
        imageViewContactListCloseBtn.setImageResource(R.drawable.arrow_back_black)
        imageViewContactListSearchBtn.visibility = View.GONE

        imageViewContactListCloseBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })
        dialog.show()

    }

    /**
     * Opens the category list built from categoryName and categoryId, which stay empty until the
     * category response has arrived; clicks come back to onCategoryListClick. This dialog is
     * stored in the same field as the one from displayCoinDialog.
     */
    fun displayCategoryDialog() {

        this.dialog = Dialog(mContext)
        this.dialog.setContentView(R.layout.dialog_view_contact_list)
        this.dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        this.dialog.getWindow()!!
            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val recyclerViewContactList: RecyclerView =
            this.dialog.findViewById(R.id.reclycle_contact_list)
        recyclerViewContactList.layoutManager = GridLayoutManager(this.mContext, 1)
        recyclerViewContactList.adapter =
            UpointCategoryListAdaptor(activity!!, categoryName, categoryId, this)
        val imageViewContactListCloseBtn: ImageView = this.dialog.findViewById(R.id.ic_close)
        val imageViewContactListSearchBtn: ImageView =
            this.dialog.findViewById(R.id.dialogContactListSearchBtn)
        val txtDialogTitle: TextView = this.dialog.findViewById(R.id.textView111)

        txtDialogTitle.text = "Category"
        imageViewContactListSearchBtn.visibility = View.GONE
        imageViewContactListCloseBtn.setImageResource(R.drawable.arrow_back_black)

        imageViewContactListCloseBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })
        dialog.show()

    }

    /**
     * Handles both responses. The view-all response updates the balances and products and then
     * asks for categories, so the category lists are refreshed after every view-all response that
     * parses. The category response refills the category lists and notifies the spinner adapter.
     */
    override fun onRequestComplete(result: Any, requestId: Int) {
        if (requestId == ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE) {
            try {
                val jsonObj1 = JSONObject(result.toString())
                mUpoint = jsonObj1.getString("balance_gold_coins")
                // The pattern groups digits by thousands and shows no decimals; for example,
                // "1234567" becomes "1,234,567".
                val formatter = DecimalFormat("#,###,###")
                val point = formatter.format(mUpoint.toDouble())
                txtUPointText.text = point

                // The silver balance goes into its own TextView, formatted the same way;
                // OnClickProduct later reads it back from that view.
                val balance_silver_coins = jsonObj1.getString("balance_silver_coins");
                val point1 = formatter.format(balance_silver_coins.toDouble())

                val txt_sliver_coin: TextView = mView.findViewById(R.id.txt_sliver_coin)
                txt_sliver_coin.text = (point1)

                // These twelve lists are parallel by index and live in BaseActivity. They are
                // cleared together before refilling so that index i points at one product across
                // all of them.
                BaseActivity.ProductID.clear()
                BaseActivity.ProductName.clear()
                BaseActivity.ProductImage.clear()
                BaseActivity.ProductThambImage.clear()
                BaseActivity.ProductPoint.clear()
                BaseActivity.ProductDescription.clear()
                BaseActivity.ProductCashConverter.clear()
                BaseActivity.ProductConversionRate.clear()
                BaseActivity.ProductMinimumAmount.clear()
                BaseActivity.ProductIncrementalAmount.clear()
                BaseActivity.ProductStatusID.clear()
                BaseActivity.ProductPromo.clear()


                // Each product object adds one entry to every list, in array order; for three
                // products, each list ends with three entries.
                val array = jsonObj1.getJSONArray("products")
                val count = array.length()
                for (i in 0 until count) {
                    val itemAll = array.getJSONObject(i)

                    BaseActivity.ProductID.add(itemAll.getString("id"))
                    BaseActivity.ProductName.add(itemAll.getString("name"))
                    BaseActivity.ProductImage.add(itemAll.getString("image_url"))
                    BaseActivity.ProductThambImage.add(itemAll.getString("thumb_url"))
                    BaseActivity.ProductPoint.add(itemAll.getString("gold_coins"))
                    BaseActivity.ProductCashConverter.add(itemAll.getString("cash_converter"))
                    BaseActivity.ProductDescription.add(itemAll.getString("description"))
                    BaseActivity.ProductConversionRate.add(itemAll.getString("conversion_rate"))
                    BaseActivity.ProductMinimumAmount.add(itemAll.getString("minimum_amount"))
                    BaseActivity.ProductIncrementalAmount.add(itemAll.getString("incremental_amount"))
                    BaseActivity.ProductStatusID.add(itemAll.getString("status_id"))
                    BaseActivity.ProductPromo.add(itemAll.getString("promo"))
                }

                // With no products, the empty-state layout is shown and the current adapter is
                // told its lists are now empty; the grid's adapter is not reassigned.
                if (array.length() == 0) {
                    layoutNoProduct.visibility = View.VISIBLE
                    listDeposit.adapter?.notifyDataSetChanged()
                } else {
                    layoutNoProduct.visibility = View.GONE
                }
                // A non-empty result gets a new adapter over the shared lists and a new two-column
                // grid layout each time.
                if (BaseActivity.ProductName.isNotEmpty()) {

                    listDeposit.setHasFixedSize(false)
                    var upoint_list_adaptor: UpointCategoryadaptor
                    upoint_list_adaptor = UpointCategoryadaptor(
                        activity!!,
                        BaseActivity.ProductName,
                        BaseActivity.ProductCashConverter,
                        BaseActivity.ProductThambImage,
                        BaseActivity.ProductPoint,
                        BaseActivity.ProductID,
                        BaseActivity.ProductStatusID,
                        BaseActivity.ProductPromo,
                        this
                    )

                    val mLayoutManager = GridLayoutManager(context, 2)
                    listDeposit.layoutManager = mLayoutManager
                    listDeposit.itemAnimator = DefaultItemAnimator()
                    listDeposit.adapter = upoint_list_adaptor
                    listDeposit.setHasFixedSize(true)
                    listDeposit.isNestedScrollingEnabled = false


                }

                // The category request is sent only after a view-all response has parsed without
                // error.
                upointInformationScreenFragmentViewModel.callUpointCategoryWebservice(
                    activity!!,
                    this,
                    ServiceCallBack.API_UPOINT_CATEGORY
                )
            } catch (e: Exception) {

            }

        } else if (requestId == ServiceCallBack.API_UPOINT_CATEGORY) {
            // Cleared before parsing, so a failed parse leaves both lists empty or partly filled.
            categoryId.clear()
            categoryName.clear()
            try {
                // The category response is a plain JSON array of objects with id and name, unlike
                // the view-all response, which is an object.
                val array = JSONArray(result.toString()) // parse JSON here

                val count = array.length()
                for (i in 0 until count) {

                    val itemUpoint = array.getJSONObject(i)
                    categoryId.add(itemUpoint.getString("id"))
                    categoryName.add(itemUpoint.getString("name"))
                }
                // Redraws the category spinner from the refilled shared lists.
                categorySpinnerAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }

    override fun onError(errorMessage: String, requestId: Int) {
    }

    override fun onRequestCancel(reason: String, requestId: Int) {
    }

    /**
     * Looks up the tapped product by id in the shared lists and opens the next screen with its
     * fields in a Bundle. It casts mContext to UpointBaseActivity, so the host activity must be of
     * that type.
     */
    override fun OnClickProduct(productId: String, position: Int) {
        val transaction =
            (mContext as UpointBaseActivity).supportFragmentManager.beginTransaction()
        val bundle = Bundle()
        bundle.putString(
            AppConstants.KEY_UPOINT,
            mUpoint
        )
        // The silver value is copied from the TextView, so it carries the thousands separators,
        // while KEY_UPOINT gets the raw gold string.
        bundle.putString(
            AppConstants.KEY_SILVER_POINT,
            mView.findViewById<TextView>(R.id.txt_sliver_coin).text.toString()
        )

        var productIDItem = "";
        var productImageUrlItem = "";
        var productThambImageUrlItem = "";
        var productNameItem = "";
        var productPointItem = "";
        var productDescriptionItem = "";
        var productCovertionRate = "";
        var productMinimumAmount = "";
        var productIncrementalAmount = "";
        var productCashCovertion = "";

        // The linear search stops at the first match; if no id matches, every field stays an empty
        // string.
        for (i in 0 until BaseActivity.ProductID.size) {
            if (BaseActivity.ProductID[i] == productId) {
                productIDItem = BaseActivity.ProductID[i];
                productImageUrlItem = BaseActivity.ProductImage[i];
                productThambImageUrlItem = BaseActivity.ProductThambImage[i];
                productNameItem = BaseActivity.ProductName[i];
                productPointItem = BaseActivity.ProductPoint[i];
                productDescriptionItem = BaseActivity.ProductDescription[i];
                productCashCovertion = BaseActivity.ProductCashConverter[i];
                productCovertionRate = BaseActivity.ProductConversionRate[i];
                productMinimumAmount = BaseActivity.ProductMinimumAmount[i];
                productIncrementalAmount = BaseActivity.ProductIncrementalAmount[i];
                break;
            }
        }

        bundle.putString(
            AppConstants.KEY_PRODUCT_ID,
            productIDItem
        )
        bundle.putString(
            AppConstants.KEY_PRODUCT_IMAGES,
            productImageUrlItem
        )

        bundle.putString(
            AppConstants.KEY_PRODUCT_Thumb_IMAGES,
            productThambImageUrlItem
        )

        bundle.putString(
            AppConstants.KEY_PRODUCT_NAME,
            productNameItem
        )
        bundle.putString(
            AppConstants.KEY_PRODUCT_POINT,
            productPointItem
        )
        bundle.putString(
            AppConstants.KEY_PRODUCT_IMAGE_URL,
            BaseActivity.ProductImageURL
        )
        bundle.putString(
            AppConstants.KEY_PRODUCT_DESCRIPTION,
            productDescriptionItem
        )

        bundle.putString(
            AppConstants.KEY_PRODUCT_CONVERTION_RATE,
            productCovertionRate
        )

        bundle.putString(
            AppConstants.KEY_PRODUCT_MINIMUM_AMOUNT,
            productMinimumAmount
        )

        bundle.putString(
            AppConstants.KEY_PRODUCT_INCREMENTAL_AMOUNT,
            productIncrementalAmount
        )

        // Products whose cash_converter value is exactly "1" open the cash conversion screen; any
        // other value opens the detail screen.
        var fragment = if (productCashCovertion == "1") {
            UpointCashConvertionCalFragment()
        } else {
            UpointProductDetailsFragmentView()
        }


        fragment.arguments = bundle
        // The new screen replaces the one in R.id.container and is added to the back stack, so the
        // toolbar back button's popBackStack returns here.
        transaction.replace(
            R.id.container,
            fragment,
            "UpointHowItWorkFragment"
        )
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Applies a category chosen in the category dialog: it clears the coin range, shows the
     * selection bar and fetches with the chosen id. The all entry is matched by name and sends an
     * empty category instead.
     */
    override fun onCategoryListClick(bankId: String, categoryName: String, position: Int) {
        try {
            // The filter dialog that led here is closed as well, if it is still showing.
            if (dialogCategory != null) {
                if (dialogCategory.isShowing) {
                    dialogCategory.dismiss()
                }
            }

            goldCoinFlagFrom = ""
            goldCoinFlagTO = ""
            val constraintLayout: ConstraintLayout = mView.findViewById(R.id.clSelectionContainer);
            constraintLayout.setVisibility(View.VISIBLE);

            val constraintLayoutCLSelection: ConstraintLayout =
                mView.findViewById(R.id.clSelection);
            constraintLayoutCLSelection.setVisibility(View.VISIBLE);

            // dialog holds the category list dialog opened by displayCategoryDialog.
            dialog.dismiss()
            if (categoryName == activity!!.getResources().getString(R.string.all)) {
                val txtQuickSendTitle: TextView =
                    mView.findViewById(R.id.txt_selection_title)
                txtQuickSendTitle.text = activity!!.getResources().getString(R.string.all)
                categoryFlag = ""
                layoutNoProduct.visibility = View.GONE
                upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
                    activity!!,
                    this,
                    categoryFlag,
                    goldCoinFlagFrom,
                    goldCoinFlagTO,
                    ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
                )
            } else {

                val txtQuickSendTitle: TextView =
                    mView.findViewById(R.id.txt_selection_title)
                txtQuickSendTitle.text = categoryName
                // bankId carries the category id here; it is both stored and sent directly.
                categoryFlag = bankId
                layoutNoProduct.visibility = View.GONE
                upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
                    activity!!,
                    this,
                    bankId,
                    goldCoinFlagFrom,
                    goldCoinFlagTO,
                    ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
                )
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Applies a range chosen in the gold-coin dialog. The first argument is used as the lower
     * bound and the second as the upper bound, and the all entry is recognised by a lower bound
     * equal to the all string.
     */
    override fun onGoldCoinCategoryListClick(bankId: String, categoryName: String, position: Int) {
        try {

            val constraintLayout: ConstraintLayout = mView.findViewById(R.id.clSelectionContainer)
            constraintLayout.setVisibility(View.VISIBLE);

            val constraintLayoutCLSelection: ConstraintLayout =
                mView.findViewById(R.id.clSelection);
            constraintLayoutCLSelection.setVisibility(View.VISIBLE);

            dialog.dismiss()
            if (dialogCategory != null) {
                if (dialogCategory.isShowing) {
                    dialogCategory.dismiss()
                }
            }
            // Clears the category so that the range applies to the whole catalogue.
            categoryFlag = ""
            if (bankId == activity!!.getResources().getString(R.string.all)) {

                val txtQuickSendTitle: TextView =
                    mView.findViewById(R.id.txt_selection_title)
                txtQuickSendTitle.text = activity!!.getResources().getString(R.string.all)



                goldCoinFlagFrom = ""
                goldCoinFlagTO = ""

                layoutNoProduct.visibility = View.GONE
                upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
                    activity!!,
                    this,
                    categoryFlag,
                    goldCoinFlagFrom,
                    goldCoinFlagTO,
                    ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
                )
            } else {
                val txtQuickSendTitle: TextView =
                    mView.findViewById(R.id.txt_selection_title)
                // For example, bounds 2001 and 5000 give the title "2001-5000".
                txtQuickSendTitle.text = bankId + "-" + categoryName



                goldCoinFlagFrom = bankId
                goldCoinFlagTO = categoryName

                layoutNoProduct.visibility = View.GONE
                upointInformationScreenFragmentViewModel.callUpointViewAllWebservice(
                    activity!!,
                    this,
                    categoryFlag,
                    bankId,
                    categoryName,
                    ServiceCallBack.API_UPOINT_VIEW_ALL_PAGE
                )
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Positions follow the order in which displayFilterDialog filled filterListItem; any other
     * position is ignored.
     */
    override fun onFilterSelect(position: Int) {
        if (position == 0) {
            displayCategoryDialog()
        } else if (position == 1) {
            displayCoinDialog()
        }
    }

    /**
     * Spinner adapter over the range lists. getCount follows points_from, so points_to must have
     * at least as many entries.
     */
    private class CustomSpinnerAdapter(
        private val activity: Context,
        private val points_from: ArrayList<String>,
        private val points_to: ArrayList<String>,
        categoryGoldId: ArrayList<String>
    ) : BaseAdapter(),
        SpinnerAdapter {
        override fun getCount(): Int {
            return points_from.size
        }

        override fun getItem(i: Int): Any {
            return points_from[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * A new TextView is made for every row, and the recycled view is ignored. The padding of
         * 16 is in pixels and the text size of 13 is in dp. For example, index 2 gives "2001 -
         * 5000", while index 0 gives only the all string because its upper bound is empty.
         */
        override fun getDropDownView(position: Int, view: View?, parent: ViewGroup?): View {
            val txt = TextView(activity)
            txt.setPadding(16, 16, 16, 16)
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            txt.gravity = Gravity.LEFT
            val item_from = points_from[position]
            val item_to = points_to[position]
            if (item_to.isNotEmpty())
                txt.text = item_from + " - " + item_to
            else
                txt.text = item_from
            txt.setTextColor(activity.getResources().getColor(R.color.dropdown));
            return txt
        }

        /**
         * The closed spinner shows this TextView, which has no text set.
         */
        override fun getView(i: Int, view: View?, viewgroup: ViewGroup?): View {
            val txt = TextView(activity)
            txt.gravity = Gravity.LEFT
            txt.setTextColor(activity.getResources().getColor(R.color.black));
            return txt
        }
    }

    /**
     * Spinner adapter over the category names. It holds references to the fragment's lists, so it
     * needs notifyDataSetChanged after they are refilled.
     */
    class CategorySpinnerAdapter(
        private val activity: Context,
        private val categoryName: ArrayList<String>,
        private val categoryId: ArrayList<String>
    ) :
        BaseAdapter(), SpinnerAdapter {

        override fun getCount(): Int {
            return categoryName.size
        }

        override fun getItem(i: Int): Any {
            return categoryName[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * Builds rows the same way as the range adapter, with the name alone as the text.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val txt = TextView(activity)
            txt.setPadding(16, 16, 16, 16)
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            txt.gravity = Gravity.LEFT
            txt.text = categoryName[position]
            txt.setTextColor(activity.getResources().getColor(R.color.dropdown));
            return txt
        }

        override fun getView(i: Int, convertView: View?, parent: ViewGroup?): View {
            val txt = TextView(activity)
            txt.gravity = Gravity.LEFT
            txt.setTextColor(activity.getResources().getColor(R.color.black));
            return txt
        }
    }

}
