/*
 * Stand-in for com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener of the
 * kmrecyclerviewstickyheader library (not served by any Maven registry): what an adapter tells
 * KmRecyclerView about its section headers.
 */
package com.kodmap.library.kmrecyclerviewstickyheader;

import android.view.View;

public interface KmStickyListener {
    /** The position of the header row the item at itemPosition falls under, or -1 if none. */
    Integer getHeaderPositionForItem(Integer itemPosition);

    /** The layout the sticky copy of the header at headerPosition is inflated from. */
    Integer getHeaderLayout(Integer headerPosition);

    /** Fills the sticky header view with the header at headerPosition. */
    void bindHeaderData(View header, Integer headerPosition);

    Boolean isHeader(Integer itemPosition);
}
