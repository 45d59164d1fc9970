/*
 * Adds view helpers that ignore repeat taps within a fixed interval, turn every occurrence of
 * given substrings in a text into styled clickable spans, and copy a text view's contents to the
 * clipboard on tap. Both copy helpers go through the throttled click listener.
 */
package com.dortato.common.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast

/**
 * Minimum gap in milliseconds between two accepted taps. The view listener and the clickable spans
 * both use it.
 */
const val DEFAULT_CLICK_INTERVAL = 500L

fun View.setClickListener(onClick: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        // Starts at 0, so the first tap always passes because the current epoch time is far above
        // the interval. Each call creates its own listener, so the throttle is per view.
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            // A tap 300 ms after the last accepted one is dropped and does not reset the timer. A
            // tap at 500 ms or later goes through.
            if (currentTime - lastClickTime >= DEFAULT_CLICK_INTERVAL) {
                lastClickTime = currentTime
                onClick.invoke(v)
            }
        }
    })
}

fun TextView.setClickableSpans(
    fullText: CharSequence,
    vararg segments: ClickableSegment
) {
    text = buildClickSpan(fullText, segments)
    // LinkMovementMethod routes touches on the text to the ClickableSpan handlers; without it the
    // spans are drawn but never fire.
    movementMethod = LinkMovementMethod.getInstance()
    // A zero (fully transparent) highlight hides the background the movement method paints over a
    // pressed span.
    highlightColor = 0
}

fun buildClickSpan(
    fullText: CharSequence,
    segments: Array<out ClickableSegment>
): SpannableString {
    val spannable = SpannableString(fullText)

    // Segments are applied in the given order and match case-sensitively. Matches from different
    // segments may overlap, and each gets its own span.
    segments.forEach { segment ->
        if (segment.text.isEmpty()) return@forEach

        val source = fullText.toString()
        var start = source.indexOf(segment.text.toString(), 0)

        while (start >= 0) {
            val end = start + segment.text.length

            spannable.setSpan(
                object : ClickableSpan() {
                    // Each matched occurrence gets its own span object, so each has its own
                    // throttle timer.
                    private var lastClickTime: Long = 0

                    override fun onClick(widget: View) {
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - lastClickTime >= DEFAULT_CLICK_INTERVAL) {
                            lastClickTime = currentTime
                            segment.onClick(widget)
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Replaces the link colour and underline that ClickableSpan would
                        // otherwise apply.
                        ds.color = segment.textColor
                        ds.isUnderlineText = segment.underline
                    }
                },
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // The search resumes after the match, so matches of one segment never overlap. For
            // text "aaaa" and segment "aa", spans cover 0-2 and 2-4.
            start = source.indexOf(segment.text.toString(), end)
        }
    }

    return spannable
}

/*
 * 点击复制
 * */
fun TextView.copyText() {
    // The text is read at tap time, not when the listener is set, so later text changes are
    // copied.
    setClickListener {
        val copyText = text.toString()
        // When the text is empty, nothing is copied and no toast is shown.
        if (TextUtils.isEmpty(copyText)) return@setClickListener
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", copyText))
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
    }
}

/*
 * 点击复制
 * */
fun View.copyText(textView: TextView) {
    // Lets a separate view, such as a button, copy another text view's current text. It otherwise
    // works like the TextView variant.
    setClickListener {
        val copyText = textView.text.toString()
        if (TextUtils.isEmpty(copyText)) return@setClickListener
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", copyText))
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
    }
}
