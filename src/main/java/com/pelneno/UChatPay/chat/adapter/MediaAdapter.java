/*
 * Shows thumbnails of a chat's images and videos, with multi-select kept only in the static
 * MediaDetailsActivityChat.shareOrDeleteImage list of file paths. checkImageAlreadyClick tests
 * whether a path is in that list. A long press toggles a path. While the list is non-empty, taps
 * on images toggle too; otherwise a tap opens ViewImage. Videos always open ViewVideo. Each toggle
 * calls MediaDetailsActivityChat.shareImageHideShow.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.MediaDetailsActivityChat;
import com.pelneno.UChatPay.chat.activity.ViewImage;
import com.pelneno.UChatPay.chat.activity.ViewVideo;

import java.io.File;
import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {
    ArrayList<MediaDetailsActivityChat.ImageVideoModel> fileName;
    Context context;

    public MediaAdapter(Context context, ArrayList<MediaDetailsActivityChat.ImageVideoModel> fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_media, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        try {
            // Loads the thumbnail from the local file path. Any error is printed and leaves the
            // image unchanged.
            Uri uri = Uri.fromFile(new File(fileName.get(position).getPath()));
            Glide.with(context).load(uri).into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tick is reset on every bind because views are recycled. It is shown again only if
        // this path is in the selection list.
        holder.imgTick.setVisibility(View.GONE);

        if (!(MediaDetailsActivityChat.shareOrDeleteImage.size() == 0)) {
            if (checkImageAlreadyClick(fileName.get(position).getPath())) {
                holder.imgTick.setVisibility(View.VISIBLE);
            }

        }


        holder.itemView.setTag(fileName.get(position));
        // The play overlay appears only when the type equals videoTypeDownload, ignoring case.
        if (fileName.get(position).getFile_type().equalsIgnoreCase(BaseActivityChat.videoTypeDownload)) {
            holder.iv_play.setVisibility(View.VISIBLE);
        } else {
            holder.iv_play.setVisibility(View.GONE);
        }

        // The listeners capture the position passed to this bind and read fileName at that index
        // when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image type reaches the selection logic. Every other type goes to the
                // video branch, even while items are selected.
                if (fileName.get(position).getFile_type().equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
                    if (!(MediaDetailsActivityChat.shareOrDeleteImage.size() == 0)) {
                        ImageView imgTick = (ImageView) v.findViewById(R.id.imgTick);

                        if (checkImageAlreadyClick(fileName.get(position).getPath())) {
                            // Removal is by path string, so the first equal path is removed.
                            MediaDetailsActivityChat.shareOrDeleteImage.remove(fileName.get(position).getPath());
                            imgTick.setVisibility(View.GONE);
                        } else {
                            MediaDetailsActivityChat.shareOrDeleteImage.add(fileName.get(position).getPath());
                            imgTick.setVisibility(View.VISIBLE);
                        }
                        MediaDetailsActivityChat.shareImageHideShow();
                    } else {

                        // The full-screen image view receives the file path as the "image" extra.
                        MediaDetailsActivityChat.ImageVideoModel imageVideoModel = (MediaDetailsActivityChat.ImageVideoModel) v.getTag();
                        Intent intent = new Intent(context, ViewImage.class);
                        intent.putExtra("image", imageVideoModel.getPath());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    }

                } else {
                    MediaDetailsActivityChat.ImageVideoModel imageVideoModel = (MediaDetailsActivityChat.ImageVideoModel) v.getTag();
                    // The video path is handed over through a static field, which must be set
                    // before ViewVideo starts.
                    BaseActivityChat.downloadVideoPath = new File(imageVideoModel.getPath());
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ViewVideo.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    BaseActivityChat.getActiveContext().startActivity(intent);
                }

            }
        });


        // A long press toggles any item, videos included, although a tap on a video never toggles
        // it. Returning true stops a click from following.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ImageView imgTick = (ImageView) v.findViewById(R.id.imgTick);

                if (checkImageAlreadyClick(fileName.get(position).getPath())) {
                    MediaDetailsActivityChat.shareOrDeleteImage.remove(fileName.get(position).getPath());
                    imgTick.setVisibility(View.GONE);
                } else {
                    MediaDetailsActivityChat.shareOrDeleteImage.add(fileName.get(position).getPath());
                    imgTick.setVisibility(View.VISIBLE);
                }
                MediaDetailsActivityChat.shareImageHideShow();
                return true;
            }
        });


    }

    @Override
    public int getItemCount() {
        return fileName.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, imgTick, iv_play;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            imgTick = itemView.findViewById(R.id.imgTick);
            iv_play = itemView.findViewById(R.id.iv_play);
        }
    }

    /**
     * Scans the paths for an exact string match. An empty list returns false.
     */
    public boolean checkImageAlreadyClick(String imgPath) {
        if (MediaDetailsActivityChat.shareOrDeleteImage.size() != 0) {
            for (int i = 0; i < MediaDetailsActivityChat.shareOrDeleteImage.size(); i++) {
                if (MediaDetailsActivityChat.shareOrDeleteImage.get(i).equals(imgPath)) {
                    return true;
                }
            }
        }
        return false;
    }
}
