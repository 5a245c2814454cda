/*
 * Lists recent QR codes. add() also appends to the shared static list that getCount and getItem
 * read, so the view shows whatever that list holds.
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
 * Rows come from the shared list BaseActivity.qRRecentObject rather than the adapter's own
 * storage; each row shows the QR code's id.
 */
public class QRRecentAdapter extends ArrayAdapter<QRRecentObject> {

    public QRRecentAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public void add(QRRecentObject object) {
        BaseActivity.qRRecentObject.add(object);
        // super.add keeps ArrayAdapter's own storage in step and triggers the change notification
        // that redraws the list.
        super.add(object);
    }

    @Override
    public int getCount() {
        return BaseActivity.qRRecentObject.size();
    }

    @Override
    public QRRecentObject getItem(int index) {
        // The index must be below the shared list's size, or get throws.
        return BaseActivity.qRRecentObject.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is, and its id text is overwritten below so it does not
        // keep the previous id.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.adapterqrrecent, parent, false);
        }
        ((TextView) row.findViewById(R.id.qrID)).setText(getItem(position).qrID);
        return row;
    }
}
