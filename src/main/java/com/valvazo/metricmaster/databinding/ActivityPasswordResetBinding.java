/*
 * Binds the password-reset screen's layout to typed view references. inflate loads the layout
 * resource and hands its root to bind, which looks up each required child by ID. bind either
 * returns a binding holding all of them or throws, naming the first ID it could not find. All
 * fields are final, so a binding always reflects the view tree it was built from.
 */
package com.valvazo.metricmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valvazo.metricmaster.R;

public final class ActivityPasswordResetBinding implements ViewBinding {
  /**
   * Root of the inflated tree. passwordReset refers to the same object, because bind casts the
   * root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView Login;

  @NonNull
  public final Button cirSignUpButton;

  @NonNull
  public final TextInputEditText editTextEmail;

  @NonNull
  public final TextView loginHintTextView;

  @NonNull
  public final RelativeLayout passwordReset;

  @NonNull
  public final ScrollView scrollView2;

  @NonNull
  public final TextView textHiUser;

  @NonNull
  public final TextInputLayout textInputEmail;

  /**
   * Private, so instances only come from bind, which has already checked that every argument is
   * non-null.
   */
  private ActivityPasswordResetBinding(@NonNull RelativeLayout rootView, @NonNull TextView Login,
      @NonNull Button cirSignUpButton, @NonNull TextInputEditText editTextEmail,
      @NonNull TextView loginHintTextView, @NonNull RelativeLayout passwordReset,
      @NonNull ScrollView scrollView2, @NonNull TextView textHiUser,
      @NonNull TextInputLayout textInputEmail) {
    this.rootView = rootView;
    this.Login = Login;
    this.cirSignUpButton = cirSignUpButton;
    this.editTextEmail = editTextEmail;
    this.loginHintTextView = loginHintTextView;
    this.passwordReset = passwordReset;
    this.scrollView2 = scrollView2;
    this.textHiUser = textHiUser;
    this.textInputEmail = textInputEmail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasswordResetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, if given, is passed to the inflater only so the root gets layout params suited to
   * it. Attaching is done separately with addView, so a true attachToParent needs a non-null
   * parent.
   */
  @NonNull
  public static ActivityPasswordResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_password_reset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPasswordResetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so when a break leaves this block, id
    // names the view that was missing. For example, if editTextEmail is absent, Login and
    // cirSignUpButton pass and id ends as R.id.editTextEmail.
    missingId: {
      id = R.id.Login;
      TextView Login = ViewBindings.findChildViewById(rootView, id);
      if (Login == null) {
        break missingId;
      }

      id = R.id.cirSignUpButton;
      Button cirSignUpButton = ViewBindings.findChildViewById(rootView, id);
      if (cirSignUpButton == null) {
        break missingId;
      }

      id = R.id.editTextEmail;
      TextInputEditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.loginHintTextView;
      TextView loginHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (loginHintTextView == null) {
        break missingId;
      }

      // This view is the root itself, so it is cast rather than searched for. A root that is not a
      // RelativeLayout fails here with a ClassCastException.
      RelativeLayout passwordReset = (RelativeLayout) rootView;

      id = R.id.scrollView2;
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      id = R.id.text_hi_user;
      TextView textHiUser = ViewBindings.findChildViewById(rootView, id);
      if (textHiUser == null) {
        break missingId;
      }

      id = R.id.textInputEmail;
      TextInputLayout textInputEmail = ViewBindings.findChildViewById(rootView, id);
      if (textInputEmail == null) {
        break missingId;
      }

      return new ActivityPasswordResetBinding((RelativeLayout) rootView, Login, cirSignUpButton,
          editTextEmail, loginHintTextView, passwordReset, scrollView2, textHiUser,
          textInputEmail);
    }
    // Reached only through a break. The resource name, in package:type/entry form, makes the error
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
