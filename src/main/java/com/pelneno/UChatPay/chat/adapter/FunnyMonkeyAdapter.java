/*
 * A grid adapter for stickers whose data lives in the static BaseActivityChat.funnyMonkeyObject
 * list rather than in ArrayAdapter's own storage. add appends to that shared list as well as to
 * the superclass, while getCount and getItem read only the shared list. getView reuses or inflates
 * a sticker cell and loads the item's drawable resource through Picasso, showing a loading
 * placeholder until it appears.
 */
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

public class FunnyMonkeyAdapter extends ArrayAdapter<FunnyMonkeyObject> {
    /**
     * Holds the view found in the most recent getView call; the local String of the same name
     * there shadows it, hence the this. prefix.
     */
    private ImageView stickerImage;
    @Override
    public void add(FunnyMonkeyObject object) {
        // Writes to the shared list that the grid displays. super.add also stores the object in
        // ArrayAdapter's own list and, by default, notifies observers so the grid redraws.
        BaseActivityChat.funnyMonkeyObject.add(object);
        super.add(object);
    }

    public FunnyMonkeyAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

    }

    public int getCount() {
        // The count comes from the shared list, so items added to it directly also appear.
        return BaseActivityChat.funnyMonkeyObject.size();

    }

    public FunnyMonkeyObject getItem(int index) {
        return BaseActivityChat.funnyMonkeyObject.get(index);
    }

    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {

        // Inflates only when there is no recycled cell; otherwise the old cell is rebound.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.stickeradapter,  parent, false);
        }

        stickerImage = (ImageView) convertView.findViewById(R.id.stickerImage);
        final FunnyMonkeyObject item = getItem(position);
        int stickerID = item.stickerID;
        String stickerImage = item.stickerImage;
        String stickerType = item.stickerType;
        // stickerID is used as a drawable resource id. The stickerImage and stickerType locals are
        // read but not used in the load.
        Picasso.get().load(stickerID).placeholder(R.drawable.loadingbg).into(this.stickerImage);

        return convertView;
    }
}
