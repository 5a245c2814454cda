/*
 * Shows a contact list as a RecyclerView of title rows and grouped rows, where each grouped row
 * holds its own nested vertical RecyclerView. updateData stores the items and search text, then
 * redraws the whole list. getItemViewType turns each item's type code into a view type,
 * onCreateViewHolder picks the title or the child layout from it, and onBindViewHolder passes the
 * item to the matching holder. The child holder picks a nested adapter from the item's type and
 * hands it the search text and whichever listener that adapter takes. SectionIndexer support
 * builds section labels and their start positions from the title items, so getSections must run
 * before getPositionForSection.
 */
package com.pelneno.UChatPay.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.MainRecyclerObject
import com.pelneno.UChatPay.chat.others.CreateGroupIAdapterListener
import com.pelneno.UChatPay.chat.others.OnContactSelected

class ContactMainRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer {
   /**
    * Set through setListener and passed only to the nested adapters for TYPE_DATA and
    * TYPE_SHARE_CONTACT_DATA rows; while it is null, share rows get no selection listener.
    */
   private var  listener: OnContactSelected? = null
    /**
     * Passed unchanged, on each bind, to every nested adapter except the one for
     * TYPE_ADD_BROADCAST_MEMBER rows.
     */
    var searchString: String = ""
    private var contactDataList: List<MainRecyclerObject> = ArrayList<MainRecyclerObject>()
    private val mDataArray = java.util.ArrayList<String>()
    /**
     * Adapter position of each section's first title row, in the same order as the labels returned
     * by getSections; only getSections fills it.
     */
    private val mSectionPositions  = java.util.ArrayList<Int>()
    /**
     * Reaches only the nested adapter of TYPE_ADD_BROADCAST_MEMBER rows.
     */
    private var mClickListener: CreateGroupIAdapterListener? = null;

    /**
     * Keeps a reference to the caller's list rather than a copy, and redraws every row through
     * notifyDataSetChanged; the title of each TYPE_TITLE item is also appended to mDataArray.
     */
    fun updateData(contactDataList: List<MainRecyclerObject>, searchString: String) {
        this.contactDataList = contactDataList
        this.searchString = searchString
        if (this.contactDataList.isNotEmpty()) {
            for (i in contactDataList.indices)
            {
                if (contactDataList[i].type==TYPE_TITLE)
                {
                    mDataArray.add(contactDataList[i].title)
                }
            }
        }
        notifyDataSetChanged()
    }

    fun setMClickListener(mClickListener: CreateGroupIAdapterListener) {
        this.mClickListener = mClickListener
    }

    fun setListener(listener: OnContactSelected) {
        this.listener = listener
    }

    /**
     * View type 0, which covers title items and any unknown type code, gets the title layout;
     * every other view type gets the child layout whose holder owns the nested list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_TITLE) {
            val itemView: View =
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_list_for_block, parent, false)
            holder = MainTitleViewHolder(itemView)
        } else{
            val itemView: View =
                LayoutInflater.from(parent.context).inflate(R.layout.itemlsit_for_block_list, parent, false)
            holder = MainChildViewHolder(itemView)
        }
        return holder
    }

    /**
     * Codes map to themselves, so an item of TYPE_SHARE_CONTACT_DATA gives 6; any code outside 1
     * to 6, TYPE_TITLE included, gives 0 and is shown as a title row.
     */
    override fun getItemViewType(position: Int): Int {
        return when(contactDataList[position].type){
            TYPE_DATA->1
            TYPE_CONTACT_DATA->2
            TYPE_ADD_PARTICIPANT_DATA->3
            TYPE_CREATE_GROUP_BROADCAST_DATA->4
            TYPE_ADD_BROADCAST_MEMBER->5
            TYPE_SHARE_CONTACT_DATA->6
            else->0
        }
    }

    override fun getItemCount(): Int {
        return contactDataList.size
    }

    /**
     * The holder's class, not the item's type, decides which setData runs; both branches read the
     * same position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MainTitleViewHolder) {
            holder.setData(contactDataList[position])
        }

        if (holder is MainChildViewHolder)
        {
            holder.setData(contactDataList[position], listener, searchString,  mClickListener)
        }
    }

    /**
     * Rebuilds mSectionPositions from scratch, and a repeated title keeps only its first position.
     * For example, titles "A" at 0, "B" at 3 and "A" again at 7 give sections ["A", "B"] and
     * positions [0, 3].
     */
    override fun getSections(): Array<out Any> {
        var data=ArrayList<String>()
        mSectionPositions.clear()
        for (i in contactDataList.indices)
        {
            if (contactDataList[i].type==TYPE_TITLE)
             {
                 val item_name = contactDataList[i].title
                 if (!data.contains(item_name)) {
                     data.add(item_name)
                     mSectionPositions.add(i);
                 }
             }
        }
        return data.toTypedArray()
    }

    /**
     * Needs getSections to have run on the current list; a sectionIndex at or above the section
     * count makes the lookup throw IndexOutOfBoundsException.
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        return mSectionPositions[sectionIndex]
    }

    override fun getSectionForPosition(position: Int): Int {
        return 0
    }


    /**
     * Type codes read from MainRecyclerObject.type; getItemViewType reuses the same numbers as
     * view types.
     */
    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_DATA = 1
        private const val TYPE_CONTACT_DATA = 2
        private const val TYPE_ADD_PARTICIPANT_DATA = 3
        private const val TYPE_CREATE_GROUP_BROADCAST_DATA = 4
        private const val TYPE_ADD_BROADCAST_MEMBER = 5
        private const val TYPE_SHARE_CONTACT_DATA = 6
    }

    class MainTitleViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {

        /**
         * Fills only the title text view, from model.title.
         */
        fun setData(model: MainRecyclerObject) {
            itemView.findViewById<TextView>(R.id.tvTitleForParent).text = model.title
        }

    }

    class MainChildViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {

        /**
         * Each bind creates a new nested adapter and layout manager for rvContactListInfo, so no
         * nested adapter state carries over when this holder is reused for another row.
         */
        fun setData(
            model: MainRecyclerObject,
            listener: OnContactSelected?,
            searchString: String,
            mClickListener: CreateGroupIAdapterListener?,

        )
        {
            if (model.type==TYPE_DATA)
            {
                val adapter=ListForBlockContactListAdapter(listener)

                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).layoutManager= LinearLayoutManager(itemView.context,LinearLayoutManager.VERTICAL,false)
                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).adapter=adapter
                // The item's dataList is cast to a list of ContactObject before it is handed to
                // the nested adapter together with the search text.
                adapter.updateData(model.dataList as List<ContactObject>,searchString)
            }
            else if (model.type== TYPE_CONTACT_DATA)
            {
                val adapter= ContactAdapterNew(model.dataList as ArrayList<ContactObject>?)
                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).layoutManager= LinearLayoutManager(itemView.context,LinearLayoutManager.VERTICAL,false)
                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).adapter=adapter
                adapter.updateData(model.dataList as ArrayList<ContactObject>,searchString)
            }
            else if (model.type== TYPE_ADD_PARTICIPANT_DATA)
            {
                val adapter= GroupContactAddMemberAdapter(model.dataList as ArrayList<ContactObject>?)
                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).layoutManager= LinearLayoutManager(itemView.context,LinearLayoutManager.VERTICAL,false)
                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).adapter=adapter
                adapter.updateData(model.dataList as ArrayList<ContactObject>,searchString)
            }
            else if (model.type== TYPE_CREATE_GROUP_BROADCAST_DATA)
            {
                val adapter= CreateGroupIAdapter(model.dataList as ArrayList<ContactObject>?)
                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).layoutManager= LinearLayoutManager(itemView.context,LinearLayoutManager.VERTICAL,false)
                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).adapter=adapter

                adapter.updateData(model.dataList as ArrayList<ContactObject>,searchString)
            }
            else if (model.type== TYPE_ADD_BROADCAST_MEMBER)
            {
                // Unlike the other branches, this adapter is built from the click listener and
                // receives the list without the search text.
                val adapter = CreateGroupIAdapterKotlin(mClickListener)

                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).layoutManager= LinearLayoutManager(itemView.context,LinearLayoutManager.VERTICAL,false)
                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).adapter=adapter
                adapter.updateData(model.dataList as ArrayList<ContactObject>)
            }
            else if (model.type== TYPE_SHARE_CONTACT_DATA)
            {
                val adapter= ContactAdapterNew(model.dataList as ArrayList<ContactObject>)
                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).layoutManager= LinearLayoutManager(itemView.context,LinearLayoutManager.VERTICAL,false)
                itemView.findViewById<RecyclerView>(R.id.rvContactListInfo).adapter=adapter
                adapter.updateData(model.dataList as ArrayList<ContactObject>,searchString)
                // The selection listener is attached only when one was set, and the share-mode
                // flag is set after the data is loaded.
                listener?.let {
                    adapter.setOnContactSelectedListener(listener)
                }
                adapter.isShareContactActivity(true)
            }
        }
    }
}
