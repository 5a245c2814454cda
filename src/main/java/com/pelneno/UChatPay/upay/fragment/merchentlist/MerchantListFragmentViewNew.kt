/*
 * Shows the merchant list like the older list screen, but with MerchantListAdapterNew, which also
 * receives BaseActivity.ShahriahCategory. onAttach keeps the context, and onCreateView creates a
 * PrefManager, inflates the shared list layout and calls initView. Taps come back from the adapter
 * to onMerchantClick. That handler reads MerchantDisable and MerchantID at the tapped position. It
 * then either replaces the activity's container with the merchant detail fragment and pushes it on
 * the back stack, or shows a toast.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.merchentlist.adapter.MerchantListAdapterNew
import com.pelneno.UChatPay.upay.utility.PrefManager

class MerchantListFragmentViewNew : Fragment(), MerchantListAdapterNew.OnClickMerchantList, View.OnClickListener {

    lateinit var mView: View
    lateinit var mContext: Context
    lateinit var listMerchantList: RecyclerView
    internal lateinit var imgHome: ImageView
    var prefManager: PrefManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_merchent_list_fragment_view, container, false)
        // The fragment is already attached when onCreateView runs, so activity is available for
        // PrefManager here.
        prefManager = PrefManager(activity)

        initView()
        return mView!!
    }

    fun initView() {
        listMerchantList = mView!!.findViewById(R.id.list_merchant_list)
        // onMerchantClick indexes MerchantDisable and MerchantID by the tapped row. Those lists
        // therefore need an entry at every row position built from these lists.
        val mlan = MerchantListAdapterNew(BaseActivity.MerchantImage,BaseActivity.MerchantName,BaseActivity.MerchantRating,BaseActivity.MerchantLatitude,BaseActivity.MerchantLongitude,BaseActivity.MerchantDistance,BaseActivity.ShahriahCategory, onClickBankDeposit = this)

        // Span count 1 gives a plain vertical list, one merchant per row.
        val layoutManager = GridLayoutManager(context,1)
        listMerchantList!!.layoutManager = layoutManager
        listMerchantList!!.setItemAnimator(DefaultItemAnimator())

        listMerchantList!!.adapter = mlan
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    override fun onMerchantClick(flag: Boolean, position: Int) {
        // Only "0" opens the details screen. "1" shows a no-data toast and any other value a
        // generic error toast. A position beyond MerchantDisable's size throws before any branch
        // runs.
        if(BaseActivity.MerchantDisable.get(position).equals("0")) {
            // The host must be PostMainActivity for this cast to succeed.
            val transaction = (mContext as PostMainActivity).supportFragmentManager.beginTransaction()

            val fm = MerchantDetailsDispalyFragmentView()

            //Create a bundle to pass data, add data, set the bundle to your fragment
            val bundle = Bundle()
            // The detail fragment gets the merchant's ID as a string under "key_position", not the
            // row index.
            bundle.putString("key_position", BaseActivity.MerchantID.get(position).toString())
            fm.setArguments(bundle)

            //"MerchantDetailsFragment" is a tag if we want to find this fragment in a fragment manager..
            transaction.replace(R.id.container, fm,"MerchantDetailsFragment")

            //Add transaction to stack
            transaction.addToBackStack(null)

            //Commit all
            transaction.commit()
        }else if(BaseActivity.MerchantDisable.get(position).equals("1")){
            Toast.makeText(mContext,"No data found....", Toast.LENGTH_LONG).show()
        }else{
            Toast.makeText(mContext,"Something get wrong....", Toast.LENGTH_LONG).show()
        }
    }
}
