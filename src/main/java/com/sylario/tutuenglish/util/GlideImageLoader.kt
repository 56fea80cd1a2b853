/*
 * Image loader for the youth banner that creates rounded image views and fills them through Glide.
 */
package com.sylario.tutuenglish.util

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.sylario.tutuenglish.R
import com.youth.banner.loader.ImageLoader

class GlideImageLoader constructor() : ImageLoader(){
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        // Requests the image at the view's measured size, and a failed load shows the banner error
        // drawable.
        Glide.with(context).load(path)
                .override(imageView.measuredWidth,imageView.measuredHeight).error(R.drawable.ic_banner_error)
                .into(imageView)

    }
    override fun createImageView(context: Context?): ImageView {
        return RoundAngleImageView(context)
    }

}
