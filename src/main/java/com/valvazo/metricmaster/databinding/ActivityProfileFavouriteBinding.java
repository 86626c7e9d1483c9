/*
 * Binds the favourites screen's layout, a LinearLayout root holding image views, an EditText, a
 * TextView and nested LinearLayouts, to typed view references. inflate loads the layout and passes
 * its root to bind. bind looks up each child by ID in a fixed order and returns a binding only
 * when every one is found; otherwise it throws a NullPointerException naming the first missing ID.
 */
package com.valvazo.metricmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvazo.metricmaster.R;

public final class ActivityProfileFavouriteBinding implements ViewBinding {
  /**
   * The root LinearLayout. main refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final EditText enterSearchValues;

  /**
   * This binding only holds the reference and adds nothing to the container, so its children are
   * whatever the layout or callers put in.
   */
  @NonNull
  public final LinearLayout favoriteList;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final LinearLayout mainLayout1;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Parameter order mirrors the field order and the constructor call in bind. Several parameters
   * share a type, so a swap would still compile.
   */
  private ActivityProfileFavouriteBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backIcon, @NonNull ImageView deleteIcon,
      @NonNull EditText enterSearchValues, @NonNull LinearLayout favoriteList,
      @NonNull LinearLayout main, @NonNull LinearLayout mainLayout1,
      @NonNull ImageView searchIcon, @NonNull TextView titleText, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.deleteIcon = deleteIcon;
    this.enterSearchValues = enterSearchValues;
    this.favoriteList = favoriteList;
    this.main = main;
    this.mainLayout1 = mainLayout1;
    this.searchIcon = searchIcon;
    this.titleText = titleText;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileFavouriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the layout's own root comes back for bind, then attaches
   * it by hand. A true attachToParent requires a non-null parent.
   */
  @NonNull
  public static ActivityProfileFavouriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_profile_favourite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileFavouriteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID is stored before each search, so a break leaves id on the view that failed. For
      // example, if backIcon is found but delete_icon is not, the message names delete_icon and
      // nothing after it is checked.
      id = R.id.backIcon;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.enterSearchValues;
      EditText enterSearchValues = ViewBindings.findChildViewById(rootView, id);
      if (enterSearchValues == null) {
        break missingId;
      }

      id = R.id.favoriteList;
      LinearLayout favoriteList = ViewBindings.findChildViewById(rootView, id);
      if (favoriteList == null) {
        break missingId;
      }

      // main is the cast root rather than a lookup, so it cannot be missing. A root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.mainLayout1;
      LinearLayout mainLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout1 == null) {
        break missingId;
      }

      id = R.id.searchIcon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      return new ActivityProfileFavouriteBinding((LinearLayout) rootView, backIcon, deleteIcon,
          enterSearchValues, favoriteList, main, mainLayout1, searchIcon, titleText, topBar);
    }
    // Runs only after a break. getResourceName gives the package:type/entry name used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
