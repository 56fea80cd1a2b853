/*
 * Shows one level card from the big_customs_pass_view layout: an image loaded by URL, a name, a
 * three-star score row and one of three status panels. Every constructor runs initView, which
 * inflates the layout into this vertical LinearLayout. The synthetic view references used by the
 * setters resolve only after that inflation. Callers then set image, name, score and status in any
 * order, and each setter touches only its own views.
 */
package com.sylario.tutuenglish.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.sylario.tutuenglish.R
import kotlinx.android.synthetic.main.big_customs_pass_view.view.*

class BigCustomsPassView : LinearLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        orientation = VERTICAL
        val params = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // The card sizes itself to wrap its content in both directions.
        layoutParams = params
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        // Passing this as the root attaches the inflated children directly to this layout.
        inflater.inflate(R.layout.big_customs_pass_view, this)
    }

    fun setImage(url: String) {
        // Glide loads the URL asynchronously into customsImg.
        Glide.with(customsImg).load(url).into(customsImg)
    }

    fun setName(name: String) {
        customsName.setText(name)
    }

    // Maps a score to lit stars: null shows none, 0..59 one, 60..89 two and 90..100 three, so 75
    // lights star1 and star2. A score below 0 or above 100 matches no branch and leaves the stars
    // as they were.
    fun setScore(score: Int?) {
        if (score == null) {
            star1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_unselected))
            star2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_unselected))
            star3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_unselected))
        } else {
            if (score in 0..59) {
                star1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                star2.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_unselected
                    )
                )
                star3.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_unselected
                    )
                )
            } else if (score in 60..89) {
                star1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                star2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                star3.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.star_unselected
                    )
                )
            } else if (score in 90..100) {
                star1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                star2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
                star3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_selected))
            }
        }
    }

    // Status 1 shows only the star row, 2 only the continue panel and 3 only the lock panel. Any
    // other value leaves the current visibilities unchanged.
    fun setStatus(status: Int) {
        when (status) {
            1 -> {
                continueLayout.visibility = View.GONE
                lockLayout.visibility = View.GONE
                starLayout.visibility = View.VISIBLE
            }

            2 -> {
                continueLayout.visibility = View.VISIBLE
                lockLayout.visibility = View.GONE
                starLayout.visibility = View.GONE
            }

            3 -> {
                continueLayout.visibility = View.GONE
                lockLayout.visibility = View.VISIBLE
                starLayout.visibility = View.GONE
            }
        }
    }
}
