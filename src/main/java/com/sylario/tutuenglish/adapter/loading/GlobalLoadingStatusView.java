/*
 * A vertical, horizontally centred panel that shows an image, a message and a retry control for
 * one load status. setStatus chooses the image and message from the status number and shows or
 * hides the whole panel. The retry control runs the Runnable given to the constructor, which may
 * be null.
 */
package com.sylario.tutuenglish.adapter.loading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylario.tutuenglish.R;
import com.sylario.tutuenglish.util.app.CommonUtils;

/**
 * Only a (Context, Runnable) constructor exists, so this view cannot be inflated from XML and the
 * lint warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class GlobalLoadingStatusView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;
    private TextView retryView;
    private Runnable retryAction;

    public GlobalLoadingStatusView(Context context, Runnable retryAction) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        // Attaches the inflated children to this panel, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_global_loading_status, this, true);

        imageView = findViewById(com.sdd.tutu.R.id.image);
        textView = findViewById(com.sdd.tutu.R.id.text);
        retryView = findViewById(com.sdd.tutu.R.id.retry);

        this.retryAction = retryAction;

        this.setBackgroundColor(0xFFf7f7f7);
    }

    public void setStatus(int status) {
        // Defaults are image id 0 and the str_none text, shown visibly for any status not listed
        // below.
        int imageId = 0;
        int stringId = R.string.str_none;
        boolean visible = true;

        switch (status) {
            case 2:
                // Status 2 keeps the defaults but hides the panel with GONE, so it takes no space.
                visible = false;
                break;
            case 3:
                // The result is a nullable Boolean, so only an explicit false picks the no-network
                // image and text; null or true fall to the generic load-failed pair.
                Boolean result = CommonUtils.instance.isNetworkConnected(getContext());
                if (result!=null && !result){
                    imageId = R.mipmap.no_network;
                    stringId = R.string.load_failed_no_network;
                }else{
                    imageId = R.mipmap.load_failed;
                    stringId = R.string.load_failed;
                }

                // The listener is set only for status 3 and checks retryAction on each tap, so a
                // null task makes the tap do nothing.
                retryView.setOnClickListener(v -> {
                    if (retryAction != null) {
                        retryAction.run();
                    }
                });
                break;
            case 4:
                imageId = R.mipmap.icon_empty;
                stringId = R.string.empty;
                break;
            default:
                break;
        }

        // With image id 0, as for status 2 or an unlisted status, no image is loaded.
        imageView.setImageResource(imageId);
        textView.setText(stringId);
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
