/*
 * Picks the first screen after launch: the composable draws the splash image, then a one-time
 * effect waits and either reveals the agreement dialog through a boolean state or routes onward
 * from stored flags. Every route replaces the back stack through ScreenController.goAsNewRoot.
 */
package com.dortato.generatedcomics.activity

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import com.dortato.common.util.SPUtils
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.App
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.dialog.UseAgreementDialog
import java.util.Calendar
import kotlinx.coroutines.delay

/**
 * Read with default true, so a fresh install counts as first launch; set to false only after the
 * user agrees.
 */
private const val KEY_IS_FIRST = "isFirst"

private const val KEY_IS_SHOW_GUIDE = "isShowGuide"

/**
 * Millisecond timestamp; the read default 0 means the video guide was never shown, which alone
 * makes it due.
 */
private const val KEY_LAST_VIDEO_GUIDE_TIME = "lastVideoGuideTime"

/**
 * 启动入口页
 *
 * - 延迟 800ms
 * - 首次启动：显示用户协议弹窗；同意则进入引导页，否则关闭当前 Activity
 * - 非首次启动：
 *     - 需要显示引导 → 引导页
 *     - 有缓存资源且今日未看过视频引导 → 视频引导
 *     - 其他 → 首页
 */
@Composable
fun SplashActivity(){
    val context = LocalContext.current
    // Dialog visibility; setting it from the effect recomposes the Box so the dialog appears over
    // the image.
    val uiStates = remember {
        mutableStateOf(false)
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(R.mipmap.bg_splash),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // 弹窗
        if (uiStates.value) {
            UseAgreementDialog { agree ->
                onAgreementResult(context, agree)
            }
        }
    }

    // Keyed on Unit so the delay and routing run once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        delay(800)
        if (SPUtils.get(context, KEY_IS_FIRST, true)) {
            uiStates.value = true
        } else {
            goNext(context)
        }
    }
}

/**
 * 启动（用户协议）弹窗结果
 */
private fun onAgreementResult(context: Context, agree: Boolean) {
    if (agree) {
        // Written before navigating so the next launch skips the dialog; the as? cast skips the
        // privacy call when the application is not App.
        SPUtils.put(context, KEY_IS_FIRST, false)
        (context.applicationContext as? App)?.setAgreedPrivacyPolicy(context, true)
        ScreenController.goAsNewRoot("guide")
    } else {
        // 不同意用户协议，关闭当前 Activity
        (context as? Activity)?.finish()
    }
}

private fun goNext(context: Context) {
    val route = if (SPUtils.get(context, KEY_IS_SHOW_GUIDE, true)) {
        "guide"
    } else {
        val lastVideoGuideTime = SPUtils.get(context, KEY_LAST_VIDEO_GUIDE_TIME, 0L)
        // Only a cached DataResult qualifies; any other bean or none sends the user home even when
        // the guide is due.
        val resource= SPUtils.getBean(context,"cacheUrl")
         // Example: guide last shown yesterday 23:00 and now today 09:00 gives different days, so
         // "video_guide"; shown today 08:00 gives "home".
         if (resource is ResourceData.DataResult && (lastVideoGuideTime == 0L || !isSameDay(
                lastVideoGuideTime,
                System.currentTimeMillis()
            ))
            ) {
                "video_guide"
            } else {
                "home"
            }
    }
    ScreenController.goAsNewRoot(route)
}

/**
 * Compares year and day-of-year in the default time zone, so 23:59 and 00:01 count as different
 * days.
 */
private fun isSameDay(time1: Long, time2: Long): Boolean {
    val cal1 = Calendar.getInstance()
    cal1.timeInMillis = time1
    val cal2 = Calendar.getInstance()
    cal2.timeInMillis = time2
    return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(
        Calendar.DAY_OF_YEAR
    )
}
