/*
 * Shows an encyclopedia entry passed whole in the intent: the "title" extra as heading and the
 * "html" extra in a WebView, with the close button finishing the screen.
 */
package com.briterel.wtsbxw.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.BaseActivity;

/**
 * One encyclopedia entry: its keyword as the title over its HTML text, with a close button.
 */
public class InsuranceEncyclopediaDetailActivity extends BaseActivity {
    @BindView(R.id.textTitle)
    TextView mTextTitle;
    @BindView(R.id.delete)
    ImageView mDelete;
    @BindView(R.id.webView)
    WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_encyclopedia_detail);
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        mTextTitle.setText(getIntent().getStringExtra("title"));
        String html = getIntent().getStringExtra("html");
        // A missing html extra loads an empty page instead of passing null.
        mWebView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
        mDelete.setOnClickListener(v -> finish());
    }

    @Override
    public void finish() {
        // The transition must be set right after finish to apply to this close; 0 leaves the
        // screen underneath without an enter animation.
        super.finish();
        // It slid in from the bottom, so it leaves the same way.
        overridePendingTransition(0, R.anim.translate_dialog_out);
    }
}
