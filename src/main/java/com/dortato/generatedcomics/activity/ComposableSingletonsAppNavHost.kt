/*
 * Maps each navigation destination to the composable it shows, as lambdas with the content
 * signature that Navigation Compose destinations use. None of the lambdas read the
 * AnimatedContentScope. Routes that need input read it from the back stack entry's arguments
 * bundle, and fall back to "", false or 0 when the bundle or key is missing. Structured arguments
 * arrive as Gson JSON strings of DataResult or List<DataResult>. A string that fails to parse
 * becomes a null item or an empty list rather than a thrown exception, and each parse is keyed on
 * the raw string, so it reruns only when that string changes.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.data.ResourceData.DataResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * App 导航各页面的 composable 内容。
 */
object ComposableSingletonsAppNavHost {

    val splashContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> SplashActivity() }

    val guideContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> GuideActivity() }

    val videoGuideContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> VideoGuideActivity() }

    /**
     * Draws only an empty Box that fills the screen, so this destination shows nothing.
     */
    val emptyContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> Box(Modifier.fillMaxSize()) }

    val loginContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> LoginActivity() }

    val userInfoContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> UserInfoActivity() }

    val accountDeactivateContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> AccountDeactivateActivity() }

    val openVipContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> OpenVipActivity() }

    val vipDetailContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> VipDetailActivity() }

    val pointsContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> PointsActivity() }

    val consumeRecordContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> ConsumeRecordActivity() }

    val videoListContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, backStackEntry ->
            val title = backStackEntry.arguments?.getString("title") ?: ""
            val dataStr = backStackEntry.arguments?.getString("data") ?: ""
            val data by produceState(initialValue = listOf<DataResult>(), key1 = dataStr) {
                // Parsing runs on Dispatchers.Default, so VideoListActivity is first composed with
                // the empty initial list and recomposes once parsing finishes. A new data string
                // restarts the producer.
                value = withContext(Dispatchers.Default) {
                    runCatching {
                        // The TypeToken keeps the List<DataResult> element type for Gson.
                        // runCatching swallows any parse exception, and orEmpty turns a null
                        // result into an empty list.
                        Gson().fromJson<List<DataResult>>(
                            dataStr,
                            object : TypeToken<List<DataResult>>() {}.type
                        )
                    }.getOrNull().orEmpty()
                }
            }
            VideoListActivity(data, title)
        }

    val videoDetailContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, backStackEntry ->
            val title = backStackEntry.arguments?.getString("title") ?: ""
            val dataStr = backStackEntry.arguments?.getString("data") ?: ""
            val item = remember(dataStr) {
                // A single DataResult is parsed synchronously during composition and cached by
                // remember until the data string changes. A failed parse gives a null item, which
                // is passed to VideoDetailActivity unchanged.
                runCatching { Gson().fromJson(dataStr, DataResult::class.java) }.getOrNull()
            }
            VideoDetailActivity(title, item)
        }

    val workDetailContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, backStackEntry ->
            val title = backStackEntry.arguments?.getString("title") ?: ""
            val dataStr = backStackEntry.arguments?.getString("data") ?: ""
            val item = remember(dataStr) {
                // Uses the same parse as the video detail route, and a null item is passed through
                // to WorkVideoDetailActivity.
                runCatching { Gson().fromJson(dataStr, DataResult::class.java) }.getOrNull()
            }
            WorkVideoDetailActivity(title, item)
        }

    val videoChildListContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, backStackEntry ->
            val dataStr = backStackEntry.arguments?.getString("data") ?: ""
            val mine = backStackEntry.arguments?.getBoolean("mine") ?: false
            val item = remember(dataStr) {
                runCatching { Gson().fromJson(dataStr, DataResult::class.java) }.getOrNull()
            }
            if (item != null) {
                // Only a successfully parsed item reaches the child list. Otherwise nothing is
                // drawn, and the LaunchedEffect keyed on Unit calls ScreenController.back() once
                // while this content stays in composition.
                VideoChildListActivity(item, mine = mine)
            } else {
                // 数据无法解析时返回上一页
                LaunchedEffect(Unit) { ScreenController.back() }
            }
        }

    /**
     * Builds the playback list the same way as the video list route, so VideoPlayActivity first
     * receives an empty list while index already holds the requested position. index is 0 when the
     * bundle or the key is missing.
     */
    val videoPlayContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, backStackEntry ->
            val index = backStackEntry.arguments?.getInt("index") ?: 0
            val title = backStackEntry.arguments?.getString("title") ?: ""
            val dataStr = backStackEntry.arguments?.getString("data") ?: ""
            val mine = backStackEntry.arguments?.getBoolean("mine") ?: false
            val data by produceState(initialValue = listOf<DataResult>(), key1 = dataStr) {
                value = withContext(Dispatchers.Default) {
                    runCatching {
                        Gson().fromJson<List<DataResult>>(
                            dataStr,
                            object : TypeToken<List<DataResult>>() {}.type
                        )
                    }.getOrNull().orEmpty()
                }
            }
            VideoPlayActivity(data, index, title, isMine = mine)
        }

    val createCollectionContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> CreateCollectionActivity() }

    val myCollectionsContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> MyCollectionActivity() }

    val myWorksContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, _ -> MyWorksActivity() }

    val multiParamComicContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, backStackEntry ->
            val title = backStackEntry.arguments?.getString("title") ?: ""
            val dataStr = backStackEntry.arguments?.getString("data") ?: ""
            val uscId = backStackEntry.arguments?.getString("uscId") ?: ""
            val lastImages = remember(dataStr) {
                // Blank data means there are no previous images, and Gson is skipped. Non-blank
                // data that fails to parse also gives null.
                if (dataStr.isBlank()) {
                    null
                } else {
                    runCatching { Gson().fromJson(dataStr, DataResult::class.java) }.getOrNull()
                }
            }
            if (title == "多参漫剧") {
                // Only a title exactly equal to this literal opens MultiParamComicActivity, the
                // only branch that receives uscId. Any other title, including an empty one, opens
                // MultiFrameVideoActivity, and uscId is dropped.
                MultiParamComicActivity(
                    title = title,
                    lastImages = lastImages,
                    uscId = uscId
                )
            } else {
                MultiFrameVideoActivity(title, lastImages)
            }
        }

    /**
     * id, title and cover are passed on as raw strings, each "" when missing, with no parsing.
     */
    val creationResultContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, backStackEntry ->
            val id = backStackEntry.arguments?.getString("id") ?: ""
            val title = backStackEntry.arguments?.getString("title") ?: ""
            val cover = backStackEntry.arguments?.getString("cover") ?: ""
            CreationResultActivity(id, title, cover)
        }

    /**
     * The url is handed over unchecked, and a missing argument gives an empty url.
     */
    val webViewContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit
        = { _, backStackEntry ->
            val url = backStackEntry.arguments?.getString("url") ?: ""
            val title = backStackEntry.arguments?.getString("title") ?: ""
            WebViewActivity(url, title)
        }
}
