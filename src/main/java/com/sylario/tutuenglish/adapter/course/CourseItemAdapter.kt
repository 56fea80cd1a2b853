/*
 * Binds each HomePositionElement into a cell of a two-column course grid and decides what a tap on
 * that cell opens. convert sets the margin, icon, name, counts and the lock, flag, score and
 * status badges from the item's fields, then installs a click handler. The handler starts a
 * practice, course-details or member screen, or shows an unlock dialog stored in the shared dialog
 * field so its confirm button can dismiss it.
 */
package com.sylario.tutuenglish.adapter.course

import android.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.HomePositionElement
import com.sylario.tutuenglish.view.course.coursedetails.CourseDetailsActivity
import com.sylario.tutuenglish.view.pay.member.MemberActivity
import com.sylario.tutuenglish.view.practice.bigCustomsPass.BigCustomsPassActivity
import com.sylario.tutuenglish.view.practice.startPractice.StartPracticeActivity
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Date

class CourseItemAdapter(list: List<HomePositionElement>) :
    BaseQuickAdapter<HomePositionElement, BaseViewHolder>(R.layout.item_course, list) {
    /**
     * Holds the most recently shown unlock dialog; each new dialog replaces it, and it is only
     * assigned once a locked item is tapped.
     */
    private lateinit var dialog: AlertDialog
    private val dateFormat = SimpleDateFormat("MM月dd日")
    override fun convert(helper: BaseViewHolder, item: HomePositionElement) {
        val root = helper.getView<RelativeLayout>(R.id.root)
        // Items in the last row of the two-column grid get a bottom margin
        if (data.last() == item || data.getOrNull(data.lastIndex - 1) == item && (data.lastIndex - 1) % 2 == 0) {
            val layoutParams = root.layoutParams as RecyclerView.LayoutParams
            layoutParams.bottomMargin = DisplayUtils.dpToPx(mContext, 10f)
            root.layoutParams = layoutParams
        } else {
            // Recycled views may still carry the 10dp margin from an earlier bind, so every other
            // item resets it to 0.
            val layoutParams = root.layoutParams as RecyclerView.LayoutParams
            layoutParams.bottomMargin = DisplayUtils.dpToPx(mContext, 0f)
            root.layoutParams = layoutParams
        }

        Glide.with(mContext)
            .load(item.icon)
            .placeholder(R.mipmap.part_error)
            .into(helper.getView<ImageView>(R.id.iv_course))
        helper.setText(R.id.tv_course_name, item.textBookName.toString())


        helper.setText(R.id.tv_part_gold, "  " + item.passAmount + "/" + item.maxAmount)


        // Counts of 100000 or more are shown in units of ten thousand with two decimals, so 123456
        // becomes 12.35万; smaller counts such as 99999 are shown as is.
        if (item.buyNum >= 10_0000) {
            helper.setText(R.id.tv_course_count, String.format("%.02f", item.buyNum.toFloat() / 1_0000) + "万")
        } else {
            helper.setText(R.id.tv_course_count, item.buyNum.toString())
        }

        helper.setVisible(R.id.ll_lock, item.canLock == 2)


        // useCondition picks the corner marker: 1 shows neither view, 2 shows the course_pay flag,
        // 3 shows the vip view; other values leave both views as the recycled cell had them.
        when (item.useCondition) {
            1 -> {
                helper.getView<View>(R.id.vip).visibility = View.GONE
                helper.getView<View>(R.id.iv_course_flag).visibility = View.GONE
            }
            2 -> {
                helper.getView<View>(R.id.vip).visibility = View.GONE
                helper.getView<View>(R.id.iv_course_flag).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.iv_course_flag).setImageResource(R.mipmap.course_pay)
            }
            3 -> {
                helper.getView<View>(R.id.vip).visibility = View.VISIBLE
                helper.getView<View>(R.id.iv_course_flag).visibility = View.GONE
            }
            else -> {
            }
        }


        // This later check sets the lock overlay's final visibility, so any canLock above 1 shows
        // it.
        if (item.canLock > 1) {
            helper.getView<LinearLayout>(R.id.ll_lock).visibility = View.VISIBLE
        } else {
            helper.getView<LinearLayout>(R.id.ll_lock).visibility = View.GONE
        }

        // The score badge appears once state is 2 or a score exists, and its background follows
        // the score: 90 and up uses learn_item_90, 60 to 89 uses learn_item_60 (75 lands here),
        // below 60 uses learn_item_0.
        if (item.state == 2 || item.topScore > 0) {
            helper.getView<View>(R.id.tv_fraction).visibility = View.VISIBLE
            helper.setText(R.id.tv_fraction, item.topScore.toString())
            if (item.topScore >= 90) {
                helper.getView<View>(R.id.tv_fraction).setBackgroundResource(R.mipmap.learn_item_90)
            } else if (item.topScore >= 60) {
                helper.getView<View>(R.id.tv_fraction).setBackgroundResource(R.mipmap.learn_item_60)
            } else {
                helper.getView<View>(R.id.tv_fraction).setBackgroundResource(R.mipmap.learn_item_0)
            }
        } else {
            helper.getView<View>(R.id.tv_fraction).visibility = View.GONE
        }

        if (item.state == 1) {
            helper.getView<TextView>(R.id.tv_complete).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tv_complete).text = "待继续"
        } else {
            helper.getView<TextView>(R.id.tv_complete).visibility = View.GONE
        }

        helper.itemView.onClick {
            // When Config.isAgreed() is true the lock and useCondition checks are skipped and the
            // practice screen opens directly.
            if (Config.isAgreed()) {
                // hasLevel chooses BigCustomsPassActivity over StartPracticeActivity; both receive
                // the item id and rateScale as a string.
                if (item.hasLevel) {
                    mContext.startActivity<BigCustomsPassActivity>(
                        "practiceId" to item.id,
                        "rateScale" to item.rateScale.toString()
                    )
                } else {
                    mContext.startActivity<StartPracticeActivity>(
                        "practiceId" to item.id,
                        "rateScale" to item.rateScale.toString()
                    )
                }
            } else {
                when (item.useCondition) {
                    1 -> {
                        // Under useCondition 1 only canLock 1 opens the practice; any other value
                        // shows the unlock dialog instead.
                        if (item.canLock == 1) {
                            if (item.hasLevel) {
                                mContext.startActivity<BigCustomsPassActivity>(
                                    "practiceId" to item.id,
                                    "rateScale" to item.rateScale.toString()
                                )
                            } else {
                                mContext.startActivity<StartPracticeActivity>(
                                    "practiceId" to item.id,
                                    "rateScale" to item.rateScale.toString()
                                )
                            }
                        } else {

                            val builder = AlertDialog.Builder(mContext, R.style.dialog)
                            val view =
                                mLayoutInflater.inflate(R.layout.dialog_course_unlock, null)
                            // If beginDate is already past, the dialog says a new lesson unlocks
                            // each midnight; otherwise it names the unlock day, formatted as month
                            // and day by dateFormat.
                            if (item.beginDate < System.currentTimeMillis()) {
                                view.findViewById<TextView>(R.id.txt).text =
                                    "每天0点解锁一节新课\n先复习其他课程吧"

                                view.findViewById<ImageView>(R.id.img)
                                    .setImageResource(R.mipmap.dialog_book_3)
                            } else {
                                view.findViewById<TextView>(R.id.txt).text =
                                    "本课程将在${dateFormat.format(Date(item.beginDate))}0点开始解锁，每日学习时间可自行安排哦"

                                view.findViewById<ImageView>(R.id.img)
                                    .setImageResource(R.mipmap.dialog_book_2)
                            }

                            view.findViewById<View>(R.id.confirm).onClick {
                                dialog.dismiss()
                            }

                            // Back presses and outside taps cannot close the dialog, so confirm is
                            // the only way out; the field is set before any confirm click can run.
                            dialog = builder.setView(view)
                                .setCancelable(false)
                                .show()
                        }

                    }
                    // Course details receive the id under partId rather than practiceId.
                    2 -> {
                        mContext.startActivity<CourseDetailsActivity>(
                            "partId" to item.id,
                        )
                    }
                    3 -> {
                        mContext.startActivity<MemberActivity>()
                    }
                    else -> {

                    }
                }
            }
        }
    }

}
