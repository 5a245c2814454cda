/*
 * Feeds the prepaid reload grid. add writes each tile both to BaseActivity.reloadAgencyObject and
 * to the adapter's own storage, but getCount and getItem read only the shared list. The rows shown
 * therefore follow that list, including entries put into it without add.
 */
package com.pelneno.UChatPay.upay.old.payment.prepaidreload.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

/**
 * Rows come from the shared list BaseActivity.reloadAgencyObject rather than the adapter's own
 * storage; each tile shows the telco's logo and name on its colour, like the bill agency tiles.
 */
public class ReloadAgencyAdapter extends ArrayAdapter<ReloadAgencyObject> {

    /**
     * textViewResourceId is only passed on to ArrayAdapter; getView inflates its own layout
     * instead.
     */
    public ReloadAgencyAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public void add(ReloadAgencyObject object) {
        BaseActivity.reloadAgencyObject.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return BaseActivity.reloadAgencyObject.size();
    }

    @Override
    public ReloadAgencyObject getItem(int index) {
        return BaseActivity.reloadAgencyObject.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only a null convertView is inflated, so every row has its
        // name, logo and background set again below.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against parent for its layout params but not attached (false); the list
            // view attaches the row itself.
            row = inflater.inflate(R.layout.adapterbilagency, parent, false);
        }
        // position indexes the shared list through the overridden getItem, not the ArrayAdapter
        // storage.
        ReloadAgencyObject data = getItem(position);
        ((TextView) row.findViewById(R.id.agencyName)).setText(data.name);
        ((ImageView) row.findViewById(R.id.agencyImage)).setImageResource(data.image);
        ((FrameLayout) row.findViewById(R.id.mainBackground)).setBackgroundResource(data.color);
        return row;
    }
}
