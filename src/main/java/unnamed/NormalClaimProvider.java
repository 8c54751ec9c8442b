/*
 * Binds a ClaimArticle into the normal row (item_fragment_claim_normal, view type 2). The row
 * shows the title, the first image URL or a placeholder resource, and at most two plain-text tags
 * in the separate views tag1 and tag2. Tags are split by comma, and the number of pieces decides
 * which of the two views are shown; no spans are built here.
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

import java.util.List;

public class NormalClaimProvider extends BaseItemProvider<ClaimArticle, BaseViewHolder> {

    /**
     * These initializers call WtsApp.getInstance() during construction, so the provider needs the
     * application instance to exist first.
     */
    private int radius = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 3);
    private float strokeWidth = DensityUtils.dpToPxFloat(WtsApp.getInstance().getApplicationContext(), 1);
    private int verticalPadding = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 2);
    private Rect padding = new Rect(radius, verticalPadding, radius, verticalPadding);
    private int tagColor = WtsApp.getInstance().getApplicationContext().getResources().getColor(R.color.colorPrimary);

    @Override
    public void convert(BaseViewHolder helper, ClaimArticle data, int position) {
        TextView mTitle = helper.getView(R.id.title);
        mTitle.setText(data.getArticleTitle());
        ImageView mImage = helper.getView(R.id.image);
        List<String> imgUrl = data.getImgUrl();
        // Only the first URL is used. With no list or an empty one, the placeholder resource is
        // loaded directly so a reused view does not keep an older image.
        if (imgUrl != null && imgUrl.size() > 0) {
            String url = imgUrl.get(0);
            ImageLoader.loadImageWithPlaceholder(mImage.getContext(), url, mImage, R.mipmap.default_horizontal_loading);
        } else {
            ImageLoader.loadResourceImage(mImage.getContext(), R.mipmap.default_horizontal_loading, mImage);
        }

        //tag处理
        TextView mTagView1 = helper.getView(R.id.tag1);
        TextView mTagView2 = helper.getView(R.id.tag2);

        String tag = data.getTag();

        // Both tags start INVISIBLE, so a reused row drops old tags while still reserving their
        // space.
        mTagView1.setVisibility(View.INVISIBLE);
        mTagView2.setVisibility(View.INVISIBLE);

        if (!StringUtils.isEmpty(tag)) {
            // "a" shows tag1 only; "a,b,c" shows a and b and drops c; "a," splits to ["a"] and
            // shows only tag1; "," splits to an empty array, matches neither branch, and leaves
            // both hidden.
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
        }
    }

    @Override
    public int viewType() {
        // Normal rows are routed here by view type 2.
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.item_fragment_claim_normal;
    }

}
