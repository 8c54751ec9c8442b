package com.briterel.wtsbxw.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.wtsbxw.R;

import unnamed.DensityUtils;

public class HeaderLayout extends LinearLayout {

    private LinearLayout leftContainer;
    private LinearLayout middleContainer;
    private LinearLayout rightContainer;
    private TextView subtitleView;

    // 右按钮布局
    private LinearLayout rightImageLayout;

    // 右边ImageButton
    private Button rightImageButton;
    private ImageButton leftImageButton;

    private RightClickListener rightClickListener;
    private LeftClickListener leftClickListener;

    private LayoutInflater inflater;
    private View headerView;

    public HeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        setId(R.id.common_actionbar);
        inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.common_header, this);
        bindViews();
    }

    public void bindViews() {
        //第一个布局
        leftContainer = findView(R.id.header_layout_leftview_container);
        //第二个布局
        middleContainer = findView(R.id.header_layout_middleview_container);
        //第三个右边布局
        rightContainer = findView(R.id.header_layout_rightview_container);
        //中间显示的内容布局
        subtitleView = findView(R.id.header_htv_subtitle);

        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public <T extends View> T findView(int id) {
        return (T) headerView.findViewById(id);
    }

    public void setTitleStyle(TitleStyle style) {
        switch (style) {
            case DEFAULT_TITLE:
                clearContainers();
                leftContainer.setVisibility(View.GONE);
                rightContainer.setVisibility(View.GONE);
                break;
            case TITLE_LIFT_IMAGEBUTTON:
                clearContainers();
                rightContainer.setVisibility(View.GONE);
                addLeftButton();
                break;
            case TITLE_RIGHT_IMAGEBUTTON:
                clearContainers();
                rightContainer.setVisibility(View.GONE);
                addRightButton();
                break;
            case TITLE_DOUBLE_IMAGEBUTTON:
                clearContainers();
                addLeftButton();
                addRightButton();
                break;
        }
    }

    private void clearContainers() {
        leftContainer.removeAllViews();
        rightContainer.removeAllViews();
    }

    /**
     * 添加左侧imagebutton
     */
    private void addLeftButton() {
        View leftView = inflater.inflate(R.layout.common_header_leftbutton, null);
        leftContainer.setVisibility(View.VISIBLE);
        leftContainer.addView(leftView);
        LinearLayout layout = leftView.findViewById(R.id.header_layout_imagebuttonlayout);
        leftImageButton = leftView.findViewById(R.id.header_ib_imagebutton);
        layout.setOnClickListener(this::onLeftButtonClick);
    }

    private void onLeftButtonClick(View v) {
        if (leftClickListener != null) {
            leftClickListener.onClick();
        }
    }

    /**
     * 添加右侧imagebutton
     */
    private void addRightButton() {
        View rightView = inflater.inflate(R.layout.common_header_rightbutton, null);
        rightContainer.setVisibility(View.VISIBLE);
        rightContainer.addView(rightView);
        rightImageLayout = rightView.findViewById(R.id.header_layout_imagebuttonlayout);
        rightImageButton = rightView.findViewById(R.id.header_ib_imagebutton);
        rightImageLayout.setOnClickListener(this::onRightButtonClick);
    }

    private void onRightButtonClick(View v) {
        if (rightClickListener != null) {
            rightClickListener.onClick();
        }
    }

    public Button getRightImageButton() {
        if (rightImageButton != null) {
            return rightImageButton;
        }
        return null;
    }

    public String getTitleText() {
        return subtitleView.getText().toString();
    }

    public void setDefaultTitle(CharSequence subTitle) {
        if (subTitle != null) {
            subtitleView.setText(subTitle);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setTitleWithLeftIcon(CharSequence subTitle, int leftResId, LeftClickListener onClick) {
        setDefaultTitle(subTitle);
        if (leftImageButton != null) {
            if (leftResId > 0) {
                leftImageButton.setImageResource(leftResId);
                setOnLeftImageButtonClickListener(onClick);
            }
        }
    }

    public void setTitleWithRightIcon(CharSequence subTitle, int rightResId, RightClickListener onClick) {
        setTitleWithRightButton(subTitle, rightResId, "", onClick);
    }

    public void setTitleWithRightButton(CharSequence subTitle, int rightResId, String text, RightClickListener onClick) {
        setDefaultTitle(subTitle);
        if (rightImageButton != null) {
            rightImageLayout.setPadding(rightImageLayout.getPaddingLeft(),
                    rightImageLayout.getPaddingTop(),
                    DensityUtils.dpToPx(getContext(), 10.0F),
                    rightImageLayout.getPaddingBottom());

            LinearLayout.LayoutParams params = (LayoutParams) rightImageButton.getLayoutParams();
            params.rightMargin = DensityUtils.dpToPx(getContext(), 5.0F);

            if (rightResId > 0 && !TextUtils.isEmpty(text)) {
                params.width = DensityUtils.dpToPx(getContext(), 40.0F);
                params.height = DensityUtils.dpToPx(getContext(), 25.0F);
                rightImageButton.setBackgroundResource(rightResId);
                rightImageButton.setText(text);
                setOnRightImageButtonClickListener(onClick);
            } else if (rightResId > 0) {
                params.width = DensityUtils.dpToPx(getContext(), 20.0F);
                params.height = DensityUtils.dpToPx(getContext(), 20.0F);
                rightImageButton.setBackgroundResource(rightResId);
                setOnRightImageButtonClickListener(onClick);
            } else if (!TextUtils.isEmpty(text)) {
                params.width = DensityUtils.dpToPx(getContext(), 40.0F);
                params.height = DensityUtils.dpToPx(getContext(), 25.0F);
                rightImageButton.setBackgroundResource(android.R.color.transparent);
                rightImageButton.setText(text);
                setOnRightImageButtonClickListener(onClick);
            }
        }
    }

    public void setOnRightImageButtonClickListener(RightClickListener onClick) {
        this.rightClickListener = onClick;
    }

    public void setOnLeftImageButtonClickListener(LeftClickListener onClick) {
        leftClickListener = onClick;
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int max = Math.max(rightContainer.getWidth(), leftContainer.getWidth());
            middleContainer.setPadding(max, 0, max, 0);
        }
    };

    public enum TitleStyle {
        DEFAULT_TITLE, TITLE_LIFT_IMAGEBUTTON, TITLE_RIGHT_IMAGEBUTTON, TITLE_DOUBLE_IMAGEBUTTON
    }

    public interface RightClickListener {
        void onClick();
    }

    public interface LeftClickListener {
        void onClick();
    }
}
