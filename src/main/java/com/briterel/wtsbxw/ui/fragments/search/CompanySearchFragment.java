/*
 * Shows all companies in a three-column grid and passes a tapped company's short name to the
 * hosting activity. The list is fetched when the fragment becomes visible to the user and kept in
 * mCompanies, so later visits skip the request unless the stored list is empty. Each fetch first
 * cancels any request still running.
 */
package com.briterel.wtsbxw.ui.fragments.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.Company;
import com.briterel.wtsbxw.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.LoadingView;
import unnamed.TextCallback;
import unnamed.TrackEvent;

public class CompanySearchFragment extends BaseFragment {

    private ViewGroup mContentLayout;
    private RecyclerView mRecyclerView;
    private CompanyAdapter mAdapter;

    private BaseObserver mDisposable;
    /**
     * Starts empty so the first visibility triggers a load; a successful response replaces it with
     * the server list.
     */
    private List<Company> mCompanies = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        mContentLayout = (ViewGroup) view.findViewById(R.id.content_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new CompanyAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view1, position) -> onItemClick(adapter, view1, position));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The null check skips positions that have no company.
        Company company = ((Company) mAdapter.getItem(position));
        if (company != null) {
            String name = company.shortName;
            // The name is delivered only when the activity implements TextCallback.TextHolder;
            // otherwise the tap does nothing.
            if (getActivity() instanceof TextCallback.TextHolder) {
                ((TextCallback.TextHolder) getActivity()).setText(name);
            }
        }
    }

    @Override
    public void dispatchUserVisible() {
        super.dispatchUserVisible();
        // An empty server reply leaves mCompanies empty, so the request repeats on every later
        // visibility.
        if (mCompanies.isEmpty()) {
            loadCompanies(true);
        }
    }

    @TrackEvent
    private void loadCompanies(final boolean isFirstLoad) {
        // Cancels and unregisters a request still in flight so that two responses cannot both
        // write mCompanies.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            removeDisposable(mDisposable);
        }
        // Only a first load shows a loading view over mContentLayout; other loads run without one.
        final LoadingView loading = isFirstLoad
                ? new LoadingView(getActivity(), mContentLayout, this)
                : null;
        if (loading != null) {
            loading.setDefaultValue(new Object[]{isFirstLoad});
            loading.show(getString(R.string.loading));
        }

        mDisposable = ApiClient.getService().getAllCompany()
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<List<Company>>() {
                    @Override
                    public void onSuccess(List<Company> companies) {
                        if (loading != null) {
                            loading.dismiss();
                        }
                        mCompanies = companies;
                        mAdapter.setNewData(companies);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failure shows the loading view's failure state (first loads only) and
                        // also a toast.
                        super.onFailure(msg);
                        if (loading != null) {
                            loading.showFailureDelayed(msg);
                        }
                        showToast(msg);
                    }
                });
        addDisposable(mDisposable);
    }

    /**
     * Binds each company's short name into the shared search item layout.
     */
    class CompanyAdapter extends BaseQuickAdapter<Company, BaseViewHolder> {

        private CompanyAdapter() {
            super(R.layout.item_search);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, Company item) {
            viewHolder.setText(R.id.content, item.shortName);
        }
    }
}
