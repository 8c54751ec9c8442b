/*
 * Binds an ArticleListBean.ListBean into the normal row (item_fragment_claim_normal, view type 2).
 * The row shows the title, a thumbnail taken from the first URL when getImgUrl yields a non-empty
 * List, and all comma-separated tags as styled spans in a single text view. The dimension and
 * color fields are computed once at construction and shared by every row, and the tag field is
 * replaced on each bind.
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

import java.util.List;

public class NormalListProvider extends BaseItemProvider<ArticleListBean.ListBean, BaseViewHolder> {

    private RoundedBackgroundSpan tagSpan;
    /**
     * Computed at construction through WtsApp.getInstance(), which must already return an
     * application context.
     */
    private int radius = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 3);
    private float strokeWidth = DensityUtils.dpToPxFloat(WtsApp.getInstance().getApplicationContext(), 1);
    private int verticalPadding = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 2);
    /**
     * Must stay after radius and verticalPadding; Java field initializers run in textual order, so
     * placed earlier it would capture zeros.
     */
    private Rect padding = new Rect(radius, verticalPadding, radius, verticalPadding);
    private int tagColor = WtsApp.getInstance().getApplicationContext().getResources().getColor(R.color.colorPrimary);
    private String tag;

    @Override
    public void convert(BaseViewHolder helper, ArticleListBean.ListBean data, int position) {
        TextView mTitle = helper.getView(R.id.title);
        mTitle.setText(data.getArticleTitle());
        ImageView mImage = helper.getView(R.id.image);
        // getImgUrl is typed Object here. Only a non-empty List supplies a URL; null, other types
        // and empty lists all load the placeholder resource.
        Object imgUrl = data.getImgUrl();
        if (imgUrl instanceof List){
            // The cast is unchecked, so list elements are expected to be Strings.
            List<String > list = (List<String>) data.getImgUrl();
            if(list !=null && list.size()>0){
                String u = list.get(0);
                ImageLoader.loadImageWithPlaceholder(mImage.getContext(), u, mImage, R.mipmap.default_horizontal_loading);
            }else {
                ImageLoader.loadResourceImage(mImage.getContext(), R.mipmap.default_horizontal_loading, mImage);
            }
        }else {
            ImageLoader.loadResourceImage(mImage.getContext(), R.mipmap.default_horizontal_loading, mImage);
        }

        //tag处理
        TextView mTagView = helper.getView(R.id.tag);

        tag = data.getTag();
        // Both branches set visibility and text, because the holder may have shown another item's
        // tags before.
        if (!StringUtils.isEmpty(tag)) {
            // "a,,b" splits to ["a", "", "b"]; the empty middle piece is skipped, giving spans for
            // a and b, each followed by two spaces.
            String[] strings = tag.split(",");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (String str : strings) {
                if (!TextUtils.isEmpty(str)) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
                    // A fresh span is made per tag and each covers only its own characters, so the
                    // appended spaces between tags stay plain.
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
        // View type 2 routes these items to this provider and the normal layout.
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.item_fragment_claim_normal;
    }
}
