/*
 * Displays wallpaper choices as images and asks for confirmation before reporting a choice. The
 * list holds integers that Glide loads as images, with a placeholder shown while loading. Tapping
 * an image opens a Yes/No dialog, and only Yes forwards the row position to the listener given at
 * construction.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder> {

    Context context;
    ArrayList<Integer> fileName;
    private OnWallpaperClickListener listener;

    public WallpaperAdapter(Context context, ArrayList<Integer> fileName, WallpaperAdapter.OnWallpaperClickListener listener) {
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
        try {
            // Exceptions thrown here are printed and skipped, so the row still gets its click
            // handler below.
            Glide.with(context)
                    .load(fileName.get(position))
                    .placeholder(R.drawable.loadingbg)
                    .into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The listener later receives this index into fileName, not the integer stored at that
            // index.
            holder.imageView.setOnClickListener(v -> showdialog(context, position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView imgTick;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    private void showdialog(Context context, int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage("Set as Theme?");
        // Cancelable, so the back key dismisses the dialog without calling the listener, just as
        // No does.
        dialog.setCancelable(true);

        dialog.setPositiveButton(
            "Yes", (dialog1, id) -> {
                listener.onwallpaperItemClick(position);
            });

        dialog.setNegativeButton(
            "No", (dialog1, id) -> dialog1.cancel());

        AlertDialog alert11 = dialog.create();
        alert11.show();
    }

    public interface OnWallpaperClickListener {
        void onwallpaperItemClick(Integer position);
    }

    @Override
    public int getItemCount() {
        return fileName.size();
    }
}
