/*
 * Holds one pending plans JSON string that other code can observe. trigger sets it and clear
 * resets it to null.
 */
package com.dortato.generatedcomics.activity

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object VipPromoController {
    private val _pendingPlansJson = MutableStateFlow<String?>(null)
    val pendingPlansJson: StateFlow<String?> = _pendingPlansJson.asStateFlow()

    fun trigger(plansJson: String) {
        // StateFlow skips equal values, so triggering the same JSON twice in a row emits only
        // once.
        _pendingPlansJson.value = plansJson
    }

    fun clear() {
        _pendingPlansJson.value = null
    }
}
