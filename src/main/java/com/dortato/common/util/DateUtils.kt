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
     * Re-formats [date] from [oldPattern] to [newPattern]; empty for a missing or unreadable date.
     */
    fun convert(date: String?, oldPattern: String, newPattern: String): String {
        if (date.isNullOrBlank()) return ""
        return runCatching {
            SimpleDateFormat(newPattern, Locale.getDefault()).format(SimpleDateFormat(oldPattern, Locale.getDefault()).parse(date)!!)
        }.getOrDefault("")
    }
}
