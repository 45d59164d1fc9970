/*
 * Holds the resources for a guide page. They are fetched once on creation from ApiModel using a
 * fixed id and exposed as a read-only StateFlow that starts empty.
 */
package com.dortato.generatedcomics.fragment

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.model.ApiModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GuideVideo2ViewModel : BaseViewModel() {
    private val _items = MutableStateFlow<List<ResourceData.DataResult>>(emptyList())
    val items: StateFlow<List<ResourceData.DataResult>> = _items.asStateFlow()

    init {
        load()
    }

    fun load() {
        launch {
            val result = ApiModel.getInstance().getResource("2039991087751282690")
            // On failure, the previous list is kept.
            if (result.isSuccess()) {
                _items.value = result.data?.data.orEmpty()
            }
        }
    }
}
