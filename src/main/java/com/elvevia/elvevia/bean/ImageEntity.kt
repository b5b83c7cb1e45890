/*
 * Pairs a full image URL with its thumbnail URL, both as strings.
 */
package com.elvevia.elvevia.bean

data class ImageEntity(val img_url: String, val img_thumb_url: String)
