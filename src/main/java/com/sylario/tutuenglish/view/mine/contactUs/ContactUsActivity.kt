/*
 * Shows the contact page, which has a bundled QR code, a copyable ID and a feedback entry. An
 * Intent extra "type" of 2 turns the page into the course-consultation variant, with the feedback
 * entry hidden. Saving decodes the QR image and reports success or failure in a toast. Copying
 * puts a fixed ID on the clipboard and then shows a dialog that can open the weixin: scheme; that
 * dialog is built on the first tap and reused after it.
 */
package com.sylario.tutuenglish.view.mine.contactUs

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.sylario.common_library.utils.BitmapUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.util.SystemUtil
import com.sylario.tutuenglish.view.mine.feedback.FeedBackActivity
import com.githang.statusbar.StatusBarCompat
import com.melririx.dialog_factory.DialogFactory

import kotlinx.android.synthetic.main.activity_contact_us.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 *
 * 联系我们 页面
 *
 */
class ContactUsActivity : BaseActivity<IBaseView, ContactUsPresenter>(), IBaseView {
    override fun getLayoutId(): Int {
        return R.layout.activity_contact_us
    }

    private var presenter = ContactUsPresenter()

    override fun getPresenter(): ContactUsPresenter {
        return presenter
    }

    /**
     * Stays null until the first copy tap, which builds the dialog; later taps only show the
     * existing one.
     */
    private var dialogFactory: DialogFactory? = null
    override fun initListeners() {
        // If the extra is missing it defaults to 1, which keeps the title and feedback entry from
        // the layout.
        val type = intent.getIntExtra("type",1)
        if (type == 2) {
            title_bar.centerTv.text = "购课咨询"
            feedback.visibility  = View.GONE
        }
    }

    override fun initData() {
        title_bar.leftTv.onClick {
            finish()
        }
        tv_save.onClick {
            // Decodes a new bitmap from the resource on every tap before handing it to
            // BitmapUtils.
            val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.qrcode)

            if (BitmapUtils.saveImage(activityContext, bitmap)) {
                ToastUtils.showShort("保存成功")
            } else {
                ToastUtils.showShort("保存失败")
            }

        }
        tv_copy.onClick {
            SystemUtil.copyToClipboard(activityContext,"example_wx_id")
            if (dialogFactory == null) {

                val contentView = LayoutInflater.from(activityContext)
                    .inflate(R.layout.layout_dialog_copy_wx, null)
                val cancelTv = contentView.findViewById<View>(R.id.rtv_cancel)
                cancelTv.onClick {
                    // The non-null assertion holds because the dialog is assigned before show(),
                    // and this button can only be tapped while it is shown.
                    dialogFactory!!.dismiss()
                }
                val openTv = contentView.findViewById<View>(R.id.rtv_open)
                openTv.onClick {
                    Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse("weixin://")
                        // If no installed app handles weixin:, the exception is swallowed and the
                        // dialog still closes.
                        try {
                            activityContext.startActivity(this)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                    dialogFactory!!.dismiss()
                }

                dialogFactory = DialogFactory.Builder(activityContext).apply {
                    this.setView(contentView)
                    this.setSize(270,120)
                }.build()
                dialogFactory!!.show()
            } else {
                dialogFactory!!.show()
            }
        }




        feedback.onClick {
            startActivity<FeedBackActivity>()
        }
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
    }

}
