/*
 * Binds LoginActivity's annotated view fields to views found in a source view, and clears them
 * again. The constructor fills each field by id, and unbind nulls the same fields after detaching
 * from the target.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    /**
     * Each lookup uses ButterKnife's Utils.findRequired helpers, which throw when the id is
     * missing from source or the view has the wrong type; the description string goes into that
     * error message.
     */
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.mWxLogin = Utils.findRequiredView(source, R.id.wxLogin, "field 'mWxLogin'");
        target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);
        target.mIvClear = Utils.findRequiredViewAsType(source, R.id.ivClear, "field 'mIvClear'", ImageView.class);
        target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mEtCode'", EditText.class);
        target.mTvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'mTvCode'", TextView.class);
        target.mTvKeFu = Utils.findRequiredViewAsType(source, R.id.tvKeFu, "", TextView.class);
        target.mTvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'mTvLogin'", TextView.class);
        target.mIvCheck = Utils.findRequiredViewAsType(source, R.id.ivCheck, "field 'mIvCheck'", ImageView.class);
        target.tvPhoneAuth = Utils.findRequiredViewAsType(source, R.id.tvPhoneAuth, "field 'tvPhoneAuth'", TextView.class);
        target.tvXieYi = Utils.findRequiredViewAsType(source, R.id.tvXieYi, "", TextView.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind throws, because target is cleared before the fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWxLogin = null;
        target.mEtPhone = null;
        target.mIvClear = null;
        target.mEtCode = null;
        target.mTvCode = null;
        target.mTvKeFu = null;
        target.mTvLogin = null;
        target.mIvCheck = null;
        target.tvPhoneAuth = null;
        target.tvXieYi = null;
    }
}
