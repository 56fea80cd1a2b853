/*
 * Drives the "my" screen and its redeem-code flows on top of BasePresenter's httpRequest and
 * service. It loads the coin count and the user profile into the view. getExchangeCourse checks a
 * code, then caches the returned book lists and the isNew flag. findCourse reads that cache to
 * pick a course from the user's age, years of study and level, so it must run only after a
 * successful check. The bind methods build form parameters and, when a questionnaire is given,
 * save the birthday before sending the redeem request.
 */
package com.sylario.tutuenglish.view.mine.my

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.MyUtils
import com.sylario.tutuenglish.data.Result
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.data.mine.BeginBook
import com.sylario.tutuenglish.data.mine.ExchangeCodeResp
import com.sylario.tutuenglish.data.mine.ExchangeCourse
import com.sylario.tutuenglish.data.mine.ExchangeQuestion
import com.sylario.tutuenglish.data.mine.UpdateUserInfoReq
import com.sylario.tutuenglish.data.mine.UserLevel
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.google.gson.Gson
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class MyPresenter : BasePresenter<MyContract.View>() {

    //按年龄段对应的课程 id
    private val freeCourseIds: List<Long> = listOf(104, 88, 87, 103)
    /**
     * Used instead of freeCourseIds when isNew is true. findCourse always produces an index from 0
     * to 3 into one of these two lists.
     */
    private val newUserCourseIds: List<Long> = listOf(159, 162, 88, 102)

    /**
     * Assigned only by getExchangeCourse, and only when the response carries bindingBooks. Reading
     * it before then throws UninitializedPropertyAccessException, as does beginsCourseList.
     */
    lateinit var exchangeCourseList: List<ExchangeCourse>
    lateinit var beginsCourseList: List<BeginBook>
    /**
     * Selects both the age bands and the id list that findCourse uses. Every verified code
     * response overwrites it.
     */
    var isNew = false

    /**
     * Saves the returned profile through SPUtils before calling onSuccess, so the local copy
     * matches the server before any chained redeem request starts.
     */
    private fun updateUserInfo(req: UpdateUserInfoReq, onSuccess: () -> Unit, onError: (Result<Any>) -> Unit) {
        httpRequest(service.updateUserInfo(req), {
            SPUtils.setUserInfo(it!!)
            onSuccess()
        }, { re -> onError(re as Result<Any>) })
    }

    fun getGold() {
        httpRequest(service.getCoinCount(), {
            // The coin count from the server is converted to Int and shown through
            // showUnreadCount.
            view?.showUnreadCount(it!!.toInt())
        })
    }


    fun getUserInfo() {
        httpRequest(service.getUserInfo(), { userInfo ->

            view?.showUserInfo(userInfo!!)

        })
    }

    //兑换课程
    fun bindExchangeCourse(
        code: String,
        question: ExchangeQuestion?,
        exchangeCourse: ExchangeCourse,
        onSuccess: (Course) -> Unit,
        onError: (String?) -> Unit
    ) {

        val simpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd")

        val params = hashMapOf<String, String>()
        params["code"] = code
        params["redeemBookId"] = exchangeCourse.id.toString()
        // beginDate is used as epoch milliseconds and sent as a yyyy-MM-dd date.
        params["courseBeginDate"] = simpleDateFormat.format(Date(exchangeCourse.beginDate))
        params["channelKey"] = MyUtils.getChannel()
        question?.let {
            // Turns the years of study into an estimated start date: 1 gives 183 days ago, 2 gives
            // 365 days ago and 3 gives 730 days ago; any other value gives today. For 2 the code
            // subtracts 365*86,400,000 = 31,536,000,000 ms. The trailing L makes the final product
            // a Long.
            val duration = when (it.learnYear) {
                1 -> simpleDateFormat.format(Date(System.currentTimeMillis() - 183 * 24 * 60 * 60 * 1000L))
                2 -> simpleDateFormat.format(Date(System.currentTimeMillis() - 365 * 24 * 60 * 60 * 1000L))
                3 -> simpleDateFormat.format(Date(System.currentTimeMillis() - 2 * 365 * 24 * 60 * 60 * 1000L))
                else -> simpleDateFormat.format(Date())
            }
            params["duration"] = duration
            params["studyDuration"] = it.learnYear.toString()
            params["courseLevel"] = it.level.toString()
        }


        if (question == null) {
            httpRequest(service.redeemCourse(params), { course ->
                onSuccess(course!!)
            }, { re -> onError(re?.message) })
        } else {
            // The redeem request only starts after the birthday update succeeds. If the update
            // fails, onError receives its message.
            updateUserInfo(UpdateUserInfoReq().apply {
                birthday = question.birthday
            }, {
                httpRequest(service.redeemCourse(params), { course ->
                    onSuccess(course!!)
                }, { re -> onError(re?.message) })

            }, { re -> onError(re?.message) })
        }

    }

    //兑换套餐课程
    fun bindSetMealExchangeCourse(
        code: String,
        question: ExchangeQuestion?,
        exchangeCourse: ExchangeCourse,
        onSuccess: (List<Course>) -> Unit,
        onError: (re: Result<Any>) -> Unit,
        confirmed: Boolean? = null
    ) {
        // Same flow as bindExchangeCourse, with these differences: the book goes in startBookId,
        // the date goes in durationDate, confirmed is sent only when it is non-null, and onError
        // receives the whole Result.
        val simpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd")

        val params = hashMapOf<String, String>()
        params["code"] = code
        confirmed?.let {
            params["confirmed"] = it.toString()
        }

        params["courseBeginDate"] = simpleDateFormat.format(Date(exchangeCourse.beginDate))
        params["channelKey"] = MyUtils.getChannel()
        params["startBookId"] = exchangeCourse.id.toString()
        question?.let {
            val duration = when (it.learnYear) {
                1 -> simpleDateFormat.format(Date(System.currentTimeMillis() - 183 * 24 * 60 * 60 * 1000L))
                2 -> simpleDateFormat.format(Date(System.currentTimeMillis() - 365 * 24 * 60 * 60 * 1000L))
                3 -> simpleDateFormat.format(Date(System.currentTimeMillis() - 2 * 365 * 24 * 60 * 60 * 1000L))
                else -> simpleDateFormat.format(Date())
            }
            params["durationDate"] = duration
            params["studyDuration"] = it.learnYear.toString()
            params["courseLevel"] = it.level.toString()
        }

        if (question == null) {
            httpRequest(
                service.redeemPackageCourse(params),
                { map ->
                    val courseList = (map!! as List<*>).map {
                        // The response arrives as an untyped list of maps. Each map is written
                        // back to JSON and parsed by Gson into a Course.
                        val jsonStr = JSONObject(it as Map<*, *>).toString()
                        Gson().fromJson(jsonStr, Course::class.java)
                    }
                    onSuccess(courseList)
                }, { re -> onError(re) })
        } else {
            // The package redeem starts only after the birthday update succeeds. A failure in
            // either step reaches onError.
            updateUserInfo(UpdateUserInfoReq()
                .apply { birthday = question.birthday }, {
                httpRequest(
                    service.redeemPackageCourse(params),
                    { map ->
                        val courseList = (map!! as List<*>).map {
                            val jsonStr = JSONObject(it as Map<*, *>).toString()
                            Gson().fromJson(jsonStr, Course::class.java)
                        }
                        onSuccess(courseList)
                    }, { re -> onError(re) })

            }, { re -> onError(re) })
        }

    }

    //兑换标签
    fun bindTagExchangeCourse(code: String, tagId: String, onSuccess: () -> Unit) {
        // Only a success callback is passed here.
        val map = hashMapOf<String, String>()
        map["code"] = code
        map["tagId"] = tagId
        map["channelKey"] = MyUtils.getChannel()
        httpRequest(service.redeemUserTag(map), {
            onSuccess()
        })
    }

    //按年龄、学习年限和水平选出对应的课程
    fun findCourse(type: Int, data: ExchangeQuestion): ExchangeCourse? {

        // The birthday must use this full date-time pattern; otherwise parse throws
        // ParseException.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val birthday = format.parse(data.birthday)
        val year = CommonUtils.calculateAge(birthday)
        val index: Int

        // Returning-user bands. Age 4 or under maps to 0. Ages 5 to 6 map to 0 without study,
        // otherwise 1. Ages 7 to 8 map to 1 if learnYear is 0 or 1 or level is 0, otherwise 2.
        // Ages 9 to 10 map to 2 if learnYear is at most 2 or level is 0, otherwise 3. Older ages
        // map to 3. Example: age 8, learnYear 2, level 1 gives index 2, so the id is 87.
        if (!isNew) {
            index = if (year <= 4) {
                0
            } else if (year in 5..6) {
                if (data.learnYear == 0) {
                    0
                } else {
                    1
                }
            } else if (year in 7..8) {
                if (data.learnYear in 0..1 || data.level == 0) {
                    1
                } else {
                    2
                }
            } else if (year in 9..10) {
                if (data.learnYear in 0..2 || data.level == 0) {
                    2
                } else {
                    3
                }
            } else {
                3
            }
            // Type 1 matches a binding book by id. Type 4 finds the BeginBook whose startBookId
            // matches and takes its first book set; first() throws if bookSets is empty. Any other
            // type, or no match, returns null.
            return if (type == 1) {
                exchangeCourseList.firstOrNull { it.id == freeCourseIds[index] }
            } else if (type == 4) {
                beginsCourseList.firstOrNull { it.startBookId == freeCourseIds[index] }?.bookSets?.first()
            } else {
                null
            }
        } else {
            // New-user bands sit one year younger and ignore level. Example: age 6 with learnYear
            // 2 gives index 2, so the id is newUserCourseIds[2] = 88.
            index = if (year < 4) {
                0
            } else if (year in 4..5) {
                if (data.learnYear == 0) {
                    0
                } else {
                    1
                }
            } else if (year == 6) {
                if (data.learnYear in 0..1) {
                    1
                } else {
                    2
                }
            } else if (year >= 7) {
                if (data.learnYear in 0..2) {
                    2
                } else {
                    3
                }
            } else {
                3
            }
            return if (type == 1) {
                exchangeCourseList.firstOrNull { it.id == newUserCourseIds[index] }
            } else if (type == 4) {
                beginsCourseList.firstOrNull { it.startBookId == newUserCourseIds[index] }?.bookSets?.first()
            } else {
                null
            }

        }


    }


    /**
     * Redeems the code for the VIP level given by level.userLevel.
     */
    fun exchangeVip(level: UserLevel, code: String, onSuccess: () -> Unit) {
        val params = hashMapOf<String, String>()
        params["code"] = code
        params["levelId"] = level.userLevel.toString()
        params["channelKey"] = MyUtils.getChannel()
        httpRequest(service.redeemVip(params), {
            onSuccess()
        })
    }

    fun getExchangeCourse(
        code: String,
        onSuccess: (data: ExchangeCodeResp) -> Unit,
        onError: (msg: String?) -> Unit
    ) {

        // Validates the code and caches its results for findCourse before the caller's onSuccess
        // runs.
        httpRequest(
            service.verifyRedeemCode(code),
            { resp ->
                val it = resp!!

                // Each list is replaced only when the response contains it. Otherwise the list
                // from an earlier code stays, or the field remains uninitialized.
                it.bindingBooks?.let {
                    exchangeCourseList = it
                }
                it.beginBooks?.let {
                    beginsCourseList = it
                }
                // isNew is overwritten on every successful check, even when the book lists were
                // not updated.
                isNew = it.isNew

                onSuccess(it)
            },
            {
                onError(it?.message)
            }
        )
    }
}
