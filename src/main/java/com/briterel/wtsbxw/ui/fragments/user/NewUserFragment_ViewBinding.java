/*
 * Connects NewUserFragment's @BindView fields to views. The constructor looks up each id in the
 * inflated source view, requiring it to be present and of the declared type. unbind then clears
 * the target reference and every field.
 */
package com.briterel.wtsbxw.ui.fragments.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.widget.MsgView;

public class NewUserFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings have already been
   * released.
   */
  private NewUserFragment target;

  public NewUserFragment_ViewBinding(NewUserFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the
    // description string names the field in that error.
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'mIvAvatar'", ImageView.class);
    target.mUserLayout = Utils.findRequiredViewAsType(source, R.id.userLayout, "field 'mUserLayout'", ConstraintLayout.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'mTvName'", TextView.class);
    target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'mTvPhone'", TextView.class);
    target.mLlMenuContainer = Utils.findRequiredViewAsType(source, R.id.llMenuContainer, "field 'mLlMenuContainer'", LinearLayout.class);
    target.mIvMsg = Utils.findRequiredViewAsType(source, R.id.iv_msg, "field 'mIvMsg'", MsgView.class);
    target.llWdfw = Utils.findRequiredViewAsType(source, R.id.llWdfw, "field 'llWdfw'", LinearLayout.class);
    target.mLlContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'mLlContainer'", LinearLayout.class);
    target.mIvInvite = Utils.findRequiredViewAsType(source, R.id.ivInvite, "field 'mIvInvite'", ImageView.class);
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.llRoot, "field 'mLlRoot'", LinearLayout.class);
    target.ivMember = Utils.findRequiredViewAsType(source, R.id.ivMember, "field 'ivMember'", ImageView.class);
    target.tvMember = Utils.findRequiredViewAsType(source, R.id.tvMember, "field 'tvMember'", TextView.class);
    target.llUserLevel = Utils.findRequiredViewAsType(source, R.id.llUserLevel, "field 'llUserLevel'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NewUserFragment target = this.target;
    // A second unbind throws; NewUserFragment calls it once per view, in onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvSetting = null;
    target.mIvAvatar = null;
    target.mUserLayout = null;
    target.mTvName = null;
    target.mTvPhone = null;
    target.mLlMenuContainer = null;
    target.mIvMsg = null;
    target.llWdfw = null;
    target.mLlContainer = null;
    target.mIvInvite = null;
    target.mLlRoot = null;
    target.ivMember = null;
    target.tvMember = null;
    target.llUserLevel = null;
  }
}
