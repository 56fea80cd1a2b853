/*
 * A FrameLayout row for one line of a machine-and-user dialogue. bindData takes a SourceVOS, shows
 * its text, and sets type, whose observer switches which portrait, name, voice icon and bubble
 * background are visible. setCache copies a stored score into score, whose observer colors or
 * hides the score badge by range. The voice animation methods branch on the type that bindData
 * set, and getOriginalVoice reads mData, so both need bindData to have run first.
 */
package com.sylario.tutuenglish.view.practice.manMachineDialogue

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.util.app.SPUtils
import kotlinx.android.synthetic.main.man_machine_dialogue.view.*
import kotlin.properties.Delegates

class ManMachineDialogueItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var mData: SourceVOS
    lateinit var mCache: ManMachineDialogueItemData
    var tryAgain = 0

    // 1: machine speaker, 2: user speaker
    var type by Delegates.observable(-1) { _, _, newValue ->
        when (newValue) {
            1 -> {
                userPortraitLayout.visibility = View.INVISIBLE
                username.visibility = View.INVISIBLE
                machinePortraitLayout.visibility = View.VISIBLE
                rabbit.visibility = View.VISIBLE
                voice_left.visibility = View.GONE
                voice_right.visibility = View.VISIBLE
                content.setBackgroundResource(R.drawable.background_9eea6a_10)
            }
            2 -> {
                userPortraitLayout.visibility = View.VISIBLE
                username.visibility = View.VISIBLE
                machinePortraitLayout.visibility = View.INVISIBLE
                rabbit.visibility = View.INVISIBLE
                voice_left.visibility = View.VISIBLE
                voice_right.visibility = View.GONE
                content.setBackgroundResource(R.drawable.background_white_10)
            }
        }
    }

    /**
     * Badge background is chosen by range, e.g. 75 falls in 60..79; any value outside 0..100 hides
     * the badge, but the initial -1 never triggers the observer.
     */
    var score by Delegates.observable(-1) { _, _, newValue ->
        scoreTv.text = newValue.toString()
        when (newValue) {
            in 0..59 -> {
                scoreTv.visibility = VISIBLE
                scoreTv.setBackgroundResource(R.drawable.background_ff4747_14)
            }
            in 60..79 -> {
                scoreTv.visibility = VISIBLE
                scoreTv.setBackgroundResource(R.drawable.background_ff9d03_14)
            }
            in 80..100 -> {
                scoreTv.visibility = VISIBLE
                scoreTv.setBackgroundResource(R.drawable.background_41d55b_12)
            }
            else -> {
                scoreTv.visibility = GONE
            }
        }
    }

    init {
        // Inflating with attachToRoot true adds the layout as children, so the synthetic view
        // references in the observers resolve against this view.
        inflateLayout()
    }

    private fun inflateLayout() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.man_machine_dialogue, this, true)
    }

    fun bindData(data: SourceVOS) {
        mData = data
        text.text = mData.text
        username.text = SPUtils.getUserInfo().nickName
            // roleId 1 gives the machine row; any other value, e.g. 3, gives the user row.
            type = when (mData.roleId.toInt()) {
                1 -> 1
                else -> 2
            }
        // The machine row shows the launcher icon, the user row the stored user icon, with the
        // launcher icon as placeholder.
        val manager = Glide.with(context)
        (if (type == 1) manager.load(R.mipmap.ic_launcher_round) else manager.load(SPUtils.getUserInfo().icon))
            .placeholder(R.mipmap.ic_launcher_round)
            .into(when (type) {
                1 -> machinePortrait
                else -> userPortrait
            })
    }

    fun startVoiceAnimation() {
        when (type) {
            1 -> {
                (voice_right.drawable!! as AnimationDrawable).start()
            }
            else -> {
                // The animated drawable is set again because stopVoiceAnimation replaces it with a
                // static gray image.
                voice_left.setImageResource(R.drawable.voice_2_anim)
                (voice_left.drawable!! as AnimationDrawable).start()
            }
        }
    }

    fun stopVoiceAnimation() {
        when (type) {
            1 -> {
                (voice_right.drawable!! as AnimationDrawable).apply {
                    stop()
                    // Resets to the first frame so the stopped icon shows its resting state.
                    selectDrawable(0)
                }
            }
            else -> {
                voice_left.setImageResource(R.mipmap.horn_left_gray)
            }
        }
    }

    fun setCache(cache: ManMachineDialogueItemData) {
        mCache = cache
        score = mCache.score
    }

    fun getOriginalVoice(): String = mData.audio
}
