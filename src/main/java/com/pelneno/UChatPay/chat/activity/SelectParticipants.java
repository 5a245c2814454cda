/*
 * Lets the user pick group members from contactObjectGroupParticipant by tapping rows, toggling
 * each contact in and out of the shared createGroupObject list. onCreate creates the inherited
 * selectParticipantsAdapter, empties createGroupObject and sets each contact's contactSelect to
 * false, so every visit starts with nothing chosen. A tap flips the contact's contactSelect, adds
 * or removes a matching CreateGroupObject, and redraws the list. The header's left icon goes back.
 */
package com.pelneno.UChatPay.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.adapter.CreateGroupObject;
import com.pelneno.UChatPay.chat.adapter.SelectParticipantsAdapter;

public class SelectParticipants extends BaseActivityChat
{



    public ImageView iv_contact;

    public TextView txt_upaychat;
    public TextView txt_search;

    public ImageView iv_search;
    public RelativeLayout rl_search_tab;

    public RelativeLayout iconRight;
    public RelativeLayout iconLeft;

    public View header;
    private ListView listView;




    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectparticipants);
        setTopColor(SelectParticipants.this);

        setActiveContext(SelectParticipants.this);



        newHeaderSetup();


        listView = (ListView)findViewById(R.id.listView);
        selectParticipantsAdapter = new SelectParticipantsAdapter(getApplicationContext(), R.layout.contactadapter);
        listView .setAdapter(selectParticipantsAdapter);

        selectParticipantsAdapter.notifyDataSetChanged();
        // Clearing the list and resetting every flag together keeps createGroupObject and the
        // contactSelect flags in step from the start.
        createGroupObject.clear();
        for (int i = 0; i < contactObjectGroupParticipant.size(); i++) {
            contactObjectGroupParticipant.get(i).contactSelect = false;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                singleClickOnly(view);
                //Loading the select data regarding corresponding contact for SelectParticipants
                ContactObject element = contactObjectGroupParticipant.get(position);

                String contactIDString     = element.contactID;
                String contactNameString   = element.contactName;
                String contactTypeString   = element.contactType;
                String contactNumberString = element.contactNumber;
                String contactImageString  = element.contactImage;
                String contactGroupID      = element.contactGroupID;



                // contactSelect records whether the contact is already in createGroupObject; on
                // deselect, entries are matched by contactID ignoring case.
                if(element.contactSelect)
                {
                    // Will deleted selected contact from createGroupObject, for the corresponding contact.
                    for(int i=0; i<createGroupObject.size(); i++)
                    {
                        if(createGroupObject.get(i).contactID.equalsIgnoreCase(contactIDString))
                        {
                            createGroupObject.remove(i);
                        }
                    }

                    // The flag is cleared after removal so the next tap adds the contact again.
                    element.contactSelect = false;
                }
                else
                {
                    // Will add selected contact from createGroupObject, for the corresponding contact.
                    createGroupObject.add(new CreateGroupObject(contactIDString, contactNameString, contactTypeString, contactNumberString, contactImageString, contactGroupID));

                    // The added entry copies the contact's ID, name, type, number, image and group
                    // ID.
                    element.contactSelect = true;
                }

                // Redraws so each row reflects its new contactSelect state.
                selectParticipantsAdapter.notifyDataSetChanged();

                if(createGroupObject.size()==1 || createGroupObject.size()>0) {


                }
            }
        });
    }


    @Override
    protected void onResume()
    {
        setActiveContext(SelectParticipants.this);
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void newHeaderSetup(){

        // Finds the header views. iv_search gets the back icon as its background and the right
        // icon area is hidden.
        header = (RelativeLayout) findViewById(R.id.header);

        iconRight = (RelativeLayout)header.findViewById(R.id.iconRight);
        iv_contact = (ImageView) header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout)header.findViewById(R.id.iconLeft);
        iv_search = (ImageView) header.findViewById(R.id.iv_search);
        txt_upaychat = (TextView) header.findViewById(R.id.txt_upaychat);
        rl_search_tab = (RelativeLayout)header.findViewById(R.id.rl_search_tab);
        txt_search     = (TextView)header.findViewById(R.id.txt_search);


        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);

        // The left icon closes the screen through onBackPressed after singleClickOnly.
        iconLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                singleClickOnly(view);

                onBackPressed();
            }
        });




    }

}
