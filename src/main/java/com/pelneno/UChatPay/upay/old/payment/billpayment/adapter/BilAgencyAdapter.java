/*
 * Shows bill agencies as list rows with name, icon and background. Items live in the static list
 * BaseActivity.bilAgencyObject: add writes there and to the adapter's own storage, but getCount
 * and getItem read only the static list. getView fills each row from getItem.
 */
package com.pelneno.UChatPay.upay.old.payment.billpayment.adapter;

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

public class BilAgencyAdapter extends ArrayAdapter<BilAgencyObject> {
    /**
     * These hold the views of the row most recently bound, and each getView call overwrites them.
     */
    private ImageView agencyImage;
    private TextView agencyName;
    private FrameLayout mainBackground;

    @Override
    public void add(BilAgencyObject object) {
        // getCount and getItem read this static list; super.add then fires the adapter's change
        // notification.
        BaseActivity.bilAgencyObject.add(object);
        super.add(object);
    }

    public BilAgencyAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return BaseActivity.bilAgencyObject.size();
    }

    @Override
    public BilAgencyObject getItem(int index) {
        return BaseActivity.bilAgencyObject.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A null convertView means no recycled row exists, so one is inflated without attaching it
        // to parent.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate the layout
            row = inflater.inflate(R.layout.adapterbilagency, parent, false);
        }

        // get all UI views
        agencyImage = (ImageView) row.findViewById(R.id.agencyImage);
        agencyName = (TextView) row.findViewById(R.id.agencyName);
        mainBackground = (FrameLayout) row.findViewById(R.id.mainBackground);



        // set single agency values
        BilAgencyObject data = getItem(position);
        String id             = data.id;
        String name           = data.name;
        int  image            = data.image;
        int  color            = data.color;

        agencyName.setText(name);
        agencyImage.setImageResource(image);
        // color is passed as a resource id, not a raw color value.
        mainBackground.setBackgroundResource(color);

        return row;
    }
}
