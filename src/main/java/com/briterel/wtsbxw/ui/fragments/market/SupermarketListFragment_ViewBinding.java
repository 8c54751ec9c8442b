/*
 * Binds the fragment's four view fields to views looked up by id in the inflated layout, and
 * unbind sets those same fields back to null. Each lookup uses findRequiredViewAsType, which
 * requires the view to be present with a matching type.
 */
package com.briterel.wtsbxw.ui.fragments.market;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class SupermarketListFragment_ViewBinding implements Unbinder {
  private SupermarketListFragment target;

  public SupermarketListFragment_ViewBinding(SupermarketListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mLlRightRoot = Utils.findRequiredViewAsType(source, R.id.ll_right_root, "field 'mLlRightRoot'", LinearLayout.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mSecondTypeRecyclerView = Utils.findRequiredViewAsType(source, R.id.secondTypeRecyclerView, "field 'mSecondTypeRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SupermarketListFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLlRightRoot = null;
    target.mRefreshLayout = null;
    target.mSecondTypeRecyclerView = null;
  }
}
