/*
 * Callback for an item click that reports the view, its item and position.
 */
package com.sylario.tutuenglish.listener;

import android.view.View;

public interface OnClickListener<T>{
    void onItemClick(View view, T t, int position);
}
