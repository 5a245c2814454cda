/*
 * Renders the static BaseActivityChat.createGroupObject list as rows of the creategroupadapter
 * layout, each showing a member's name and avatar. Count and items come from that shared list, not
 * ArrayAdapter storage, so add writes to both, and any other change to the list needs
 * notifyDataSetChanged before it appears.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class CreateGroupAdapter extends ArrayAdapter<CreateGroupObject> {

    private ImageView contactImage;
    private TextView contactName;

    @Override
    public void add(CreateGroupObject object) {
        // Adds to the shared static list read by getCount and getItem; super.add keeps
        // ArrayAdapter's own list in step and by default notifies observers.
        BaseActivityChat.createGroupObject.add(object);
        super.add(object);
    }

    /**
     * textViewResourceId goes only to ArrayAdapter; getView inflates creategroupadapter itself.
     */
    public CreateGroupAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);


    }

    @Override
    public int getCount() {
        return BaseActivityChat.createGroupObject.size();
    }

    @Override
    public CreateGroupObject getItem(int index) {
        return BaseActivityChat.createGroupObject.get(index);
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.creategroupadapter, parent, false);
        }

        contactImage = row.findViewById(R.id.contactImage);
        contactName = row.findViewById(R.id.contactName);

        CreateGroupObject contactObjectTemp = getItem(position);
        String contactID = contactObjectTemp.contactID;
        String conatctName = contactObjectTemp.contactName;
        String contactTtype = contactObjectTemp.contactType;
        String contactNumber = contactObjectTemp.contactNumber;
        String contactImage = contactObjectTemp.contactImage;

        contactName.setText(conatctName);


        // An empty contactImage shows the bundled contactnew drawable through Picasso in offline
        // mode; otherwise the string is decoded as Base64 and the bytes are loaded with Glide. A
        // decode error is only logged and starts no load, so a recycled row keeps its previous
        // image, and a null string throws in equals and is caught by the outer handler.
        try {
            if (!contactImage.equals("")) {

                try {
                    byte[] decodedByte = Base64.decode(contactImage, Base64.DEFAULT);
                    Glide.with(BaseActivityChat.getActiveContext()).load(decodedByte).into(this.contactImage);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                Picasso.get().load(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE).into(this.contactImage);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;

    }
}
