/*
 * Gives typed access to the report-feedback layout, whose ConstraintLayout root holds a header, a
 * NestedScrollView, two EditText fields with their labels, two RecyclerViews and a submit button.
 * Both inflate overloads end in bind, which resolves ten required children by id in a fixed order.
 * The binding is built only when all ten are found. After that it just hands out the fixed
 * references and shares no state with other bindings.
 */
package com.dortato.generatedcomics.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortato.common.widget.HeadLayout;
import com.dortato.generatedcomics.R;

public final class ActivityReportFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnSubmit;

  @NonNull
  public final EditText etContact;

  @NonNull
  public final EditText etDesc;

  @NonNull
  public final HeadLayout headLayout;

  @NonNull
  public final RecyclerView rvPhoto;

  @NonNull
  public final RecyclerView rvType;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvContactLabel;

  @NonNull
  public final TextView tvDescLabel;

  @NonNull
  public final TextView tvTypeLabel;

  private ActivityReportFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnSubmit, @NonNull EditText etContact, @NonNull EditText etDesc,
      @NonNull HeadLayout headLayout, @NonNull RecyclerView rvPhoto, @NonNull RecyclerView rvType,
      @NonNull NestedScrollView scrollView, @NonNull TextView tvContactLabel,
      @NonNull TextView tvDescLabel, @NonNull TextView tvTypeLabel) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.etContact = etContact;
    this.etDesc = etDesc;
    this.headLayout = headLayout;
    this.rvPhoto = rvPhoto;
    this.rvType = rvType;
    this.scrollView = scrollView;
    this.tvContactLabel = tvContactLabel;
    this.tvDescLabel = tvDescLabel;
    this.tvTypeLabel = tvTypeLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form supplies a null parent and false, so the root is inflated detached and
    // without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the root's layout params match it, and the root is attached
    // later only on request. A true attachToParent with a null parent fails at the addView call.
    View root = inflater.inflate(R.layout.activity_report_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReportFeedbackBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Each id is written to id before its lookup, so after a break id names exactly the view that
    // was absent. For example, if btnSubmit and etContact are found but etDesc is not, the views
    // already found are dropped and the exception names etDesc.
    missingId: {
      id = R.id.btnSubmit;
      TextView btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.etContact;
      EditText etContact = ViewBindings.findChildViewById(rootView, id);
      if (etContact == null) {
        break missingId;
      }

      id = R.id.etDesc;
      EditText etDesc = ViewBindings.findChildViewById(rootView, id);
      if (etDesc == null) {
        break missingId;
      }

      id = R.id.headLayout;
      HeadLayout headLayout = ViewBindings.findChildViewById(rootView, id);
      if (headLayout == null) {
        break missingId;
      }

      id = R.id.rvPhoto;
      // rvPhoto and rvType share a type, so only their distinct ids keep them apart; giving both
      // the same id in the layout would bind one view twice.
      RecyclerView rvPhoto = ViewBindings.findChildViewById(rootView, id);
      if (rvPhoto == null) {
        break missingId;
      }

      id = R.id.rvType;
      RecyclerView rvType = ViewBindings.findChildViewById(rootView, id);
      if (rvType == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvContactLabel;
      TextView tvContactLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvContactLabel == null) {
        break missingId;
      }

      id = R.id.tvDescLabel;
      TextView tvDescLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDescLabel == null) {
        break missingId;
      }

      id = R.id.tvTypeLabel;
      TextView tvTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeLabel == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; a different root type fails with
      // ClassCastException rather than the missing-view message.
      return new ActivityReportFeedbackBinding((ConstraintLayout) rootView, btnSubmit, etContact,
          etDesc, headLayout, rvPhoto, rvType, scrollView, tvContactLabel, tvDescLabel,
          tvTypeLabel);
    }
    // The failure is an unchecked NullPointerException thrown during bind, so a broken layout
    // shows up as soon as the binding is created rather than later, when a field is first used.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
