/*
 * Binds an ArticleListBean.ListBean into the audio row using the same layout and view type 4 as
 * AudioClaimProvider. The row shows the cover from getVideoImg, the formatted publish time and the
 * title, plus comma-separated tags drawn as one RoundedBackgroundSpan each and a duration label
 * that is hidden when empty. The dimension and color fields are derived once when the provider is
 * built and reused for every row; tag only holds the item most recently bound.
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

public class AudioListProvider extends BaseItemProvider<ArticleListBean.ListBean, BaseViewHolder> {

    private RoundedBackgroundSpan tagSpan;
    /**
     * Initialized through WtsApp.getInstance() at construction time, so the provider cannot be
     * built before the application instance exists.
     */
    private int radius = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 3);
    private float strokeWidth = DensityUtils.dpToPxFloat(WtsApp.getInstance().getApplicationContext(), 1);
    private int verticalPadding = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 2);
    /**
     * Depends on radius and verticalPadding already being set; field initializers run top to
     * bottom, so this line must remain after both.
     */
    private Rect padding = new Rect(radius, verticalPadding, radius, verticalPadding);
    private int tagColor = WtsApp.getInstance().getApplicationContext().getResources().getColor(R.color.colorPrimary);
    private String tag;

    @Override
    public void convert(BaseViewHolder helper, ArticleListBean.ListBean data, int position) {
        TextView mTitle = helper.getView(R.id.title);
        ImageView mImage = helper.getView(R.id.image);
        ImageLoader.loadImageWithPlaceholder(mImage.getContext(), data.getVideoImg(), mImage, R.mipmap.default_horizontal_loading);
        helper.setText(R.id.readTime, TimeFormatter.formatPublishTime(data.getPublishTime()));
        mTitle.setText(data.getArticleTitle());
        TextView mTagView = helper.getView(R.id.tag);

        //tag处理
        tag = data.getTag();
        // An empty tag sets the text to "" as well as hiding the view, so a reused holder cannot
        // later reveal stale spans.
        if (!StringUtils.isEmpty(tag)) {
            // For "x,y" the result is "x  y  ": each non-empty piece gets its own span covering
            // exactly its characters, then two plain spaces are appended.
            String[] strings = tag.split(",");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (String str : strings) {
                if (!TextUtils.isEmpty(str)) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
                    tagSpan = new RoundedBackgroundSpan(mTagView, tagColor, radius, tagColor, strokeWidth, padding);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from spreading onto text added at
                    // either edge, so the appended spaces stay unstyled.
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

        TextView tv_time = helper.getView(R.id.videoTime);

        // Visibility is set in both branches because rows are reused across items.
        if (isEmptyOrNull(data.getVideoTime())) {
            tv_time.setVisibility(View.GONE);
        } else {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(data.getVideoTime());
        }

    }

    private boolean isEmptyOrNull(String s) {
        // Treats null, "" and the text "null" in any letter case as missing.
        return TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s);
    }

    @Override
    public int viewType() {
        // The adapter uses this value to route rows to this provider.
        return 4;
    }


    @Override
    public int layout() {
        return R.layout.item_fragment_claim_audio;
    }
}
