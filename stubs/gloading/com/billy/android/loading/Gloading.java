// Replacement for Gloading (com.billy.android.loading), written for this project from its callers;
// a stand-in, not the library. It wraps an Activity's content and lays a status view over it.
package com.billy.android.loading;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Gloading {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOAD_SUCCESS = 2;
    public static final int STATUS_LOAD_FAILED = 3;
    public static final int STATUS_EMPTY_DATA = 4;

    /** Gives the view shown for a status; convertView is the view it gave last time, or null. */
    public interface Adapter {
        View getView(Holder holder, View convertView, int status);
    }

    private static Gloading defaultInstance;
    private final Adapter adapter;

    private Gloading(Adapter adapter) {
        this.adapter = adapter;
    }

    public static void initDefault(Adapter adapter) {
        defaultInstance = new Gloading(adapter);
    }

    public static Gloading getDefault() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Gloading.initDefault has not been called");
        }
        return defaultInstance;
    }

    /** Wraps the activity's content view: the status views are laid over it. */
    public Holder wrap(Activity activity) {
        FrameLayout wrapper = new FrameLayout(activity);
        wrapper.setVisibility(View.GONE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(adapter, activity, wrapper);
    }

    public static class Holder {
        private final Adapter adapter;
        private final Context context;
        private final FrameLayout wrapper;
        private Runnable retryTask;
        private View statusView;

        Holder(Adapter adapter, Context context, FrameLayout wrapper) {
            this.adapter = adapter;
            this.context = context;
            this.wrapper = wrapper;
        }

        public Holder withRetry(Runnable task) {
            retryTask = task;
            return this;
        }

        public void showLoading() {
            showLoadingStatus(STATUS_LOADING);
        }

        public void showLoadSuccess() {
            showLoadingStatus(STATUS_LOAD_SUCCESS);
        }

        public void showLoadingStatus(int status) {
            View view = adapter.getView(this, statusView, status);
            if (view != statusView) {
                if (statusView != null) {
                    wrapper.removeView(statusView);
                }
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                wrapper.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                statusView = view;
            }
            // On success the status view goes away and the content shows through.
            wrapper.setVisibility(status == STATUS_LOAD_SUCCESS ? View.GONE : View.VISIBLE);
            wrapper.bringToFront();
        }

        public Context getContext() {
            return context;
        }

        public Runnable getRetryTask() {
            return retryTask;
        }
    }
}
