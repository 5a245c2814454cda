/*
 * Shows the members already picked for a new group, reading directly from the shared
 * BaseActivityChat.createGroupObject list for both the count and the items. Tapping a member opens
 * a confirmation dialog, but only while more than two members remain. On Yes, the member is
 * removed and its entry in BaseActivityChat.contactObjectMain is replaced with an unselected
 * ContactObject. This adapter is then refreshed and CreateGroup.changeCount is called. With two or
 * fewer members, a toast refuses the removal.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.CreateGroup;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class CreateGroupNewAdapter extends RecyclerView.Adapter<CreateGroupNewAdapter.ViewHolder>
{
    /**
     * Keeps no list of its own; every row comes from BaseActivityChat.createGroupObject.
     */
    public CreateGroupNewAdapter()
    {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView = inflater.inflate(R.layout.adapter_create_group_new, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    public CreateGroupObject getItem(int position)
    {
        return BaseActivityChat.createGroupObject.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        final CreateGroupObject createGroupObject = getItem(position);

        final String contactID = createGroupObject.contactID;
        final String contactName = createGroupObject.contactName;
        final String contactType = createGroupObject.contactType;
        final String contactNumber = createGroupObject.contactNumber;
        final String contactImage = createGroupObject.contactImage;

        holder.contactName.setText(contactName);

        try
        {
            // Same image rule as the picker rows: a non-empty string is Base64 image bytes for
            // Glide, and an empty one gives the bundled contactnew drawable, loaded offline.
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



        // The Yes handler reads the member back from this tag.
        holder.frmContact.setTag(createGroupObject);
        holder.frmContact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                BaseActivityChat.singleClickOnly(view);

                // Removal is offered only while the size is above 2. At 3 members one can be
                // removed; at 2 the toast is shown instead.
                if (BaseActivityChat.createGroupObject.size()>2)
                {
                    // Position taken at tap time; the Yes handler removes at this index after the
                    // dialog closes.
                    final int holderPosition = holder.getPosition();

                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                    builder.setCancelable(true);
                    builder.setMessage("Are you sure you want to remove " + BaseActivityChat.createGroupObject.get(holderPosition).contactName + " ?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                            // Rebuilds the member as a ContactObject with contactSelect false, so
                            // the main contact list shows it as not picked.
                            CreateGroupObject createGroupObjectTemp = (CreateGroupObject) view.getTag();
                            ContactObject contactObject = new ContactObject(createGroupObjectTemp.contactID, createGroupObjectTemp.contactName, createGroupObjectTemp.contactType, createGroupObjectTemp.contactNumber, createGroupObjectTemp.contactImage, createGroupObjectTemp.contactGroupId,false);

                            BaseActivityChat.createGroupObject.remove(holderPosition);

                            // Scans all of contactObjectMain for the member's ID; when several
                            // match, the last matching index is the one used.
                            int posMain = 0;
                            for (int i = 0; i < BaseActivityChat.contactObjectMain.size(); i++)
                            {
                                if (BaseActivityChat.contactObjectMain.get(i).contactID.equals(createGroupObjectTemp.contactID))
                                {
                                    posMain = i;
                                }
                            }
                            BaseActivityChat.contactObjectMain.set(posMain, contactObject);

                            // Only this adapter is refreshed here; CreateGroup.changeCount is
                            // called afterwards.
                            BaseActivityChat.createGroupNewAdapter.notifyDataSetChanged();
                            CreateGroup.changeCount();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                else
                {
                    Toast.makeText(BaseActivityChat.getActiveContext(),"Group must contain at least 2 members",Toast.LENGTH_SHORT).show();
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
     * Holds the picture, the name and the tappable frame of one member row, looked up once per
     * inflated row.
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
