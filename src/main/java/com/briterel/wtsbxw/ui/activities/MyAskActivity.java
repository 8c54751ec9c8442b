/*
 * Shows the user's own posts in one paged list, and each tab uses a different server call. A tab
 * switch, and the first start, go through loadFirstPage, which resets pageNum and clears the list
 * under a loading view. The adapter's load-more callback goes through loadPage instead. Both end
 * in request, which disposes any call still pending, picks the endpoint by tab, and on success
 * replaces or extends the list and advances pageNum. The fields tab, pageNum and request are the
 * state these calls share.
 */
package com.briterel.wtsbxw.ui.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.AnswerList;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import io.reactivex.Observable;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.BaseResponse;
import unnamed.LoadingView;
import unnamed.TrackEvent;

/**
 * The user's own Q&A: the questions asked (tab 0) and the questions answered (tab 1), paged; a tap
 * opens the question.
 */
public class MyAskActivity extends BaseActivity {
    /**
     * A page shorter than this tells the list there is nothing more to load.
     */
    private static final int PAGE_SIZE = 20;

    private ViewGroup contentLayout;
    private PostAdapter adapter;
    /**
     * 0 selects the questions endpoint and any other value selects the answers endpoint; it is set
     * only by the tab listener.
     */
    private int tab;
    /**
     * The next page to fetch, counted from 1. It goes up only after a page arrives, so a failed
     * load-more retries the same page.
     */
    private int pageNum = 1;
    /**
     * The call in flight, kept so that the next request can dispose it before starting its own.
     */
    private BaseObserver<ArrayList<AnswerList>> request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ask);
        initHeader(getString(R.string.my_ask));

        contentLayout = findViewById(R.id.content_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new PostAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.layout_empty_view);
        // Load-more fetches pageNum without a loading view, so its failures go to the adapter's
        // footer instead.
        adapter.setOnLoadMoreListener(this::loadPage, recyclerView);
        // Opens the detail screen with the id of the tapped item, read from the adapter's current
        // data.
        adapter.setOnItemClickListener((a, view, position) ->
                InsuranceAskDetailActivity.start(this, adapter.getData().get(position).getId(), -1));

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_ask_questions));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_ask_answers));
        // Only a change of tab reloads; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab selected) {
                tab = selected.getPosition();
                loadFirstPage();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab unselected) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab reselected) {
            }
        });
        // The listener is added after the tabs, so the first load is started here explicitly.
        loadFirstPage();
    }

    @TrackEvent
    private void loadFirstPage() {
        pageNum = 1;
        // Clearing the list first keeps the previous tab's rows from showing under the loading
        // view.
        adapter.setNewData(null);
        LoadingView loading = new LoadingView(this, contentLayout, this);
        loading.show(getString(R.string.loading));
        // The loading view is passed along so that success dismisses it and failure is shown in it
        // rather than in the list footer.
        request(loading);
    }

    private void loadPage() {
        request(null);
    }

    private void request(LoadingView loading) {
        // A page of the other tab still on its way must not land in this one.
        if (request != null) {
            request.dispose();
        }
        // Both endpoints take page size and then page number; for example, tab 1 on page 3 calls
        // getSqMyreplyDetail(20, 3).
        Observable<BaseResponse<ArrayList<AnswerList>>> call = tab == 0
                ? ApiClient.getService().getSqMypubDetail(PAGE_SIZE, pageNum)
                : ApiClient.getService().getSqMyreplyDetail(PAGE_SIZE, pageNum);
        request = call.compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArrayList<AnswerList>>() {
                    @Override
                    public void onSuccess(ArrayList<AnswerList> posts) {
                        if (loading != null) {
                            loading.dismiss();
                        }
                        // pageNum still holds the page just fetched here: page 1 replaces the list
                        // and later pages are appended.
                        if (pageNum == 1) {
                            adapter.setNewData(posts);
                        } else {
                            adapter.addData(posts);
                        }
                        // For example, 20 items means more may follow, while 7 means this was the
                        // last page, so the footer ends and stops asking.
                        if (posts.size() < PAGE_SIZE) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                        // Raised only after the adapter is updated, so the page-1 check above
                        // still sees the number of the page that was fetched.
                        pageNum++;
                    }

                    @Override
                    public void onFailure(String message) {
                        if (loading != null) {
                            loading.showFailureDelayed(message);
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                });
        addDisposable(request);
    }

    class PostAdapter extends BaseQuickAdapter<AnswerList, BaseViewHolder> {

        PostAdapter() {
            super(R.layout.item_my_ask);
        }

        @Override
        protected void convert(BaseViewHolder helper, AnswerList item) {
            // Null content is shown as empty text rather than passed to Html.fromHtml; the like
            // and comment counts are set as AnswerList returns them.
            helper.setText(R.id.content, Html.fromHtml(item.getContent() == null ? "" : item.getContent()))
                    .setText(R.id.tv_like, item.getUps())
                    .setText(R.id.tv_comment, item.getCommentNum());
        }
    }
}
