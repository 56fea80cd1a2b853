/*
 * Builds a row of six bordered boxes and lays one EditText over them in a FrameLayout, so the
 * typed digits live in the edit text while the boxes only show them. After every change, a
 * TextWatcher copies each character into its box and then tells the listener about a deletion or a
 * full six-character entry. The listener can be set at any time; changes made before it is set
 * only update the boxes.
 */
package com.melririx.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A 6-digit code input: six boxes that show the digits typed into one hidden edit text.
 * The listener hears when the sixth digit is typed and when a digit is deleted.
 */
public class VerificationCodeView extends FrameLayout {

    private static final int LENGTH = 6;

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }

    private final TextView[] boxes = new TextView[LENGTH];
    private final EditText editText;
    private InputCompleteListener listener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes below are given in dp and multiplied by the screen density, e.g. 48dp becomes 144
        // pixels at density 3.0.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(22);
            box.setTextColor(Color.parseColor("#212121"));
            GradientDrawable frame = new GradientDrawable();
            frame.setCornerRadius(6 * density);
            frame.setStroke(Math.round(density), Color.parseColor("#BDBDBD"));
            box.setBackground(frame);
            // A width of 0 with weight 1 gives the six boxes equal shares of the row's width, less
            // their 5dp margins on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Math.round(48 * density), 1);
            params.setMarginStart(Math.round(5 * density));
            params.setMarginEnd(Math.round(5 * density));
            row.addView(box, params);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // This view is added after the row, so it is drawn over the boxes; its transparent text,
        // null background and hidden cursor leave only the boxes visible.
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter cuts any input, pasted text included, to LENGTH characters, so the box
        // loop never gets more than six.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        editText.setBackground(null);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            // Length of the text just before the current change, recorded in beforeTextChanged and
            // compared in afterTextChanged.
            private int before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every box is rewritten on each change, so boxes past the end of the text are
                // cleared; e.g. going from 4 digits to 3 empties the box at index 3.
                for (int i = 0; i < LENGTH; i++) {
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (listener == null) return;
                // Any shorter text counts as a deletion, including clearInputContent emptying a
                // full entry; text that reaches six characters counts as complete, and any other
                // change calls nothing.
                if (s.length() < before) {
                    listener.deleteContent();
                } else if (s.length() == LENGTH) {
                    listener.inputComplete();
                }
            }
        });
        // The 48dp height matches the boxes, so the edit text covers the row.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(48 * density)));
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    public String getInputContent() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    /** Empties the input, e.g. before a new code is sent. */
    public void clearInputContent() {
        editText.setText("");
    }
}
