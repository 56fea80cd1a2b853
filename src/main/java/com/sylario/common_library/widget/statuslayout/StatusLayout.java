/*
 * Overlays one of four status panels (loading, empty data, general error, network error) on this
 * FrameLayout. Every constructor ends in init, which inflates the shared panel layout, finds the
 * four panel containers, hides them to match the current state and then wires the retry tap.
 * setState stores a new state code and reruns updateVisibility, which hides every panel and shows
 * at most one. Taps on the network error panel reach the registered listener's onRetry.
 */
package com.sylario.common_library.widget.statuslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sylario.common_library.R;

public class StatusLayout extends FrameLayout {

    private LayoutInflater inflater;

    /**
     * 页面状态
     * 0表示正常;1表示加载中;2表示数据为空;3表示加载失败;4表示网络错误
     */
    private int state = 0;
    LinearLayout loadingLayout;
    ConstraintLayout emptyDataLayout;
    ConstraintLayout errorLayout;
    ConstraintLayout networkErrorLayout;

    private void init(AttributeSet attrs, int defStyleAttr) {
        inflater = LayoutInflater.from(getContext());

        // Passing this as the root attaches the panels as children, so findViews can find them.
        // This must run before updateVisibility and bindClickListeners, because both dereference
        // the panel fields.
        inflater.inflate(R.layout.layout_status, this);

        findViews();

        updateVisibility();

        bindClickListeners();
    }

    private void bindClickListeners() {
        // The listener is read at tap time, so a listener set after construction still gets the
        // call. Taps are ignored while it is null.
        networkErrorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    private void findViews() {
        // 加载中
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        TextView tvLoadingMsg = findViewById(R.id.tv_loading_msg);
        loadingLayout = findViewById(R.id.layout_status_loading);
        // 数据加载为空
        ImageView ivEmptyData = findViewById(R.id.iv_empty_data);
        TextView tvEmptyDataMsg = findViewById(R.id.tv_empty_data_msg);
        emptyDataLayout = findViewById(R.id.layout_status_empty_data);
        // 通用加载错误
        ImageView ivError = findViewById(R.id.iv_error);
        TextView tvErrorMsg = findViewById(R.id.tv_error_msg);
        errorLayout = findViewById(R.id.layout_status_error);
        // 网络错误
        ImageView ivNetworkError = findViewById(R.id.iv_network_error);
        TextView tvNetworkErrorMsg = findViewById(R.id.tv_network_error_msg);
        networkErrorLayout = findViewById(R.id.layout_status_network_error);
    }

    private void updateVisibility() {
        loadingLayout.setVisibility(View.GONE);
        emptyDataLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        // For example, setState(3) hides all four panels, then brings errorLayout to the front and
        // shows it. State 0, or any value outside 1 to 4, falls to default and leaves every panel
        // hidden, so the content underneath shows.
        switch (state) {
            case 1:
                // bringToFront moves the panel to the end of the child order, so it draws over any
                // other children of this FrameLayout.
                loadingLayout.bringToFront();
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                emptyDataLayout.bringToFront();
                emptyDataLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                errorLayout.bringToFront();
                errorLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                networkErrorLayout.bringToFront();
                networkErrorLayout.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    private OnEventListener listener;

    public interface OnEventListener{
        /**
         * 点击重试
         */
        void onRetry();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /**
     * The value is not range-checked. Unknown codes behave like 0.
     */
    public void setState(int state) {
        this.state = state;
        updateVisibility();
    }

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // init runs after super so that getContext() inside it is already valid.
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }
}
