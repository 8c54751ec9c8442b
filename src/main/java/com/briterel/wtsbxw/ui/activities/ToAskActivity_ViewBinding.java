/*
 * Wires the six views of ToAskActivity. The constructor looks up each id in the source view,
 * checks its type through Butter Knife's Utils and assigns it to the matching field; unbind clears
 * the target reference and all six fields.
 */
package com.briterel.wtsbxw.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;

public class ToAskActivity_ViewBinding implements Unbinder {
  private ToAskActivity target;

  public ToAskActivity_ViewBinding(ToAskActivity target, View source) {
    this.target = target;

    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    target.mEtQuestion = Utils.findRequiredViewAsType(source, R.id.et_question, "field 'mEtQuestion'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.mToAsk = Utils.findRequiredViewAsType(source, R.id.toAsk, "field 'mToAsk'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mTvQuestionNum = Utils.findRequiredViewAsType(source, R.id.tv_question_num, "field 'mTvQuestionNum'", TextView.class);
  }

  @Override
  public void unbind() {
    ToAskActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAvatar = null;
    target.mEtQuestion = null;
    target.recyclerView = null;
    target.mToAsk = null;
    target.mName = null;
    target.mTvQuestionNum = null;
  }
}
