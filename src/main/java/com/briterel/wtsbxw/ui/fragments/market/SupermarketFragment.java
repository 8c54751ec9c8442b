/*
 * Shows a product catalogue with a left list of category names and one child list fragment per
 * category code in the container. When the page becomes visible, it takes a code from the
 * activity's route intent, requests the banner data, and only then requests the category list. It
 * fills the left list once and shows a fresh list fragment for the current code, together with
 * that code's first banner. Clicks and routed codes later hide the other children and show a
 * cached or new fragment for the chosen code. mNames and mCodes, and separately mBannerKeys and
 * mBanners, are parallel lists shared by all these paths.
 */
package com.briterel.wtsbxw.ui.fragments.market;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.SuperMarketBannerBean;
import com.briterel.wtsbxw.entry.SuperMarketList;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.SearchActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import okhttp3.RequestBody;

import unnamed.ActionBarHelper;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.BaseResponse;
import androidx.fragment.app.FragmentTransaction;
import unnamed.LoadingView;
import unnamed.RequestBodies;
import unnamed.SupermarketCategoryAdapter;
import androidx.fragment.app.Fragment;
import unnamed.TrackEvent;

public class SupermarketFragment extends BaseFragment {
    Unbinder unbinder;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R.id.leftListView)
    ListView mLeftListView;

    @BindView(R.id.market_btn)
    View mMarketBtn;
    @BindView(R.id.search_btn)
    View mSearchBtn;
    LoadingView mLoadingDialog;
    /**
     * 左边菜单的数据
     */
    private SupermarketCategoryAdapter mLeftAdapter;
    /**
     * Index i of the left list maps to mNames.get(i) and mCodes.get(i). Both lists are filled only
     * by fillCategories, and only while they are still empty.
     */
    private ArrayList<String> mNames = new ArrayList<>();
    private ArrayList<String> mCodes = new ArrayList<>();

    /**
     * Category used when the route intent carries no code or an empty one.
     */
    private String mDefaultCode = "06";
    /**
     * 当前所选的code
     */
    private String mCurrentCode = mDefaultCode;
    /**
     * Sent in every list request. Page 1 also decides whether a loading view is shown.
     */
    private int mPageNum = 1;
    private int mPageSize = 20;

    /**
     * Kept so that onDestroyView can dispose the banner-then-list chain.
     */
    private BaseObserver<ArrayList<SuperMarketList>> mListObserver;

    /**
     * mBanners.get(i) is the first banner for key mBannerKeys.get(i), or null if that key had
     * none. Both lists are rebuilt together by parseBanners.
     */
    private ArrayList<String> mBannerKeys = new ArrayList<>();
    private ArrayList<SuperMarketBannerBean.BannerBean> mBanners = new ArrayList<>();

    /**
     * Cached results of the last getVisibleCount and getHalfVisibleCount calls.
     */
    private int mHalfVisibleCount = 0;
    private int mVisibleCount = 0;

    /**
     * Created once and reused for every request, with its keys overwritten each time.
     */
    private ArrayMap<String, Object> mRequestParams = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supermarket, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    private int getHalfVisibleCount() {
        // Integer division, so a span of 8 gives 4 and a span of 7 gives 3.
        mHalfVisibleCount = getVisibleCount() / 2;
        return mHalfVisibleCount;
    }

    private int getVisibleCount() {
        // This is the difference between the positions, one less than the number of rows shown.
        // For example, first 3 and last 11 gives 8.
        mVisibleCount = mLeftListView.getLastVisiblePosition() - mLeftListView.getFirstVisiblePosition();
        return mVisibleCount;
    }

    /**
     * 点击条目滚动
     *
     * @param position 当前条目
     */
    private void scrollToCenter(int position) {
        int tmpPosition;
        // maxPosition is the middle visible row. smoothScrollToPosition only scrolls until its
        // target is visible, so the target is pushed half a screen past the clicked row. Example:
        // with first 3 and last 11, the middle is 7 and the half span is 4. Clicking 5 scrolls
        // toward 1, and clicking 10 scrolls toward 14, which moves the clicked row toward the
        // center.
        int maxPosition = (mLeftListView.getLastVisiblePosition() + mLeftListView.getFirstVisiblePosition()) / 2;
        if (position <= maxPosition) {
            tmpPosition = position - getHalfVisibleCount();
        } else {
            tmpPosition = position + getHalfVisibleCount();
        }
        mLeftListView.smoothScrollToPosition(tmpPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarHelper.fitStatusBar(getActivity(), view.findViewById(R.id.rlTitle));
        // The adapter starts empty. loadData gives it the names and the selected index.
        mLeftAdapter = new SupermarketCategoryAdapter(getActivity());
        mLeftListView.setAdapter(mLeftAdapter);
        mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int current, long id) {
                // current indexes mCodes directly, because the adapter's rows come from mNames in
                // the same order.
                String _code = mCodes.get(current);
                // 如果所点击的条目是当前的，则不刷新列表
                if (TextUtils.equals(_code, mCurrentCode)) {
                    return;
                }
                mCurrentCode = _code;
                mLeftAdapter.setSelectedIndex(current);
                scrollToCenter(current);
                // Each child is tagged with its category code, so findFragmentByTag finds the
                // fragment added earlier for this code.
                String tag = mCodes.get(current);
                FragmentTransaction fragmentTransaction = SupermarketFragment.this.getChildFragmentManager().beginTransaction();
                Fragment fragment = SupermarketFragment.this.getChildFragmentManager().findFragmentByTag(tag);

                // 隐藏所有fragment
                Iterator<Fragment> iterator = SupermarketFragment.this.getChildFragmentManager().getFragments().iterator();
                while (iterator.hasNext()) {
                    fragmentTransaction.hide(iterator.next());
                }
                if (fragment != null && !(fragment instanceof SupermarketListFragment)) {
                    fragmentTransaction.remove(fragment);
                }
                if (null == fragment) {
                    // A code with no banner entry gives -1, so the new fragment gets a null
                    // banner.
                    int index = mBannerKeys.indexOf(mCurrentCode);
                    SuperMarketBannerBean.BannerBean banner = null;
                    if (index != -1) {
                        banner = mBanners.get(index);
                    }
                    fragment = SupermarketListFragment.newInstance(mCurrentCode, banner);
                }
                // A cached fragment is already added, so it is only shown. Adding it again would
                // fail.
                if (!fragment.isAdded()) {
                    fragmentTransaction.add(R.id.fl_container, fragment, tag);
                }
                fragmentTransaction.show(fragment).commit();
                setChildFragment((BaseFragment) fragment, current);
                switchChildFragment(current);
            }
        });

        mMarketBtn.setOnClickListener(this::onClick);
        mSearchBtn.setOnClickListener(this::onClick);
    }

    @Override
    public void dispatchUserVisible() {
        super.dispatchUserVisible();
        // Applies a code passed through the route intent while the page is shown. The extra is
        // removed first, so the same code is applied only once.
        Intent intent = ((BaseActivity) getActivity()).getRouteIntent();
        if (intent != null) {
            String code = intent.getStringExtra("code");
            intent.removeExtra("code");
            // Before the first successful load mCodes is empty, so nothing is switched here.
            if (mCodes.size() > 0) {
                int index = mCodes.indexOf(code);
                if (index != -1) {
                    // 如果之前选中的和即将选中的一样，则不刷新
                    if (TextUtils.equals(code, mCurrentCode)) {
                        return;
                    }
                    mCurrentCode = code;
                    mLeftAdapter.setSelectedIndex(index);
                    scrollToCenter(index);
                    String tag = mCodes.get(index);
                    FragmentTransaction fragmentTransaction = SupermarketFragment.this.getChildFragmentManager().beginTransaction();
                    Fragment fragment = SupermarketFragment.this.getChildFragmentManager().findFragmentByTag(tag);

                    // 隐藏所有fragment
                    Iterator<Fragment> iterator = SupermarketFragment.this.getChildFragmentManager().getFragments().iterator();
                    while (iterator.hasNext()) {
                        fragmentTransaction.hide(iterator.next());
                    }
                    if (fragment != null && !(fragment instanceof SupermarketListFragment)) {
                        fragmentTransaction.remove(fragment);
                    }
                    if (null == fragment) {
                        int i = mBannerKeys.indexOf(mCurrentCode);
                        SuperMarketBannerBean.BannerBean banner = null;
                        if (i != -1) {
                            banner = mBanners.get(i);
                        }
                        fragment = SupermarketListFragment.newInstance(mCurrentCode, banner);
                    }
                    if (!fragment.isAdded()) {
                        fragmentTransaction.add(R.id.fl_container, fragment, tag);
                    }
                    fragmentTransaction.show(fragment).commit();
                    setChildFragment((BaseFragment) fragment, index);
                    switchChildFragment(index);
                }
            }
        }
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // With no route intent, mCurrentCode keeps its previous value. A missing or empty code
        // falls back to the default. All extras are cleared so that this routing is not repeated,
        // and then the data is reloaded.
        Intent intent = ((BaseActivity) getActivity()).getRouteIntent();
        if (intent != null) {
            String code = intent.getStringExtra("code");
            if (TextUtils.isEmpty(code)) {
                mCurrentCode = mDefaultCode;
            } else {
                mCurrentCode = code;
            }
            /*将携带的参数清空*/
            Bundle extras = intent.getExtras();
            if (extras != null)
                extras.clear();
        }
        loadData();
    }

    @TrackEvent
    private void loadData() {
        // The loading view is only created when mPageNum is 1. On other pages mLoadingDialog may
        // stay null, which the callbacks check for.
        if (mPageNum == 1) {
            mLoadingDialog = new LoadingView(getActivity(), mLlRoot, this,
                    LoadingView.DialogType.IMPLANT_DIALOG);
            mLoadingDialog.show(getString(R.string.loading));
        }
        // flatMap runs parseBanners only after the banner response arrives, and only then requests
        // the product list. This way the banner lists are current when onSuccess looks up the
        // banner for the code.
        mListObserver = requestBanners().flatMap(bean -> parseBanners(bean)).subscribeWith(new BaseObserver<ArrayList<SuperMarketList>>() {

            @Override
            public void onSuccess(ArrayList<SuperMarketList> superMarketList) {
                // This does nothing after the first successful load, so the left list keeps its
                // first set of categories.
                fillCategories(superMarketList);
                int i = mCodes.indexOf(mCurrentCode);
                // A code that is not among the categories (shown as "parameter error") leaves the
                // current children untouched and keeps the loading view up with the error.
                if (i == -1) {
                    // 参数异常
                    if (mLoadingDialog != null) {
                        mLoadingDialog.showFailureDelayed("参数错误");
                    }
                } else {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }
                    // Passes the index so the adapter marks the current code as selected.
                    mLeftAdapter.setItems(mNames, i);
                    String tag = mCodes.get(i);
                    FragmentTransaction fragmentTransaction = SupermarketFragment.this.getChildFragmentManager().beginTransaction();
                    // 移除所有fragment
                    Iterator<Fragment> iterator = SupermarketFragment.this.getChildFragmentManager().getFragments().iterator();
                    while (iterator.hasNext()) {
                        fragmentTransaction.remove(iterator.next());
                    }
                    int index = mBannerKeys.indexOf(mCurrentCode);
                    SuperMarketBannerBean.BannerBean banner = null;
                    if (index != -1) {
                        banner = mBanners.get(index);
                    }
                    SupermarketListFragment fragment = SupermarketListFragment.newInstance(mCurrentCode, banner);
                    // 添加fragment
                    fragmentTransaction.add(R.id.fl_container, fragment, tag);
                    fragmentTransaction.show(fragment).commit();
                    setChildFragment(fragment, i);
                    switchChildFragment(i);
                }
            }

            @Override
            public void onFailure(String message) {
                // The failure text goes to the loading view only if one is still showing.
                super.onFailure(message);
                if (mLoadingDialog != null) {
                    mLoadingDialog.showFailureDelayed(message);
                }
            }
        });
    }

    /**
     * Both banner lists are cleared and rebuilt together. Each map entry adds exactly one banner
     * slot and one key, so their indexes always match. The returned list request is what flatMap
     * subscribes to next.
     */
    private ObservableSource<BaseResponse<ArrayList<SuperMarketList>>> parseBanners(SuperMarketBannerBean bean) throws Exception {
        Map<String, ArrayList<SuperMarketBannerBean.BannerBean>> data = bean.getData();
        mBannerKeys.clear();
        mBanners.clear();
        Iterator<Map.Entry<String, ArrayList<SuperMarketBannerBean.BannerBean>>> iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<SuperMarketBannerBean.BannerBean>> next = iterator.next();
            ArrayList<SuperMarketBannerBean.BannerBean> list = next.getValue();
            // A null list, an empty list or a null first element gives a null slot, which keeps
            // the lists aligned.
            if (list != null && list.size() > 0 && list.get(0) != null) {
                mBanners.add(list.get(0));
            } else {
                mBanners.add(null);
            }
            mBannerKeys.add(next.getKey());
        }
        return requestMarketList();
    }

    private Observable<BaseResponse<ArrayList<SuperMarketList>>> requestMarketList() {
        return ApiClient.getService()
                .productList(buildListParams())
                .compose(ApiTransformer.applySchedulers());
    }

    private Observable<SuperMarketBannerBean> requestBanners() {
        // The banner query always sends the same JSON body, with type marketInsurance.
        return ApiClient.getService().bannerQuery(
                RequestBodies.buildJsonBody("{\"type\": \"marketInsurance\"}")).compose(ApiTransformer.applySchedulers());
    }

    private void fillCategories(ArrayList<SuperMarketList> panchanBean) {
        // The guard keeps the names and codes from being appended twice on a reload. The response
        // order becomes the order of the left list.
        if (mCodes.size() != 0) return;
        int max = panchanBean.size();
        for (int i = 0; i < max; i++) {
            SuperMarketList bean = panchanBean.get(i);
            mNames.add(bean.getName());
            mCodes.add(bean.getCode());
        }
    }

    /**
     * 构建列表参数
     */
    private RequestBody buildListParams() {
        // Example body: code "06", pageNum 1, pageSize 20, pageType "3". Since the map is reused,
        // a changed mCurrentCode replaces the old code.
        if (mRequestParams == null) {
            mRequestParams = new ArrayMap<>();
        }
        mRequestParams.put("code", mCurrentCode);
        mRequestParams.put("pageNum", mPageNum);
        mRequestParams.put("pageSize", mPageSize);
        mRequestParams.put("pageType", "3");
        return RequestBodies.buildJsonBody(mRequestParams);
    }

    public void onClick(View v) {
        // Both buttons open the search screen with mSearchBtn as the view argument. The market
        // button passes category 1 and the search button passes category 2.
        if (v == mMarketBtn) {
            SearchActivity.startSearchWithCategory(getActivity(), 1,mSearchBtn);
        } else if (v == mSearchBtn) {
            SearchActivity.startSearchWithCategory(getActivity(),2,mSearchBtn);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing first stops any pending response from running onSuccess against views that
        // unbind is about to null.
        if (mListObserver != null) {
            mListObserver.dispose();
        }
        unbinder.unbind();
    }
}
