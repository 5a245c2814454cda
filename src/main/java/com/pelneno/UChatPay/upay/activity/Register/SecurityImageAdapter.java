/*
 * Fills each grid cell with its security image loaded by Picasso and highlights the cell whose
 * position matches the shared selection.
 */
package com.pelneno.UChatPay.upay.activity.Register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.old.adapter.SecurityImagesObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of security images. sSelected is the position of the chosen image, shared by every
 * instance; -1 means none chosen yet. The chosen cell is framed in the accent colour.
 */
public class SecurityImageAdapter extends ArrayAdapter<SecurityImagesObject> {

    /**
     * Being static, the selection outlives any single adapter and is seen by every instance that
     * shows the grid.
     */
    public static int sSelected = -1;

    private final int layoutResourceId;

    public SecurityImageAdapter(Context context, int layoutResourceId, ArrayList<SecurityImagesObject> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused, so every field it shows must be set again below.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ImageView image = row.findViewById(R.id.securityImage);
        String path = getItem(position).getImage_path();
        if (path != null && path.length() > 0) {
            Picasso.get().load(path).into(image);
        } else {
            // Cancelling the pending load keeps a recycled row from later showing the previous
            // item's image.
            Picasso.get().cancelRequest(image);
            image.setImageDrawable(null);
        }
        // Both branches set the background, so a recycled row that was selected does not keep the
        // accent frame.
        row.setBackgroundResource(position == sSelected ? R.color.colorAccent : R.color.transparentColor);
        return row;
    }
}
