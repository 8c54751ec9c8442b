/*
 * A GridLayoutManager that reports it cannot scroll vertically, so the RecyclerView does not
 * scroll vertically itself. The constructor only passes its arguments on.
 */
package com.briterel.wtsbxw.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid that does not scroll by itself and measures all its rows, so it can sit inside a
 * scrolling page and show every cell.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
