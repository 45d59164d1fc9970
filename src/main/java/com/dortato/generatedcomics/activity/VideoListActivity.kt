/*
 * Shows a titled screen with a two-column staggered grid of video cards built from the given list,
 * inside the shared AppScaffold that also gets the user-info view model. Each card shows a cover
 * image, a short title and a hot-rating row. Tapping the card goes to the video detail route, and
 * tapping its small button goes to the multi-parameter comic route. Both routes are built from the
 * screen title and that card's data item, and navigation goes through ScreenController.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.coverUrl
import com.dortato.generatedcomics.data.imageUrl
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.UserInfoViewModel

/**
 * Takes a list that is read by position on every recomposition, so it must not change size while
 * the grid is showing. The view model defaults to the one scoped by viewModel() and is only passed
 * on to AppScaffold.
 */
@Composable
fun VideoListActivity(
    list: List<ResourceData.DataResult>,
    title: String,
    viewModel: UserInfoViewModel = viewModel()
) {
    // The scaffold gets the same title shown for this list, and its content lambda receives
    // padding values that are used as it below.
    AppScaffold(
        viewModel,
        title = title,
    ) {
        // The background is applied before padding(it), so the page colour fills the whole area
        // while the grid starts inside the scaffold's padding.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Colors.PAGE_BG)
                .padding(it),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //视频列表
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Fixed(2),
                contentPadding = PaddingValues(10.dp),
                // 竖直间距
                verticalItemSpacing = 10.dp,
                // 水平间距
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Items are created by index with no key, so each card is identified by its
                // position in the list.
                items(list.size) { index ->
                    val data = list[index]
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(Colors.GRAY_323)
                            .clickable {
                                // Passes both the screen title and the tapped item, so the detail
                                // route gets the same title context as this list.
                                ScreenController.go(AppRoutes.videoDetail(title, data))
                            },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 封面为空时使用图片地址
                        AppImage(data = data.coverUrl().ifEmpty { data.imageUrl() },
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(10.dp)),
                            contentScale = ContentScale.FillWidth
                        )
                        // Adds a 6dp gap between the image and the title text.
                        Spacer(modifier = Modifier.height(6.dp))
                        // Only the text before the first "#" is shown, so "Dragon#new#hot" becomes
                        // "Dragon". A title with no "#" is shown whole. split always returns at
                        // least one element, so index 0 exists even for an empty title.
                        Text(
                            text = data.title.split("#")[0],
                            modifier = Modifier.padding(horizontal = 12.dp),
                            color = Colors.GRAY_EA,
                            fontSize = 12.sp,
                        )
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {

                            Text(text = "🔥", fontSize = 12.sp)
                            Spacer(modifier = Modifier.width(4.dp))
                            // hotRating goes through toInt() before it becomes text, so only a
                            // whole number is shown.
                            Text(text = data.hotRating.toInt().toString(), color = Colors.GRAY_E4, fontSize = 12.sp)
                            // The weighted spacer takes the leftover width of the row, which
                            // pushes the button to the row's trailing edge.
                            Spacer(modifier = Modifier.weight(1f))
                            // Nested inside the clickable card. A tap handled by this button is
                            // consumed here, so it opens the comic route and not the card's detail
                            // route as well.
                            Row(
                                modifier = Modifier
                                    .height(22.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Colors.GRAY_51)
                                    .padding(horizontal = 7.dp)
                                    .debouncedClickable {
                                        // Uses debouncedClickable from the shared UI module
                                        // instead of plain clickable.
                                        ScreenController.go(AppRoutes.multiParamComic(title, data))
                                    },
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(id = R.mipmap.icon_star_blue),
                                    contentDescription = null,
                                    modifier = Modifier.size(10.dp)
                                )
                                Spacer(modifier = Modifier.width(6.dp))
                                Text(
                                    text = "做同款",
                                    color = Color.White,
                                    fontSize = 11.sp
                                )
                            }
                        }
                        // Adds 8dp of space below the rating row, inside the card's rounded grey
                        // background.
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }
            }
        }
    }

}
