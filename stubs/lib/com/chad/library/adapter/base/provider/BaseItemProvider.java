// Stand-in for BaseRecyclerViewAdapterHelper 2.9's BaseItemProvider (the library is not served by any registry).
package com.chad.library.adapter.base.provider;

import com.chad.library.adapter.base.BaseViewHolder;

/** Lays out and binds the rows of one view type of a MultipleItemRvAdapter. */
public abstract class BaseItemProvider<T, V extends BaseViewHolder> {
    public abstract int viewType();

    public abstract int layout();

    /** {@code position} is the data index (the header row not counted). */
    public abstract void convert(V helper, T data, int position);
}
