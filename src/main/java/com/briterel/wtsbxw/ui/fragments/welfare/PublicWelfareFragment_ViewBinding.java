/*
 * Connects the fragment's three bound fields to views in the inflated layout and clears them
 * again. The constructor looks up each id in source and casts the view to the field's type;
 * ButterKnife's findRequiredViewAsType fails when a view is missing. unbind nulls the fields and
 * its own target.
 */
package com.briterel.wtsbxw.ui.fragments.welfare;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class PublicWelfareFragment_ViewBinding implements Unbinder {
  private PublicWelfareFragment target;

  public PublicWelfareFragment_ViewBinding(PublicWelfareFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PublicWelfareFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLlRoot = null;
    target.mRefreshLayout = null;
  }
}
