// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for this project
// from its callers; a stand-in, not the library. A plain pull-to-refresh container: its children are
// a RefreshHeader view and the content. Pulling down while the content is at its top moves both; let
// go past the header's height and the listener is called, the header staying shown until
// finishRefresh.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private RefreshHeader header;
    private View content;
    private OnRefreshListener listener;
    private float maxDragRate = 2.5f;
    private RefreshState state = RefreshState.None;
    private boolean initialized;
    private boolean dragging;
    private float downY;
    private int offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    /** The farthest the header can be pulled, as a multiple of its height. */
    @Override
    public RefreshLayout setHeaderMaxDragRate(float rate) {
        maxDragRate = rate;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish);
            int delay = header.onFinish(this, true);
            postDelayed(() -> animateTo(0, RefreshState.None), delay);
        }
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (header != null) {
            View view = header.getView();
            int height = view.getMeasuredHeight();
            view.layout(getPaddingLeft(), -height, getPaddingLeft() + view.getMeasuredWidth(), 0);
            if (!initialized) {
                initialized = true;
                // The kernel given to the header here is an empty object, unlike the library's
                // RefreshKernel, which lets the header move the spinner and change the refresh
                // state.
                header.onInitialized(new RefreshKernel() { }, height, maxDrag());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handle(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handle(event);
        return header != null;
    }

    /** Returns true while a pull is going on. */
    private boolean handle(MotionEvent event) {
        // With no RefreshHeader child, this stub never pulls or refreshes, unlike the library,
        // which supplies a default header when the layout declares none.
        if (header == null || (state != RefreshState.None && !dragging)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!dragging && dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
                    dragging = true;
                    downY += touchSlop;
                    dy -= touchSlop;
                }
                if (dragging) {
                    int height = headerHeight();
                    move((int) Math.min(Math.max(dy * DRAG_RATE, 0), maxDrag()), true);
                    setState(offset >= height ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh) {
                        startRefresh();
                    } else {
                        animateTo(0, RefreshState.None);
                    }
                    return true;
                }
                break;
        }
        return dragging;
    }

    private void startRefresh() {
        int height = headerHeight();
        header.onReleased(this, height, maxDrag());
        animateTo(height, null);
        header.onStartAnimator(this, height, maxDrag());
        setState(RefreshState.Refreshing);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void animateTo(int target, RefreshState endState) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            move((Integer) a.getAnimatedValue(), false);
            if (endState != null && a.getAnimatedFraction() >= 1f) {
                setState(endState);
            }
        });
        animator.start();
    }

    private void move(int newOffset, boolean isDragging) {
        offset = newOffset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.getView().setTranslationY(offset);
        int height = headerHeight();
        header.onMoving(isDragging, height == 0 ? 0f : offset / (float) height, offset, height, maxDrag());
    }

    private void setState(RefreshState newState) {
        if (newState != state) {
            RefreshState oldState = state;
            state = newState;
            header.onStateChanged(this, oldState, newState);
        }
    }

    private int headerHeight() {
        return header.getView().getMeasuredHeight();
    }

    private int maxDrag() {
        return (int) (headerHeight() * maxDragRate);
    }
}
