/*
 * Fills AnswerFragment's seven view fields with views found by id in the inflated layout, and sets
 * them all back to null on unbind. Each lookup is required and typed, so a missing or mismatched
 * view fails at bind time.
 */
package com.briterel.wtsbxw.ui.fragments.raiders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.briterel.wtsbxw.R;

public class AnswerFragment_ViewBinding implements Unbinder {
    private AnswerFragment target;

    public AnswerFragment_ViewBinding(AnswerFragment target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mLlListRoot = Utils.findRequiredViewAsType(source, R.id.ll_list_root, "field 'mLlListRoot'", LinearLayout.class);
        target.mClRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mClRoot'", CoordinatorLayout.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mIvAnswerEdit = Utils.findRequiredViewAsType(source, R.id.iv_answer_edit, "field 'mIvAnswerEdit'", ImageView.class);
        target.mAnswerBanner = Utils.findRequiredViewAsType(source, R.id.answer_banner, "field 'mAnswerBanner'", ImageView.class);
    }

    @Override
    public void unbind() {
        AnswerFragment target = this.target;
        // Unbinding is single-use: target is cleared first, so a second call throws instead of
        // touching the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mRecyclerView = null;
        target.mLlListRoot = null;
        target.mClRoot = null;
        target.mRefreshLayout = null;
        target.mIvAnswerEdit = null;
        target.mAnswerBanner = null;
    }
}
