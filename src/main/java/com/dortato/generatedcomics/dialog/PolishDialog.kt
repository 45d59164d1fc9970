/*
 * Shows a bottom-sheet dialog where the user edits a text, asks a PolishViewModel to rewrite it,
 * then confirms or closes. The composable hands the starting text and length limit to the view
 * model once, then renders only what the view model's state exposes. The text field reads and
 * writes state.text. state.stage picks the action area: IDLE shows a polish button, POLISHING
 * locks the field and shows the disclaimer, and DONE shows re-generate and confirm. The private
 * buttons, disclaimer, colors and gradient below give the sheet its styling.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.viewmodel.PolishViewModel
import com.dortato.generatedcomics.widget.MediaTagTransformation

/** AI creative polish bottom sheet. Idle -> Polishing -> Done,
 *  with re-generate / confirm. */
@Composable
fun PolishDialog(
    originalText: String,
    onConfirm: (text: String) -> Unit,
    onDismiss: () -> Unit,
    maxLength: Int = 1000,
    viewModel: PolishViewModel = viewModel()
) {
    // The effect is keyed on Unit, so init runs once when the dialog enters composition; later
    // changes to originalText or maxLength while the dialog stays open are not passed on.
    LaunchedEffect(Unit) { viewModel.init(originalText, maxLength) }
    // Collection pauses while the lifecycle is below STARTED and resumes from the flow's current
    // value.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // This scroll state is shared by the text field's verticalScroll and the auto-scroll effect
    // below.
    val scroll = rememberScrollState()

    // keep the text scrolled to its end while it is being polished.
    LaunchedEffect(state.text, state.stage) {
        // The effect restarts on every text or stage change, so each new piece of text during
        // POLISHING scrolls to the current end; in IDLE and DONE the user scrolls freely.
        if (state.stage == PolishViewModel.Stage.POLISHING) scroll.animateScrollTo(scroll.maxValue)
    }

    // Both the dialog's own dismiss request and the close icon route to onDismiss.
    AppDialog(onDismissRequest = onDismiss, animType = DialogAnimType.BOTTOM) {
        // Only the top corners are rounded so the sheet sits flush on the bottom edge;
        // navigationBarsPadding keeps the buttons above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomStart = 0.dp, bottomEnd = 0.dp))
                .background(SheetBg)
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 18.dp)
        ) {
            // Title and close icon share one Box, so the title stays centered whatever the icon's
            // width.
            Box(modifier = Modifier.fillMaxWidth()) {
                Text(
                    "创意润色",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                Image(
                    painter = painterResource(R.drawable.ic_close_circle),
                    contentDescription = "关闭",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(16.dp)
                        .debouncedClickable(onClick = { onDismiss() })
                )
            }

            Spacer(Modifier.height(16.dp))

            // text box — rich-text rendering via MediaTagTransformation; read-only while polishing.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(ContentBg)
                    .padding(14.dp)
            ) {
                // Edits go straight to viewModel.onTextChange, and the field itself sets no length
                // limit. weight(1f) gives it the 300dp box minus the counter row.
                // MediaTagTransformation changes only how the text is shown, not the stored value.
                BasicTextField(
                    value = state.text,
                    onValueChange = viewModel::onTextChange,
                    readOnly = state.stage == PolishViewModel.Stage.POLISHING,
                    textStyle = TextStyle(
                        color = ContentText,
                        fontSize = 15.sp,
                        lineHeight = 24.sp
                    ),
                    visualTransformation = MediaTagTransformation(Color(0xFF06FBFB)),
                    cursorBrush = SolidColor(Color(0xFF06FBFB)),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(scroll)
                )
                Spacer(Modifier.height(8.dp))
                // The counter counts state.text as stored, not as displayed. For example, 37
                // stored characters with the default limit read 37/1000.
                Text("${state.text.length}/${maxLength}", color = SecondText, fontSize = 12.sp)
            }

            Spacer(Modifier.height(16.dp))

            // This when covers all three stages, so exactly one action area is shown at a time.
            when (state.stage) {
                PolishViewModel.Stage.IDLE -> MetalButton(
                    text = "AI润色",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { viewModel.polish() }
                )

                PolishViewModel.Stage.POLISHING -> Disclaimer()

                PolishViewModel.Stage.DONE -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Re-generate calls the same polish() as the IDLE button; what text it
                        // starts from is left to the view model.
                        OutlineButton("重新生成", Modifier.weight(1f), { viewModel.polish() })
                        // state.text is read at click time, so edits made after polishing are
                        // included in what onConfirm receives.
                        MetalButton(
                            text = "确认使用",
                            modifier = Modifier.weight(1f),
                            onClick = { onConfirm(state.text) }
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    Disclaimer()
                }
            }
        }
    }
}

/**
 * This is the pill-shaped primary button. A height of 46 with a corner radius of 23 makes the ends
 * fully round. The clip comes before the background so the gradient follows the rounded shape.
 */
@Composable
private fun MetalButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .height(46.dp)
            .clip(RoundedCornerShape(23.dp))
            .background(MetalBrush)
            .debouncedClickable(onClick = { onClick() }),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = Color(0xFF222222), fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * This secondary button has the same pill geometry as MetalButton, but draws a 1dp white border
 * instead of a gradient fill.
 */
@Composable
private fun OutlineButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .height(46.dp)
            .clip(RoundedCornerShape(23.dp))
            .border(1.dp, Color(0xFFFFFFFF), RoundedCornerShape(23.dp))
            .debouncedClickable(onClick = { onClick() }),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * The disclaimer is shown both while polishing and after it finishes.
 */
@Composable
private fun Disclaimer() {
    Text(
        "*免责声明: 内容由AI生成，请您仔细甄别并自行判断",
        modifier = Modifier.fillMaxWidth(),
        color = SecondText,
        fontSize = 11.sp
    )
}

/**
 * These colors are the sheet palette: sheet background, text box background, field text, and
 * secondary text for the counter and disclaimer.
 */
private val SheetBg = Color(0xFF1E1F21)
private val ContentBg = Color(0xFF26282B)
private val ContentText = Color(0xFFDEDEDE)
private val SecondText = Color(0xFFA1A1A1)

/** Metallic gradient used by the primary action buttons. */
private val MetalBrush = Brush.horizontalGradient(
    0.00f to Color(0xFFBCBCBC),
    0.22f to Color(0xFFFFFFFF),
    0.43f to Color(0xFFD4D5D7),
    0.70f to Color(0xFFFEFEFE),
    1.00f to Color(0xFF676767)
)
