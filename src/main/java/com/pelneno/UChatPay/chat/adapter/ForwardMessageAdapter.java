/*
 * Shows a list of contacts or groups that a message can be forwarded to, and lets the user tick up
 * to five of them. Each row shows a name, an ID line that is hidden for group lists, an avatar
 * decoded from Base64 text, and a radio button that mirrors the item's contactSelect flag. Tapping
 * a row adds a CreateGroupObject to the shared BaseActivityChat.createGroupObject list, or removes
 * it from that list. The tap then writes the flag back into the backing list and refreshes the
 * adapters held statically on BaseActivityChat, along with ForwardMessageActivity's selected view.
 * notifyAdapter swaps in a new backing list, and the fast-scroll bubble text comes from the same
 * list.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ForwardMessageActivity;
import com.pelneno.UChatPay.chat.sectionIndexer.RecyclerViewFastScroller;

import java.util.ArrayList;

public class ForwardMessageAdapter extends RecyclerView.Adapter<ForwardMessageAdapter.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter{

    /**
     * Rows are drawn from this list. The click handler writes each row's updated selection flag
     * back into it by position, and notifyAdapter replaces the whole reference.
     */
    private ArrayList<ContactObject> contactObjectTemp;
    /**
     * Compared case-insensitively with type during bind. Only a match with typeGroup changes the
     * row, by hiding the ID line.
     */
    public static String typeGroup = "group";
    public static String typeContact = "contact";
    /**
     * Set by the constructor and read with equalsIgnoreCase on every bind, so it must not be null.
     */
    private String type = "";
    public ForwardMessageAdapter(ArrayList<ContactObject> contactObjectTemp, String type) {
        this.contactObjectTemp = contactObjectTemp;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_create_group_i, parent, false));
    }

    public ContactObject getItem(int position) {
        return contactObjectTemp.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // These locals are a snapshot taken at bind time. The click handler reads the item again
        // from the view tag so it sees the flag as earlier clicks left it.
        final ContactObject item = getItem(position);
        final String contactID = item.contactID;
        final String contactName = item.contactName ;
        final String contactType = item.contactType;
        final String contactNumber = item.contactNumber;
        final String contactImage = item.contactImage;
        final boolean contactSelect = item.contactSelect;

        holder.contactName.setText(contactName);
        holder.contactNumber.setText("Zapp ID : "+contactID);


        // Both branches set visibility because a recycled holder keeps whatever visibility its
        // previous row had.
        if(type.equalsIgnoreCase(typeGroup)){
            holder.contactNumber.setVisibility(View.GONE);
        }else{
            holder.contactNumber.setVisibility(View.VISIBLE);
        }

        // A non-empty contactImage is treated as Base64 image bytes, and Glide shows the default
        // drawable if loading fails. An empty string loads the default drawable directly. A null
        // value throws in equals and is caught by the outer catch, so nothing is loaded for that
        // row.
        try {
            if (!contactImage.equals("")) {
                try{
                    // Base64.decode throws IllegalArgumentException on malformed text; the inner
                    // catch logs it and skips the load.
                    byte[] decodedString = Base64.decode(contactImage, Base64.DEFAULT);
                    Glide.with(BaseActivityChat.getActiveContext())
                            .load(decodedString)
                            .error(R.drawable.defalut_image_split_bill)
                            .into(holder.contactImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Glide.with(holder.itemView.getContext())
                        .load(R.drawable.defalut_image_split_bill)
                        .error(R.drawable.defalut_image_split_bill)
                        .into(holder.contactImage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // The check state is set in both directions so a recycled row does not keep another
        // contact's tick.
        if (contactSelect) {
            holder.rbSelectMember.setChecked(true);
        } else {
            holder.rbSelectMember.setChecked(false);
        }

        // The bound item is stored as the view tag so the listener acts on this row's object, not
        // on locals captured at bind time.
        holder.frmContact.setTag(item);
        holder.frmContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BaseActivityChat.singleClickOnly(view);
                // The position is read when the click happens, because the row may have moved
                // since bind. It is used to write the item back into contactObjectTemp.
                int position = holder.getPosition();
                ContactObject CTitem   = (ContactObject)view.getTag();
                String contactID = CTitem.contactID;
                String contactName = CTitem.contactName;
                String contactNumber = CTitem.contactNumber;
                String contactType = CTitem.contactType;
                String contactImage = CTitem.contactImage;
                String contactGroupID = CTitem.contactGroupID;
                boolean contactSelect = CTitem.contactSelect;

                // Deselecting clears the radio button and the flag, and removes every shared
                // selection entry whose contactID matches ignoring case.
                if (contactSelect) {
                    holder.rbSelectMember.setChecked(false);
                    for (int i=0; i< BaseActivityChat.createGroupObject.size(); i++){
                        if(BaseActivityChat.createGroupObject.get(i).contactID.equalsIgnoreCase(contactID))
                            BaseActivityChat.createGroupObject.remove(i);
                    }

                    CTitem.contactSelect = false;

                }else{
                    // Selecting is allowed only while fewer than five are chosen. With 4 selected,
                    // a tap adds the fifth. With 5 selected, only the toast appears, and both the
                    // flag and the radio button stay unchanged.
                    if(BaseActivityChat.createGroupObject.size() < 5){
                        holder.rbSelectMember.setChecked(true);
                        BaseActivityChat.createGroupObject.add(new CreateGroupObject(contactID, contactName, contactType, contactNumber, contactImage, contactGroupID));
                        CTitem.contactSelect = true;
                    }else{
                        Toast.makeText(BaseActivityChat.getActiveContext(), "You cannot select more than 5 people", Toast.LENGTH_SHORT).show();
                    }
                }

                // Stores the updated object at the clicked position so later binds show the new
                // flag.
                contactObjectTemp.set(position, CTitem);
                // The create-group adapter and the selected-list adapter on BaseActivityChat must
                // both be assigned before any row is tapped, because the listener calls them
                // directly.
                BaseActivityChat.createGroupIAdapter.notifyDataSetChanged();
                BaseActivityChat.forwardMessageSelectedIAdapter.notifyDataSetChanged();
                ForwardMessageActivity.selectedListViewChanged();

            }
        });

    }

    @Override
    public int getItemCount() {
        return contactObjectTemp.size();
    }


    /**
     * Looks up the row's child views once per inflated layout, so binding only sets values on
     * them.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlSelectMember;
        private ImageView contactImage;
        private TextView contactName, contactNumber;
        private RadioButton rbSelectMember;
        private FrameLayout frmContact;

        private ViewHolder(View itemView) {
            super(itemView);

            contactImage = (ImageView) itemView.findViewById(R.id.imgProfilePic);
            contactName = (TextView) itemView.findViewById(R.id.tvProfileName);
            contactNumber = (TextView) itemView.findViewById(R.id.tvPhoneNo);
            frmContact = (FrameLayout) itemView.findViewById(R.id.frmContact);
            rlSelectMember = (RelativeLayout)itemView.findViewById(R.id.rlSelectMember);
            rbSelectMember = (RadioButton)itemView.findViewById(R.id.rbSelectMember);
        }
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // The fast-scroll bubble shows the first character of the name; an empty name shows an
        // empty bubble. contactName must be non-null.
        String name = contactObjectTemp.get(pos).contactName;
        return name.isEmpty() ? "" : Character.toString(name.charAt(0));
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row. Later clicks write
     * selection flags into this new list.
     */
    public void notifyAdapter(ArrayList<ContactObject> temp) {
        contactObjectTemp = temp;
        notifyDataSetChanged();
    }
}
