/*
 * Shows a full-screen guide page: it loads a cached resource object, plays its video behind the
 * content if there is one, and overlays a tips image and a gradient button at the bottom. On first
 * entry it also saves the current time under "lastVideoGuideTime". Pressing the button hands
 * control to ScreenController with the "home" route.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortato.common.util.SPUtils
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.composecommon.video.VideoPlayer
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.coverUrl
import com.dortato.generatedcomics.data.videoUrl
import com.dortato.generatedcomics.style.Colors

/** 引导提示图的宽高比 */
private const val GUIDE_TIPS_ASPECT = 2.8608696f

//提示引导页
@Composable
fun VideoGuideActivity() {
    val context = LocalContext.current
    // remember keeps the lookup from running again on recomposition. The safe cast turns a missing
    // or differently typed "cacheUrl" entry into null.
    val dataResult = remember {
        SPUtils.getBean(context, "cacheUrl") as? ResourceData.DataResult
    }

    // The Unit key makes this run once when the page enters composition, so recompositions do not
    // overwrite the stored timestamp.
    LaunchedEffect(Unit) {
        SPUtils.put(context, "lastVideoGuideTime", System.currentTimeMillis())
    }

    // A null dataResult or null URL both become an empty string, which the check below treats as
    // "no video".
    val playUrl = dataResult?.videoUrl().orEmpty()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // With no URL, no player is created and only the black background shows behind the bottom
        // column.
        if (playUrl.isNotEmpty()) {
            VideoPlayer(
                playUrl,
                Modifier.fillMaxSize(),
                dataResult?.coverUrl().orEmpty(),
                true,
                true,
                false,
                false,
                true,
            )
        }
        // This column is declared after the player inside the Box, so it is drawn on top of the
        // video.
        Column(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The width is the screen width minus 54dp of padding, and the height follows from the
            // ratio: on a 360dp-wide screen that is 306dp wide and about 107dp tall.
            Image(
                painter = painterResource(id = R.mipmap.icon_video_guide_tips),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 27.dp)
                    .aspectRatio(GUIDE_TIPS_ASPECT),
                contentScale = ContentScale.FillBounds,
            )

            Spacer(modifier = Modifier.height(32.dp))
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 30.dp).height(46.dp)
                    .clip(RoundedCornerShape(26.dp * 2))
                    .background(brush).debouncedClickable {
                        ScreenController.goAsNewRoot("home")
                    },
                contentAlignment = Alignment.Center,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(id = R.mipmap.icon_black_star),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = "开启AI之旅",
                        color = Colors.PAGE_BG,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(modifier = Modifier.height(47.dp))
        }
    }
}

/**
 * Declared at top level, the gradient is built once and shared by every composition instead of
 * being created on each recomposition.
 */
val brush = Brush.horizontalGradient(
    0f to Color(0xFF00FBFB),
    1f to Color(0xFFFFFCFA),
)
