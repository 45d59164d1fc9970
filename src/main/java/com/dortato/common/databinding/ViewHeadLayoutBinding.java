/*
 * Binds the title bar layout, which is inflated straight into a parent the caller supplies rather
 * than built as a separate root. bind looks up the right-hand container, the back icon and the
 * title text, and the parent itself becomes the binding's root.
 */
package com.dortato.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortato.common.R;

public final class ViewHeadLayoutBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout hlFlRight;

    @NonNull
    public final ImageView hlIvBack;

    @NonNull
    public final TextView hlTvTitle;

    private ViewHeadLayoutBinding(@NonNull View rootView, @NonNull FrameLayout hlFlRight,
            @NonNull ImageView hlIvBack, @NonNull TextView hlTvTitle) {
        this.rootView = rootView;
        this.hlFlRight = hlFlRight;
        this.hlIvBack = hlIvBack;
        this.hlTvTitle = hlTvTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewHeadLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // parent is required here, unlike in the other inflate forms, because the layout's views
        // are added to it and then looked up through it.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Inflating with a root and no attach flag adds the inflated content to parent, so bind
        // receives parent and getRoot returns it.
        inflater.inflate(R.layout.view_head_layout, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewHeadLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Checks run in the order right container, back icon, then title. The first null ends
            // the chain and its ID is reported.
            id = R.id.hlFlRight;
            FrameLayout hlFlRight = ViewBindings.findChildViewById(rootView, id);
            if (hlFlRight == null) {
                break missingId;
            }

            id = R.id.hlIvBack;
            ImageView hlIvBack = ViewBindings.findChildViewById(rootView, id);
            if (hlIvBack == null) {
                break missingId;
            }

            id = R.id.hlTvTitle;
            TextView hlTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (hlTvTitle == null) {
                break missingId;
            }

            // rootView is kept as a plain View, so no cast is made and any container type is
            // accepted.
            return new ViewHeadLayoutBinding(rootView, hlFlRight, hlIvBack, hlTvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
