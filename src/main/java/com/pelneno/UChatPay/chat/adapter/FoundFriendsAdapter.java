/*
 * Lists friends that were found, one row per ContactObject. Each row shows the name, the
 * contactNumber text followed by " away", and an avatar. Clicks on a row go to an ItemListener
 * registered through setClickListener, together with the row's adapter position and the activity
 * given to the constructor. updateItem replaces the list and redraws it.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of found friends
 */
public class FoundFriendsAdapter extends RecyclerView.Adapter<FoundFriendsAdapter.ViewHolder> {

    /**
     * Rows are drawn from this list; updateItem replaces the reference rather than copying it.
     */
    private List<ContactObject> mItems;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private ItemListener mListener;
    /**
     * Used as the Glide context and passed on to the listener on each click.
     */
    private Activity mActivity;

    /**
     * Create new instance of FoundFriendsAdapter
     */
    public FoundFriendsAdapter(ArrayList<ContactObject> items,Activity mActivity) {
        mItems = items;
        this.mActivity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new ViewHolder(inflater.inflate(
                R.layout.shaked_friends_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mItems.get(position));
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
        /**
         * The item this holder last bound, set by setData.
         */
        ContactObject item;
        TextView userName;
        TextView distance;
        CircleImageView profile_pic;

        ViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.friends_nearby_display_name);
            distance = itemView.findViewById(R.id.friend_nearby_distance);
            profile_pic = itemView.findViewById(R.id.friend_nearby_icon);
            // The whole row is clickable, and the holder itself handles the click.
            itemView.setOnClickListener(this);
        }

        void setData(ContactObject item) {
            this.item = item;

            userName.setText(item.contactName);

            // Appends " away" to whatever contactNumber holds; for example, "2 km" is shown as "2
            // km away".
            distance.setText(item.contactNumber + " away");

            // Cancels any pending Glide or Picasso load on this recycled view, so an older request
            // cannot draw into the row after it is rebound.
            Glide.with(mActivity).clear(profile_pic);
            Picasso.get().cancelRequest(profile_pic);

            try {
                // A non-null contactImage passes this test only when it is non-empty, and then
                // Glide loads it. A null value enters the branch but loads the placeholder. An
                // empty string falls to the else branch, which also loads the placeholder.
                if (item.contactImage == null || !item.contactImage.toString().equals("")) {
                    if(item.contactImage!=null)
                        Glide.with(mActivity).load(item.contactImage).into(profile_pic);
                    else
                        Picasso.get().load(R.drawable.contactnew)
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(profile_pic);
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
            if (mListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
                // removed, and that value is passed on as it is.
                mListener.onClick(view, getAdapterPosition(), mActivity);
            }
        }
    }

    /**
     * Listener for click event
     */
    public interface ItemListener {
        /**
         * Receives the clicked row view, its adapter position and the activity held by the
         * adapter.
         */
        void onClick(View v, int position, Activity activity);
    }
    /**
     * Register listener
     */
    public void setClickListener(ItemListener itemListener) {
        // Replaces any earlier listener; passing null turns click delivery off.
        mListener = itemListener;
    }
}
