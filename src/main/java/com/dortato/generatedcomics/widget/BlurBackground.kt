package com.dortato.generatedcomics.widget

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.dortato.composecommon.ui.AppImage

/**
 * The image blurred and washed with [tintColor], as a backdrop behind a card. Blur needs API 31;
 * below that only the tint over the image shows.
 */
@Composable
fun BlurBackground(
    imageUrl: String,
    modifier: Modifier = Modifier,
    tintColor: Color = Color(0x99000000),
) {
    Box(modifier) {
        AppImage(
            data = imageUrl,
            modifier = Modifier
                .fillMaxSize()
                .then(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Modifier.blur(24.dp) else Modifier),
            contentScale = ContentScale.Crop,
        )
        Box(Modifier.fillMaxSize().background(tintColor.copy(alpha = 0.6f)))
    }
}
