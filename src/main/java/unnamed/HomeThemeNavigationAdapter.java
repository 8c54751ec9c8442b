/*
 * Binds theme navigation items to one layout, showing each item's title and an icon taken from its
 * first image entry, or the loading placeholder when there are none.
 */
package unnamed;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import android.widget.ImageView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.HomeListInfo;

import java.util.ArrayList;

public class HomeThemeNavigationAdapter extends BaseQuickAdapter<HomeListInfo.ThemesItemListBean, BaseViewHolder> {

    public HomeThemeNavigationAdapter() {
        super(R.layout.item_home_type_navigation);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeListInfo.ThemesItemListBean item) {
        helper.setText(R.id.title, item.getTitle());
        ImageView image = (ImageView) helper.getView(R.id.image);
        // getImgUrl must return an ArrayList or null. Only element 0 is read, as a map whose "url"
        // key holds the image address. Both null and an empty list fall to the placeholder
        // resource.
        ArrayList maps = (ArrayList) item.getImgUrl();
        if (maps != null && maps.size() > 0)
            ImageLoader.loadImageWithPlaceholder(image.getContext(), (String) ((java.util.Map) maps.get(0)).get("url"), image, R.mipmap.default_circle_loading);
        else image.setImageResource(R.mipmap.default_circle_loading);
    }
}
