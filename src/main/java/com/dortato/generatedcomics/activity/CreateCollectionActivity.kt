package com.dortato.generatedcomics.activity

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.dialog.PolishDialog
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.CreateCollectionViewModel
import com.dortato.generatedcomics.viewmodel.MAX_COLLECTION_NAME
import com.dortato.generatedcomics.viewmodel.MAX_COLLECTION_OUTLINE

private val FieldBg = Color(0xFF1E1F21)

/**
 * 合集剧场：合集名称、故事大纲（可粘贴、AI 润色）和封面，创建后进入新合集的分镜列表。
 */
@Composable
fun CreateCollectionActivity(viewModel: CreateCollectionViewModel = viewModel()) {
    val context = LocalContext.current
    val state by viewModel.state.collectAsStateWithLifecycle()
    var showPolish by remember { mutableStateOf(false) }
    val pickCover = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.setCover(it.toString()) }
    }

    AppScaffold(viewModel = viewModel, title = "合集剧场", route = "create_collection") { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            FieldTitle(R.drawable.ic_story_name, "合集名称")
            InputField(
                value = state.name,
                onValueChange = remember(viewModel) { CreateCollectionNameChangeRef(viewModel) }::invoke,
                hint = "请输入合集名称",
                counter = "${state.name.length}/$MAX_COLLECTION_NAME",
                minHeight = 48,
            )
            Spacer(Modifier.height(20.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) { FieldTitle(R.drawable.ic_story_outline, "故事大纲") }
                Text("粘贴", color = Colors.BrandColor, fontSize = 13.sp, modifier = Modifier.debouncedClickable {
                    val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
                    clip?.getItemAt(0)?.coerceToText(context)?.let { viewModel.pasteOutline(it.toString()) }
                })
                Spacer(Modifier.width(16.dp))
                Text("AI润色", color = Colors.BrandColor, fontSize = 13.sp, modifier = Modifier.debouncedClickable {
                    viewModel.requestPolish { showPolish = true }
                })
            }
            InputField(
                value = state.outline,
                onValueChange = remember(viewModel) { CreateCollectionOutlineChangeRef(viewModel) }::invoke,
                hint = "请输入故事大纲",
                counter = "${state.outline.length}/$MAX_COLLECTION_OUTLINE",
                minHeight = 160,
            )
            Spacer(Modifier.height(20.dp))
            FieldTitle(R.drawable.ic_mf_image, "合集封面")
            Box(
                Modifier
                    .size(120.dp, 160.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(FieldBg)
                    .debouncedClickable { pickCover.launch("image/*") },
                contentAlignment = Alignment.Center,
            ) {
                if (state.cover.isBlank()) {
                    Image(painterResource(R.drawable.ic_mf_plus), contentDescription = "选择图片", modifier = Modifier.size(32.dp))
                } else {
                    AppImage(data = state.cover, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    Image(
                        painterResource(R.drawable.ic_close_circle),
                        contentDescription = "删除封面",
                        modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(20.dp).debouncedClickable { viewModel.clearCover() },
                    )
                }
            }
            Spacer(Modifier.height(32.dp))
            Text(
                "立即创建",
                color = Color.Black,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(24.dp))
                    .background(Colors.MetalBrush)
                    .debouncedClickable {
                        viewModel.confirmCreate { created -> ScreenController.replace(AppRoutes.videoChildList(created, true)) }
                    }
                    .padding(vertical = 14.dp),
            )
        }
    }

    if (showPolish) {
        PolishDialog(
            originalText = state.outline,
            onConfirm = { text -> viewModel.onOutlineChange(text.take(MAX_COLLECTION_OUTLINE)) },
            onDismiss = { showPolish = false },
            maxLength = MAX_COLLECTION_OUTLINE,
        )
    }
}

@Composable
internal fun FieldTitle(icon: Int, text: String) {
    Row(Modifier.padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, color = Color.White, fontSize = 15.sp)
    }
}

/** 深色输入框，右下角显示字数。 */
@Composable
internal fun InputField(value: String, onValueChange: (String) -> Unit, hint: String, counter: String, minHeight: Int) {
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(FieldBg)
            .padding(12.dp),
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
            cursorBrush = SolidColor(Colors.BrandColor),
            modifier = Modifier.fillMaxWidth().height(minHeight.dp),
            decorationBox = { inner ->
                if (value.isEmpty()) Text(hint, color = Colors.GRAY_6D, fontSize = 14.sp)
                inner()
            },
        )
        Text(counter, color = Colors.GRAY_6D, fontSize = 12.sp, modifier = Modifier.align(Alignment.BottomEnd))
    }
}
