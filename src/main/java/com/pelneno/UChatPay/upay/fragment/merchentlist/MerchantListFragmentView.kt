/*
 * Shows a single-column list of merchants built from the static merchant lists held on
 * BaseActivity, and opens a merchant's detail screen when a row is tapped. onAttach stores the
 * host context before onCreateView inflates the layout and initView connects the RecyclerView to a
 * MerchantListAdapter. The adapter reports taps back through onMerchantClick. The click handler
 * reads the same static lists by position, so those lists must stay index-aligned with the rows
 * the adapter was given.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity

class MerchantListFragmentView : Fragment(), MerchantListAdapter.OnClickMerchantList {

    lateinit var listMerchantList: RecyclerView

    lateinit var mView: View
    lateinit var mContext: Context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_merchent_list_fragment_view, container, false)
        initView()
        return mView!!
    }

    fun initView() {
        // we are initialising our views on below line.
        this!!.listMerchantList = mView!!.findViewById(R.id.list_merchant_list)
        // This fragment is passed as the tap listener, so a row tap at index i calls
        // onMerchantClick with i. It then looks up MerchantDisable and MerchantID at that same
        // index.
        val merchantListAdapter = MerchantListAdapter(BaseActivity.MerchantImage,BaseActivity.MerchantName,BaseActivity.MerchantRating,BaseActivity.MerchantLatitude,BaseActivity.MerchantLongitude,BaseActivity.MerchantDistance, onClickBankDeposit = this)

        // A span count of 1 makes the grid lay rows out as a vertical single-column list.
        val layoutManager = GridLayoutManager(context,1)
        listMerchantList!!.layoutManager = layoutManager
        listMerchantList!!.setItemAnimator(DefaultItemAnimator())

        listMerchantList!!.adapter = merchantListAdapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this!!.mContext = context
    }

    /**
     * Branches on the merchant's disable flag at this position. "0" navigates to details, "1"
     * shows a no-data toast, and any other value shows a generic error toast.
     */
    override fun onMerchantClick(flag: Boolean, position: Int) {

        if(BaseActivity.MerchantDisable.get(position).equals("0")) {

            // The host activity must be PostMainActivity, or this cast throws on the first tap of
            // an enabled merchant.
            val transaction = (mContext as PostMainActivity).supportFragmentManager.beginTransaction()

            val fm = MerchantDetailsDispalyFragmentView()

            //Create a bundle to pass data, add data, set the bundle to your fragment
            val bundle = Bundle()
            // The detail fragment receives the merchant's ID as text under "key_position", not the
            // list index.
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
