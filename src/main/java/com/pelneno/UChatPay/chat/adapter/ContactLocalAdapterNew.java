/*
 * Shows the shared BaseActivityChat.contactObjectLocal list in a RecyclerView with every row
 * marked Invite, and gives RecyclerViewFastScroller the first letter of each name. The adapter
 * keeps no list of its own, so code that changes contactObjectLocal must also notify this adapter.
 * Tapping a row's frmContact frame copies the contact into the static BaseActivityChat pchat
 * fields and asks for confirmation; YES calls WebSocket.inviteUser with the contact ID and shows a
 * toast.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.sectionIndexer.RecyclerViewFastScroller;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactLocalAdapterNew extends RecyclerView.Adapter<ContactLocalAdapterNew.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {


    /**
     * Nothing to set up; all data is read from BaseActivityChat.contactObjectLocal on demand.
     */
    public ContactLocalAdapterNew() {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contactadapter, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Reads the static list directly, so if the list shrinks before the adapter is notified, an
     * index past its new end throws IndexOutOfBoundsException.
     */
    public ContactObject getItem(int index) {
        return BaseActivityChat.contactObjectLocal.get(index);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        ContactObject contactObjectTemp = getItem(position);

        final String getchatID = contactObjectTemp.contactID;
        String conatctName = contactObjectTemp.contactName;
        String contactTtype = contactObjectTemp.contactType;
        String contactNumber = contactObjectTemp.contactNumber;
        String contactImage = contactObjectTemp.contactImage;

        holder.contactName.setText(conatctName);
        holder.contactNumber.setText(contactNumber);
        // Every local contact gets the Invite label whatever its contactType, unlike
        // ContactAdapterNew, which checks for "Phone".
        holder.inviteMessage.setVisibility(View.VISIBLE);
        holder.inviteMessage.setText("Invite");

        // The contact rides on the tag so the click handler reads the row as currently bound.
        holder.frmContact.setTag(contactObjectTemp);
        holder.frmContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BaseActivityChat.singleClickOnly(view);

                ContactObject objectTemp = (ContactObject) view.getTag();
                String getchatID = objectTemp.contactID;
                String conatctName = objectTemp.contactName;
                String conatctNumber = objectTemp.contactNumber;
                String contactTtype = objectTemp.contactType;
                String contactImage = objectTemp.contactImage;

                // These static fields are filled before the dialog appears, so they hold this
                // contact even when NO is pressed; pchatMessage is cleared and pchatTime is
                // stamped with BaseActivityChat.timeUTC().
                BaseActivityChat.pchatID=getchatID;
                BaseActivityChat.pchatName=conatctName;
                BaseActivityChat.pchatMessage="";
                BaseActivityChat.pchatType=BaseActivityChat.privateFriends;
                BaseActivityChat.pchatNumber=conatctNumber;
                BaseActivityChat.pchatTime=BaseActivityChat.timeUTC();
                BaseActivityChat.pchatImage=contactImage;
                BaseActivityChat.pchatPrivate=BaseActivityChat.privateFriends;

                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                builder.setCancelable(false);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Are you sure you want to send Friend request to " + conatctName + "?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The contact's ID is its number in full international form.
                        WebSocket.inviteUser(getchatID);
                        // The toast follows inviteUser at once and does not wait for any result.
                        Toast.makeText(BaseActivityChat.getActiveContext(),"Invitation message sent successfully.",Toast.LENGTH_SHORT).show();
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();

            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the size of the static list at the moment RecyclerView asks.
        return BaseActivityChat.contactObjectLocal.size();
    }

    @Override
    public String getTextToShowInBubble(int position) {
        // An empty contactName shows an empty bubble.
        String name = BaseActivityChat.contactObjectLocal.get(position).contactName;
        return name.isEmpty() ? "" : Character.toString(name.charAt(0));
    }
    /**
     * Caches the row's views once per holder, so binding only sets values.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView contactImage;
        private TextView contactName;
        private TextView contactNumber;
        private TextView inviteMessage;
        private FrameLayout frmContact;

        private ViewHolder(View itemView) {
            super(itemView);
            contactImage = itemView.findViewById(R.id.contactImage);
            contactName = itemView.findViewById(R.id.contactName);
            contactNumber = itemView.findViewById(R.id.contactNumber);
            inviteMessage = itemView.findViewById(R.id.inviteMessage);
            frmContact = itemView.findViewById(R.id.frmContact);
           }
    }
}
