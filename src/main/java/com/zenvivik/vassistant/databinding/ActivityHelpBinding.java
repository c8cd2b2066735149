/*
 * Binds the help layout's root and ten required children to typed fields, so screen code can use
 * them directly. The children are three menu containers, a title bar, and hint and title text
 * views for the academy, feedback and tutorial entries. inflate() builds the layout from
 * R.layout.activity_help, attaches it to a parent if asked, and passes the root to bind(). bind()
 * looks up each child by ID in a fixed sequence and stops at the first one not found, throwing
 * with that view's resource name. Only when all ten are present does it build the binding.
 */
package com.zenvivik.vassistant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivik.ui.widget.TitleBar;
import com.zenvivik.vassistant.R;

public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ConstraintLayout menuAcademy;

  @NonNull
  public final ConstraintLayout menuFeedback;

  @NonNull
  public final ConstraintLayout menuTutorial;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final AppCompatTextView tvHintAcademy;

  @NonNull
  public final AppCompatTextView tvHintFeedback;

  @NonNull
  public final AppCompatTextView tvHintTutorial;

  @NonNull
  public final AppCompatTextView tvTitleAcademy;

  @NonNull
  public final AppCompatTextView tvTitleFeedback;

  @NonNull
  public final AppCompatTextView tvTitleTutorial;

  private ActivityHelpBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ConstraintLayout menuAcademy, @NonNull ConstraintLayout menuFeedback,
      @NonNull ConstraintLayout menuTutorial, @NonNull TitleBar titleBar,
      @NonNull AppCompatTextView tvHintAcademy, @NonNull AppCompatTextView tvHintFeedback,
      @NonNull AppCompatTextView tvHintTutorial, @NonNull AppCompatTextView tvTitleAcademy,
      @NonNull AppCompatTextView tvTitleFeedback, @NonNull AppCompatTextView tvTitleTutorial) {
    this.rootView = rootView;
    this.menuAcademy = menuAcademy;
    this.menuFeedback = menuFeedback;
    this.menuTutorial = menuTutorial;
    this.titleBar = titleBar;
    this.tvHintAcademy = tvHintAcademy;
    this.tvHintFeedback = tvHintFeedback;
    this.tvHintTutorial = tvHintTutorial;
    this.tvTitleAcademy = tvTitleAcademy;
    this.tvTitleFeedback = tvTitleFeedback;
    this.tvTitleTutorial = tvTitleTutorial;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attaching, so the root's XML layout params are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so inflate returns the inflated root rather than the parent. A
    // true attachToParent requires a non-null parent, because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before it searches, so when a break leaves this block, id names the view
    // that was missing.
    missingId: {
      id = R.id.menu_academy;
      // findChildViewById searches the views under rootView, so these views need not be direct
      // children of the root.
      ConstraintLayout menuAcademy = ViewBindings.findChildViewById(rootView, id);
      if (menuAcademy == null) {
        break missingId;
      }

      id = R.id.menu_feedback;
      ConstraintLayout menuFeedback = ViewBindings.findChildViewById(rootView, id);
      if (menuFeedback == null) {
        break missingId;
      }

      id = R.id.menu_tutorial;
      ConstraintLayout menuTutorial = ViewBindings.findChildViewById(rootView, id);
      if (menuTutorial == null) {
        break missingId;
      }

      // The title bar must be the project's TitleBar widget; a view of another class with this ID
      // causes a ClassCastException at the assignment instead of the missing-view error.
      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_hint_academy;
      AppCompatTextView tvHintAcademy = ViewBindings.findChildViewById(rootView, id);
      if (tvHintAcademy == null) {
        break missingId;
      }

      id = R.id.tv_hint_feedback;
      AppCompatTextView tvHintFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvHintFeedback == null) {
        break missingId;
      }

      id = R.id.tv_hint_tutorial;
      AppCompatTextView tvHintTutorial = ViewBindings.findChildViewById(rootView, id);
      if (tvHintTutorial == null) {
        break missingId;
      }

      id = R.id.tv_title_academy;
      AppCompatTextView tvTitleAcademy = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleAcademy == null) {
        break missingId;
      }

      id = R.id.tv_title_feedback;
      AppCompatTextView tvTitleFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleFeedback == null) {
        break missingId;
      }

      id = R.id.tv_title_tutorial;
      AppCompatTextView tvTitleTutorial = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTutorial == null) {
        break missingId;
      }

      // Reached only if none of the ten lookups returned null; the cast throws ClassCastException
      // for any root type other than LinearLayoutCompat.
      return new ActivityHelpBinding((LinearLayoutCompat) rootView, menuAcademy, menuFeedback,
          menuTutorial, titleBar, tvHintAcademy, tvHintFeedback, tvHintTutorial, tvTitleAcademy,
          tvTitleFeedback, tvTitleTutorial);
    }
    // Only the first missing ID in lookup order is reported, even if later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
