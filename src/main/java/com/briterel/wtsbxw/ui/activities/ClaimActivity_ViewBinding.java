/*
 * Binds five ClaimActivity fields to views looked up by id in the source view, failing through
 * Utils.findRequired… when one is missing or has the wrong type. unbind nulls those fields and
 * forgets the target, so a second unbind throws IllegalStateException.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class ClaimActivity_ViewBinding implements Unbinder {
    private ClaimActivity target;

    public ClaimActivity_ViewBinding(ClaimActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.llRoot, "field 'mLlRoot'", LinearLayout.class);
        target.shadowView = Utils.findRequiredView(source, R.id.shadowView, "field 'shadowView'");
        target.tvYjLp = Utils.findRequiredViewAsType(source, R.id.tvYjLp, "field 'tvYjLp'", TextView.class);
        target.tvLpJd = Utils.findRequiredViewAsType(source, R.id.tvLpJd, "field 'tvLpJd'", TextView.class);
    }

    @Override
    public void unbind() {
        ClaimActivity target = this.target;
        // The target is cleared first, so a second call reaches this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mLlRoot = null;
        target.shadowView = null;
        target.tvYjLp = null;
        target.tvLpJd = null;
    }
}
