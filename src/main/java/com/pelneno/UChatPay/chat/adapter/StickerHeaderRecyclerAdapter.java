/*
 * Shows one thumbnail per sticker group in a RecyclerView and reports taps by position. Each bound
 * row loads its image with Glide from a sticker folder under external storage, joined with the
 * model's thumbnail name. The click handler forwards the bound position to the public callback
 * field, which the owner must assign before any row is tapped. The owner replaces the whole list
 * through notifyAdapter, which redraws every row.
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
import com.pelneno.UChatPay.chat.Models.ResourceMasterModel;
import com.pelneno.UChatPay.chat.ViewHolders.StickerHeaderViewHolder;

import java.io.File;
import java.util.ArrayList;

public class StickerHeaderRecyclerAdapter extends RecyclerView.Adapter<StickerHeaderViewHolder>
{
    private Context context;
    private ArrayList<ResourceMasterModel> stickerMasterModels;
    public StickerHeaderRecyclerAdapter(Context context, ArrayList<ResourceMasterModel> stickerMasterModels)
    {
        this.context = context;
        this.stickerMasterModels=stickerMasterModels;
    }

    @Override
    public StickerHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new StickerHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.row_sticker_header, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerHeaderViewHolder holder, final int position)
    {
        // Rebuilt on every bind from the storage root, the app folder name resource and "sticker",
        // ending with a separator so the thumbnail name can be appended directly.
        String path = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_folder_name) + File.separator + "sticker" + File.separator;
        Glide.with(context).load(path+stickerMasterModels.get(position).getThumbnail()).into(holder.iv);
        holder.iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passes only the index, so the listener must resolve it against the same list
                // this adapter holds.
                callback.onStickerHeaderClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerMasterModels.size();
    }

    public interface OnStickerHeaderClickListener
    {
        void onStickerHeaderClick(int position);
    }

    public StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener callback;

    /**
     * Keeps the passed list reference rather than copying it, then redraws all rows, so later
     * changes to that list appear on the next refresh.
     */
    public void notifyAdapter(ArrayList<ResourceMasterModel> stickerMasterModels)
    {
        this.stickerMasterModels=stickerMasterModels;
        notifyDataSetChanged();
    }
}
