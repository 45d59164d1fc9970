/*
 * Runs a block on the main dispatcher after a delay, in a LifecycleOwner's lifecycleScope or in
 * any CoroutineScope; cancelling the returned Job or the scope during the delay skips the block.
 */
package com.dortato.common.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun LifecycleOwner.postDelayed(
    delayMillis: Long,
    block: () -> Unit
) = lifecycleScope.launch(Dispatchers.Main) {
    delay(delayMillis)
    block()
}

fun CoroutineScope.postDelayed(
    delayMillis: Long,
    block: () -> Unit
) = launch(Dispatchers.Main) {
    delay(delayMillis)
    block()
}
