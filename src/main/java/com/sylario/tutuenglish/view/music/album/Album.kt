/*
 * A parcelable record describing one music album, which is read and written field by field in a
 * fixed order. It also carries a mutable isPlay flag that the list screen uses for highlighting.
 */
package com.sylario.tutuenglish.view.music.album

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Album(val id: Long, val name: String?, val imgUrl: String?, val type: Int, val count: Int, val recommend: String?, var isPlay: Boolean = false) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing either side alone
     * would shift every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(imgUrl)
        parcel.writeInt(type)
        parcel.writeInt(count)
        parcel.writeString(recommend)
        // Parcel has no boolean writer here, so the flag is stored as a byte, 1 or 0, and read
        // back as true for any non-zero value.
        parcel.writeByte(if (isPlay) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery can find it and rebuild Album
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<Album> {
        override fun createFromParcel(parcel: Parcel): Album {
            return Album(parcel)
        }

        override fun newArray(size: Int): Array<Album?> {
            return arrayOfNulls(size)
        }
    }

}
