/*
 * Wraps a view model as a one-argument callback that forwards each text value to its onNameChange,
 * while the base class records the name and signature.
 */
package com.dortato.generatedcomics.activity

import com.dortato.generatedcomics.viewmodel.CreateCollectionViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** 对应 `viewModel::onNameChange` */
internal class CreateCollectionNameChangeRef(viewModel: Any) :
    FunctionReferenceImpl(
        1,
        viewModel,
        CreateCollectionViewModel::class.java,
        "onNameChange",
        "onNameChange(Ljava/lang/String;)V",
        0,
    ),
    Function1<String, Any?> {
    /**
     * The cast happens only on each call, so a receiver that is not a CreateCollectionViewModel
     * fails here, not at construction.
     */
    override fun invoke(text: String) = (receiver as CreateCollectionViewModel).onNameChange(text)
}
