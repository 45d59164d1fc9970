/*
 * Shows a small loading dialog with no title, an icon that spins while it is visible, and text
 * that can be changed. The constructor inflates the layout and looks up the icon and message views
 * once. show starts a rotation animator, which is created on first use and then reused, and
 * dismiss cancels it before the window goes away.
 */
package com.dortato.common.base;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dortato.common.R;
import com.dortato.common.util.DisplayUtil;

/**
 * 自定义样式的 Loading Dialog
 * <p>
 * 实现功能：
 * 1. 自定义样式的 Loading 动画
 * 2. 支持设置显示文字
 */
public class StyledLoadingDialog extends Dialog {


    private ImageView ivLoadingIcon;
    private TextView tvLoadingMessage;
    private ObjectAnimator rotateAnimator;


    public StyledLoadingDialog(@NonNull Context context) {
        super(context);
        init();
    }


    /**
     * 初始化对话框设置
     */
    private void init() {
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading_styled);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawable(getContext().getDrawable(R.drawable.bg_loading_dialog));
            // Fixes the window at 100 by 100 dip, converted to pixels by DisplayUtil, so the box
            // keeps that size whatever the message text is.
            window.setLayout(DisplayUtil.dip2px(getContext(), 100.0f), DisplayUtil.dip2px(getContext(), 100.0f));
            window.setDimAmount(0.0f); // 去掉背景遮罩
        }
        // These lookups must come after setContentView, because before it the views do not exist.
        // If the layout lacks an ID, the field stays null, which the later null checks tolerate.
        ivLoadingIcon = findViewById(R.id.iv_loading_icon);
        tvLoadingMessage = findViewById(R.id.tv_loading_message);
    }

    /**
     * 设置提示文字
     */
    public void setMessage(String message) {
        if (null != tvLoadingMessage) {
            tvLoadingMessage.setText(message);
        }
    }

    /**
     * 显示对话框并启动动画
     */
    @Override
    public void show() {
        super.show();
        startAnimation();
    }

    /**
     * 关闭对话框前停止动画
     */
    @Override
    public void dismiss() {
        stopAnimation();
        super.dismiss();
    }

    /**
     * 启动旋转动画
     */
    private void startAnimation() {
        if (null != ivLoadingIcon) {
            if (null == rotateAnimator) {
                // Built once and kept, so later show calls reuse it. Each run turns 0 to 360
                // degrees in 900 ms and repeats forever at constant speed.
                rotateAnimator = ObjectAnimator.ofFloat(ivLoadingIcon, "rotation", 0f, 360f);
                rotateAnimator.setDuration(900);
                rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotateAnimator.setInterpolator(new LinearInterpolator());
            }
            // Starting only when not running keeps a second show call from restarting the spin
            // mid-turn.
            if (!rotateAnimator.isRunning()) {
                rotateAnimator.start();
            }
        }
    }

    /**
     * 停止旋转动画
     */
    private void stopAnimation() {
        if (null != rotateAnimator && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }


}
