/*
 * Shows one generated video work. The screen has a player sized to the cover's measured aspect
 * ratio, then the reference image, tag and description in a scrolling column, and a bottom bar
 * fixed below them with make-same, save and share actions. Each displayed field is derived from
 * the nullable item with empty-string fallbacks, so a null item gives a blank page rather than a
 * crash. A LaunchedEffect loads the cover through Coil and replaces the 9:16 default ratio once
 * the real size is known. Fullscreen is one boolean: the inline player sets it and the overlay
 * drawn last clears it through onExit.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.dortato.common.util.ToastUtils
import com.dortato.composecommon.R
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.BaseScreen
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.composecommon.video.VideoPlayer
import com.dortato.generatedcomics.R as AppR
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.coverUrl
import com.dortato.generatedcomics.data.imageList
import com.dortato.generatedcomics.data.videoUrl
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.WorkVideoDetailViewModel
import kotlinx.coroutines.launch

/**
 * Background of the rounded bottom action bar.
 */
private val ModuleBg = Color(0xFF26282B)
private val TagBg = Color(0xFF323436)

/**
 * title does two jobs here. It is the fallback tag text, and it is passed to the make-same route,
 * the save call and the share call. item may be null, in which case every derived string is empty.
 */
@Composable
fun WorkVideoDetailActivity(
    title: String,
    item: ResourceData.DataResult?,
    viewModel: WorkVideoDetailViewModel = viewModel(),
) {
    // The same context serves the Coil request, the FragmentActivity cast in the save action and
    // the share call.
    val context = LocalContext.current
    // Coroutines launched from this scope are tied to this composition and are cancelled when it
    // leaves.
    val scope = rememberCoroutineScope()

    // 从 item 派生需要展示的字段。
    val videoUrl = item?.videoUrl().orEmpty()
    // The cover URL keys both the ratio state and the measuring effect. A different cover resets
    // the ratio to the default before it is measured again.
    val coverUrl = item?.coverUrl().orEmpty()
    val description = item?.description.orEmpty()
    // Keyed on item, so the image-list lookup reruns only when a different item arrives.
    val coverImageUrl = remember(item) {
        // orEmpty turns a missing list or a missing first entry into an empty string, so ifEmpty
        // can fall back to the cover. If both are empty, the result is empty and the thumbnail
        // below is hidden.
        item?.imageList()?.firstOrNull().orEmpty().ifEmpty { coverUrl }
    }
    // 标签优先取原 #xxx 之前的文字；缺省则退回到入参 title。
    val tagText = (item?.title?.substringBefore("#").orEmpty()).ifEmpty { title }

    // 视频真实比例。默认 9:16，拿到封面尺寸后再校正。
    val videoAspectRatio = remember(coverUrl) { mutableFloatStateOf(0.5625f) }

    // 全屏蒙层开关。
    var isFullscreen by remember { mutableStateOf(false) }

    // 取封面宽高，按真实比例设 aspectRatio。
    LaunchedEffect(coverUrl) {
        // A blank cover skips measurement, leaving the ratio at 9:16.
        if (coverUrl.isBlank()) return@LaunchedEffect
        val loader = Coil.imageLoader(context)
        // The request is used only to read the drawable's intrinsic size. allowHardware(false)
        // asks Coil for a non-hardware bitmap.
        val request = ImageRequest.Builder(context)
            .data(coverUrl)
            .allowHardware(false)
            .build()
        // execute suspends until loading ends. A failed load is not a SuccessResult, so the cast
        // yields null and the default ratio stays.
        val drawable = (loader.execute(request) as? SuccessResult)?.drawable
        // Drawables without a fixed size report -1, so non-positive sizes are rejected. This also
        // prevents a division by zero.
        if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            // The ratio is width over height. A 1080x1920 cover gives 0.5625 and a 1920x1080 cover
            // gives about 1.78. Writing the float state recomposes the player box with the new
            // aspectRatio.
            videoAspectRatio.floatValue =
                drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
        }
    }

    // The save button calls saveToAlbum on this same view model.
    BaseScreen(viewModel = viewModel) {
        // The root Box stacks its children in order: the content column, then the back button over
        // it, then the fullscreen overlay above both.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Colors.PAGE_BG),
        ) {
            // The weighted scroll area takes the leftover height, and the bottom bar keeps its
            // natural height. This keeps the bar visible however long the description is.
            Column(modifier = Modifier.fillMaxSize()) {
                // ── 上：内容区域（可滚动） ──
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                ) {
                    // 1) 视频播放器 — 比例取封面宽高比。
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(if (videoAspectRatio.floatValue > 0f) videoAspectRatio.floatValue else 9f / 16f)
                            .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 12.dp, bottomStart = 12.dp))
                            .background(Color.Black),
                    ) {
                        // Entering fullscreen only raises the flag. The overlay further down does
                        // the actual fullscreen playback, and this player pauses meanwhile.
                        VideoPlayer(
                            url = videoUrl,
                            modifier = Modifier.fillMaxSize(),
                            coverUrl = coverUrl,
                            autoPlay = true,
                            showControls = true,
                            active = !isFullscreen,
                            onToggleFullscreen = { isFullscreen = true },
                        )
                    }

                    // 2) 参考图 + 预览
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, top = 18.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // weight(1f) lets the label take the free width, which pushes the
                        // thumbnail to the row's right end.
                        Text(
                            text = "参考图",
                            color = Color.White,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.weight(1f),
                        )
                        // When both the first list image and the cover are empty, the row shows
                        // only the label.
                        if (coverImageUrl.isNotBlank()) {
                            // 参考图：优先取图片列表第一张，缺省退回封面。
                            AppImage(
                                data = coverImageUrl,
                                modifier = Modifier
                                    .width(38.dp)
                                    .height(48.dp)
                                    .clip(RoundedCornerShape(6.dp)),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }

                    // 3) 创意描述词 + 标签
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, top = 20.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            text = "创意描述词",
                            color = Color.White,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        // The spacer and the tag are added together, so an empty tag leaves no gap
                        // after the label.
                        if (tagText.isNotBlank()) {
                            Spacer(Modifier.width(15.dp))
                            // Clip and border use the same 4dp radius, so the outline follows the
                            // clipped corners.
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .border(
                                        width = 1.dp,
                                        color = Color(0xFFF6D9ED),
                                        shape = RoundedCornerShape(4.dp),
                                    )
                                    .padding(horizontal = 10.dp, vertical = 0.dp),
                            ) {
                                Text(
                                    text = tagText,
                                    color = Color(0xFFF6D9ED),
                                    fontSize = 11.sp,
                                )
                            }
                        }
                    }
                    // Every '#' is removed for display only. The share action still receives the
                    // unmodified description.
                    Text(
                        text = description.replace("#", ""),
                        color = Color(0xFF6A6A6A),
                        fontSize = 13.sp,
                        lineHeight = 16.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, top = 14.dp),
                    )

                    // Leaves room after the last text line, so scrolled-to-the-end content does
                    // not sit flush against the action bar.
                    Spacer(Modifier.height(16.dp))
                }

                // ── 下：操作按钮（固定在底部） ──
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(start = 16.dp, end = 16.dp, bottom = 32.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(ModuleBg)
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    // Navigates with the incoming title, not the derived tag text.
                    ActionItem(
                        icon = AppR.mipmap.ic_work_copy_white,
                        label = "制作同款",
                        onClick = {
                            ScreenController.go(AppRoutes.multiParamComic(title))
                        },
                    )
                    // Saving needs a FragmentActivity host and a non-blank video URL. If either is
                    // missing, the failure toast shows and the view model is not called.
                    ActionItem(
                        icon = AppR.mipmap.ic_work_img_white,
                        label = "保存相册",
                        onClick = {
                            val activity = context as? FragmentActivity
                            if (activity != null && videoUrl.isNotBlank()) {
                                // The view model receives a lambda rather than a result, so
                                // whether and when PermissionAction.saveToAlbum runs is decided
                                // inside saveToAlbum.
                                viewModel.saveToAlbum {
                                    PermissionAction.saveToAlbum(activity, videoUrl, title)
                                }
                            } else {
                                ToastUtils.show("保存失败")
                            }
                        },
                    )
                    // Only this item passes a tint, so its icon is recolored white. The other two
                    // icons draw with their own colors.
                    ActionItem(
                        icon = AppR.mipmap.ic_work_share,
                        label = "分享好友",
                        tint = Color.White,
                        onClick = {
                            if (videoUrl.isBlank()) {
                                ToastUtils.show("分享失败")
                            } else {
                                // The share call runs in the composition scope, so it is tied to
                                // this screen's lifetime.
                                scope.launch {
                                    shareToFriend(context, coverUrl, title, videoUrl, description)
                                }
                            }
                        },
                    )
                }
            }

            // 头部固定返回键。
            Column(
                modifier = Modifier.statusBarsPadding(),
            ) {
                // This is drawn after the content column, so it sits on top of the player.
                // statusBarsPadding on its parent keeps it below the status bar.
                Image(
                    painter = painterResource(id = R.drawable.ic_head_back),
                    contentDescription = "返回",
                    modifier = Modifier
                        .padding(start = 16.dp, top = 10.dp)
                        .size(width = 8.dp, height = 14.dp)
                        .debouncedClickable {
                            ScreenController.back()
                        },
                )
            }

            // 全屏蒙层：覆盖整个页面（包括头部和底部按钮）。
            if (isFullscreen && videoUrl.isNotBlank()) {
                // The overlay also needs a non-blank URL. With an empty URL the flag can be set,
                // yet nothing covers the page. Being last in the root Box, the overlay draws above
                // the header and the bottom bar.
                FullscreenVideoOverlay(
                    videoUrl = videoUrl,
                    coverUrl = coverUrl,
                    onExit = { isFullscreen = false },
                )
            }
        }
    }
}

/**
 * 全屏蒙层 — 用 [VideoPlayer] 填满屏幕，退出由 [onExit] 处理。
 */
@Composable
private fun FullscreenVideoOverlay(
    videoUrl: String,
    coverUrl: String,
    onExit: () -> Unit,
) {
    // A full-size black box, so nothing behind the overlay shows through.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // Here the fullscreen control calls onExit, so the control that entered fullscreen in the
        // inline player leaves it. No active value is passed, so the player's default applies.
        VideoPlayer(
            url = videoUrl,
            modifier = Modifier.fillMaxSize(),
            coverUrl = coverUrl,
            autoPlay = true,
            showControls = true,
            onToggleFullscreen = onExit,
        )
    }
}

/**
 * One bottom-bar entry, with the icon above the label. A null tint keeps the drawable's own
 * colors.
 */
@Composable
private fun ActionItem(
    icon: Int,
    label: String,
    tint: Color? = null,
    onClick: () -> Unit,
) {
    // The whole column is the click target, so taps on the icon, the gap or the label all trigger
    // onClick.
    Column(
        modifier = Modifier.debouncedClickable { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label also serves as the icon's content description.
        Image(
            painter = painterResource(id = icon),
            contentDescription = label,
            modifier = Modifier.size(24.dp),
            colorFilter = tint?.let { ColorFilter.tint(it) },
        )
        Spacer(Modifier.height(5.dp))
        Text(
            text = label,
            color = Color.White,
            fontSize = 13.sp,
        )
    }
}
