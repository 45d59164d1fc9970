/*
 * Draws a guide page as a column padded below the status bar: a title image, a gray subtitle, and
 * then a content image. The content image sits inside a rounded, translucent dark box, and its
 * height comes from the image's own aspect ratio. A weighted spacer at the bottom takes up the
 * leftover height, so all content stays packed under the 95dp top spacer.
 */
package com.dortato.generatedcomics.fragment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.style.Colors

@Composable
fun GuideVideo1Fragment() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(95.dp))
        Image(
            painter = painterResource(R.mipmap.icon_guide1_title),
            contentDescription = null,
            modifier = Modifier.width(268.dp),
            contentScale = ContentScale.FillWidth
        )
        Spacer(Modifier.height(10.dp))
        Text(
            "提笔写故事，一键成漫剧",
            style = TextStyle(color = Colors.GRAY_8A, fontSize = 20.sp)
        )
        Spacer(Modifier.height(24.dp))
        // One painter is created and reused below, so the ratio is read from the same resource
        // that is drawn.
        val imagePainter = painterResource(R.mipmap.icon_guide1_content)
        val intrinsicSize = imagePainter.intrinsicSize
        // Fall back to a square when the painter has no usable intrinsic size
        val aspectRatio = if (intrinsicSize.width > 0f && intrinsicSize.height > 0f) {
            // For an intrinsic size of 1000 by 500, the ratio is 2, so the image is half as tall
            // as the box is wide.
            intrinsicSize.width / intrinsicSize.height
        } else {
            1f
        }
        // Padding is applied before the clip, which leaves a 23dp gap outside the rounded shape.
        // The clip comes before the background, so the translucent fill is cut to the 16dp
        // corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 23.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF393939).copy(alpha = 0.4f))
        ) {
            // Setting fillMaxWidth together with aspectRatio fixes the height from the width, so
            // FillWidth scaling fills the box without cropping.
            Image(
                painter = imagePainter,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(aspectRatio),
                contentScale = ContentScale.FillWidth,
            )
        }
        // The weight takes whatever height remains after the fixed-size items, because the column
        // fills the whole screen.
        Spacer(Modifier.weight(1f))
    }
}
