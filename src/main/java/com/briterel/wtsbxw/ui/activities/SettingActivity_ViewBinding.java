/*
 * Binds the settings screen's eight views by looking each id up in the source view and assigning
 * it to the matching SettingActivity field, failing with the quoted field name if a view is
 * missing or of the wrong type. unbind nulls every field and the stored target, so a second unbind
 * throws.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    target.mRlCheckUpdate = Utils.findRequiredViewAsType(source, R.id.rl_check_update, "field 'mRlCheckUpdate'", RelativeLayout.class);
    target.mRlServiceAgreement = Utils.findRequiredViewAsType(source, R.id.rl_service_agreement, "field 'mRlServiceAgreement'", RelativeLayout.class);
    target.mRlAboutUs = Utils.findRequiredViewAsType(source, R.id.rl_about_us, "field 'mRlAboutUs'", RelativeLayout.class);
    target.mRlContactUs = Utils.findRequiredViewAsType(source, R.id.rl_contact_us, "field 'mRlContactUs'", RelativeLayout.class);
    target.mTvLogout = Utils.findRequiredViewAsType(source, R.id.tv_logout, "field 'mTvLogout'", TextView.class);
    target.mRlClearCache = Utils.findRequiredViewAsType(source, R.id.rl_clear_cache, "field 'mRlClearCache'", RelativeLayout.class);
    target.mTvCache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'mTvCache'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // The cleared target marks this binding as spent; calling unbind again is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvVersion = null;
    target.mRlCheckUpdate = null;
    target.mRlServiceAgreement = null;
    target.mRlAboutUs = null;
    target.mRlContactUs = null;
    target.mTvLogout = null;
    target.mRlClearCache = null;
    target.mTvCache = null;
  }
}
