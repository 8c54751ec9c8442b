/*
 * Assigns the activity's view fields from views found by id in the source view, where each
 * ButterKnife lookup throws if the view is missing or of the wrong type, and clears them all in
 * unbind. The constructor must run before any bound field is read, and unbind works once only: a
 * second call throws because target is already null.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.widget.ViewPagerFixed;

public class ChooseConsultantDetailActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity only between construction and unbind; null marks the bindings as cleared.
     */
    private ChooseConsultantDetailActivity target;

    public ChooseConsultantDetailActivity_ViewBinding(ChooseConsultantDetailActivity target, View source) {
        this.target = target;

        // Every field here needs a matching id in the inflated layout; the string argument is the
        // description put in the error raised when a view is missing.
        target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", ViewGroup.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.reception = Utils.findRequiredViewAsType(source, R.id.reception, "field 'reception'", TextView.class);
        target.workNum = Utils.findRequiredViewAsType(source, R.id.workNum, "field 'workNum'", TextView.class);
        target.praise = Utils.findRequiredViewAsType(source, R.id.praise, "field 'praise'", TextView.class);
        target.server = Utils.findRequiredViewAsType(source, R.id.server, "field 'server'", TextView.class);
        target.chooseTa = Utils.findRequiredViewAsType(source, R.id.chooseTa, "field 'chooseTa'", TextView.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
        target.tvWx = Utils.findRequiredViewAsType(source, R.id.tvWx, "", TextView.class);
        target.tvReserve = Utils.findRequiredViewAsType(source, R.id.tvReserve, "field 'tvReserve'", TextView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPagerFixed.class);
        target.mTvLicenseNumber = Utils.findRequiredViewAsType(source, R.id.tvLicenseNumber, "field 'mTvLicenseNumber'", TextView.class);
        target.clHeader = Utils.findRequiredViewAsType(source, R.id.clHeader, "field 'clHeader'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        // Copies target to a local and nulls the field before clearing the views, so a repeat call
        // fails at the check just below.
        ChooseConsultantDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to its views, so the activity must
        // not use these fields after unbind.
        target.mContentLayout = null;
        target.icon = null;
        target.name = null;
        target.reception = null;
        target.workNum = null;
        target.praise = null;
        target.server = null;
        target.chooseTa = null;
        target.tvPhone = null;
        target.tvWx = null;
        target.tvReserve = null;
        target.tabLayout = null;
        target.mViewPager = null;
        target.mTvLicenseNumber = null;
        target.clHeader = null;
    }
}
