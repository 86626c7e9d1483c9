/*
 * Wraps the activity_profile_history layout so callers get typed references to its views instead
 * of repeated id lookups. Both inflate overloads build the view tree and pass its root to bind.
 * bind resolves six child ids in a fixed order, then either builds the holder or throws with the
 * first id it could not find. getRoot and the main field return the same ConstraintLayout.
 */
package com.valvazo.metricmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvazo.metricmaster.R;

public final class ActivityProfileHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final LinearLayout historyLayout;

  @NonNull
  public final TextView historyText;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final LinearLayout mainLayout1;

  @NonNull
  public final ImageView menu;

  /**
   * The constructor is private and stores what it is given without checks, so the non-null
   * guarantee comes only from the lookups in bind.
   */
  private ActivityProfileHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backIcon, @NonNull ImageView deleteIcon,
      @NonNull LinearLayout historyLayout, @NonNull TextView historyText,
      @NonNull ConstraintLayout main, @NonNull LinearLayout mainLayout1, @NonNull ImageView menu) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.deleteIcon = deleteIcon;
    this.historyLayout = historyLayout;
    this.historyText = historyText;
    this.main = main;
    this.mainLayout1 = mainLayout1;
    this.menu = menu;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent there is no ViewGroup to supply layout parameters, so the root element's
    // layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, the inflater returns the layout's own root rather than the
    // parent, and parent only supplies layout parameters; attaching is done by hand so bind always
    // receives that root.
    View root = inflater.inflate(R.layout.activity_profile_history, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.back_Icon;
      // The result is cast to the local's declared type, so an id that belongs to a different
      // widget class fails here with ClassCastException.
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.historyLayout;
      LinearLayout historyLayout = ViewBindings.findChildViewById(rootView, id);
      if (historyLayout == null) {
        break missingId;
      }

      id = R.id.historyText;
      TextView historyText = ViewBindings.findChildViewById(rootView, id);
      if (historyText == null) {
        break missingId;
      }

      // The root itself serves as main; this cast throws ClassCastException if the layout's root
      // is not a ConstraintLayout.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.mainLayout1;
      LinearLayout mainLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout1 == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      return new ActivityProfileHistoryBinding((ConstraintLayout) rootView, backIcon, deleteIcon,
          historyLayout, historyText, main, mainLayout1, menu);
    }
    // Example: if back_Icon is found but delete_icon is not, id still holds R.id.delete_icon and
    // the message ends with a name of the form package:id/delete_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
