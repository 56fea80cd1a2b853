/*
 * Binds each Song into an item_song row and marks it as playing only when the song's isPlay is set
 * and the album in MusicCache has this adapter's albumId. A playing row swaps its number for a
 * looping wave GIF, colors its name with colorPrimary and shows a pause icon. Other rows show the
 * number, a gray name and a play icon. Taps on the play view go to the adapter's child-click
 * listener.
 */
package com.sylario.tutuenglish.view.music.song

import android.graphics.Color
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.view.music.MusicCache

class SongAdapter(data: MutableList<Song>, private val albumId: Long) : BaseQuickAdapter<Song, BaseViewHolder>(R.layout.item_song, data) {
    override fun convert(helper: BaseViewHolder, item: Song) {
        // The row number comes from indexOf, which matches by equals, so two equal songs both show
        // the first one's number; the song at index 2 is labeled 3.
        val position = this.data.indexOf(item)
        helper.setText(R.id.index, (position + 1).toString())
                .setText(R.id.name, item.name)
                .setVisible(R.id.index, !(item.isPlay && MusicCache.album != null && albumId == MusicCache.album!!.id))
                .setVisible(R.id.wave, item.isPlay && MusicCache.album != null && albumId == MusicCache.album!!.id)
                .addOnClickListener(R.id.play)
        // This is the visibility test above, negated; change both together or the wave and the
        // icon will disagree.
        if (!item.isPlay || MusicCache.album == null || albumId != MusicCache.album!!.id) {
            helper.setTextColor(R.id.name, Color.parseColor("#333333"))
            helper.setImageResource(R.id.play, R.mipmap.play_gray)
        }else {
            helper.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.colorPrimary))
            Glide.with(mContext)
                .asGif()
                .load(R.drawable.yellow_wave)
                .listener(object : RequestListener<GifDrawable> {
                    override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                        // Returning false lets Glide still set the GIF into the wave view once the
                        // loop count is set.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
                        return false
                    }

                })
                .into(helper.getView<ImageView>(R.id.wave))
            helper.setImageResource(R.id.play, R.mipmap.pause_yellow)
        }
    }
}
