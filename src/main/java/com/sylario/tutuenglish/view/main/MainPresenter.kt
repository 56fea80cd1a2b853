/*
 * Presenter for the main screen, issuing each request through the inherited httpRequest. Results
 * go to the attached view, to caller callbacks, or into SPUtils preferences such as the bound
 * book, user tags and user info. The methods are independent of each other, except that
 * getWeChatBindState chains the WeChat check after it saves the user info.
 */
package com.sylario.tutuenglish.view.main

import com.blankj.utilcode.util.AppUtils
import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.MyUtils
import com.sylario.tutuenglish.data.mine.VersionUpdateReq
import com.sylario.tutuenglish.util.SystemUtil
import com.sylario.tutuenglish.util.app.SPUtils

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter {

    /**
     * 获取左侧课程列表
     */
    override fun getLeftCourseList(callback: (() -> Unit)?) {
        httpRequest(service.getStudyCenterCourses(), {
            view?.showLeftCourse(it)
            // The callback runs only after the view has received the course list.
            callback?.invoke()
        })
    }

    override fun getAdMark(id: Int, success: (() -> Unit)?) {
        httpRequest(service.markAdPopup(id), {
            success?.invoke()
        })
    }

    /**
     * 获取绑定的书籍
     */
    fun checkBindPrimarySchoolBook() {
        httpRequest(service.getBindingStatus(), {
            SPUtils.setBookBindId(it.getValue("learningBookId").toInt())
            SPUtils.setBookBindName(it.getValue("learningBookName"))
        })
    }

    fun checkVersion(req: VersionUpdateReq) {
        httpRequest(service.checkAppUpdate(req), {
            view?.showVersion(it)
        }, {})
    }

    fun getAdPopups() {
        httpRequest(service.getAdPopups(), {
            view?.showAdPopups(it)
        })
    }

    /**
     * 上报设备型号
     */
    fun getDeviceType() {
        val deviceType: MutableMap<String, String> = mutableMapOf()
        // For example, brand X, model Y and release 10 give "X-Y-10", because the three parts are
        // joined by hyphens.
        deviceType["deviceType"] = SystemUtil.getBrand() + "-" + SystemUtil.getModel() + "-" + SystemUtil.getVersionRelease()
        deviceType["version"] = AppUtils.getAppVersionName()
        deviceType["channelKey"] = MyUtils.getChannel()

        // The success lambda is empty, so the report's response is ignored.
        httpRequest(service.reportDeviceType(deviceType), {})
    }

    fun getExpTxt(callback: (String) -> Unit) {
        httpRequest(service.getExperimentSettings(), {
            // A missing title becomes an empty string, so the callback gets a String even when the
            // key is absent.
            callback(it["title"] ?: "")
        })
    }

    fun getTips(onSuccess: (List<String>) -> Unit) {
        httpRequest(service.getUserTips(), {
            onSuccess.invoke(it)
        }, {})
    }

    fun getUserMark() {
        httpRequest(service.getUserTags(), {
            SPUtils.setShowFlag(it.isIshow)
            SPUtils.setPromotion(it.isPromotion)
            SPUtils.setTeaching(it.isTeaching)
            SPUtils.setSchoolAreaId(it.schoolAreaId)
            SPUtils.setPromotionType(it.promotionType)
        })
    }

    fun getWeChatBindState() {
        httpRequest(service.getUserInfo(), {
            SPUtils.setUserInfo(it)
            // The WeChat check starts only after the user info is saved, so the two requests run
            // in sequence; the inner it is the binding flag.
            httpRequest(service.isWechatCombined(), {
                view?.showWeChatBindState(it)
            })
        })
    }
}
