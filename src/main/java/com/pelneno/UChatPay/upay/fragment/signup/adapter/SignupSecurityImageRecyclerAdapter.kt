/*
 * Displays selectable security images in a RecyclerView and marks one as chosen. setData swaps in
 * a list and redraws every row. A tap on a row first notifies the listener from setListener, then
 * rebuilds the list with only the tapped id flagged isSelected and passes it back through setData.
 * Each row loads imagePath with Glide into a circular image and shows a thick border only when its
 * model is selected. setListener must be called before any tap, because listener is lateinit.
 */
package com.pelneno.UChatPay.upay.fragment.signup.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.signup.model.SecurityImageModel

import de.hdodenhof.circleimageview.CircleImageView

import android.view.View

class SignupSecurityImageRecyclerAdapter :
    RecyclerView.Adapter<SignupSecurityImageRecyclerAdapter.SecurityImageVH>() {

    private var itemList: List<com.pelneno.UChatPay.upay.fragment.signup.model.SecurityImageModel> =
        mutableListOf()
    private lateinit var listener: SignupSecurityImageRecyclerAdapter.SecurityImageSelected

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecurityImageVH =
        SecurityImageVH(
            LayoutInflater.from(parent.context).inflate(R.layout.row_security_image, parent, false)
        )

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: SecurityImageVH, position: Int) {
        holder.bindData(itemList[position])
        holder.itemView.setOnClickListener {
            this.listener.onImageSelected(itemList[position])
            updateSelected(itemList[position], holder)
        }
    }

    private fun updateSelected(
        selectedModel: com.pelneno.UChatPay.upay.fragment.signup.model.SecurityImageModel,
        holder: SecurityImageVH
    ) {
        val list: MutableList<com.pelneno.UChatPay.upay.fragment.signup.model.SecurityImageModel> =
            mutableListOf()
        // Matching is by id, so every item sharing the tapped id ends up selected; the same model
        // objects are changed in place and then copied into a new list.
        itemList.forEach { item ->
            item.isSelected = item.id == selectedModel.id
            list.add(item)
        }
        setData(list)
    }

    fun setData(itemList: List<com.pelneno.UChatPay.upay.fragment.signup.model.SecurityImageModel>) {
        this.itemList = itemList
        notifyDataSetChanged()
    }

    fun setListener(listener: SignupSecurityImageRecyclerAdapter.SecurityImageSelected) {
        this.listener = listener
    }

    interface SecurityImageSelected {
        fun onImageSelected(image: com.pelneno.UChatPay.upay.fragment.signup.model.SecurityImageModel)
    }

    class SecurityImageVH(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(model: com.pelneno.UChatPay.upay.fragment.signup.model.SecurityImageModel) {
            val imageView = itemView.findViewById<CircleImageView>(R.id.civSecurityImage)

            Glide.with(itemView.context).load(model.imagePath)
                .into(imageView)
            // The width is set on both branches because a recycled holder keeps the previous row's
            // border.
            if (model.isSelected) imageView.borderWidth =
                20
            else imageView.borderWidth = 0
        }
    }
}
