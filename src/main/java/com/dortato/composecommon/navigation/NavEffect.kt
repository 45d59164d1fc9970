/*
 * Provides Compose helpers for navigation: a remembered NavHostController, and a pair of handlers
 * where the first navigates to a route string and the second pops the back stack.
 */
package com.dortato.composecommon.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

@Composable
fun rememberAppNavController(): NavHostController = rememberNavController()

@Composable
fun rememberNavEffectHandlers(navController: NavController): Pair<(String) -> Unit, () -> Unit> =
    remember(navController) {
        Pair(
            { route -> navController.navigate(route) },
            { navController.popBackStack() }
        )
    }
