// Replacement for youth banner 1.x (com.youth.banner), written for this project from its callers;
// a stand-in, not the library.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Makes each page's ImageView and loads an image (a path from the banner's list) into it. */
public abstract class ImageLoader {
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
