/*
 * Connects InsuranceMallActivity's back, search, company and price-compare icons, its tab strip,
 * pager and root layout to views found by id under the given root, and nulls them on unbind.
 * Butter Knife's required lookup throws when an id is absent or its view has another type.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.widget.ViewPagerFixed;

public class InsuranceMallActivity_ViewBinding implements Unbinder {
    private InsuranceMallActivity target;

    public InsuranceMallActivity_ViewBinding(InsuranceMallActivity target, View source) {
        this.target = target;

        target.mBackView = Utils.findRequiredViewAsType(source, R.id.backView, "field 'mBackView'", ImageView.class);
        target.mSearch = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearch'", ImageView.class);
        target.mCompany = Utils.findRequiredViewAsType(source, R.id.company, "field 'mCompany'", ImageView.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
        // The view with this id must be a ViewPagerFixed, not just any view, or the lookup fails.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPagerFixed.class);
        target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.llRoot, "field 'mLlRoot'", LinearLayout.class);
        target.mPriceCompare = Utils.findRequiredViewAsType(source, R.id.priceCompare, "field 'mPriceCompare'", ImageView.class);
    }

    @Override
    public void unbind() {
        InsuranceMallActivity target = this.target;
        // unbind works only once: the target reference is dropped first, and any later call throws
        // instead of touching the activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackView = null;
        target.mSearch = null;
        target.mCompany = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mLlRoot = null;
        target.mPriceCompare = null;
    }
}
