/*
 * Runs the login screen: phone with SMS code, phone with password, and third-party sign-in through
 * UMShareAPI (WeChat, QQ) or, on one device maker, through BfcAccountAuth's chained callback. Each
 * flow validates its input and then passes through showProtocolDialog. That dialog asks for
 * consent once per phone number or third-party id, then runs the real request on LoginPresenter.
 * The presenter answers through the LoginContract.View overrides near the end, which clear the
 * loading view and open MainActivity, VerificationCodeActivity or SetPhoneActivity. Text watchers
 * and the agreement checkbox enable the next and complete buttons only for plausible input, and
 * the lifecycle overrides forward results to the auth and permission libraries.
 */
package com.sylario.tutuenglish.view.mine.login

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.PermissionUtils
import com.sylario.common_library.utils.SharedPreferencesUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.LoginByPwdReq
import com.sylario.tutuenglish.data.mine.SmsSendReq
import com.sylario.tutuenglish.data.mine.ThirdLoginReq
import com.sylario.tutuenglish.listener.TextWatcherAdapter
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.course.h5.H5Activity
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.mine.password.PasswordActivity
import com.sylario.tutuenglish.view.mine.setPhone.SetPhoneActivity
import com.sylario.tutuenglish.view.mine.verificationCode.VerificationCodeActivity
import com.gardebex.bfc.account.auth.client.BfcAccountAuth
import com.gardebex.bfc.account.auth.client.request.AuthorizeRequest
import com.gardebex.bfc.account.auth.client.request.OpenIdRequest
import com.gardebex.bfc.account.auth.client.request.TokenRequest
import com.gardebex.bfc.account.auth.client.request.UserInfoRequest
import com.gardebex.bfc.account.auth.client.response.AuthorizeResponse
import com.gardebex.bfc.account.auth.client.response.OpenIdResponse
import com.gardebex.bfc.account.auth.client.response.Response
import com.gardebex.bfc.account.auth.client.response.TokenResponse
import com.gardebex.bfc.account.auth.client.response.UserInfoResponse
import com.githang.statusbar.StatusBarCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * The activity is also the LoginContract.View that its own presenter reports to, and getPresenter
 * hands BaseActivity the single instance below.
 */
class LoginActivity : BaseActivity<LoginContract.View, LoginPresenter>(), LoginContract.View {

    /**
     * Created with the activity, so every request and every View callback goes through this one
     * presenter.
     */
    private val presenter = LoginPresenter()
    override fun getPresenter() = presenter
    /**
     * Filled in initListeners from the default preferences key "phone", with an empty string when
     * nothing is stored.
     */
    private var savedPhone: String? = null

    /**
     * Stays null unless initListeners sees the matching manufacturer, so startBbgAuthorize and
     * onDestroy then do nothing through the safe calls.
     */
    private var bfcAuth: BfcAccountAuth? = null

    /**
     * Reached only from qqLogin's onGranted, after the storage permission check.
     */
    private fun loginWithMedia(shareMedia: SHARE_MEDIA) = authorizeWithMedia(shareMedia)

    private fun sendSmsCode(phone: String) {
        // The 1 here matches the "type" of 1 that onCodeSent passes on to
        // VerificationCodeActivity.
        val req = SmsSendReq(phone, 1)
        presenter.requestVerificationCode(req)
    }

    /**
     * The social icons are never disabled by the text watchers, so this check is their only gate:
     * it shows a toast and returns false while the box is unticked.
     */
    private fun isAgreementChecked(): Boolean {
        if (!findViewById<CheckBox>(R.id.cb_agreement).isChecked) {
            ToastUtils.showShort("请阅读并勾选下方协议")
            return false
        }
        return true
    }

    /**
     * Starts the first step of the chain handled in initBbgAuth; the result does not come back
     * from this call but as action 1 in the registered callback.
     */
    private fun startBbgAuthorize() {
        bfcAuth?.apply {
            request(
                activityContext, AuthorizeRequest.Builder()
                    .setClientId("BBG_APP_ID")
                    .setClientKey("BBG_APP_KEY")
                    .setClientKeyArgument("BBG_APP_SECRET")
                    .setScope("BASE_USER_INFO")
                    .setState("demoApp")
                    .build(activityContext)
            )
        }
    }

    /**
     * Assigned by action 2 and read again by action 4, so action 4 throws if it arrives before any
     * action 2 has set it.
     */
    private lateinit var tokenResponse: Response<TokenResponse>     //获取token的实体
    /**
     * Set by action 4 and read by action 5, which takes its unionId as the third-party id.
     */
    private lateinit var openIdResponse: Response<OpenIdResponse>    //获取openId的实体

    /**
     * Registers one callback that walks a chain. Action 1 sends a token request with the returned
     * code, action 2 sends an openId request with the access token, action 4 sends a user-info
     * request, and action 5 builds the login request. Each step continues only when the parsed
     * Response reports success, so any failure stops the chain with no message and no loading
     * change.
     */
    private fun initBbgAuth() {
        bfcAuth = BfcAccountAuth.Builder().build(applicationContext)
        bfcAuth?.init(activityContext, object : BfcAccountAuth.CallBack {
            override fun onResult(action: Int, errorCode: String?, response: String?) {
                // An empty or null response is ignored for every action, so no further request is
                // sent.
                if (!TextUtils.isEmpty(response)) {
                    // Action codes other than 1, 2, 4 and 5 fall through with no effect.
                    when (action) {
                        1 -> {  //授权回调
                            // The anonymous TypeToken keeps the generic type, so Gson builds data
                            // as an AuthorizeResponse rather than a map.
                            val authorizeResponse = Gson().fromJson<Response<AuthorizeResponse>>(
                                response!!,
                                object : TypeToken<Response<AuthorizeResponse>>() {}.type
                            )
                            if (authorizeResponse.isSuccess() && null != bfcAuth) {      //bfcAuth不为空
                                bfcAuth!!.request(
                                    activityContext,
                                    TokenRequest.Builder()
                                        .setClientId("BBG_APP_ID")
                                        .setClientKey("BBG_APP_KEY")
                                        .setClientKeyArgument("BBG_APP_SECRET")
                                        .setCode(authorizeResponse.data.code)
                                        .build(activityContext)
                                )
                            }
                        }
                        2 -> {          //获取token回调
                            tokenResponse = Gson().fromJson(response!!, object : TypeToken<Response<TokenResponse>>() {}.type)
                            if (tokenResponse.isSuccess() && null != bfcAuth) {
                                bfcAuth!!.request(
                                    activityContext,
                                    OpenIdRequest.Builder()
                                        .setClientId("BBG_APP_ID")
                                        .setClientKey("BBG_APP_KEY")
                                        .setClientKeyArgument("BBG_APP_SECRET")
                                        .setAccessToken(tokenResponse.data.accessToken)
                                        .build(activityContext)
                                )
                            }
                        }
                        4 -> {          //获取openId回调
                            openIdResponse = Gson().fromJson(response!!, object : TypeToken<Response<OpenIdResponse>>() {}.type)
                            if (openIdResponse.isSuccess() && null != bfcAuth) {
                                bfcAuth!!.request(
                                    activityContext,
                                    UserInfoRequest.Builder()
                                        .setClientId("BBG_APP_ID")
                                        .setClientKey("BBG_APP_KEY")
                                        .setClientKeyArgument("BBG_APP_SECRET")
                                        .setAccessToken(tokenResponse.data.accessToken)
                                        .setRequestUri("getBaseInfo")
                                        .build(activityContext)
                                )
                            }
                        }
                        5 -> {          //获取用户信息回调
                            val userInfo = Gson().fromJson<Response<UserInfoResponse>>(
                                response!!,
                                object : TypeToken<Response<UserInfoResponse>>() {}.type
                            )
                            if (userInfo.isSuccess()) {
                                // The unionId serves both as the id sent to the server and as the
                                // consent key passed to showProtocolDialog.
                                val openId = openIdResponse.data.unionId
                                // Type 3 marks this provider, while the UMShareAPI logins send 1
                                // or 2; gender is passed as null because nothing here maps it.
                                val req = ThirdLoginReq(
                                    userInfo.data.avatar,
                                    userInfo.data.nickName,
                                    null,
                                    openId,
                                    3
                                )
                                // showProtocolDialog builds and shows a dialog, so it is posted to
                                // the UI thread in case the callback arrives off it; openId!!
                                // throws when unionId is null.
                                runOnUiThread { showProtocolDialog(openId!!) { presenter.loginByThird(req) } }
                            }
                        }
                    }
                }
            }
        }, null)
    }

    /**
     * Runs after the complete click has already disabled the button and shown loading, so each
     * rejection branch must undo both, or the button would stay disabled.
     */
    private fun loginByPassword() {
        // Trimming with it <= ' ' strips spaces and control characters at the ends only, not
        // inside the number.
        val phone = findViewById<EditText>(R.id.et_phone_quick).text.toString().trim { it <= ' ' }
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim { it <= ' ' }
        val mobile = phone
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.showShort("手机号码格式不正确")
            showLoadSuccess()
            findViewById<Button>(R.id.btn_complete).isEnabled = true
        } else if (pwd.length < 6 || pwd.length > 20) {
            ToastUtils.showShort("请输入6~20位密码")
            showLoadSuccess()
            findViewById<Button>(R.id.btn_complete).isEnabled = true
        } else {
            // The phone doubles as the consent key, so a number that has already agreed skips the
            // dialog and logs in at once.
            showProtocolDialog(mobile) { login(phone, pwd) }
        }
    }

    private fun login(phone: String, pwd: String) {
        val req = LoginByPwdReq(phone, pwd)
        // The lambda re-enables the complete button and clears loading, and it shows a toast only
        // when errorMsg is non-null.
        presenter.login(req) { errorMsg ->
            findViewById<Button>(R.id.btn_complete).isEnabled = true
            showLoadSuccess()
            errorMsg?.let { showToast(it) }
        }
    }

    @SuppressLint("CheckResult")
    private fun setupTextWatchers() {
        findViewById<EditText>(R.id.et_phone_quick).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString().trim { it <= ' ' }
                if (text.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_clear_quick).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_clear_quick).visibility = View.VISIBLE
                }
                // Example: with 11 characters typed and the box ticked, next is enabled; with 10
                // characters or the box unticked, it is disabled. The number format is checked
                // only later, by RegexUtils on click.
                findViewById<Button>(R.id.btn_next).isEnabled = text.length == 11 && findViewById<CheckBox>(R.id.cb_agreement).isChecked
                // Complete needs 11 phone characters, a non-empty password and a ticked box.
                val enable = if (text.length == 11) {
                    TextUtils.isEmpty(findViewById<EditText>(R.id.et_pwd).text).not() && findViewById<CheckBox>(R.id.cb_agreement).isChecked
                } else {
                    false
                }
                findViewById<Button>(R.id.btn_complete).isEnabled = enable
            }
        })

        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString().trim { it <= ' ' }
                // This listener requires only a non-empty phone field; the 11-character rule is
                // applied when the phone field changes, and the format is checked in
                // loginByPassword.
                findViewById<Button>(R.id.btn_complete).isEnabled = TextUtils.isEmpty(text).not()
                        && TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone_quick).text).not()
                        && findViewById<CheckBox>(R.id.cb_agreement).isChecked
            }
        })

        // Only the visible panel's button is updated; the hidden panel's button is recomputed by
        // its watchers on the next edit.
        findViewById<CheckBox>(R.id.cb_agreement).setOnCheckedChangeListener { _, isChecked ->
            if (findViewById<ConstraintLayout>(R.id.cl_quick_login).visibility == View.VISIBLE) {
                findViewById<Button>(R.id.btn_next).isEnabled = findViewById<EditText>(R.id.et_phone_quick).text.toString().length == 11 && isChecked
            }
            if (findViewById<ConstraintLayout>(R.id.cl_pwd_login).visibility == View.VISIBLE) {
                findViewById<Button>(R.id.btn_complete).isEnabled = findViewById<EditText>(R.id.et_phone_quick).text.toString().length == 11
                        && TextUtils.isEmpty(findViewById<EditText>(R.id.et_pwd).text).not()
                        && isChecked
            }
        }
    }

    private lateinit var protocolDialog: AlertDialog
    /**
     * Shows the consent dialog the first time a key is used (a phone, a WeChat/QQ uid or a
     * unionId), then runs function. After agreement the stored 1 makes later calls with that key
     * run function directly.
     */
    private fun showProtocolDialog(phone: String, function: () -> Unit) {
        // Keyed by the raw identifier with a default of 0, so a key that was never stored counts
        // as not yet agreed.
        if (SharedPreferencesUtils.getInt(phone, 0) == 0) {
            val builder = androidx.appcompat.app.AlertDialog.Builder(activityContext, R.style.dialog)
            val view = layoutInflater.inflate(R.layout.dialog_protocol, null)
            // A null base URL is enough here because both links in protocolHtml are absolute,
            // built from Config.actUrl.
            view.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, protocolHtml, "text/html", "UTF-8", null)
            view.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
                // Returning true stops the WebView from navigating inside the dialog, so a tapped
                // link opens in H5Activity instead.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    request?.url?.toString()?.let { startActivity<H5Activity>("url" to it) }
                    return true
                }
            }
            view.findViewById<TextView>(R.id.agree).onClick {
                // protocolDialog is lateinit and only assigned further down, but this click can
                // only happen after the dialog is shown.
                protocolDialog.dismiss()
                // Stored before function runs, so the consent is kept even if the login that
                // follows fails.
                SharedPreferencesUtils.putInt(phone, 1)
                function()
            }
            view.findViewById<TextView>(R.id.disagree).onClick {
                showLoadSuccess()
                // Refusing closes the whole login screen, not just the dialog.
                finish()
            }
            builder.setView(view)
            // Not cancelable, so Back or a tap outside cannot skip the choice.
            builder.setCancelable(false)
            protocolDialog = builder.create()
            // Skipped when the activity is finishing, for example when an auth callback arrives
            // after the user has left, since a dialog cannot be attached then.
            if (!isFinishing) protocolDialog.show()
        } else {
            function()
        }
    }

    private fun weixinLogin() = authorizeWithMedia(SHARE_MEDIA.WEIXIN)

    /**
     * Asks UMShareAPI for the user's profile on the chosen platform; the result reaches the
     * listener only because onActivityResult below forwards to UMShareAPI.
     */
    fun authorizeWithMedia(shareMedia: SHARE_MEDIA) {
        UMShareAPI.get(this).getPlatformInfo(this, shareMedia, object : UMAuthListener {
            override fun onStart(media: SHARE_MEDIA) {
                Log.d(TAG, "onStart 授权开始")
            }

            override fun onComplete(media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
                Log.d(TAG, "onComplete 授权完成")
                val iconUrl = map["iconurl"]
                val name = map["name"]
                // Only the exact value "男" maps to 1; anything else, including a missing key,
                // sends 2.
                val gender = if (map["gender"] == "男") 1 else 2
                val uid = map["uid"]
                // QQ sends type 2, and any other media (WeChat here) sends 1.
                val type = if (media == SHARE_MEDIA.QQ) 2 else 1
                val req = ThirdLoginReq(iconUrl, name, gender, uid, type)
                // uid!! throws when the map has no "uid" entry.
                showProtocolDialog(uid!!) { presenter.loginByThird(req) }
            }

            override fun onError(media: SHARE_MEDIA, i: Int, throwable: Throwable) {
                // Clears the loading view that the icon click showed, since no presenter callback
                // will follow a failed authorization.
                showLoadSuccess()
                Log.d(TAG, "onError 授权失败")
                ToastUtils.showShort("授权失败")
            }

            override fun onCancel(media: SHARE_MEDIA, i: Int) {
                // Same cleanup as onError, because a cancel also ends the flow without a presenter
                // call.
                showLoadSuccess()
                Log.d(TAG, "onCancel 授权取消")
                ToastUtils.showShort("授权取消")
            }
        })
    }

    /**
     * EasyPermissions calls this method again with request code 8001 once the permission is
     * granted, which is why the same code is passed below and why onRequestPermissionsResult
     * forwards to EasyPermissions.
     */
    @AfterPermissionGranted(8001)
    private fun qqLogin() {
        val storagePermission = getString(R.string.permission_write_storage_rationale)
        // The callback starts QQ login on grant and only clears the loading view on denial.
        PermissionUtils.requestPermission(this@LoginActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 8001, storagePermission, "您拒绝了存储权限，无法使用QQ登录", object : PermissionUtils.PermissionRequestCallBack {
            override fun onDenied() {
                showLoadSuccess()
            }

            override fun onGranted() {
                loginWithMedia(SHARE_MEDIA.QQ)
            }
        })
    }


    override fun getLayoutId(): Int = R.layout.activity_login

    /**
     * Logs the page-view event, restores the last phone, and creates the BfcAccountAuth client
     * only on the matching manufacturer, so the icon handler later has a client to use.
     */
    protected override fun initListeners() {
        CommonUtils.instance.recordEvent(activityContext, "Login_Page_Whole_View")
        savedPhone = SharedPreferencesUtils.getStringFromDefaultPrefs("phone", "")
        findViewById<EditText>(R.id.et_phone_quick).setText(savedPhone)
        // Moves the cursor to the end of the restored number.
        if (TextUtils.isEmpty(savedPhone).not()) findViewById<EditText>(R.id.et_phone_quick).setSelection(findViewById<EditText>(R.id.et_phone_quick).text.length)
        // An empty field with the box already ticked keeps next disabled until the phone watcher
        // sees 11 characters.
        if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone_quick).text.toString().trim { it <= ' ' }) && findViewById<CheckBox>(R.id.cb_agreement).isChecked) {
            findViewById<Button>(R.id.btn_next).isEnabled = false
        }
        if (Build.MANUFACTURER == "GARDEBEX") {
            initBbgAuth()
        }
    }

    /**
     * Wires every click handler; the code and password buttons rely on the watchers for enabling,
     * while the social icons check the agreement box themselves.
     */
    protected override fun initData() {

        findViewById<ImageView>(R.id.iv_clear_quick).onClick {
            findViewById<EditText>(R.id.et_phone_quick).setText("")
        }

        findViewById<Button>(R.id.btn_next).onClick {
            CommonUtils.instance.recordEventWithData(activityContext, "Login_mode_Way_Click", mapOf("type" to "验证码"))
            val mobile = findViewById<EditText>(R.id.et_phone_quick).text.toString().trim { it <= ' ' }
            // A failed format check needs no loading cleanup, because loading has not been shown
            // yet on this path.
            if (!RegexUtils.isMobileSimple(mobile)) {
                ToastUtils.showShort("手机号码格式不正确")
            } else {
                // Loading is shown only inside the consent callback, so refusing never leaves a
                // spinner behind.
                showProtocolDialog(mobile) {
                    showLoadingView()
                    sendSmsCode(mobile)
                }
            }
        }

        // These two URLs are the same ones linked from protocolHtml.
        findViewById<TextView>(R.id.tv_agreement1).onClick { startActivity<H5Activity>("url" to Config.actUrl + "agreement") }
        findViewById<TextView>(R.id.tv_agreement2).onClick { startActivity<H5Activity>("url" to Config.actUrl + "privacyPolicy") }

        // The checkbox listener reads these visibilities to decide which button it updates.
        findViewById<TextView>(R.id.tv_pwd_login_action).onClick {
            findViewById<ConstraintLayout>(R.id.cl_quick_login).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_pwd_login).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.btn_complete).onClick {
            CommonUtils.instance.recordEventWithData(activityContext, "Login_mode_Way_Click", mapOf("type" to "密码"))
            // Disabled before the request so repeated taps cannot send it twice; loginByPassword
            // and the login callback re-enable it.
            findViewById<Button>(R.id.btn_complete).isEnabled = false
            showLoadingView()
            loginByPassword()
        }

        findViewById<TextView>(R.id.tv_forget_pwd).onClick { startActivity<PasswordActivity>("title" to "忘记密码") }

        findViewById<TextView>(R.id.tv_quick_login_action).onClick {
            findViewById<ConstraintLayout>(R.id.cl_quick_login).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_pwd_login).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.iv_login_wx).onClick { if (isAgreementChecked()) {
            CommonUtils.instance.recordEventWithData(activityContext, "Login_mode_Way_Click", mapOf("type" to "微信"))
            showLoadingView()
            weixinLogin()} }

        findViewById<ImageView>(R.id.iv_login_qq).onClick { if (isAgreementChecked()) {
            CommonUtils.instance.recordEventWithData(activityContext, "Login_mode_Way_Click", mapOf("type" to "qq"))
            showLoadingView()
            qqLogin()} }

        // Unlike WeChat and QQ, no loading view is shown here; off the matching devices bfcAuth is
        // null and the call does nothing.
        findViewById<ImageView>(R.id.iv_login_bbg).onClick {
            if (isAgreementChecked()) {
                CommonUtils.instance.recordEventWithData(activityContext, "Login_mode_Way_Click", mapOf("type" to "步步高"))
                startBbgAuthorize()
            }
        }

        findViewById<ImageView>(R.id.iv_login_jg).onClick {
            if (isAgreementChecked()) {
                CommonUtils.instance.recordEventWithData(activityContext, "Login_mode_Way_Click", mapOf("type" to "极光"))
                onJiguangLoginClick()
            }
        }
    }

    /**
     * Finishes after opening MainActivity, so Back does not return to the login screen.
     */
    override fun onLoginSuccess() {
        hideKeyboard()
        showLoadSuccess()
        ToastUtils.showShort("登录成功")
        startActivity<MainActivity>()
        finish()
    }

    /**
     * Next is re-enabled only when the error carries a message.
     */
    override fun showSendCodeError(errorMsg: String?) {
        showLoadSuccess()
        errorMsg?.let {
            showToast(it)
            findViewById<Button>(R.id.btn_next).isEnabled = true
        }
    }

    /**
     * Next is re-enabled so the user can send again after coming back from the code screen.
     */
    override fun onCodeSent(phone: String) {
        showLoadSuccess()
        findViewById<Button>(R.id.btn_next).isEnabled = true
        startActivity<VerificationCodeActivity>("mobile" to phone, "type" to 1)
    }

    /**
     * A user whose stored info says the mobile is bound but holds an empty number must set one,
     * with the skip option hidden; every other user goes to MainActivity, and the login screen
     * finishes in both cases.
     */
    override fun onThirdLoginSuccess(type: Int) {
        val userInfo = SPUtils.getUserInfo()
        if (userInfo.isMobileBind) {
            if (userInfo.mobile.isEmpty()) {
                startActivity<SetPhoneActivity>("isShowSkip" to false)
            } else {
                startActivity<MainActivity>()
            }
        } else {
            startActivity<MainActivity>()
        }
        showLoadSuccess()
        finish()
    }

    override fun initView() {
        // Sets a white status bar; the true flag requests dark status-bar icons.
        StatusBarCompat.setStatusBarColor(activityContext as Activity, 0xFFFFFFFF.toInt(), true)
        // Falls back to the bundled login image when the stored image fails to load.
        Glide.with(this).load(SPUtils.getLoginImg()).error(R.mipmap.login_img).into(findViewById<ImageView>(R.id.img))
        findViewById<ConstraintLayout>(R.id.normal).visibility = View.VISIBLE
        setupTextWatchers()
        // When the stored flag is set, the extra icon is shown and its handler runs once at start.
        if (SPUtils.isJgState()) {
            findViewById<ImageView>(R.id.iv_login_jg).visibility = View.VISIBLE
            onJiguangLoginClick()
        } else {
            findViewById<ImageView>(R.id.iv_login_jg).visibility = View.GONE
        }
        // Only GARDEBEX devices keep the BBG icon, and the other icons get their "unselect" drawables
        // there.
        if (Build.MANUFACTURER == "GARDEBEX") {
            findViewById<ImageView>(R.id.iv_login_wx).setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.ic_wechat_unselect))
            findViewById<ImageView>(R.id.iv_login_jg).setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.ic_phone_unselect))
            findViewById<ImageView>(R.id.iv_login_qq).setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.ic_qq_unselect))
        }
        else {
            // 其他设备隐藏显示提示文字，图标
            findViewById<ImageView>(R.id.iv_login_bbg).visibility = View.GONE
            findViewById<TextView>(R.id.recommend).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Needed for UMShareAPI to deliver the result of getPlatformInfo to the listener in
        // authorizeWithMedia.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Releases the client that initBbgAuth registered with this activity context.
        bfcAuth?.release(activityContext)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets EasyPermissions re-invoke qqLogin through its @AfterPermissionGranted(8001) when
        // the request code matches.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@LoginActivity)
    }

    private fun onJiguangLoginClick() {
    }

    /**
     * Consent text loaded into the dialog's WebView; its two links use the same Config.actUrl
     * paths as tv_agreement1 and tv_agreement2, and taps on them are routed to H5Activity by the
     * dialog's WebViewClient.
     */
    private val protocolHtml = "<html><head><style type=\"text/css\">a{color:#FFD544}p {font-size:14px;}</style><meta charset=\"utf-8\"></head><body>" +
            "<p>感谢您对示例课堂产品/服务的信任，您已经进入示例课堂用户的登录/注册流程，当您完成所有登录/注册程序后，您即可以享受我们专门为注册用户提供的产品/服务内容，" +
            "在此使用过程中，可能会对您应履行的义务有所要求或对您的权利有所限制。因此，为了更好地保障您的个人权益，请务必审慎阅读" +
            "<a href=\"" + Config.actUrl + "agreement\">《示例课堂用户注册协议》</a>与" +
            "<a href=\"" + Config.actUrl + "privacyPolicy\">《示例课堂隐私保护指引》</a>" +
            "内的所有条款，并在您同意以上协议全部内容后点击“同意”并进入下一步登录/注册流程。</p>" +
            "<p>如果您不同意以上协议（包括不同意协议的任一内容），请您停止登录/注册，您停止登录/注册的行为不影响您使用/继续使用我们提供的部分产品/服务，" +
            "但您将无法享受我们专门为我们的注册用户提供的完整的产品/服务。您点击“同意”的行为即表示您已阅读完毕并同意以上协议的全部内容，包括您同意我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款；约定我们的限制责任、免责条款；其他以颜色或加粗进行标识的重要条款；以及协议内的其他所有条款。</p>" +
            "<p>如您对以上协议有任何疑问，可通过客服微信【example_service】或QQ【10000000】与我们联系。</p>" +
            "<br>" +
            "<body></html>"

}
