/*
 * Shows one article. loadArticle fills the header (title, author and time, HTML body, like count)
 * and then loads the first page of comments, while markRead runs at the same time and, once the
 * backend confirms the read, shows the count plus one and sets RESULT_OK. Comments come twenty at
 * a time through the adapter's load-more callback, sharing pageNum with loadArticle, which resets
 * it to 1. Writing a comment needs a saved user, takes its text from CommentActivity, and puts the
 * posted comment at the top.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ArticleDetailBean;
import com.briterel.wtsbxw.entry.ArticleDetailCommentBean;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.ClickUtils;
import unnamed.ImageLoader;
import unnamed.LikeStore;
import unnamed.LoadingView;
import unnamed.RequestBodies;
import unnamed.TrackEvent;
import unnamed.UserSession;

/**
 * One article: its text, read count and likes, and its comments with a box to write one. Opening
 * it records the read with the backend, and the screen then answers RESULT_OK.
 */
public class ArticleDetailActivity extends BaseActivity {
    /**
     * Matched in onActivityResult to the answer from CommentActivity.
     */
    private static final int REQUEST_COMMENT = 16;
    private static final int PAGE_SIZE = 20;

    private String articleId;
    private int readTimes;
    private int laudTimes;
    private boolean liked;
    /**
     * Next comment page to fetch; each successful load advances it, and page 1 replaces the list
     * instead of appending.
     */
    private int pageNum = 1;

    private ViewGroup contentLayout;
    private CommentAdapter adapter;
    private TextView titleView;
    private TextView infoView;
    private TextView readTimesView;
    private WebView webView;
    private ImageView likeIcon;
    private TextView likeCount;

    /**
     * The title is shown at once, before the article loads.
     */
    public static void start(Context context, String id, String title) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("articleId", id);
        intent.putExtra("articleTitle", title);
        // Starting from a non-Activity context, such as an application context, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articleId = getIntent().getStringExtra("articleId");
        // Without an id there is nothing to request, so the screen closes before any view is
        // inflated.
        if (TextUtils.isEmpty(articleId)) {
            showToast("文章不存在");
            finish();
            return;
        }
        // Only a caller that knows the count passes it; the screen then shows it with this read.
        readTimes = getIntent().getIntExtra("readTimes", -1);
        setContentView(R.layout.activity_article_detail);
        initHeader("文章详情");

        contentLayout = findViewById(R.id.content_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The article is a header view of the comment list, so it scrolls together with the
        // comments.
        View header = View.inflate(this, R.layout.header_article_detail, null);
        titleView = header.findViewById(R.id.title);
        titleView.setText(getIntent().getStringExtra("articleTitle"));
        infoView = header.findViewById(R.id.info);
        readTimesView = header.findViewById(R.id.readTimes);
        webView = header.findViewById(R.id.webView);
        adapter = new CommentAdapter();
        adapter.addHeaderView(header);
        recyclerView.setAdapter(adapter);
        // Reaching the end of the list fetches the page numbered by pageNum.
        adapter.setOnLoadMoreListener(this::loadComments, recyclerView);

        likeIcon = findViewById(R.id.ivLike);
        likeCount = findViewById(R.id.tvLike);
        // Any stored entry for this id counts as liked; its content is not read.
        liked = !TextUtils.isEmpty(LikeStore.getInstance().getLikeJson(articleId));
        findViewById(R.id.llLike).setOnClickListener(this::like);
        findViewById(R.id.tvWriteComment).setOnClickListener(this::writeComment);

        // Both requests start together; markRead does not wait for the article.
        loadArticle();
        markRead();
    }

    @TrackEvent
    private void loadArticle() {
        // Shown over contentLayout until the article arrives; a failure hands the message to it
        // instead of dismissing it.
        LoadingView loading = new LoadingView(this, contentLayout, this);
        loading.show(getString(R.string.loading));
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("articleId", articleId);
        addDisposable(ApiClient.getService().articleDetail(RequestBodies.buildJsonBody(params))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArticleDetailBean>() {
                    @Override
                    public void onSuccess(ArticleDetailBean article) {
                        loading.dismiss();
                        titleView.setText(article.getArticleTitle());
                        // Without an author only the publish time shows; otherwise author and time
                        // are joined by two spaces.
                        infoView.setText(TextUtils.isEmpty(article.getAuthor()) ? article.getPublishTime()
                                : article.getAuthor() + "  " + article.getPublishTime());
                        // A null base URL loads the HTML as given, decoded as UTF-8.
                        webView.loadDataWithBaseURL(null, article.getContent(), "text/html", "utf-8", null);
                        laudTimes = article.getLaudTimes();
                        showLike();
                        // Page 1 makes the comment load that follows replace the list rather than
                        // append to it.
                        pageNum = 1;
                        loadComments();
                    }

                    @Override
                    public void onFailure(String message) {
                        loading.showFailureDelayed(message);
                    }
                }));
    }

    /**
     * Records the read; once the backend has it the screen answers RESULT_OK, so a caller can count
     * the read in its own list.
     */
    private void markRead() {
        User user = UserSession.getInstance().loadUser();
        // A missing user or missing user data is sent as an empty id, and so is a null id.
        String userId = user == null || user.getData() == null ? "" : user.getData().getId();
        addDisposable(ApiClient.getService().readArticle(articleId, userId == null ? "" : userId)
                .compose(ApiTransformer.applySchedulers())
                .subscribe(result -> {
                    // readTimes stays -1 unless the caller passed it; a passed 41 shows 42, this
                    // read included.
                    if (readTimes >= 0) {
                        readTimesView.setVisibility(View.VISIBLE);
                        readTimesView.setText(getString(R.string.article_read_times, readTimes + 1));
                    }
                    // Set only after the backend accepts the read; an error is ignored and leaves
                    // the result unset.
                    setResult(RESULT_OK);
                }, error -> {
                }));
    }

    private void loadComments() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("articleId", articleId);
        params.put("pageNum", pageNum);
        params.put("pageSize", PAGE_SIZE);
        addDisposable(ApiClient.getService().articleCommentQuery(RequestBodies.buildJsonBody(params))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArrayList<ArticleDetailCommentBean>>() {
                    @Override
                    public void onSuccess(ArrayList<ArticleDetailCommentBean> comments) {
                        if (pageNum == 1) {
                            adapter.setNewData(comments);
                        } else {
                            adapter.addData(comments);
                        }
                        // A short page is the last: 13 comments end loading, while exactly 20
                        // leave more to try, which may come back empty.
                        if (comments.size() < PAGE_SIZE) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                        // Advanced only on success, so a failed page keeps its number for the next
                        // attempt.
                        pageNum++;
                    }

                    @Override
                    public void onFailure(String message) {
                        adapter.loadMoreFail();
                    }
                }));
    }

    /** The like is kept on this device (LikeStore); a liked article counts one more like. */
    private void like(View v) {
        // Once liked, further taps do nothing; a tap ClickUtils rejects for the 1000 ms interval
        // is ignored too.
        if (liked || !ClickUtils.isClickAllowed(v, 1000L)) {
            return;
        }
        // Stored on this device only: no request goes to the backend, and laudTimes stays the
        // server's count.
        LikeStore.getInstance().saveLike(articleId, "点赞成功");
        liked = true;
        showLike();
    }

    private void showLike() {
        likeIcon.setImageResource(liked ? R.mipmap.like_selected : R.mipmap.like_unselected);
        // The server's count plus one when liked: laudTimes 7 shows 8 after a like.
        likeCount.setText(String.valueOf(liked ? laudTimes + 1 : laudTimes));
    }

    private void writeComment(View v) {
        if (!ClickUtils.isClickAllowed(v, 1000L)) {
            return;
        }
        // Without a saved user the login screen opens and the comment screen is not started; after
        // logging in the user must tap again.
        if (!UserSession.getInstance().hasSavedUser(this)) {
            LoginProxyActivity.start(this);
            return;
        }
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("has_image", false);
        startActivityForResult(intent, REQUEST_COMMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer whose data carries non-empty CONTENT posts a comment; a cancel
        // does nothing.
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK && data != null) {
            CharSequence content = data.getCharSequenceExtra("CONTENT");
            if (!TextUtils.isEmpty(content)) {
                addComment(content.toString());
            }
        }
    }

    /**
     * On success the new comment is inserted at position 0 without a reload, and pageNum is left
     * as it was.
     */
    private void addComment(String content) {
        LoadingView loading = new LoadingView(this);
        loading.show("评论中...");
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("articleId", articleId);
        params.put("content", content);
        addDisposable(ApiClient.getService().articleCommentAddComment(RequestBodies.buildJsonBody(params))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArticleDetailCommentBean>() {
                    @Override
                    public void onSuccess(ArticleDetailCommentBean comment) {
                        loading.dismiss();
                        adapter.addData(0, comment);
                        showToast("评论成功");
                    }

                    @Override
                    public void onFailure(String message) {
                        loading.dismiss();
                        showToast(message);
                    }
                }));
    }

    /**
     * One row per comment: nickname, text, time and a round avatar that falls back to the default
     * image.
     */
    class CommentAdapter extends BaseQuickAdapter<ArticleDetailCommentBean, BaseViewHolder> {

        CommentAdapter() {
            super(R.layout.item_article_comment);
        }

        @Override
        protected void convert(BaseViewHolder helper, ArticleDetailCommentBean item) {
            helper.setText(R.id.name, item.getNickname())
                    .setText(R.id.content, item.getContent())
                    .setText(R.id.time, item.getCreateTime());
            ImageLoader.loadRoundImage(mContext, item.getHeadimgurl(), helper.getView(R.id.avatar), R.mipmap.default_avatar);
        }
    }
}
