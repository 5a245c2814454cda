/*
 * Binds the contacts that can be picked for a new group into RecyclerView rows, each showing a
 * name, the contact ID, a picture and a radio button for whether the contact is picked. A row tap
 * toggles the contact in the shared BaseActivityChat.createGroupObject list and flips the
 * contact's contactSelect flag. It then refreshes the two adapter instances held in
 * BaseActivityChat and calls CreateGroupI.selectedListViewChanged. The shown list is swapped in
 * through notifyAdapter or updateData; updateData also sets the search text whose first match in
 * each name is coloured. The adapter also gives the fast-scroll bubble the first letter of a name.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.CreateGroupI;
import com.pelneno.UChatPay.chat.sectionIndexer.RecyclerViewFastScroller;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CreateGroupIAdapter extends RecyclerView.Adapter<CreateGroupIAdapter.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter
{
    /**
     * Rows shown, in order; replaced by reference in notifyAdapter and updateData, and written
     * back to by each accepted tap.
     */
    ArrayList<ContactObject> contactObjectTemp;


    public CreateGroupIAdapter(ArrayList<ContactObject> contactObjectTemp)
    {
        this.contactObjectTemp = contactObjectTemp;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView = inflater.inflate(R.layout.adapter_create_group_i, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    public ContactObject getItem(int position)
    {
        return contactObjectTemp.get(position);
    }

    /**
     * Text whose first case-insensitive match in each contact name is coloured during binding;
     * with the empty default, names are shown plain.
     */
    public String searchString = "";

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        final ContactObject contactObject = getItem(position);

        final String contactID = contactObject.contactID;
        final String contactName = contactObject.contactName;
        final String contactType = contactObject.contactType;
        final String contactNumber = contactObject.contactNumber;
        final String contactImage = contactObject.contactImage;
        final boolean contactSelect = contactObject.contactSelect;

        holder.contactName.setText(contactName);
        // The second text line shows contactID, not contactNumber.
        holder.contactNumber.setText(contactID);
        holder.uchatIdLabel.setVisibility(View.VISIBLE);

        // Runs after the plain setText above and replaces it, with a coloured span when
        // searchString is found in the name.
        getHighlightedText(contactName, searchString, holder.contactName, holder.itemView.getContext());

        // The outer catch also covers a null contactImage, whose equals call throws, so the row
        // keeps its text and only the picture step is skipped.
        try
        {
            // A non-empty contactImage is decoded from Base64 into bytes for Glide; an empty one
            // falls back to the bundled contactnew drawable, loaded with an offline network
            // policy.
            if (!contactImage.equals(""))
            {
                try
                {
                    byte[] decodedString = Base64.decode(contactImage, Base64.DEFAULT);
                    Glide.with(BaseActivityChat.getActiveContext()).load(decodedString).into(holder.contactImage);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Picasso.get()
                        .load(R.drawable.contactnew)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(holder.contactImage);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // Both states are set explicitly because rows are recycled, so the button must match this
        // contact's flag and not one bound earlier.
        if (contactSelect)
        {
            holder.rbSelectMember.setChecked(true);
        }
        else
        {
            holder.rbSelectMember.setChecked(false);
        }

        // The click handler reads the contact back from this tag, which is reset on every bind, so
        // it gets the contact currently shown in the row.
        holder.frmContact.setTag(contactObject);
        holder.frmContact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BaseActivityChat.singleClickOnly(view);

                // Position at tap time; it is the index where the updated contact is written back
                // into this adapter's list.
                int holderPosition = holder.getPosition();
                ContactObject contactObjectTemp = (ContactObject) view.getTag();
                String contactID = contactObjectTemp.contactID;
                String contactName = contactObjectTemp.contactName;
                String contactNumber = contactObjectTemp.contactNumber;
                String contactType = contactObjectTemp.contactType;
                String contactImage = contactObjectTemp.contactImage;
                String contactGroupID = contactObjectTemp.contactGroupID;
                boolean contactSelect = contactObjectTemp.contactSelect;

                // The toggle happens only when checkUserBlockUnblock returns true; otherwise the
                // tap changes nothing.
                if (BaseActivityChat.checkUserBlockUnblock(contactID, BaseActivityChat.getActiveContext(), BaseActivityChat.privateFriends))
                {
                    if (contactSelect)
                    {
                        holder.rbSelectMember.setChecked(false);

                        // Removes every member whose contactID matches ignoring case; i--
                        // re-checks the index the next element shifted into. Example: IDs [a, b,
                        // b] and contact b: index 1 is removed, i drops to 0 and then returns to
                        // 1, where the second b is also removed, leaving [a].
                        for (int i = 0; i < BaseActivityChat.createGroupObject.size(); i++)
                        {
                            if (BaseActivityChat.createGroupObject.get(i).contactID.equalsIgnoreCase(contactID))
                            {
                                BaseActivityChat.createGroupObject.remove(i);
                                i--;
                            }
                        }
                        contactObjectTemp.contactSelect = false;
                    }
                    else
                    {
                        holder.rbSelectMember.setChecked(true);
                        // Appends a member built from the tapped contact; setting contactSelect
                        // afterwards makes the next tap on this row take the removal branch.
                        BaseActivityChat.createGroupObject.add(new CreateGroupObject(contactID, contactName, contactType, contactNumber, contactImage, contactGroupID));
                        contactObjectTemp.contactSelect = true;

                    }

                    // Stores the mutated contact at its position, then refreshes both adapter
                    // instances held in BaseActivityChat so the full list and the selected list
                    // show the change.
                    CreateGroupIAdapter.this.contactObjectTemp.set(holderPosition, contactObjectTemp);
                    BaseActivityChat.createGroupIAdapter.notifyDataSetChanged();
                    BaseActivityChat.createGroupSelectedIAdapter.notifyDataSetChanged();

                    CreateGroupI.selectedListViewChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return contactObjectTemp.size();
    }

    /**
     * Returns the first character unchanged in case; for example, "anna" gives "a".
     */
    @Override
    public String getTextToShowInBubble(final int pos)
    {
        // Used for the fast-scroll bubble. An empty contactName shows an empty bubble.
        String name = contactObjectTemp.get(pos).contactName;
        return name.isEmpty() ? "" : Character.toString(name.charAt(0));
    }

    /**
     * Replaces the list reference and redraws every row; searchString keeps its previous value.
     */
    public void notifyAdapter(ArrayList<ContactObject>contactObjectTemp)
    {
        this.contactObjectTemp = contactObjectTemp;
        notifyDataSetChanged();
    }

    /**
     * Sets the list and the search text before a single full refresh, so the highlights are worked
     * out against the new list.
     */
    public void updateData(ArrayList<ContactObject> mList,String searStr)
    {
        this.contactObjectTemp = mList;
        this.searchString = searStr;
        notifyDataSetChanged();
    }

    /**
     * Finds the match with toLowerCase on both strings. If there is no match, startPos becomes 0,
     * but the contains check below then fails and plain text is shown. Example: name "John Doe"
     * and search "doe" give startPos 5 and endPos min(8, 8) = 8, which colours "Doe".
     */
    private void getHighlightedText(String textofContact,String searchText,TextView tv, Context context) {
        int startPos = textofContact.toLowerCase().indexOf(searchText.toLowerCase());
        if (startPos==-1){
            startPos = 0;
        }
        // The min keeps endPos inside the name when startPos was reset to 0 and the search text is
        // longer than the name, so setSpan gets a valid range.
        int endPos = Math.min(startPos + searchText.length(), textofContact.length());
        if (startPos != -1)
        {
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(textofContact);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.highligthText)),startPos,endPos,0);
            // With an empty search the span built above covers no characters, and plain text is
            // set instead.
            if (searchText.equals("")){
                tv.setText(textofContact);
            }else {
                if (textofContact.toLowerCase().contains(searchText.toLowerCase())){
                    tv.setText(spannable);
                }else {
                    tv.setText(textofContact);
                }
            }
        }
        else
            tv.setText(textofContact);
    }
    /**
     * Holds the row's views, looked up once when the row is inflated, so binding makes no
     * findViewById calls.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder
    {

        private CircleImageView contactImage;
        private TextView contactName;
        private TextView contactNumber,uchatIdLabel;
        private RelativeLayout rlSelectMember;
        private RadioButton rbSelectMember;
        private FrameLayout frmContact;


        private ViewHolder(View itemView)
        {
            super(itemView);


            contactImage = itemView.findViewById(R.id.contactImage);
            contactName = itemView.findViewById(R.id.contactName);
            contactNumber = itemView.findViewById(R.id.contactNumber);
            frmContact = itemView.findViewById(R.id.frmContact);
            rlSelectMember = itemView.findViewById(R.id.rlSelectMember);
            rbSelectMember = itemView.findViewById(R.id.rbSelectMember);
            uchatIdLabel = itemView.findViewById(R.id.uchatIdLabel);


        }
    }


}
