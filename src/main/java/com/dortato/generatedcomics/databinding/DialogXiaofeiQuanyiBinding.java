/*
 * Gives typed access to the dialog_xiaofei_quanyi layout, a FrameLayout root with one required
 * text view, tvKonw. Both inflate paths end in bind, which finds that view or throws naming its
 * id.
 */
package com.dortato.generatedcomics.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortato.generatedcomics.R;

public final class DialogXiaofeiQuanyiBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvKonw;

  private DialogXiaofeiQuanyiBinding(@NonNull FrameLayout rootView, @NonNull TextView tvKonw) {
    this.rootView = rootView;
    this.tvKonw = tvKonw;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogXiaofeiQuanyiBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogXiaofeiQuanyiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params, and attaching is done below. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_xiaofei_quanyi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogXiaofeiQuanyiBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // With a single lookup, a miss always leaves id holding R.id.tvKonw, so that is the only name
    // the exception can report.
    missingId: {
      id = R.id.tvKonw;
      TextView tvKonw = ViewBindings.findChildViewById(rootView, id);
      if (tvKonw == null) {
        break missingId;
      }

      // A root that is not a FrameLayout makes this cast throw ClassCastException.
      return new DialogXiaofeiQuanyiBinding((FrameLayout) rootView, tvKonw);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
