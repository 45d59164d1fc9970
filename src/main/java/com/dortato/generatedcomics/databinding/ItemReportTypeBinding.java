/*
 * Gives typed access to the item_report_type layout, whose root is itself the text view. bind
 * therefore does no child lookup and only checks and casts the root.
 */
package com.dortato.generatedcomics.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dortato.generatedcomics.R;

public final class ItemReportTypeBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvType;

  private ItemReportTypeBinding(@NonNull TextView rootView, @NonNull TextView tvType) {
    this.rootView = rootView;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReportTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReportTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_report_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReportTypeBinding bind(@NonNull View rootView) {
    // This explicit check is the only guard against null, since casting null succeeds and would
    // otherwise produce a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // tvType and getRoot refer to the same view object; a layout whose root is not a TextView
    // fails this cast.
    TextView tvType = (TextView) rootView;

    return new ItemReportTypeBinding((TextView) rootView, tvType);
  }
}
