/*
 * Backs an ArrayAdapter with the static BaseActivityChat.locationObject list instead of its own
 * storage. getCount and getItem read that shared list, add appends to it, and getView shows each
 * location's address.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;

public class LocationAdapter extends ArrayAdapter<LocationObject> {


    @Override
    public void add(@Nullable LocationObject object) {
        // The item goes into the shared list that getCount and getItem read, and also into
        // ArrayAdapter's own store, whose add notifies observers by default.
        BaseActivityChat.locationObject.add(object);
        super.add(object);

    }

    /**
     * Reassigned on every getView, so it only ever refers to the row bound last.
     */
    private TextView locationAddress;

    public LocationAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }


    public int getCount() {
        return BaseActivityChat.locationObject.size();
    }

    public LocationObject getItem(int index) {
        return BaseActivityChat.locationObject.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is. Only a new row is inflated.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.locationadapter, parent, false);

        }
        locationAddress = convertView.findViewById(R.id.locationAddress);

        LocationObject coordinate = getItem(position);
        String val = coordinate.address;
        locationAddress.setText(val);

        return convertView;
    }
}
