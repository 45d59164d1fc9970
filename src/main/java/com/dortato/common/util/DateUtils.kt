package com.dortato.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date text helpers.
 */
object DateUtils {

    fun now(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())

    /**
     * Re-formats [date] from [oldPatter] to [newPatter]; empty for a missing or unreadable date.
     */
    fun convert(date: String?, oldPatter: String, newPatter: String): String {
        if (date.isNullOrBlank()) return ""
        return runCatching {
            SimpleDateFormat(newPatter, Locale.getDefault()).format(SimpleDateFormat(oldPatter, Locale.getDefault()).parse(date)!!)
        }.getOrDefault("")
    }
}
