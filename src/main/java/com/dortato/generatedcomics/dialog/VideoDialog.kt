/*
 * Shows a video player inside a centered dialog that is 80% of the screen width, with a small
 * close icon overlaid near the frame's top-right corner. Both the dialog's own dismiss request and
 * a tap on the icon call the same onDismiss. The player starts automatically, plays once with
 * controls and sound, and keeps the screen on.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.composecommon.video.VideoPlayer
import com.dortato.generatedcomics.R

/**
 * 视频播放弹窗：带圆角边框的视频 + 右上角关闭图标。
 *
 * @param url 视频地址
 * @param cover 视频封面地址，为空白时不显示封面
 * @param onDismiss 关闭回调
 */
@Composable
fun VideoDialog(
    url: String,
    cover: String,
    onDismiss: () -> Unit
) {
    AppDialog(
        onDismissRequest = onDismiss,
        animType = DialogAnimType.CENTER,
        modifier = Modifier.fillMaxWidth(0.8f)
    ) {
        // The full-size outer Box gives the video frame and the close icon the same bounds, so
        // their paddings line up.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Padding comes before the first clip, so the grey 16dp rounded frame is inset 30dp at
            // the sides and 110dp at the top and bottom. The inner 8dp padding is the visible
            // border width, and the second clip rounds the content area to 10dp.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxSize()
                    .padding(horizontal = 30.dp, vertical = 110.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFFB4B4B4))
                    .padding(8.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFFB4B4B4))
            ) {
                // takeIf turns a blank cover into null before it reaches the player.
                VideoPlayer(
                    url = url,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(10.dp)),
                    coverUrl = cover.takeIf { it.isNotBlank() },
                    autoPlay = true,
                    loop = false,
                    showControls = true,
                    muted = false,
                    keepScreenOn = true
                )
            }
            // With a top padding of 78dp, the 16dp icon spans 78–94dp, just above the frame's top
            // edge at 110dp. The 30dp end padding aligns it with the frame's right side.
            Image(
                painter = painterResource(id = R.drawable.ic_dialog_close),
                contentDescription = "关闭",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = 30.dp, top = 78.dp)
                    .size(16.dp)
                    .debouncedClickable {
                        onDismiss()
                    }
            )
        }
    }
}
