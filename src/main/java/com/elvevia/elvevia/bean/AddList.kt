/*
 * Holds an amount, creation date, remark and integer type, and lets Android carry it between
 * components by flattening it into a Parcel and rebuilding it through CREATOR.
 */
package com.elvevia.elvevia.bean

import android.os.Parcel
import android.os.Parcelable

data class AddList(
    val raise_price: String,
    val create_date: String,
    val remark:String,
    val type: Int
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; a null from readString throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(raise_price)
        parcel.writeString(create_date)
        parcel.writeString(remark)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddList> {
        override fun createFromParcel(parcel: Parcel): AddList {
            return AddList(parcel)
        }

        override fun newArray(size: Int): Array<AddList?> {
            return arrayOfNulls(size)
        }
    }

}
