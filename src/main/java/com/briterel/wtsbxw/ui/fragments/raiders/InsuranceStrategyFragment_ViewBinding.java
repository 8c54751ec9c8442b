/*
 * Binds mRecyclerView, mLlRoot and mRefreshLayout from the inflated view for
 * InsuranceStrategyFragment. Utils.findRequiredViewAsType fails on a missing id or a view of the
 * wrong type. unbind nulls all three fields and may run only once.
 */
package com.briterel.wtsbxw.ui.fragments.raiders;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class InsuranceStrategyFragment_ViewBinding implements Unbinder {
  private InsuranceStrategyFragment target;

  public InsuranceStrategyFragment_ViewBinding(InsuranceStrategyFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    InsuranceStrategyFragment target = this.target;
    // A null target means unbind already ran; clearing target before the fields makes any second
    // call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLlRoot = null;
    target.mRefreshLayout = null;
  }
}
