/*
 * Dialog base that applies a theme and a layout in its constructor; touching outside the window
 * does not cancel it.
 */
package com.sylario.tutuenglish.widgets.update;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        setContentView(layoutId);
        setCanceledOnTouchOutside(false);
    }
}
