/*
 * Shows a Glide-loaded image inside Compose by wrapping a classic ImageView in AndroidView. The
 * factory only creates the view and sets its scale type, while the update lambda reapplies the
 * scale type and builds and starts the Glide request from the current inputs. The private
 * extension maps the Compose ContentScale onto the ImageView scale type that both lambdas use.
 */
package com.dortato.generatedcomics.widget

import android.content.Context
import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Glide-powered image component for Compose
 * 
 * Usage:
 *   GlideImage(
 *       data = "https://example.com/image.jpg",
 *       modifier = Modifier.size(100.dp),
 *       contentScale = ContentScale.Crop
 *   )
 */
@Composable
fun GlideImage(
    data: Any, // URL, file path, resource id, Uri, etc.
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    placeholder: Int? = null,
    error: Int? = null,
    cornerRadiusPx: Int = 0
) {
    val factory = remember(contentScale) {
        { context: Context ->
            ImageView(context).apply {
                scaleType = contentScale.toScaleType()
            }
        }
    }
    
    // Remembered with all five inputs as keys, so a new lambda, and with it a new Glide load, is
    // built only when one of them changes; the scale type is set again here because the factory
    // only configures the view once, when it is created.
    val update: (ImageView) -> Unit = remember(contentScale, placeholder, error, cornerRadiusPx, data) {
        { imageView: ImageView ->
            imageView.scaleType = contentScale.toScaleType()
            
            // Build Glide request options
            var requestOptions = RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
            
            if (placeholder != null) {
                requestOptions = requestOptions.placeholder(placeholder)
            }
            if (error != null) {
                requestOptions = requestOptions.error(error)
            }
            // Glide applies these transforms in order, so the image is cropped or fitted first and
            // then rounded; for example, with cornerRadiusPx 16 and Crop it becomes CenterCrop
            // then RoundedCorners(16), and every non-Crop mode is fitted.
            if (cornerRadiusPx > 0) {
                if (contentScale == ContentScale.Crop) {
                    requestOptions = requestOptions.transform(CenterCrop(), RoundedCorners(cornerRadiusPx))
                } else {
                    requestOptions = requestOptions.transform(FitCenter(), RoundedCorners(cornerRadiusPx))
                }
            }
            
            // Glide.with(imageView) ties the request to the view's lifecycle, and into(imageView)
            // replaces any earlier request on the same view.
            Glide.with(imageView)
                .load(data)
                .apply(requestOptions)
                .into(imageView)
        }
    }
    
    AndroidView(
        factory = factory,
        modifier = modifier,
        update = update
    )
}

private fun ContentScale.toScaleType(): ImageView.ScaleType {
    return when (this) {
        ContentScale.Crop -> ImageView.ScaleType.CENTER_CROP
        ContentScale.Fit -> ImageView.ScaleType.FIT_CENTER
        ContentScale.FillBounds -> ImageView.ScaleType.FIT_XY
        ContentScale.Inside -> ImageView.ScaleType.CENTER_INSIDE
        ContentScale.None -> ImageView.ScaleType.CENTER
        else -> ImageView.ScaleType.FIT_CENTER
    }
}
