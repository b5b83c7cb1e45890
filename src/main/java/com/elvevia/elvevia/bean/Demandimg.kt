/*
 * Holds two non-null strings, img_url and img_thumb_url, compared by value.
 */
package com.elvevia.elvevia.bean

data class Demandimg(val img_url: String, val img_thumb_url: String)
