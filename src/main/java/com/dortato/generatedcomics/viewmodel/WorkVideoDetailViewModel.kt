/*
 * Runs two actions for a generated work: saveToAlbum awaits a caller-supplied save and toasts the
 * outcome, and delete removes the item through ApiModel.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.model.ApiModel

class WorkVideoDetailViewModel : BaseViewModel() {
    fun saveToAlbum(save: suspend () -> Boolean) {
        launch(loading = true, loadingText = "保存中") {
            val ok = save()
            toast(if (ok) "已保存到相册" else "保存失败")
        }
    }

    fun delete(id: String, onDeleted: () -> Unit) {
        // A blank id sends no request, so onDeleted is never called.
        if (id.isBlank()) return
        request(
            call = {
                ApiModel.instance.deleteAiGeneratedImages(id)
            },
            onSuccess = {
                toast("已删除")
                onDeleted()
            }
        )
    }
}
