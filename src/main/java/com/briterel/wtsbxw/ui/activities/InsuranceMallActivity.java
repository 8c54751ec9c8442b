/*
 * Shows insurance products as a tab strip over a view pager, with one tab per market category from
 * a single product-list request. onCreate reads the requested category, and an optional
 * subcategory, from the "dcode" extra. loadData then sends the request and turns each category
 * into a TabInfo holding its code, matched subcategory and child list. setupTabs builds one styled
 * TextView tab and one fragment per TabInfo, opens the requested tab and wires listeners so
 * selecting a tab or a page moves the other. categoryCode and subCode must be set before the
 * response arrives.
 */
package com.briterel.wtsbxw.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.SuperMarketList;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.fragments.market.SupermarketListFragment;
import com.briterel.wtsbxw.ui.widget.ViewPagerFixed;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.BaseResponse;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import unnamed.LoadingView;
import unnamed.RequestBodies;
import androidx.fragment.app.Fragment;
import unnamed.TabLayoutUtils;
import unnamed.TabSelectedListener;
import unnamed.TrackEvent;

public class InsuranceMallActivity extends BaseActivity implements View.OnClickListener, SupermarketListFragment.ProductListener {


    @BindView(R.id.backView)
    ImageView mBackView;
    @BindView(R.id.search)
    ImageView mSearch;
    @BindView(R.id.company)
    ImageView mCompany;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;

    @BindView(R.id.viewPager)
    ViewPagerFixed mViewPager;


    @BindView(R.id.llRoot)
    LinearLayout mLlRoot;
    /**
     * Created anew by each loadData call. It is shown over mLlRoot while the request runs, then
     * dismissed or switched to a failure message.
     */
    LoadingView loadingDialog;
    @BindView(R.id.priceCompare)
    ImageView mPriceCompare;
    /**
     * Child product lists keyed by tab position in response order. A position maps to null when
     * its category has no children.
     */
    private SparseArray<ArrayList<SuperMarketList.ProductListBean>> productsByTab = new SparseArray<>();

    /**
     * 默认分类
     */
    public String defaultCode = "06";
    /**
     * Code of the category whose tab opens first. loadData and setupTabs both compare it with the
     * category codes in the response.
     */
    public String categoryCode = "";

    /**
     * Optional subcategory from the extra. A tab receives it only when it matches one of that
     * tab's child codes.
     */
    public String subCode="";

    /**
     * codes and names grow in step, so one index gives a category's code, title, tab and fragment.
     */
    private ArrayList<String> codes = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();

    /**
     * Nothing in this class changes these, so every request asks for page 1 with up to 30 entries.
     */
    private int pageNum = 1;
    private int pageSize = 30;//加载条目控制

    /**
     * Created on first use and then reused; every key is overwritten on each build.
     */
    private ArrayMap<String, Object> params = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_mall);
        ButterKnife.bind(this);
        mBackView.setOnClickListener(this);
        mCompany.setOnClickListener(this);
        mSearch.setOnClickListener(this);

        String type = getIntent().getStringExtra("dcode");

        // "dcode" is either a category code or "category,subcategory"
        if (TextUtils.isEmpty(type)) {
            // A missing or empty extra falls back to defaultCode.
            categoryCode = defaultCode;
        }else {
            // Example: "A,B" gives categoryCode "A" and subCode "B". "A," splits into one part
            // because split drops trailing empty strings. Neither code is set then, so
            // categoryCode stays empty and the first tab opens.
            if (type.contains(",")){
                String[] split = type.split(",");
                if(split.length>=2){
                    categoryCode = split[0];
                    subCode = split[1];
                }
            }else {
                categoryCode = type;
            }
        }
        loadData();
    }

    @TrackEvent
    private void loadData() {

        loadingDialog = new LoadingView(this, mLlRoot, this, LoadingView.DialogType.IMPLANT_DIALOG);
        loadingDialog.show(getString(R.string.loading));

        addDisposable(requestMarkets().subscribeWith(new BaseObserver<ArrayList<SuperMarketList>>() {
            @Override
            public void onSuccess(ArrayList<SuperMarketList> beans) {
                tabs.clear();
                for(int i = 0; i< beans.size(); i++){
                    SuperMarketList markets = beans.get(i);
                    String name = markets.getName();
                    String code = markets.getCode();

                    names.add(name);
                    codes.add(code);
                    ArrayList<SuperMarketList.ProductListBean> productList = markets.getChildren();

                    // A non-empty child list gets a leading entry named "全部" that carries the
                    // category's own code, so that entry is always at index 0. Null or empty lists
                    // are stored unchanged.
                    if(productList!=null&&productList.size()>0){
                        SuperMarketList.ProductListBean productListBean = new SuperMarketList.ProductListBean();
                        productListBean.setCode(code);
                        productListBean.setName("全部");

                        productList.add(0,productListBean);
                    }
                    productsByTab.put(i,productList);
                }

                // This second pass decides the code and subcategory that each tab's fragment
                // receives.
                for (int position = 0; position < codes.size(); position++) {
                    // Per tab, so only the requested category's tab receives the second code.
                    String responseSubCode = "";
                    ArrayList<SuperMarketList.ProductListBean> products = productsByTab.get(position);
                    String finalCode = codes.get(position);
                    if(products!=null&&products.size()>0){
                        // The requested category keeps its own code, and subCode is passed on only
                        // if a child has exactly that code. Example: with children coded A, A1,
                        // A2, subCode "A2" yields "A2", while "A9" yields "".
                        if (TextUtils.equals(categoryCode, finalCode)){
                            for (int j = 0; j < products.size(); j++) {
                                if( !TextUtils.isEmpty(subCode)){
                                    if (TextUtils.equals(subCode, products.get(j).getCode())) {
                                        responseSubCode = subCode;
                                        break;
                                    }
                                }

                            }
                        }else {
                            // Index 0 is the entry prepended above, and its code is this
                            // category's code, so finalCode still equals codes.get(position) here.
                            finalCode = products.get(0).getCode();

                        }
                    }


                    // setupTabs later sets this Bundle as the fragment's arguments. products may
                    // be null for a category without children.
                    tabs.add(new TabInfo(names.get(position), SupermarketListFragment.class,
                            new ParamsBuilder()
                                    .addString(SupermarketListFragment.CODE_KEY, finalCode)
                                    .addString(SupermarketListFragment.SECOND_CODE_KEY,responseSubCode)
                                    .addParcelableList(SupermarketListFragment.SECOND_TYPE_LIST_KEY, products)
                                    .build()));

                }

                // Tabs exist only after both passes, so the strip and pager are built here.
                setupTabs();
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                if(loadingDialog!=null){
                    // On failure no tabs are built, and the loading view shows the message
                    // instead.
                    loadingDialog.showFailureDelayed(msg);
                }
            }
        }));

    }

    private Observable<BaseResponse<ArrayList<SuperMarketList>>> requestMarkets() {
        return ApiClient.getService().productList(buildRequestBody())
                .compose(ApiTransformer.applySchedulers());
    }
    /**
     * Always sends an empty code, the current paging values and page type "3", encoded as a JSON
     * body.
     */
    private RequestBody buildRequestBody() {
        if (params == null) {
            params = new ArrayMap<>();
        }

        params.put("code", "");
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("pageType", "3");

        return RequestBodies.buildJsonBody(params);
    }
    @Override
    public void onClick(View v) {
        // The search and company buttons open the same search screen. Only the search_category
        // extra tells them apart: 2 for search, 1 for company.
        if (v == mBackView) {
            finish();
        } else if (v == mSearch) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("search_category", 2);
            startActivity(intent);
        } else if (v == mCompany) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("search_category", 1);
            startActivity(intent);
        }
    }

    /**
     * Chains puts into one Bundle, and build returns that same Bundle instance.
     */
    final class ParamsBuilder {
        Bundle bundle = new Bundle();

        ParamsBuilder addString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        ParamsBuilder addParcelableList(String key, ArrayList<? extends Parcelable> list) {
            bundle.putParcelableArrayList(key, list);
            return this;
        }

        Bundle build() {
            return bundle;
        }
    }


    /**
     * On selection the tab gets the sp_18 dimension, bold text and commonColor. On unselection it
     * goes back to sp_15, regular weight and #3C464F. The casts hold because setupTabs gives every
     * tab a TextView custom view.
     */
    private final TabSelectedListener tabListener = new TabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TextView tabView = (TextView) tab.getCustomView();
            tabView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_18));
            tabView.getPaint().setFakeBoldText(true);
            tabView.setTextColor(getResources().getColor(R.color.commonColor));

            // Passing false jumps straight to the page without a scroll animation. With the page
            // listener below selecting the tab, strip and pager stay in step whichever one the
            // user moves.
            mViewPager.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            super.onTabUnselected(tab);
            TextView tabView = (TextView) tab.getCustomView();
            tabView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_15));
            tabView.getPaint().setFakeBoldText(false);
            tabView.setTextColor(Color.parseColor("#3C464F"));
        }
    };
    private List<TabInfo> tabs = new ArrayList<>();
    /**
     * A swiped page selects the matching tab, which runs tabListener for its styling.
     */
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switchChildFragment(position);
            mTabLayout.selectTab(mTabLayout.getTabAt(position));
        }
    };

    private void setupTabs() {
        // fragments is indexed like tabs, so pager page i is the category at codes index i.
        BaseFragment[] fragments = new BaseFragment[tabs.size()];

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // This index is used only when there are no tabs, and a negative value falls back to 0.
        int showingChildIndex = getShowingChildIndex();
        int begin = 0;
        if (showingChildIndex >= 0) {
            begin = showingChildIndex;
        }
        // Opens the requested category's tab. A code not among the response codes, including an
        // empty one, opens the first tab.
        int startPosition = codes.indexOf(categoryCode);
        if(startPosition==-1){
            startPosition = 0;
        }


        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tabInfo =  tabs.get(i);

            TabLayout.Tab tab = mTabLayout.newTab();

            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            textView.setText(tabInfo.title);
            // The start tab gets the selected styling up front, the same styling tabListener
            // applies later.
            if(i == startPosition){
                textView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_18));
                textView.setTextColor(getResources().getColor(R.color.commonColor));
                textView.getPaint().setFakeBoldText(true);
            }else {
                textView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_15));
                textView.setTextColor(Color.parseColor("#3C464F"));
            }

            tab.setCustomView(textView);

            mTabLayout.addTab(tab);

            // reuse a fragment the pager already restored, otherwise create a new one
            Fragment fragment = fm.findFragmentByTag(makeFragmentTag(mViewPager.getId(), i));
            // A fragment under that tag that is not a BaseFragment is removed. It is replaced by a
            // new instance of tabInfo.fragmentClass built with its no-argument constructor, and a
            // failure there surfaces as IllegalArgumentException.
            if (!(fragment instanceof BaseFragment)) {
                if (fragment != null) {
                    ft.remove(fragment);
                }
                try {
                    fragment = tabInfo.fragmentClass.newInstance();
                    fragment.setArguments(tabInfo.arguments);
                } catch (Exception e) {
                    throw new IllegalArgumentException(tabInfo.fragmentClass.getName() + "not new instance");
                }
            }
            fragments[i] = (BaseFragment) fragment;
        }
        TabLayoutUtils.adjust(mTabLayout);

        // A limit equal to the page count keeps every category's fragment attached instead of
        // rebuilding pages as the user moves away.
        mViewPager.setOffscreenPageLimit(fragments.length);
        mViewPager.setAdapter(new PagerAdapter(fm, fragments));

        if (tabs.size() > 0) {
            mViewPager.setCurrentItem(startPosition, false);
            final int index = startPosition;
            // After 70 ms the start tab is also selected through the strip itself, once the tabs
            // have been added.
            mTabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTabLayout.selectTab(mTabLayout.getTabAt(index));
                }
            }, 70L);

            showChildFragment(startPosition,fragments);
        } else {
            showChildFragment(begin,fragments);
        }

        // Removing before adding keeps one registration of each listener if setupTabs runs more
        // than once.
        mViewPager.removeOnPageChangeListener(pageChangeListener);
        mViewPager.addOnPageChangeListener(pageChangeListener);

        mTabLayout.removeOnTabSelectedListener(tabListener);
        mTabLayout.addOnTabSelectedListener(tabListener);
    }

    /**
     * Matches the "android:switcher:<pager id>:<item id>" tag that FragmentPagerAdapter gives its
     * fragments. Because getItemId returns the position, tab i finds the fragment restored for
     * page i.
     */
    private static String makeFragmentTag(int viewPagerId, long id) {
        return "android:switcher:" + viewPagerId + ":" + id;
    }

    class PagerAdapter extends FragmentPagerAdapter {
        private BaseFragment[] fragments;

        private PagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
            // The value 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
            // the current page's fragment is resumed.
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

        /**
         * Item ids equal positions, and makeFragmentTag relies on that.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Required by SupermarketListFragment.ProductListener; nothing happens here when a fragment
     * reports its first page.
     */
    @Override
    public void onFirstPageLoaded() {

    }

    /**
     * Holds what setupTabs needs for one tab: its title, the fragment class to create and the
     * arguments given to that fragment.
     */
    static class TabInfo {
        String title;
        Class<? extends BaseFragment> fragmentClass;
        Bundle arguments;

        TabInfo(String title, Class<? extends BaseFragment> fragmentClass, Bundle arguments) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
