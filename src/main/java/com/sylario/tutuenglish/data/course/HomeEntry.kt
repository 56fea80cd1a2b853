/*
 * Carries an entry's id, link, item type and picture URL through an Android Parcel. The write
 * order in writeToParcel must match the read order in the Parcel constructor.
 */
package com.sylario.tutuenglish.data.course

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class HomeEntry(
    val id: String,
    val link: String,
    val itemType: Int,
    val picUrl: String
) : Parcelable {
    /**
     * Reads the fields in writeToParcel's order; a null string throws on the !! check.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(link)
        parcel.writeInt(itemType)
        parcel.writeString(picUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild entries and arrays from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<HomeEntry> {
        override fun createFromParcel(parcel: Parcel): HomeEntry {
            return HomeEntry(parcel)
        }

        override fun newArray(size: Int): Array<HomeEntry?> {
            return arrayOfNulls(size)
        }
    }


}
