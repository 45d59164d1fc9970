/*
 * Binds the silent video view layout to a typed holder. The layout is a RelativeLayout that holds
 * a cover ImageView, a ProgressBar and a FrameLayout with ID surface_container. inflate produces
 * the layout's root, and bind checks that all three children exist before casting the root.
 */
package com.dortato.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortato.common.R;

public final class ViewSilentVideoBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView ivCover;

    @NonNull
    public final ProgressBar loading;

    @NonNull
    public final FrameLayout surfaceContainer;

    private ViewSilentVideoBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivCover,
            @NonNull ProgressBar loading, @NonNull FrameLayout surfaceContainer) {
        this.rootView = rootView;
        this.ivCover = ivCover;
        this.loading = loading;
        this.surfaceContainer = surfaceContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewSilentVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewSilentVideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent, when given, is used only during inflation. The view is attached by addView
        // afterwards, and only when attachToParent is true.
        View root = inflater.inflate(R.layout.view_silent_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewSilentVideoBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The three views are checked in this fixed order, and each lookup sets id first. So
            // if ivCover is found but loading is not, the exception names loading.
            id = R.id.ivCover;
            ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
            if (ivCover == null) {
                break missingId;
            }

            id = R.id.loading;
            ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            // The field is named surfaceContainer, while the resource ID it comes from is
            // surface_container.
            id = R.id.surface_container;
            FrameLayout surfaceContainer = ViewBindings.findChildViewById(rootView, id);
            if (surfaceContainer == null) {
                break missingId;
            }

            // All three views are non-null at this point, matching the NonNull fields. The cast
            // fails if the root is not a RelativeLayout.
            return new ViewSilentVideoBinding((RelativeLayout) rootView, ivCover, loading,
                    surfaceContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
