/*
 * Runs a modal questionnaire of two or three steps and passes the answers to a callback as an
 * ExchangeQuestion. The steps are birthday, years of study and, in the full flow only, a level.
 * show inflates one layout that holds every step panel and switches which panel is visible as each
 * answer arrives, while a back control steps in reverse. Answers live in fields of this singleton
 * object, so they carry over between calls unless show is given a question to restore from. Each
 * init helper stores its answer, then runs the callback that show supplies to move the flow
 * forward.
 */
package com.sylario.tutuenglish.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.mine.ExchangeQuestion
import com.sylario.tutuenglish.util.DateUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.widgets.TimeSelector
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.sdk27.coroutines.onClick

object ExchangeCodeQuestionDialog {

    /**
     * totalSteps and currentStep feed the "current/total" counter and tell the back control which
     * panel to return to; show resets both on every call.
     */
    private var totalSteps: Int = 3
    private var currentStep: Int = 1
    /**
     * This default applies only before any answer exists; later calls keep the previous answer
     * unless a question is passed in.
     */
    private var birthday: String = "2000-01-01 00:00:00"
    /**
     * -1 marks no choice yet; the short flow never asks for level, so it returns -1 or whatever an
     * earlier call or the passed question left there.
     */
    private var studyYear: Int = -1
    private var level: Int = -1
    private var exchangeQuestion: ExchangeQuestion? = null

    /**
     * Kept so that the click handlers can dismiss the dialog built at the end of show.
     */
    private var dialog: AlertDialog? = null

    private fun initBirthdayPicker(view: View, next: () -> Unit) {
        // ":00" is appended to the picker's result to match the seconds-bearing form of the
        // default; choices run from 2000-01-01 up to the current time.
        val timeSelector = TimeSelector(view.context, TimeSelector.ResultHandler {time ->
            birthday = "$time:00"
            next()
        }, "2000-01-01 00:00:00", DateUtils.getCurrentDateTime(), view)
        exchangeQuestion?.let {
            timeSelector.setSelectedTime(it.birthday)
        } ?: run {
            // With no prior answer, the stored user birthday is preselected; it is read as epoch
            // milliseconds and reduced to that day at midnight.
            val userInfo = SPUtils.getUserInfo()
            if ((!userInfo.birthday.isNullOrEmpty())) {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val birthdayString = sdf.format(Date(SPUtils.getUserInfo().birthday.toLong()))
                timeSelector.setSelectedTime("$birthdayString 00:00:00")
            }
        }
        timeSelector.show()
    }

    private fun initStudyYearButtons(view: View, next: () -> Unit) {
        val buttons = listOf<TextView>(
            view.findViewById(R.id.button1),
            view.findViewById(R.id.button2),
            view.findViewById(R.id.button3),
            view.findViewById(R.id.button4)
        )
        // Selection is exclusive: a tap clears every button, marks the tapped one and stores its
        // position, 0 to 3, as studyYear before advancing.
        buttons.forEachIndexed { index, button ->
            button.isSelected = false
            button.onClick {
                buttons.forEach {
                    it.isSelected = false
                }
                button.isSelected = true
                studyYear = index
                next()
            }
        }
        // When restoring, studyYear holds the question's learnYear and must be 0 to 3, because it
        // indexes the list directly.
        exchangeQuestion?.let {
            buttons[studyYear].isSelected = true
        }
    }

    private fun initLevelButtons(view: View, next: () -> Unit) {
        val buttons = listOf<TextView>(
            view.findViewById(R.id.button5),
            view.findViewById(R.id.button6)
        )
        buttons.forEachIndexed { index, button ->
            button.isSelected = false
            button.onClick {
                buttons.forEach {
                    it.isSelected = false
                }
                button.isSelected = true
                level = index
                next()
            }
        }
        // Restoring likewise needs level to be 0 or 1, the positions of the two buttons.
        exchangeQuestion?.let {
            buttons[level].isSelected = true
        }
    }

    fun show(context: Context, isShort: Boolean, question: ExchangeQuestion?, next: (question: ExchangeQuestion) -> Unit) {
        currentStep = 1
        totalSteps = 3
        exchangeQuestion = question
        question?.let {
            birthday = it.birthday
            studyYear = it.learnYear
            level = it.level
        }
        val dialogBuild = AlertDialog.Builder(context, R.style.dialog)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_exchange_question, null)
        // The short flow skips the level question
        if (isShort) {
            // In the full flow the counter is not rewritten here, so it shows the layout's initial
            // text until step 2.
            totalSteps = 2
            view.findViewById<TextView>(R.id.index).text = "$currentStep/$totalSteps"
        }

        // Finishing the birthday step swaps panel 1 for panel 2 and reveals the back control,
        // which stays hidden on the first step.
        initBirthdayPicker(view.findViewById(R.id.content1)) {
            currentStep = 2
            view.findViewById<TextView>(R.id.last).visibility = View.VISIBLE

            (view.findViewById<LinearLayout>(R.id.content1)).visibility = View.GONE
            (view.findViewById<RelativeLayout>(R.id.content2)).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.index).text = "$currentStep/$totalSteps"
            view.findViewById<TextView>(R.id.subtitle).text = "2、英语学习年限"
        }

        initStudyYearButtons(view.findViewById(R.id.content2)) {
            // In the short flow the study year is the last answer, so the dialog closes and the
            // callback receives the collected values, with level left as it stands.
            if (isShort) {
                dialog?.dismiss()
                next(ExchangeQuestion(birthday, studyYear, level))
            } else {
                currentStep = 3
                (view.findViewById<RelativeLayout>(R.id.content2)).visibility = View.GONE
                (view.findViewById<LinearLayout>(R.id.content3)).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.index).text = "$currentStep/$totalSteps"
                view.findViewById<TextView>(R.id.subtitle).text = "您希望孩子接受的级别难度是"
            }
        }

        // The level panel is wired only for the full flow, because the short flow never reaches
        // step 3.
        if (!isShort) {
            initLevelButtons(view.findViewById(R.id.content3)) {
                dialog?.dismiss()
                next(ExchangeQuestion(birthday, studyYear, level))
            }
        }

        view.findViewById<ImageButton>(R.id.close).onClick {
            dialog?.dismiss()
        }

        // Steps back one panel and restores its subtitle and counter; stored answers are not
        // cleared, and going forward again overwrites them. Step 1 has no branch.
        view.findViewById<TextView>(R.id.last).onClick {
            when (currentStep) {
                2 -> {
                    currentStep = 1

                    view.findViewById<TextView>(R.id.subtitle).text = "1、孩子的年龄"
                    view.findViewById<TextView>(R.id.index).text = "$currentStep/$totalSteps"
                    (view.findViewById<RelativeLayout>(R.id.content2)).visibility = View.GONE
                    (view.findViewById<LinearLayout>(R.id.content1)).visibility = View.VISIBLE

                    view.findViewById<TextView>(R.id.last).visibility = View.GONE
                }
                3 -> {
                    currentStep = 2

                    view.findViewById<TextView>(R.id.subtitle).text = "2、英语学习年限"
                    view.findViewById<TextView>(R.id.index).text = "$currentStep/$totalSteps"
                    (view.findViewById<LinearLayout>(R.id.content3)).visibility = View.GONE
                    (view.findViewById<RelativeLayout>(R.id.content2)).visibility = View.VISIBLE
                }
            }
        }
        dialogBuild.setView(view)
        // Because the dialog is not cancelable, the back key and outside taps do nothing; the
        // close button exits without calling next.
        dialogBuild.setCancelable(false)
        dialog = dialogBuild.show()
    }
}
