/*
 * Shows a bottom-sheet dialog for picking one background track from a two-column grid, or a "none"
 * entry, and lets the user preview tracks through the shared MusicPlayer. BgMusicDialog keeps a
 * pending selection id apart from the caller's value and mirrors the player's current URL through
 * a callback it installs when the dialog enters composition. MusicCell draws each grid cell and
 * spins the cover while that track's URL is playing. Only the confirm button reports back: it maps
 * the pending id to a list entry, or null, then calls onConfirm followed by onDismiss.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.common.manager.MusicPlayer
import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.ResourceData
import java.util.Locale

/**
 * 背景音乐选择弹窗
 * 双列网格，封面转动，点击切换播放
 */
@Composable
fun BgMusicDialog(
    musicList: List<ResourceData.DataResult>,
    selected: ResourceData.DataResult?,
    onConfirm: (ResourceData.DataResult?) -> Unit,
    onDismiss: () -> Unit
) {
    // The pending choice is held as an id, and null means the "none" cell. Because remember has no
    // keys, a new selected argument passed while the dialog stays shown does not reset it.
    var tempSelected by remember { mutableStateOf(selected?.id) }
    // 监听播放状态变化
    var playingUrl by remember { mutableStateOf(MusicPlayer.getPlayingUrl()) }
    // Keyed on Unit, so the listener is assigned once per entry into composition, replacing
    // whatever callback the player held before. When the dialog leaves composition, whether it was
    // confirmed or dismissed, release is called on the player.
    DisposableEffect(Unit) {
        MusicPlayer.onStateChanged = { url -> playingUrl = url }
        onDispose { MusicPlayer.release() }
    }

    AppDialog(
        onDismissRequest = onDismiss,
        animType = DialogAnimType.BOTTOM
    ) {
        // The sheet takes two thirds of the available height. The grid's weight(1f) gets whatever
        // the title bar, confirm button and bottom spacer leave, so a long list scrolls inside the
        // grid instead of pushing the button out.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.66f)
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(DialogSheetBg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Closing from the title bar calls onDismiss without onConfirm, so the pending choice
            // is dropped.
            DialogTitleBar(title = "选择音乐", onClose = onDismiss)

            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // 无音乐选项
                item(key = "none") {
                    // This cell is highlighted whenever no id is pending, including when selected
                    // was null or had a null id. Its cover is null, so it shows no play button,
                    // and selecting it also stops the player.
                    val isSelected = tempSelected == null
                    MusicCell(
                        title = "无",
                        duration = "无音乐",
                        cover = null,
                        selected = isSelected,
                        isPlaying = false,
                        onSelect = {
                            tempSelected = null
                            MusicPlayer.stop()
                        },
                        onToggle = {}
                    )
                }
                // The key is the item's id, or its hashCode when the id is null. An item with a
                // null id can never look selected, and tapping it sets the pending id to null,
                // which highlights the "none" cell instead.
                itemsIndexed(musicList, key = { _, item -> item.id ?: item.hashCode() }) { _, item ->
                    val isSelected = item.id != null && tempSelected == item.id
                    // Playing state comes from comparing URLs, not ids, so two entries sharing a
                    // resourceUrl would both show as playing.
                    val isPlaying = playingUrl != null && playingUrl == item.resourceUrl
                    MusicCell(
                        title = item.title ?: "",
                        duration = formatDuration(item.durationMs),
                        cover = item.videoEndImage,
                        selected = isSelected,
                        isPlaying = isPlaying,
                        onSelect = { tempSelected = item.id },
                        onToggle = {
                            tempSelected = item.id
                            MusicPlayer.toggle(item.resourceUrl)
                        }
                    )
                }
            }

            // 底部 确定按钮
            DialogConfirmButton(text = "确定", onClick = {
                val result = musicList.firstOrNull { it.id != null && it.id == tempSelected }
                onConfirm(result)
                onDismiss()
            })

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * A tap on the row calls onSelect. Only the small overlay icon calls onToggle, and it exists only
 * when a cover is given. A track without a cover can be selected here but not previewed.
 */
@Composable
private fun MusicCell(
    title: String,
    duration: String,
    cover: String?,
    selected: Boolean,
    isPlaying: Boolean,
    onSelect: () -> Unit,
    onToggle: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(DialogModuleBg)
            .border(
                if (selected) 1.5.dp else 0.dp,
                if (selected) DialogSelectBorder else Color.Transparent,
                RoundedCornerShape(10.dp)
            )
            .debouncedClickable { onSelect() }
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 封面 + 播放/暂停按钮
        if (cover != null) {
            // 封面旋转动画
            val infiniteTransition = rememberInfiniteTransition(label = "disc")
            // One full turn every 8000 ms at linear speed, which is 45° per second, restarting at
            // 0°. The transition runs for every cell with a cover, but the angle is applied only
            // while playing, so a paused cover snaps back to 0°.
            val rotation by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(8000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "rotation"
            )
            // The 44 dp box centres the 18 dp play/pause icon over the round cover. The icon has
            // its own debounced click handler, separate from the row's.
            Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.Center) {
                AppImage(
                    data = cover,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .rotate(if (isPlaying) rotation else 0f),
                    contentScale = ContentScale.Crop
                )
                // 播放/暂停按钮浮层
                Image(
                    painter = painterResource(if (isPlaying) R.drawable.ic_music_pause else R.drawable.ic_music_play),
                    contentDescription = null,
                    modifier = Modifier
                        .size(18.dp)
                        .debouncedClickable { onToggle() }
                )
            }
            Spacer(modifier = Modifier.size(10.dp))
        }
        // 右侧
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is kept to one line with an ellipsis, so every cell keeps the fixed 72 dp
            // row height.
            Text(
                text = title,
                color = Color(0xFFDDDDDF),
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // formatDuration returns an empty string for lengths of zero or less. In that case
            // both the subtitle and its spacer are left out, and the title sits alone at the top.
            if (duration.isNotEmpty()) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(text = duration, color = DialogSecondText, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Rounds to the nearest second by adding 500 ms before dividing. For example, 89,500 ms gives 90
 * s, shown as "01:30", while 89,499 ms gives 89 s, shown as "01:29". Minutes are not capped at 59,
 * so 3,725,000 ms gives "62:05".
 */
private fun formatDuration(millis: Long): String {
    if (millis <= 0) return ""
    val totalSeconds = (millis + 500) / 1000
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
}
