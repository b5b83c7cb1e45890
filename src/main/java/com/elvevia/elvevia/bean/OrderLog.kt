/*
 * Carries one order log entry across Android components as a Parcelable: writeToParcel flattens
 * the fields, and CREATOR rebuilds the entry through the Parcel constructor in the same order.
 */
package com.elvevia.elvevia.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 订单日志。
 */
data class OrderLog(

        /**
         * 订单日志记录时间
         */
        val create_date :String,

        /**
         * 日志状态
         */
        val log_status:Int,

        /**
         * 预约时间
         */
        val appoint_date :String,
        /**
         * 日志主标题
         */
        val title: String?,

        /**
         * 日志描述
         */
        val desc:String?,

        /**
         * 备注
         */
        val remark:String
) :Parcelable{

    /**
     * Reads fields in writeToParcel's order. The !! on create_date, appoint_date and remark throws
     * NullPointerException if one of those strings comes back null, while title and desc may stay
     * null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!) {
    }

    /**
     * Keep this order matched to the Parcel constructor, or every later field is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(create_date)
        parcel.writeInt(log_status)
        parcel.writeString(appoint_date)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0

    }

    companion object CREATOR : Parcelable.Creator<OrderLog> {
        override fun createFromParcel(parcel: Parcel): OrderLog {
            return OrderLog(parcel)
        }

        override fun newArray(size: Int): Array<OrderLog?> {
            return arrayOfNulls(size)
        }
    }
}
