/*
 * Fills the shared phone contact list and shows it in a RecyclerView with a fast scroller beside
 * it. The list and its adapter are fields inherited from BaseActivityChat, which
 * InviteFriendActivityChat.contactAddLocal fills, so the contact load and this screen share that
 * state.
 */
package com.pelneno.UChatPay.chat.sectionIndexer;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.InviteFriendActivityChat;
import com.pelneno.UChatPay.chat.adapter.ContactLocalAdapterNew;

/**
 * The phone contacts, sorted by name, in a list with a letter fast scroller.
 */
public class MainActivity extends BaseActivityChat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_indexer_main);
        setActiveContext(this);

        // The adapter must exist before contactAddLocal notifies it.
        contactObjectLocal.clear();
        contactLocalAdapterNew = new ContactLocalAdapterNew();
        InviteFriendActivityChat.contactAddLocal();

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(contactLocalAdapterNew);

        RecyclerViewFastScroller fastScroller = findViewById(R.id.fastscroller);
        // This may run before setViewsToUse: handle and bubble are still null, so the scroll
        // callbacks skip positioning until they exist.
        fastScroller.setRecyclerView(recyclerView);
        // Both ids must exist inside the inflated layout; a missing bubble only disables the
        // letter popup.
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);
    }
}
