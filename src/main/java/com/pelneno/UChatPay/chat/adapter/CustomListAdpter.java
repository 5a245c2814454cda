/*
 * Lists rows of a text label with an icon, taken from two parallel arrays in which a name and a
 * drawable resource ID share an index.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.UChatPay.R;

public class CustomListAdpter extends ArrayAdapter<String>{

    private final Activity Context;
    private final String[] ListItemsName;
    /**
     * Drawable resource IDs read at the same index as ListItemsName; the array needs at least as
     * many entries as the name array, or getView throws.
     */
    private final Integer[] ImageName;

    public CustomListAdpter(Activity context,
                            String[] itemnamefromarray, Integer[] imageId) {
        // The name array is also passed to ArrayAdapter, which takes the row count from it.
        super(context, R.layout.customlistadapter, itemnamefromarray);
        this.Context=context;
        this.ListItemsName=itemnamefromarray;
        this.ImageName=imageId;

    }

    @Override
    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater=Context.getLayoutInflater();
        // A new row is inflated from customlistadapter on each call, and the view argument is not
        // read.
        View rowView=inflater.inflate(R.layout.customlistadapter, null,true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.textView1);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView1);

        txtTitle.setText(ListItemsName[position]);

            imageView.setImageResource(ImageName[position]);

        return rowView;

    };
}
