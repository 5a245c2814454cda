/*
 * Shows the picked members of a group, fed by BaseActivityChat.createGroupObject. A tap removes
 * the member at once, with no confirmation or minimum count. The contact is then marked unselected
 * in BaseActivityChat.contactObjectMain and, when it is found there, in
 * BaseActivityChat.contactObjectTemp. Next, the picker adapter is handed the filtered list, this
 * adapter refreshes and CreateGroupI.selectedListViewChanged runs. An optional OnSelectedItemClose
 * listener is then told which contact was closed.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.CreateGroupI;
import com.pelneno.UChatPay.chat.others.OnSelectedItemClose;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class CreateGroupSelectedIAdapter extends RecyclerView.Adapter<CreateGroupSelectedIAdapter.ViewHolder>
{
    /**
     * Stays null until setOnSelectedItemClose is called; while null, removals notify nobody.
     */
    public OnSelectedItemClose onSelectedItemClose = null;


    public CreateGroupSelectedIAdapter()
    {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView = inflater.inflate(R.layout.adapter_create_group_selected_i, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    public CreateGroupObject getItem(int position)
    {
        return BaseActivityChat.createGroupObject.get(position);
    }

    public void setOnSelectedItemClose(OnSelectedItemClose onSelectedItemClose)
    {
        this.onSelectedItemClose = onSelectedItemClose;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // The count and the items both come from the shared createGroupObject list, so a change
        // there made elsewhere shows after the next refresh.
        final CreateGroupObject createGroupObject = getItem(position);

        final String contactID = createGroupObject.contactID;
        final String contactName = createGroupObject.contactName;
        final String contactType = createGroupObject.contactType;
        final String contactNumber = createGroupObject.contactNumber;
        final String contactImage = createGroupObject.contactImage;

        holder.contactName.setText(contactName);

        try
        {
            // A non-empty string is Base64 image bytes for Glide; an empty one gives the bundled
            // contactnew drawable, loaded offline.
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


        holder.frmContact.setTag(createGroupObject);
        holder.frmContact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BaseActivityChat.singleClickOnly(view);
                // Position at tap time, used as the index removed from createGroupObject.
                int holderPosition = holder.getPosition();


                // remove the member from the group and mark its contact as unselected
                CreateGroupObject createGroupObjectTemp = (CreateGroupObject) view.getTag();
                ContactObject contactObject = new ContactObject(createGroupObjectTemp.contactID, createGroupObjectTemp.contactName, createGroupObjectTemp.contactType, createGroupObjectTemp.contactNumber, createGroupObjectTemp.contactImage, createGroupObjectTemp.contactGroupId,false);

                BaseActivityChat.createGroupObject.remove(holderPosition);


                // Scans all of contactObjectMain for the member's ID; when several match, the last
                // matching index is used.
                int posMain = 0;
                for (int i = 0; i < BaseActivityChat.contactObjectMain.size(); i++)
                {
                    if (BaseActivityChat.contactObjectMain.get(i).contactID.equals(createGroupObjectTemp.contactID))
                    {
                        posMain = i;
                    }
                }


                // Starts at -1 because the filtered list may not hold this contact; in that case
                // the write-back and the callback below are skipped.
                int posTemp = -1;
                for (int i = 0; i < BaseActivityChat.contactObjectTemp.size(); i++)
                {
                    if (BaseActivityChat.contactObjectTemp.get(i).contactID.equals(createGroupObjectTemp.contactID))
                    {
                        posTemp = i;
                    }
                }


                BaseActivityChat.contactObjectMain.set(posMain, contactObject);
                if (posTemp!=-1)
                {
                    BaseActivityChat.contactObjectTemp.set(posTemp, contactObject);
                }

                // The picker adapter gets the same contactObjectTemp list, so its rows redraw with
                // contactSelect false for this contact.
                BaseActivityChat.createGroupIAdapter.notifyAdapter(BaseActivityChat.contactObjectTemp);
                BaseActivityChat.createGroupSelectedIAdapter.notifyDataSetChanged();
                CreateGroupI.selectedListViewChanged();


                // The listener gets the ContactObject just stored at posTemp, whose contactSelect
                // is false.
                if (posTemp != -1 && onSelectedItemClose != null)
                {
                    onSelectedItemClose.OnSelectedItemCloseClick(BaseActivityChat.contactObjectTemp.get(posTemp));
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return BaseActivityChat.createGroupObject.size();
    }

    /**
     * Holds the picture, the name and the tappable frame of one row, looked up once per inflated
     * row.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder
    {

        private CircleImageView contactImage;
        private TextView contactName;
        private FrameLayout frmContact;


        private ViewHolder(View itemView)
        {
            super(itemView);

            contactImage = itemView.findViewById(R.id.contactImage);
            contactName = itemView.findViewById(R.id.contactName);
            frmContact = itemView.findViewById(R.id.frmContact);
        }
    }
}
