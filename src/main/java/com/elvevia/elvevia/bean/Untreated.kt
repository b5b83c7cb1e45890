/*
 * Holds a header plus a body listing waiting and finished complaints, each list paired with its
 * own count.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Untreated(val header: Header,val body: Body){
    /**
     * The counts are separate fields, and nothing here keeps them equal to the list sizes.
     */
    data class Body(val wait_dispose:List<Wait>,val finish_dispose:List<Finish>,val wait_dispose_count:Int,val finish_dispose_count:Int){
        data class Wait(val complaints_class_child:String,val content:String,val complaints_result:String,val complaints_id:Int)
        data class Finish(val complaints_class_child:String,val content:String,val complaints_result:String,val complaints_id:Int)
    }
}
