package com.dortato.generatedcomics.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R

@Composable
private fun bottomAgreementText(onMember: () -> Unit, onPrivacy: () -> Unit): AnnotatedString {
    // The listener is rebuilt only when the onMember instance changes, so callers that pass a new
    // lambda on every recomposition also get a new listener each time.
    val memberLink = remember(onMember) {
        LinkInteractionListener { onMember() }
    }
    val privacyLink = remember(onPrivacy) {
        LinkInteractionListener { onPrivacy() }
    }

    // Only the two bracketed titles, brackets included, are clickable and drawn in white. The
    // surrounding text keeps the caller's style.
    return buildAnnotatedString {
        append("开通前请阅读")
        withLink(
            LinkAnnotation.Clickable(
                tag = "member",
                styles = TextLinkStyles(SpanStyle(color = Color.White)),
                linkInteractionListener = memberLink,
            ),
        ) {
            append("《会员服务协议》")
        }
        append("和")
        withLink(
            LinkAnnotation.Clickable(
                tag = "privacy",
                styles = TextLinkStyles(SpanStyle(color = Color.White)),
                linkInteractionListener = privacyLink,
            ),
        ) {
            append("《隐私协议》")
        }
    }
}

/**
 * Both the AppDialog dismiss request and the button call the same onDismiss, so closing the dialog
 * has one path.
 */
@Composable
private fun ConsumerRightsDialog(onDismiss: () -> Unit) {
    AppDialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 37.dp),
            shape = RoundedCornerShape(10.dp),
            color = Color.White,
        ) {
            Column(
                modifier = Modifier.padding(vertical = 20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // This overrides the Column's Start alignment for the title only. The body text
                // stays start-aligned.
                Text(
                    text = "消费者权益保护法",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    fontSize = 18.sp,
                    color = Color(0xFF21211F),
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = stringResource(R.string.consumer_rights_content),
                    modifier = Modifier.padding(horizontal = 21.dp),
                    fontSize = 13.sp,
                    color = Color(0xFF2D2D2D),
                    lineHeight = 20.sp,
                )
                Spacer(modifier = Modifier.height(15.dp))
                // The 23dp corner radius is half the 46dp height, which gives fully round ends.
                // The clip comes before background so the fill is rounded. The click handler sits
                // before the 13dp top padding, so the whole pill is tappable while that padding
                // pushes the label down.
                Text(
                    text = "知道了",
                    modifier = Modifier
                        .padding(horizontal = 25.dp)
                        .fillMaxWidth()
                        .height(46.dp)
                        .clip(RoundedCornerShape(23.dp))
                        .background(BtnBrush)
                        .debouncedClickable(onClick = onDismiss)
                        .padding(top = 13.dp),
                    fontSize = 16.sp,
                    color = Color(0xFF0E1013),
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
