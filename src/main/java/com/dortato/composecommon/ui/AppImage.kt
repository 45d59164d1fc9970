/*
 * Wraps Coil's AsyncImage: builds an ImageRequest from data with the crossfade flag and optional
 * placeholder and error drawables, and clips to shape only when one is given.
 */
package com.dortato.composecommon.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Coil 图片加载通用组件。
 *
 * @param data 图片来源（URL、资源ID、File、Uri 等）
 * @param placeholder 占位图资源ID
 * @param error 错误图资源ID
 * @param shape 圆角形状（传入后自动 clip）
 * @param crossfade 是否启用渐入动画
 */
@Composable
fun AppImage(
    data: Any?,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Crop,
    placeholder: Int? = null,
    error: Int? = null,
    shape: Shape? = null,
    crossfade: Boolean = true
) {
    val context = LocalContext.current
    // Placeholder and error are set only when non-null, so a null leaves Coil's default for that
    // slot. The request is built inline, so each recomposition builds a new one.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(data)
            .crossfade(crossfade)
            .apply { placeholder?.let { placeholder(it) } }
            .apply { error?.let { error(it) } }
            .build(),
        contentDescription = contentDescription,
        modifier = if (shape != null) modifier.clip(shape) else modifier,
        contentScale = contentScale
    )
}
