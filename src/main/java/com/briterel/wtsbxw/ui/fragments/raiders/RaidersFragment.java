/*
 * Builds a tabbed pager of article columns. When the view is created it requests the column list
 * and turns each column, plus two fixed tabs at the end, into a TabInfo that holds a fragment
 * class and its argument Bundle. setupViewPager then creates a custom view for each tab, reuses or
 * creates one child fragment per tab and installs a pager adapter. Two listeners keep the selected
 * tab and the current page in step and restyle the tab text. mTabInfos is shared state that
 * onSuccess rebuilds and setupViewPager reads, so it must be filled before the pager is set up.
 */
package com.briterel.wtsbxw.ui.fragments.raiders;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ArticleType;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.SearchActivity;
import com.briterel.wtsbxw.ui.widget.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import unnamed.LoadingView;
import unnamed.TabLayoutUtils;
import unnamed.TabSelectedListener;
import unnamed.TrackEvent;
import unnamed.ActionBarHelper;

/**
 * 攻略一二级
 */
public class RaidersFragment extends BaseFragment {
    /**
     * Tab specs in display order; they are cleared and refilled on each successful column load.
     */
    private List<TabInfo> mTabInfos = new ArrayList<>();
    private TabLayout mTabLayout;
    private ViewPagerFixed mViewPager;
    private LoadingView mLoadingDialog;
    private LinearLayout mLlRoot;

    public static RaidersFragment newInstance() {
        return new RaidersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_raiders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarHelper.fitStatusBar(getActivity(), view.findViewById(R.id.rlTitle));
        mTabLayout = view.findViewById(R.id.tabLayout);
        mLlRoot = view.findViewById(R.id.llRoot);
        mViewPager = view.findViewById(R.id.viewPager);
        // The search button opens SearchActivity with the search_category extra set to 3.
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),SearchActivity.class);
                intent.putExtra("search_category",3);
                startActivity(intent);
            }
        });

        // Tabs are built only after the column request succeeds, so the pager stays empty until
        // then.
        loadArticleTypes();
    }

    @TrackEvent
    private void loadArticleTypes() {
        // The loading view is placed inside mLlRoot and kept in a field so that both callbacks can
        // dismiss it or show the failure.
        mLoadingDialog = new LoadingView(getActivity(), mLlRoot, this, LoadingView.DialogType.IMPLANT_DIALOG);
        mLoadingDialog.show(getString(R.string.loading));
        BaseObserver disposable = ApiClient.getService().columnList()
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArrayList<ArticleType>>() {
                    @Override
                    public void onSuccess(ArrayList<ArticleType> data) {

                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }

                        // Clearing first keeps a repeated success from appending a second copy of
                        // every tab.
                        mTabInfos.clear();
                        for (int i = 0; i < data.size(); i++) {
                            ArticleType articleType = data.get(i);
                            String code = articleType.getCode();
                            String name = articleType.getName();
                            ArrayList<ArticleType.ChildrenBean> children = articleType.getChildren();
                            // The column with exactly this name gets ClassRoomFragment with empty
                            // arguments; every other column becomes an ArticleListFragment.
                            if (TextUtils.equals(name, "课堂")) {
                                mTabInfos.add(new TabInfo(name, ClassRoomFragment.class, new ArgsBuilder().build()));
                            } else {
                                // When a column has sub-types, the list opens on the first one: a
                                // column with code A and children [B1, B2] loads B1 and also
                                // receives both children as its second-type list.
                                if (children != null && children.size() > 0) {
                                    code = children.get(0).getCode();
                                }
                                mTabInfos.add(new TabInfo(name, ArticleListFragment.class, new ArgsBuilder()
                                        .putString(ArticleListFragment.KEY_CODE, code)
                                        .putParcelableArrayList(ArticleListFragment.KEY_SECOND_TYPE_LIST, children)
                                        .putString(ArticleListFragment.KEY_TITLE, name)
                                        .build()));
                            }
                        }

                        //问答
                        mTabInfos.add(new TabInfo("问答", AnswerFragment.class, new ArgsBuilder().build()));

                        //百科
                        mTabInfos.add(new TabInfo("百科", InsuranceEncyclopediaFragment.class, new ArgsBuilder().build()));


                        // By now the list holds the server columns plus the two fixed tabs, so
                        // five columns give seven tabs.
                        setupViewPager();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure no tabs are built, and the loading view switches to its
                        // failure state instead of being dismissed.
                        super.onFailure(msg);
                        if (mLoadingDialog != null) {
                            mLoadingDialog.showFailureDelayed(msg);
                        }

                    }
                });
        // Passes the subscription to addDisposable so it is tracked with the fragment's other
        // subscriptions.
        addDisposable(disposable);
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives its pages, "android:switcher:" + pager id + ":"
     * + item id. Because getItemId returns the position, index 2 on a pager with id 42 gives
     * "android:switcher:42:2".
     */
    private static String getFragmentTag(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    private void setupViewPager() {
        BaseFragment[] fragments = new BaseFragment[mTabInfos.size()];

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // A negative index from getShowingChildIndex falls back to the first tab.
        int currentItemIndex = getShowingChildIndex();
        if (currentItemIndex < 0) {
            currentItemIndex = 0;
        }
        for (int index = 0; index < mTabInfos.size(); index++) {
            TabInfo info = mTabInfos.get(index);
            TabLayout.Tab tab = mTabLayout.newTab();
            TextView textView = new TextView(getActivity());
            textView.setGravity(Gravity.CENTER);
            textView.setText(info.title);
            // Only the first tab starts in the selected style (larger, blue, bold), which is the
            // style the tab listener applies on selection; the other tabs get the unselected size
            // and color.
            if (index == 0) {
                textView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_17));
                textView.setTextColor(getResources().getColor(R.color.blue));
                textView.getPaint().setFakeBoldText(true);
            } else {
                textView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_15));
                textView.setTextColor(Color.parseColor("#3C464F"));
            }
            tab.setCustomView(textView);
            mTabLayout.addTab(tab);

            // Looking the fragment up by the pager's tag finds children that the child
            // FragmentManager restored after recreation, so they are reused rather than created
            // twice.
            String tag = getFragmentTag(mViewPager.getId(), index);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            // reuse a fragment restored under the pager's tag, otherwise create a new one
            if (!(fragment instanceof BaseFragment)) {
                // A restored fragment that is not a BaseFragment is queued for removal on the
                // transaction and replaced by a new instance.
                if (fragment != null) {
                    ft.remove(fragment);
                }
                try {
                    // Class.newInstance needs an accessible no-argument constructor; any failure
                    // is rethrown as an IllegalArgumentException that names the class.
                    fragment = info.fragmentClass.newInstance();
                    fragment.setArguments(info.args);
                } catch (Exception e) {
                    throw new IllegalArgumentException(info.fragmentClass.getName()
                            + "not new instance");
                }
            }

            fragments[index] = (BaseFragment) fragment;
        }
        // More than six tabs scroll, otherwise they share the width: six tabs stay fixed and seven
        // become scrollable.
        if (mTabInfos.size() > 6) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        TabLayoutUtils.adjust(mTabLayout);
        // Setting the limit to the tab count keeps every page attached once it has been created.
        mViewPager.setOffscreenPageLimit(fragments.length);
        mViewPager.setAdapter(new TabPagerAdapter(fragmentManager, fragments));
        // Removing each listener before adding it keeps a repeated setup from registering it
        // twice.
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mTabLayout.removeOnTabSelectedListener(mTabSelectedListener);
        mTabLayout.addOnTabSelectedListener(mTabSelectedListener);
        showChildFragment(currentItemIndex, fragments);

    }

    @Override
    public void dispatchUserVisible() {
        super.dispatchUserVisible();
        Analytics.track(4, "", "浏览攻略页");
    }

    /**
     * A swipe to another page switches the tracked child fragment and selects the matching tab,
     * which in turn runs mTabSelectedListener.
     */
    private final ViewPager.SimpleOnPageChangeListener mPageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    switchChildFragment(position);
                    mTabLayout.selectTab(mTabLayout.getTabAt(position));
                }

            };

    private final TabSelectedListener mTabSelectedListener = new TabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The custom view is the TextView set in setupViewPager, so the cast holds for tabs
            // created there.
            TextView textView = (TextView) tab.getCustomView();
            textView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_17));
            textView.getPaint().setFakeBoldText(true);
            textView.setTextColor(getResources().getColor(R.color.blue));
            // Passing false jumps straight to the page without a scroll animation.
            mViewPager.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            super.onTabUnselected(tab);
            TextView textView = (TextView) tab.getCustomView();
            textView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_15));
            textView.getPaint().setFakeBoldText(false);
            textView.setTextColor(Color.parseColor("#3C464F"));

        }
    };

    /**
     * Describes one tab: its title, the fragment class created for it and the argument Bundle
     * given to that instance.
     */
    static class TabInfo {

        String title;
        Class<? extends BaseFragment> fragmentClass;
        Bundle args;

        TabInfo(String title, Class<? extends BaseFragment> fragmentClass, Bundle args) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    /**
     * Serves the prebuilt fragment array and never creates pages itself; the behavior flag means
     * only the current page is resumed.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private BaseFragment[] fragments;

        private TabPagerAdapter(FragmentManager fragmentManager, BaseFragment[] fragments) {
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public long getItemId(int position) {
            // Returning the position makes item ids match the indices that getFragmentTag uses.
            return position;
        }
    }

    /**
     * Fluent helper that fills one Bundle; build returns that same Bundle, which is why a new
     * builder is created for each tab.
     */
    final class ArgsBuilder {
        Bundle arguments = new Bundle();

        ArgsBuilder putString(String key, String value) {
            arguments.putString(key, value);
            return this;
        }

        ArgsBuilder putParcelableArrayList(String key, ArrayList<? extends Parcelable> arrayList) {
            arguments.putParcelableArrayList(key, arrayList);
            return this;
        }

        Bundle build() {
            return arguments;
        }
    }
}
