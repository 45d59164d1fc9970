/*
 * Fetches the resource collection list on the IO dispatcher and publishes it through read-only
 * state flows, with a flag marking that a fetch has finished.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * 我的收藏列表 VM，对接 Kotlin [com.dortato.generatedcomics.model.ApiModel.getResourceCollectionList]。
 */
class MyCollectionViewModel : BaseViewModel() {

    private val _list = MutableStateFlow<List<ResourceData.DataResult>>(emptyList())
    val list: StateFlow<List<ResourceData.DataResult>> = _list.asStateFlow()

    private val _loaded = MutableStateFlow(false)
    val loaded: StateFlow<Boolean> = _loaded.asStateFlow()

    fun loadList() {
        launch {
            val r = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getResourceCollectionList()
            }
            // On failure the previous list is kept; a successful response with null data clears
            // the list to empty.
            if (r.isSuccess) {
                _list.value = r.data ?: emptyList()
            }
            // This is set whether or not the call succeeded, so it means a fetch completed, not
            // that data arrived.
            _loaded.value = true
        }
    }
}
