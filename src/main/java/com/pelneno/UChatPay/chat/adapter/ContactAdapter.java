/*
 * Binds a list of ContactObject entries into rows of the contactadapter layout for a list-style
 * AdapterView. Count and items come from the adapter's own contactObjects list, not from
 * ArrayAdapter storage, so add writes to both and notifyAdapter swaps the whole list before a
 * redraw. Each row shows name and number, shows either an Invite label or the frmContact frame
 * depending on contactType, and loads the picture file returned by
 * BaseActivityChat.getProfilePicture. Tapping Invite opens a confirm dialog whose YES calls
 * WebSocket.inviteUser.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter<ContactObject> {

    private CircleImageView contactImage;
    private TextView contactName;
    private TextView contactNumber;
    /**
     * Backing list read by getCount and getItem; the caller's list reference is kept, so later
     * changes made to it outside the adapter show up after the next notifyDataSetChanged.
     */
    private ArrayList<ContactObject> contactObjects;
    private TextView inviteMessage;

    @Override
    public void add(ContactObject object) {
        // Both lists are updated because getCount and getItem only consult contactObjects;
        // super.add also notifies observers by default.
        contactObjects.add(object);
        super.add(object);
    }

    private FrameLayout frmContact;

    /**
     * textViewResourceId goes only to ArrayAdapter; getView inflates R.layout.contactadapter
     * itself.
     */
    public ContactAdapter(Context context, int textViewResourceId, ArrayList<ContactObject> contactObjects) {
        super(context, textViewResourceId);

        this.contactObjects = contactObjects;
    }

    @Override
    public int getCount() {
        return this.contactObjects.size();
    }

    @Override
    public ContactObject getItem(int index) {
        return this.contactObjects.get(index);
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.contactadapter, parent, false);
        }

        contactImage = row.findViewById(R.id.contactImage);
        contactName = row.findViewById(R.id.contactName);
        contactNumber = row.findViewById(R.id.contactNumber);
        inviteMessage = row.findViewById(R.id.inviteMessage);
        frmContact=row.findViewById(R.id.frmContact);
        ContactObject contactObjectTemp = getItem(position);
        String getchatID=contactObjectTemp.contactID;
        String conatctName=contactObjectTemp.contactName;
        String contactTtype=contactObjectTemp.contactType;
        String contactNumber=contactObjectTemp.contactNumber;
        String contactImage=contactObjectTemp.contactImage;
        contactName.setText(conatctName);
        this.contactNumber.setText(contactNumber);

        // Matching ignores case, so "phone" also counts: such contacts get the Invite label and
        // hide frmContact, while every other type shows frmContact. A null contactType throws
        // here.
        if (contactTtype.equalsIgnoreCase("Phone"))
        {
            inviteMessage.setVisibility(View.VISIBLE);
            inviteMessage.setText("Invite");
            frmContact.setVisibility(View.GONE);
        }
        else
        {
            frmContact.setVisibility(View.VISIBLE);
            inviteMessage.setVisibility(View.GONE);
        }

        // Looked up by contactID; a missing file loads the default drawable, and Glide's error
        // drawable covers a file that exists but cannot be decoded.
        File profileImageFolder=BaseActivityChat.getProfilePicture(getchatID);
        if (profileImageFolder.exists())
        {
            Uri imageURI = Uri.fromFile(new File(profileImageFolder.toURI()));
            Glide.with(row.getContext()).load(
                    imageURI).error(R.drawable.defalut_image_split_bill).into(this.contactImage);
        }
        else
        {
            Glide.with(row.getContext()).load(R.drawable.defalut_image_split_bill).error(R.drawable.defalut_image_split_bill).into(this.contactImage);
        }
        // A new listener replaces the old one on every bind, so a recycled row invites the contact
        // it now shows.
        inviteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityChat.singleClickOnly(view);
                AlertDialog.Builder builder= new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                builder.setCancelable(false);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Are you sure you want sent invitation?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The number is read again when YES is pressed, so it comes from whatever
                        // list is current then, not the one at bind time.
                        String mobileTemp=getItem(position).contactNumber;
                        WebSocket.inviteUser(mobileTemp);
                        Toast.makeText(BaseActivityChat.getActiveContext(),"Invitation message sent successfully.",Toast.LENGTH_SHORT).show();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });


                builder.show();


            }
        });

        return row;
    }

    /**
     * Only the reference used by getCount and getItem changes; ArrayAdapter's internal list from
     * earlier add calls stays as it was.
     */
    public void notifyAdapter(ArrayList<ContactObject> contactObjectArrayList){

        this.contactObjects = contactObjectArrayList;
        notifyDataSetChanged();

    }
}
