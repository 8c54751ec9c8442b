/*
 * Lists insurance strategy articles with pull-to-refresh and paged load-more. requestList drives
 * every load: it posts the current pageNum, then on success replaces or extends the ArticleAdapter
 * data and advances pageNum. onRefresh resets pageNum to 1 and sets refreshing so the in-layout
 * loader stays hidden. onUserVisible also calls requestList, continuing from whatever pageNum the
 * last success left, e.g. 3 after pages 1 and 2 loaded. Taps open either a link or
 * ArticleDetailActivity, depending on article type.
 */
package com.briterel.wtsbxw.ui.fragments.raiders;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ArticleListBean;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import unnamed.ArticleAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.BaseObserver;
import unnamed.RequestBodies;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.TrackEvent;
import unnamed.LoadingView;
import unnamed.ListDeduplicator;
import unnamed.DensityUtils;
import unnamed.Navigator;
import unnamed.SpaceItemDecoration;

/**
 * 保险诀窍
 * - type=2，code=10
 */
public class InsuranceStrategyFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    private ArticleAdapter adapter;
    Unbinder binding;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    private LoadingView loadingDialog;
    /**
     * Next page to request, starting at 1. Only onRefresh resets it and only a successful load
     * advances it, so a failed page is requested again with the same number.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * True from a pull-to-refresh until its response arrives; it stops the in-layout loader from
     * showing on top of the swipe spinner.
     */
    boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recyclerview, container, false);
        binding = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapter();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                pageNum = 1;
                requestList();
            }
        });
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        requestList();
    }

    @TrackEvent
    private void requestList() {
        // The first load has pageNum 1 and refreshing false, so the loader shows. A
        // pull-to-refresh has refreshing true and load-more has pageNum above 1, so neither
        // creates it.
        if (pageNum == 1 && !refreshing) {
            loadingDialog = new LoadingView(getActivity(), mLlRoot, this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }

        addDisposable(ApiClient.getService()
                .articleList(buildRequestBody())
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArticleListBean>() {
                    @Override
                    public void onSuccess(ArticleListBean bean) {

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        refreshing = false;
                        mRefreshLayout.setRefreshing(false);
                        ArrayList<ArticleListBean.ListBean> list = bean.getList();
                        // Page 1 replaces the data, which also covers a refresh. A later page is
                        // appended to the adapter's own list, and the combined list passes through
                        // ListDeduplicator.dedupeArticles before it is set back.
                        if (pageNum == 1) {
                            adapter.setNewData(list);
                        } else {
                            List<ArticleListBean.ListBean> old = adapter.getData();
                            old.addAll(list);
                            adapter.setNewData(ListDeduplicator.dedupeArticles(old));
                        }
                        // With pageSize 20, a page of 20 keeps load-more active and a page of 7
                        // ends it.
                        if (list.size() < pageSize) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                        // Advanced only here, so a response that lacks a list never moves paging
                        // forward.
                        pageNum++;
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        refreshing = false;
                        mRefreshLayout.setRefreshing(false);
                        // A failed first page shows the error in the loader when one was created.
                        // A failed later page calls loadMoreFail instead.
                        if (pageNum == 1) {
                            if (loadingDialog != null)
                                loadingDialog.showFailureDelayed(errorMsg);
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
    }


    private void initAdapter() {
        if (adapter == null) {
            adapter = new ArticleAdapter(getActivity(), null);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(getActivity(), 10)));
            // Load-more calls requestList directly, because pageNum already points at the next
            // page.
            adapter.setOnLoadMoreListener(() -> requestList(), mRecyclerView);
            adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (adapter1, view, position) -> onItemClick(adapter1, view, position));
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ArticleListBean.ListBean bean = (ArticleListBean.ListBean) this.adapter.getData().get(position);
        // TextUtils.equals tolerates a null article type. For type "5" the content string goes to
        // Navigator.openLink; any other type opens ArticleDetailActivity with the id and title.
        if (TextUtils.equals("5", bean.getArticleType())) {
            String html = bean.getContent();
            Navigator.openLink(getActivity(), html);
        } else {
            ArticleDetailActivity.start(getActivity(), bean.getId(), bean.getArticleTitle());
        }
    }

    private RequestBody buildRequestBody() {
        ArrayMap<String, Object> map = new ArrayMap<>();
        // The JSON body carries pageNum, pageSize and the fixed type 2 and code 10; only pageNum
        // changes between calls.
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("type", 2);
        map.put("code", 10);
        return RequestBodies.buildJsonBody(map);
    }
}
