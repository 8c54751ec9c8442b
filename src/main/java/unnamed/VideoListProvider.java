/*
 * Binds an ArticleListBean.ListBean into the video row (item_fragment_claim_video, view type 1).
 * The row shows an optional duration label, the cover from getVideoImg, the formatted publish
 * time, the title and all comma-separated tags as styled spans in one text view. Dimension and
 * color fields are computed once per instance and shared across rows, and tag is replaced on every
 * bind.
 */
package unnamed;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.WtsApp;
import com.briterel.wtsbxw.entry.ArticleListBean;

public class VideoListProvider extends BaseItemProvider<ArticleListBean.ListBean, BaseViewHolder> {

    private RoundedBackgroundSpan tagSpan;
    /**
     * Computed during construction through WtsApp.getInstance(), which must return a context by
     * then.
     */
    private int radius = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 3);
    private float strokeWidth = DensityUtils.dpToPxFloat(WtsApp.getInstance().getApplicationContext(), 1);
    private int verticalPadding = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 2);
    /**
     * Placed after radius and verticalPadding because field initializers run in declaration order;
     * earlier, both would read 0.
     */
    private Rect padding = new Rect(radius, verticalPadding, radius, verticalPadding);
    private int tagColor = WtsApp.getInstance().getApplicationContext().getResources().getColor(R.color.colorPrimary);
    private String tag;

    @Override
    public void convert(BaseViewHolder helper, ArticleListBean.ListBean data, int position) {
        ImageView mImage = helper.getView(R.id.image);
        TextView mTitle = helper.getView(R.id.title);
        TextView tv_time = helper.getView(R.id.videoTime);

        // Both branches set the visibility, so a reused row never keeps the previous item's
        // duration.
        if (StringUtils.isEmpty(data.getVideoTime())) {
            tv_time.setVisibility(View.GONE);
        } else {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(data.getVideoTime());
        }

        ImageLoader.loadImageWithPlaceholder(mImage.getContext(), data.getVideoImg(), mImage, R.mipmap.default_horizontal_loading);
        helper.setText(R.id.readTime, TimeFormatter.formatPublishTime(data.getPublishTime()));
        mTitle.setText(data.getArticleTitle());
        TextView mTagView = helper.getView(R.id.tag);
        //tag处理
        tag = data.getTag();
        // An empty tag clears the text as well as hiding the view, so stale spans cannot reappear
        // later.
        if (!StringUtils.isEmpty(tag)) {
            // Trailing empty pieces are dropped by split and inner ones are skipped below, so
            // "a,,b," gives spans for a and b, each followed by two spaces.
            String[] strings = tag.split(",");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (String str : strings) {
                if (!TextUtils.isEmpty(str)) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
                    tagSpan = new RoundedBackgroundSpan(mTagView, tagColor, radius, tagColor, strokeWidth, padding);
                    stringBuilder.setSpan(tagSpan, 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(stringBuilder);
                    builder.append("  ");
                }
            }
            mTagView.setVisibility(View.VISIBLE);
            mTagView.setText(builder);
        } else {
            mTagView.setText("");
            mTagView.setVisibility(View.GONE);
        }

    }

    @Override
    public int viewType() {
        // Shares view type 1 and the video layout with VideoClaimProvider.
        return 1;
    }


    @Override
    public int layout() {
        return R.layout.item_fragment_claim_video;
    }
}
