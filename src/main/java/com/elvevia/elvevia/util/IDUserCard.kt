package com.elvevia.elvevia.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Mainland resident ID card check: 15 digits (first generation, year without "19") or 17 digits
 * plus a check character, a known province code as the first two digits, a real birth date not
 * in the future, and for 18 characters the ISO 7064 MOD 11-2 check character (x in either case).
 */
object IDUserCard {
    private val provinces = setOf(
        "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
        "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
        "65", "71", "81", "82", "91"
    )
    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val checkChars = "10X98765432"

    fun IDCardValidate(id: String): Boolean {
        val birth = when {
            id.length == 15 && id.all { it in '0'..'9' } -> "19" + id.substring(6, 12)
            id.length == 18 && id.substring(0, 17).all { it in '0'..'9' } -> id.substring(6, 14)
            else -> return false
        }
        if (id.substring(0, 2) !in provinces || !isDate(birth)) {
            return false
        }
        if (id.length == 18) {
            var sum = 0
            for (i in 0 until 17) {
                sum += (id[i] - '0') * weights[i]
            }
            return checkChars[sum % 11] == id[17].toUpperCase()
        }
        return true
    }

    private fun isDate(birth: String): Boolean {
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        format.isLenient = false
        return try {
            val date = format.parse(birth)
            birth.substring(0, 4).toInt() >= 1900 && !date.after(Date())
        } catch (e: ParseException) {
            false
        }
    }
}
