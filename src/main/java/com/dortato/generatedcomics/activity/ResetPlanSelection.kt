/*
 * Sets the selected plan index to 0 once on entering composition; the Unit key keeps
 * recompositions from repeating it.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState

@Composable
internal fun ResetPlanSelection(selectedPlan: MutableIntState) {
    LaunchedEffect(Unit) {
        selectedPlan.intValue = 0
    }
}
