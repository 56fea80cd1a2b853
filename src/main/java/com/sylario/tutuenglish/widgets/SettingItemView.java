/*
 * A horizontal settings row built entirely in code: a label that takes all spare width, then a
 * right text, an optional square image and an arrow glyph. The constructor configures all four
 * once from the si_* attributes. The getters expose the child views so callers can change them
 * later; the two setters only replace the text.
 */
package com.sylario.tutuenglish.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sylario.tutuenglish.R;

/**
 * A settings row: a label on the left, a value text or an image on the right, and an arrow.
 */
public class SettingItemView extends LinearLayout {

    private final TextView leftText;
    private final TextView rightText;
    private final ImageView rightImage;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 16dp in pixels. The side padding, drawable gap, arrow gap and image size below are all
        // derived from this one value.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        setClickable(true);

        // The array stays open while the children read from it and is recycled only after the
        // arrow's last read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        leftText = new TextView(context);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        leftText.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
        leftText.setText(a.getString(R.styleable.SettingItemView_si_leftText));
        // Width 0 with weight 1 lets the label take every pixel the right-hand views leave,
        // pushing them to the end of the row.
        addView(leftText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        rightText = new TextView(context);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setTextColor(ContextCompat.getColor(context, R.color.textColorSubTitle));
        rightText.setGravity(Gravity.CENTER_VERTICAL);
        // A quarter of the padding, 4dp, between the right text and any drawable set beside it.
        rightText.setCompoundDrawablePadding(padding / 4);
        rightText.setText(a.getString(R.styleable.SettingItemView_si_rightText));
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightImage = new ImageView(context);
        rightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Hidden unless si_showImage is true. GONE takes no space, so rows without an image keep
        // no gap for it.
        rightImage.setVisibility(a.getBoolean(R.styleable.SettingItemView_si_showImage, false) ? VISIBLE : GONE);
        // 2.5 times the padding: with 16dp padding the image is 40dp square.
        int imageSize = padding * 5 / 2;
        addView(rightImage, new LayoutParams(imageSize, imageSize));

        TextView arrow = new TextView(context);
        arrow.setText("›");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        arrow.setTextColor(ContextCompat.getColor(context, R.color.account_hint));
        arrow.setPadding(padding / 2, 0, 0, 0);
        // Unlike the image, the arrow shows unless si_showArrow is set to false.
        arrow.setVisibility(a.getBoolean(R.styleable.SettingItemView_si_showArrow, true) ? VISIBLE : GONE);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        a.recycle();
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }
}
