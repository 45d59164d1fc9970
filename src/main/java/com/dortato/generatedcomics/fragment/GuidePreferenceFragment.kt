/*
 * Builds a vertically scrolling Compose preference screen with two sections: a column of genre
 * sliders and a sideways-scrolling block of voice chips. The screen walks comedyTypes to emit one
 * ComedyTypeSeekBar per entry, and splits voices into rows of three VoiceChip items. Each seek bar
 * keeps its own fraction state, seeded from the entry's initialFraction. A tap or drag changes
 * that fraction, which redraws both the fill and the ratio label. The colour constants are shared
 * by both widget kinds.
 */
package com.dortato.generatedcomics.fragment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.generatedcomics.R

/**
 * Each initialFraction is where that bar's fill starts. 23/45 ≈ 0.51 and 31/45 ≈ 0.69, while 13/35
 * ≈ 0.37 is the only seed below 0.44.
 */
private val comedyTypes = listOf(
    ComedyType("都市爽文", 23f / 45f),
    ComedyType("民间故事", 31f / 45f),
    ComedyType("历史架空", 13f / 35f),
    ComedyType("系统重生", 23f / 45f),
    ComedyType("悬疑推理", 23f / 45f),
    ComedyType("末世求生", 31f / 45f),
)

/**
 * Maps a fill fraction to one of three labels by half-open ranges: below 0.44, from 0.44 up to but
 * not including 0.60, and 0.60 or more. With the seeds, 0.37 gives the first label, 0.51 the
 * second and 0.69 the third.
 */
private fun ratioLabel(f: Float): String = when {
    f < 0.44f -> "减少推荐"
    f < 0.60f -> "默认比例"
    else      -> "增加推荐"
}

/**
 * Six labels, so chunked(3) lays them out as exactly two rows of three chips.
 */
private val voices = listOf(
    "🧑🏻俊朗男友", "🤵🏻优柔公子", "👩🏻‍🎨温柔阿虎",
    "💁🏻‍♀️温柔淑女", "👩🏻‍🦰暖阳女声", "👱🏻‍♀️甜美悦悦",
)

/**
 * Alpha byte 0xCC gives about 80% opacity; the bar track and the chip background both use it.
 */
private val RowDark = Color(0xCC393939)
/**
 * This Int sets no alpha byte, so the colour is fully transparent and the fill gradient fades in
 * toward the opaque TealEnd.
 */
private val TealStart = Color(0x00FBFB)
private val TealEnd = Color(0xFF00FBFB)
private val LabelGray = Color(0xFFC1C1C1)
private val SubtitleGray = Color(0xFF8A8A8A)
private val TextGray = Color(0xFFC2C2C2)

@Composable
fun GuidePreferenceFragment() {
    // statusBarsPadding comes before verticalScroll, so the inset stays as fixed padding outside
    // the scrolling content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(95.dp))

        Image(
            painter = painterResource(id = R.mipmap.icon_guide3_title),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .width(262.dp),
            contentScale = ContentScale.FillWidth,
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "丰富风格 任你挑选",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = SubtitleGray,
            fontSize = 14.sp,
        )

        Spacer(modifier = Modifier.height(24.dp))
        Text("\uD83D\uDCD6漫剧类型", modifier = Modifier.padding(start = 30.dp), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.height(12.dp))
        // The spacer is added only before items after the first, which gives 10dp gaps between
        // bars and none above the first.
        comedyTypes.forEachIndexed { index, type ->
            if (index > 0) Spacer(modifier = Modifier.height(10.dp))
            ComedyTypeSeekBar(
                type = type,
                modifier = Modifier.padding(horizontal = 30.dp),
            )
        }

        Spacer(modifier = Modifier.height(22.dp))
        Text("\uD83C\uDF99\uFE0F文案配音", modifier = Modifier.padding(start = 30.dp), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.height(14.dp))

        // Each row is 3 × 117dp plus two 10dp gaps, 371dp, with 30dp padding on each side, so
        // narrower screens scroll it sideways. The padding follows horizontalScroll, so it scrolls
        // with the chips.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 30.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            voices.chunked(3).forEach { rowVoices ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowVoices.forEach { voice -> VoiceChip(voice) }
                }
            }
        }

        Spacer(modifier = Modifier.height(110.dp))
    }
}

private val CHIP_WIDTH = 117.dp

@Composable
private fun ComedyTypeSeekBar(type: ComedyType, modifier: Modifier = Modifier) {
    // Plain remember without a key, so the fraction is seeded once from initialFraction and lasts
    // only while the bar stays in composition.
    val fraction = remember { mutableFloatStateOf(type.initialFraction) }
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(33.dp)
            .clip(RoundedCornerShape(50))
            .background(RowDark),
    ) {
        // Pixel width of the bar after the caller's horizontal padding, used to turn a pointer x
        // position into a fraction.
        val widthPx = constraints.maxWidth.toFloat()
        // fillMaxWidth with the fraction draws the filled part: 0 shows no fill and 1 covers the
        // whole track.
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction.floatValue)
                .fillMaxHeight()
                .clip(RoundedCornerShape(50))
                .background(Brush.horizontalGradient(listOf(TealStart, TealEnd))),
        )
        Text(
            text = type.name,
            modifier = Modifier.align(Alignment.CenterStart).padding(start = 20.dp),
            color = Color.White,
            fontSize = 13.sp,
        )
        Text(
            text = ratioLabel(fraction.floatValue),
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 14.dp),
            color = LabelGray,
            fontSize = 12.sp,
        )
        // Declared last, this overlay sits above both texts, so touches anywhere on the bar reach
        // these detectors.
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(widthPx) {
                    // A tap jumps the fill to the touch point, so on a 300px bar a tap at x=150
                    // gives 0.5 and the middle label. The widthPx check avoids dividing by zero,
                    // and coerceIn clamps the result to 0..1.
                    detectTapGestures { offset ->
                        if (widthPx > 0f) fraction.floatValue = (offset.x / widthPx).coerceIn(0f, 1f)
                    }
                }
                .pointerInput(widthPx) {
                    // Each drag event sets the fraction from the pointer's absolute position, not
                    // by adding the delta, so the fill edge follows the finger and clamps at
                    // either end.
                    detectHorizontalDragGestures { change, _ ->
                        if (widthPx > 0f) fraction.floatValue = (change.position.x / widthPx).coerceIn(0f, 1f)
                    }
                },
        )
    }
}

@Composable
    private fun VoiceChip(label: String) {
        // SpaceBetween pushes the sound icon to the chip's right edge, whatever the label's
        // length.
        Row(
            modifier = Modifier
                .width(CHIP_WIDTH)
                .height(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(RowDark)
                .padding(horizontal = 11.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // maxLines = 1 keeps a long label from wrapping inside the fixed 40dp-high chip.
            Text(text = label, color = TextGray, fontSize = 13.sp, maxLines = 1)
            Image(
                painter = painterResource(id = R.drawable.ic_voice_sound),
                contentDescription = null,
                modifier = Modifier.size(16.dp, 14.dp),
                contentScale = ContentScale.Fit,
            )
        }
    }
