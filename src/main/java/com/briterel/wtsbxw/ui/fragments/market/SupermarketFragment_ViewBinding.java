/*
 * Binds the catalogue fragment's left list, its two header buttons and its root layout by id, and
 * clears them again on unbind. A missing view, or one of the wrong type, fails during binding.
 * Unbinding a second time throws.
 */
package com.briterel.wtsbxw.ui.fragments.market;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class SupermarketFragment_ViewBinding implements Unbinder {
  private SupermarketFragment target;

  public SupermarketFragment_ViewBinding(SupermarketFragment target, View source) {
    this.target = target;

    target.mLeftListView = Utils.findRequiredViewAsType(source, R.id.leftListView, "field 'mLeftListView'", ListView.class);
    // Both buttons stay plain Views, so only their presence is checked, with no cast.
    target.mMarketBtn = Utils.findRequiredView(source, R.id.market_btn, "field 'mMarketBtn'");
    target.mSearchBtn = Utils.findRequiredView(source, R.id.search_btn, "field 'mSearchBtn'");
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SupermarketFragment target = this.target;
    // target is null only after a previous unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields are null, and SupermarketFragment calls this only in
    // onDestroyView.
    target.mLeftListView = null;
    target.mMarketBtn = null;
    target.mSearchBtn = null;
    target.mLlRoot = null;
  }
}
