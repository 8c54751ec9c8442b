/*
 * Binds a ClaimArticle into the audio row (layout item_fragment_claim_audio, view type 4). The row
 * gets a cover image from getVideoImg, the formatted publish time, the title, one styled span per
 * comma-separated tag and an optional duration label. The adapter library reads viewType and
 * layout to match items to this provider, then calls convert for each row it binds. The sizing and
 * color fields are computed once per instance and shared by every row, while the tag field is
 * overwritten on each convert call.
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
import com.briterel.wtsbxw.entry.ClaimArticle;

public class AudioClaimProvider extends BaseItemProvider<ClaimArticle, BaseViewHolder> {

    private RoundedBackgroundSpan tagSpan;
    /**
     * Field initializers call WtsApp.getInstance() during construction, so this provider can only
     * be created once that returns an application context.
     */
    private int radius = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 3);
    private float strokeWidth = DensityUtils.dpToPxFloat(WtsApp.getInstance().getApplicationContext(), 1);
    private int verticalPadding = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 2);
    /**
     * Must stay below radius and verticalPadding because Java runs field initializers in textual
     * order; declared above them, both values would still read 0. Left and right take radius, top
     * and bottom take verticalPadding.
     */
    private Rect padding = new Rect(radius, verticalPadding, radius, verticalPadding);
    private int tagColor = WtsApp.getInstance().getApplicationContext().getResources().getColor(R.color.colorPrimary);
    private String tag;

    @Override
    public void convert(BaseViewHolder helper, ClaimArticle data, int position) {
        TextView mTitle = helper.getView(R.id.title);
        ImageView mImage = helper.getView(R.id.image);
        ImageLoader.loadImageWithPlaceholder(mImage.getContext(), data.getVideoImg(), mImage, R.mipmap.default_horizontal_loading);
        helper.setText(R.id.readTime, TimeFormatter.formatPublishTime(data.getPublishTime()));
        mTitle.setText(data.getArticleTitle());
        TextView mTagView = helper.getView(R.id.tag);

        //tag处理
        tag = data.getTag();
        if (!StringUtils.isEmpty(tag)) {
            // String.split drops trailing empty pieces and the loop skips inner ones, so "a,,b,"
            // yields spans for "a" and "b", each followed by two spaces.
            String[] strings = tag.split(",");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (String str : strings) {
                if (!TextUtils.isEmpty(str)) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
                    // A new span instance is created for each tag and stored in tagSpan, so after
                    // the loop tagSpan holds the last one.
                    tagSpan = new RoundedBackgroundSpan(mTagView, tagColor, radius, tagColor, strokeWidth, padding);
                    stringBuilder.setSpan(tagSpan, 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(stringBuilder);
                    builder.append("  ");
                }
            }
            // Both branches set text and visibility because holder views are reused, and a reused
            // row must not keep the previous item's tags.
            mTagView.setVisibility(View.VISIBLE);
            mTagView.setText(builder);
        } else {
            mTagView.setText("");
            mTagView.setVisibility(View.GONE);
        }

        TextView tv_time = helper.getView(R.id.videoTime);

        if (isEmptyOrNull(data.getVideoTime())) {
            tv_time.setVisibility(View.GONE);
        } else {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(data.getVideoTime());
        }

    }
    private boolean isEmptyOrNull(String s) {
        // Also hides the label when the value is the literal word "null" in any case, such as
        // "NULL".
        return TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s);
    }

    @Override
    public int viewType() {
        return 4;
    }


    @Override
    public int layout() {
        return R.layout.item_fragment_claim_audio;
    }
}
