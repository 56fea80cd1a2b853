/*
 * Shows a title-less Dialog around the builder's view, at a size given in dp. The Builder only
 * gathers the context, view and size. build() creates the dialog, attaches the view and converts
 * the size to pixels once, using the screen density. Each show() displays the dialog and then
 * gives its window a transparent background and that pixel size.
 */
package com.melririx.dialog_factory;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * A plain dialog around a content view, sized in dp; built with {@link Builder}.
 */
public class DialogFactory {

    private final Dialog dialog;
    private final int width;
    private final int height;

    private DialogFactory(Builder builder) {
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view is attached at build time, so calling setView on the builder afterwards does
        // not reach this dialog.
        dialog.setContentView(builder.view);
        float density = builder.context.getResources().getDisplayMetrics().density;
        // Rounded to whole pixels, e.g. 250dp at density 2.75 is 687.5 and becomes 688.
        width = Math.round(builder.widthDp * density);
        height = Math.round(builder.heightDp * density);
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(width, height);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int widthDp;
        private int heightDp;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** The dialog's width and height in dp. */
        public Builder setSize(int widthDp, int heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            return this;
        }

        public DialogFactory build() {
            return new DialogFactory(this);
        }
    }
}
