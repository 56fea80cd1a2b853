/*
 * Bottom popup with two choices and a cancel button. Tapping a choice reports it through the
 * listener and closes the popup; cancel only closes it. Show and dismiss slide vertically over 100
 * ms.
 */
package com.sylario.tutuenglish.widgets.popup;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylario.tutuenglish.R;
import com.sylario.tutuenglish.listener.OnClickListener;

import razerdp.basepopup.BasePopupWindow;

public class SelectSexBottomPopup extends BasePopupWindow {

    TextView manTextView,womanTextView,cancelTextView;

    public SelectSexBottomPopup(Context context) {
        super(context);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        // Uses the show animation's values in reverse, 0.0 to 1.0 instead of 1.0 to 0.0, over the
        // same 100 ms.
        return getTranslateVerticalAnimation(0.0F, 1.0F, 100);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return getTranslateVerticalAnimation(1.0F, 0.0F, 100);
    }

    /**
     * May stay null; each click checks it before calling.
     */
    private OnClickListener<String> clickListener;

    public void setClickListener(OnClickListener<String> clickListener) {
        this.clickListener = clickListener;
    }




    @Override
    public View onCreateContentView() {
        View popupView= createPopupById(R.layout.popup_man_woman_select);
        manTextView = popupView.findViewById(R.id.tv_man);
        womanTextView = popupView.findViewById(R.id.tv_woman);
        cancelTextView =popupView. findViewById(R.id.tv_cancel);

        LinearLayout popupAnimator =  popupView.findViewById(R.id.popup_animator);
        RelativeLayout clickToDismiss =  popupView.findViewById(R.id.click_to_dismiss);

        // The man option reports the string "1" and the woman option "2", each with position 0 and
        // the whole popup view as the view argument; the popup closes whether or not a listener is
        // set.
        manTextView.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onItemClick(popupView, String.valueOf(1), 0);
            dismiss();
        });
        womanTextView.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onItemClick(popupView, String.valueOf(2), 0);
            dismiss();
        });
        cancelTextView.setOnClickListener(v -> dismiss());
        return popupView;
    }
}
