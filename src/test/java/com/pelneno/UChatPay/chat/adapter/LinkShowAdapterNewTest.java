package com.pelneno.UChatPay.chat.adapter;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.MediaDetailsActivityChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A chat's shared links: a tap hands the link to the app that opens it. */
@RunWith(RobolectricTestRunner.class)
public class LinkShowAdapterNewTest {

    @Test
    public void aLinkThatNoInstalledAppOpensLeavesTheListShowing() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(screen.getApplication()).checkActivities(true); // as on a phone: only installed apps take an intent, and none here takes mailto
        ArrayList<MediaDetailsActivityChat.LinkModel> links = new ArrayList<>();
        links.add(new MediaDetailsActivityChat.LinkModel("m1", "boblim", "mailto:bob@example.com", false));
        LinkShowAdapterNew adapter = new LinkShowAdapterNew(screen, links);
        LinkShowAdapterNew.MyViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(row, 0);

        row.itemView.findViewById(R.id.itemViewmain).performClick();
        row.itemView.findViewById(R.id.tv).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
