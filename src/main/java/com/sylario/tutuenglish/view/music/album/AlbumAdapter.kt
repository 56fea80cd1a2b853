/*
 * Binds Album items to grid cells. The album type picks the artwork, and isPlay picks between an
 * animated playing look and a grey play button. Clicks on the centre view are registered so the
 * activity's child-click listener receives them.
 */
package com.sylario.tutuenglish.view.music.album

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R

class AlbumAdapter(data: List<Album>)
    : BaseQuickAdapter<Album, BaseViewHolder>(R.layout.item_album, data) {
    override fun convert(helper: BaseViewHolder, item: Album) {
        // Type 1 and type 2 use bundled images; every other type loads imgUrl through Glide and
        // falls back to an error image.
        when (item.type) {
            1 -> {
                helper.setImageResource(R.id.img, R.mipmap.sirendiantai)
            }
            2 -> helper.setImageResource(R.id.img, R.mipmap.heart)
            else -> {
                Glide.with(mContext).load(item.imgUrl).error(R.mipmap.music_error)
                        .into(helper.getView<ImageView>(R.id.img))
            }
        }
        // The decoration image is hidden only for type 1.
        helper.setGone(R.id.zhuangshu_iv, item.type == 1)
        // Type 1 shows the bare name; others append the count, so "Pop" with count 12 reads
        // "Pop(12)".
        helper.setText(R.id.name, item.name + if (item.type == 1) "" else "(${item.count})")
        helper.addOnClickListener(R.id.center)
        if (item.isPlay) {
            helper.getView<TextView>(R.id.name).setTextColor(Color.parseColor("#FFD544"))
            helper.getView<ImageView>(R.id.center).setBackgroundResource(R.drawable.oval_black_40p)
            Glide.with(mContext).asGif().load(R.drawable.white_wave)
                .listener(object : RequestListener<GifDrawable> {
                    override fun onResourceReady(resource: GifDrawable,
                                                 model: Any,
                                                 target: Target<GifDrawable>,
                                                 dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        // Making the wave GIF loop forever keeps it animating; returning false
                        // lets Glide still set the drawable into the view.
                        resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?,
                                              model: Any,
                                              target: Target<GifDrawable>,
                                              isFirstResource: Boolean): Boolean {
                        return false
                    }
                })
                .into(helper.getView<ImageView>(R.id.center))
        } else {
            helper.getView<TextView>(R.id.name).setTextColor(Color.parseColor("#333333"))
            // View holders are reused, so the GIF from a previously playing item is cleared before
            // the grey play background is set.
            helper.getView<ImageView>(R.id.center).setImageDrawable(null)
            helper.getView<ImageView>(R.id.center).setBackgroundResource(R.mipmap.play_gray_2)
        }
    }
}
