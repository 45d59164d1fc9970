/*
 * Builds the sample navigation graph. A remembered nav controller both drives the NavHost and is
 * handed to descendants through ProvideNavController. The graph starts on the list route and maps
 * the detail pattern with one string argument.
 */
package com.dortato.composecommon.sample

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.dortato.composecommon.navigation.ProvideNavController
import com.dortato.composecommon.navigation.rememberAppNavController

@Composable
fun SampleNavHost() {
    val navController = rememberAppNavController()
    ProvideNavController(navController) {
        NavHost(
            navController = navController,
            startDestination = SampleRoutes.LIST,
        ) {
            composable(SampleRoutes.LIST) { SampleListScreen() }
            composable(
                SampleRoutes.DETAIL_PATTERN,
                arguments = listOf(navArgument("id") { type = NavType.StringType }),
            ) { SampleDetailScreen() }
        }
    }
}
