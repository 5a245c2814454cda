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
 * Settings list adapter. Rows are read from the static BaseActivityChat.settingsObject list.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsObject> {
    private TextView settingsName,settingsSubName;
    private ImageView settingsImage;

    @Override
    public void add(SettingsObject object) {
        // Writes to the static list that getCount and getItem read, then to ArrayAdapter's own
        // list.
        BaseActivityChat.settingsObject.add(object);
        super.add(object);
    }

    public SettingsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Returns the number of items in the Array.
     * @return The size of the array.
     */
    @Override
    public int getCount() {
        return BaseActivityChat.settingsObject.size();
    }

    /**
     * Gets the item at in the specified position
     * @param index The specified position of the item
     * @return The item at that position
     */
    @Override
    public SettingsObject getItem(int index) {
        return BaseActivityChat.settingsObject.get(index);
    }

    /**
     * Gets the view of the setting that needs to be shown
     *
     * @param position The indicated position of the setting to be shown on the screen
     * @param convertView The view that needs to be returned
     * @param parent The containing ViewGroup
     * @return The View that will be shown
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            // Get the layout inflater
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the settings row
            row = inflater.inflate(R.layout.settingsadapter, parent, false);
        }

        settingsImage = (ImageView) row.findViewById(R.id.settingsImage);
        settingsName = (TextView) row.findViewById(R.id.settingsName);
        settingsSubName = (TextView) row.findViewById(R.id.settingsSubName);
        SettingsObject settingsObjects = getItem(position);
        String ID = settingsObjects.settingsID;
        int image = settingsObjects.settingsImage;
        String name = settingsObjects.settingsName;
        String otherText = settingsObjects.settingsOthers;

        // Only the row with ID "0" shows a second line. If its extra text is empty, it reads "No
        // Account".
        if(ID.equalsIgnoreCase("0")){
            settingsSubName.setVisibility(View.VISIBLE);

            if(otherText.length()>0){
                settingsSubName.setText(otherText);
            }else{
                settingsSubName.setText("No Account");
            }
        }else{
            settingsSubName.setVisibility(View.GONE);
        }

        settingsImage.setImageResource(image);
        settingsName.setText(name);

        // The row at position 1 always shows statusID, whatever name its item holds.
        if(position == 1){
            settingsName.setText(BaseActivityChat.statusID);
        }

        // Icons are tinted with the primary colour by multiply, using the active context's
        // resources.
        settingsImage.setColorFilter(com.pelneno.UChatPay.chat.activity.BaseActivityChat.getActiveContext().getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        return row;
    }
}
