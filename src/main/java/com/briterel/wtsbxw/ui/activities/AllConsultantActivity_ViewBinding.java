/*
 * Looks up six views of AllConsultantActivity by id inside a source view and assigns them to the
 * activity's matching fields; unbind sets those same fields back to null. findRequiredViewAsType
 * takes a field description, which it reports when a view is missing or has the wrong type.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class AllConsultantActivity_ViewBinding implements Unbinder {
    private AllConsultantActivity target;

    public AllConsultantActivity_ViewBinding(AllConsultantActivity target, View source) {
        this.target = target;

        target.clearEditText = Utils.findRequiredViewAsType(source, R.id.clearEditText, "field 'clearEditText'", EditText.class);
        target.llSearch = Utils.findRequiredViewAsType(source, R.id.llSearch, "field 'llSearch'", LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.llRoot = Utils.findRequiredViewAsType(source, R.id.llRoot, "field 'llRoot'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.clearImageView = Utils.findRequiredViewAsType(source, R.id.clearImageView, "field 'clearImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        AllConsultantActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once. target is nulled before the fields so that check holds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.clearEditText = null;
        target.llSearch = null;
        target.recyclerView = null;
        target.llRoot = null;
        target.swipeRefreshLayout = null;
        target.clearImageView = null;
    }
}
