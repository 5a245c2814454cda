/*
 * Lists emoji strings and reports a tapped one to EmojiListenerFromAdapter. The adapter hands its
 * listener to each EmojiViewHolder at creation. setData then writes the emoji text and replaces
 * the row's click listener on every bind, so a recycled row reports the emoji it currently shows.
 */
package com.pelneno.UChatPay.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

import kotlinx.android.synthetic.main.item_list_of_emoji.view.*

class EmojiAdapter(
    private var emojiList: List<String>, var emojiListner: EmojiListenerFromAdapter
) : RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder>() {
    interface EmojiListenerFromAdapter {
        fun onEmojiSelectedClick(emojiUnicode: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {

        return EmojiViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_list_of_emoji, parent, false
            ),emojiListner
        )

    }

    override fun getItemCount(): Int {
        return emojiList.size
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        holder.setData(emojiList[position])
    }

    class EmojiViewHolder(view: View,var emojiListner: EmojiListenerFromAdapter) :
        RecyclerView.ViewHolder(view) {
        fun setData(emoji: String) {
          itemView.txtEmoji.text=emoji
            // Each bind overwrites the previous listener, which keeps taps in step with the text
            // set just above.
            itemView.setOnClickListener(object :View.OnClickListener
            {
                override fun onClick(clickedView: View) {
                emojiListner.onEmojiSelectedClick(emoji)
                }
            })
        }
    }

}
