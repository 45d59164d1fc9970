package com.dortato.generatedcomics.activity

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.dialog.BgMusicDialog
import com.dortato.generatedcomics.dialog.OptionPickerDialog
import com.dortato.generatedcomics.dialog.PolishDialog
import com.dortato.generatedcomics.dialog.VideoRatioDialog
import com.dortato.generatedcomics.viewmodel.MAX_IMAGES
import com.dortato.generatedcomics.viewmodel.MAX_INSPIRATION
import com.dortato.generatedcomics.viewmodel.MultiFrameVideoViewModel
import com.dortato.generatedcomics.widget.VideoSettings
import com.dortato.generatedcomics.widget.VideoSettingsPanel

/**
 * 多帧生视频（以及探店、营销、美食模板）：最多 9 张图片、创意描述和背景音乐，生成后进入结果页。
 */
@Composable
fun MultiFrameVideoActivity(
    title: String,
    lastImages: ResourceData.DataResult? = null,
    viewModel: MultiFrameVideoViewModel = viewModel(),
) {
    LaunchedEffect(Unit) {
        viewModel.initFrom(lastImages, title)
        viewModel.refreshUserInfo()
    }
    val state by viewModel.state.collectAsStateWithLifecycle()
    var dialog by remember { mutableStateOf<SettingDialog?>(null) }
    var pickingClarity by remember { mutableStateOf(false) }
    var showPolish by remember { mutableStateOf(false) }
    val pickImages = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        viewModel.addImages(uris.map { it.toString() })
    }

    AppScaffold(viewModel = viewModel, title = title, route = "multi_param_comic") { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            FieldTitle(R.drawable.ic_mf_image, "上传图片")
            MediaRow("图片", state.images, MAX_IMAGES, remember(viewModel) { MultiFrameVideoRemoveImageRef(viewModel) }::invoke) {
                pickImages.launch("image/*")
            }
            Spacer(Modifier.height(20.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) { FieldTitle(R.drawable.ic_mf_inspiration, "创意描述") }
                TextAction("AI润色") { viewModel.requestPolish { showPolish = true } }
            }
            InputField(
                value = state.inspiration,
                onValueChange = remember(viewModel) { MultiFrameVideoInspirationChangeRef(viewModel) }::invoke,
                hint = "描述你想要的视频内容",
                counter = "${state.inspiration.length}/$MAX_INSPIRATION",
                minHeight = 140,
            )
            Spacer(Modifier.height(20.dp))
            FieldTitle(R.drawable.ic_mf_settings, "视频设置")
            VideoSettingsPanel(
                settings = VideoSettings(state.clarity, state.duration, state.ratio, state.music),
                onClarityClick = { pickingClarity = true },
                onDurationClick = { dialog = SettingDialog.DURATION },
                onRatioClick = { dialog = SettingDialog.RATIO },
                onMusicClick = { dialog = SettingDialog.MUSIC },
            )
            Spacer(Modifier.height(32.dp))
            GenerateButton {
                viewModel.onGenerateClick { taskId, firstImage ->
                    ScreenController.replace(AppRoutes.creationResult(taskId, title, firstImage))
                }
            }
        }
    }

    if (pickingClarity) {
        OptionPickerDialog("清晰度", CLARITY_OPTIONS, state.clarity, viewModel::setClarity) { pickingClarity = false }
    }
    when (dialog) {
        SettingDialog.DURATION ->
            OptionPickerDialog("视频时长", DURATION_OPTIONS, state.duration, viewModel::setDuration) { dialog = null }
        SettingDialog.RATIO ->
            VideoRatioDialog(landscape = state.ratio == "16:9", onConfirm = viewModel::setRatioLandscape) { dialog = null }
        SettingDialog.MUSIC ->
            BgMusicDialog(musicList = state.musicList, selected = state.selectedMusic, onConfirm = viewModel::selectMusic) { dialog = null }
        null -> Unit
    }
    if (showPolish) {
        PolishDialog(
            originalText = state.inspiration,
            onConfirm = { viewModel.onInspirationChange(it.take(MAX_INSPIRATION)) },
            onDismiss = { showPolish = false },
            maxLength = MAX_INSPIRATION,
        )
    }
}
