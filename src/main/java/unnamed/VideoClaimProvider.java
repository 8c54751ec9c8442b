/*
 * Binds a ClaimArticle into the video row (item_fragment_claim_video, view type 1), showing the
 * cover from getVideoImg and the title. Up to two plain-text tags go in tag1 and tag2. The bottom
 * row ll_bottom is shown only when the item has a tag, and the duration label is always hidden for
 * these items.
 */
package unnamed;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.WtsApp;
import com.briterel.wtsbxw.entry.ClaimArticle;

public class VideoClaimProvider extends BaseItemProvider<ClaimArticle, BaseViewHolder> {

    /**
     * These initializers run at construction and read from WtsApp.getInstance(), so the
     * application instance must already exist.
     */
    private int radius = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 3);
    private float strokeWidth = DensityUtils.dpToPxFloat(WtsApp.getInstance().getApplicationContext(), 1);
    private int verticalPadding = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 2);
    private Rect padding = new Rect(radius, verticalPadding, radius, verticalPadding);
    private int tagColor = WtsApp.getInstance().getApplicationContext().getResources().getColor(R.color.colorPrimary);

    @Override
    public void convert(BaseViewHolder helper, ClaimArticle data, int position) {
        ImageView mImage = helper.getView(R.id.image);
        TextView mTitle = helper.getView(R.id.title);
        TextView videoTimeTV = helper.getView(R.id.videoTime);
        // Hidden on every bind, so this provider never shows a duration, even in a reused row.
        videoTimeTV.setVisibility(View.GONE);
        ImageLoader.loadImageWithPlaceholder(mImage.getContext(), data.getVideoImg(), mImage, R.mipmap.default_horizontal_loading);
        mTitle.setText(data.getArticleTitle());

        //tag处理
        TextView mTagView1 = helper.getView(R.id.tag1);
        TextView mTagView2 = helper.getView(R.id.tag2);

        String tag = data.getTag();

        // Both tags are reset to INVISIBLE first, so stale text from a reused row never stays
        // visible.
        mTagView1.setVisibility(View.INVISIBLE);
        mTagView2.setVisibility(View.INVISIBLE);

        if (!StringUtils.isEmpty(tag)) {
            // "a" fills tag1 only; "a,b,c" fills tag1 and tag2 with a and b and ignores c; "a,"
            // splits to ["a"]; "," splits to an empty array and leaves both tags hidden while
            // ll_bottom is still shown.
            if (tag.contains(",")) {
                String[] tagArray = tag.split(",");

                if (tagArray.length == 1) {
                    mTagView1.setVisibility(View.VISIBLE);
                    mTagView1.setText(tagArray[0]);
                } else if (tagArray.length >= 2) {
                    mTagView1.setVisibility(View.VISIBLE);
                    mTagView2.setVisibility(View.VISIBLE);
                    mTagView1.setText(tagArray[0]);
                    mTagView2.setText(tagArray[1]);
                }
            } else {
                mTagView1.setVisibility(View.VISIBLE);
                mTagView1.setText(tag);
            }
            //如果显示底部标签，显示
            helper.setGone(R.id.ll_bottom,true);
        }else {
            helper.setGone(R.id.ll_bottom,false);
        }
    }

    @Override
    public int viewType() {
        // Video rows are routed to this provider by view type 1.
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.item_fragment_claim_video;
    }
}
