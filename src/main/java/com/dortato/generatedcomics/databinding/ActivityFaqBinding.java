/*
 * Gives typed access to the FAQ layout, a ConstraintLayout root whose nine required children
 * include a HeadLayout header, three LinearLayout entries, a FrameLayout around a
 * SlidingTabLayout, and a WrapContentHeightViewPager. Inflating always goes through bind, which
 * resolves every child by id in a fixed order and builds the binding only when all nine are
 * present. Once built, the binding holds the same view references for its whole life and keeps no
 * other state.
 */
package com.dortato.generatedcomics.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.flyco.tablayout.SlidingTabLayout;
import com.dortato.common.widget.HeadLayout;
import com.dortato.generatedcomics.R;
import com.dortato.generatedcomics.faq.WrapContentHeightViewPager;

public final class ActivityFaqBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeadLayout head;

  @NonNull
  public final LinearLayout itemCustomerService;

  @NonNull
  public final LinearLayout itemFeedback;

  @NonNull
  public final FrameLayout itemTab;

  @NonNull
  public final LinearLayout itemUnsubscribe;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final SlidingTabLayout tabLayout;

  @NonNull
  public final TextView tx1;

  @NonNull
  public final WrapContentHeightViewPager viewPager;

  private ActivityFaqBinding(@NonNull ConstraintLayout rootView, @NonNull HeadLayout head,
      @NonNull LinearLayout itemCustomerService, @NonNull LinearLayout itemFeedback,
      @NonNull FrameLayout itemTab, @NonNull LinearLayout itemUnsubscribe,
      @NonNull ImageView logo, @NonNull SlidingTabLayout tabLayout, @NonNull TextView tx1,
      @NonNull WrapContentHeightViewPager viewPager) {
    this.rootView = rootView;
    this.head = head;
    this.itemCustomerService = itemCustomerService;
    this.itemFeedback = itemFeedback;
    this.itemTab = itemTab;
    this.itemUnsubscribe = itemUnsubscribe;
    this.logo = logo;
    this.tabLayout = tabLayout;
    this.tx1 = tx1;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false inflates the root detached and without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to size the root's layout params, and adding the root to the parent
    // is done separately below. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaqBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookups stop at the first miss. For example, if head and itemCustomerService are found but
    // itemFeedback is not, the block is left with id holding R.id.itemFeedback. Only that view is
    // named, even if later views such as logo or viewPager are missing too.
    missingId: {
      id = R.id.head;
      HeadLayout head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }

      id = R.id.itemCustomerService;
      LinearLayout itemCustomerService = ViewBindings.findChildViewById(rootView, id);
      if (itemCustomerService == null) {
        break missingId;
      }

      id = R.id.itemFeedback;
      LinearLayout itemFeedback = ViewBindings.findChildViewById(rootView, id);
      if (itemFeedback == null) {
        break missingId;
      }

      id = R.id.itemTab;
      FrameLayout itemTab = ViewBindings.findChildViewById(rootView, id);
      if (itemTab == null) {
        break missingId;
      }

      id = R.id.itemUnsubscribe;
      LinearLayout itemUnsubscribe = ViewBindings.findChildViewById(rootView, id);
      if (itemUnsubscribe == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      SlidingTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tx1;
      TextView tx1 = ViewBindings.findChildViewById(rootView, id);
      if (tx1 == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // The pager is looked up as its own class, so the layout must declare a
      // WrapContentHeightViewPager under this id rather than a plain ViewPager.
      WrapContentHeightViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; a different root type throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityFaqBinding((ConstraintLayout) rootView, head, itemCustomerService,
          itemFeedback, itemTab, itemUnsubscribe, logo, tabLayout, tx1, viewPager);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
