/*
 * Binds InsuranceEncyclopediaFragment's views for ButterKnife. The constructor looks up
 * recyclerView and ll_root in the inflated view and fails when either is missing or of the wrong
 * type; unbind nulls both fields.
 */
package com.briterel.wtsbxw.ui.fragments.raiders;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class InsuranceEncyclopediaFragment_ViewBinding implements Unbinder {
  private InsuranceEncyclopediaFragment target;

  public InsuranceEncyclopediaFragment_ViewBinding(InsuranceEncyclopediaFragment target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    InsuranceEncyclopediaFragment target = this.target;
    // The target is cleared before the fields, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLlRoot = null;
  }
}
