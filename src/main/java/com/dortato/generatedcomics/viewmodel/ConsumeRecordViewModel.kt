/*
 * Fetches the consume record list from ApiModel on the IO dispatcher and publishes it through a
 * read-only StateFlow that starts as an empty list. On failure, the server message is shown with
 * toast and the previously published list stays unchanged.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.BalanceData
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class ConsumeRecordViewModel : BaseViewModel() {

    private val _records = MutableStateFlow<List<BalanceData.DataResult>>(emptyList())
    val records: StateFlow<List<BalanceData.DataResult>> = _records.asStateFlow()

    fun load() {
        launch(true) {
            val resp = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getConsumeRecordList()
            }
            if (resp.isSuccess()) {
                // A successful response with no data body clears the list instead of keeping the
                // old records.
                _records.value = resp.getData()?.data ?: emptyList()
            } else {
                toast(resp.getMessage())
            }
        }
    }
}
