/*
 * Supplies the pages of a ViewPager shown inside a tutorial dialog, with one page per drawable in
 * list_images. Each page is inflated from the slide layout and shows its image. Its close icon
 * dismisses the owning dialog, and its web label opens a link through the dialog's context. Pages
 * are added to the container when created and removed when destroyed. The pager matches pages to
 * views by identity.
 */
package com.pelneno.UChatPay.chat.activity.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.pelneno.UChatPay.R;

public class SlideAdapter extends PagerAdapter {

	Context context;
	LayoutInflater inflater;
	/**
	 * Dialog that each page's close icon dismisses; its context also starts the link activity.
	 */
	Dialog dialog;

	public SlideAdapter(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	//list of images
	public int[] list_images= {
			R.drawable.tutorial_3
	};

	@Override
	public int getCount() {
		return list_images.length;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// instantiateItem returns the page view itself as the key, so a reference comparison is
		// enough.
		return v== obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.tutorial_slide, container, false);

		ImageView img= view.findViewById(R.id.slideimg);
		TextView txt_uchat_web = view.findViewById(R.id.txt_uchat_web);
		ImageView tutorial_close = view.findViewById(R.id.tutorial_close);

		tutorial_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		// position is always below list_images.length, because getCount returns that length.
		img.setBackgroundResource(list_images[position]);

		txt_uchat_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tries the app-scheme link first. If starting it throws, for example when no
				// activity handles that scheme, the catch opens the plain web address instead.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/examplepage"));
					dialog.getContext().startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
					dialog.getContext().startActivity(intent);
					// fall back to the browser when the app link cannot be opened
					e.printStackTrace();
				}
			}
		});

		container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast assumes the slide layout's root is a LinearLayout; any other root type throws
		// ClassCastException here.
		container.removeView((LinearLayout) object);
	}
}
