/*
 * Gives typed access to the views in activity_units, including two Spinners, an EditText, a
 * TableLayout and several ImageViews and LinearLayouts. Inflation goes through inflate, which
 * always passes the inflated root to bind. bind walks twenty-six child ids in a fixed order and
 * throws as soon as one is missing, naming that id. If all resolve, it builds the immutable
 * holder, with the ScrollView root stored as both rootView and main.
 */
package com.valvazo.metricmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvazo.metricmaster.R;

public final class ActivityUnitsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout Layout;

  @NonNull
  public final TextView UnitNameText;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final LinearLayout allConversionsLayout;

  /**
   * Filled from R.id.backicon, all lower case, unlike the backIcon field in the profile history
   * binding.
   */
  @NonNull
  public final ImageView backicon;

  @NonNull
  public final LinearLayout clear;

  @NonNull
  public final EditText enterValues;

  @NonNull
  public final TextView from;

  @NonNull
  public final Spinner fromUnitSpinner;

  @NonNull
  public final ImageView idFromDropDown;

  @NonNull
  public final ImageView idToDropDown;

  @NonNull
  public final ImageView lengthImage;

  @NonNull
  public final ImageView likeIcon;

  /**
   * Same object as rootView, kept as a public field so callers can reach the root by name as well
   * as through getRoot.
   */
  @NonNull
  public final ScrollView main;

  /**
   * Found by searching below the root, so this ConstraintLayout is a descendant of the ScrollView
   * and not the root itself.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final LinearLayout premiumLayout;

  @NonNull
  public final CardView premiumPlanLayout;

  @NonNull
  public final TextView premiumPlanText;

  @NonNull
  public final TextView premiumPriceText;

  @NonNull
  public final TextView result;

  @NonNull
  public final TableLayout resultTable;

  @NonNull
  public final LinearLayout section1;

  @NonNull
  public final TextView showAllResult;

  @NonNull
  public final LinearLayout showAllUnits;

  @NonNull
  public final TextView showAllUnits1;

  @NonNull
  public final Spinner toUnitSpinner;

  @NonNull
  public final LinearLayout toUnits;

  /**
   * The constructor takes all twenty-eight views positionally and does no checks; bind is its only
   * caller and passes them in the field order.
   */
  private ActivityUnitsBinding(@NonNull ScrollView rootView, @NonNull LinearLayout Layout,
      @NonNull TextView UnitNameText, @NonNull TextView accountText,
      @NonNull LinearLayout allConversionsLayout, @NonNull ImageView backicon,
      @NonNull LinearLayout clear, @NonNull EditText enterValues, @NonNull TextView from,
      @NonNull Spinner fromUnitSpinner, @NonNull ImageView idFromDropDown,
      @NonNull ImageView idToDropDown, @NonNull ImageView lengthImage, @NonNull ImageView likeIcon,
      @NonNull ScrollView main, @NonNull ConstraintLayout mainLayout,
      @NonNull LinearLayout premiumLayout, @NonNull CardView premiumPlanLayout,
      @NonNull TextView premiumPlanText, @NonNull TextView premiumPriceText,
      @NonNull TextView result, @NonNull TableLayout resultTable, @NonNull LinearLayout section1,
      @NonNull TextView showAllResult, @NonNull LinearLayout showAllUnits,
      @NonNull TextView showAllUnits1, @NonNull Spinner toUnitSpinner,
      @NonNull LinearLayout toUnits) {
    this.rootView = rootView;
    this.Layout = Layout;
    this.UnitNameText = UnitNameText;
    this.accountText = accountText;
    this.allConversionsLayout = allConversionsLayout;
    this.backicon = backicon;
    this.clear = clear;
    this.enterValues = enterValues;
    this.from = from;
    this.fromUnitSpinner = fromUnitSpinner;
    this.idFromDropDown = idFromDropDown;
    this.idToDropDown = idToDropDown;
    this.lengthImage = lengthImage;
    this.likeIcon = likeIcon;
    this.main = main;
    this.mainLayout = mainLayout;
    this.premiumLayout = premiumLayout;
    this.premiumPlanLayout = premiumPlanLayout;
    this.premiumPlanText = premiumPlanText;
    this.premiumPriceText = premiumPriceText;
    this.result = result;
    this.resultTable = resultTable;
    this.section1 = section1;
    this.showAllResult = showAllResult;
    this.showAllUnits = showAllUnits;
    this.showAllUnits1 = showAllUnits1;
    this.toUnitSpinner = toUnitSpinner;
    this.toUnits = toUnits;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnitsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout attributes are not applied against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the layout's own root rather than parent, and
    // parent only supplies layout parameters when it is non-null.
    View root = inflater.inflate(R.layout.activity_units, parent, false);
    // Attaching by hand keeps root pointing at the layout, which is what bind needs; with
    // attachToParent true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnitsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so on a break, id names exactly the view that was not
    // found.
    missingId: {
      id = R.id.Layout;
      LinearLayout Layout = ViewBindings.findChildViewById(rootView, id);
      if (Layout == null) {
        break missingId;
      }

      id = R.id.UnitNameText;
      TextView UnitNameText = ViewBindings.findChildViewById(rootView, id);
      if (UnitNameText == null) {
        break missingId;
      }

      id = R.id.accountText;
      TextView accountText = ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }

      id = R.id.allConversionsLayout;
      LinearLayout allConversionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (allConversionsLayout == null) {
        break missingId;
      }

      id = R.id.backicon;
      ImageView backicon = ViewBindings.findChildViewById(rootView, id);
      if (backicon == null) {
        break missingId;
      }

      id = R.id.clear;
      LinearLayout clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.enterValues;
      // The lookup result is cast to the declared type, so if this id sits on a widget that is not
      // an EditText, the call fails with ClassCastException.
      EditText enterValues = ViewBindings.findChildViewById(rootView, id);
      if (enterValues == null) {
        break missingId;
      }

      id = R.id.from;
      TextView from = ViewBindings.findChildViewById(rootView, id);
      if (from == null) {
        break missingId;
      }

      id = R.id.fromUnitSpinner;
      // Both Spinners are fetched as plain views; nothing here sets their adapters or selection.
      Spinner fromUnitSpinner = ViewBindings.findChildViewById(rootView, id);
      if (fromUnitSpinner == null) {
        break missingId;
      }

      id = R.id.idFromDropDown;
      ImageView idFromDropDown = ViewBindings.findChildViewById(rootView, id);
      if (idFromDropDown == null) {
        break missingId;
      }

      id = R.id.idToDropDown;
      ImageView idToDropDown = ViewBindings.findChildViewById(rootView, id);
      if (idToDropDown == null) {
        break missingId;
      }

      id = R.id.lengthImage;
      ImageView lengthImage = ViewBindings.findChildViewById(rootView, id);
      if (lengthImage == null) {
        break missingId;
      }

      id = R.id.likeIcon;
      ImageView likeIcon = ViewBindings.findChildViewById(rootView, id);
      if (likeIcon == null) {
        break missingId;
      }

      // The root needs no lookup; this cast throws ClassCastException if the inflated root is not
      // a ScrollView, before any remaining ids are checked.
      ScrollView main = (ScrollView) rootView;

      id = R.id.mainLayout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.premiumLayout;
      LinearLayout premiumLayout = ViewBindings.findChildViewById(rootView, id);
      if (premiumLayout == null) {
        break missingId;
      }

      id = R.id.premiumPlanLayout;
      // The CardView is resolved like the other views, so a missing or differently typed view
      // under this id stops binding here.
      CardView premiumPlanLayout = ViewBindings.findChildViewById(rootView, id);
      if (premiumPlanLayout == null) {
        break missingId;
      }

      id = R.id.premiumPlanText;
      TextView premiumPlanText = ViewBindings.findChildViewById(rootView, id);
      if (premiumPlanText == null) {
        break missingId;
      }

      id = R.id.premiumPriceText;
      TextView premiumPriceText = ViewBindings.findChildViewById(rootView, id);
      if (premiumPriceText == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.resultTable;
      TableLayout resultTable = ViewBindings.findChildViewById(rootView, id);
      if (resultTable == null) {
        break missingId;
      }

      id = R.id.section1;
      LinearLayout section1 = ViewBindings.findChildViewById(rootView, id);
      if (section1 == null) {
        break missingId;
      }

      id = R.id.showAllResult;
      TextView showAllResult = ViewBindings.findChildViewById(rootView, id);
      if (showAllResult == null) {
        break missingId;
      }

      id = R.id.showAllUnits;
      LinearLayout showAllUnits = ViewBindings.findChildViewById(rootView, id);
      if (showAllUnits == null) {
        break missingId;
      }

      id = R.id.showAllUnits1;
      TextView showAllUnits1 = ViewBindings.findChildViewById(rootView, id);
      if (showAllUnits1 == null) {
        break missingId;
      }

      id = R.id.toUnitSpinner;
      Spinner toUnitSpinner = ViewBindings.findChildViewById(rootView, id);
      if (toUnitSpinner == null) {
        break missingId;
      }

      id = R.id.toUnits;
      // The last of the twenty-six lookups; passing it means every required view was found.
      LinearLayout toUnits = ViewBindings.findChildViewById(rootView, id);
      if (toUnits == null) {
        break missingId;
      }

      // The root is cast once more for rootView, giving the same object that was stored in main.
      return new ActivityUnitsBinding((ScrollView) rootView, Layout, UnitNameText, accountText,
          allConversionsLayout, backicon, clear, enterValues, from, fromUnitSpinner, idFromDropDown,
          idToDropDown, lengthImage, likeIcon, main, mainLayout, premiumLayout, premiumPlanLayout,
          premiumPlanText, premiumPriceText, result, resultTable, section1, showAllResult,
          showAllUnits, showAllUnits1, toUnitSpinner, toUnits);
    }
    // Example: if every view up to likeIcon is found but mainLayout is not, id still holds
    // R.id.mainLayout, so the message ends with the package:id/mainLayout form of its name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
