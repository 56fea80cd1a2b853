/*
 * Binds each vacation course row: a horizontal list of its parts (rendered by
 * VacationGiftItemAdapter), a poster, title, progress count and treasure-box image. Clicking a
 * part opens a practice screen when its canLock is 1; otherwise it shows an unlock dialog whose
 * text depends on whether beginDate has passed. A score of 80 is the shared pass mark, used for
 * the progress count, the initial scroll position and the box image. Taps on card and treasureBox
 * go to the outer adapter's child-click listener.
 */
package com.sylario.tutuenglish.adapter.course

import android.app.AlertDialog
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.VacationCourse
import com.sylario.tutuenglish.view.practice.bigCustomsPass.BigCustomsPassActivity
import com.sylario.tutuenglish.view.practice.startPractice.StartPracticeActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.Date

class VacationGiftAdapter(data: List<VacationCourse>) : BaseQuickAdapter<VacationCourse, BaseViewHolder>(R.layout.item_vacation_gift, data) {


    /**
     * Holds the latest unlock dialog; the confirm button's lambda reads this field at click time,
     * so it dismisses whichever dialog was assigned last.
     */
    private lateinit var dialog: AlertDialog
    /**
     * Uses the default locale and time zone; only used to print beginDate in the not-yet-started
     * message.
     */
    private val dateFormat = SimpleDateFormat("MM月dd日")

    override fun convert(helper: BaseViewHolder, item: VacationCourse) {
        val rv = helper.getView<RecyclerView>(com.sdd.tutu.R.id.rv)

        // Returning false for vertical scrolling, together with isNestedScrollingEnabled = false
        // below, leaves vertical drags to the outer list.
        val layoutManager = object : LinearLayoutManager(rv.context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv.layoutManager = layoutManager
        // A new inner adapter is built on every bind; a null partList becomes an empty list.
        val adapter = VacationGiftItemAdapter(item.partList ?: listOf())
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The part comes from the inner adapter's own data at the clicked position.
                val part = (adapter as VacationGiftItemAdapter).data[position]
                if (part.canLock == 1) {
                    if (part.hasLevel) {
                        // hasLevel chooses the screen; both screens get the part id and rateScale
                        // as a String.
                        mContext.startActivity<BigCustomsPassActivity>("practiceId" to part.id, "rateScale" to part.rateScale.toString())
                    } else {
                        mContext.startActivity<StartPracticeActivity>("practiceId" to part.id, "rateScale" to part.rateScale.toString())
                    }

                } else {
                    // The dialog cannot be cancelled, so only the confirm button closes it.
                    dialog = AlertDialog.Builder(mContext, R.style.dialog).setView(mLayoutInflater.inflate(R.layout.dialog_course_unlock, null).apply {
                        // beginDate is compared as epoch millis: a past start shows the
                        // daily-unlock text with dialog_book_3, a future start shows its formatted
                        // month and day with dialog_book_2.
                        if (part.beginDate < System.currentTimeMillis()) {
                            findViewById<TextView>(com.sdd.tutu.R.id.txt).text = "每天0点解锁一节新课\n先复习其他课程吧"
                            findViewById<ImageView>(com.sdd.tutu.R.id.img).setImageResource(R.mipmap.dialog_book_3)
                        } else {
                            findViewById<TextView>(com.sdd.tutu.R.id.txt).text = "本课程将在${dateFormat.format(Date(part.beginDate))}0点开始解锁，每日学习时间可自行安排哦"
                            findViewById<ImageView>(com.sdd.tutu.R.id.img).setImageResource(R.mipmap.dialog_book_2)
                        }
                        findViewById<TextView>(R.id.confirm).onClick {
                            dialog.dismiss()
                        }
                    }).setCancelable(false).show()

                }
            }
        })
        rv.adapter = adapter
        rv.isNestedScrollingEnabled = false

        // scroll to the first part that has not been passed yet
        val postion = item.partList?.indexOfFirst {
            it.score < 80
        } ?: -1
        // Index 0 needs no scroll, and -1 (all parts passed, or a null or empty list) leaves the
        // list as it is; for scores [90, 85, 40] it scrolls to 2.
        if (postion > 0) {
            (rv.layoutManager as LinearLayoutManager).scrollToPosition(postion)
        }

        val ivPoster = helper.getView<ImageView>(R.id.iv)
        Glide.with(mContext).load(item.lockPicUrl).placeholder(R.drawable.no_banner).into(ivPoster)
        // card and rl are mutually exclusive: card shows when canLock is not 0, rl shows when it
        // is 0.
        helper.setGone(com.sdd.tutu.R.id.card, item.canLock == 0)
        helper.setGone(com.sdd.tutu.R.id.rl, item.canLock != 0)
        helper.addOnClickListener(com.sdd.tutu.R.id.card)
        helper.addOnClickListener(R.id.treasureBox)
        helper.setText(com.sdd.tutu.R.id.tv, item.title)
        // Counts parts scoring 80 or more: scores [90, 80, 50] give "2/3"; a null list gives
        // "0/0".
        helper.setText(R.id.studyProgress, "学习进度 : ${item.partList?.filter { it.score >= 80 }?.size ?: 0}/${item.partList?.size ?: 0}")
        if (item.partList != null) {
            val startPractice = item.partList?.find {
                it.score < 80
            }
            // Any part below 80 keeps the box closed.
            if (startPractice != null) {
                helper.setImageResource(R.id.treasureBox, R.mipmap.git_box_close)
            } else {
                // All parts are passed here: boxIsOpen 0 shows the static open image; any other
                // value plays the animation.
                if (item.boxIsOpen == 0) {
                    helper.setImageResource(R.id.treasureBox, R.mipmap.git_box_open)
                } else {
                    val open = helper.getView<ImageView>(R.id.treasureBox)
                    open.setImageResource(R.drawable.gift_box_can_open)
                    // The cast only works if gift_box_can_open is an animation-list drawable.
                    val animatable = open.drawable as AnimationDrawable
                    animatable.start()
                }
            }
        }
    }
}
