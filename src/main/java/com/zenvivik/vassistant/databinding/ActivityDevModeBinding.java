/*
 * Binds the dev mode layout's root and five required children to typed fields, so screen code can
 * reach the views without repeated lookups. inflate() builds the layout, adds it to a parent if
 * asked, and hands the root to bind(). bind() finds each child by ID in turn. If any child is
 * missing, it throws with that view's resource name; otherwise it casts the root to
 * LinearLayoutCompat and stores all the views.
 */
package com.zenvivik.vassistant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivik.ui.widget.TitleBar;
import com.zenvivik.vassistant.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ActivityDevModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ConstraintLayout itemDebugLog;

  @NonNull
  public final ConstraintLayout itemTestApi;

  @NonNull
  public final SwitchMaterial switchDebugLog;

  @NonNull
  public final SwitchMaterial switchTestApi;

  @NonNull
  public final TitleBar titleBar;

  private ActivityDevModeBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ConstraintLayout itemDebugLog, @NonNull ConstraintLayout itemTestApi,
      @NonNull SwitchMaterial switchDebugLog, @NonNull SwitchMaterial switchTestApi,
      @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.itemDebugLog = itemDebugLog;
    this.itemTestApi = itemTestApi;
    this.switchDebugLog = switchDebugLog;
    this.switchTestApi = switchTestApi;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDevModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root's XML layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the view afterwards makes inflate return the
    // layout root itself, which bind() needs. When attachToParent is true, parent must be
    // non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_dev_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDevModeBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup break straight to the error path, with id still
    // holding the ID that was not found.
    missingId: {
      id = R.id.item_debug_log;
      ConstraintLayout itemDebugLog = ViewBindings.findChildViewById(rootView, id);
      if (itemDebugLog == null) {
        break missingId;
      }

      id = R.id.item_test_api;
      ConstraintLayout itemTestApi = ViewBindings.findChildViewById(rootView, id);
      if (itemTestApi == null) {
        break missingId;
      }

      id = R.id.switch_debug_log;
      SwitchMaterial switchDebugLog = ViewBindings.findChildViewById(rootView, id);
      if (switchDebugLog == null) {
        break missingId;
      }

      id = R.id.switch_test_api;
      SwitchMaterial switchTestApi = ViewBindings.findChildViewById(rootView, id);
      if (switchTestApi == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast throws ClassCastException if the
      // layout root is not a LinearLayoutCompat.
      return new ActivityDevModeBinding((LinearLayoutCompat) rootView, itemDebugLog, itemTestApi,
          switchDebugLog, switchTestApi, titleBar);
    }
    // getResourceName turns the numeric ID into its full resource name, so the exception says
    // which view is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
