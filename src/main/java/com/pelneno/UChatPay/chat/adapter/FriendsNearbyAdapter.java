/*
 * Lists nearby friends, each row showing a name, the contactNumber text followed by " away", and
 * an avatar decoded from Base64 text. Only the rlCheckFriend area responds to taps. Each bind
 * hands the adapter's activity to the holder, and a tap passes the position, that activity and the
 * row's context to the registered ItemListener. updateItem replaces the list and redraws it.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of nearby friends
 */
public class FriendsNearbyAdapter extends RecyclerView.Adapter<FriendsNearbyAdapter.ViewHolder> {

    /**
     * Rows are drawn from this list; updateItem replaces the reference rather than copying it.
     */
    private List<ContactObject> mItems;
    private ItemListener mListener;
    /**
     * Passed to each holder at bind time, and from there to the click listener.
     */
    private Activity mActivity;

    /**
     * Create new instance of FriendsNearbyAdapter
     */
    public FriendsNearbyAdapter(ArrayList<ContactObject> items, Activity mActivity) {
        mItems = items;
        this.mActivity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new ViewHolder(inflater.inflate(
                R.layout.friends_nearby_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Passes the activity along with the item, so the holder's click handler has it later.
        holder.setData(mActivity, mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Replace all items with the updated list.
     */
    public void updateItem( List<ContactObject> newItem) {
        // Update current instance items
        mItems = newItem;

        // Notify UI that the whole list
        // needs to be refreshed.
        notifyDataSetChanged();
    }

    /**
     * ViewHolder holds view of individual item
     * of recyclerview.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ContactObject item;
        RelativeLayout rlCheckFriend;
        TextView userName;
        TextView distance;
        CircleImageView profile_pic;
        /**
         * Set on every bind. It is null until the first bind, and a click before then is ignored.
         */
        Activity mActivity;

        ViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.friends_nearby_display_name);
            distance = itemView.findViewById(R.id.friend_nearby_distance);
            profile_pic = itemView.findViewById(R.id.friend_nearby_icon);
            rlCheckFriend = itemView.findViewById(R.id.rlCheckFriend);

            // Only the check area is clickable; taps elsewhere on the row do nothing.
            rlCheckFriend.setOnClickListener(this);
        }

        void setData(Activity mActivity,ContactObject item) {
            this.mActivity = mActivity;
            this.item = item;

            userName.setText(item.contactName);

            // Appends " away" to contactNumber; for example, "300 m" is shown as "300 m away".
            distance.setText(item.contactNumber + " away");

            try {
                // The image is Base64 text decoded to a Bitmap during bind on the main thread. A
                // null or empty contactImage gets the placeholder.
                if (item.contactImage != null && !item.contactImage.toString().equals("")) {
                    Bitmap bitmap = BaseActivityChat.fromBase64ToBitmap(item.contactImage.toString());
                    profile_pic.setImageBitmap(bitmap);


                } else
                    Picasso.get().load(R.drawable.contactnew)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .into(profile_pic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            // A click is forwarded only once the holder has been bound and a listener has been
            // registered.
            if (mActivity!=null &&  mListener != null) {
                mListener.onClick(view, getAdapterPosition(), mActivity, itemView.getContext());
            }
        }
    }

    /**
     * Listener for click event
     */
    public interface ItemListener {
        /**
         * Receives the tapped view, its adapter position, the bound activity and the row view's
         * context.
         */
        void onClick(View v, int position, Activity activity, Context mContext);
    }
    /**
     * Register listener
     */
    public void setClickListener(ItemListener itemListener) {
        // Replaces any earlier listener; passing null turns click delivery off.
        mListener = itemListener;
    }
}
