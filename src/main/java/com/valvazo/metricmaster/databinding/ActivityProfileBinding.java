/*
 * Binds the profile screen's layout, a ScrollView of menu rows, to typed view references. Most
 * rows are a LinearLayout box holding an icon, an image and a text view. bind looks up each of
 * these by ID below the root, in a fixed order, before building the binding in one constructor
 * call. inflate loads the layout and delegates to bind, so both entry points share the same
 * checks. The first ID that cannot be found ends the search and is reported in a
 * NullPointerException, so no partly filled binding is ever returned.
 */
package com.valvazo.metricmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvazo.metricmaster.R;

public final class ActivityProfileBinding implements ViewBinding {
  /**
   * The root ScrollView, also exposed as profilePage, since bind uses the cast root for both.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Field types must match the view classes in the layout. findChildViewById returns whatever type
   * the assignment asks for, so a mismatch shows up as a ClassCastException inside bind rather
   * than at compile time.
   */
  @NonNull
  public final LinearLayout UpgradeProVersion;

  @NonNull
  public final TextView UpgradeProVersionText;

  @NonNull
  public final LinearLayout accountBox;

  @NonNull
  public final ImageView accountIcon;

  @NonNull
  public final ImageView accountImage;

  @NonNull
  public final TextView accountText;

  /**
   * androidVersion and androidVersionText are ordinary views bound by ID. Nothing here reads or
   * sets their contents.
   */
  @NonNull
  public final LinearLayout androidVersion;

  @NonNull
  public final TextView androidVersionText;

  @NonNull
  public final TextView appName;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final LinearLayout contactBox;

  @NonNull
  public final ImageView contactIcon;

  @NonNull
  public final ImageView contactImage;

  @NonNull
  public final TextView contactText;

  @NonNull
  public final LinearLayout favoritesBox;

  @NonNull
  public final ImageView favoritesIcon;

  @NonNull
  public final ImageView favoritesImage;

  @NonNull
  public final TextView favoritesText;

  @NonNull
  public final LinearLayout headerTitle;

  @NonNull
  public final LinearLayout historyBox;

  @NonNull
  public final ImageView historyIcon;

  @NonNull
  public final ImageView historyImage;

  @NonNull
  public final TextView historyText;

  /**
   * logoutIcon stands alone with no box field, unlike the account, contact, favorites, history,
   * notification and rate rows, which each bind a box, an icon, an image and a text view.
   */
  @NonNull
  public final ImageView logoutIcon;

  @NonNull
  public final LinearLayout notificationBox;

  @NonNull
  public final ImageView notificationIcon;

  @NonNull
  public final ImageView notificationImage;

  @NonNull
  public final TextView notificationText;

  @NonNull
  public final TextView profileHeading;

  /**
   * The same object as rootView and getRoot(), so either reference can be used.
   */
  @NonNull
  public final ScrollView profilePage;

  @NonNull
  public final LinearLayout rateBox;

  @NonNull
  public final ImageView rateIcon;

  @NonNull
  public final ImageView rateImage;

  @NonNull
  public final TextView rateText;

  /**
   * The share row binds three views: box, image and text, with no icon field.
   */
  @NonNull
  public final LinearLayout shareBox;

  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final TextView shareText;

  /**
   * Takes the views in the same order as the field declarations. bind is the only caller, so a new
   * field must be added to this signature, the assignments and the constructor call in bind
   * together.
   */
  private ActivityProfileBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout UpgradeProVersion, @NonNull TextView UpgradeProVersionText,
      @NonNull LinearLayout accountBox, @NonNull ImageView accountIcon,
      @NonNull ImageView accountImage, @NonNull TextView accountText,
      @NonNull LinearLayout androidVersion, @NonNull TextView androidVersionText,
      @NonNull TextView appName, @NonNull ImageView backIcon, @NonNull LinearLayout contactBox,
      @NonNull ImageView contactIcon, @NonNull ImageView contactImage,
      @NonNull TextView contactText, @NonNull LinearLayout favoritesBox,
      @NonNull ImageView favoritesIcon, @NonNull ImageView favoritesImage,
      @NonNull TextView favoritesText, @NonNull LinearLayout headerTitle,
      @NonNull LinearLayout historyBox, @NonNull ImageView historyIcon,
      @NonNull ImageView historyImage, @NonNull TextView historyText,
      @NonNull ImageView logoutIcon, @NonNull LinearLayout notificationBox,
      @NonNull ImageView notificationIcon, @NonNull ImageView notificationImage,
      @NonNull TextView notificationText, @NonNull TextView profileHeading,
      @NonNull ScrollView profilePage, @NonNull LinearLayout rateBox, @NonNull ImageView rateIcon,
      @NonNull ImageView rateImage, @NonNull TextView rateText, @NonNull LinearLayout shareBox,
      @NonNull ImageView shareImage, @NonNull TextView shareText) {
    this.rootView = rootView;
    this.UpgradeProVersion = UpgradeProVersion;
    this.UpgradeProVersionText = UpgradeProVersionText;
    this.accountBox = accountBox;
    this.accountIcon = accountIcon;
    this.accountImage = accountImage;
    this.accountText = accountText;
    this.androidVersion = androidVersion;
    this.androidVersionText = androidVersionText;
    this.appName = appName;
    this.backIcon = backIcon;
    this.contactBox = contactBox;
    this.contactIcon = contactIcon;
    this.contactImage = contactImage;
    this.contactText = contactText;
    this.favoritesBox = favoritesBox;
    this.favoritesIcon = favoritesIcon;
    this.favoritesImage = favoritesImage;
    this.favoritesText = favoritesText;
    this.headerTitle = headerTitle;
    this.historyBox = historyBox;
    this.historyIcon = historyIcon;
    this.historyImage = historyImage;
    this.historyText = historyText;
    this.logoutIcon = logoutIcon;
    this.notificationBox = notificationBox;
    this.notificationIcon = notificationIcon;
    this.notificationImage = notificationImage;
    this.notificationText = notificationText;
    this.profileHeading = profileHeading;
    this.profilePage = profilePage;
    this.rateBox = rateBox;
    this.rateIcon = rateIcon;
    this.rateImage = rateImage;
    this.rateText = rateText;
    this.shareBox = shareBox;
    this.shareImage = shareImage;
    this.shareText = shareText;
  }

  /**
   * Returns the same object as profilePage, typed as ScrollView rather than the plain View that
   * the ViewBinding interface declares.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent, so the root is left unattached and gets no layout params from
   * a parent.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and adds the root by hand afterwards. This way bind
   * runs on the layout's own root, not on the parent the inflater would otherwise return. With
   * attachToParent true, the parent must be non-null.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so the error path after it can still read the last
    // ID tried.
    int id;
    // The labeled block acts as a single exit: every failed lookup breaks out to the error path
    // after the block, and only a full pass reaches the return.
    missingId: {
      // Lookups run in this fixed order and stop at the first null, so when several IDs are
      // missing only the earliest is reported. For example, with both accountIcon and rateText
      // absent, the message names accountIcon; rateText is reported only once accountIcon is
      // present.
      id = R.id.UpgradeProVersion;
      LinearLayout UpgradeProVersion = ViewBindings.findChildViewById(rootView, id);
      if (UpgradeProVersion == null) {
        break missingId;
      }

      id = R.id.UpgradeProVersionText;
      TextView UpgradeProVersionText = ViewBindings.findChildViewById(rootView, id);
      if (UpgradeProVersionText == null) {
        break missingId;
      }

      id = R.id.accountBox;
      LinearLayout accountBox = ViewBindings.findChildViewById(rootView, id);
      if (accountBox == null) {
        break missingId;
      }

      id = R.id.accountIcon;
      ImageView accountIcon = ViewBindings.findChildViewById(rootView, id);
      if (accountIcon == null) {
        break missingId;
      }

      id = R.id.accountImage;
      ImageView accountImage = ViewBindings.findChildViewById(rootView, id);
      if (accountImage == null) {
        break missingId;
      }

      id = R.id.accountText;
      TextView accountText = ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }

      // Most resource names equal the field names. Those with underscores, such as back_icon,
      // header_title and profile_heading, map to camel-case fields, so search the layout by the
      // R.id name shown here.
      id = R.id.androidVersion;
      LinearLayout androidVersion = ViewBindings.findChildViewById(rootView, id);
      if (androidVersion == null) {
        break missingId;
      }

      id = R.id.androidVersionText;
      TextView androidVersionText = ViewBindings.findChildViewById(rootView, id);
      if (androidVersionText == null) {
        break missingId;
      }

      id = R.id.appName;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.back_icon;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.contactBox;
      LinearLayout contactBox = ViewBindings.findChildViewById(rootView, id);
      if (contactBox == null) {
        break missingId;
      }

      id = R.id.contactIcon;
      ImageView contactIcon = ViewBindings.findChildViewById(rootView, id);
      if (contactIcon == null) {
        break missingId;
      }

      id = R.id.contactImage;
      ImageView contactImage = ViewBindings.findChildViewById(rootView, id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.contactText;
      TextView contactText = ViewBindings.findChildViewById(rootView, id);
      if (contactText == null) {
        break missingId;
      }

      id = R.id.favoritesBox;
      LinearLayout favoritesBox = ViewBindings.findChildViewById(rootView, id);
      if (favoritesBox == null) {
        break missingId;
      }

      id = R.id.favoritesIcon;
      ImageView favoritesIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoritesIcon == null) {
        break missingId;
      }

      id = R.id.favoritesImage;
      ImageView favoritesImage = ViewBindings.findChildViewById(rootView, id);
      if (favoritesImage == null) {
        break missingId;
      }

      id = R.id.favoritesText;
      TextView favoritesText = ViewBindings.findChildViewById(rootView, id);
      if (favoritesText == null) {
        break missingId;
      }

      id = R.id.header_title;
      LinearLayout headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.historyBox;
      LinearLayout historyBox = ViewBindings.findChildViewById(rootView, id);
      if (historyBox == null) {
        break missingId;
      }

      id = R.id.historyIcon;
      ImageView historyIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyIcon == null) {
        break missingId;
      }

      id = R.id.historyImage;
      ImageView historyImage = ViewBindings.findChildViewById(rootView, id);
      if (historyImage == null) {
        break missingId;
      }

      id = R.id.historyText;
      TextView historyText = ViewBindings.findChildViewById(rootView, id);
      if (historyText == null) {
        break missingId;
      }

      id = R.id.logoutIcon;
      ImageView logoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoutIcon == null) {
        break missingId;
      }

      // Every lookup follows the same three steps: set id, search, break on null. A new view must
      // keep the id assignment before its search, or a failure would report the previous ID
      // instead.
      id = R.id.notificationBox;
      LinearLayout notificationBox = ViewBindings.findChildViewById(rootView, id);
      if (notificationBox == null) {
        break missingId;
      }

      id = R.id.notificationIcon;
      ImageView notificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.id.notificationImage;
      ImageView notificationImage = ViewBindings.findChildViewById(rootView, id);
      if (notificationImage == null) {
        break missingId;
      }

      id = R.id.notificationText;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      id = R.id.profile_heading;
      TextView profileHeading = ViewBindings.findChildViewById(rootView, id);
      if (profileHeading == null) {
        break missingId;
      }

      // profilePage is the root itself, cast rather than searched for, so it cannot be missing. A
      // root of another type throws ClassCastException here, before the remaining lookups run.
      ScrollView profilePage = (ScrollView) rootView;

      id = R.id.rateBox;
      LinearLayout rateBox = ViewBindings.findChildViewById(rootView, id);
      if (rateBox == null) {
        break missingId;
      }

      id = R.id.rateIcon;
      ImageView rateIcon = ViewBindings.findChildViewById(rootView, id);
      if (rateIcon == null) {
        break missingId;
      }

      id = R.id.rateImage;
      ImageView rateImage = ViewBindings.findChildViewById(rootView, id);
      if (rateImage == null) {
        break missingId;
      }

      id = R.id.rateText;
      TextView rateText = ViewBindings.findChildViewById(rootView, id);
      if (rateText == null) {
        break missingId;
      }

      // Nothing is cached between bind calls, so each call walks the tree again. A failure this
      // late still discards every view already found.
      id = R.id.shareBox;
      LinearLayout shareBox = ViewBindings.findChildViewById(rootView, id);
      if (shareBox == null) {
        break missingId;
      }

      id = R.id.shareImage;
      ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
      if (shareImage == null) {
        break missingId;
      }

      id = R.id.shareText;
      TextView shareText = ViewBindings.findChildViewById(rootView, id);
      if (shareText == null) {
        break missingId;
      }

      // Argument order must line up with the constructor's parameters. Because many share a type,
      // a swap would still compile and put views in the wrong fields.
      return new ActivityProfileBinding((ScrollView) rootView, UpgradeProVersion,
          UpgradeProVersionText, accountBox, accountIcon, accountImage, accountText, androidVersion,
          androidVersionText, appName, backIcon, contactBox, contactIcon, contactImage, contactText,
          favoritesBox, favoritesIcon, favoritesImage, favoritesText, headerTitle, historyBox,
          historyIcon, historyImage, historyText, logoutIcon, notificationBox, notificationIcon,
          notificationImage, notificationText, profileHeading, profilePage, rateBox, rateIcon,
          rateImage, rateText, shareBox, shareImage, shareText);
    }
    // Reached only through a break, with id holding the ID of the failed lookup. getResourceName
    // turns it into package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
