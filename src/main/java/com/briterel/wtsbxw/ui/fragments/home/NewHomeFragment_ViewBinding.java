/*
 * Binds the home fragment's views to its fields and later clears them. The constructor looks up
 * each view by id in the inflated layout and stores it, with a cast where a typed field needs one,
 * in a field of the target fragment. unbind() runs once, after which every field set here is null
 * again. The fragment must not touch these fields after unbinding.
 */
package com.briterel.wtsbxw.ui.fragments.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.widget.HomeNewsViewFlipper;
import com.briterel.wtsbxw.ui.widget.MsgView;
import com.briterel.wtsbxw.ui.widget.NiceImageView;

public class NewHomeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled. It is set to null by unbind(), which marks this binding as
   * already cleared.
   */
  private NewHomeFragment target;

  /**
   * Utils.findRequiredViewAsType throws if an id is missing from the layout or the view has
   * another type. The quoted field name is used in that error message, so a layout change shows up
   * as soon as the view is created.
   */
  public NewHomeFragment_ViewBinding(NewHomeFragment target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", LinearLayout.class);
    target.mImage1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'mImage1'", NiceImageView.class);
    target.mImage2 = Utils.findRequiredViewAsType(source, R.id.image2, "field 'mImage2'", NiceImageView.class);
    target.mImage3 = Utils.findRequiredViewAsType(source, R.id.image3, "field 'mImage3'", NiceImageView.class);
    target.mImage4 = Utils.findRequiredViewAsType(source, R.id.image4, "field 'mImage4'", NiceImageView.class);
    target.mImage5 = Utils.findRequiredViewAsType(source, R.id.image5, "field 'mImage5'", NiceImageView.class);
    target.mHomeNewsViewFlipper = Utils.findRequiredViewAsType(source, R.id.homeNewsViewFlipper, "field 'mHomeNewsViewFlipper'", HomeNewsViewFlipper.class);
    target.mLiveTitle = Utils.findRequiredViewAsType(source, R.id.liveTitle, "field 'mLiveTitle'", TextView.class);
    target.mLiveIcon = Utils.findRequiredViewAsType(source, R.id.liveIcon, "field 'mLiveIcon'", ImageView.class);
    target.mLiveDesc = Utils.findRequiredViewAsType(source, R.id.liveDesc, "field 'mLiveDesc'", TextView.class);
    // The live section container is kept as a plain View, so no cast is done and only its presence
    // is checked.
    target.mLiveLayout = Utils.findRequiredView(source, R.id.liveLayout, "field 'mLiveLayout'");
    target.mLlSearch = Utils.findRequiredViewAsType(source, R.id.llSearch, "field 'mLlSearch'", LinearLayout.class);
    target.mIvLive = Utils.findRequiredViewAsType(source, R.id.ivLive, "field 'mIvLive'", ImageView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", TextView.class);
    target.mTvMoreFuLi = Utils.findRequiredViewAsType(source, R.id.tvMoreFuLi, "field 'mTvMoreFuLi'", TextView.class);
    target.mIvKeFu = Utils.findRequiredViewAsType(source, R.id.iv_kefu, "field 'mIvKeFu'", ImageView.class);
    target.mIvMsg = Utils.findRequiredViewAsType(source, R.id.iv_msg, "field 'mIvMsg'", MsgView.class);
    target.mLlfuLi = Utils.findRequiredViewAsType(source, R.id.llfuli, "field 'mLlfuLi'", LinearLayout.class);
    target.mClSelectionTitle = Utils.findRequiredViewAsType(source, R.id.clSelectionTitle, "field 'mClSelectionTitle'", ConstraintLayout.class);
    target.mClSelection = Utils.findRequiredViewAsType(source, R.id.clSelection, "field 'mClSelection'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    NewHomeFragment target = this.target;
    // A second call fails loudly, because target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first means that a repeated unbind hits the check above rather than
    // clearing fields twice.
    this.target = null;

    // Clearing each field stops the fragment from holding the destroyed view tree. Any code that
    // runs afterward must null-check these fields.
    target.mRefreshLayout = null;
    target.llRoot = null;
    target.mImage1 = null;
    target.mImage2 = null;
    target.mImage3 = null;
    target.mImage4 = null;
    target.mImage5 = null;
    target.mHomeNewsViewFlipper = null;
    target.mLiveTitle = null;
    target.mLiveIcon = null;
    target.mLiveDesc = null;
    target.mLiveLayout = null;
    target.mLlSearch = null;
    target.mIvLive = null;
    target.more = null;
    target.mTvMoreFuLi = null;
    target.mIvKeFu = null;
    target.mIvMsg = null;
    target.mLlfuLi = null;
    target.mClSelectionTitle = null;
    target.mClSelection = null;
  }
}
