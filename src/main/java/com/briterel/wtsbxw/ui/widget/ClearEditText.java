/*
 * A FrameLayout that inflates an EditText next to a clear icon and acts as listener for the
 * field's text, focus and icon clicks. A text change shows the icon whenever the field is
 * non-empty and forwards the text to an optional TextChangeListener. Losing focus hides the icon,
 * and tapping the icon empties the field.
 */
package com.briterel.wtsbxw.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briterel.wtsbxw.R;


/**
 * name：带清除的EditText
 */

public class ClearEditText extends FrameLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    private EditText editText;
    private ImageView clearIcon;
    TextChangeListener listener;
    public ClearEditText(Context context) {
        this(context,null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ClearEditText(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ClearEditText, defStyleAttr, 0);
        // Styleable values by index: 1 is the hint, 0 the enabled flag and 2 whether to take
        // focus, both flags defaulting to true.
        String hintText = typedArray.getString(1);
        boolean enable = typedArray.getBoolean(0, true);
        boolean focus = typedArray.getBoolean(2, true);
        // Attaches the layout to this view, so the findViewById calls below can find its children.
        inflate(context, R.layout.layout_clear_edittext, this);
        editText = findViewById(R.id.clearEditText);
        clearIcon = findViewById(R.id.clearImageView);

        // 设置editText是否可用
        editText.setEnabled(enable);
        editText.setClickable(enable);

        // 获取焦点
        if (focus) {
            editText.requestFocusFromTouch();
        }

        // A null or empty hint keeps whatever hint the layout declares.
        setHint(hintText);
        // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift when the
        // icon appears.
        setClearIconVisible(false);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);

        typedArray.recycle();
        clearIcon.setOnClickListener(this);
    }

    /**
     * @param visible 是否显示图标
     */
    private void setClearIconVisible(boolean visible) {
        clearIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
    }

    public void setText(String text) {
        // Null or empty text leaves the current content unchanged; clearing goes through the icon
        // or getEditText.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Visibility follows the text length only, so text set while unfocused can still show the
        // icon.
        setClearIconVisible(editText.length() > 0);
        if(listener!=null){
            listener.onTextChange(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(editText.getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Setting empty text triggers onTextChanged, which hides the icon and passes the empty
        // text to the listener.
        editText.setText("");
    }
    // 返回内部输入框
    public EditText getEditText(){
        return editText;
    }
    public void setOnTextChangelistener(TextChangeListener listener){
        this.listener=listener;
    }
    public interface TextChangeListener{
        void onTextChange(CharSequence s);
    }
}
