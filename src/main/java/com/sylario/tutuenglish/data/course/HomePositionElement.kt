/*
 * Holds one positioned item's grade, progress counts, scores and lock state. Gson fills itemType
 * from the JSON key type, and @Keep stops shrinking from renaming the fields the reflective
 * mapping needs.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class HomePositionElement(
    val beginDate: Long,
    /**参与数*/
    val buyNum: Int,
    val icon: String,
    /**0:未开通、1:开通但不可点击、2:已开通 、3:已购买**/
    val canLock: Int,
    val id: String,
    val itemId: String,
    @SerializedName("type")
    val itemType: String,
    val positionId: String,
    /**适用年级*/
    val grade: String,
    val sort: String,
    val useCondition: Int,
    /**课本名 例如 PEP 人教版*/
    val textBookName: String,
    /**是否有等级 a/b/c/d等*/
    val hasLevel: Boolean,
    /**满分数量*/
    val maxAmount: Int,
    /**通过数量*/
    val passAmount: Int,
    /**已学/已刷题*/
    val state: Int,
    val topScore: Int,
    /**完成率*/
    val rateScale: Int
)
