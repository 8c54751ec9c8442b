/*
 * Looks up the fragment's three required views in the given root and assigns them to its fields;
 * unbind nulls those fields again and can run only once.
 */
package com.briterel.wtsbxw.ui.fragments.claim;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class ClaimFragment_ViewBinding implements Unbinder {
    private ClaimFragment target;

    public ClaimFragment_ViewBinding(ClaimFragment target, View source) {
        this.target = target;
        // Throws if a view is missing or of the wrong type, naming the field in the message.
        target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        ClaimFragment target = this.target;
        // target is nulled on the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mLlRoot = null;
        target.mRecyclerView = null;
        target.mRefreshLayout = null;
    }
}
