/*
 * Shows the user's profile screen and lets them change avatar, nickname, sex and birthday, or move
 * on to the phone-binding and password screens. The rows are filled from SPUtils.getUserInfo() in
 * initListeners. That method runs again from onRestart and after every successful update, so the
 * rows follow the stored info. Each edit builds an UpdateUserInfoReq with a single field set and
 * passes it to the presenter; the result comes back through onUpdateUserInfoSuccess,
 * onUploadSuccess or onUploadFailed. An avatar change goes from the permission request to
 * PictureSelector, then onActivityResult, uploadHead and onUploadSuccess, which sends a second
 * update carrying the returned icon value.
 */
package com.sylario.tutuenglish.view.mine.personalData

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.common_library.utils.PermissionUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.UpdateUserInfoReq
import com.sylario.tutuenglish.listener.OnClickListener
import com.sylario.tutuenglish.util.DateUtils
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.PhotoBitmapUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.mine.password.PasswordActivity
import com.sylario.tutuenglish.view.mine.setPhone.SetPhoneActivity
import com.sylario.tutuenglish.widgets.popup.SelectSexBottomPopup
import com.githang.statusbar.StatusBarCompat
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import com.melririx.dialog_factory.DialogFactory

import java.io.File

import kotlinx.android.synthetic.main.activity_personal_data.*

import org.feezu.liuli.timeselector.TimeSelector
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * The activity is its own PersonalDataContract.View, and BaseActivity reaches the presenter only
 * through getPresenter.
 */
class PersonalDataActivity : BaseActivity<PersonalDataContract.View, PersonalDataPresenter>(), PersonalDataContract.View {

    private lateinit var mCameraFile: File
    /**
     * A new dialog is assigned on each showPhotoDialog call; as a lateinit it is read only by the
     * listeners installed in that method.
     */
    private lateinit var photoDialog: Dialog
    // 图片选择器列表
    private lateinit var selectList: List<LocalMedia>
    // 选择生日
    private var timeSelector: TimeSelector? = null
    // 选择性别
    private var sexPopup: SelectSexBottomPopup? = null
    // 昵称
    private var dialogFactory: DialogFactory? = null

    /**
     * Created once with the activity and returned by getPresenter, so every update and upload on
     * this screen goes through this one instance.
     */
    private var presenter = PersonalDataPresenter()

    // The served picker (2.7) shows its pictures through an engine its caller gives it, and refuses to open without one
    private val imageEngine = object : ImageEngine {
        // Every engine method ends here: Glide loads the url straight into the view with no
        // placeholder or transform. The long-image view and the completion callback of the second
        // overload are ignored.
        override fun loadImage(context: Context, url: String, imageView: ImageView) { Glide.with(context).load(url).into(imageView) }
        override fun loadImage(context: Context, url: String, imageView: ImageView, longImageView: SubsamplingScaleImageView?,
                               callback: OnImageCompleteCallback?) = loadImage(context, url, imageView)
        override fun loadFolderImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)
        override fun loadGridImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)
    }

    override fun getPresenter(): PersonalDataPresenter {
        return presenter
    }

    override fun getLayoutId(): Int = R.layout.activity_personal_data

    override fun initView() {
        // The cast throws if mContext is not an Activity.
        StatusBarCompat.setStatusBarColor(mContext as Activity, Color.WHITE)
    }

    /**
     * Wires the row clicks; each row first logs a "My_MyData_List_Click" event whose type names
     * the row, then acts.
     */
    override fun initData() {
        tb.leftTv.onClick {
            finish()
        }

        // 头像
        si_head.onClick {
            CommonUtils.recordEventWithData(mContext, "My_MyData_List_Click", mapOf("type" to "设置头像"))
            showPhotoDialog()
        }
        // 昵称
        si_nickname.onClick {
            CommonUtils.recordEventWithData(mContext, "My_MyData_List_Click", mapOf("type" to "设置昵称"))
            showNicknameDialog()
        }
        // 手机号
        si_phone_number.onClick {
            CommonUtils.recordEventWithData(mContext, "My_MyData_List_Click", mapOf("type" to "设置手机号"))
            startActivity<SetPhoneActivity>("isShowSkip" to true)
        }
        // 性别
        si_sex.onClick {
            CommonUtils.recordEventWithData(mContext, "My_MyData_List_Click", mapOf("type" to "设置性别"))
            showSexPopup()
        }
        si_birthday.onClick {
            CommonUtils.recordEventWithData(mContext, "My_MyData_List_Click", mapOf("type" to "设置生日"))
            showBirthdaySelector()
        }
        // 修改密码
        si_update_pwd.onClick {
            CommonUtils.recordEventWithData(mContext, "My_MyData_List_Click", mapOf("type" to "修改密码"))
            // User info is read at click time, so a phone bound after the screen opened counts;
            // with an empty mobile only a toast is shown and PasswordActivity is not started.
            val userInfo = SPUtils.getUserInfo()
            if (TextUtils.isEmpty(userInfo.mobile)) {
                ToastUtils.showShort("请先绑定手机号")
            } else {
                // The title passed on is the row's current left label, which initListeners picks
                // from hasSetPassword.
                startActivity<PasswordActivity>("title" to si_update_pwd.leftText.text.toString().trim().toString())
            }
        }
    }

    /**
     * Despite its name, this fills every row from stored user info. Each branch sets the text, the
     * colour and the left drawable, so a repeated call fully replaces what an earlier call drew.
     */
    override fun initListeners() {
        CommonUtils.recordEvent(mContext, "My_MyData_Page_View")
        val userInfo = SPUtils.getUserInfo()
        // 修改密码 还是设置密码
        if (userInfo.hasSetPassword) {
            si_update_pwd.setLeftText("设置密码")
        } else {
            si_update_pwd.setLeftText("修改密码")
        }
        // 头像
        Glide
                .with(mContext)
                .load(userInfo.icon)
                .error(R.mipmap.ic_launcher_round)
                .circleCrop()
                .into(si_head.rightImage)
        // 昵称
        si_nickname.setRightText(userInfo.nickName)
        // 手机号
        val mobile = userInfo.mobile
        // An empty mobile marks the row as unbound: red text plus a red oval drawn left of the
        // text, bounded to 6dp on each side.
        if (TextUtils.isEmpty(mobile)) {
            si_phone_number.setRightText("未绑定")
            si_phone_number.rightText.setTextColor(ContextCompat.getColor(this@PersonalDataActivity, R.color.colorAccentRed))
            val drawable = ContextCompat.getDrawable(mContext, R.drawable.shape_red_oval)
            if (drawable != null) {
                drawable.setBounds(0, 0, DisplayUtils.dpToPx(mContext, 6f), DisplayUtils.dpToPx(mContext, 6f))
                si_phone_number.rightText.setCompoundDrawables(drawable, null, null, null)
            }
        } else {
            si_phone_number.setRightText(mobile)
            si_phone_number.rightText.setTextColor(ContextCompat.getColor(this@PersonalDataActivity, R.color.textColorSubTitle))
            // Clearing the compound drawables removes a dot left by an earlier unbound state when
            // this runs again after binding.
            si_phone_number.rightText.setCompoundDrawables(null, null, null, null)
        }
        // 吐吐号
        si_tutu_number.setRightText(userInfo.tutuNumber.toInt().toString())
        // 性别
        if (userInfo.sex == null) {
            si_sex.setRightText("未设置")
            si_sex.rightText.setTextColor(ContextCompat.getColor(this@PersonalDataActivity, R.color.colorAccentRed))
            val drawable = ContextCompat.getDrawable(mContext, R.drawable.shape_red_oval)
            if (drawable != null) {
                drawable.setBounds(0, 0, DisplayUtils.dpToPx(mContext, 6f), DisplayUtils.dpToPx(mContext, 6f))
                si_sex.rightText.setCompoundDrawables(drawable, null, null, null)
            }
        } else {
            // Sex 1 maps to the first label; any other non-null value, such as 0 or 2, gets the
            // second.
            val content = when(userInfo.sex) {
                1 -> "小鲜肉"
                else -> "小仙女"
            }

            si_sex.setRightText(content)
            si_sex.rightText.setTextColor(ContextCompat.getColor(this@PersonalDataActivity, R.color.textColorSubTitle))
            si_sex.rightText.setCompoundDrawables(null, null, null, null)
        }
        // 生日
        val birthday = userInfo.birthday
        // ObjectUtils.isEmpty treats a null or empty birthday as unset.
        if (ObjectUtils.isEmpty(birthday)) {
            si_birthday.setRightText("未设置")
            si_birthday.rightText.setTextColor(ContextCompat.getColor(this@PersonalDataActivity, R.color.colorAccentRed))
            val drawable = ContextCompat.getDrawable(mContext, R.drawable.shape_red_oval)
            if (drawable != null) {
                drawable.setBounds(0, 0, DisplayUtils.dpToPx(mContext, 6f), DisplayUtils.dpToPx(mContext, 6f))
                si_birthday.rightText.setCompoundDrawables(drawable, null, null, null)
            }
        } else {
            // Only the date part is shown, as yyyy-MM-dd.
            var time = DateUtils.formatTimestamp(birthday, "yyyy-MM-dd")
            si_birthday.setRightText(time)
            si_birthday.rightText.setTextColor(ContextCompat.getColor(this@PersonalDataActivity, R.color.textColorSubTitle))
            si_birthday.rightText.setCompoundDrawables(null, null, null, null)
        }
    }

    /**
     * The selector is built once on first use and reused. It offers dates from 2000-01-01 00:00:00
     * up to the current date-time in year-month-day mode. The picked text gets ":00" appended
     * before it is sent as birthday.
     */
    private fun showBirthdaySelector() {
        if (timeSelector == null) {
            timeSelector = TimeSelector(this@PersonalDataActivity, TimeSelector.ResultHandler {
                val req = UpdateUserInfoReq()
                req.birthday = "$it:00"
                getPresenter().updateUserInfo(req)
                MyUtils.showLoadingDialog(mContext)
            }, "2000-01-01 00:00:00", DateUtils.getCurrentDateTime());
            timeSelector!!.setMode(TimeSelector.MODE.YMD)
        }
        timeSelector!!.show()

    }

    // 选择性别
    private fun showSexPopup() {
        // The popup is built once and reused. The chosen item's string is converted with toInt,
        // which throws NumberFormatException if it is not numeric, and the result is sent as sex.
        if (sexPopup == null) {
            sexPopup = SelectSexBottomPopup(mContext)
            sexPopup!!.setClickListener(object : OnClickListener<String> {
                override fun onItemClick(view: View, data: String, position: Int) {
                    val req = UpdateUserInfoReq()
                    req.sex = data.toInt()
                    MyUtils.showLoadingDialog(mContext)
                    getPresenter().updateUserInfo(req)
                }
            })
        }
        sexPopup!!.showPopupWindow()
    }

    // 上传头像 弹窗
    private fun showPhotoDialog() {
        photoDialog = Dialog(mContext, R.style.BottomDialog)
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_bottom, null)
        photoDialog.setContentView(inflate)
        inflate.findViewById<Button>(R.id.bottom_btn_1).text = "拍照上传"
        inflate.findViewById<Button>(R.id.bottom_btn_2).text = "从相册中选择"
        // 取消
        inflate.findViewById<View>(R.id.bottom_cancel).onClick {
            photoDialog.dismiss()
            photoDialog.cancel()
        }
        // 拍照
        inflate.findViewById<View>(R.id.bottom_btn_1).onClick {
            photoDialog.dismiss()
            photoDialog.cancel()
            requestCameraPermission()
        }
        // 从相册选择
        inflate.findViewById<View>(R.id.bottom_btn_2).onClick {
            photoDialog.dismiss()
            photoDialog.cancel()
            requestStoragePermission()
        }
        // The inflated view gets its layout params from setContentView. They are cast to
        // MarginLayoutParams and widened to the full screen width so the sheet spans the bottom
        // edge.
        val layoutParams = inflate.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels
        inflate.layoutParams = layoutParams
        photoDialog.window!!.setGravity(Gravity.BOTTOM)
        photoDialog.window!!.setWindowAnimations(R.style.BottomDialog_Animation)
        photoDialog.show()
    }

    // 修改昵称弹窗
    private fun showNicknameDialog() {
        // The dialog is built once and later only shown again, so the EditText keeps whatever text
        // was typed last time.
        if (dialogFactory == null) {
            val inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_input_nickname, null)
            val etNickname = inflate.findViewById<EditText>(R.id.et_nickname)
            val tvCancel = inflate.findViewById<TextView>(R.id.tv_cancel)
            tvCancel.onClick {
                dialogFactory!!.dismiss()
            }
            val tvSure = inflate.findViewById<TextView>(R.id.tv_sure)
            tvSure.onClick {
                val nickName = etNickname.text.toString()
                // Blank or whitespace-only input is rejected with a toast and the dialog stays
                // open; otherwise the trimmed text is sent as realName.
                if (StringUtils.isEmpty(nickName.trim())) {
                    ToastUtils.showShort("请输入你想要的昵称")
                } else {
                    dialogFactory!!.dismiss()
                    val req = UpdateUserInfoReq()
                    req.realName = nickName.trim()
                    MyUtils.showLoadingDialog(mContext)
                    getPresenter().updateUserInfo(req)
                }
            }
            val builder = DialogFactory.Builder(mContext)
            builder.setView(inflate)
            builder.setSize(270, 105)
            dialogFactory = builder.build()
            dialogFactory!!.show()
        } else {
            dialogFactory!!.show()
        }
    }



    /**
     * Only RESULT_OK results are handled, and super runs afterwards for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 188 is the request code both picker configurations pass to forResult(188), so gallery
                // and camera-picker results both arrive here.
                188 -> {
                    MyUtils.showLoadingDialog(mContext)
                    // The list is kept in selectList because onUploadSuccess later shows
                    // selectList[0].path as the new avatar.
                    selectList = PictureSelector.obtainMultipleResult(data)
                    // Only the first item is used; with selectionMode(1) the gallery returns one.
                    // Its compressPath is decoded to a bitmap and recompressed by PhotoBitmapUtils
                    // before upload.
                    getPresenter().uploadHead(PhotoBitmapUtils.compressImage(BitmapFactory.decodeFile(selectList[0].compressPath)))
                }
                3 -> {
                    getPresenter().uploadHead(mCameraFile)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@PersonalDataActivity)
    }

    /**
     * Returning from SetPhoneActivity or PasswordActivity goes through onRestart, so the rows are
     * redrawn from the stored info.
     */
    override fun onRestart() {
        super.onRestart()
        initListeners()
    }

    // 申请摄像头权限
    @AfterPermissionGranted(8002)
    fun requestCameraPermission() {
        // The method is public and takes no arguments so EasyPermissions can call it again after a
        // grant; 8002 must match the annotation. On grant the camera is opened with square 1:1
        // crop, png output and compression, and the result comes back under 188. A denial does
        // nothing here.
        PermissionUtils.requestPermission(mContext,
                Manifest.permission.CAMERA,
                8002,
                "为了上传照片，我们需要访问您的相机，请点击下方的“允许”以授权访问。",
                "您拒绝了相机权限，无法拍照上传",
                object : PermissionUtils.PermissionRequestCallBack {
                    override fun onDenied() {

                    }

                    override fun onGranted() {
                        val model = PictureSelector.create(mContext as Activity)
                                .openCamera(PictureMimeType.ofImage())
                        model.imageEngine(imageEngine)
                        model.enableCrop(true)
                        model.imageFormat(".png")
                        model.withAspectRatio(1, 1)
                        model.compress(true)
                        model.cropCompressQuality(60)
                        model.minimumCompressSize(500)
                        model.forResult(188)
                    }
                })
    }

    // 申请相册权限
    @AfterPermissionGranted(8003)
    fun requestStoragePermission() {
        // Same flow as the camera request under code 8003, but it opens the gallery for a single
        // image with preview, a camera entry and a circular dimmed crop overlay.
        PermissionUtils.requestPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                8003,
                "为了上传照片，我们需要访问您的相册，请点击下方的“允许”以授权访问。",
                "您拒绝了相册权限，无法上传照片",
                object : PermissionUtils.PermissionRequestCallBack {
                    override fun onDenied() {

                    }

                    override fun onGranted() {
                        val model = PictureSelector.create(mContext as Activity)
                                .openGallery(PictureMimeType.ofImage())
                        model.imageEngine(imageEngine)
                        model.selectionMode(1)
                        model.previewImage(true)
                        model.isCamera(true)
                        model.enableCrop(true)
                        model.imageFormat(".png")
                        model.withAspectRatio(1, 1)
                        model.circleDimmedLayer(true)
                        model.compress(true)
                        model.cropCompressQuality(60)
                        model.minimumCompressSize(500)
                        model.forResult(188)
                    }
                })
    }

    /**
     * Closes the loading dialog and redraws the rows from stored info; a row changes only if the
     * stored info now differs.
     */
    override fun onUpdateUserInfoSuccess() {
        logMessage("更新成功")
        MyUtils.dismissLoadingDialog()
        initListeners()
    }

    /**
     * The local file from selectList[0] is shown at once as the avatar. The uploaded value in data
     * is then sent as icon in a second update, whose success redraws the rows again.
     */
    override fun onUploadSuccess(data: String) {
        Glide
                .with(mContext)
                .load(selectList[0].path)
                .placeholder(R.mipmap.ic_launcher_round)
                .circleCrop()
                .error(R.mipmap.ic_launcher_round)
                .into(si_head.rightImage)

        // The loading dialog is closed before that second update, so the update runs without one;
        // onUpdateUserInfoSuccess also calls dismiss.
        MyUtils.dismissLoadingDialog()

        val req = UpdateUserInfoReq()
        req.icon = data
        getPresenter().updateUserInfo(req)
    }

    /**
     * Closes the loading dialog and shows the presenter's message as a toast.
     */
    override fun onUploadFailed(msg: String) {
        MyUtils.dismissLoadingDialog()
        ToastUtils.showShort(msg)
    }
}
