/*
 * Binds supermarket product cards. Whether category is empty, decided once at construction, fixes
 * both the layout and the placeholder. An empty category gives the default card, which shows only
 * the news image. Any other category gives the normal card with cover, sale status, description,
 * price, up to two tags, title and price unit. Both variants share an optional corner tag, built
 * from smallImage, with a gradient background.
 */
package unnamed;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ProductBean;
import com.briterel.wtsbxw.entry.SuperMarketList;

import java.util.List;

public class ProductCardAdapter extends BaseQuickAdapter<SuperMarketList.ProductListBean, BaseViewHolder> {
    private String category;
    private StringBuilder builder = new StringBuilder();
    private int placeholderRes;

    public ProductCardAdapter(String category) {
        // Only the exact empty string selects the default layout; a null category is not equal to
        // "" and gets the normal layout.
        super(TextUtils.equals(category, "") ? R.layout.item_insurance_mall_default : R.layout.item_insurance_mall_normal);
        this.category = category;
        // The placeholder follows the same test as the layout: horizontal for the default card,
        // vertical for the normal card.
        this.placeholderRes = TextUtils.equals(category, "") ? R.mipmap.default_horizontal_loading
                : R.mipmap.default_vertical_loading;
    }

    @Override
    protected void convert(BaseViewHolder helper, SuperMarketList.ProductListBean item) {
        //封面
        ImageView image = (ImageView) helper.getView(R.id.image);
        if (TextUtils.equals(category, "")) {
            String url = item.getNewsImg();
            ImageLoader.loadImageWithPlaceholder(image.getContext(), url, image, placeholderRes);
        } else {
            // setGone shows the view when its flag is true, so the status view is visible only
            // while onSale is false.
            helper.setGone(R.id.productStatus, !item.onSale);
            List<ProductBean.DataBean.ImgUrlBean> urlBeans = item.getMobileImageUrl();
            // With no image entries the loader is still called, so a recycled ImageView is rebound
            // with the placeholder.
            if (urlBeans != null && urlBeans.size() > 0)
                ImageLoader.loadImageWithPlaceholder(image.getContext(), urlBeans.get(0).getUrl(), image, placeholderRes);
            else ImageLoader.loadImageWithPlaceholder(image.getContext(), "", image, placeholderRes);

            builder.setLength(0);
            //内容
            String content = item.productCharactor;
            // Null or empty descriptions explicitly clear the text so a recycled card does not
            // keep the previous product's content.
            if (TextUtils.isEmpty(content))
                helper.setText(R.id.content, "");
            else
                helper.setText(R.id.content, content.replaceAll("", "").replaceAll("\n", "").replaceAll("", ""));
            //金额
            helper.setText(R.id.price, formatPrice(item.getProductPrice()));

            TextView tag1 = (TextView) helper.getView(R.id.tag1);
            TextView tag2 = (TextView) helper.getView(R.id.tag2);
            List<String> tags = item.getTags();
            // Both tags are hidden before checking, so a recycled card with fewer tags shows no
            // stale ones. One tag shows only tag1; two or more show the first two and ignore the
            // rest.
            tag1.setVisibility(View.GONE);
            tag2.setVisibility(View.GONE);
            if (tags != null && tags.size() > 0) {
                if (tags.size() == 1) {
                    tag1.setVisibility(View.VISIBLE);
                    tag1.setText(tags.get(0));
                } else {
                    tag1.setVisibility(View.VISIBLE);
                    tag2.setVisibility(View.VISIBLE);
                    tag1.setText(tags.get(0));
                    tag2.setText(tags.get(1));
                }
            }
            //主要名称
            helper.setText(R.id.title, item.getInsuranceTitle());
            //金额后缀
            helper.setText(R.id.priceUnit, TextUtils.isEmpty(item.getPriceUnit()) ? "" : item.getPriceUnit());
        }
        //tag
        TextView tag = (TextView) helper.getView(R.id.tag);
        String text = item.smallImage;
        // The corner tag appears only when smallImage has text; otherwise it is hidden, again for
        // recycled rows.
        if (TextUtils.isEmpty(text)) {
            tag.setVisibility(View.GONE);
        } else {
            tag.setVisibility(View.VISIBLE);
            tag.setText(text);
            // The gradient runs from the first color at the top to the second at the bottom.
            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            Color.parseColor("#FFB363"),
                            Color.parseColor("#FF5202")
                    });
            int radius = DensityUtils.dpToPx(tag.getContext(), 5);
            // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and
            // bottom-left. The result rounds the top-left and bottom-right corners by 5dp in
            // pixels and leaves the other two square.
            background.setCornerRadii(new float[]{radius, radius, 0, 0, radius, radius, 0, 0});
            tag.setBackground(background);
        }
    }


    /**
     * A null price passes through unchanged.
     */
    private String formatPrice(String str) {
        if (str != null && str.indexOf("") > 0) {
            return str.replaceAll("", "").replaceAll("", "");
        } else return str;
    }
}
