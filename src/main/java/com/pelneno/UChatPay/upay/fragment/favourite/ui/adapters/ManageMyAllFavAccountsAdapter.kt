/*
 * Shows groups of favourite accounts. Each row holds a name, an image loaded through Picasso and a
 * nested list run by ManageAllFavAccountsInnerAdapter over that group's favAccounts. Each bind
 * builds a fresh inner adapter and a swipe helper tied to the row's position. A left swipe on an
 * inner account therefore reaches onSwiped with both the inner index and the row index, and both
 * are forwarded to the host. Taps on a group's delete icon also go to the host.
 * removeAccountFromList and notifyInnerAdapter change the shared group list in place and refresh
 * rows.
 */
package com.pelneno.UChatPay.upay.fragment.favourite.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.favourite.models.MyFavoriteAccountsModel
import com.pelneno.UChatPay.upay.fragment.favourite.models.MyFavoriteModel
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

class ManageMyAllFavAccountsAdapter(
    private val mActivity: FragmentActivity?,
    val onClickFavAccountList: OnClickFavAccountList,
    private var data: ArrayList<MyFavoriteModel>
) : RecyclerView.Adapter<ManageMyAllFavAccountsAdapter.ViewHolder>(),
    ManageAllFavAccountsInnerAdapter.OnClickFavAccountList,
    ManageAllFavsAccountsRecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    /**
     * Reassigned on every bind, so it holds the inner adapter of whichever row was bound last.
     * notifyInnerAdapter throws UninitializedPropertyAccessException if it is called before any
     * row has been bound.
     */
    lateinit var favAccountAdapter: ManageAllFavAccountsInnerAdapter

    /**
     * onFavRemoveClick receives the row index. onSwipedAccounts receives the inner index, then the
     * row index. noDataListener(false) follows the removal of the last group.
     */
    interface OnClickFavAccountList {
        fun onFavAccountClick(clicked: Boolean, position: Int)
        fun onFavRemoveClick(position: Int)
        fun onSwipedAccounts(position: Int, parentPosition: Int)
        fun noDataListener(hasData: Boolean)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_manage_my_all_fav_bill_accounts, parent, false)
        return ViewHolder(view, onClickFavAccountList, data)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            data[position].let { model ->
                holder.tv_name.text = model.name
                Picasso.get().load(model.image).into(holder.iv)
                // The inner adapter wraps the group's own favAccounts list rather than a copy, and
                // it uses this adapter as its tap callback. Inner taps therefore land in
                // onFavAccountClick below.
                favAccountAdapter =
                    ManageAllFavAccountsInnerAdapter(mActivity, this, data[position].favAccounts)
                holder.rv_fav_accounts?.let {
                    // The layout manager and the animator are replaced on every bind, as the
                    // adapter is.
                    it.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
                    it.itemAnimator = DefaultItemAnimator()
                    it.adapter = favAccountAdapter
                }

                // Swiping an inner account left reports it together with this row's position; the
                // helper of the row's earlier bind is detached so only this position is reported
                val itemTouchHelperCallback =
                    ManageAllFavsAccountsRecyclerItemTouchHelper(
                        0,
                        ItemTouchHelper.LEFT,
                        this,
                        position
                    )
                // itemTouchHelper starts as null, so the first bind of a holder skips the detach.
                holder.itemTouchHelper?.attachToRecyclerView(null)
                holder.itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
                holder.itemTouchHelper!!.attachToRecyclerView(holder.rv_fav_accounts)
                holder.bind(position, onClickFavAccountList)
            }
        } catch (ex: java.lang.Exception) {
            // A failure is printed and leaves the row partly bound.
            ex.printStackTrace()
        }
    }

    /**
     * For example, notifyInnerAdapter(1, list) stores list as group 1's accounts and hands it to
     * favAccountAdapter, which may belong to another row. It then redraws all rows, and each
     * rebind creates new inner adapters from data.
     */
    fun notifyInnerAdapter(pos: Int, innerData: ArrayList<MyFavoriteAccountsModel>) {
        data[pos].favAccounts = innerData
        this.favAccountAdapter.notifyAdapter(data[pos].favAccounts)
        this.notifyDataSetChanged()
    }


    override fun getItemCount(): Int = data.size

    class ViewHolder(
        itemView: View,
        onClickFavAccountList: OnClickFavAccountList,
        var data: ArrayList<MyFavoriteModel>
    ) :
        RecyclerView.ViewHolder(itemView) {
        val iv: RoundedImageView = itemView.findViewById(R.id.iv)
        val tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var iv_delete: ImageView? = itemView.findViewById(R.id.iv_delete)
        var rv_fav_accounts: RecyclerView? = itemView.findViewById(R.id.rv_fav_accounts)
        /**
         * Kept per holder so that a recycled row can detach its previous helper before a new one
         * is attached.
         */
        var itemTouchHelper: ItemTouchHelper? = null

        /**
         * The position is captured at bind time; redraws after a removal rebind rows, which
         * refreshes the index.
         */
        fun bind(position: Int, onClickFavAccountList: OnClickFavAccountList) {
            iv_delete?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onClickFavAccountList.onFavRemoveClick(position)
                }
            })
        }
    }

    fun notifyAdapter(_data: ArrayList<MyFavoriteModel>) {
        this.data = _data
        this.notifyDataSetChanged()
    }

    /**
     * Called by the swipe helper with the swiped account's inner index and the row index fixed
     * when the helper was built. Nothing is removed here; the list changes only if
     * removeAccountFromList is called.
     */
    override fun onSwiped(
        viewHolder: RecyclerView.ViewHolder?,
        direction: Int,
        position: Int,
        parentPosition: Int
    ) {
        onClickFavAccountList.onSwipedAccounts(
            position,
            parentPosition
        )
    }

    /**
     * Taps on inner accounts end here and are not passed on to the host.
     */
    override fun onFavAccountClick(clicked: Boolean, position: Int) {

    }
    /**
     * Example: if group 2 holds one account, removing index 0 leaves it empty, so group 2 itself
     * is removed and the outer list is redrawn. If group 2 was the only group,
     * noDataListener(false) follows. Otherwise only group 2's row is redrawn, with its inner list.
     * Indices out of range throw IndexOutOfBoundsException.
     */
    fun removeAccountFromList(position: Int, parentPosition: Int) {
        // The inner adapter shares this same list, so it shows the removal once its row is
        // rebound.
        data[parentPosition].favAccounts.removeAt(position)
        // A group without accounts is dropped entirely
        if (data[parentPosition].favAccounts.size == 0) {
            data.removeAt(parentPosition)
            this.notifyDataSetChanged()
            if (data.size == 0) {
                onClickFavAccountList.noDataListener(false)
            }
        } else {
            // Rebinding this row builds a new inner adapter over the shortened list.
            this.notifyItemChanged(parentPosition)
        }

    }

}
