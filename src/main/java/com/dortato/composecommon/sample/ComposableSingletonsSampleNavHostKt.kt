/*
 * Holds the two destination bodies for the sample navigation host. Each ignores its back-stack
 * entry and animation scope and shows a fixed screen.
 */
package com.dortato.composecommon.sample

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

object ComposableSingletonsSampleNavHostKt {
  internal val listContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SampleListScreen()
  }

  internal val detailContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SampleDetailScreen()
  }
}
