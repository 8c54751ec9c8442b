/*
 * Shows a product page whose four tabs each hold a ProductListFragment in a ViewPager. loadData
 * fetches one ProductBean. On a normal load it builds all four child fragments in a single
 * transaction and then wires up the pager adapter, the tab and pager listeners and the banner
 * click. On a pull-to-refresh it instead pushes the new lists into the existing pages. The shared
 * `refreshing` flag, set by the refresh listener and cleared by both callbacks, picks the progress
 * UI (loading view or swipe spinner) and picks whether pages are built or updated.
 */
package com.briterel.wtsbxw.ui.fragments.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ProductBean;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.InsuranceMallActivity;
import com.briterel.wtsbxw.ui.activities.SearchActivity;
import com.briterel.wtsbxw.ui.widget.MsgView;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.ActionBarHelper;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.ClickUtils;
import unnamed.LoadingView;
import unnamed.RequestBodies;
import unnamed.TabSelectedListener;
import unnamed.TrackEvent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

/**
 * 产品介绍页面
 */

public class ProductFragment extends BaseFragment implements View.OnClickListener {
    private TabLayout tabLayout;
    private LinearLayout rootLayout;
    private LinearLayout searchLayout;
    private MsgView msgView;
    private ViewPager viewPager;
    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private ImageView bannerImage;

    private LoadingView loadingDialog;

    /**
     * True only while a pull-to-refresh request is in flight; also tells onSuccess to update pages
     * rather than rebuild them.
     */
    private boolean refreshing=false;

    private String[] tabTitles = {"给他", "给她", "给孩子", "给爸妈"};
    /**
     * Filled by the first successful load; index i matches tab i and pager position i.
     */
    private ProductListFragment[] pages = new ProductListFragment[tabTitles.length];

    public static ProductFragment newInstance() {
        return new ProductFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarHelper.fitStatusBar(getActivity(), view.findViewById(R.id.rlTitle));
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        rootLayout = (LinearLayout) view.findViewById(R.id.llRoot);
        searchLayout = (LinearLayout) view.findViewById(R.id.llSearch);
        msgView = (MsgView) view.findViewById(R.id.ivMsg);
        searchLayout.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        bannerImage = (ImageView) view.findViewById(R.id.banner);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appBarLayout);
        // Pull-to-refresh stays off until pages exist, because the refresh branch of onSuccess
        // dereferences all four pages.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                loadData();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // A fully expanded app bar has offset 0, and collapsed offsets are negative, so
                // refresh is allowed only at the top and only after pages[0] is set.
                if (verticalOffset >= 0) {
                    refreshLayout.setRefreshing(false);
                }
                refreshLayout.setEnabled(verticalOffset >= 0 && pages[0] != null);
            }
        });
        // Tabs are added before the first load, so getSelectedTabPosition in onSuccess returns a
        // real index, normally 0.
        for (String tabTitle : tabTitles) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabTitle);
            tabLayout.addTab(tab);
        }
        loadData();
    }

    @TrackEvent
    private void loadData() {
        // The blocking loading view is used only for non-refresh loads; refreshes rely on the
        // swipe spinner instead.
        if (!refreshing){
            loadingDialog=new LoadingView(getActivity(),rootLayout,this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }
        addDisposable(ApiClient.getService().confirmCompany(RequestBodies.buildJsonBody("{\"code\": \"page_pd\"}"))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ProductBean>() {
                    @Override
                    public void onSuccess(ProductBean response) {
                        if (loadingDialog!=null) {
                            loadingDialog.dismiss();
                        }
                        if (refreshLayout!=null){
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setEnabled(true);
                        }
                        bannerImage.setImageResource(R.mipmap.product_banner);
                        // Not refreshing means this is a build: any old fragments are removed,
                        // fresh pages are created, and a new adapter is attached.
                        if (!refreshing) {
                            final FragmentManager fm = getChildFragmentManager();
                            final FragmentTransaction ft = fm.beginTransaction();
                            ProductListFragment he = (ProductListFragment) createPageFragment(response.getHe(), 0, fm, ft);
                            ProductListFragment she = (ProductListFragment) createPageFragment(response.getShe(), 1, fm, ft);
                            ProductListFragment child = (ProductListFragment) createPageFragment(response.getChild(), 2, fm, ft);
                            ProductListFragment parent = (ProductListFragment) createPageFragment(response.getParent(), 3, fm, ft);
                            // Committing now, before setAdapter, ensures the removed old fragments
                            // are gone when the adapter looks up fragments by tag. State loss is
                            // allowed because the response can arrive after the host has saved its
                            // state.
                            ft.commitNowAllowingStateLoss();
                            pages[0] = he;
                            pages[1] = she;
                            pages[2] = child;
                            pages[3] = parent;
                            // A limit of 4 (more than the 3 needed) keeps every page alive, so
                            // none is torn down while switching tabs.
                            viewPager.setOffscreenPageLimit(pages.length);
                            viewPager.setAdapter(new ProductPagerAdapter(fm, pages));

                            showChildFragment(tabLayout.getSelectedTabPosition(), pages);

                            // Removing before adding keeps a repeated build from registering each
                            // listener twice.
                            viewPager.removeOnPageChangeListener(pageChangeListener);
                            viewPager.addOnPageChangeListener(pageChangeListener);
                            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
                            tabLayout.addOnTabSelectedListener(tabSelectedListener);
                            //banner
                            bannerImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Clicks within 1000 ms of the last allowed one are dropped,
                                    // so a double tap opens only one screen.
                                    if (!ClickUtils.isClickAllowed(view, 1000)) return;
                                    startActivity(new Intent(getActivity(), InsuranceMallActivity.class));
                                }
                            });
                      }else{
                            //刷新数据
                            ProductListFragment he = pages[0];
                            // Refresh path: reaching here needs pull-to-refresh, which the offset
                            // listener enables only after pages[0] is set; all four are assigned
                            // together.
                            ProductListFragment she = pages[1];
                            ProductListFragment child = pages[2];
                            ProductListFragment parent = pages[3];
                            he.updateList(response.getHe());
                            she.updateList(response.getShe());
                            child.updateList(response.getChild());
                            parent.updateList(response.getParent());
                        }
                        // Both paths resync the pager to the selected tab without animation, so
                        // the shown page matches the tab strip.
                        int tabPosition = tabLayout.getSelectedTabPosition();
                        viewPager.setCurrentItem(tabPosition,false);
                        refreshing=false;
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        // A failed refresh leaves the current lists in place and only shows a
                        // toast; a failed normal load shows the error inside the loading view.
                        if (refreshing) {
                            showToast(msg);
                        }else {
                            if (loadingDialog!=null) {
                                loadingDialog.showFailureDelayed(msg);
                            }
                        }
                        // Cleared on failure too, so the next request is not mistaken for a
                        // refresh.
                        refreshing=false;
                        if (refreshLayout!=null) {
                            refreshLayout.setRefreshing(false);
                        }

                    }
                }));
    }



    private Fragment createPageFragment(ArrayList<ProductBean.DataBean> data,
                                  int position, FragmentManager fm, FragmentTransaction ft) {
        // Uses the same tag FragmentPagerAdapter looks up, so a fragment already held by the
        // manager (for example restored after recreation) is removed rather than reused in place
        // of the new page.
        final String tag = makeFragmentTag(viewPager.getId(), position);
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
        }
        try {
            return ProductListFragment.newInstance(data);
        } catch (Exception e) {
            // Any creation error is rethrown unchecked, which fails the whole build rather than
            // leaving a null page.
            throw new IllegalArgumentException(e);
        }
    }

    /** Same tag format the pager adapter gives its fragments. */
    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Serves the prebuilt pages array instead of creating fragments on demand.
     */
    class ProductPagerAdapter extends FragmentPagerAdapter {
        private ProductListFragment[] fragments;

        private ProductPagerAdapter(FragmentManager fm, ProductListFragment[] fragments) {
            // behavior 1: only the current page is resumed
            super(fm, 1);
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
            // Returning the position keeps each fragment's tag equal to
            // makeFragmentTag(viewPager.getId(), position), which createPageFragment relies on.
            return position;
        }


    }

    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // A swipe selects the matching tab. The tab listener then calls setCurrentItem with
            // the position the pager already shows.
            switchChildFragment(position);
            tabLayout.selectTab(tabLayout.getTabAt(position));
        }
    };

    private TabSelectedListener tabSelectedListener = new TabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // No animation, so a tab tap jumps straight to the page instead of sliding past the
            // pages in between.
            viewPager.setCurrentItem(position, false);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a loading view that may still be showing when the view is torn down
        // mid-request.
        if (loadingDialog!=null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        // Paired with subscribeMessages in dispatchUserVisible, so the message badge listens only
        // while the page is visible.
        msgView.unsubscribeMessages();
    }

    @Override
    public void dispatchUserVisible() {
        super.dispatchUserVisible();
        msgView.subscribeMessages();
        // Logs a view event each time the page becomes visible to the user.
        Analytics.track(6, "", "浏览产品页");
    }




    @Override
    public void onClick(View v) {
        // This fragment is registered as the click listener only on searchLayout, so other views
        // are ignored.
        if (v == searchLayout) {
            SearchActivity.startSearch(getActivity(), searchLayout);
        }
    }
}
