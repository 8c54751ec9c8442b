/*
 * Builds the recommended-search screen: a set of hot keywords and a set of past searches, both
 * drawn as tappable chips. A chip's text is sent to the hosting activity when it implements
 * TextCallback.TextHolder. SearchCache stores both lists as JSON strings in the SearchCache shared
 * preferences, each under its own key. On visibility the cached hot list is drawn at once and then
 * replaced by a fresh server list, which is also saved, while the history is reread from
 * preferences.
 */
package com.briterel.wtsbxw.ui.fragments.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.widget.SearchHistoryLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.DensityUtils;
import unnamed.JsonUtils;
import unnamed.TextCallback;

public class RecSearchFragment extends BaseFragment implements TextCallback {

    private SearchHistoryLayout mHotSearchLayout;
    private SearchHistoryLayout mHistoryLayout;
    private View mClearHistoryView;
    private View mHistoryContainer;

    private SearchCache mSearchCache;

    private BaseObserver mDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rec_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Drawing the cached list first fills the chips before the network answers; on first run
        // the stored default "[]" is what gets parsed.
        List<String> keywords = mSearchCache.getHotSearches(requireContext());
        showHotSearches(keywords);
        loadHotSearches();
    }

    private void initViews(View view) {
        mSearchCache = new SearchCache();
        mHotSearchLayout = ((SearchHistoryLayout) view.findViewById(R.id.hot_search));
        mClearHistoryView = view.findViewById(R.id.ivClearHistory);
        mClearHistoryView.setOnClickListener(this::onClearHistoryClick);
        mHistoryLayout = ((SearchHistoryLayout) view.findViewById(R.id.history_search));
        mHistoryContainer = view.findViewById(R.id.history_layout);
    }

    private void loadHotSearches() {
        // A request still running is cancelled and unregistered so only the latest response
        // redraws the chips.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            removeDisposable(mDisposable);
        }
        // The request carries an empty parameter map.
        ArrayMap<String, String> params = new ArrayMap<>();
        mDisposable = ApiClient.getService().topSearch(params)
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<List<String>>() {
                    @Override
                    public void onSuccess(List<String> list) {
                        // Only a successful response replaces the cache; on failure the chips keep
                        // showing the cached list.
                        mSearchCache.saveHotSearches(getAppContext(), list);
                        showHotSearches(list);
                    }
                });
        addDisposable(mDisposable);
    }

    private void showHotSearches(List<String> strings) {
        // Removing the old chips first keeps a redraw from stacking duplicates.
        mHotSearchLayout.removeAllViews();
        for (int index = 0; index < strings.size(); index++) {
            View view = View.inflate(getContext(), R.layout.item_search, null);
            ((TextView) view.findViewById(R.id.content)).setText(strings.get(index));
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height, and each chip
            // gets an 8dp margin at bottom, left and right.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(-2, -2);
            layoutParams.bottomMargin = DensityUtils.dpToPx(getContext(), 8.0f);
            layoutParams.leftMargin = DensityUtils.dpToPx(getContext(), 8.0f);
            layoutParams.rightMargin = DensityUtils.dpToPx(getContext(), 8.0f);
            mHotSearchLayout.addView(view, layoutParams);
            view.setOnClickListener(view1 -> onHotSearchClick(view1));
        }
    }

    private void onHotSearchClick(View view) {
        String hotkey = ((TextView) view.findViewById(R.id.content)).getText().toString();
        String title = hotkey;
        if (getActivity() instanceof TextCallback.TextHolder) {
            ((TextCallback.TextHolder) getActivity()).setText(title);
        }
    }

    private void showHistory(List<String> strings) {
        mHistoryLayout.removeAllViews();
        // An empty history hides mHistoryContainer entirely instead of showing an empty row.
        if (strings.size() == 0) {
            mHistoryContainer.setVisibility(View.GONE);
            return;
        }
        mHistoryContainer.setVisibility(View.VISIBLE);
        for (int index = 0; index < strings.size(); index++) {
            View view = View.inflate(getContext(), R.layout.item_search, null);
            ((TextView) view.findViewById(R.id.content)).setText(strings.get(index));
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(-2, -2);
            layoutParams.bottomMargin = DensityUtils.dpToPx(getContext(), 8.0f);
            layoutParams.leftMargin = DensityUtils.dpToPx(getContext(), 8.0f);
            layoutParams.rightMargin = DensityUtils.dpToPx(getContext(), 8.0f);
            mHistoryLayout.addView(view, layoutParams);
            view.setOnClickListener(view1 -> onHistoryClick(view1));
        }
    }

    private void onHistoryClick(View view) {
        String historyKey = ((TextView) view.findViewById(R.id.content)).getText().toString();
        String title = historyKey;
        if (getActivity() instanceof TextCallback.TextHolder) {
            ((TextCallback.TextHolder) getActivity()).setText(title);
        }
    }

    public void onClearHistoryClick(View v) {
        // Saving an empty list and then reading it back redraws an empty history, which hides the
        // history section.
        if (v == mClearHistoryView) {
            mSearchCache.saveHistory(getAppContext(), new ArrayList<String>());
            List<String> keywords = mSearchCache.getHistory(requireContext());
            showHistory(keywords);
        }
    }

    @Override
    public void dispatchUserVisible() {
        super.dispatchUserVisible();
        // History is reread from preferences on each visibility, so entries written since the last
        // visit appear.
        List<String> keywords = mSearchCache.getHistory(requireContext());
        showHistory(keywords);
    }

    @Override
    public void onText(String text) {
        // nothing
    }

    /**
     * Holds no state: every call reopens the same preferences file, and writes use apply, so they
     * are committed asynchronously.
     */
    static final class SearchCache {

        void saveHotSearches(Context context, List<String> list) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SearchCache", Context.MODE_PRIVATE);
            String json = JsonUtils.getInstance().toJson(list);
            sharedPreferences.edit().putString("rec_key", json).apply();
        }

        List<String> getHotSearches(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SearchCache", Context.MODE_PRIVATE);
            // A missing key falls back to the JSON text "[]".
            return JsonUtils.parseList(sharedPreferences.getString("rec_key", "[]"), String.class);
        }

        /**
         * Prepends the keyword, drops later duplicates with a LinkedHashSet that keeps the first
         * occurrence of each in order, and keeps at most ten entries: history [a, b, c] plus b
         * becomes [b, a, b, c], then [b, a, c].
         */
        void addHistory(Context context, String keyword) {
            List<String> keywords = getHistory(context);
            keywords.add(0, keyword);
            Set<String> set = new LinkedHashSet<>(keywords);
            List<String> list = new ArrayList<>(set);
            // With 12 distinct entries the list is cut to its first 10, so the two oldest are
            // dropped.
            int length = list.size() > 10 ? 10 : list.size();
            list = list.subList(0, length);
            saveHistory(context, list);
        }

        void saveHistory(Context context, List<String> list) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SearchCache", Context.MODE_PRIVATE);
            String json = JsonUtils.getInstance().toJson(list);
            sharedPreferences.edit().putString("history_key", json).apply();
        }

        List<String> getHistory(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SearchCache", Context.MODE_PRIVATE);
            return JsonUtils.parseList(sharedPreferences.getString("history_key", "[]"), String.class);

        }
    }
}
