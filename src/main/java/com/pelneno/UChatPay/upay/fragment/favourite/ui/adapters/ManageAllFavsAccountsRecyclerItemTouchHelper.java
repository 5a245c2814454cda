package com.pelneno.UChatPay.upay.fragment.favourite.ui.adapters;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback for the accounts list inside one favourite group: reports each swiped row, with
 * its direction, its position and the position of the group it belongs to. Rows cannot be moved.
 */
public class ManageAllFavsAccountsRecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private RecyclerItemTouchHelperListener listener;
    private int parentPosition;

    public ManageAllFavsAccountsRecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener, int parentPosition) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
        this.parentPosition = parentPosition;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition(), parentPosition);
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position, int parentPosition);
    }
}
