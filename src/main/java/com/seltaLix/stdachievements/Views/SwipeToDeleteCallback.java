/*
 * RecyclerView item-touch callback that allows only sideways swipes and never reorders rows,
 * leaving the swipe action itself to subclasses.
 */
package com.seltaLix.stdachievements.Views;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe left or right to remove a row; no drag. Subclasses handle onSwiped.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    public SwipeToDeleteCallback(Context context) {
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag flags of 0 turn dragging off; LEFT | RIGHT lets a row be swiped either way.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Refuses every move, so no row is reordered.
        return false;
    }
}
