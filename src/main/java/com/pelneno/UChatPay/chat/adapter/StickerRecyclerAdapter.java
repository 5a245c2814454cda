/*
 * Shows the stickers of one group as images and hands the tapped sticker's model to a listener. It
 * reuses the header view holder with the row_sticker layout and loads each image with Glide from
 * the sticker folder under external storage plus the model's path. It relies on the public
 * callback field being set before any tap. notifyAdapter swaps in a new list and redraws every
 * row.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.Models.ResourceElementModel;
import com.pelneno.UChatPay.chat.ViewHolders.StickerHeaderViewHolder;

import java.io.File;
import java.util.ArrayList;

public class StickerRecyclerAdapter extends RecyclerView.Adapter<StickerHeaderViewHolder> {
    private Context context;
    private ArrayList<ResourceElementModel> stickers;

    public StickerRecyclerAdapter(Context context, ArrayList<ResourceElementModel> stickerMasterModels)
    {
        this.context = context;
        this.stickers=stickerMasterModels;
    }

    @Override
    public StickerHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.row_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerHeaderViewHolder holder, final int position) {
        // Same folder as the header adapter uses, so each model's getPath value must be relative
        // to that sticker folder.
        String path = Environment.getExternalStorageDirectory() +
                File.separator +
                context.getResources().getString(R.string.app_folder_name) +
                File.separator +
                "sticker" +
                File.separator;
        Glide.with(context).load(path+stickers.get(position).getPath()).into(holder.iv);
        holder.iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Looks the model up at click time from the current list, using the position
                // captured at bind, and passes the whole model rather than an index.
                callback.onStickerClick(stickers.get(position));
            }
        });
    }
    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public interface OnStickerClickListener
    {
        void onStickerClick(ResourceElementModel stickerElementsModel);
    }

    public StickerRecyclerAdapter.OnStickerClickListener callback;

    public void notifyAdapter(ArrayList<ResourceElementModel> stickers)
    {
        this.stickers=stickers;
        notifyDataSetChanged();
    }
}
