/*
 * Shows lettered option cards for a listen-and-choose exercise and changes them in place as sounds
 * play and answers are judged. convert hides each row, sets its letter and pulses the card if
 * item.select is set. The other methods find the card of a laid-out row through getViewByPosition
 * and do nothing when it returns null. highlightCard calls selectAll to reset every card to a
 * pulsing white card, then colours the chosen card, stops its pulse, clears its select flag and
 * starts its horn animation through playSound. stopSound stops the horn and shows the letter
 * again. markCorrect and markWrong colour a card green or red.
 */
package com.sylario.tutuenglish.adapter.practice

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS
import org.jetbrains.anko.textColor

@SuppressLint("ResourceAsColor")
class LookPictureChooseSoundAdapter(list: ArrayList<SourceVOS>?) :
    BaseQuickAdapter<SourceVOS, BaseViewHolder>(R.layout.item_picture_choose_sound, list) {

    //A\B\C\D\E\F\G\等排列
    private val labels = listOf("A","B","C","D","E","F","G","H","I")


    private fun startPulseAnimation(view: View) {
        val scaleAnimation = ScaleAnimation(
            1.0f, 0.95f,
            1.0f, 0.95f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
            duration = 1000
        }
        view.startAnimation(scaleAnimation)
    }

    override fun convert(helper: BaseViewHolder, item: SourceVOS) {
        // Each row is hidden on every bind.
        helper.itemView.visibility = View.INVISIBLE
        helper.setText(com.sdd.tutu.R.id.tv_content, labels[helper.adapterPosition])
        if (item.select){
            startPulseAnimation(helper.getView(R.id.card_box))
        }else{
            helper.getView<View>(R.id.card_box).animation = null
        }
    }
    fun markCorrect(position:Int){
        // getViewByPosition returns the card_box view itself, and findViewById on a view returns
        // that view when the id matches.
        val findViewAtPosition = getViewByPosition(position,R.id.card_box)
        findViewAtPosition?.let {
            it.findViewById<CardView>(R.id.card_box).setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.colorAccentGreen))
            it.findViewById<TextView>(com.sdd.tutu.R.id.tv_content).textColor = ContextCompat.getColor(mContext,R.color.white)
        }

    }

    fun markWrong(position: Int) {
        val findViewAtPosition = getViewByPosition(position,R.id.card_box)
        findViewAtPosition?.let {
            it.findViewById<CardView>(R.id.card_box).setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.colorAccentRed))
            it.findViewById<TextView>(com.sdd.tutu.R.id.tv_content).textColor = ContextCompat.getColor(mContext,R.color.white)
        }
    }

    fun selectAll(){
        // The range is empty when data is empty, so nothing happens.
        for(index in 0..data.size-1){
            // Setting select on the data, not only on the views, makes a later rebind through
            // convert keep the pulse.
            data[index].select= true
            val findViewAtPosition = getViewByPosition(index,R.id.card_box)
            findViewAtPosition?.let {
                startPulseAnimation(it.findViewById(R.id.card_box))
                it.findViewById<CardView>(R.id.card_box).setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.white))
                it.findViewById<TextView>(com.sdd.tutu.R.id.tv_content).textColor = ContextCompat.getColor(mContext,R.color.textColorPrimary)
            }
        }
    }

    fun highlightCard(position: Int) {
        // Resetting all cards first ensures only the given position ends up highlighted.
        selectAll()
        val findViewAtPosition = getViewByPosition(position, R.id.card_box)
        findViewAtPosition?.let {
            it.findViewById<CardView>(R.id.card_box).setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            it.findViewById<View>(R.id.card_box).animation = null
            it.findViewById<TextView>(com.sdd.tutu.R.id.tv_content).textColor = ContextCompat.getColor(mContext, R.color.white)
        }
        // Clearing the flag stops a rebind from pulsing the highlighted card again.
        data[position].select = false
        this.playSound(position)
    }
    fun playSound(position: Int) {
        val findViewAtPosition = getViewByPosition(position, R.id.card_box)
        findViewAtPosition?.let {
            it.visibility = View.VISIBLE
            it.findViewById<TextView>(com.sdd.tutu.R.id.tv_content).visibility = View.INVISIBLE
            it.findViewById<ImageView>(com.sdd.tutu.R.id.iv_horn).visibility = View.VISIBLE
            // The cast assumes the horn image's drawable is an AnimationDrawable and throws
            // otherwise.
            val drawable = it.findViewById<ImageView>(com.sdd.tutu.R.id.iv_horn).drawable as AnimationDrawable
            drawable.start()
        }
    }

    fun stopSound(position:Int,isActive: Boolean) {
        val findViewAtPosition = getViewByPosition(position,R.id.card_box)
        findViewAtPosition?.let {
            val drawable = it.findViewById<ImageView>(com.sdd.tutu.R.id.iv_horn).drawable as AnimationDrawable
            drawable.stop()
            // stop() leaves the current frame showing, so selectDrawable(0) rewinds to the first
            // frame.
            drawable.selectDrawable(0)
            it.findViewById<TextView>(com.sdd.tutu.R.id.tv_content).visibility = View.VISIBLE
            it.findViewById<ImageView>(com.sdd.tutu.R.id.iv_horn).visibility = View.INVISIBLE
            // When isActive is false the card keeps its current colour, for example the highlight
            // set by highlightCard.
            if (isActive){
                it.findViewById<CardView>(R.id.card_box).setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.white))
            }
        }
    }

}
