/*
 * Holds the one ImageView with id iv from a sticker header row, looked up once when the holder is
 * built.
 */
package com.pelneno.UChatPay.chat.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;

public class StickerHeaderViewHolder extends RecyclerView.ViewHolder {

    public ImageView iv;
    public StickerHeaderViewHolder(View itemView) {
        super(itemView);

        iv = itemView.findViewById(R.id.iv);
    }
}
