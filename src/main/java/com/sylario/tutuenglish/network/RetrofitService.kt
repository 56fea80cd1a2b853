/*
 * Declares the app's HTTP API for Retrofit. Each method maps one endpoint path, relative to the
 * client's base URL, to an RxJava Observable of the shared Result wrapper around a typed payload.
 * Placeholders in a path are filled from @Path arguments, @Query arguments become query
 * parameters, and @Body objects or maps are serialized by the client's converter. The endpoints
 * cover courses, the study center, practice and level commits, music, payments, redeem codes, the
 * user account and file upload. The five order-creation methods post the same OrderCreateReq to
 * one path and differ only in the response type each one decodes.
 */
package com.sylario.tutuenglish.network

import com.sylario.tutuenglish.data.Result
import com.sylario.tutuenglish.data.course.AdPopups
import com.sylario.tutuenglish.data.course.Advertisement
import com.sylario.tutuenglish.data.course.Bag
import com.sylario.tutuenglish.data.course.Banner
import com.sylario.tutuenglish.data.course.BigCustomsResp
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.data.course.CourseDetail
import com.sylario.tutuenglish.data.course.CourseListTop
import com.sylario.tutuenglish.data.course.CourseListUnitAndPart
import com.sylario.tutuenglish.data.course.HomeCourseListItem
import com.sylario.tutuenglish.data.course.HomeElement
import com.sylario.tutuenglish.data.course.VacationGiftResp
import com.sylario.tutuenglish.data.learn.BookBanner
import com.sylario.tutuenglish.data.learn.LearnUnitPart
import com.sylario.tutuenglish.data.learn.StudyCenterCourse
import com.sylario.tutuenglish.data.mine.ExchangeCodeResp
import com.sylario.tutuenglish.data.mine.FeedBackReq
import com.sylario.tutuenglish.data.mine.InviteUrl
import com.sylario.tutuenglish.data.mine.InviteUser
import com.sylario.tutuenglish.data.mine.LearnRecordListResp
import com.sylario.tutuenglish.data.mine.LearnRecordSummaryResp
import com.sylario.tutuenglish.data.mine.LoginByPwdReq
import com.sylario.tutuenglish.data.mine.PasswordReq
import com.sylario.tutuenglish.data.mine.RechargeRecordReq
import com.sylario.tutuenglish.data.mine.SmsCheckReq
import com.sylario.tutuenglish.data.mine.SmsSendReq
import com.sylario.tutuenglish.data.mine.ThirdLoginReq
import com.sylario.tutuenglish.data.mine.UpdateUserInfoReq
import com.sylario.tutuenglish.data.mine.UserInfo
import com.sylario.tutuenglish.data.mine.UserMarkResp
import com.sylario.tutuenglish.data.mine.VersionResp
import com.sylario.tutuenglish.data.mine.VersionUpdateReq
import com.sylario.tutuenglish.data.pay.Data
import com.sylario.tutuenglish.data.pay.HuaWeiOrderInfo
import com.sylario.tutuenglish.data.pay.MemberAct
import com.sylario.tutuenglish.data.pay.MemberLevel
import com.sylario.tutuenglish.data.pay.OppoOrderInfo
import com.sylario.tutuenglish.data.pay.OrderCreateReq
import com.sylario.tutuenglish.data.pay.PageHelper
import com.sylario.tutuenglish.data.pay.VivoOrderInfo
import com.sylario.tutuenglish.data.pay.WXOrderInfo
import com.sylario.tutuenglish.data.pay.ZhiFuBaoOrderInfo
import com.sylario.tutuenglish.data.practice.BigCustomsCompleteReq
import com.sylario.tutuenglish.data.practice.PracticeComplete
import com.sylario.tutuenglish.data.practice.PracticeCompleteReq
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.data.primarySchool.BookVersionResp
import com.sylario.tutuenglish.view.music.album.Album
import com.sylario.tutuenglish.view.music.song.Song

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitService {
    /**
    获取课程列表数据
     **/
    @GET("home/book/{id}")
    fun getBookCourseList(@Path("id") id: Int): Observable<Result<List<CourseListUnitAndPart>>>

    /**
     * 获取课程详情
     */
    @GET("buyPage/{id}")
    fun getBuyPageDetail(@Path("id") buyPageId: String): Observable<Result<CourseDetail>>

    /**
     * 提交练习
     */
    @POST("game/commit")
    fun commitPractice(@Body request: PracticeCompleteReq): Observable<Result<PracticeComplete>>

    /**
     * 获取教材版本
     */
    @GET("psTextbook/bookVersion")
    fun getBookVersion(): Observable<Result<BookVersionResp>>


    /**
     * 获取小学阶段教材
     */
    @GET("psTextbook/bookList/{versionId}")
    fun getBookList(@Path("versionId") versionId: Int): Observable<Result<BookVersionResp>>

    /**
     * 更新当前学习教材
     */
    @POST("psTextbook/updateLearningBook")
    fun updateLearningBook(@Body req: MutableMap<String, String>): Observable<Result<Any>>

    /**
     * 判断当前用户是否有绑定小学教材
     */
    @GET("psTextbook/checkBinding")
    fun getBindingStatus(): Observable<Result<MutableMap<String,String>>>

    /**
     * 获取学习中心的课程列表
     */
    @GET("studycenter/course")
    fun getStudyCenterCourses(): Observable<Result<StudyCenterCourse>>

    /**
     * 获取具体课程的关卡闯关情况
     */
    @GET("studycenter/units/{id}")
    fun getStudyUnits(@Path("id") id: Int): Observable<Result<LearnUnitPart>>

    //小学教材轮播图
    @GET("studycenter/classBanner/{textbookId}")
    fun getClassBanner(@Path("textbookId") id: Int): Observable<Result<BookBanner>>

    /**
     * 获取学习记录
     */
    @GET("practice/part/studyRec/upInfo")
    fun getLearnRecordSummary(): Observable<Result<LearnRecordSummaryResp>>

    /**
     * 获取学习记录
     */
    @GET("practice/part/studyRec/downList")
    fun getLearnRecordList(
            @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int
    ): Observable<Result<PageHelper<LearnRecordListResp>>>


    /**
     * 提交语音评测结果
     */
    @POST("user/speakingRecs")
    fun uploadSpeakingRecords(@Body req: MutableMap<String, Int>): Observable<Result<Any>>

    /**
     * 获取专辑列表
     */
    @POST("music/album/list")
    fun getAlbumList(): Observable<Result<List<Album>>>


    /**
     * 获取专辑歌曲列表
     */
    @POST("music/album/music")
    fun getAlbumMusic(@Body req: MutableMap<String, String>): Observable<Result<List<Song>>>

    /**
     * 添加音乐收藏
     */
    @POST("music/add/collection")
    fun addMusicCollection(@Body req: MutableMap<String, String>): Observable<Result<Any>>

    /**
     * 移除音乐收藏
     */
    @POST("music/remove/collection")
    fun removeMusicCollection(@Body req: MutableMap<String, String>): Observable<Result<Any>>

    /**
     * 获取登录页配置
     */
    @GET("user/login/page")
    fun getLoginPage(): Observable<Result<MutableMap<String, String>>>

    /**
     * 微信支付
     */
    @POST("order/create")
    fun createWechatOrder(@Body req: OrderCreateReq): Observable<Result<WXOrderInfo>>


    /**
     * 支付宝支付
     */
    @POST("order/create")
    fun createAlipayOrder(@Body req: OrderCreateReq): Observable<Result<ZhiFuBaoOrderInfo>>

    /**
     * vivo支付
     */
    @POST("order/create")
    fun createVivoOrder(@Body req: OrderCreateReq): Observable<Result<VivoOrderInfo>>

    /**
     * OPPO支付
     */
    @POST("order/create")
    fun createOppoOrder(@Body req: OrderCreateReq): Observable<Result<OppoOrderInfo>>

    /**
     * 华为支付
     */
    @POST("order/create")
    fun createHuaweiOrder(@Body req: OrderCreateReq): Observable<Result<HuaWeiOrderInfo>>


    /**
     * 获取支持购买的会员类型
     */
    @GET("user/level/list")
    fun getMemberLevels(): Observable<Result<List<MemberLevel>>>

    /**
     * 获取vip相关活动信息
     */
    @GET("activity/list")
    fun getMemberActivities(): Observable<Result<List<MemberAct>>>

    /**
     * 获取课程系列数据
     */
    @GET("home/series")
    fun getCourseSeries(@Query("type") type: Int, @Query("id") id: String):
            Observable<Result<CourseListTop>>

    /**
     * 获取推荐课程列表
     */
    @GET("home/jumpUrl")
    fun getHomeCourseList(): Observable<Result<List<HomeCourseListItem>>>

    /**
     * 获取首页快捷导航
     */
    @GET("home/quickNav")
    fun getQuickNav(): Observable<Result<List<Bag>>>

    /**
     * 获取首页轮播图
     */
    @GET("home/banner")
    fun getHomeBanner(): Observable<Result<Banner>>

    /**
     * 获取用户信息
     */
    @GET("user/info")
    fun getUserInfo(): Observable<Result<UserInfo>>

    /*
    用户反馈
     */
    @POST("user/feedBack")
    fun submitFeedback(@Body request: FeedBackReq): Observable<Result<String>>

    /*
    获取用户tips
     */
    @GET("user/tips")
    fun getUserTips(): Observable<Result<List<String>>>

    /**
     *  获取用户组件
     */
    @GET("home/contentList")
    fun getHomeContentList(): Observable<Result<HomeElement>>

    /**
     * 获取金币总数
     */
    @GET("coin/count")
    fun getCoinCount(): Observable<Result<Float>>

    /**
     * 获取用户金币汇总
     */
    @GET("coin/summary")
    fun getCoinSummary(): Observable<Result<String>>

    /**
     * 获取充值记录
     */
    @POST("order/list")
    fun getRechargeRecords(@Body request: RechargeRecordReq): Observable<Result<PageHelper<Data>>>

    /**
     * 获取大关卡配置
     */
    @GET("level/{partId}")
    fun getBigCustoms(@Path("partId") id:String):Observable<Result<BigCustomsResp>>

    /**
     * 提交大关卡数据
     */
    @POST("level/commit")
    fun commitBigCustoms(@Body req: BigCustomsCompleteReq):Observable<Result<MutableMap<String, String>>>

    /**
     * 上传大关卡游戏状态
     */
    @POST("game/savePartStatus")
    fun savePartStatus(@Body request: MutableMap<String, String>): Observable<Result<Any>>

    /**
     * 获取游戏题目数据
     */
    @GET("game/mess/{id}")
    fun getGameMessages(@Path("id") partId: String): Observable<Result<List<Subject>>>

    /**
     * 加载闯关游戏题目
     */
    @GET("level/loadGame/{partId}/{levelId}")
    fun loadGame(@Path("partId") partId: String,@Path("levelId") levelId: String): Observable<Result<List<Subject>>>

    /**
     * 大关通关奖励
     */
    @POST("level/report/{partId}")
    fun reportLevel(@Path("partId") partId: String):Observable<Result<PracticeComplete>>


    //上报本次启动的设备类型
    @POST("user/deviceType")
    fun reportDeviceType(@Body request: MutableMap<String, String>): Observable<Result<String>>

    //微信是否已关联
    @GET("wechat/isCombined")
    fun isWechatCombined():Observable<Result<Int>>

    /**
     * 获取体验配置
     */
    @GET("home/expeSetting")
    fun getExperimentSettings():Observable<Result<MutableMap<String, String>>>

    /**
     * 获取课程包内的课程信息
     */
    @GET("buyPage/pkg/{pkgId}")
    fun getPackageCourseList(@Path("pkgId") pkgId: String):Observable<Result<List<Course>>>

    /**
     * 获取内容页的课程信息
     */
    @GET("buyPage/pkgCont/{buyPageId}")
    fun getPackageCourses(@Path("buyPageId") buyPageId: String):Observable<Result<List<Course>>>

    /**
     * 兑换vip
     */
    @POST("redeemCode/redeemVip")
    fun redeemVip(@Body request: MutableMap<String, String>):Observable<Result<Any>>

    /**
     * 兑换单课程
     */
    @POST("redeemCode/redeemCourse")
    fun redeemCourse(@Body request: MutableMap<String, String>):Observable<Result<Course>>

    /**
     * 兑换包课程
     */
    @POST("redeemCode/redeemPkgCourse")
    fun redeemPackageCourse(@Body request: MutableMap<String, String>):Observable<Result<Any>>

    /**
     * 兑换用户等级标签
     */
    @POST("redeemCode/redeemUserTag")
    fun redeemUserTag(@Body request: MutableMap<String, String>):Observable<Result<Any>>
    /**
     * 兑换码验证接口
     */
    @GET("redeemCode/verify/{code}")
    fun verifyRedeemCode(@Path("code") code:String):Observable<Result<ExchangeCodeResp>>

    /**
     * 获取课程包内容确认信息
     */
    @GET("buyPage/pkgContConfirm/{buyPage}/{buyPageContId}")
    fun getPackageContentConfirm(@Path("buyPage") buyPage:String,@Path("buyPageContId") buyPageContId:String):Observable<Result<CourseDetail>>

    /**
     * 获取课程包确认信息
     */
    @GET("buyPage/pkgConfirm/{buyPageId}/{pkgId}")
    fun confirmPackage(@Path("buyPageId") buyPageId:String,@Path("pkgId") pkgId:String):Observable<Result<CourseDetail>>

    /**
     * 免费领取课程
     */
    @POST("buyPage/free/{pkgId}")
    fun getFreeCourse(@Path("pkgId") pkgId:String):Observable<Result<Any>>

    /**
     * 用户标签
     */
    @GET("user/tags")
    fun getUserTags():Observable<Result<UserMarkResp>>
    
    /**************************************暑期大礼包活动**************************************/

    /**
     * 获取暑期大礼包
     */
    @GET("course/summerSpree")
    fun getSummerSpreeGift():Observable<Result<VacationGiftResp>>

    /**
     * 领取暑期大礼包
     */
    @POST("course/summerSpree/receive")
    fun receiveSummerSpree(@Body request: MutableMap<String,String>):Observable<Result<Any>>

    /**
     * 暑期大礼包解锁兑换码
     */
    @POST("course/summerSpree/unlock")
    fun unlockSummerSpree(@Body request: MutableMap<String,String>):Observable<Result<Any>>

    /**
     * 广告列表
     */
    @GET("adPopups/check")
    fun getAdPopups():Observable<Result<List<AdPopups>>>

    /**
     * 广告位点击
     */
    @GET("adPopups/mark/{adId}")
    fun markAdPopup(@Path("adId") adId:Int):Observable<Result<String>>

    /**
     * 第三方登录接口
     */
    @POST("user/third/login")
    fun loginByThirdParty(@Body request: ThirdLoginReq): Observable<Result<UserInfo>>

    /**
     * 分享打卡
     */
    @POST("share/punchCard")
    fun punchCard(@Body request: MutableMap<String, String>):Observable<Result<Any>>

    /**
     * 获取推荐好友列表
     */
    @GET("user/invite/list")
    fun getInviteUsers():Observable<Result<List<InviteUser>>>

    /**************************************用户信息中心**************************************/

    /**
     * 更新用户信息
     */
    @POST("user/update")
    fun updateUserInfo(@Body request: UpdateUserInfoReq): Observable<Result<UserInfo>>

    /**
     * 注销账号
     */
    @POST("user/cancellation")
    fun cancelAccount():Observable<Result<Int>>

    /**
     * 获取推荐好友参数
     */
    @GET("user/invite")
    fun getInviteUrl():Observable<Result<InviteUrl>>

    /**
     * 文件上传
     */
    @Multipart
    @POST("file/upload")
    fun uploadFile(@Part photo: List<MultipartBody.Part>): Observable<Result<String>>

    /**
     * 版本更新
     */
    @POST("app/update")
    fun checkAppUpdate(@Body request: VersionUpdateReq): Observable<Result<VersionResp>>

    /**
     * 用户使用课程
     */
    @POST("user/course/list")
    fun getUserCourses():Observable<Result<List<Course>>>

    /**
     * 获取存储上传信息
     */
    @GET("storage/up")
    fun getUploadUrl():Observable<Result<String>>

    /**
     * 发送信息验证码
     */
    @POST("sms/send")
    fun sendSmsCode(@Body request: SmsSendReq):Observable<Result<String>>

    /**
     * 验证信息验证码
     */
    @POST("sms/check")
    fun checkSmsCode(@Body request: SmsCheckReq):Observable<Result<UserInfo>>

    /**
     * 获取广告
     */
    @GET("advertisement/pull")
    fun getAdvertisements(@Query("positionType") positionType:String):Observable<Result<List<Advertisement>>>

   /**
    * 手机号密码登录接口
    */
   @POST("user/login/password")
   fun loginByPassword(@Body request: LoginByPwdReq):Observable<Result<UserInfo>>

   /**
    * 更新密码
    */
   @POST("user/password/update")
   fun updatePassword(@Body request: PasswordReq):Observable<Result<String>>

   /**
    * 设置密码
    */
   @POST("user/password/set")
   fun setPassword(@Body request: PasswordReq):Observable<Result<String>>

}
