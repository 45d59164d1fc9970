/*
 * Switches fragments in one container by tag, building each from a registered creator. show keeps
 * earlier fragments added but hidden and capped at STARTED, so only the visible one is RESUMED.
 * replace instead swaps in a fresh instance every time. The current fragment and tag are tracked
 * here, and a tag must be registered before either switch method is called with it.
 */
package com.dortato.common.factory

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

class FragmentFactory(
    private val fragmentManager: FragmentManager,
    @IdRes private val containerId: Int
) {

    /**
     * Registering a tag again replaces its creator.
     */
    private val creators = LinkedHashMap<String, () -> Fragment>()

    var currentFragment: Fragment? = null
        private set
    var currentTag: String? = null
        private set

    fun register(tag: String, creator: () -> Fragment): FragmentFactory {
        creators[tag] = creator
        return this
    }

    fun show(tag: String) {
        // Asking for the current tag again does nothing.
        if (tag == currentTag) return
        val creator = creators[tag]
            ?: throw IllegalArgumentException("未注册 tag=$tag 对应的 Fragment，请先调用 register()")

        fragmentManager.beginTransaction().apply {
            currentFragment?.let {
                hide(it)
                // Capping at STARTED keeps the hidden fragment alive but paused, so its onPause
                // runs when the user switches away.
                setMaxLifecycle(it, Lifecycle.State.STARTED)
            }

            // A fragment already in the manager under this tag is reused. The creator runs only
            // when none exists.
            val fragment = fragmentManager.findFragmentByTag(tag)?.also { show(it) }
                ?: creator().also { add(containerId, it, tag) }

            setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            currentFragment = fragment
        }.commitNowAllowingStateLoss()

        currentTag = tag
    }

    fun replace(tag: String) {
        if (tag == currentTag) return
        val creator = creators[tag]
            ?: throw IllegalArgumentException("未注册 tag=$tag 对应的 Fragment，请先调用 register()")
        // Always a new instance, even if one with this tag exists; the replace removes whatever is
        // in the container.
        val fragment = creator()
        fragmentManager.beginTransaction()
            .replace(containerId, fragment, tag)
            .commitAllowingStateLoss()

        currentFragment = fragment
        currentTag    = tag
    }

    fun getFragment(tag: String): Fragment? {
        return fragmentManager.findFragmentByTag(tag)
    }
}
