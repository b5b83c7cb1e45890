/*
 * Pairs a string with a list of Type_json service entries.
 */
package com.elvevia.elvevia.bean

data class Type_item(val string: String, val data: List<Type_json>) {

}
