/*
 * Animates a shown price from 148 toward saleF over 900 ms at a constant rate, writing each
 * frame's rounded whole number into firstItemPriceOverride, then sets the final text from
 * sale.trimNumber() rather than the rounded float.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.dortato.common.ext.trimNumber
import kotlin.math.roundToInt

@Composable
internal fun animatePriceEffect(
    saleF: Float,
    sale: String,
    firstItemPriceOverride: MutableState<String>,
) {
    // Keyed on saleF, so a new target cancels the running animation and restarts it from 148.
    LaunchedEffect(saleF) {
        val animatable = Animatable(148f)
        animatable.animateTo(
            targetValue = saleF,
            animationSpec = tween(
                durationMillis = 900,
                easing = LinearEasing
            )
        ) {
            firstItemPriceOverride.value = value.roundToInt().toString()
        }
        firstItemPriceOverride.value = sale.trimNumber()
    }
}
