/*
 * Fills the six view fields of BindPhoneActivity from a root view and clears them again. The
 * constructor looks up each id with Utils.findRequiredViewAsType, which throws when the view is
 * absent or of another type. The string argument names the field in that error.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  public BindPhoneActivity_ViewBinding(BindPhoneActivity target, View source) {
    this.target = target;

    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);
    target.mIvClear = Utils.findRequiredViewAsType(source, R.id.ivClear, "field 'mIvClear'", ImageView.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mEtCode'", EditText.class);
    target.mTvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'mTvCode'", TextView.class);
    target.mTvKeFu = Utils.findRequiredViewAsType(source, R.id.tvKeFu, "", TextView.class);
    target.mTvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'mTvLogin'", TextView.class);
  }

  @Override
  public void unbind() {
    BindPhoneActivity target = this.target;
    // Nulling target before clearing the fields makes a second unbind throw instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtPhone = null;
    target.mIvClear = null;
    target.mEtCode = null;
    target.mTvCode = null;
    target.mTvKeFu = null;
    target.mTvLogin = null;
  }
}
