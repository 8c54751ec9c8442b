/*
 * Connects AppInviteActivity's nineteen @BindView fields to views inside a root view, and clears
 * them again. The constructor looks up each id under source with ButterKnife's Utils, casts the
 * view to the field's type and writes it straight into the activity's package-visible field;
 * unbind reverses this field by field. No click listeners are set here; the activity attaches them
 * itself after binding.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.widget.NiceImageView;

/**
 * AppInviteActivity的视图绑定类
 * 用于管理Activity中所有被ButterKnife标记的视图
 */
public class AppInviteActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; null afterwards marks the bindings as cleared.
     */
    private AppInviteActivity target;

    /**
     * 构造函数，初始化视图绑定
     *
     * @param target 目标Activity
     * @param source Activity的根视图
     */
    public AppInviteActivity_ViewBinding(AppInviteActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws with a message naming the quoted field if the id is absent
        // under source or the view is not of the requested class, so a layout that drops or
        // retypes one of these views fails at bind time rather than later.
        target.llRule = Utils.findRequiredViewAsType(source, R.id.llRule, "field 'llRule'",
                LinearLayout.class);

        target.clJiFen = Utils.findRequiredViewAsType(source, R.id.clJiFen, "field 'clJiFen'",
                ConstraintLayout.class);

        target.cl1 = Utils.findRequiredViewAsType(source, R.id.cl1, "field 'cl1'",
                ConstraintLayout.class);

        target.cl2 = Utils.findRequiredViewAsType(source, R.id.cl2, "field 'cl2'",
                ConstraintLayout.class);

        target.cl3 = Utils.findRequiredViewAsType(source, R.id.cl3, "field 'cl3'",
                ConstraintLayout.class);

        target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'",
                ImageView.class);

        target.llShowMore = Utils.findRequiredViewAsType(source, R.id.llShowMore, "field 'llShowMore'",
                LinearLayout.class);

        target.tvAllNum = Utils.findRequiredViewAsType(source, R.id.tv_allNum, "field 'tvAllNum'",
                TextView.class);

        target.tvInviteNum = Utils.findRequiredViewAsType(source, R.id.tv_inviteNum, "field 'tvInviteNum'",
                TextView.class);

        target.tvInviteCount = Utils.findRequiredViewAsType(source, R.id.tv_inviteCount, "field 'tvInviteCount'",
                TextView.class);

        // The icon fields are bound as NiceImageView, and the activity later stores them in its
        // ImageView array, so these layout views must be NiceImageView instances.
        target.ivProductIcon1 = Utils.findRequiredViewAsType(source, R.id.ivProductIcon1, "field 'ivProductIcon1'",
                NiceImageView.class);

        target.productName1 = Utils.findRequiredViewAsType(source, R.id.productName1, "field 'productName1'",
                TextView.class);

        target.productJiFen1 = Utils.findRequiredViewAsType(source, R.id.productJiFen1, "field 'productJiFen1'",
                TextView.class);

        target.ivProductIcon2 = Utils.findRequiredViewAsType(source, R.id.ivProductIcon2, "field 'ivProductIcon2'",
                NiceImageView.class);

        target.productName2 = Utils.findRequiredViewAsType(source, R.id.productName2, "field 'productName2'",
                TextView.class);

        target.productJiFen2 = Utils.findRequiredViewAsType(source, R.id.productJiFen2, "field 'productJiFen2'",
                TextView.class);

        target.ivProductIcon3 = Utils.findRequiredViewAsType(source, R.id.ivProductIcon3, "field 'ivProductIcon3'",
                NiceImageView.class);

        target.productName3 = Utils.findRequiredViewAsType(source, R.id.productName3, "field 'productName3'",
                TextView.class);

        target.productJiFen3 = Utils.findRequiredViewAsType(source, R.id.productJiFen3, "field 'productJiFen3'",
                TextView.class);
    }

    /**
     * 解绑视图，释放资源
     */
    @Override
    public void unbind() {
        // Copying target into a local and nulling the field before clearing means a second unbind
        // call throws IllegalStateException instead of silently clearing again.
        AppInviteActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set by the constructor is reset to null here; a field added to one list must
        // also be added to the other.
        target.llRule = null;
        target.clJiFen = null;
        target.cl1 = null;
        target.cl2 = null;
        target.cl3 = null;
        target.ivShare = null;
        target.llShowMore = null;
        target.tvAllNum = null;
        target.tvInviteNum = null;
        target.tvInviteCount = null;
        target.ivProductIcon1 = null;
        target.productName1 = null;
        target.productJiFen1 = null;
        target.ivProductIcon2 = null;
        target.productName2 = null;
        target.productJiFen2 = null;
        target.ivProductIcon3 = null;
        target.productName3 = null;
        target.productJiFen3 = null;
    }
}
