/*
 * Shows the user's messages on two pager pages, personal messages at position 0 and activity
 * messages at position 1, with a TabLayout above them. A read-all button asks for confirmation. If
 * UserSession holds a saved user, a server call runs first; either way, both pages are then marked
 * read locally through reloadFragments. On finish, the activity page updates its unread count, and
 * since both methods reach pages by casting list positions, the order of the adds must stay as it
 * is.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.fragments.message.ActivityMsgFragment;
import com.briterel.wtsbxw.ui.fragments.message.MyMsgFragment;

import java.util.ArrayList;

import unnamed.ActionDialog;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.LoadingView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.UserSession;

public class MessageActivity extends BaseActivity {

    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;

    /**
     * Indexed by pager position in getPageTitle, so it needs one entry per fragment.
     */
    private String[] tabTitles = {"", ""};
    /**
     * Starts with the two fragments created in onCreate. The adapter's instantiateItem may replace
     * entries with the instances the FragmentManager actually holds.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Must come after setContentView, since the binding looks the views up in the installed
        // layout.
        ButterKnife.bind(this);
        findViewById(R.id.backView).setOnClickListener(this::onBackClick);
        findViewById(R.id.readAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionDialog.Builder(MessageActivity.this)
                        .setMessage("确定一键阅读?").setYesTextColor(getResources().getColor(R.color.commonColor))
                        .setActionListener(new ActionDialog.OnActionListener() {
                            @Override
                            public void onYes(Dialog dialog) {
                                // Without a saved user, no request is sent and only the local
                                // pages are marked read.
                                if (UserSession.getInstance().hasSavedUser(MessageActivity.this)) {
                                    // The loading view stays up until the request succeeds or
                                    // fails. Both callbacks dismiss it, but only success marks the
                                    // pages read; failure shows a toast instead.
                                    final LoadingView loadingView = new LoadingView(MessageActivity.this);
                                    loadingView.show("");
                                    addDisposable(ApiClient.getService()
                                            .read("")
                                            .compose(ApiTransformer.applySchedulers())
                                            .subscribeWith(new BaseObserver<Object>() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    super.onSuccess(o);
                                                    if (loadingView != null) loadingView.dismiss();
                                                    reloadFragments();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    super.onError(e);
                                                    if (loadingView != null) loadingView.dismiss();
                                                    showToast("服务器开小差了...");
                                                }
                                            }));
                                } else {
                                    reloadFragments();
                                }
                                // The confirmation closes right away, while any request goes on
                                // behind the loading view.
                                dialog.dismiss();
                            }

                            @Override
                            public void onNo(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        fragments.add(new MyMsgFragment());
        fragments.add(new ActivityMsgFragment());
        // Called before the adapter exists. TabLayout's default auto-refresh picks up the adapter
        // set below and takes the tab labels from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()){
            @Override
            public Fragment getItem(int i) {
                return (Fragment)fragments.get(i);
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a recreation the pager shows the restored pages, so the list points at them.
                Object fragment = super.instantiateItem(container, position);
                fragments.set(position, (BaseFragment) fragment);
                return fragment;
            }
            @Override
            public int getCount() {
                return fragments.size();
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Marks both pages read. The casts and list lookups sit in a try block, so an exception there
     * is printed and not thrown.
     */
    private void reloadFragments() {
        try {
            MyMsgFragment msgFragment = (MyMsgFragment)fragments.get(0);
            if (msgFragment != null) msgFragment.markAllRead();
            ActivityMsgFragment activityMsgFragment = (ActivityMsgFragment)fragments.get(1);
            if (activityMsgFragment != null) activityMsgFragment.markAllRead();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the base finish, asks the activity-message page at position 1 to update its unread
     * count. Errors from that lookup are printed and ignored.
     */
    @Override
    public void finish() {
        super.finish();
        // 更新未读消息数量
        try {
            ActivityMsgFragment activityMsgFragment = (ActivityMsgFragment)fragments.get(1);
            if (activityMsgFragment != null) activityMsgFragment.updateUnreadCount();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
