/*
 * Formats strings or numbers as plain decimal text without trailing zeros, and returns the input
 * text when it can't be parsed.
 */
package com.dortato.common.ext

import java.math.BigDecimal

/**
 * 去掉数字末尾多余的 0，如果无意义则返回整数
 * 使用 BigDecimal 处理，避免精度丢失和超过 Double 精度范围的问题
 *
 */
fun String?.trimNumber(): String {
    return try {
        val bigDecimal = BigDecimal((this?:return "").trim())
        // Zero is caught first, so inputs like "0.000" or "-0.0" always give "0", whatever scale
        // stripTrailingZeros would keep.
        if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
            "0"
        }else {
            val stripped = bigDecimal.stripTrailingZeros()
            // toPlainString avoids exponent form: "100" strips to 1E+2 but prints "100", and
            // "1.500" gives "1.5".
            stripped.toPlainString()
        }
    } catch (e: Exception) {
        this?:""
    }
}

/**
 * 去掉数字末尾多余的 0，如果无意义则返回整数
 * 使用 BigDecimal 处理，避免精度丢失和超过 Double 精度范围的问题
 *
 */
fun Number?.trimNumber(): String {
    return try {
        // 使用 BigDecimal 处理，避免精度丢失
        val bigDecimal = BigDecimal(this?.toString() ?: return "")

        // 判断是否等于 0
        when {
            bigDecimal.compareTo(BigDecimal.ZERO) == 0 -> "0"
            else -> {
                val stripped = bigDecimal.stripTrailingZeros()
                stripped.toPlainString()
            }
        }
    } catch (e: Exception) {
        this?.toString() ?: ""
    }
}
