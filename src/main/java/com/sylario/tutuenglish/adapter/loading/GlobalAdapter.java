/*
 * Supplies the view the Gloading library shows for each status: status 1, marked as loading, gets
 * the inflated dialog-load layout, and every other status gets a GlobalLoadingStatusView whose
 * image, text and visibility are set by its setStatus. A passed convertView is reused instead of
 * building a new view, and the retry task comes from the holder.
 */
package com.sylario.tutuenglish.adapter.loading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.billy.android.loading.Gloading;
import com.sylario.tutuenglish.R;

public class GlobalAdapter implements Gloading.Adapter {
    /**
     * Used only to inflate the status-1 layout; status views are built with the holder's context.
     */
    private Context context;

    public GlobalAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(Gloading.Holder holder, View convertView, int status) {
        View result;
        if (status == 1) { // loading status
            // For status 1 any non-null convertView is returned unchanged, without checking its
            // type.
            View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.layout_dialog_load, null, true);
            result = v;
        } else {
            GlobalLoadingStatusView view;

            // Only a GlobalLoadingStatusView can be reused here, so a status-1 layout handed back
            // as convertView is replaced by a new status view.
            if (convertView != null  &&
                    convertView instanceof GlobalLoadingStatusView) {
                view = (GlobalLoadingStatusView) convertView;
            } else {
                view = new GlobalLoadingStatusView(holder.getContext(), holder.getRetryTask());
            }

            view.setStatus(status);

            result = view;
        }

        return result;
    }
}
