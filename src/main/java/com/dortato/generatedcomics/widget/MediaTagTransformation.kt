/*
 * Shows raw ##@label## tags as colored @label text without changing the stored value, and turns a
 * one-character deletion inside a tag into removal of the whole tag. filter builds the displayed
 * string and a sorted segment list in one pass, and the offset mapping walks that list to move
 * cursor positions between the raw and displayed text.
 */
package com.dortato.generatedcomics.widget

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * 媒体标签转换：把底层标签 `##@xxx##` 转换为可读标签 `@xxx` 展示（不改变底层值）。
 */
class MediaTagTransformation(private val color: Color) : VisualTransformation {

    /**
     * A run of the source with start-inclusive, end-exclusive ranges in the raw (orig) and
     * displayed (trans) text; for a tag, labelLen is the displayed length, which is four less than
     * the raw one.
     */
    private data class Seg(
        val origStart: Int,
        val origEnd: Int,
        val transStart: Int,
        val transEnd: Int,
        val tag: Boolean,
        val labelLen: Int
    )

    /**
     * The lazy match stops at the first closing ##, and group 1 keeps the @ because the label is
     * what gets shown.
     */
    private val regex = Regex("##(@[^#]+?)##")

    override fun filter(text: AnnotatedString): TransformedText {
        val source = text.text
        // 手动构建：文本替换 + 标签高亮（pushStyle/pop 生成 SpanStyle）
        val builder = AnnotatedString.Builder()
        val segments: MutableList<Seg> = mutableListOf()
        var transPos = 0     // 转换后的累积偏移
        var origPos = 0      // 原文已覆盖到的位置

        for (m in regex.findAll(source)) {
            val mStart = m.range.first
            if (mStart > origPos) {
                val plain = source.substring(origPos, mStart)
                builder.append(plain)
                segments.add(Seg(origPos, mStart, transPos, transPos + plain.length, false, 0))
                transPos += plain.length
                origPos = mStart
            }
            val label = m.groupValues[1]
            builder.withStyleTag(label, color)
            val tagTransLen = label.length
            val matchEnd = m.range.last + 1
            segments.add(Seg(origPos, matchEnd, transPos, transPos + tagTransLen, true, tagTransLen))
            transPos += tagTransLen
            origPos = matchEnd
        }
        /**
         * An empty source adds no segment, so both mappings fall through to their fallbacks.
         */
        if (origPos < source.length) {
            val tail = source.substring(origPos)
            builder.append(tail)
            segments.add(Seg(origPos, source.length, transPos, transPos + tail.length, false, 0))
        }

        val result = builder.toAnnotatedString()

        val tagDelimiterLen = 2
        val resultLen = result.length
        val sourceLen = source.length
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                for (seg in segments) {
                    if (offset > seg.origEnd || seg.origStart > offset) continue
                    return if (!seg.tag) {
                        // 普通文本，逐字符对应
                        seg.transStart + (offset - seg.origStart)
                    } else {
                        val tagStart = seg.origStart + tagDelimiterLen
                        val tagEnd = tagStart + seg.labelLen
                        // Boundary offsets resolve to the earlier segment; in the example, raw 1-3
                        // map to 1, raw 4 maps to 2 and raw 5-7 map to 3.
                        when {
                            offset <= tagStart -> seg.transStart          // 前缀 ## → 映射标签开头
                            offset >= tagEnd -> seg.transEnd            // 后缀 ## → 映射标签末尾
                            else -> seg.transStart + (offset - tagStart) // 标签内部，正常映射
                        }
                    }
                }
                return resultLen
            }

            override fun transformedToOriginal(offset: Int): Int {
                for (seg in segments) {
                    // Inclusive ends pick the tag at displayed offset 3 in the example, which maps
                    // to raw 5, just before the closing ##.
                    if (offset > seg.transEnd || seg.transStart > offset) continue
                    return if (!seg.tag) {
                        seg.origStart + (offset - seg.transStart)
                    } else {
                        // 跳过前缀 ## 后按标签内字符对应
                        seg.origStart + tagDelimiterLen + (offset - seg.transStart)
                    }
                }
                // 不应触达（OffsetMapping 保证 offset 在 [0, resultLen] 内）
                return sourceLen
            }
        }

        return TransformedText(result, offsetMapping)
    }

    private fun AnnotatedString.Builder.withStyleTag(label: String, color: Color) {
        // pop(handle) runs even if append throws, which keeps the style stack balanced.
        val handle = pushStyle(SpanStyle(color = color))
        try {
            append(label)
        } finally {
            pop(handle)
        }
    }
}

/**
 * 标签感知的退格：当光标位于媒体标签内部或紧邻标签结尾时，删除整个标签。
 */
fun tagAwareBackspace(old: TextFieldValue, new: TextFieldValue): TextFieldValue {
    // Only edits that remove exactly one character are considered, and all others pass through
    // unchanged.
    return if (new.text.length == old.text.length - 1) {
        val pos = new.selection.start
        var deleteStart = -1
        var deleteEnd = -1
        // 找出所有标签范围
        for (m in TAG_REGEX.findAll(old.text)) {
            val start = m.range.first
            val end = m.range.last + 1 // exclusive
            // Example: with old text "a##@x##" and a backspace at the end, pos is 6, which lies
            // inside 1-7, so the result is "a" with the cursor at 1.
            if (start <= pos && pos < end) {
                deleteStart = start
                deleteEnd = end
                break
            }
        }
        if (deleteStart >= 0) {
            val newText = old.text.removeRange(deleteStart, deleteEnd)
            TextFieldValue(newText, TextRange(deleteStart))
        } else {
            new
        }
    } else {
        new
    }
}

/**
 * Uses the transformation's pattern without the capture group, so each range covers the whole tag.
 */
private val TAG_REGEX = Regex("##@[^#]+?##")
