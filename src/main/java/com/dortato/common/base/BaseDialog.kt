/*
 * Dialog base that, in onCreate, inflates the subclass's view binding by reflection and sets it as
 * content. It then sizes the window to getContentWidth() by wrap-content height, centres it and
 * calls initView, where subclasses use binding.
 */
package com.dortato.common.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.dortato.common.R
import java.lang.reflect.ParameterizedType

/**
 * Centred dialog whose content is the binding named by the type argument.
 */
abstract class BaseDialog<VB : ViewBinding>(context: Context) : Dialog(context, R.style.BaseDialogTheme) {

    protected var binding: VB? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = createBinding()
        binding?.let { setContentView(it.root) }
        window?.setLayout(getContentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(R.style.BaseDialogAnim_Center)
        initView()
    }

    @Suppress("UNCHECKED_CAST")
    private fun createBinding(): VB? = runCatching {
        // Works only when the concrete class extends BaseDialog<SomeBinding> directly; otherwise
        // the cast fails, runCatching yields null and the dialog shows no content.
        val type = javaClass.genericSuperclass as ParameterizedType
        val clazz = type.actualTypeArguments[0] as Class<VB>
        clazz.getMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as VB
    }.getOrNull()

    protected open fun initView() {}

    protected open fun getContentWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
}
