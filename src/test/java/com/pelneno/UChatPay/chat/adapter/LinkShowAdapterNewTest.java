package com.pelneno.UChatPay.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.MediaDetailsActivityChat;
import com.pelneno.UChatPay.chat.database.DBChatroom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;

/** A chat's shared links: a tap hands the link to the app that opens it; a long press, or while links are selected any tap, selects it or not. */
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

    @Test
    public void aLongPressOnALinkSelectsIt() {
        RecyclerView links = linksOfAChatWithTwo();
        links.getChildAt(0).findViewById(R.id.itemViewmain).performLongClick();
        assertEquals(1, MediaDetailsActivityChat.linkDelete.size());
        assertEquals(View.VISIBLE, MediaDetailsActivityChat.imgShare.getVisibility()); // share and delete are offered
    }

    @Test
    public void aTapOnALinksTextWhileLinksAreSelectedSelectsItToo() {
        RecyclerView links = linksOfAChatWithTwo();
        links.getChildAt(0).findViewById(R.id.itemViewmain).performLongClick(); // she selects the first link
        shadowOf(Looper.getMainLooper()).idle();
        links.getChildAt(1).findViewById(R.id.tv).performClick(); // and taps the second one's text
        assertEquals(2, MediaDetailsActivityChat.linkDelete.size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // alice's chat with bob holds two messages with a link each; its media screen's links page lists them
    private static RecyclerView linksOfAChatWithTwo() {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        DBChatroom messages = new DBChatroom(RuntimeEnvironment.getApplication());
        for (String link : new String[] {"https://example.com/menu", "https://example.com/map"}) {
            String id = "m-" + System.nanoTime();
            messages.insertRecord("boblim", "boblim", "boblim", id, BaseActivityChat.createBodyMessage("See " + link, BaseActivityChat.messageTypeDownload, "0", "", "", "", id, ""),
                    BaseActivityChat.messageTypeDownload, BaseActivityChat.timeUTC(), "", "2");
        }
        BaseActivityChat.pchatID = "boblim"; // what opening the chat set
        BaseActivityChat.pchatPrivate = BaseActivityChat.privateFriends;
        MediaDetailsActivityChat media = Robolectric.buildActivity(MediaDetailsActivityChat.class).setup().get();
        ((ViewPager) media.findViewById(R.id.container)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : media.getSupportFragmentManager().getFragments()) {
            if (page instanceof MediaDetailsActivityChat.LinkFragment) return page.getView().findViewById(R.id.lv_media_image);
        }
        throw new AssertionError("no links page");
    }
}
