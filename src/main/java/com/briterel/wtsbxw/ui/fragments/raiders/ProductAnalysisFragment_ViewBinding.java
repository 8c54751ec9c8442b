/*
 * Binds three views of a fragment's layout into that fragment's fields, then clears them again.
 * The constructor looks each view up by id and fails if it is missing or has the wrong type.
 * unbind() nulls the same three fields and may be called only once.
 */
package com.briterel.wtsbxw.ui.fragments.raiders;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class ProductAnalysisFragment_ViewBinding implements Unbinder {
  private ProductAnalysisFragment target;

  public ProductAnalysisFragment_ViewBinding(ProductAnalysisFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ProductAnalysisFragment target = this.target;
    // A second unbind() call finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLlRoot = null;
    target.mRefreshLayout = null;
  }
}
