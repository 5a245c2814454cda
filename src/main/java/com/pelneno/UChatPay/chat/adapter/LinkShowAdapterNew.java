/*
 * Shows a chat's shared links as rows that can be tapped to open or long-pressed to select.
 * Selection is kept in two places that must stay in step: the selected flag of each LinkModel in
 * linksList, and the static MediaDetailsActivityChat.linkDelete list, which checkImageAlreadyClick
 * searches. A long press always toggles a row. While linkDelete is non-empty, a tap on the row or
 * its text toggles too; otherwise a tap hands the link to ACTION_VIEW. After each toggle it calls
 * MediaDetailsActivityChat.LinkshareImageHideShow and notifyDataSetChanged, so every tick is
 * redrawn from the model flags.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.MediaDetailsActivityChat;
import com.pelneno.UChatPay.chat.library.LinkPreviewCallback;

import java.util.ArrayList;

public class LinkShowAdapterNew extends RecyclerView.Adapter<LinkShowAdapterNew.MyViewHolder> {
    public static String currentUrl;
    public static String currentTitle;
    public static String currentDescription;
    public static String currentCannonicalUrl;
    public static boolean noThumb;
    public static int currentItem = 0;
    public static int countBigImages = 0;
    public static Bitmap currentImage = null;
    public static Bitmap[] currentImageSet;
    /**
     * This holds the caller's list itself. Selection changes replace its elements with new
     * LinkModel objects, so the caller sees the updated flags.
     */
    ArrayList<MediaDetailsActivityChat.LinkModel> linksList;
    Context context;
    /**
     * A row tap recomputes this from whether any model is selected. A long press that selects a
     * row sets it to true.
     */
    boolean longtapmode = false;
    LinkPreviewCallback callbackTest;

    public LinkShowAdapterNew(Context context, ArrayList<MediaDetailsActivityChat.LinkModel> linksList) {
        this.context = context;
        this.linksList = linksList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_links_new, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // If binding the text fails, the error is printed and the tick and row listeners are still
        // set below.
        try {
            // The tags carry the model, so the listeners read the item from the tapped view rather
            // than from a captured index.
            holder.tv.setTag(linksList.get(position));
            holder.itemViewmain.setTag(linksList.get(position));
            holder.tv.setText(linksList.get(position).getLink());
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While links are selected, a tap on the text is a tap on the row, which
                    // toggles this link's selection.
                    if (MediaDetailsActivityChat.linkDelete.size() != 0) {
                        holder.itemViewmain.performClick();
                        return;
                    }
                    // No app can handle the link when ActivityNotFoundException is thrown. It is
                    // caught and printed, and the tap does nothing.
                    MediaDetailsActivityChat.LinkModel fileLoaction = (MediaDetailsActivityChat.LinkModel) v.getTag();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileLoaction.getLink()));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views are recycled, so the tick is set in both cases on every bind.
        if (linksList.get(position).isSelected()) {
            holder.imgTick.setVisibility(View.VISIBLE);
        } else {
            holder.imgTick.setVisibility(View.INVISIBLE);

        }
        holder.itemViewmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This counts the selected models in linksList to decide whether a tap selects or
                // opens.
                int countSelect = 0;
                for (int i = 0; i < linksList.size(); i++
                ) {
                    if (linksList.get(i).isSelected()) {
                        countSelect++;
                    }
                }
                if (countSelect > 0) {
                    longtapmode = true;
                } else {
                    longtapmode = false;
                }
                // Selection mode also needs linkDelete to be non-empty. If a model is flagged but
                // linkDelete is empty, the else branch clears it and opens the link.
                if (longtapmode) {
                    if (MediaDetailsActivityChat.linkDelete.size() != 0) {
                        ImageView imgTick = (ImageView) v.findViewById(R.id.imgTick);
                        MediaDetailsActivityChat.LinkModel fileLoaction = (MediaDetailsActivityChat.LinkModel) v.getTag();
                        // True means this msg_id already has a selected entry in linkDelete, so
                        // the tap deselects it.
                        if (checkImageAlreadyClick(fileLoaction.getMsg_id(), true)) {

                            for (int i = 0; i < linksList.size(); i++
                            ) {
                                // The match is on msg_id, ignoring case. If two links come from
                                // message "A", both rows are deselected together.
                                if (fileLoaction.getMsg_id().equalsIgnoreCase(linksList.get(i).getMsg_id())) {
                                    // The element is replaced with a copy whose selected flag is
                                    // false, not changed in place.
                                    linksList.set(i, new MediaDetailsActivityChat.LinkModel(linksList.get(i).getMsg_id(), linksList.get(i).getDate(), linksList.get(i).getLink(), false));

                                    // This removes the linkDelete entries that carry the same
                                    // msg_id.
                                    for (int j = 0; j < MediaDetailsActivityChat.linkDelete.size(); j++) {
                                        if (fileLoaction.getMsg_id().equalsIgnoreCase(MediaDetailsActivityChat.linkDelete.get(j).getMsg_id())) {
                                            MediaDetailsActivityChat.linkDelete.remove(MediaDetailsActivityChat.linkDelete.get(j));
                                        }
                                    }
                                }

                            }

                            // The tick changes at once, and notifyDataSetChanged redraws it again
                            // from the flags.
                            imgTick.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < linksList.size(); i++
                            ) {
                                if (fileLoaction.getMsg_id().equalsIgnoreCase(linksList.get(i).getMsg_id())) {
                                    linksList.set(i, new MediaDetailsActivityChat.LinkModel(linksList.get(i).getMsg_id(), linksList.get(i).getDate(), linksList.get(i).getLink(), true));

                                    // One entry is added per matching row. A msg_id shared by two
                                    // links therefore adds two entries.
                                    MediaDetailsActivityChat.linkDelete.add(new MediaDetailsActivityChat.LinkModel(linksList.get(i).getMsg_id(), linksList.get(i).getDate(), linksList.get(i).getLink(), true));
                                }
                            }

                            imgTick.setVisibility(View.VISIBLE);
                        }
                        // This is called after every toggle, whether it selects or deselects.
                        MediaDetailsActivityChat.LinkshareImageHideShow();
                    } else {
                        // linkDelete is cleared before the link opens, so stale entries cannot
                        // keep later taps in selection mode.
                        MediaDetailsActivityChat.linkDelete.clear();
                        MediaDetailsActivityChat.LinkModel fileLoaction = (MediaDetailsActivityChat.LinkModel) v.getTag();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileLoaction.getLink()));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MediaDetailsActivityChat.linkDelete.clear();
                    MediaDetailsActivityChat.LinkModel fileLoaction = (MediaDetailsActivityChat.LinkModel) v.getTag();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileLoaction.getLink()));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }


                // Runs on every branch, so all rows redraw their ticks from the model flags.
                notifyDataSetChanged();

            }
        });
        // A long press toggles even when nothing is selected, which is how selection mode starts.
        // Returning true consumes the event, so no click follows.
        holder.itemViewmain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ImageView imgTick = (ImageView) view.findViewById(R.id.imgTick);
                MediaDetailsActivityChat.LinkModel fileLoaction = (MediaDetailsActivityChat.LinkModel) view.getTag();
                if (checkImageAlreadyClick(fileLoaction.getMsg_id(), true)) {

                    for (int i = 0; i < linksList.size(); i++
                    ) {
                        if (fileLoaction.getMsg_id().equalsIgnoreCase(linksList.get(i).getMsg_id())) {
                            linksList.set(i, new MediaDetailsActivityChat.LinkModel(linksList.get(i).getMsg_id(), linksList.get(i).getDate(), linksList.get(i).getLink(), false));

                            for (int j = 0; j < MediaDetailsActivityChat.linkDelete.size(); j++) {
                                if (fileLoaction.getMsg_id().equalsIgnoreCase(MediaDetailsActivityChat.linkDelete.get(j).getMsg_id())) {
                                    MediaDetailsActivityChat.linkDelete.remove(MediaDetailsActivityChat.linkDelete.get(j));
                                }
                            }
                        }

                    }

                    imgTick.setVisibility(View.GONE);
                } else {
                    // Only this instance's flag changes. The next row tap recounts the selection
                    // anyway.
                    longtapmode = true;
                    for (int i = 0; i < linksList.size(); i++
                    ) {
                        if (fileLoaction.getMsg_id().equalsIgnoreCase(linksList.get(i).getMsg_id())) {
                            linksList.set(i, new MediaDetailsActivityChat.LinkModel(linksList.get(i).getMsg_id(), linksList.get(i).getDate(), linksList.get(i).getLink(), true));

                            MediaDetailsActivityChat.linkDelete.add(new MediaDetailsActivityChat.LinkModel(linksList.get(i).getMsg_id(), linksList.get(i).getDate(), linksList.get(i).getLink(), true));
                        }
                    }

                    imgTick.setVisibility(View.VISIBLE);
                }
                MediaDetailsActivityChat.LinkshareImageHideShow();
                notifyDataSetChanged();
                return true;
            }
        });


    }

    @Override
    public int getItemCount() {
        return linksList.size();
    }

    /**
     * Swaps in a new list and redraws. Later toggles change this new list, not the old one.
     */
    public void notifyAdapter(ArrayList<MediaDetailsActivityChat.LinkModel> fileName) {
        this.linksList = fileName;
        notifyDataSetChanged();

    }


    /**
     * Returns true only when linkDelete has an entry whose msg_id equals path (ignoring case) and
     * whose selected flag is set. An empty linkDelete gives false.
     */
    public boolean checkImageAlreadyClick(String path, boolean op) {
        if (MediaDetailsActivityChat.linkDelete.size() != 0) {
            for (int i = 0; i < MediaDetailsActivityChat.linkDelete.size(); i++) {
                if (MediaDetailsActivityChat.linkDelete.get(i).getMsg_id().equalsIgnoreCase(path)) {
                    if (MediaDetailsActivityChat.linkDelete.get(i).isSelected() == true) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks up the three child views once per row, so each bind can reuse them.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv;
        ImageView imgTick;
        LinearLayout itemViewmain;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);


            tv = itemView.findViewById(R.id.tv);
            imgTick = itemView.findViewById(R.id.imgTick);
            itemViewmain = itemView.findViewById(R.id.itemViewmain);

        }
    }
}
