/*
 * Shows a paged product list for one supermarket category, with an optional horizontal row of
 * second-level category tabs above it. Every load (on becoming visible, on pull-to-refresh, on a
 * tab click and on load-more) goes through loadProducts. It cancels the previous request, posts
 * code, secondCode and pageNum, and then in onSuccess picks the matching category out of the
 * response to fill or extend the product adapter. The fields pageNum, isRefreshing and secondCode
 * are shared mutable state, read both when building the request and when handling its result.
 */
package com.briterel.wtsbxw.ui.fragments.market;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.SuperMarketBannerBean;
import com.briterel.wtsbxw.entry.SuperMarketList;
import com.briterel.wtsbxw.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.RequestBody;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.ProductCardAdapter;
import unnamed.BaseObserver;
import unnamed.RequestBodies;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.TrackEvent;
import unnamed.LoadingView;
import unnamed.Navigator;
import unnamed.ListDividerDecoration;
import unnamed.ClickUtils;

/**
 * 功能描述： 超市的商品列表
 */

public class SupermarketListFragment extends BaseFragment {

    /**
     * Argument keys read in onViewCreated and setupSecondTypeList; newInstance writes only
     * CODE_KEY, so the other keys have values only if a caller adds them.
     */
    public static String SECOND_TYPE_LIST_KEY = "SECOND_TYPE_LIST";
    public static String CODE_KEY = "CODE";

    public static String TITLE_KEY = "TITLE";

    public static String SECOND_CODE_KEY = "SECOND_CODE";

    @BindView(R.id.ll_right_root)
    LinearLayout mLlRightRoot;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.secondTypeRecyclerView)
    RecyclerView mSecondTypeRecyclerView;

    Unbinder unbinder;


    /**
     * Top-level category code; it is sent in every request and looked up in codeList to find this
     * category inside the response.
     */
    private String code = "";

    /**
     * Empty means the whole category is requested; otherwise it is appended to code in the request
     * and used to preselect a tab.
     */
    private String secondCode = "";

    private String title;
    /**
     * Codes of the last response in response order, so an index found here is also an index into
     * that response list.
     */
    private ArrayList<String> codeList = new ArrayList<>();

    /**
     * The current subscription, kept so that cancelRequest can dispose it before a new load starts
     * or when the view is destroyed.
     */
    private BaseObserver<ArrayList<SuperMarketList>> request;


    private ProductCardAdapter productAdapter;

    /**
     * Created only for a first-page load that is not a pull-to-refresh, and set back to null after
     * a successful response.
     */
    private LoadingView loadingDialog;

    /**
     * 1-based page to request next; reset to 1 by refresh or a tab change and incremented after
     * each successful response.
     */
    private int pageNum = 1;
    private int pageBeforeRefresh = 1;
    private int pageSize = 20;

    /**
     * True while a pull-to-refresh load is in flight; it suppresses the loading view and tells
     * onFailure to restore pageBeforeRefresh.
     */
    private boolean isRefreshing = false;


    private SecondTypeAdapter secondTypeAdapter;


    public static SupermarketListFragment newInstance(String code, SuperMarketBannerBean.BannerBean data) {
        SupermarketListFragment fragment = new SupermarketListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CODE_KEY, code);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ProductListener callback;


    /**
     * Called only after page 1 has been loaded successfully.
     */
    private void notifyFirstPageLoaded() {
        if (callback != null) {
            callback.onFirstPageLoaded();
        }
    }

    public interface ProductListener {
        void onFirstPageLoaded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 检查 Activity 是否实现了相应的接口
        if (context instanceof ProductListener) {
            callback = (ProductListener) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_supermarket_list, container, false);
        unbinder = ButterKnife.bind(this, inflate);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArrayList<SuperMarketList.ProductListBean> secondTypeList = getArguments().getParcelableArrayList(SECOND_TYPE_LIST_KEY);
        code = getArguments().getString(CODE_KEY);
        secondCode = getArguments().getString(SECOND_CODE_KEY);
        title = getArguments().getString(TITLE_KEY);
        //设置刷新模式
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Remembers the current page so a failed refresh can go back to it; for example,
                // pageNum 3 becomes 1 here and is restored to 3 on failure.
                pageBeforeRefresh = pageNum;
                pageNum = 1;
                isRefreshing = true;
                loadProducts();
            }
        });
    }


    /**
     * 设置二级分类
     */
    private void setupSecondTypeList() {
        // The tab row is built once per view, on the first successful response; later responses
        // return here.
        if (mSecondTypeRecyclerView.getVisibility() == View.VISIBLE) {
            return;
        }
        ArrayList<SuperMarketList.ProductListBean> children = getArguments().getParcelableArrayList(SECOND_TYPE_LIST_KEY);
        // Without children the tab row stays hidden and secondTypeAdapter stays null, so onSuccess
        // always reads the parent product list.
        if (children == null || children.size() <= 0) {
            mSecondTypeRecyclerView.setVisibility(View.GONE);
        } else {

            //选中的序号
            int selectedPosition = 0;

            // Preselects the tab whose code equals secondCode; for example, children coded A, B, C
            // with secondCode B select position 1, and no match keeps 0.
            for (int i = 0; i < children.size(); i++) {
                if (TextUtils.equals(children.get(i).getCode(), secondCode)) {
                    selectedPosition = i;
                    break;
                }
            }

            //默认选中第一个


            mSecondTypeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

            secondTypeAdapter = new SecondTypeAdapter();
            mSecondTypeRecyclerView.setAdapter(secondTypeAdapter);

            //点击事件
            secondTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Ignores clicks that ClickUtils rejects and clicks on the tab that is already
                    // selected.
                    if (!ClickUtils.isClickAllowed(view, 1000)) return;
                    //如果已经是选中状态
                    if (secondTypeAdapter.getSelectedPosition() == position) return;
                    //获取本地的分类
                    SuperMarketList.ProductListBean item = secondTypeAdapter.getData().get(position);
                    //调出对应的产品集合

                    if (position == 0) {
                        secondCode = "";
                    } else {
                        secondCode = item.getCode();
                    }

                    secondTypeAdapter.setSelectedPosition(position);
                    // isRefreshing is not set, so this page-1 load shows the loading view.
                    pageNum = 1;
                    loadProducts();
                }
            });

            // The selection is set before the data so the first bind already highlights the right
            // tab.
            secondTypeAdapter.replaceData(selectedPosition, children);
            mSecondTypeRecyclerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Loads with the current pageNum each time this hook runs.
        loadProducts();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 取消请求
     */
    private void cancelRequest() {
        if (request != null) {
            // A disposed request no longer delivers onSuccess or onFailure, so only the latest
            // load updates the list.
            request.dispose();
        }
    }

    @TrackEvent
    private void loadProducts() {
        // Refresh loads skip this view because the SwipeRefreshLayout spinner already shows
        // progress.
        if (pageNum == 1 && !isRefreshing) {
            loadingDialog = new LoadingView(getActivity(), mLlRightRoot, this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }
        cancelRequest();
        request = ApiClient.getService().productList(buildRequestBody())
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArrayList<SuperMarketList>>() {
                    @Override
                    public void onSuccess(ArrayList<SuperMarketList> superMarketLists) {
                        // Drops the response once the fragment is detached or being removed, so that
                        // no views are touched after this method returns early.
                        if (isDetached() || isRemoving()) {
                            return;
                        }
                        //设置二级分类
                        setupSecondTypeList();
                        isRefreshing = false;
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // Must run before indexOf, because the category order is taken from this
                        // response.
                        updateCodeList(superMarketLists);
                        int index = codeList.indexOf(code);
                        if (index != -1) {
                            List<SuperMarketList.ProductListBean> productList;
                            // Uses the parent category's list when no tab is chosen, when there is
                            // no tab row, or when tab 0 is selected.
                            if (TextUtils.isEmpty(secondCode) || secondTypeAdapter == null || secondTypeAdapter.getSelectedPosition() == 0) {
                                productList = superMarketLists.get(index).getProductList();
                            } else {
                                // Tab 0 stands for the whole category, so tab n maps to child n -
                                // 1 of the response; tab 2, for example, reads
                                // getChildren().get(1).
                                SuperMarketList.ProductListBean productListBean = superMarketLists.get(index).getChildren().get(secondTypeAdapter.getSelectedPosition() - 1);
                                productList = productListBean.productList;
                            }
                            if (productList == null) {
                                productList = new ArrayList<>();
                            }
                            setupProductAdapter();
                            // Page 1 replaces the list and notifies the listener; later pages are
                            // appended.
                            if (pageNum == 1) {
                                productAdapter.setNewData(productList);
                                notifyFirstPageLoaded();
                            } else {
                                productAdapter.addData((Collection) productList);
                            }
                            // A short page ends load-more; with pageSize 20, a page of 15 items
                            // calls loadMoreEnd, while 20 items leaves load-more enabled.
                            if (productList.size() < pageSize) {
                                productAdapter.loadMoreEnd();
                            } else {
                                productAdapter.loadMoreComplete();
                            }
                            // Advanced only on success, so a failed load-more retries the same
                            // page.
                            pageNum++;
                        } else if (productAdapter != null) {
                            // When this category is not in the response, the list is cleared so
                            // the empty view shows.
                            productAdapter.setNewData((List<SuperMarketList.ProductListBean>) null);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        if (isRefreshing) {
                            // Only a refresh changed pageNum before the request, so only a refresh
                            // needs it put back.
                            pageNum = pageBeforeRefresh;
                        }
                        isRefreshing = false;
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // If a later page fails, the adapter's load-more state is reported through
                        // loadMoreFail(). If the first page fails, the loading view shows the error
                        // instead.
                        if (pageNum != 1) {
                            // Exceptions thrown by loadMoreFail are caught and printed rather than
                            // passed on.
                            try {
                                productAdapter.loadMoreFail();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (loadingDialog != null) {
                                // The error is shown in the loading view created for this page-1
                                // load.
                                loadingDialog.showFailureDelayed(errorMsg);
                            }
                        }

                    }
                });
    }

    private void updateCodeList(ArrayList<SuperMarketList> superMarketLists) {
        // Rebuilt on every response so that positions match the newest list.
        codeList.clear();
        int size = superMarketLists.size();
        for (int i = 0; i < size; i++) {
            SuperMarketList superMarketList = superMarketLists.get(i);
            codeList.add(superMarketList.getCode());
        }
    }

    /**
     * Joins the codes with a comma when a tab is chosen; for example, code A with secondCode B
     * sends "A,B", and an empty secondCode sends just "A".
     */
    private RequestBody buildRequestBody() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (TextUtils.isEmpty(secondCode)) {
            params.put("code", code);
        } else {
            params.put("code", code + "," + secondCode);
        }

        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("pageType", "3");
        return RequestBodies.buildJsonBody(params);
    }

    private void setupProductAdapter() {
        // Built on the first successful response and reused after that, so the divider, the
        // listeners and the empty view are added only once.
        if (productAdapter == null) {
            productAdapter = new ProductCardAdapter(code);

            // Every code except "07" gets a divider.
            if (!TextUtils.equals(code, "07")) {
                mRecyclerView.addItemDecoration(new ListDividerDecoration(0));
            }

            mRecyclerView.setAdapter(productAdapter);
            //注册加载数据
            productAdapter.setOnLoadMoreListener(this::loadProducts, mRecyclerView);
            productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    if (!ClickUtils.isClickAllowed(view, 1000)) return;

                    SuperMarketList.ProductListBean item = (SuperMarketList.ProductListBean) productAdapter.getData().get(i);
                    // Items whose source is "policyBase" open by code; all others open their
                    // detail page by id.
                    if (TextUtils.equals("policyBase", item.getSource())) {
                        Navigator.openMobileProduct(getActivity(), item.getCode());
                    } else {
                        Navigator.openProductDetail(getActivity(), item.getId());
                    }

                }
            });

            View view = View.inflate(getContext(), R.layout.layout_empty_view, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            productAdapter.setEmptyView(view);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The request is cancelled before unbinding so that a late response does not reach the
        // views that unbind sets to null.
        cancelRequest();
        unbinder.unbind();
    }

    /**
     * Tab row adapter that keeps one selected position and highlights it while binding.
     */
    class SecondTypeAdapter extends BaseQuickAdapter<SuperMarketList.ProductListBean, BaseViewHolder> {

        private int selectedPosition = 0;

        private SecondTypeAdapter() {
            super(R.layout.mask_article_type);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Rebinds every row so that the previously selected tab loses its highlight.
         */
        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        public void replaceData(int selectedPosition, List<SuperMarketList.ProductListBean> newData) {
            this.selectedPosition = selectedPosition;
            this.setNewData(newData);
        }


        @Override
        protected void convert(BaseViewHolder baseViewHolder, SuperMarketList.ProductListBean item) {
            TextView tvMask = (TextView) baseViewHolder.getView(R.id.tvMask);
            tvMask.setText(item.getName());
            // A row counts as selected when its adapter position equals selectedPosition.
            tvMask.setSelected(selectedPosition == baseViewHolder.getAdapterPosition());
        }
    }

}
