package com.elvevia.elvevia.util

import android.text.InputFilter
import android.widget.EditText
import java.util.regex.Pattern

object EdittextUtil {
    private val speChat = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"_-]")

    /**
     * Limits the field to maxLength characters and drops typed special characters; with
     * forbidSpace true, spaces are dropped too.
     */
    fun setEditTextInhibitInputSpaChat(editText: EditText, maxLength: Int, forbidSpace: Boolean) {
        val filter = InputFilter { source, _, _, _, _, _ ->
            if ((forbidSpace && source.contains(" ")) || speChat.matcher(source).find()) "" else null
        }
        editText.filters = arrayOf(filter, InputFilter.LengthFilter(maxLength))
    }
}
