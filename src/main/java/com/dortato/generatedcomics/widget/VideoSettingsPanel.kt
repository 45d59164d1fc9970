/*
 * Shows a video's generation settings as a two-row grid of tappable cards: clarity and duration on
 * top, ratio and an optional music card below. The panel keeps no state. It only displays the
 * strings in the given VideoSettings and passes each tap to the matching callback, so the caller
 * must supply new settings for a change to appear. Each cell is drawn by SettingCard, which sends
 * its click through debouncedClickable.
 */
package com.dortato.generatedcomics.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R

/**
 * Both colours are fully opaque ARGB values, shared by every card.
 */
private val ModuleBg = Color(0xFF26282B)
private val SecondText = Color(0xFFA1A1A1)

/**
 * 视频生成参数面板 —— 2x2 布局（第 4 格"视频音乐"由 [showMusic] 控制）
 */
@Composable
fun VideoSettingsPanel(
    settings: VideoSettings,
    modifier: Modifier = Modifier,
    showMusic: Boolean = true,
    onClarityClick: () -> Unit = {},
    onDurationClick: () -> Unit = {},
    onRatioClick: () -> Unit = {},
    onMusicClick: () -> Unit = {},
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The clarity card draws no arrow but is still clickable; by default it calls the
            // empty onClarityClick.
            SettingCard(label = "清晰度：", value = settings.clarity, modifier = Modifier.weight(1f), showArrow = false, onClick = onClarityClick)
            SettingCard(label = "视频时长:", value = settings.duration, modifier = Modifier.weight(1f), onClick = onDurationClick)
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SettingCard(label = "视频比例:", value = settings.ratio, modifier = Modifier.weight(1f), onClick = onRatioClick)
            // Each card in a row gets weight 1f, so with 11dp spacing the two cells split the row
            // width equally.
            if (showMusic) {
                SettingCard(label = "视频音乐:", value = settings.music, modifier = Modifier.weight(1f), onClick = onMusicClick)
            } else {
                // The weighted spacer takes the music card's slot, which keeps the ratio card at
                // half width instead of stretching across the row.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun SettingCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    showArrow: Boolean = true,
    onClick: () -> Unit,
) {
    // The caller's weight modifier comes first. Clipping before the background gives the fill
    // rounded corners, and padding after the click modifier keeps the whole 44dp card tappable.
    Row(
        modifier = modifier
            .height(44.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(ModuleBg)
            .debouncedClickable { onClick() }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = SecondText, fontSize = 13.sp)
        Spacer(modifier = Modifier.width(4.dp))
        Text(value, color = Color.White, fontSize = 13.sp)
        // This weighted spacer pushes the arrow to the card's right edge.
        Spacer(modifier = Modifier.weight(1f))
        if (showArrow) {
            // The arrow is decorative, so it has no content description.
            Image(
                painter = painterResource(R.drawable.ic_mf_arrow_right),
                contentDescription = null,
                modifier = Modifier.size(6.dp, 11.dp),
            )
        }
    }
}
