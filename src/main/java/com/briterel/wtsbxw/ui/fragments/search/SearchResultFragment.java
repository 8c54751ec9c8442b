/*
 * Shows one tab's search results as a paged list. When the parent forwards new text through
 * onText, the page resets to 1 and search cancels any pending request. It then posts a JSON query
 * built from the search_type argument, and on success it replaces or extends the adapter's rows,
 * keeping a banner row with the total at index 0. Reaching the list end calls loadNextPage, which
 * reads the keyword back from the parent TextHolder. Taps open a detail screen chosen by item type
 * and record the keyword; like events update a Q&A row in place. The adapter exists only after
 * onUserVisible has run bindViews, so search depends on that.
 */
package com.briterel.wtsbxw.ui.fragments.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.Search;
import com.briterel.wtsbxw.entry.Search.SearchAQ;
import com.briterel.wtsbxw.entry.Search.SearchArticles;
import com.briterel.wtsbxw.entry.Search.SearchBanner;
import com.briterel.wtsbxw.entry.event.LikeSuccess;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.ArticleDetailActivity;
import com.briterel.wtsbxw.ui.activities.InsuranceAskDetailActivity;

import java.util.List;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import org.greenrobot.eventbus.EventBus;
import unnamed.LikeStore;
import unnamed.LoadingView;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import unnamed.Navigator;
import unnamed.RequestBodies;
import unnamed.SearchResultAdapter;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TextCallback;
import unnamed.TextCallback.TextHolder;
import unnamed.TrackEvent;

public class SearchResultFragment extends BaseFragment implements View.OnClickListener, TextCallback {

    private RecyclerView recyclerView;
    private SearchResultAdapter adapter;
    private LinearLayout noDataLayout;
    private ViewGroup contentLayout;

    /**
     * Chooses both the request and the response list: 1 products, 2 articles, 3 posts, and 4
     * products matched by company instead of by query.
     */
    private int searchType;
    /**
     * The pending request, kept so a newer search can dispose it and only the latest response
     * fills the list.
     */
    private BaseObserver searchDisposable;
    /**
     * Last text received through onText, used only to skip repeats; paging and history read
     * getKeyword instead.
     */
    private String keyword;
    private RecSearchFragment.SearchCache recSearchRecorder;

    /**
     * 1-based page sent to the server; reset on new text, raised by load-more, lowered again on
     * failure.
     */
    private int pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchType = getArguments().getInt("search_type");
        // EventBus throws if the same subscriber registers twice, so the check keeps a recreated
        // view from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Runs on every visible transition, so each time a new empty adapter replaces the old one.
        bindViews(getView());
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new SearchResultAdapter(null);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideSoftInput(SearchResultFragment.this.recyclerView);
            }
        });
        noDataLayout = view.findViewById(R.id.ll_no_data);
        contentLayout = view.findViewById(R.id.content_layout);

        adapter.setOnLoadMoreListener(this::loadNextPage, recyclerView);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    private void loadNextPage() {
        // Raised before the request so buildParams asks for the next page; onFailure rolls it
        // back.
        pageNum += 1;
        search(getKeyword());
    }


    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Position counts the banner row at index 0. Type 1 is a Q&A post, 0 a product, and 4 to 8
        // articles; any other type opens nothing.
        Object item = this.adapter.getData().get(position);
        if (((MultiItemEntity) item).getItemType() == 1) {
            SearchAQ searchAQ = (SearchAQ) item;
            InsuranceAskDetailActivity.start(getActivity(), searchAQ.id, position);
        } else if (((MultiItemEntity) item).getItemType() == 0) {
            Search.SearchProduct product = (Search.SearchProduct) item;
            // Products whose source is policyBase open by code, all others by id.
            if ("policyBase".equals(product.getSource())) {
                Navigator.openMobileProduct(getActivity(), product.getCode());
            } else {
                Navigator.openProductDetail(getActivity(), product.id);
            }
        } else if (((MultiItemEntity) item).getItemType() == 4 || ((MultiItemEntity) item).getItemType() == 5
                || ((MultiItemEntity) item).getItemType() == 6 || ((MultiItemEntity) item).getItemType() == 7
                || ((MultiItemEntity) item).getItemType() == 8) {
            SearchArticles article = (SearchArticles) item;
            ArticleDetailActivity.start(getActivity(), article.id, article.articleTitle);
        }

        // The keyword is stored in history after every tap, including taps on rows that open
        // nothing.
        recordSearch(getActivity());
    }

    private void recordSearch(Context context) {
        if (recSearchRecorder == null) {
            recSearchRecorder = new RecSearchFragment.SearchCache();
        }
        recSearchRecorder.addHistory(context, getKeyword());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LikeSuccessEvent(LikeSuccess event) {
        String ups = event.ups;
        if (TextUtils.isEmpty(ups)) return;
        int position = event.position;
        // -1 marks an event with no list row. Other positions must fall inside the data, and ups
        // must parse as a long or parseLong throws.
        if (position == -1) return;

        if (position < adapter.getData().size()) {
            MultiItemEntity temp = adapter.getData().get(position);
            if (temp instanceof SearchAQ) {
                SearchAQ data = (SearchAQ) temp;
                data.ups = Long.parseLong(ups);
                data.likeFlag = 1;
                LikeStore.getInstance().saveLike(data.id, "点赞成功");
                adapter.notifyItemChanged(position);
            }
        }
    }

    private String getKeyword() {
        // The keyword lives in the parent SearchTabFragment; a fragment without such a parent
        // searches with an empty string.
        if (getParentFragment() instanceof TextHolder) {
            return ((TextHolder) getParentFragment()).getText();
        } else {
            return "";
        }
    }

    @TrackEvent
    private void search(String keyword) {
        // Disposing first stops an older, slower response from overwriting newer results.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
            removeDisposable(searchDisposable);
        }
        LoadingView temp = null;
        // The full-screen loader appears only when the list is empty; later pages use the
        // adapter's load-more footer.
        if (adapter.getData().size() == 0) {
            temp = new LoadingView(getActivity(), contentLayout, SearchResultFragment.this);
            temp.setDefaultValue(new Object[]{keyword});
            temp.show(getString(R.string.loading));
        }

        // Final copy, so the observer can tell a first load (non-null) from a load-more (null).
        LoadingView loadingView = temp;
        searchDisposable = ApiClient
                .getService()
                .search(buildParams(keyword))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<Search>() {
                    @Override
                    public void onSuccess(Search t) {
                        adapter.loadMoreComplete();
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }

                        // Page 1 replaces the list, while later pages append to it.
                        if (pageNum == 1) {
                            adapter.getData().clear();
                        }
                        List<MultiItemEntity> adapterData = adapter.getData();
                        // Index 0 stays a SearchBanner: an existing one is updated in place,
                        // otherwise one is inserted with total and keyword.
                        if (adapterData.size() > 0) {
                            Object item = adapterData.get(0);
                            if (!(item instanceof SearchBanner)) {
                                adapter.addData(0, new SearchBanner(t.total, keyword));
                            } else {
                                ((SearchBanner) item).total = t.total;
                                ((SearchBanner) item).searchKey = keyword;
                            }
                        } else {
                            adapter.addData(0, new SearchBanner(t.total, keyword));
                        }

                        List data = null;
                        // Types 1 and 4 both read the product list; any other type adds nothing
                        // and leaves the load-more state untouched.
                        switch (searchType) {
                            case 1:
                            case 4:
                                data = t.procucts;
                                break;
                            case 2:
                                data = t.articles;
                                break;
                            case 3:
                                data = t.posts;
                                break;
                        }
                        if (data != null) {
                            adapter.addData((List<MultiItemEntity>) data);
                            // Matches pageSize 20: a full page of 20 allows another load, while 7
                            // rows end paging.
                            if (data.size() >= 20) {
                                adapter.setEnableLoadMore(true);
                            } else {
                                adapter.loadMoreEnd();
                            }
                        }
                        // The banner always fills one row, so only a second row counts as results.
                        if (adapter.getData().size() > 1) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        // Undoes the increment from loadNextPage, clamped so a failed first page
                        // stays at 1.
                        pageNum--;
                        if (pageNum < 1) {
                            pageNum = 1;
                        }

                        // A shown loader means a first-page load, so the error appears there;
                        // otherwise the footer shows the failure.
                        if (loadingView != null) {
                            loadingView.showFailureDelayed(errorMsg);
                        } else {
                            adapter.loadMoreFail();
                        }
                        showToast(errorMsg);
                    }
                });
        addDisposable(searchDisposable);
    }

    /**
     * Example: type 4, keyword X, page 2 gives pageNum 2, pageSize 20, company X, an empty query
     * and type 1. An unknown type sends no type field.
     */
    private RequestBody buildParams(String keyword) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);
        params.put("company", "");
        params.put("query", "");

        switch (searchType) {
            case 1:
                params.put("query", keyword);
                params.put("type", 1);
                break;
            case 2:
                params.put("query", keyword);
                params.put("type", 2);
                break;
            case 3:
                params.put("query", keyword);
                params.put("type", 3);
                break;
            case 4:
                params.put("type", 1);
                params.put("company", keyword);
                break;
        }
        return RequestBodies.buildJsonBody(params);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onText(String text) {
        // TextUtils.equals treats two nulls as equal, so repeated forwards of the same text do not
        // reload.
        if (TextUtils.equals(keyword, text)) return;

        keyword = text;
        pageNum = 1;
        search(text);
    }

    @Override
    public void dispatchUserVisible() {
        super.dispatchUserVisible();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
    }
}
