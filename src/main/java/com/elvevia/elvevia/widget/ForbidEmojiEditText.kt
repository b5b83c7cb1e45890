package com.elvevia.elvevia.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.InputFilter
import android.util.AttributeSet

/**
 * EditText that drops emoji (surrogate pairs and other symbols) from typed or pasted text. The
 * filters set in the layout, such as maxLength, are kept.
 */
class ForbidEmojiEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    init {
        val emojiFilter = InputFilter { source, start, end, _, _, _ ->
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return@InputFilter ""
                }
            }
            null
        }
        filters = filters + emojiFilter
    }
}
