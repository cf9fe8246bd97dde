/*
 * Stand-in for com.daimajia.swipe.adapters.RecyclerSwipeAdapter of daimajia's AndroidSwipeLayout
 * library (not served by any Maven registry): the RecyclerView adapter base of rows that hold a
 * SwipeLayout, which each subclass names by its view id.
 */
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** The id of the SwipeLayout in the row at the given position. */
    public abstract int getSwipeLayoutResourceId(int position);
}
