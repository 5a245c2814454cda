/*
 * Shows a grid of wallpaper thumbnails from a list of drawable resource ids and reports the tapped
 * id to the listener given at construction. The list is kept by reference, so its current size is
 * the item count.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;

import java.util.ArrayList;

/**
 * Chat wallpaper grid. Each item is a drawable resource id; a tap hands that id to the listener.
 */
public class ChatWallpaperAdapter extends RecyclerView.Adapter<ChatWallpaperAdapter.MyViewHolder> {

    Context context;
    ArrayList<Integer> fileName;
    private OnChatWallpaperClickListener listener;

    public ChatWallpaperAdapter(Context context, ArrayList<Integer> fileName, ChatWallpaperAdapter.OnChatWallpaperClickListener listener) {
        this.context = context;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_wallpaper, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Glide loads the resource id directly and shows loadingbg until the image is ready.
        Glide.with(context)
                .load(fileName.get(position))
                .placeholder(R.drawable.loadingbg)
                .into(holder.imageView);
        // The position is read from the holder at tap time rather than captured when bound, so the
        // reported id matches the row's current place if items shift after binding.
        holder.imageView.setOnClickListener(v -> listener.onchatwallpaperItemClick(fileName.get(holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return fileName.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    public interface OnChatWallpaperClickListener {
        void onchatwallpaperItemClick(Integer chatmessagelist);
    }
}
