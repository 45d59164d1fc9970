/*
 * Wraps a view model as a one-argument callback that passes a URL to its removeAudio, while the
 * base class records the name and signature.
 */
package com.dortato.generatedcomics.activity

import com.dortato.generatedcomics.viewmodel.MultiParamComicViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** 对应 `viewModel::removeAudio` */
internal class MultiParamComicRemoveAudioRef(viewModel: Any) :
    FunctionReferenceImpl(
        1,
        viewModel,
        MultiParamComicViewModel::class.java,
        "removeAudio",
        "removeAudio(Ljava/lang/String;)V",
        0,
    ),
    Function1<String, Any?> {
    /**
     * The cast happens only on each call, so a receiver that is not a MultiParamComicViewModel
     * fails here, not at construction.
     */
    override fun invoke(url: String) = (receiver as MultiParamComicViewModel).removeAudio(url)
}
