/*
 * Shows a scrollable screen holding one full-width benefits image inside the shared scaffold. The
 * image is picked from the view model's isFree flag. Loading starts once when the screen enters
 * composition, and isFree is read as state, so the image switches whenever the flag changes.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.VipDetailViewModel

@Composable
fun VipDetailActivity(viewModel: VipDetailViewModel = viewModel()) {
    // Keyed on Unit, so load runs once each time this composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.load()
    }
    // Collection is lifecycle-aware, so updates are paused while the screen is below the started
    // state.
    val isFree = viewModel.isFree.collectAsStateWithLifecycle()
    AppScaffold(
        viewModel = viewModel,
        title = "会员权益对比",
        route = "vip_detail"
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Colors.PAGE_BG)
                .padding(padding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When isFree is true the bg_vip_quanyi1 image is used; otherwise bg_vip_quanyi is
            // used.
            val res = if (isFree.value) R.mipmap.bg_vip_quanyi1 else R.mipmap.bg_vip_quanyi
            // FillWidth scales the image to the padded width and keeps its aspect ratio, so its
            // height follows from that width. The scrolling column lets a tall image be read in
            // full.
            Image(
                painter = painterResource(id = res),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                contentScale = ContentScale.FillWidth,
            )
        }
    }
}
