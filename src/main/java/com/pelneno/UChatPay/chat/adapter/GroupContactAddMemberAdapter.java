/*
 * Shows the contacts that can be picked for a group, highlights the current search term in each
 * row, and mirrors each contact's contactSelect flag in a radio button. A row tap first calls
 * BaseActivityChat.checkUserBlockUnblock, then toggles the flag. It adds a copy of the contact to,
 * or removes it from, the static BaseActivityChat.selectedGroupMember list and writes the card
 * back into this adapter's list. It then refreshes the two adapters held statically on
 * BaseActivityChat and calls ViewDetailsMultipleUser.selectedListViewChanged(). notifyAdapter and
 * updateData replace the list wholesale.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ViewDetailsMultipleUser;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupContactAddMemberAdapter extends RecyclerView.Adapter<GroupContactAddMemberAdapter.ViewHolder> {



    /**
     * An empty term means no highlighting; only updateData changes it, so notifyAdapter keeps
     * whatever term was last set.
     */
    public String searchString = "";
    /**
     * The rows shown; the click handler writes toggled cards back into it by holder position.
     */
    ArrayList<ContactObject> addContactObjectGroup;

    public GroupContactAddMemberAdapter(ArrayList<ContactObject> addContactObjectGroup){
        this.addContactObjectGroup = addContactObjectGroup;
    }


    @NonNull
    @Override
    public GroupContactAddMemberAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_create_group_i, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull GroupContactAddMemberAdapter.ViewHolder holder, int position) {

        final ContactObject card = getItem(position);
        final String id = card.contactID;
        final String name = card.contactName;
        final String type = card.contactType;
        final String number = card.contactNumber;
        final String image = card.contactImage;
        final boolean selected = card.contactSelect;

        holder.contactName.setText(name);
        // The second text line shows the contact ID, not contactNumber.
        holder.contactNumber.setText(id);

        holder.uchatIdLabel.setVisibility(View.VISIBLE);

        // Both calls overwrite the text set just above, with the match coloured when the term is
        // found.
        getHighlightedText(name, searchString, holder.contactName, holder.itemView.getContext());
        getHighlightedText(id, searchString, holder.contactNumber, holder.itemView.getContext());


        // A non-empty contactImage is decoded as Base64 bytes and loaded by Glide through the
        // active activity context. An empty one falls back to the bundled contactnew drawable,
        // loaded by Picasso from cache only (NetworkPolicy.OFFLINE).
        try {
            if (!image.equals("")) {
                try {
                    byte[] imageAsBytes = Base64.decode(image, Base64.DEFAULT);
                    Glide.with(BaseActivityChat.getActiveContext()).load(imageAsBytes).into(holder.contactImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Picasso.get().load(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE).into(holder.contactImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both states are set explicitly because recycled holders keep the check state of the row
        // they last showed.
        if (selected) {
            holder.rbSelectMember.setChecked(true);
        } else {
            holder.rbSelectMember.setChecked(false);
        }

        // The bound card travels as the tag, so the click handler acts on the object for this row
        // at click time.
        holder.frmContact.setTag(card);
        holder.frmContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                // Position of the holder when tapped; used to write the updated card back into the
                // list.
                int pos = holder.getPosition();
                ContactObject card = (ContactObject) v.getTag();
                final String id = card.contactID;
                final String name = card.contactName;
                final String number = card.contactNumber;
                final String type = card.contactType;
                final String image = card.contactImage;
                final String groupID = card.contactGroupID;
                final boolean selected = card.contactSelect;

                // The toggle runs only when this check returns true; otherwise the tap does
                // nothing.
                boolean test = BaseActivityChat.checkUserBlockUnblock(id, BaseActivityChat.getActiveContext(), BaseActivityChat.privateFriends);

                if (test) {
                    if (selected) {

                        holder.rbSelectMember.setChecked(false);

                        // IDs are compared case-insensitively against the selected list.
                        for (int i = 0; i < BaseActivityChat.selectedGroupMember.size(); i++) {
                            if (BaseActivityChat.selectedGroupMember.get(i).contactID.equalsIgnoreCase(id)) {
                                BaseActivityChat.selectedGroupMember.remove(i);
                            }
                        }
                        card.contactSelect = false;

                    } else {

                        holder.rbSelectMember.setChecked(true);
                        // A new ContactObject with the select flag true is appended, so the
                        // selected list holds its own object rather than this row's card.
                        BaseActivityChat.selectedGroupMember.add(new ContactObject(id, name, type, number, image, groupID, true));

                        card.contactSelect = true;
                    }
                    // Stores the flipped contactSelect flag back at the tapped position.
                    GroupContactAddMemberAdapter.this.addContactObjectGroup.set(pos, card);
                    // Redraws the adapter and the selected-member strip through the instances held
                    // statically on BaseActivityChat, then lets ViewDetailsMultipleUser react.
                    BaseActivityChat.groupContactAddMemberAdapter.notifyDataSetChanged();
                    BaseActivityChat.groupSelectedMemberToAddAdapter.notifyDataSetChanged();

                    ViewDetailsMultipleUser.selectedListViewChanged();

                }

            }

        });

    }


    @Override
    public int getItemCount() {
        return addContactObjectGroup.size();
    }


    public ContactObject getItem(int position) {
        return addContactObjectGroup.get(position);
    }

    /**
     * Replaces the list but leaves searchString as it was.
     */
    public void notifyAdapter(ArrayList<ContactObject> leaks) {
        this.addContactObjectGroup = leaks;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and the highlight term together, then redraws every row.
     */
    public void updateData(ArrayList<ContactObject> allContactsLists, String searchString) {
        this.addContactObjectGroup = allContactsLists;
        this.searchString = searchString;
        notifyDataSetChanged();

    }

    /**
     * Caches the views of adapter_create_group_i so binding does not repeat findViewById.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView contactImage;
        private TextView contactName;
        private TextView contactNumber;
        private FrameLayout frmContact;
        private RelativeLayout rlSelectMember;
        private RadioButton rbSelectMember;
        private TextView uchatIdLabel;


        private ViewHolder(View view) {
            super(view);
            contactImage = view.findViewById(R.id.contactImage);
            contactName = view.findViewById(R.id.contactName);
            contactNumber = view.findViewById(R.id.contactNumber);
            frmContact = view.findViewById(R.id.frmContact);

            rlSelectMember = view.findViewById(R.id.rlSelectMember);
            rbSelectMember = view.findViewById(R.id.rbSelectMember);
            uchatIdLabel = view.findViewById(R.id.uchatIdLabel);



        }


    }

    /**
     * Colours the first case-insensitive match of textToHighlight inside text. For text "Alice"
     * and term "li", i = 1 and t = 3, so "li" is coloured. When the term is missing, i becomes 0.
     * For text "Bob" and term "xyzabc", t = min(6, 3) = 3, but the contains check fails, so plain
     * text is set. An empty term gives a zero-length span and also plain text.
     */
    private void getHighlightedText(String text, String textToHighlight, TextView tvP, Context context) {

        int i = text.toLowerCase().indexOf(textToHighlight.toLowerCase());
        if (i == -1) {
            i = 0;
        }
        // Span end is clamped to the text length
        int t = Math.min(i + textToHighlight.length(), text.length());
        if (i != -1) {

            Spannable spanText = Spannable.Factory.getInstance().newSpannable(text);
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.highligthText)), i, t, 0);

            if (!textToHighlight.equals("")) {
                if (text.toLowerCase().contains(textToHighlight.toLowerCase())) {
                    tvP.setText(spanText);
                } else {
                    tvP.setText(text);
                }
            } else {
                tvP.setText(text);
            }

        } else {
            tvP.setText(text);
        }
    }


}
