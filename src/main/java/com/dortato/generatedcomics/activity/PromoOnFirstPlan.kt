/*
 * Once the first plan is non-null, sets the first item's price override to 598 and shows the
 * special offer, if promoShownThisLaunch is still false.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.dortato.generatedcomics.data.MemberPlan

@Composable
internal fun promoOnFirstPlan(
    firstPlan: MemberPlan.DataResult?,
    showSpecial: MutableState<Boolean>,
    firstItemPriceOverride: MutableState<String?>
) {
    LaunchedEffect(firstPlan) {
        if (firstPlan != null && !promoShownThisLaunch) {
            // Set first, so later changes to firstPlan do not show the offer again.
            promoShownThisLaunch = true
            // 初始展示价格
            firstItemPriceOverride.value = "598"
            showSpecial.value = true
        }
    }
}
