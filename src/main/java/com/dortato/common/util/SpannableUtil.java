package com.dortato.common.util;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

/**
 * 文本变量工具类（改变文本中的某部分颜色、大小）
 */
public class SpannableUtil {

    public static final int SPAN_COLOR = 1;
    public static final int SPAN_SIZE = 2;
    public static final int SPAN_COLOR_AND_SIZE = 3;

    /**
     * 修改字符串中的某个部分文本的颜色或者大小
     *
     * @param context  上下文
     * @param spanType 修改类型
     *                 {@link #SPAN_COLOR}
     *                 {@link #SPAN_SIZE}
     *                 {@link #SPAN_COLOR_AND_SIZE}
     * @param value    传入颜色值或大小值（根据spanType决定，spanType为颜色值的时候值为R.color，为大小的时候值为大小的dp）
     * @param source   原始字符串文本
     * @param targets  需要修改的文本
     * @return 返回处理后的文本
     */
    public static SpannableStringBuilder changePartText(Context context, int spanType, int value, CharSequence source, String... targets) {
        // Only SPAN_COLOR and SPAN_SIZE are routed. Any other spanType, SPAN_COLOR_AND_SIZE
        // included, returns null.
        if (spanType == SPAN_COLOR) {
            return changePartText(context, spanType, value, 0, source, targets);
        } else if (spanType == SPAN_SIZE) {
            return changePartText(context, spanType, 0, value, source, targets);
        }
        return null;
    }

    /**
     * 修改字符串中的某个部分文本的颜色或者大小
     *
     * @param context  上下文
     * @param spanType 修改类型
     *                 {@link #SPAN_COLOR}
     *                 {@link #SPAN_SIZE}
     *                 {@link #SPAN_COLOR_AND_SIZE}
     * @param color    传入颜色值（R.color）
     * @param size     传入大小值（dp）
     * @param source   原始字符串文本
     * @param targets  需要修改的文本
     * @return 返回处理后的文本
     */
    public static SpannableStringBuilder changePartText(Context context, int spanType, int color, int size, CharSequence source, String... targets) {
        SpannableStringBuilder spannableStringBuilder;
        String text;
        // A SpannableStringBuilder is changed in place and the same object is returned; any other
        // text is copied into a new builder, keeping its spans.
        if (!(source instanceof SpannableStringBuilder)) {
            spannableStringBuilder = new SpannableStringBuilder(source);
            text = source.toString();
        } else {
            spannableStringBuilder = (SpannableStringBuilder) source;
            text = spannableStringBuilder.toString();
        }

        // Each search starts after the previous match, so targets are matched in order and a
        // repeated target marks the next occurrence. For example, "a-b-a" with targets "a", "a"
        // marks index 0 and index 4.
        int lastIndex = 0;
        // A target that does not occur after the previous match is skipped.
        for (int i = 0; i < targets.length; i++) {
            int start = text.indexOf(targets[i], lastIndex);
            if (start < 0) {
                continue;
            }
            int end = start + targets[i].length();
            lastIndex = end;
            if (spanType == SPAN_COLOR) {
                // color is a color resource id, resolved through the application context, not an
                // ARGB value.
                int colorValue = context.getApplicationContext().getResources().getColor(color);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(colorValue), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanType == SPAN_SIZE) {
                // size is in dp and converted to pixels, which AbsoluteSizeSpan takes by default.
                int sizePx = DisplayUtil.dip2px(context.getApplicationContext(), size);
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanType == SPAN_COLOR_AND_SIZE) {
                int colorValue = context.getApplicationContext().getResources().getColor(color);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(colorValue), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int sizePx = DisplayUtil.dip2px(context.getApplicationContext(), size);
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 修改字符串中的某个部分文本的大小
     *
     * @param context  上下文
     * @param size     传入大小值（dp）
     * @param source   原始字符串文本
     * @param targets  需要修改的文本
     * @return 返回处理后的文本
     */
    public static SpannableStringBuilder changePartTextSize(Context context, float size, CharSequence source, String... targets) {
        // The float argument selects the float overload, so a fractional dp size is not truncated.
        return changePartText(context, SPAN_SIZE, 0 , size, source, targets);
    }

    /**
     * 修改字符串中的某个部分文本的颜色或者大小
     *
     * @param context  上下文
     * @param spanType 修改类型
     *                 {@link #SPAN_COLOR}
     *                 {@link #SPAN_SIZE}
     *                 {@link #SPAN_COLOR_AND_SIZE}
     * @param color    传入颜色值（R.color）
     * @param size     传入大小值（dp）
     * @param source   原始字符串文本
     * @param targets  需要修改的文本
     * @return 返回处理后的文本
     */
    public static SpannableStringBuilder changePartText(Context context, int spanType, int color, float size, CharSequence source, String... targets) {
        SpannableStringBuilder spannableStringBuilder;
        String text;
        // Same rules as the int overload: a builder is changed in place, other text is copied.
        if (!(source instanceof SpannableStringBuilder)) {
            spannableStringBuilder = new SpannableStringBuilder(source);
            text = source.toString();
        } else {
            spannableStringBuilder = (SpannableStringBuilder) source;
            text = spannableStringBuilder.toString();
        }

        // Targets are matched in order, each after the previous match's end.
        int lastIndex = 0;
        for (int i = 0; i < targets.length; i++) {
            int start = text.indexOf(targets[i], lastIndex);
            if (start < 0) {
                continue;
            }
            int end = start + targets[i].length();
            lastIndex = end;
            if (spanType == SPAN_COLOR) {
                int colorValue = context.getApplicationContext().getResources().getColor(color);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(colorValue), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanType == SPAN_SIZE) {
                int sizePx = DisplayUtil.dip2px(context.getApplicationContext(), size);
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanType == SPAN_COLOR_AND_SIZE) {
                int colorValue = context.getApplicationContext().getResources().getColor(color);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(colorValue), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int sizePx = DisplayUtil.dip2px(context.getApplicationContext(), size);
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 修改字符串中的某个部分文本为可以点击的
     *
     * @param clickableSpan 可点击事件
     * @param color         点击事件的文字的颜色值（R.color）
     * @param source        原始字符串文本
     * @param targets       需要修改的文本
     * @return 返回处理后的文本
     */
    public static SpannableStringBuilder changePartTextClick(final Context context, final int color, final ClickableSpan clickableSpan, CharSequence source, String... targets) {
        SpannableStringBuilder spannableStringBuilder;
        String text;
        if (!(source instanceof SpannableStringBuilder)) {
            spannableStringBuilder = new SpannableStringBuilder(source);
            text = source.toString();
        } else {
            spannableStringBuilder = (SpannableStringBuilder) source;
            text = spannableStringBuilder.toString();
        }

        int lastIndex = 0;
        // A span object marks one range only, so each target after the first gets its own span
        // that hands the click on to clickableSpan.
        for (int i = 0; i < targets.length; i++) {
            int start = text.indexOf(targets[i], lastIndex);
            if (start < 0) {
                continue;
            }
            int end = start + targets[i].length();
            lastIndex = end;
            ClickableSpan span = i == 0 ? clickableSpan : new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    clickableSpan.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    clickableSpan.updateDrawState(ds);
                }
            };
            spannableStringBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // UnderlineSpan is subclassed only to hook updateDrawState. It paints the target in
            // the resolved color resource and turns the underline off.
            spannableStringBuilder.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setColor(context.getApplicationContext().getResources().getColor(color));
                    tp.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * 修改字符串中的某个部分文本为模糊
     *
     * @param context    上下文
     * @param radius     模糊半径（dp）
     * @param source     原始字符串文本
     * @param targets    需要模糊的文本
     * @return 返回处理后的文本
     */
    public static SpannableStringBuilder changeMaskText(Context context, float radius, CharSequence source, String... targets) {
        SpannableStringBuilder spannableStringBuilder;
        String text;
        if (!(source instanceof SpannableStringBuilder)) {
            spannableStringBuilder = new SpannableStringBuilder(source);
            text = source.toString();
        } else {
            spannableStringBuilder = (SpannableStringBuilder) source;
            text = spannableStringBuilder.toString();
        }
        // radius is in dp and multiplied by the screen density, so 4 dp at density 2.75 gives an
        // 11 px blur. One filter is shared by all spans.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(radius * context.getResources().getDisplayMetrics().density, BlurMaskFilter.Blur.NORMAL);
        int lastIndex = 0;
        for (int i = 0; i < targets.length; i++) {
            int start = text.indexOf(targets[i], lastIndex);
            if (start < 0) {
                continue;
            }
            int end = start + targets[i].length();
            lastIndex = end;
            // INCLUSIVE_EXCLUSIVE means text inserted at a span's start is blurred too, while text
            // inserted at its end is not.
            spannableStringBuilder.setSpan(new MaskFilterSpan(blurMaskFilter), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

}
