/*
 * Binds the onboarding layout, a ConstraintLayout root with a CircleIndicator3 and a ViewPager2,
 * to typed fields. inflate() builds the layout and hands the root to bind(). bind() finds both
 * children by ID and throws with the missing view's resource name if either is absent.
 */
package com.zenvivik.vassistant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvivik.vassistant.R;

import me.relex.circleindicator.CircleIndicator3;

public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleIndicator3 ci;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleIndicator3 ci, @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.ci = ci;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached, so the root's layout params are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching after inflation keeps the returned view as the layout root; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run indicator first, then pager; a break leaves id naming whichever was not found.
    missingId: {
      id = R.id.ci;
      CircleIndicator3 ci = ViewBindings.findChildViewById(rootView, id);
      if (ci == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // Built only when both lookups succeeded; the cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new ActivityOnboardingBinding((ConstraintLayout) rootView, ci, viewpager);
    }
    // The resource name tells which of the two views is missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
