/*
 * Draws the creation screen: a centred header above a two-column grid of six image cards. Each
 * card has a title and a pill button that navigates through ScreenController. The card list is
 * rebuilt on every composition. Clicks are routed by the card's grid position: the first card goes
 * to a fixed route, and the rest go through AppRoutes.multiParamComic with a title.
 */
package com.dortato.generatedcomics.fragment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.activity.AppRoutes
import com.dortato.generatedcomics.style.Colors

@Composable
fun CreateFragment() {
    // Not wrapped in remember, so a new list is built on each recomposition. The click handler
    // below switches on position, so reordering these entries changes which route each card opens.
    val createList = arrayListOf<CreateData>(
        CreateData(R.mipmap.card_create1, "合集剧场"),
        CreateData(R.mipmap.card_create2, "多参漫剧"),
        CreateData(R.mipmap.card_create3, "多帧生视频"),
        CreateData(R.mipmap.card_create4, "探店视频"),
        CreateData(R.mipmap.card_create5, "营销短片"),
        CreateData(R.mipmap.card_create6, "美食短片")
    )
    // Only a background is set, so the column sizes to its content within the parent's
    // constraints.
    Column(
        modifier = Modifier.background(Colors.PAGE_BG),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Fixed 40dp gap above the header.
        Spacer(modifier = Modifier.height(40.dp))

        Text(
            text = "创作",
            color = Color.White,
            fontSize = 18.sp,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(vertical = 10.dp)
        )

        // Each column's width is what remains after padding and spacing, split in two. For
        // example, a 360dp-wide grid gives (360 − 2×10 − 16) / 2 = 162dp per card.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(vertical = 10.dp, horizontal = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The index is used both to read the card data and to choose the navigation route.
            items(createList.size) { index ->
                val data = createList[index]
                // Children of this Box stack in order, so the gradient and the text layer draw on
                // top of the image. Clipping here rounds the corners of all three layers together.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(230.dp)
                        .clip(RoundedCornerShape(10.dp))
                ) {
                    // Crop fills the whole 230dp card and cuts off overflow rather than leaving
                    // empty bands.
                    Image(
                        painter = painterResource(data.res),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(),
                        contentScale = ContentScale.Crop
                    )
                    // Covers the bottom 150 of the card's 230dp. It fades from transparent to
                    // black with alpha 0xCC (about 80% opacity), so the white title stays readable
                    // over any image.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .height(150.dp)
                            .background(
                                Brush.verticalGradient(
                                    0f to Color.Transparent,
                                    1f to Color(0xCC000000)
                                ),
                            )
                    )
                    // Anchored to the card's bottom edge so the title and button sit over the
                    // darkest part of the gradient.
                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = data.title,
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        Spacer(modifier = Modifier.height(5.dp))
                        // RoundedCornerShape(50) is a percentage, so on this 40dp-high row it
                        // gives a 20dp radius, which is a full pill. The clickable is chained
                        // after the clip and background, so it applies to the pill-shaped row.
                        Row(
                            modifier = Modifier
                                .then(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(40.dp)
                                        .clip(RoundedCornerShape(50))
                                        .background(Colors.MetalBrush)
                                )
                                .debouncedClickable {
                                    // The choice depends only on position, not on the title text.
                                    when (index) {
                                        0 -> {
                                            // Route string given directly instead of through
                                            // AppRoutes.
                                            ScreenController.go("create_collection")
                                        }

                                        1 -> {
                                            // This literal is the same as createList[1].title, so
                                            // this branch builds the same route the else branch
                                            // would.
                                            ScreenController.go(AppRoutes.multiParamComic("多参漫剧"))
                                        }

                                        else -> {
                                            // Positions 2 to 5 pass their own titles into the same
                                            // multi-parameter route.
                                            ScreenController.go(AppRoutes.multiParamComic(data.title))
                                        }
                                    }
                                },
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Decorative icon with no content description, so accessibility
                            // services skip it.
                            Image(
                                painter = painterResource(R.mipmap.icon_black_star),
                                contentDescription = null,
                                modifier = Modifier.size(11.dp)
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            // The dark text colour contrasts with the metallic brush background
                            // set on the row.
                            Text(
                                text = "开始创作",
                                color = Color(0xFF0E0707),
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }
        }

    }
}
