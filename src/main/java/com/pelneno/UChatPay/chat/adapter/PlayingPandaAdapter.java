package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.squareup.picasso.Picasso;

/**
 * Sticker grid adapter. Count and items are read from the static
 * BaseActivityChat.playingPandaObject list, not from ArrayAdapter's own storage.
 */
public class PlayingPandaAdapter extends ArrayAdapter<PlayingPandaObject> {
    @Override
    public void add(PlayingPandaObject object) {
        // Adds to the static list that getCount and getItem read. super.add keeps ArrayAdapter in
        // step and, by default, notifies the view of the change.
        BaseActivityChat.playingPandaObject.add(object);
        super.add(object);
    }

    public PlayingPandaAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Returns the number of items in the Array.
     * @return The size of the array.
     */
    @Override
    public int getCount() {
        return BaseActivityChat.playingPandaObject.size();
    }

    /**
     * Gets the item at in the specified position
     * @param index The specified position of the item
     * @return The item at that position
     */
    @Override
    public PlayingPandaObject getItem(int index) {
        return BaseActivityChat.playingPandaObject.get(index);
    }

    /**
     * Holds only the image view of the row bound most recently.
     */
    private ImageView stickerImage;
    /**
     * Gets the view of the sticker that needs to be shown
     *
     * @param position The indicated position of the sticker to be shown on the screen
     * @param convertView The view that needs to be returned
     * @param parent The containing ViewGroup
     * @return The View that will be shown
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            // Get the layout inflater
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the sticker cell
            row = inflater.inflate(R.layout.stickeradapter, parent, false);
        }

        stickerImage = (ImageView) row.findViewById(R.id.stickerImage);

        PlayingPandaObject messageObjects = getItem(position);
        int stickerID = messageObjects.stickerID;
        String stickerImg = messageObjects.stickerImage;
        String stickerType = messageObjects.stickerType;

        // The picture comes from stickerID, loaded as a drawable resource id. The loading
        // background shows until the image is ready.
        Picasso.get().load(stickerID).placeholder(R.drawable.loadingbg).into(stickerImage);

        return row;
    }

}
