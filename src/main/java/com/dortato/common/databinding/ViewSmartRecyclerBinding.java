/*
 * Binds the smart recycler layout, whose root is a SmartRefreshLayout wrapping a RecyclerView.
 * Only the RecyclerView is looked up by ID. The refresh layout field is the root itself, so
 * getRoot and srvRefreshLayout return the same object.
 */
package com.dortato.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortato.common.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ViewSmartRecyclerBinding implements ViewBinding {
    @NonNull
    private final SmartRefreshLayout rootView;

    @NonNull
    public final RecyclerView srvRecyclerView;

    @NonNull
    public final SmartRefreshLayout srvRefreshLayout;

    private ViewSmartRecyclerBinding(@NonNull SmartRefreshLayout rootView,
            @NonNull RecyclerView srvRecyclerView, @NonNull SmartRefreshLayout srvRefreshLayout) {
        this.rootView = rootView;
        this.srvRecyclerView = srvRecyclerView;
        this.srvRefreshLayout = srvRefreshLayout;
    }

    @Override
    @NonNull
    public SmartRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewSmartRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewSmartRecyclerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches later with addView, so parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.view_smart_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewSmartRecyclerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This is the only lookup that can fail. When it does, id still holds srvRecyclerView,
            // and that name appears in the exception.
            id = R.id.srvRecyclerView;
            RecyclerView srvRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (srvRecyclerView == null) {
                break missingId;
            }

            // No lookup is needed because the root itself is the refresh layout. This cast throws
            // ClassCastException for any other root type, before the binding is built.
            SmartRefreshLayout srvRefreshLayout = (SmartRefreshLayout) rootView;

            return new ViewSmartRecyclerBinding((SmartRefreshLayout) rootView, srvRecyclerView,
                    srvRefreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
