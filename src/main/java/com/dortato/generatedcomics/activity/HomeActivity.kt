/*
 * Hosts the home screen: a column whose upper area stacks one full-size box per tab, with a bottom
 * bar that changes the selected index. A tab is composed once it is first selected, and 350 ms
 * after start all remaining tabs are composed too; none is removed afterwards. Every composed tab
 * stays measured, but keepAlive places only the selected one, so switching tabs keeps each tab's
 * state. The view model's load runs once when the screen enters composition.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.navigation.RegisterScreen
import com.dortato.generatedcomics.fragment.CreateFragment
import com.dortato.generatedcomics.fragment.HomeFragment
import com.dortato.generatedcomics.fragment.HotFragment
import com.dortato.generatedcomics.fragment.MeFragment
import com.dortato.generatedcomics.viewmodel.MainViewModel
import com.dortato.generatedcomics.widget.HomeBottomBar
import com.dortato.generatedcomics.widget.HomeTab
import kotlinx.coroutines.delay

private val HomeBackground = Color(0xFF0E1013)

@Composable
fun HomeActivity(hostActive: Boolean = true, viewModel: MainViewModel = viewModel()) {
    RegisterScreen("home")
    // Keyed on Unit, so a recomposition or a tab change does not run load again.
    LaunchedEffect(Unit) {
        viewModel.load()
    }
    val tabs = remember { HomeTab.entries.toList() }
    // Saved across configuration changes; tabs is rebuilt from entries in the same order, so a
    // restored index still points to the same tab.
    var selectedIndex by rememberSaveable { mutableIntStateOf(0) }
    val tab = tabs[selectedIndex]
    // Seeded with the starting index so the selected tab is composed on the first frame.
    val visitedTabs = remember { mutableStateListOf(selectedIndex) }
    LaunchedEffect(selectedIndex) {
        // Each index is added at most once; selecting 2, then 0, then 2 again adds 2 only the
        // first time.
        if (selectedIndex !in visitedTabs) {
            visitedTabs.add(selectedIndex)
        }
    }
    // After a short delay, compose every remaining tab so later switches are instant.
    LaunchedEffect(Unit) {
        // Tabs the user opens during this delay are already in the list and are skipped below.
        delay(350)
        tabs.indices.forEach { index ->
            if (index !in visitedTabs) {
                visitedTabs.add(index)
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HomeBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            tabs.forEachIndexed { index, currentTab ->
                if (index in visitedTabs) {
                    val active = index == selectedIndex
                    // When hostActive is false, even the selected tab is told it is hidden.
                    val tabVisible = hostActive && active
                    // Inactive boxes are still composed and measured at full size, but they are
                    // not placed, so they are not drawn.
                    Box(modifier = Modifier.fillMaxSize().keepAlive(active)) {
                        when (currentTab) {
                            HomeTab.HOME -> HomeFragment(tabVisible)
                            HomeTab.HOT -> HotFragment(tabVisible)
                            HomeTab.CREATE -> CreateFragment()
                            HomeTab.MINE -> MeFragment(tabVisible)
                        }
                    }
                }
            }
        }

        HomeBottomBar(
            tabs,
            tab,
            { selectedIndex = tabs.indexOf(it) },
        )
    }
}

// Keeps the content measured and composed, but only places it while active.
private fun Modifier.keepAlive(active: Boolean): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    // Reports the measured size even when nothing is placed, so the parent Box lays out the same
    // way whichever tab is active.
    layout(placeable.width, placeable.height) {
        if (active) placeable.place(0, 0)
    }
}

@Composable
private fun PlaceholderFragment(title: String) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(HomeBackground),
        contentAlignment = Alignment.Center,
    ) {
        Text(title, color = Color.White, fontSize = 18.sp)
    }
}
