/*
 * Connects the detail activity's title text, delete icon and web view fields to views found by id
 * under a given root, and nulls them again on unbind. Butter Knife's required lookup throws when
 * an id is missing or its view has another type.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class InsuranceEncyclopediaDetailActivity_ViewBinding implements Unbinder {
    private InsuranceEncyclopediaDetailActivity target;

    public InsuranceEncyclopediaDetailActivity_ViewBinding(InsuranceEncyclopediaDetailActivity target, View source) {
        this.target = target;

        target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'mTextTitle'", TextView.class);
        target.mDelete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'mDelete'", ImageView.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        InsuranceEncyclopediaDetailActivity target = this.target;
        // A second unbind call finds the target already null and throws, so each binding can be
        // released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextTitle = null;
        target.mDelete = null;
        target.mWebView = null;
    }
}
