/*
 * Shows one tab's product list in a RecyclerView. newInstance stores the list in the fragment
 * arguments under "PRODUCT_LIST", and onViewCreated reads it back, builds the adapter, configures
 * it and loads the data. The parent fragment can later replace the list through updateList. The
 * adapter binds each DataBean to a card with a description, title, price, image, up to two tags
 * and a corner badge.
 */
package com.briterel.wtsbxw.ui.fragments.product;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ProductBean;
import com.briterel.wtsbxw.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickUtils;
import unnamed.DensityUtils;
import unnamed.ImageLoader;
import unnamed.Navigator;
import unnamed.SpaceItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ProductListFragment extends BaseFragment {
    private ProductListAdapter adapter;

    private View emptyView;

    /**
     * Passing the list through arguments rather than a field lets the fragment manager rebuild the
     * fragment with its data.
     */
    public static ProductListFragment newInstance(ArrayList<ProductBean.DataBean> data) {
        final ProductListFragment fragment = new ProductListFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList("PRODUCT_LIST", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final ArrayList<ProductBean.DataBean> data = getArguments().getParcelableArrayList("PRODUCT_LIST");
        adapter = new ProductListAdapter();
        // Must run after the adapter is created, since it sets the empty view and the click
        // listener on it.
        setupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0));
        adapter.setNewData(data);
    }
    void updateList(ArrayList<ProductBean.DataBean> data){
        // The adapter is null until onViewCreated, so an update that arrives earlier is dropped.
        if (adapter!=null)adapter.setNewData(data);
    }

    /**
     * Only values with a dot after the first character are trimmed: "12.50" becomes "12.5", and
     * "12.00" becomes "12." and then "12". "100" has no dot and stays "100" rather than losing its
     * zeros.
     */
    private static String trimTrailingZeros(String v) {
        if (!TextUtils.isEmpty(v) && v.indexOf(".") > 0) {
            v = v.replaceAll("0+?$", "");//去掉多余的0
            v = v.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return v;
    }

    private void setupAdapter() {
        // emptyView doubles as the guard, so this setup runs once per fragment instance.
        if (emptyView == null) {
            adapter.isUseEmpty(true);
            emptyView = View.inflate(getContext(), R.layout.layout_empty_view, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(layoutParams);
            adapter.setEmptyView(emptyView);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!ClickUtils.isClickAllowed(view, 1000)) return;
                    final ProductBean.DataBean productBean = (ProductBean.DataBean) ProductListFragment.this.adapter.getData().get(position);
                    // Products whose source is "policyBase" open by product code; every other
                    // source opens the detail page by product id.
                    if (TextUtils.equals("policyBase",productBean.getProductSource())) {
                        Navigator.openMobileProduct(getActivity(), productBean.getProductCode());
                    }else{
                        Navigator.openProductDetail(getActivity(), productBean.getProductId());
                    }

                }
            });
        }
    }


    class ProductListAdapter extends BaseQuickAdapter<ProductBean.DataBean, BaseViewHolder> {

        private StringBuilder builder = new StringBuilder();

        // Skips the base adapter's attach/detach handling.
        @Override
        public void onViewAttachedToWindow(BaseViewHolder holder) {
        }

        @Override
        public void onViewDetachedFromWindow(BaseViewHolder holder) {
        }

        private ProductListAdapter() {
            super(R.layout.item_fragment_product_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProductBean.DataBean item) {
            builder.setLength(0);
            String v = item.productCharactor;
            if (TextUtils.isEmpty(v)) {
                helper.setText(R.id.content, "");
            } else {
                // The plain, newline and entity-encoded forms of a line break all become "|", so
                // the description shows on one line with separators.
                v = v.replaceAll("<br>", "|");
                v = v.replaceAll("\n", "|");
                v = v.replaceAll("&#60;br&#62;", "|");
                helper.setText(R.id.content, v);
            }
            // insuranceTitle wins when present, otherwise the product name is used; the unit falls
            // back to a fixed suffix when empty.
            helper.setText(R.id.title,TextUtils.isEmpty(item.insuranceTitle)?item.getProductName():item.insuranceTitle)
                    .setText(R.id.priceUnit,TextUtils.isEmpty(item.priceUnit)?"元起":item.priceUnit)
                    .setText(R.id.price,trimTrailingZeros(item.getProductPrice()));
            ImageView image = helper.getView(R.id.image);
            List<ProductBean.DataBean.ImgUrlBean> imgUrl = item.getImgUrl();
            // Only the first image URL is used. Rows without one get the placeholder set
            // explicitly, so a recycled row does not keep another product's image.
            if (imgUrl!=null && imgUrl.size()>0){
                ImageLoader.loadImageWithPlaceholder(image.getContext(),imgUrl.get(0).getUrl(),image,R.mipmap.default_vertical_loading);
            }else{
                image.setImageResource(R.mipmap.default_vertical_loading);
            }

            TextView tag1View = helper.getView(R.id.tag1);
            TextView tag2View = helper.getView(R.id.tag2);
            List<String> tags = item.getTags();
            // Both tags are hidden first because rows are recycled. One tag shows only tag1; two
            // or more show the first two and ignore the rest.
            tag1View.setVisibility(View.GONE);
            tag2View.setVisibility(View.GONE);
            if (tags!=null && tags.size()>0){
                if (tags.size()==1){
                    tag1View.setVisibility(View.VISIBLE);
                    tag1View.setText(tags.get(0));
                }else{
                    tag1View.setVisibility(View.VISIBLE);
                    tag2View.setVisibility(View.VISIBLE);
                    tag1View.setText(tags.get(0));
                    tag2View.setText(tags.get(1));
                }
            }
            //smallImage
            TextView tag=helper.getView(R.id.tag);
            String smallImage = item.smallImage;
            if (TextUtils.isEmpty(smallImage)){
                tag.setVisibility(View.GONE);
            }else{
                tag.setVisibility(View.VISIBLE);
                tag.setText(smallImage);
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#FFB363"), Color.parseColor("#FF5202")});
                int radius = DensityUtils.dpToPx(tag.getContext(), 5f);
                // The radii are (x, y) pairs in the order top-left, top-right, bottom-right,
                // bottom-left, so only the top-left and bottom-right corners are rounded.
                gradientDrawable.setCornerRadii(new float[]{radius, radius, 0, 0, radius, radius, 0, 0});
                tag.setBackground(gradientDrawable);
            }

        }

    }
}
