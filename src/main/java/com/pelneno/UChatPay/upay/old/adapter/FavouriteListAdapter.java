/*
 * Lists saved favourite accounts. add() writes to the shared static list, and getCount and getItem
 * read it back, so rows follow whatever that list holds.
 */
package com.pelneno.UChatPay.upay.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

/**
 * Rows come from the shared list BaseActivity.favouriteListObject rather than the adapter's own
 * storage: nickname, account number and the date it was last updated.
 */
public class FavouriteListAdapter extends ArrayAdapter<FavouriteListObject> {

    public FavouriteListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public void add(FavouriteListObject object) {
        // super.add keeps ArrayAdapter's own storage in step and fires the change notification
        // that redraws the list.
        BaseActivity.favouriteListObject.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        // Clearing the shared list elsewhere empties this view without touching the adapter's own
        // copy.
        return BaseActivity.favouriteListObject.size();
    }

    @Override
    public FavouriteListObject getItem(int index) {
        return BaseActivity.favouriteListObject.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.adapterfavouritelist, parent, false);
        }
        // The position must be below the shared list's size, and all three texts are set on every
        // call so a recycled row shows no old values.
        FavouriteListObject data = getItem(position);
        ((TextView) row.findViewById(R.id.nickName)).setText(data.name);
        ((TextView) row.findViewById(R.id.accountNumber)).setText(data.accountNumber);
        ((TextView) row.findViewById(R.id.lastUpdated)).setText("Last Updated : " + data.lastUpdated);
        return row;
    }
}
