/*
 * A bottom-sheet dialog lets the user pick one media reference from lists of image, video and
 * audio URLs and returns a token naming it rather than the URL. SelectUseResourceDialog turns the
 * non-empty lists into titled, horizontally scrolling rows and keeps the single selected token in
 * remembered state. Each entry is drawn by RefItem, which reports taps back to that state.
 * Confirming with a selection passes the token to onConfirm and then calls onDismiss, while
 * confirming with nothing selected does nothing.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R

@Composable
fun SelectUseResourceDialog(
    images: List<String>,
    videos: List<String>,
    audios: List<String>,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Groups are rebuilt only when one of the three lists changes, and an empty list adds no
    // group, so no header appears without items. If all three are empty the body is blank, and
    // confirm stays inert because nothing can be selected.
    val groups = remember(images, videos, audios) {
        buildList {
            if (images.isNotEmpty()) add(RefGroup("图片", audio = false, items = images))
            if (videos.isNotEmpty()) add(RefGroup("视频", audio = false, items = videos))
            if (audios.isNotEmpty()) add(RefGroup("音频", audio = true, items = audios))
        }
    }
    // The state holds the token, not the URL, so the same URL listed twice, or in two groups,
    // still gives two distinct selections. Tapping a selected item again keeps it selected; there
    // is no deselect.
    var selected by remember { mutableStateOf<String?>(null) }

    AppDialog(onDismissRequest = onDismiss, animType = DialogAnimType.BOTTOM) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(DialogSheetBg)
        ) {
            DialogTitleBar(title = "引用素材", onClose = onDismiss)
            // The 420.dp cap keeps long content scrolling inside this column while the title bar
            // and confirm button stay in view.
            Column(
                Modifier
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
            ) {
                groups.forEach { g ->
                    Text(g.title, fontSize = 14.sp, color = Color.White)
                    Spacer(Modifier.height(10.dp))
                    // Each row has its own scroll state, so the groups scroll sideways
                    // independently.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The token uses the group title and a 1-based index, so the third entry
                        // of the video list yields "##@视频3##" whatever its URL is.
                        g.items.forEachIndexed { index, url ->
                            // Reference token for this item, numbered from 1 within its group
                            val key = "##@${g.title}${(index + 1)}##"
                            RefItem(url, g.audio, selected == key) { selected = key }
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                }
            }
            DialogConfirmButton("确定") {
                // With no selection the lambda returns early and the dialog stays open.
                val key = selected ?: return@DialogConfirmButton
                onConfirm(key)
                // onDismiss runs after onConfirm, so the caller's dismiss handler also fires on
                // every successful confirm.
                onDismiss()
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Draws one 64.dp tile whose border marks selection.
 */
@Composable
private fun RefItem(imageUrl: String, isAudio: Boolean, isSelected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .size(64.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(DialogModuleBg)
            .border(
                width = if (isSelected) 1.5.dp else 0.dp,
                color = if (isSelected) DialogSelectBorder else Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            )
            .debouncedClickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Audio entries show a fixed icon, and their URL is never loaded; other entries load the
        // URL through AppImage, cropped to fill the tile.
        if (isAudio) {
            Image(
                painter = painterResource(id = R.drawable.icon_select_music),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        } else {
            AppImage(
                data = imageUrl,
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
        }
    }
}
