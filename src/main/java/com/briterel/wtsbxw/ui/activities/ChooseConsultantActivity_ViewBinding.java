/*
 * Connects three views of a ChooseConsultantActivity to its fields, and unbind() clears them
 * again. The header views are not handled here, because the activity finds them itself inside its
 * inflated header. unbind() can run only once.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class ChooseConsultantActivity_ViewBinding implements Unbinder {
    private ChooseConsultantActivity target;

    /**
     * Each lookup throws when the id is missing from source or the view is of a different class.
     */
    public ChooseConsultantActivity_ViewBinding(ChooseConsultantActivity target, View source) {
        this.target = target;

        target.recyclerView2 = Utils.findRequiredViewAsType(source, R.id.recyclerView2, "field 'recyclerView2'", RecyclerView.class);

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.flRoot = Utils.findRequiredViewAsType(source, R.id.flRoot, "field 'flRoot'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        // Clearing this.target makes a second unbind() throw. It also drops the binding's
        // reference to the activity.
        ChooseConsultantActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView2 = null;

        target.swipeRefreshLayout = null;
        target.flRoot = null;
    }
}
