/*
 * Holds one person's profile as immutable values: a Header paired with a nested Body of profile
 * fields, with equality and copying supplied by the data classes.
 */
package com.elvevia.elvevia.bean

import com.elvevia.elvevia.base.Header

data class Preson(
  val header: Header,
  val body: Body
) {
  /**
   * Rates, score and age are Strings while counts and flags are Int, so any arithmetic on the
   * String fields needs parsing first.
   */
  data class Body(
    val master_id: Int,
    val name: String,
    val sex: String,
    val score: String,
    val age: String,
    val goods_rate: String,
    val appoint_rate: String,
    val visit_rate: String,
    val complain_count: String,
    val service_address: String,
    val service_count: Int,
    val service_name: String,
    val head: String,
    val level_name: String,
    val is_deposit: Int,
    val deposit_money: Int,
    val service_area: String,
    val self_introduction: String,
    val car_info: String,
    val employee_num: Int,
    val phone: String,
    val emergency_phone: String,
    val is_check: Int,
    val profile_status: Int,
    val example_pic: String,
    val guarantee_period: Int
  )
}
