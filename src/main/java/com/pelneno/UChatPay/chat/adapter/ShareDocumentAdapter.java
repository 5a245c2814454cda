package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;

/**
 * Shared document list. Rows are read from the static BaseActivityChat.shareDocumentObject list.
 */
public class ShareDocumentAdapter extends ArrayAdapter<ShareDocumentObject> {
    private TextView namePdf,nameUri;
    private ImageView pdfIcon;

    @Override
    public void add(ShareDocumentObject object) {
        // Writes to the static list that getCount and getItem read, then to ArrayAdapter's own
        // list.
        BaseActivityChat.shareDocumentObject.add(object);
        super.add(object);
    }

    public ShareDocumentAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Returns the number of items in the Array.
     * @return The size of the array.
     */
    @Override
    public int getCount() {
        return BaseActivityChat.shareDocumentObject.size();
    }

    /**
     * Gets the item at in the specified position
     * @param index The specified position of the item
     * @return The item at that position
     */
    @Override
    public ShareDocumentObject getItem(int index) {
        return BaseActivityChat.shareDocumentObject.get(index);
    }

    /**
     * Gets the view of the document that needs to be shown
     *
     * @param position The indicated position of the document to be shown on the screen
     * @param convertView The view that needs to be returned
     * @param parent The containing ViewGroup
     * @return The View that will be shown
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            // Get the layout inflater
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the document row
            row = inflater.inflate(R.layout.sharedocumentadapter, parent, false);
        }

        namePdf = (TextView) row.findViewById(R.id.namePdf);
        nameUri = (TextView) row.findViewById(R.id.nameUri);
        pdfIcon = (ImageView) row.findViewById(R.id.pdfIcon);

        ShareDocumentObject getDocumentUri = getItem(position);
        String filePath = getDocumentUri.uri;
        // The visible name is the text after the last '/', so "/storage/docs/report.pdf" gives
        // "report.pdf". With no '/', lastIndexOf returns -1, giving index 0 and the whole path.
        String nameDocPath = filePath.substring(filePath.lastIndexOf('/')+1);
        pdfIcon.setColorFilter(getContext().getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        namePdf.setText(nameDocPath);
        // The full path stays on the row in a hidden view, so it can be read back without being
        // shown.
        nameUri.setText(filePath);
        nameUri.setVisibility(View.GONE);
        return row;
    }
}
