/*
 * Wraps a view model as a one-argument callback that forwards each text value to its
 * onInspirationChange, while the base class records the name and signature.
 */
package com.dortato.generatedcomics.activity

import com.dortato.generatedcomics.viewmodel.MultiFrameVideoViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** 对应 `viewModel::onInspirationChange` */
internal class MultiFrameVideoInspirationChangeRef(viewModel: Any) :
    FunctionReferenceImpl(
        1,
        viewModel,
        MultiFrameVideoViewModel::class.java,
        "onInspirationChange",
        "onInspirationChange(Ljava/lang/String;)V",
        0,
    ),
    Function1<String, Any?> {
    /**
     * The cast happens only on each call, so a receiver that is not a MultiFrameVideoViewModel
     * fails here, not at construction.
     */
    override fun invoke(text: String) =
        (receiver as MultiFrameVideoViewModel).onInspirationChange(text)
}
