/*
 * Exposes one Boolean that reports whether ApiModel's free configuration is on; it stays false
 * until load completes.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class VipDetailViewModel : BaseViewModel() {
    private val _isFree = MutableStateFlow(false)
    val isFree: StateFlow<Boolean> = _isFree.asStateFlow()

    fun load() {
        launch {
            // getConfigFree runs on the IO dispatcher, and its result is written to _isFree after
            // withContext returns.
            _isFree.value = withContext(Dispatchers.IO) {
                ApiModel.instance.getConfigFree()
            }
        }
    }
}
