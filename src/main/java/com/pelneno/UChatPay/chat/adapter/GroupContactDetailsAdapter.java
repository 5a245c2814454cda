/*
 * Lists the members of a group in an ArrayAdapter backed by its own contactObjects list instead of
 * ArrayAdapter's internal storage. Each row shows the name and the username looked up in
 * BaseActivityChat.dBContact. When contactSelect is true, the row also shows an "Admin" label and
 * a marker image. The avatar for the signed-in user comes from the local profile picture file; if
 * that file is missing, a ProfileNew.CheckImage task is started. Other members use a Base64 image
 * stored in dBContact, or the default contactnew drawable.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ProfileNew;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class GroupContactDetailsAdapter extends ArrayAdapter<ContactObject> {
	/**
	 * These view fields are reassigned on every getView call, so they always point at the row
	 * bound last.
	 */
	private CircleImageView contactImage;
	private TextView contactName;
	private TextView contactNumber;
	private ArrayList<ContactObject> contactObjects;
	private TextView inviteMessage;
	private ImageView iv_round;


	/**
	 * Appends to the backing list and also to ArrayAdapter's own storage. The super call also
	 * triggers ArrayAdapter's change notification by default.
	 */
	@Override
	public void add(ContactObject object) {
		contactObjects.add(object);
		super.add(object);
	}

	/**
	 * ArrayAdapter is created without items; getCount and getItem read only the list passed here.
	 */
	public GroupContactDetailsAdapter(Context context, int textViewResourceId, ArrayList<ContactObject> contactObjects) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given and inflates contactadapter only otherwise.
		View row = convertView;
		if (row == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = layoutInflater.inflate(R.layout.contactadapter, parent, false);
		}
		contactImage = row.findViewById(R.id.contactImage);
		iv_round = row.findViewById(R.id.iv_round);
		contactName = row.findViewById(R.id.contactName);
		contactNumber = row.findViewById(R.id.contactNumber);
		inviteMessage = row.findViewById(R.id.inviteMessage);

		ContactObject contact = getItem(position);
		final String id = contact.contactID;
		final String name = contact.contactName;
		final String type = contact.contactType;
		final String number = contact.contactNumber;
		final String image = contact.contactImage;
		// Here contactSelect marks the member as a group admin.
		boolean status = contact.contactSelect;

		contactName.setText(name);

		// The username is read from the contact database by contact ID and shown in place of the
		// phone number.
		String username = BaseActivityChat.dBContact.getKeyValue(id, "username");

		contactNumber.setText(username);

		if (status) {
			inviteMessage.setVisibility(View.VISIBLE);
			inviteMessage.setText("Admin");
			iv_round.setVisibility(View.VISIBLE);
		}  else {
			inviteMessage.setVisibility(View.GONE);
			iv_round.setVisibility(View.GONE);
		}

		String imgPath = "";
		// For the signed-in user, a missing profile file starts CheckImage with the user ID, the
		// download URL and "target_id".
		if (id.equals(BaseActivityChat.userID)) {
			File file = BaseActivityChat.getProfilePicture(id);
			if (!file.exists()) {
				ProfileNew.CheckImage CheckImage = new ProfileNew.CheckImage();
				CheckImage.execute(BaseActivityChat.userID, BaseActivityChat.urlDownloadProfileAll, "target_id");
			} else {
				Uri imageUri = Uri.fromFile(new File(file.toURI()));
				Picasso.get().load(imageUri).memoryPolicy(MemoryPolicy.NO_CACHE).into(contactImage);
			}
		}

		try {
			// If the lookup throws, imgPath stays "" and the default drawable is used below.
			imgPath = BaseActivityChat.dBContact.getImage(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Use Picasso / Glide ********************************************************************

		Glide.with(getContext()).clear(contactImage);
		Picasso.get().cancelRequest(contactImage);

		// The signed-in user's avatar loads from the file with NO_CACHE, so a replaced file is
		// re-read; nothing is loaded while the file is still missing.
		if (id.equals(BaseActivityChat.userID)) {
			File file = BaseActivityChat.getProfilePicture(id);
			if (file.exists()) {
				Uri imageUri = Uri.fromFile(new File(file.toURI()));
				Picasso.get().load(imageUri).memoryPolicy(MemoryPolicy.NO_CACHE).into(contactImage);
			}

		} else {
			// The stored image is Base64; an empty value falls back to the bundled contactnew
			// drawable.
			if (!imgPath.equals("")) {
				try {
					byte[] imageAsBytes = Base64.decode(imgPath, Base64.DEFAULT);
					Glide.with(getContext()).load(imageAsBytes).into(contactImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Picasso.get().load(R.drawable.contactnew).into(contactImage);
			}
		}

		// Use Picasso / Glide ********************************************************************

		return row;
	}

	/**
	 * Returns true only for the empty string.
	 */
	private boolean isValid(String value) {
		if (value.equals("")) {
			return true;
		} else {
			return false;
		}
	}



	/**
	 * Swaps in a new backing list and redraws.
	 */
	public void notifyAdapter(ArrayList<ContactObject> flightLeaks) {
		this.contactObjects = flightLeaks;
		notifyDataSetChanged();
	}


}
