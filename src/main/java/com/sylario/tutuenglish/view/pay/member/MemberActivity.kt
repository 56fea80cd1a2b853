/*
 * Shows a membership purchase screen: a horizontal list with promotional activities first and
 * member levels after them, a payment-method choice and a buy button. The presenter's activity
 * results arrive in showActivities, which then requests the levels, so levels are always appended
 * after activities. Tapping an item copies its id, price, name and period into shared fields, and
 * buy() turns those fields into an order request for the chosen pay type. The presenter answers
 * through the on...OrderCreated callbacks, which hand the order to PayUtils. Payment outcomes
 * arrive through the PayResultListener registered in initView and removed in onDestroy;
 * onMemberStateRefreshed copies the shared fields into a PayResult and opens the result screen.
 */
package com.sylario.tutuenglish.view.pay.member

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.pay.MemberAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.MyUtils
import com.sylario.tutuenglish.data.course.AdPopups
import com.sylario.tutuenglish.data.mine.UserInfo
import com.sylario.tutuenglish.data.pay.BaseMemberPay
import com.sylario.tutuenglish.data.pay.HuaWeiOrderInfo
import com.sylario.tutuenglish.data.pay.MemberAct
import com.sylario.tutuenglish.data.pay.MemberLevel
import com.sylario.tutuenglish.data.pay.OppoOrderInfo
import com.sylario.tutuenglish.data.pay.OrderCreateReq
import com.sylario.tutuenglish.data.pay.PayResult
import com.sylario.tutuenglish.data.pay.VivoOrderInfo
import com.sylario.tutuenglish.data.pay.WXOrderInfo
import com.sylario.tutuenglish.data.pay.ZhiFuBaoOrderInfo
import com.sylario.tutuenglish.util.DateUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.util.pay.PayListenerUtils
import com.sylario.tutuenglish.util.pay.PayResultListener
import com.sylario.tutuenglish.util.pay.PayUtils
import com.sylario.tutuenglish.view.pay.payResult.PayResultActivity
import com.sylario.tutuenglish.view.pay.rechargeRecord.RechargeRecordActivity

import kotlinx.android.synthetic.main.activity_member.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class MemberActivity : BaseActivity<MemberContract.View, MemberPresenter>(), MemberContract.View,
    PayResultListener {
    /**
     * Created here and returned by getPresenter, so the base class and this class work with the
     * same presenter instance.
     */
    private var presenter = MemberPresenter()

    override fun getPresenter(): MemberPresenter {
        return presenter
    }

    /**
     * Starts both loads and shows the loading view; showMemberLevels is the step that later calls
     * showLoadSuccess.
     */
    override fun initListeners() {
        CommonUtils.recordEvent(activityContext,"OpenVIP_MyIntroduce_Page_View")
        presenter.loadActivities()
        presenter.loadAdPopups()
        showLoadingView()
    }

    /**
     * Read by the item click handler and showMemberLevels, so initView must assign it before
     * either can run.
     */
    private lateinit var userInfo: UserInfo
    /**
     * Re-reads the stored user and repeats the header rendering from initView: userLevel 1 is
     * shown as the non-VIP state, and any other value is shown with the expiry date formatted as
     * yyyy-MM-dd.
     */
    override fun onUserInfoRefreshed() {
        userInfo = SPUtils.getUserInfo()
        if (userInfo.userLevel == 1) {
            userType.text = "普通用户"
            vip_icon.setImageResource(R.drawable.vip_icon_unselect)
            userType.setTextColor(Color.parseColor("#FFFFFF"))
            vipTime.text = "暂未开通小学教材VIP"
        } else {
            userType.text = "VIP用户"
            vip_icon.setImageResource(R.drawable.vip_icon_select)
            userType.setTextColor(Color.parseColor("#FF8A00"))
            vipTime.text = "${DateUtils.formatTimestamp(userInfo.exprieTime, "yyyy-MM-dd")} 到期"
        }
    }

    /**
     * Pay type code sent in the order request and used by buy() to pick a create method; the two
     * payment rows set 1 and 2, and the default of 1 matches the first row.
     */
    private var payType = 1
    override fun initData() {
        memberAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                memberAdapter.setSelectedIndex(i)
                // A full refresh is needed so the adapter redraws both the old and the new
                // selection.
                memberAdapter.notifyDataSetChanged()
                // Items are treated as MemberAct or else cast to MemberLevel; any other
                // BaseMemberPay subtype would throw ClassCastException at the cast below.
                val memberPay = memberAdapter.data[i] as BaseMemberPay
                if (memberPay is MemberAct) {
                    val memberAct = memberPay
                    // An activity item sets activityId, so the create*Order methods attach it to
                    // the request.
                    activityId = memberAct.id
                    itemId = memberAct.itemId
                    // orgAmount is truncated to Int here, while the activity's price is assigned
                    // unchanged.
                    orgAmount = memberAct.orgAmount.toInt()
                    orderAmount = memberAct.activeMoney
                    productName = memberAct.title
                    buy2.text = "开通$productName"
                    // For a level-1 user the start is the current time in milliseconds as a
                    // string; otherwise it is the stored expiry time string.
                    startTime =
                        if (userInfo.userLevel == 1) System.currentTimeMillis()
                            .toString() else userInfo.exprieTime
                    // endTime holds a number of days as a string, not a timestamp.
                    endTime = memberAct.expireDays.toString()
                } else {
                    val memberLevel = memberPay as MemberLevel
                    // Clearing activityId keeps an earlier activity selection out of a level
                    // order.
                    activityId = null
                    // For a level, the level number serves as the item id.
                    itemId = memberLevel.userLevel.toLong()
                    orderAmount = memberLevel.needMoney
                    orgAmount = memberLevel.orgMoney
                    productName = memberLevel.levelName
                    buy2.text = "开通$productName"
                    startTime =
                        if (userInfo.userLevel == 1) System.currentTimeMillis()
                            .toString() else userInfo.exprieTime
                    endTime = memberLevel.exprieDays.toString()
                }
            }
        })

        left_tv.onClick {
            onBackPressed()
        }
        right_tv.onClick {
            startActivity<RechargeRecordActivity>()
        }
        // The loading view is shown before buy() runs, and it stays visible until an order-created
        // callback calls showLoadSuccess.
        buy2.onClick {
            showLoadingView()
            buy()
        }
        ll_wx.onClick {
            cb_wx.isChecked = true
            cb_zhifubao.isChecked = false
            payType = 1
        }
        // Keeps the two checkboxes mutually exclusive and switches the pay code to 2.
        ll_zhifubao.onClick {
            cb_wx.isChecked = false
            cb_zhifubao.isChecked = true
            payType = 2
        }
    }

    /**
     * initData attaches the click listener to this adapter, so it must be created in initView
     * before initData runs.
     */
    private lateinit var memberAdapter: MemberAdapter
    private var activityId: Long? = null
    /**
     * Stays null until a level or activity is selected or showMemberLevels sets a default; buy()
     * refuses to order while it is null.
     */
    private var itemId: Long? = null
    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Registers for payment callbacks; the matching removal is in onDestroy.
        PayListenerUtils.getInstance().addListener(this)
        // 设置用户信息
        userInfo = SPUtils.getUserInfo()
        Glide.with(this).load(SPUtils.getUserInfo().icon)
            .error(R.mipmap.ic_launcher_round)
            .circleCrop().into(icon)
        if (userInfo.userLevel == 1) {
            userType.text = "普通用户"
            vip_icon.setImageResource(R.drawable.vip_icon_unselect)
            userType.setTextColor(Color.parseColor("#FFFFFF"))
            vipTime.text = "暂未开通小学教材VIP"
        } else {
            userType.text = "VIP用户"
            vip_icon.setImageResource(R.drawable.vip_icon_select)
            userType.setTextColor(Color.parseColor("#FF8A00"))
            vipTime.text = "${DateUtils.formatTimestamp(userInfo.exprieTime, "yyyy-MM-dd")} 到期"
        }

        // 配置RecyclerView
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(activityContext) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        rv.layoutManager = layoutManager
        // Starts empty: showActivities replaces the data and showMemberLevels appends to it.
        memberAdapter = MemberAdapter(emptyList<BaseMemberPay>())
        rv.adapter = memberAdapter
        memberAdapter.bindToRecyclerView(rv)
        if ("offical" == "oppo") {
            payType = 5
            //隐藏微信和支付宝
            ll_wx.visibility = View.GONE
            ll_zhifubao.visibility = View.GONE
        } else if ("offical" == "vivo") {
            payType = 8
            //隐藏微信和支付宝
            ll_wx.visibility = View.GONE
            ll_zhifubao.visibility = View.GONE
        } else if ("offical" == "huawei") {
            payType = 9
            //隐藏微信和支付宝
            ll_wx.visibility = View.GONE
            ll_zhifubao.visibility = View.GONE
        }

    }

    /**
     * Tags each activity with itemType 1 (levels get 2) before showing them, then requests the
     * levels.
     */
    override fun showActivities(memberActList: List<MemberAct>) {
        for (memberAct in memberActList) {
            memberAct.itemType = 1
        }
        memberAdapter.setNewData(memberActList)
        loadPayAmounts()
    }

    /**
     * Every popup of type 2 schedules showAdDialog after 800 ms; since the dialog is built once,
     * later popups re-show the first dialog and its image.
     */
    override fun showAdPopups(adPopups: List<AdPopups>) {
        for (adPopups in adPopups) {
            if (adPopups.type == 2) {
                adHandler.postDelayed({
                    showAdDialog(adPopups.img, adPopups.id)
                }, 800)
            }
        }

    }

    /**
     * Pending ad posts are cleared in onDestroy.
     */
    private val adHandler = Handler()
    private var adDialog: Dialog? = null
    /**
     * Builds the dialog on first use at the full display size; tapping it dismisses it and reports
     * advId through loadAdMark. Later calls only show it again.
     */
    private fun showAdDialog(url: String?, advId: Int) {
        if (adDialog == null) {
            adDialog = Dialog(activityContext, R.style.load)
            val inflate = LayoutInflater.from(activityContext).inflate(R.layout.layout_dialog_main_ad, null)

            Glide.with(activityContext).load(url).into(inflate.findViewById<View>(com.sdd.tutu.R.id.iv_icon) as ImageView)
            inflate.onClick {
                adDialog!!.dismiss()
                presenter.loadAdMark(advId)
            }
            val display = (activityContext as Activity).windowManager.defaultDisplay
            val params = ViewGroup.LayoutParams(
                display.width,
                display.height
            )
            adDialog!!.setContentView(inflate, params)
            adDialog!!.show()
        } else {
            adDialog!!.show()
        }
    }

    private var orgAmount = 0
    private var orderAmount = 0
    private lateinit var productName: String
    private lateinit var startTime: String
    private lateinit var endTime: String
    /**
     * Drops level 1, tags the rest with itemType 2 and moves the level whose exprieDays / 30
     * equals 12 to the front. With integer division, 365 days gives 12 and is moved, while 30 days
     * gives 1. If several levels match, the last one wins.
     */
    override fun showMemberLevels(memberLevelList: List<MemberLevel>) {
        val temp = ArrayList<MemberLevel>()
        var temp1: MemberLevel? = null
        for (memberLevel in memberLevelList) {
            if (memberLevel.userLevel != 1.toLong()) {
                memberLevel.itemType = 2
                if (memberLevel.exprieDays / 30 == 12) {
                    temp1 = memberLevel
                }
                temp.add(memberLevel)
            }
        }
        if (temp1 != null) {
            temp.remove(temp1)
            temp.add(0, temp1)
        }
        // Appended after any activities already in the adapter.
        memberAdapter.addData(temp)
        memberAdapter.notifyDataSetChanged()
        // Runs after layout and clicks adapter position 0, so the first item of the whole list, an
        // activity if any were loaded, goes through the click listener and overwrites the defaults
        // set below.
        rv.post {
            rv.layoutManager!!.findViewByPosition(0)
                ?.performClick()
        }
        // Defaults come from the last kept level. At least one level other than 1 is needed,
        // because an empty temp makes temp[temp.size - 1] throw.
        orderAmount = temp[temp.size - 1].needMoney
        orgAmount = temp[temp.size - 1].orgMoney
        // The name is days / 30 placed into the format string, so 90 days gives 3.
        productName = String.format("%s个月", temp[temp.size - 1].exprieDays / 30)
        startTime =
            if (userInfo.userLevel == 1) System.currentTimeMillis()
                .toString() else userInfo.exprieTime
        endTime = temp[temp.size - 1].exprieDays.toString()
        itemId = temp[temp.size - 1].userLevel.toLong()
        showLoadSuccess()
    }

    /**
     * A null itemId shows a toast and stops. Pay codes other than 1, 2, 5, 8 and 9 do nothing.
     */
    private fun buy() {
        if (null == itemId) {
            ToastUtils.showShort("你还未选择购买的的活动或会员")
            return
        }
        when (payType) {
            1 -> createWxOrder()

            2 -> createAlipayOrder()

            5 -> createOppoOrder()

            8 -> createVivoOrder()

            9 -> createHuaweiOrder()
        }

    }

    /**
     * Fills the shared PayResult from the current selection fields; the lateinit fields must
     * already be set by showMemberLevels or a click.
     */
    override fun onMemberStateRefreshed() {
        payResult.isSuccess = true
        payResult.orderAmount = orderAmount
        payResult.type = payType
        payResult.orgAmt = orgAmount
        payResult.name = productName
        payResult.startTime = startTime
        payResult.endTime = endTime
        payResult.payTime = System.currentTimeMillis().toString()
        startActivity<PayResultActivity>("payResult" to payResult)
    }

    /**
     * One instance is reused: the success and failure paths both change it before passing it on.
     */
    private val payResult = PayResult()

    override fun onPayCancel() {
        ToastUtils.showShort("支付取消")
    }

    private fun loadPayAmounts() {
        presenter.loadUserLevels()
    }


    override fun onWxOrderCreated(wxOrderInfo: WXOrderInfo) {
        showLoadSuccess()
        PayUtils.payWithWeChat(activityContext, wxOrderInfo)
    }

    override fun onZhiFuBaoOrderCreated(zhiFuBaoOrderInfo: ZhiFuBaoOrderInfo) {
        showLoadSuccess()
        PayUtils.payWithAlipay(activityContext, zhiFuBaoOrderInfo.payInfo)
    }

    override fun onOppoOrderCreated(oppoOrderInfo: OppoOrderInfo) {
        showLoadSuccess()
        // Unlike the WeChat and Alipay paths, this one passes the amount, name and this listener
        // along with the order.
        PayUtils.payWithOppo(activityContext, oppoOrderInfo,orderAmount,productName,this)
    }

    override fun onHuaWeiOrderCreated(huaWeiOrderInfo: HuaWeiOrderInfo) {
        showLoadSuccess()
        PayUtils.payWithHuawei(activityContext, huaWeiOrderInfo,this)
    }

    override fun onVivoOrderCreated(vivoOrderInfo: VivoOrderInfo) {
        showLoadSuccess()
        PayUtils.payWithVivo(activityContext, vivoOrderInfo,this)
    }


    /**
     * All create*Order methods share this shape: log the click with itemId and a channel label,
     * build a request with payType, itemId and channel, and add activityId only when it is
     * non-null.
     */
    private fun createOppoOrder() {
        CommonUtils.recordEventWithData(activityContext,"OpenVIP_MyIntroduce_Buy_Click", mapOf("id_paytype" to "$itemId——oppo"))
        val orderCreateReq = OrderCreateReq(payType)
        orderCreateReq.itemId = itemId
        orderCreateReq.channel = MyUtils.getChannel()
        activityId?.let { orderCreateReq.activityId = it }
        presenter.createOppoOrder(orderCreateReq)
    }
    private fun createVivoOrder() {
        CommonUtils.recordEventWithData(activityContext,"OpenVIP_MyIntroduce_Buy_Click",
            mapOf("id_paytype" to "$itemId——vivo"))
        val orderCreateReq = OrderCreateReq(payType)
        orderCreateReq.itemId = itemId
        orderCreateReq.channel = MyUtils.getChannel()
        activityId?.let { orderCreateReq.activityId = it }
        presenter.createVivoOrder(orderCreateReq)
    }
    private fun createHuaweiOrder() {
        CommonUtils.recordEventWithData(activityContext,"OpenVIP_MyIntroduce_Buy_Click",
            mapOf("id_paytype" to "$itemId——huawei"))
        val orderCreateReq = OrderCreateReq(payType)
        orderCreateReq.itemId = itemId
        orderCreateReq.channel = MyUtils.getChannel()
        activityId?.let { orderCreateReq.activityId = it }
        presenter.createHuaWeiOrder(orderCreateReq)
    }

    private fun createWxOrder() {
        CommonUtils.recordEventWithData(activityContext,"OpenVIP_MyIntroduce_Buy_Click", mapOf("id_paytype" to "$itemId——微信"))
        val orderCreateReq = OrderCreateReq(payType)
        orderCreateReq.itemId = itemId
        orderCreateReq.channel = MyUtils.getChannel()
        activityId?.let { orderCreateReq.activityId = it }
        presenter.createWxOrder(orderCreateReq)
    }

    private fun createAlipayOrder() {

        CommonUtils.recordEventWithData(activityContext,"OpenVIP_MyIntroduce_Buy_Click", mapOf("id_paytype" to "$itemId——支付宝"))

        val orderCreateReq = OrderCreateReq(payType)
        orderCreateReq.itemId = itemId
        activityId?.let { orderCreateReq.activityId = it }
        orderCreateReq.channel = MyUtils.getChannel()
        presenter.createZhiFuBaoOrder(orderCreateReq)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_member
    }

    override fun onDestroy() {
        // Pending ad posts are dropped first, so a delayed showAdDialog cannot run after the
        // dialog is dismissed.
        adHandler.removeCallbacksAndMessages(null)
        adDialog?.dismiss()
        super.onDestroy()
        // Removed here so payment callbacks stop reaching this activity once it is destroyed.
        PayListenerUtils.getInstance().removeListener(this)
    }

    override fun onPaySuccess() {
        resetPayState()
    }

    /**
     * Clears activityId, reloads activities (which chains to reloading levels) and requests fresh
     * user info.
     */
    private fun resetPayState() {
        activityId = null
        presenter.loadActivities()
        presenter.loadUserInfo()
    }

    override fun onPayFailed() {
        navigateToPayFailed()
    }

    /**
     * Only isSuccess and orderAmount are set; the other PayResult fields keep whatever an earlier
     * success wrote.
     */
    private fun navigateToPayFailed() {
        payResult.isSuccess = false
        payResult.orderAmount = orderAmount
        startActivity<PayResultActivity>("payResult" to payResult)
    }


}
