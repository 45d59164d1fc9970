/*
 * Holds the shared Compose colors and one horizontal gradient brush in a singleton object, so
 * screens read the same values by name.
 */
package com.dortato.generatedcomics.style

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object Colors {

    /**
     * Color literals are in 0xAARRGGBB form, so the leading FF makes every color in this object
     * fully opaque.
     */
    val GRAY_8A = Color(0xFF8A8A8A)
    val GRAY_BB = Color(0xFFBBBBBB)
    val PAGE_BG = Color(0xFF0E1013)
    val GRAY_E3 = Color(0xFFE3E3E3)
    val GRAY_EA = Color(0xFFEAEAEA)
    val GRAY_323 = Color(0xFF323436)
    val GRAY_E4 = Color(0xFFE4E4E4)
    val GRAY_51 = Color(0xFF515254)

    val GRAY_C8 = Color(0xFFC8C8C8)
    val GRAY_6D = Color(0xFF6D6D6D)
    val GRAY_7B = Color(0xFF7B7B7B)


    val TEXT_PINK = Color(0xFFF3BBCD)

    val BrandColor = Color(0xFF27D5BB)

    /** 银 -> 白 -> 银 -> 白 -> 深灰 的横向渐变 */
    val MetalBrush = Brush.horizontalGradient(
        0.00f to Color(0xFFBCBCBC),
        0.22f to Color(0xFFFFFFFF),
        0.43f to Color(0xFFD4D5D7),
        0.70f to Color(0xFFFEFEFE),
        1.00f to Color(0xFF676767),
    )

}
