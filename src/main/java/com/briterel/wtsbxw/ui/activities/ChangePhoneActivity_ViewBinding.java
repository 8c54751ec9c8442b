/*
 * Connects the views of a ChangePhoneActivity to its fields and later clears them. The constructor
 * looks up seven views by id inside the given root view and stores each one in the matching field
 * of the activity. unbind() sets those same fields back to null. unbind() can run only once for
 * each binding, because it clears its reference to the activity on the first call.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class ChangePhoneActivity_ViewBinding implements Unbinder {
    private ChangePhoneActivity target;

    /**
     * Each lookup uses Utils.findRequiredViewAsType, which fails with an exception when the id is
     * missing from source or the view is not of the requested class. The quoted field name appears
     * in that error message.
     */
    public ChangePhoneActivity_ViewBinding(ChangePhoneActivity target, View source) {
        this.target = target;

        target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);

        target.mIvClear = Utils.findRequiredViewAsType(source, R.id.ivClear, "field 'mIvClear'", ImageView.class);
        target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mEtCode'", EditText.class);
        target.mTvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'mTvCode'", TextView.class);
        target.mTvKeFu = Utils.findRequiredViewAsType(source, R.id.tvKeFu, "field 'mTvKeFu'", TextView.class);

        target.mTvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'mTvLogin'", TextView.class);

        target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'mTvPhone'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copying to a local and then nulling this.target makes a second call hit the exception
        // below. It also stops the binding from holding the activity after unbind.
        ChangePhoneActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mEtPhone = null;
        target.mIvClear = null;
        target.mEtCode = null;
        target.mTvCode = null;
        target.mTvKeFu = null;
        target.mTvLogin = null;
        target.mTvPhone = null;
    }
}
