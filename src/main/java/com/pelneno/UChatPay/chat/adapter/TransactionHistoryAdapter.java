/*
 * Lists transaction history rows through an ArrayAdapter whose displayed data lives in the static
 * list BaseActivityChat.transactionHistoryObject. add appends to that shared list and to the
 * superclass, while getCount and getItem read only the shared list, so entries already in it
 * appear even if never added here. getView inflates or reuses a row, maps the one-letter type to a
 * label and icon and the status code to a coloured word, then fills in amount, description,
 * reference and date.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;

public class TransactionHistoryAdapter extends ArrayAdapter<TransactionHistoryObject> {

    /**
     * Reassigned from the current row on every getView call, so these fields only point at the row
     * being bound and carry no state between rows.
     */
    private TextView amount;
    private TextView status;
    private TextView desc;
    private TextView reference;
    private TextView date;
    private ImageView listIcon;
    private TextView type;

    public TransactionHistoryAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }


    @Override
    public void add(TransactionHistoryObject object) {
        // Both lists receive the item, but only the shared static list drives getCount and
        // getItem, so changes made to it alone change what is shown.
        BaseActivityChat.transactionHistoryObject.add(object);
        super.add(object);
    }


    @Override
    public int getCount() {
        return BaseActivityChat.transactionHistoryObject.size();
    }

    @Override
    public TransactionHistoryObject getItem(int index) {
        return BaseActivityChat.transactionHistoryObject.get(index);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A null convertView means no recycled row is available, so a new one is inflated; in both
        // cases the child views are looked up again below.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.adaptertransferhistory, parent, false);
        }


        amount = row.findViewById(R.id.amount);

        status = row.findViewById(R.id.status);
        desc = row.findViewById(R.id.desc);
        reference = row.findViewById(R.id.reference);
        date = row.findViewById(R.id.date);

        listIcon = row.findViewById(R.id.listIcon);
        type = row.findViewById(R.id.type);

        TransactionHistoryObject coord = getItem(position);

        String strAmount = coord.amount;
        String strDesc = coord.desc;
        String strType = coord.type;
        String strDate = coord.date;
        String strReference = coord.ref;
        String strStatus = coord.status;

        // Type must be non-null and is compared ignoring case: "c" becomes "Credit" with the
        // credit icon, while a code such as "X" is shown unchanged with its icon cleared, so a
        // recycled row keeps no old icon.
        if (strType.equalsIgnoreCase("C")) {
            strType = "Credit";
            listIcon.setImageResource(R.drawable.credit);
        } else if (strType.equalsIgnoreCase("D")) {
            strType = "Debit";
            listIcon.setImageResource(R.drawable.debit);

        } else {
            listIcon.setImageDrawable(null);
        }

        type.setText(strType);
        // For amount "10.50" this shows "RM10.50 " with a trailing space.
        amount.setText("RM" + strAmount + " ");

        // Status must also be non-null: "64" shows Success, "66" Rejected, "100" Pending, and any
        // other value Failed, each after a black dash.
        if (strStatus.equalsIgnoreCase("64")) {
            status.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#000000\">- </font></font><font color=\"#19C130\">" + "Success" + "</font>"));

        } else if (strStatus.equalsIgnoreCase("66")) {
            status.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#000000\">- </font></font><font color=\"#FF0000\">" + "Rejected" + "</font>"));

        } else if (strStatus.equalsIgnoreCase("100")) {

            status.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#000000\">- </font></font><font color=\"#FFEF00\">" + "Pending" + "</font>"));

        } else {

            status.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#000000\">- </font></font><font color=\"#FF0000\">" + "Failed" + "</font>"));

        }


        desc.setText(strDesc);
        reference.setText(strReference);
        date.setText("Transaction Date : " + strDate);

        return row;
    }

}
