/*
 * Holds a header and a body describing one version record, with its download link, type, code and
 * servicing fields.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Version(val header: Header,val body: Body){
    /**
     * Only the servicing user, start time and end time may be null.
     */
    data class Body(val Id:Int,val versions:String,val downloadlink:String,
                    val CreateTime:String,val Type:Int,val versionsCode:Int,
                    val is_servicing_user:String?, val is_servicing_master:Int,
                    val servicing_start_time:String?, val servicing_end_time:String?)
}
