/*
 * ButterKnife view binding for UserInfoDetailActivity, reached through ButterKnife.bind(this) in
 * its onCreate. The constructor looks up each annotated view id in source and assigns it to the
 * matching activity field. unbind drops the target and nulls those fields again.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class UserInfoDetailActivity_ViewBinding implements Unbinder {
    private UserInfoDetailActivity target;

    public UserInfoDetailActivity_ViewBinding(UserInfoDetailActivity target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not of the given class; the quoted text names
        // the field in that error message.
        target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
        target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", TextView.class);
        target.mAddress = Utils.findRequiredViewAsType(source, R.id.address, "field 'mAddress'", TextView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
        target.mLlChangePhone = Utils.findRequiredViewAsType(source, R.id.ll_change_phone, "field 'mLlChangePhone'", LinearLayout.class);
        target.ivMember = Utils.findRequiredViewAsType(source,R.id.ivMember,"field 'ivMember'",ImageView.class);
        target.tvMember = Utils.findRequiredViewAsType(source, R.id.tvMember, "field 'tvMember'",TextView.class);
    }

    @Override
    public void unbind() {
        UserInfoDetailActivity target = this.target;
        // target is nulled right after this check, so a second unbind call lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImage = null;
        target.mPhone = null;
        target.mAddress = null;
        target.mName = null;
        target.mLlChangePhone = null;
        target.ivMember = null;
        target.tvMember = null;
    }
}
