/*
 * Wraps the loading dialog layout in a typed holder that exposes its icon ImageView and message
 * TextView under a LinearLayout root. Both inflate overloads inflate the same layout and hand the
 * root to bind. bind finds the two views by ID and throws an exception naming the first one that
 * is missing.
 */
package com.dortato.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortato.common.R;

public final class DialogLoadingStyledBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivLoadingIcon;

    @NonNull
    public final TextView tvLoadingMessage;

    private DialogLoadingStyledBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivLoadingIcon, @NonNull TextView tvLoadingMessage) {
        this.rootView = rootView;
        this.ivLoadingIcon = ivLoadingIcon;
        this.tvLoadingMessage = tvLoadingMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogLoadingStyledBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with no parent, so the root gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogLoadingStyledBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches during inflation. When attaching is asked for, addView does it
        // afterwards, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_loading_styled, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogLoadingStyledBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id always holds the ID being looked up. For example, a failure at tv_loading_message
            // produces an exception whose message carries that resource name from getResourceName.
            id = R.id.iv_loading_icon;
            ImageView ivLoadingIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivLoadingIcon == null) {
                break missingId;
            }

            id = R.id.tv_loading_message;
            TextView tvLoadingMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvLoadingMessage == null) {
                break missingId;
            }

            return new DialogLoadingStyledBinding((LinearLayout) rootView, ivLoadingIcon,
                    tvLoadingMessage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
