/*
 * Binds each BigCustoms entry into a card of a RecyclerView list through BaseQuickAdapter's
 * convert callback. Each bind sets three separate things in turn. First come the image and colour
 * scheme, chosen by whether the item is the list's last entry and whether it is unlocked. Next
 * comes a three-star row driven by levelPassId and score. Last come vertical margins that depend
 * on the item's position in the list. All four image paths set the image alpha, card colour and
 * name colour, which matters because view holders are recycled between items.
 */
package com.sylario.tutuenglish.adapter.course

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.BigCustoms

class BigCustomsAdapter(data: MutableList<BigCustoms>) :
    BaseQuickAdapter<BigCustoms, BaseViewHolder>(R.layout.item_big_customs, data) {
    /**
     * Called by BaseQuickAdapter for each bound row; it reads only the item and the adapter's own
     * list (mData and data), which are the list passed to the constructor.
     */
    override fun convert(helper: BaseViewHolder, item: BigCustoms) {
        helper.getView<TextView>(R.id.name).text = item.name
        when {

            // The last entry is matched with ==, so any item equal to the last one takes this
            // branch; it shows the bundled report icon instead of item.img whether it is unlocked
            // or not.
            mData.last() == item -> {
                if (item.unlocked) {
                    // Alpha is set back to 1 because a recycled ImageView may still carry the 0.6
                    // set for a locked item.
                    Glide.with(mContext).load(R.mipmap.ic_big_customs_report).into(helper.getView<ImageView>(R.id.img).apply {
                        alpha = 1f
                    })
                    // Color.parseColor throws IllegalArgumentException if bgColor is not a valid
                    // colour string such as #RRGGBB.
                    helper.getView<CardView>(R.id.item).setCardBackgroundColor(Color.parseColor(item.bgColor))
                    helper.getView<TextView>(R.id.name).setTextColor(Color.parseColor("#ffffff"))
                } else {
                    // A custom target lets the drawable be desaturated before it is shown.
                    Glide.with(mContext).asDrawable()
                        .load(R.mipmap.ic_big_customs_report)
                        .into(object : ImageViewTarget<Drawable>(helper.getView<ImageView>(R.id.img).apply {
                            alpha = 0.6f
                        }) {
                            // Glide hands the loaded drawable to setResource, and may pass null
                            // when the target is cleared; the null-safe call then skips the filter
                            // and clears the view.
                            override fun setResource(resource: Drawable?) {
                                // 未解锁时以灰度半透明显示
                                val matrix = ColorMatrix()
                                // A saturation of 0 makes the drawable greyscale, and the 0.6
                                // alpha set on the view fades it further.
                                matrix.setSaturation(0F)
                                resource?.colorFilter = ColorMatrixColorFilter(matrix)
                                view.setImageDrawable(resource)
                            }
                        })
                    // A light grey card with grey text marks the entry as locked; locked ordinary
                    // items below use the same pair.
                    helper.getView<CardView>(R.id.item).setCardBackgroundColor(Color.parseColor("#eeeeee"))
                    helper.getView<TextView>(R.id.name).setTextColor(Color.parseColor("#a3a3a3"))
                }
            }

            // Ordinary unlocked items load their own item.img, with ic_course_error shown if that
            // load fails.
            item.unlocked -> {
                Glide.with(mContext).load(item.img).error(R.drawable.ic_course_error)
                    .into(helper.getView<ImageView>(R.id.img).apply {
                        alpha = 1f
                    })
                helper.getView<CardView>(R.id.item).setCardBackgroundColor(Color.parseColor(item.bgColor))
                helper.getView<TextView>(R.id.name).setTextColor(Color.parseColor("#ffffff"))
            }

            else -> {
                // Locked ordinary items use the same greyscale, 0.6-alpha target as the locked
                // last entry, but with item.img and the error fallback.
                Glide.with(mContext).asDrawable().load(item.img)
                    .error(R.drawable.ic_course_error)
                    .into(object : ImageViewTarget<Drawable>(helper.getView<ImageView>(R.id.img).apply {
                        alpha = 0.6f
                    }) {
                        override fun setResource(resource: Drawable?) {
                            // 未解锁时以灰度半透明显示
                            val matrix = ColorMatrix()
                            matrix.setSaturation(0F)
                            resource?.colorFilter = ColorMatrixColorFilter(matrix)
                            view.setImageDrawable(resource)
                        }
                    })
                helper.getView<CardView>(R.id.item).setCardBackgroundColor(Color.parseColor("#eeeeee"))
                helper.getView<TextView>(R.id.name).setTextColor(Color.parseColor("#a3a3a3"))
            }
        }
        // A levelPassId of 0 hides the stars; any other value shows one, two or three filled stars
        // by score. A score below 0 or above 100 matches no branch, so the star row keeps the
        // visibility and images the holder already had.
        if (item.levelPassId != 0) {
            // until excludes its upper bound, so 59 gives one star, 60 gives two, 89 gives two and
            // 90 gives three; 90..100 includes 100. For example, 75 falls in 60 until 90 and fills
            // star1 and star2.
            when (item.score) {
                in 0 until 60 -> {
                    helper.getView<View>(R.id.star_layout).visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.star1).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.star_selected
                        )
                    )
                    helper.getView<ImageView>(R.id.star2).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.star_unselected
                        )
                    )
                    helper.getView<ImageView>(R.id.star3).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.star_unselected
                        )
                    )
                }

                in 60 until 90 -> {
                    helper.getView<View>(R.id.star_layout).visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.star1).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.star_selected
                        )
                    )
                    helper.getView<ImageView>(R.id.star2).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.star_selected
                        )
                    )
                    helper.getView<ImageView>(R.id.star3).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.star_unselected
                        )
                    )
                }

                in 90..100 -> {
                    helper.getView<View>(R.id.star_layout).visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.star1).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.star_selected
                        )
                    )
                    helper.getView<ImageView>(R.id.star2).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.star_selected
                        )
                    )
                    helper.getView<ImageView>(R.id.star3).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.star_selected
                        )
                    )
                }
            }
        } else {
            // GONE rather than INVISIBLE also removes the row's space from the card layout.
            helper.getView<View>(R.id.star_layout).visibility = View.GONE
        }
        // The casts below throw ClassCastException unless this view's layout params are
        // RecyclerView.LayoutParams, that is, unless R.id.item is the row's root view.
        val view = helper.getView<View>(R.id.item)
        when {
            // First is checked before last, so a one-item list gets 20dp above and 10dp below. In
            // a longer list the outer edges get 20dp and neighbouring rows are 10 + 10 = 20dp
            // apart, since RecyclerView does not collapse margins.
            item == data.first() -> {
                val params = view.layoutParams as RecyclerView.LayoutParams
                params.topMargin = DisplayUtils.dpToPx(mContext, 20F)
                params.bottomMargin = DisplayUtils.dpToPx(mContext, 10F)
                // Reassigning layoutParams requests a new layout, so the changed margins take
                // effect.
                view.layoutParams = params
            }
            item == data.last() -> {
                val params = view.layoutParams as RecyclerView.LayoutParams
                params.topMargin = DisplayUtils.dpToPx(mContext, 10F)
                params.bottomMargin = DisplayUtils.dpToPx(mContext, 20F)
                view.layoutParams = params
            }
            else -> {
                val params = view.layoutParams as RecyclerView.LayoutParams
                params.topMargin = DisplayUtils.dpToPx(mContext, 10F)
                params.bottomMargin = DisplayUtils.dpToPx(mContext, 10F)
                view.layoutParams = params
            }
        }
    }
}
