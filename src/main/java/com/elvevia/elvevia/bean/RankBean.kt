/*
 * Titled ranking response; each row holds position, area, master and income.
 */
package com.elvevia.elvevia.bean

data class RankBean(val header: Header,val body: Body){
     /**
      * RankBean's own nested type, not the base Header the other beans import.
      */
     data class Header(val rspCode: Int,val rspMsg: String)
     data class Body(val title: String,val list:List<Date>){
       data class Date(val ranking: Int, val area: String,
                       val master: String, val income: String){

        }
    }
}
