/*
 * Shows the user's profile page and runs the multi-step flow for redeeming exchange codes. The
 * class is both the view and the owner of the presenter. createPresenter always returns the single
 * presenter field, so its exchangeCourseList, beginsCourseList and isNew are shared by every
 * dialog here. showUserInfo fills the header from the loaded profile and caches it with SPUtils,
 * which showVipExchangeDialog later reads back. Redemption runs from the code-entry dialog through
 * helper actions into handleExchangeCode, which picks a chain of questionnaire, level and confirm
 * dialogs by resp.type; each dialog is kept in a field so its close button, and other classes in
 * the module, can dismiss it.
 */
package com.sylario.tutuenglish.view.mine.my

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.mine.ExchangeCourseAdapter
import com.sylario.tutuenglish.adapter.mine.ExchangeLevelAdapter
import com.sylario.tutuenglish.base.BaseFragment
import com.sylario.tutuenglish.data.mine.ExchangeCodeResp
import com.sylario.tutuenglish.data.mine.ExchangeCourse
import com.sylario.tutuenglish.data.mine.ExchangeQuestion
import com.sylario.tutuenglish.data.mine.ExchangeTag
import com.sylario.tutuenglish.data.mine.UserInfo
import com.sylario.tutuenglish.data.mine.UserLevel
import com.sylario.tutuenglish.data.pay.PayResult
import com.sylario.tutuenglish.dialog.ExchangeCodeQuestionDialog
import com.sylario.tutuenglish.util.DateUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.course.buycourse.BuyCourseActivity
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.mine.commonProblem.CommonProblemActivity
import com.sylario.tutuenglish.view.mine.contactUs.ContactUsActivity
import com.sylario.tutuenglish.view.mine.gold.GoldActivity
import com.sylario.tutuenglish.view.mine.inviteFriends.InviteFriendsActivity
import com.sylario.tutuenglish.view.mine.learnRecord.LearnRecordActivity
import com.sylario.tutuenglish.view.mine.personalData.PersonalDataActivity
import com.sylario.tutuenglish.view.mine.setting.SettingActivity
import com.sylario.tutuenglish.view.pay.member.MemberActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

/**
 * Fragment view for the profile screen; page loading starts in setListeners and the click handlers
 * are set up in initData.
 */
@Suppress("NAME_SHADOWING", "NAME_SHADOWING")
class MyFragment : BaseFragment<MyContract.View, MyPresenter>(), MyContract.View {

    companion object {
        /**
         * Attaches an empty argument bundle, so the fragment reads no arguments.
         */
        fun newInstance(): MyFragment {
            val args = Bundle()
            val fragment = MyFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Built eagerly and handed out by createPresenter, so every createPresenter() call in this
     * class reaches this same instance and its cached course lists.
     */
    internal var presenter: MyPresenter = MyPresenter()

    /**
     * Each AlertDialog field holds the most recent dialog of its kind, set from builder.show(), so
     * close buttons and action helpers can dismiss it later.
     */
    internal var exchangeDialog: AlertDialog? = null
    internal var confirmDialog: AlertDialog? = null
    internal var levelDialog: AlertDialog? = null


    /**
     * Questionnaire answers from ExchangeCodeQuestionDialog; the reselect button passes them back
     * in to prefill the dialog, and the confirm dialog builds its title from them.
     */
    internal var exchangeQuestion: ExchangeQuestion? = null
    /**
     * Course the presenter matched to the questionnaire answers, through findCourse.
     */
    internal var currentCourse: ExchangeCourse? = null
    /**
     * Course currently chosen in the confirm dialog; it starts as the first list entry and changes
     * when a level is picked.
     */
    internal var selectedCourse: ExchangeCourse? = null

    internal var courseRepeatDialog: AlertDialog? = null

    internal var tagSuccessDialog: AlertDialog? = null

    internal var vipExchangeDialog: AlertDialog? = null

    /**
     * Indexed by ExchangeQuestion.learnYear when building the confirm title, so learnYear must lie
     * in 0..3.
     */
    private val learnYearOptions = listOf(
        "半年以下",
        "半年至一年",
        "一年至两年",
        "两年以上"
    )

    /**
     * Returns the existing field rather than a new presenter, which keeps presenter state alive
     * across calls.
     */
    public override fun createPresenter(): MyPresenter {
        return presenter
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun showUserInfo(userInfo: UserInfo) {
        // Caches the profile so later code, such as showVipExchangeDialog, can read the user level
        // and expiry without another request.
        SPUtils.setUserInfo(userInfo)
        //头像
        Glide.with(mContext).load(userInfo.icon)
            .error(R.mipmap.ic_launcher_round)
            .circleCrop()
            .into(requireView().findViewById(R.id.iv_avatar))
        //名字
        requireView().findViewById<TextView>(R.id.tv_name).text = userInfo.nickName
        //图图id
        requireView().findViewById<TextView>(R.id.tutu_id).text = "图图号：${userInfo.tutuNumber}"
        //Vip
        if (userInfo.userLevel == 1) {
            // userLevel 1 is the branch with no VIP: the name loses its trailing badge and the
            // button invites opening VIP rather than renewing.
            requireView().findViewById<TextView>(R.id.vip_time).text = "暂未开通小学教材VIP"
            requireView().findViewById<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
            requireView().findViewById<TextView>(R.id.cl_1).text = "立即开通"
        } else {
            requireView().findViewById<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(mContext, R.mipmap.vip),
                null
            )
            // Shows the expiry timestamp as yyyy-MM-dd followed by the expiry suffix.
            requireView().findViewById<TextView>(R.id.vip_time).text = "${
                DateUtils.formatTimestamp(
                    userInfo.exprieTime,
                    "yyyy-MM-dd"
                )
            }到期"
            requireView().findViewById<TextView>(R.id.cl_1).text = "立即续费"
        }
        //年龄
        if (TextUtils.isEmpty(userInfo.birthday)) {
            requireView().findViewById<TextView>(R.id.tv_age).text = "未设置"
        } else {
            // The birthday timestamp is formatted to a yyyy-MM-dd string and parsed back into a
            // Date, which drops the time of day before calculateAge runs.
            var inputFormat = SimpleDateFormat("yyyy-MM-dd")
            requireView().findViewById<TextView>(R.id.tv_age).text =
                "${
                    CommonUtils.instance.calculateAge(
                        inputFormat.parse(
                            DateUtils.formatTimestamp(
                                userInfo.birthday,
                                "yyyy-MM-dd"
                            )
                        )
                    )
                }"
        }
        //性别
        if (userInfo.sex == 1) {
            // The drawable gets its bounds from its minimum size, because setCompoundDrawables,
            // unlike the intrinsic-bounds variant used for the name, draws nothing without bounds.
            val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_my_man)
            drawable?.let {
                val width = drawable.minimumWidth
                val height = drawable.minimumHeight
                drawable.setBounds(0, 0, width, height)
                requireView().findViewById<TextView>(R.id.tv_sex).setCompoundDrawables(drawable, null, null, null)
            }
            requireView().findViewById<TextView>(R.id.tv_sex).text  ="小鲜肉"
        } else {
            val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_my_women)
            drawable?.let {
                val width = drawable.minimumWidth
                val height = drawable.minimumHeight
                drawable.setBounds(0, 0, width, height)
                requireView().findViewById<TextView>(R.id.tv_sex).setCompoundDrawables(drawable, null, null, null)
            }
            requireView().findViewById<TextView>(R.id.tv_sex).text  ="小仙女"
        }
        // True when either birthday or mobile is empty; the red dot uses it to flag an incomplete
        // profile.
        val birthmobile = TextUtils.isEmpty(userInfo.birthday).or(TextUtils.isEmpty(userInfo.mobile))
        // The dot shows when sex is null or birthday or mobile is missing. Only a complete profile
        // hides it, and only that branch tells MainActivity the WeChat bind state: 0 for a guest,
        // 1 otherwise.
        requireView().findViewById<ImageView>(R.id.redDot).visibility = if (userInfo.sex  == null||birthmobile) {
            View.VISIBLE // 显示红点
        } else {
            (activity as MainActivity).showWeChatBindState(if ((activity as MainActivity).isGuest) 0 else 1)
            View.GONE // 隐藏红点
        }
        // Pairs with the showLoading call in setListeners, so the spinner stays up until the first
        // profile arrives.
        hideLoading()
    }

    /**
     * Reloads only the gold amount, not the profile.
     */
    fun refreshMyData(){
        createPresenter().getGold()
    }

    override fun onResume() {
        super.onResume()
        // Requests the profile on every resume, so changes made in screens opened from here appear
        // on return.
        createPresenter().getUserInfo()
    }

    override fun setListeners() {
        // Records the page view, shows the loading spinner, and requests the profile and the gold
        // amount; showUserInfo later hides the spinner.
        CommonUtils.instance.recordEvent(mContext, "My_Page_Whole_View")
        showLoading()
        createPresenter().getUserInfo()
        createPresenter().getGold()
    }

    override fun initData() {
        // Each menu entry records its own analytics event before opening its screen.
        requireView().findViewById<LinearLayout>(R.id.btn_set).onClick {
            CommonUtils.instance.recordEvent(mContext, "My_Menu_Set_Click")
            startActivity<SettingActivity>()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_data).onClick {
            CommonUtils.instance.recordEvent(mContext, "My_Menu_MyData_Click")
            startActivity<PersonalDataActivity>()
        }
        requireView().findViewById<TextView>(R.id.tv_gold).onClick {
            CommonUtils.instance.recordEvent(mContext, "My_Menu_Gold_Click")
            startActivity<GoldActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.btn_punch).onClick {
            CommonUtils.instance.recordEvent(mContext, "My_Menu_StudyReport_Click")
            startActivity<LearnRecordActivity>()
        }
        requireView().findViewById<RelativeLayout>(R.id.vip).onClick {
            CommonUtils.instance.recordEvent(mContext, "My_Menu_OpenVIP_Click")
            startActivity<MemberActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.cl_3).onClick {
            CommonUtils.instance.recordEvent(mContext, "My_Menu_PurchasedClass_Click")
            startActivity<BuyCourseActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.cl_4).onClick {
            CommonUtils.instance.recordEvent(mContext, "My_Menu_QA_Click")
            startActivity<CommonProblemActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.cl_5).onClick {
            CommonUtils.instance.recordEvent(mContext, "My_Menu_ContactCustomerService_Click")
            // Passes type = 1 to ContactUsActivity as an extra.
            startActivity<ContactUsActivity>("type" to 1)
        }

        requireView().findViewById<LinearLayout>(R.id.cl_8).onClick {
            CommonUtils.instance.recordEvent(mContext, "My_Menu_InviteFriendsGetVIP_Click")
            startActivity<InviteFriendsActivity>()
        }

        requireView().findViewById<LinearLayout>(R.id.cl_9).onClick {
            CommonUtils.instance.recordEvent(mContext, "My_Menu_ClassExchange_Click")
            // Starts redemption; later steps arrive through handleExchangeCode.
            showExchangeDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.wxAlert).onClick {
            // Asks CommonUtils to request a subscribe-message permission; the row is only visible
            // for guests, as set in updateWxAlert.
            CommonUtils.instance.requestSubscribeMessage(mContext)
        }
    }

    override fun initViews() {
        // Shows the WeChat reminder row only while MainActivity reports a guest.
        updateWxAlert((activity as MainActivity).isGuest)//游客
    }

    override fun showUnreadCount(amoutn: Int) {
        // Writes the gold amount into the same text view that opens GoldActivity.
        requireView().findViewById<TextView>(R.id.tv_gold).text = amoutn.toString()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my
    }

    override fun releaseViews() {
    }

    override fun lazyLoad() {
    }

    /**
     * Builds a successful PayResult of type 4 for the level that was redeemed and shows its start
     * and end dates; confirm hands the result, the level and the code to payVipExchange.
     */
    private fun showVipExchangeDialog(userLevel: UserLevel,code: String) {
        val builder = AlertDialog.Builder(mContext, R.style.dialog)
        val inflater: LayoutInflater = layoutInflater
        val contentView: View = inflater.inflate(R.layout.dialog_vip_exchange, null)
        //variables
        val name:TextView = contentView.findViewById(R.id.name)
        val time:TextView = contentView.findViewById(R.id.time)
        val info:TextView = contentView.findViewById(R.id.info)
        val confirm = contentView.findViewById<Button>(R.id.confirm)
        val params = PayResult()
        params.isSuccess = true
        params.type = 4
        params.name = userLevel.levelName
        var user = SPUtils.getUserInfo()
        // A user at level 1 starts from the level's localTime; anyone else starts from their
        // current expiry, so the new period follows the existing one.
        params.startTime = if (user.userLevel == 1) {
            userLevel.localTime
        } else {
            user.exprieTime
        }
        params.endTime = userLevel.expireTime.toString()
        params.payTime = System.currentTimeMillis().toString()
        confirm.onClick {
            payVipExchange(params, userLevel, code)
        }
        contentView.findViewById<View>(R.id.close).onClick {
            vipExchangeDialog?.dismiss()
        }
        name.setText(userLevel.levelName)
        val startTime = DateUtils.formatTimestamp(params.startTime, "yyyy.MM.dd")
        // endTime holds the level's expireTime as text and must parse as an Int; that number is
        // the offset passed to DateUtils.offsetDateString together with the formatted start date.
        val i: Int = params.endTime.toInt()
        val endTime = DateUtils.offsetDateString(i,
            DateUtils.formatTimestamp(params.startTime, "yyyy.MM.dd"), "yyyy.MM.dd"
        )
        time.setText("开始时间：${startTime}\n到期时间：${endTime}")
        // Keeps the layout's default info text when the level has no title.
        if(!userLevel.title.isNullOrEmpty()){
            info.text = userLevel.title
        }
        builder.setView(contentView)
        vipExchangeDialog = builder.show()
    }

    private fun updateWxAlert(visibility : Boolean) {
        if (visibility) {
            requireView().findViewById<LinearLayout>(R.id.wxAlert).visibility = View.VISIBLE
            // The view event is recorded only when the row is shown.
            CommonUtils.instance.recordEvent(mContext, "My_Menu_OpenWeChatRemind_View")
        } else {
            requireView().findViewById<LinearLayout>(R.id.wxAlert).visibility = View.GONE
        }
    }

    /**
     * Code-entry dialog: paste fills the input from the clipboard, and commit either flags an
     * empty code or hands off to SubmitExchangeCodeAction.
     */
    private fun showExchangeDialog() {
        val builder = AlertDialog.Builder(mContext, R.style.dialog)
        val inflater: LayoutInflater = layoutInflater
        val contentView: View = inflater.inflate(R.layout.dialog_exchange, null)
        //variables
        val commit:Button = contentView.findViewById(R.id.commit)
        val input:EditText = contentView.findViewById(R.id.code_input)
        val error:TextView = contentView.findViewById(R.id.error)
        val paste:TextView = contentView.findViewById(R.id.paste)
        // Starts grey; the watcher turns it white and enables commit at 16 characters.
        commit.setTextColor(Color.parseColor("#A3A3A3"))
        input.addTextChangedListener(ExchangeCodeTextWatcher(error, commit))
        paste.isSelected = false
        paste.onClick {
            ClipboardPasteAction(input, this@MyFragment).invoke(this, it)
        }
        contentView.findViewById<View>(R.id.close).onClick {
            exchangeDialog?.dismiss()
        }
        commit.onClick {
            val code = input.text.toString().trim()
            // The code is trimmed first, so a code of only spaces shows the error instead of being
            // sent.
            if (code.isEmpty()) {
                error.visibility = View.VISIBLE
            } else {
                SubmitExchangeCodeAction(commit, input, error, this@MyFragment).invoke(this, it)
            }
        }
        builder.setView(contentView)
        // Not cancelable, so only the close button dismisses it; back and outside touches do not.
        builder.setCancelable(false)
        exchangeDialog = builder.show()
    }

    /**
     * Confirm step. type follows resp.type from handleExchangeCode, list holds the candidate
     * courses, and showQuestion is true when the user arrived through the questionnaire, which
     * switches the title to a summary of their answers.
     */
    internal fun showExchangeConfirmDialog(
        code: String,
        type: Int,
        list: List<ExchangeCourse>,
        showQuestion: Boolean
    ) {
        // Picks the first course, or null for an empty list, which leaves confirm disabled until a
        // level is picked.
        selectedCourse = list.getOrNull(0)
        val presenter = createPresenter()
        val builder = AlertDialog.Builder(mContext, R.style.dialog)
        val inflater: LayoutInflater = layoutInflater
        val contentView: View = inflater.inflate(R.layout.dialog_exchange_confirm, null)
        contentView.findViewById<View>(R.id.close).onClick {
            confirmDialog?.dismiss()
        }

        //variables
        val title:TextView = contentView.findViewById(R.id.title)
        val reselect:TextView = contentView.findViewById(R.id.reselect)
        val confirm:Button = contentView.findViewById(R.id.confirm)
        val exchange:TextView = contentView.findViewById(R.id.exchange)
        val txt:TextView = contentView.findViewById(R.id.txt)
        val rv:RecyclerView = contentView.findViewById(R.id.rv)
        confirm.isEnabled = selectedCourse != null
        // The switch-course controls are hidden for types 0 and 3, and for type 2 when the
        // presenter holds exactly one exchange course, since there is nothing to switch to.
        if (type != 0 && !(type == 2 && presenter.exchangeCourseList.size == 1)&& type != 3) {
            txt.visibility = View.VISIBLE
            exchange.visibility = View.VISIBLE
        } else {
            txt.visibility = View.GONE
            exchange.visibility = View.GONE
        }
        // Types up to 2 label the switch control as changing level; higher types keep the layout's
        // label.
        if (type <= 2) {
            exchange.text = "切换级别"
        }

        if (showQuestion) {
            reselect.visibility = View.VISIBLE
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // The questionnaire birthday must be in yyyy-MM-dd HH:mm:ss form to parse.
            val date: Date = inputFormat.parse(exchangeQuestion!!.birthday)
            val age = CommonUtils.instance.calculateAge(date)
            val learnYear = exchangeQuestion!!.learnYear
            // Question level 0 maps to one class name and every other value to the other; new
            // users do not see this clause.
            val grade = if(exchangeQuestion!!.level==0)"提高班" else "挑战班"
            val titleText = SpannableString(
                "您的孩子$age" +
                        "岁了，并有${learnYearOptions[learnYear]}" +
                        "英语基础" +
                        (if(presenter.isNew)"" else "，希望上${grade}")
            )
            // The fixed prefix before the age is 4 characters, so an age of 7 colors range [4, 5).
            titleText.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF9D03")),
                4,
                4 + age.toString().length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // After the age come 5 more fixed characters, so the span starts at 9 + age digits.
            // For age 7 and learnYear 1, the 5-character option is colored over [10, 15).
            titleText.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF9D03")),
                9+age.toString().length,
                (9+age.toString().length) + learnYearOptions[learnYear].length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            title.text = titleText
        } else {
            if (exchange.visibility == View.GONE) {
                title.setText("您将激活以下课程:")
            } else {
                title.visibility = View.GONE
                txt.text = "您已自主选择课程:"
            }
            reselect.visibility = View.GONE
        }
        rv.layoutManager = LinearLayoutManager(mContext)
        // Type 3 lists every given course. Type 4 shows the bookSets of the beginsCourseList entry
        // whose startBookId equals the selected course id, and first requires such an entry to
        // exist. Other types show only the selected course.
        val listData = when (type) {
            3 -> {
                list
            }
            4 -> {
                if(selectedCourse==null) emptyList()
                else presenter.beginsCourseList.first { item ->
                    item.startBookId == selectedCourse!!.id
                }.bookSets ?: emptyList()
            }
            else -> {
                if(selectedCourse ==null) emptyList()
                else listOf(selectedCourse!!)
            }
        }.let {
            it
        }
        // Passes the adapter whether the questionnaire match is the course on display.
        rv.adapter = ExchangeCourseAdapter(listData, currentCourse == selectedCourse)
        confirm.isSelected = true
        // Reselect closes this dialog, reopens the questionnaire prefilled with the previous
        // answers, recomputes the match and rebuilds this dialog with showQuestion true.
        reselect.onClick {
            confirmDialog?.dismiss()
            ExchangeCodeQuestionDialog.show(mContext, presenter.isNew, exchangeQuestion) {
                exchangeQuestion = it
                currentCourse = presenter.findCourse(type, it)
                val courses = if (currentCourse == null) listOf() else listOf(currentCourse!!)
                showExchangeConfirmDialog(code, type, courses, true)
            }
        }
        // A level picked here replaces the selection, enables confirm and swaps in a one-item
        // adapter, all without rebuilding the dialog.
        exchange.onClick {
            showExchangeLevelDialog(type, selectedCourse) { course ->
                selectedCourse = course
                confirm.isEnabled = true
                rv.adapter = ExchangeCourseAdapter(listOf(course), currentCourse == course)
            }
        }
        confirm.onClick {
            // ConfirmExchangeAction receives the type, the questionnaire flag and the code.
            ConfirmExchangeAction(confirm, this@MyFragment, type, showQuestion, listOf(), code).invoke(this, it)
        }

        builder.setView(contentView)
        builder.setCancelable(false)
        confirmDialog = builder.show()
    }

    /**
     * Level picker in a two-column grid. Tapping an item hands that course to onSelected and
     * closes the picker; course, when present in the list, is scrolled into view.
     */
    internal fun showExchangeLevelDialog(
        type: Int,
        course: ExchangeCourse?,
        onSelected: (course: ExchangeCourse) -> Unit
    ) {
        val builder = AlertDialog.Builder(mContext, R.style.dialog)
        val inflater: LayoutInflater = layoutInflater
        val contentView: View = inflater.inflate(R.layout.dialog_exchange_level, null)

        contentView.findViewById<View>(R.id.close).onClick {
            levelDialog?.dismiss()
        }
        // Types 1 and 2 offer the presenter's exchangeCourseList; any other type offers the first
        // bookSet of each beginsCourseList entry, so each entry needs at least one.
        val listData = when (type) {
            1, 2 -> {
                createPresenter().exchangeCourseList
            }
            else -> {
                createPresenter().beginsCourseList.map {
                    it.bookSets[0]
                }
            }
        }
        val rl = contentView.findViewById<RecyclerView>(R.id.rl)
        val adapter = ExchangeLevelAdapter(listData)
        adapter.bindToRecyclerView(rl)
        adapter.setOnItemClickListener { _, _, position ->
                onSelected(adapter.data[position])
                levelDialog?.dismiss()
            }
        rl.layoutManager = GridLayoutManager(mContext, 2)
        rl.adapter = adapter
        // Scrolling is posted so it runs after the grid has been laid out; indexOf gives -1 for a
        // null or missing course, and then no scroll happens.
        rl.post {
            val position = adapter.data.indexOf(course)
            if (position >= 0) {
                rl.scrollToPosition(position)
            }
        }
        builder.setView(contentView)
        builder.setCancelable(false)
        levelDialog = builder.show()
    }

    /**
     * Lists the already-owned courses that will not count toward the package; confirm hands the
     * code to CourseRepeatConfirmAction.
     */
    internal fun showCourseRepeatDialog(code: String, courseNames: List<String>) {
        val builder = AlertDialog.Builder(mContext, R.style.dialog)
        val inflater: LayoutInflater = layoutInflater
        val contentView: View = inflater.inflate(R.layout.dialog_exchange_conflict, null)
        //variables
        val content = contentView.findViewById<TextView>(R.id.content)
        val confirm = contentView.findViewById<Button>(R.id.confirm)
        val names = StringBuilder()
        // Wraps each name in book-title marks; for names A and B the text becomes 《A》《B》.
        courseNames.forEach {
            names.append("《${it}》")
        }
        val last = names.toString()
        val title = SpannableString("您兑换的套餐中，课程$last" +
                "已经开通，不会计入本套餐中。" +
                "系统会自动为你开通您所购买的课程。")
        // The fixed prefix is 10 characters, so 《A》《B》, with length 6, is colored over [10, 16).
        title.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF9D03")),
            10,
            10+last.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        content.text = title
        contentView.findViewById<View>(R.id.close).onClick {
            courseRepeatDialog?.dismiss()
        }
        confirm.onClick {
            CourseRepeatConfirmAction(confirm, this@MyFragment, listOf(), code).invoke()
        }
        builder.setView(contentView)
        courseRepeatDialog = builder.show()
    }

    /**
     * Success dialog for a tag-type redemption, showing the tag name and the icon from the
     * response; confirm closes it and moves to the home page.
     */
    private fun showTagExchangeSuccessDialog(data: ExchangeTag, icon: String?) {
        val builder = AlertDialog.Builder(mContext, R.style.dialog)
        val inflater: LayoutInflater = layoutInflater
        val contentView: View = inflater.inflate(R.layout.dialog_exchange_tag, null)

        //variables
        val name : TextView = contentView.findViewById(R.id.name)
        val image:ImageView = contentView.findViewById(R.id.img)
        val confirm:Button = contentView.findViewById(R.id.confirm)

        contentView.findViewById<View>(R.id.close).onClick {
            tagSuccessDialog?.dismiss()
        }
        name.text = "《${data.tagName}》"
        Glide.with(mContext).load(icon)
            .error(R.drawable.ic_banner_error)
            .into(image)
        confirm.onClick {
                dismissTagSuccessAndShowHome()
            }
        builder.setView(contentView)
        tagSuccessDialog = builder.show()
    }

    /**
     * Routes a redeemed code by resp.type; any type not listed here does nothing.
     */
    internal fun handleExchangeCode(code: String, resp: ExchangeCodeResp) {
        when (resp.type) {
            0 -> {
                // Types 0 and 3 go straight to confirmation with the bound books, and need
                // bindingBooks to be present.
                showExchangeConfirmDialog(code, resp.type, resp.bindingBooks!!, false)
            }
            1 -> {//type = 1 获取问卷
                val presenter = createPresenter()
                // Type 1 asks the questionnaire first, then confirms the single matched course, or
                // an empty list if nothing matched.
                ExchangeCodeQuestionDialog.show(mContext, presenter.isNew, null) {
                    currentCourse = presenter.findCourse(resp.type, it)

                    exchangeQuestion = it
                    val list = if (currentCourse == null) {
                        listOf()
                    } else {
                        listOf(
                            currentCourse!!
                        )
                    }
                    showExchangeConfirmDialog(code, resp.type, list, true)
                }
            }
            2 -> {
                // With exactly one bound book, type 2 confirms it directly; with more, the user
                // picks a level first, starting with nothing preselected.
                if (resp.bindingBooks!!.size == 1) {
                    showExchangeConfirmDialog(code, resp.type, resp.bindingBooks!!, false)
                } else {
                    showExchangeLevelDialog(resp.type, null) {
                        showExchangeConfirmDialog(
                            code,
                            resp.type,
                            listOf(it),
                            false
                        )
                    }
                }
            }
            3 -> {
                showExchangeConfirmDialog(code, resp.type, resp.bindingBooks!!, false)
            }
            4 -> {//type = 4 获取问卷
                val presenter = createPresenter()
                // Type 4 also begins with the questionnaire, then shows every bookSet of the
                // beginsCourseList entry that starts at the matched course, or an empty list when
                // there is no match.
                ExchangeCodeQuestionDialog.show(mContext, presenter.isNew, null) {
                    currentCourse = presenter.findCourse(resp.type, it)

                    exchangeQuestion = it
                    val list = presenter.beginsCourseList.firstOrNull { book ->
                        currentCourse != null && book.startBookId == currentCourse!!.id
                    }
                    val selectedList = list?.bookSets ?: listOf()
                    showExchangeConfirmDialog(code, resp.type, selectedList, true)
                }
            }
            5 -> {
                //标签绑定课程 type = 5
                val presenter = createPresenter()
                // Type 5 binds the first tag through the presenter and shows the success dialog in
                // its callback.
                presenter.bindTagExchangeCourse(code, resp.bindingTags!![0].id.toString()) {
                    showTagExchangeSuccessDialog(resp.bindingTags!![0], resp.icon)
                }
            }
            6 -> {
                //绑定等级
                showVipExchangeDialog(resp.levels!![0],code)
            }
        }
    }


}
