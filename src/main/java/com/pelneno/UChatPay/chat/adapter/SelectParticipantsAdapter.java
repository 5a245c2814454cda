package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Participant picker. Rows are read from the static BaseActivityChat.contactObjectGroupParticipant
 * list, which add also fills.
 */
public class SelectParticipantsAdapter extends ArrayAdapter<ContactObject> {
    private TextView contactName;
    private TextView contactNumber;
    private ImageView contactImage,contactSelect;
    private TextView inviteMessage;
    private FrameLayout frmContact;

    @Override
    public void add(ContactObject object) {
        // Writes to the static list that getCount and getItem read, then to ArrayAdapter's own
        // list.
        BaseActivityChat.contactObjectGroupParticipant.add(object);
        super.add(object);
    }

    public SelectParticipantsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Returns the number of items in the Array.
     * @return The size of the array.
     */
    @Override
    public int getCount() {
        return BaseActivityChat.contactObjectGroupParticipant.size();
    }

    /**
     * Gets the item at in the specified position
     * @param index The specified position of the item
     * @return The item at that position
     */
    @Override
    public ContactObject getItem(int index) {
        return BaseActivityChat.contactObjectGroupParticipant.get(index);
    }

    /**
     * Gets the view of the contact that needs to be shown
     *
     * @param position The indicated position of the contact to be shown on the screen
     * @param convertView The view that needs to be returned
     * @param parent The containing ViewGroup
     * @return The View that will be shown
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            // Get the layout inflater
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the contact row
            row = inflater.inflate(R.layout.selectparticipantsadapter, parent, false);
        }

        contactImage = (ImageView) row.findViewById(R.id.contactImage);
        contactName = (TextView) row.findViewById(R.id.contactName);
        contactNumber = (TextView) row.findViewById(R.id.contactNumber);
        inviteMessage = (TextView) row.findViewById(R.id.inviteMessage);
        contactSelect = (ImageView) row.findViewById(R.id.contactSelect);
        frmContact = (FrameLayout) row.findViewById(R.id.frmContact);

        ContactObject contactObject = getItem(position);
        String cname = contactObject.contactID;
        String iName = contactObject.contactName;
        String iPrivate = contactObject.contactType;
        String iNumber = contactObject.contactNumber;
        String image = contactObject.contactImage;
        boolean isSelected = contactObject.contactSelect;

        // The check mark shows only for selected contacts. It is tinted with the dark primary
        // colour by multiply.
        if(isSelected){
            contactSelect.setVisibility(View.VISIBLE);
            contactSelect.setColorFilter(getContext().getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        }else{
            contactSelect.setVisibility(View.GONE);
        }

        try {
            // A non-empty image is Base64 bytes. A decode or load failure is logged and leaves the
            // image view untouched. A null image throws here and is logged by the outer catch.
            if(!image.equals("")) {
                try {
                    byte[] b = Base64.decode(image, Base64.DEFAULT);
                    Glide.with(com.pelneno.UChatPay.chat.activity.BaseActivityChat.getActiveContext()).load(b).into(contactImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                // Empty image strings get the default contact drawable. It is a local resource, so
                // offline policy does not stop it loading.
                Picasso.get().load(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE).into(contactImage);
            }
        }catch (Exception e){e.printStackTrace();}

        contactName.setText(iName);
        contactNumber.setText(iNumber);

        // Contacts of type "Phone", in any case, show the invite message with frmContact hidden.
        // All other types show the reverse.
        if(iPrivate.equalsIgnoreCase("Phone")){
            inviteMessage.setVisibility(View.VISIBLE);
            frmContact.setVisibility(View.GONE);
        }else{
            inviteMessage.setVisibility(View.GONE);
            frmContact.setVisibility(View.VISIBLE);
        }
        return row;
    }
}
