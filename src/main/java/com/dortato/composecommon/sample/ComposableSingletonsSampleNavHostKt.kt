package com.dortato.composecommon.sample

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Both route contents ignore the NavBackStackEntry argument, so no route arguments reach the
 * screens.
 */
object ComposableSingletonsSampleNavHostKt {
  internal val `lambda$-169588416`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SampleListScreen()
  }

  internal val `lambda$-953376521`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SampleDetailScreen()
  }
}
