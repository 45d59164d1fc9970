/*
 * Binds the web view activity layout to a holder that exposes its HeadLayout title bar and its
 * WebView. inflate creates the layout and passes its root to bind, which requires both children
 * and a LinearLayout root.
 */
package com.dortato.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortato.common.R;
import com.dortato.common.widget.HeadLayout;

public final class ActivityWebViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final HeadLayout head;

    @NonNull
    public final WebView webView;

    private ActivityWebViewBinding(@NonNull LinearLayout rootView, @NonNull HeadLayout head,
            @NonNull WebView webView) {
        this.rootView = rootView;
        this.head = head;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done separately with addView, so the returned root is always the inflated
        // layout, not parent. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWebViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in the order head, then webView, and id is updated before each one, so
            // if both are missing the error names head.
            id = R.id.head;
            HeadLayout head = ViewBindings.findChildViewById(rootView, id);
            if (head == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the given view is not a LinearLayout, even
            // if both children were found.
            return new ActivityWebViewBinding((LinearLayout) rootView, head, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
