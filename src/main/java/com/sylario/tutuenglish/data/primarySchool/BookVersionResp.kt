/*
 * Gson response model whose book list is read from either the "bookVersions" or "textBooks" key.
 */
package com.sylario.tutuenglish.data.primarySchool

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BookVersionResp(
    @SerializedName(value = "bookVersions", alternate = ["textBooks"])
    val bookVersions: List<PrimarySchoolBook>,
    val hasBinding: Boolean,
    val learningBookId: Int,
)
