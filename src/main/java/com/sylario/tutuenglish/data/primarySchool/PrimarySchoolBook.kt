/*
 * Book entry passed between Android components as a Parcelable. writeToParcel writes the six
 * fields in a fixed order, and CREATOR rebuilds an instance by reading them back in that same
 * order through the Parcel constructor.
 */
package com.sylario.tutuenglish.data.primarySchool

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PrimarySchoolBook(
    val id: Long,
    val icon: String,
    val name: String,
    val presentation: String? = null,
    val randomUserIcons: List<String>? = null,
    val totalUsers:Long? = null
):Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly; icon and name throw if the parcel holds
     * null for them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readValue(Long::class.java.classLoader) as? Long
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(icon)
        parcel.writeString(name)
        parcel.writeString(presentation)
        parcel.writeStringList(randomUserIcons)
        parcel.writeValue(totalUsers)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrimarySchoolBook> {
        override fun createFromParcel(parcel: Parcel): PrimarySchoolBook {
            return PrimarySchoolBook(parcel)
        }

        override fun newArray(size: Int): Array<PrimarySchoolBook?> {
            return arrayOfNulls(size)
        }
    }
}
