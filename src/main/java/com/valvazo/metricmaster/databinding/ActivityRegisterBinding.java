/*
 * Holds typed references to every view the activity_register layout exposes, so code can reach the
 * input fields and buttons without its own lookups. The inflate overloads create the view tree and
 * hand its root to bind. bind checks fourteen child ids one after another and stops at the first
 * one that is absent. If all are present, it builds the immutable holder, with the root
 * RelativeLayout doubling as registerPage.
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

public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView Login;

  @NonNull
  public final Button cirSignUpButton;

  @NonNull
  public final TextInputEditText editTextConfirmPassword;

  @NonNull
  public final TextInputEditText editTextEmail;

  @NonNull
  public final TextInputEditText editTextName;

  @NonNull
  public final TextInputEditText editTextPassword;

  @NonNull
  public final TextView letsText;

  @NonNull
  public final TextView loginHintTextView;

  @NonNull
  public final RelativeLayout registerPage;

  @NonNull
  public final ScrollView scrollView2;

  /**
   * Filled from the id text_hi_user, whose name differs from this field's.
   */
  @NonNull
  public final TextView textHiUser;

  /**
   * Each TextInputLayout here is bound separately from its TextInputEditText, so callers get one
   * field for the wrapper and one for the editable text.
   */
  @NonNull
  public final TextInputLayout textInputConfirmPassword;

  @NonNull
  public final TextInputLayout textInputEmail;

  @NonNull
  public final TextInputLayout textInputName;

  @NonNull
  public final TextInputLayout textInputPassword;

  /**
   * Nothing is checked here; the constructor is reached only from bind, after all fourteen lookups
   * have succeeded.
   */
  private ActivityRegisterBinding(@NonNull RelativeLayout rootView, @NonNull TextView Login,
      @NonNull Button cirSignUpButton, @NonNull TextInputEditText editTextConfirmPassword,
      @NonNull TextInputEditText editTextEmail, @NonNull TextInputEditText editTextName,
      @NonNull TextInputEditText editTextPassword, @NonNull TextView letsText,
      @NonNull TextView loginHintTextView, @NonNull RelativeLayout registerPage,
      @NonNull ScrollView scrollView2, @NonNull TextView textHiUser,
      @NonNull TextInputLayout textInputConfirmPassword, @NonNull TextInputLayout textInputEmail,
      @NonNull TextInputLayout textInputName, @NonNull TextInputLayout textInputPassword) {
    this.rootView = rootView;
    this.Login = Login;
    this.cirSignUpButton = cirSignUpButton;
    this.editTextConfirmPassword = editTextConfirmPassword;
    this.editTextEmail = editTextEmail;
    this.editTextName = editTextName;
    this.editTextPassword = editTextPassword;
    this.letsText = letsText;
    this.loginHintTextView = loginHintTextView;
    this.registerPage = registerPage;
    this.scrollView2 = scrollView2;
    this.textHiUser = textHiUser;
    this.textInputConfirmPassword = textInputConfirmPassword;
    this.textInputEmail = textInputEmail;
    this.textInputName = textInputName;
    this.textInputPassword = textInputPassword;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the root's layout attributes have no parent to be
    // resolved against and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout's root instead of parent;
    // parent still provides layout parameters when it is given.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    // attachToParent true with a null parent fails at addView, so callers that attach must supply
    // a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The lookups run in the order written, so when several views are missing, the exception names
    // only the earliest one in this sequence.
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

      id = R.id.editTextConfirmPassword;
      // The found view is cast to the declared local type, so an id that belongs to another widget
      // class throws ClassCastException here rather than later.
      TextInputEditText editTextConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextConfirmPassword == null) {
        break missingId;
      }

      id = R.id.editTextEmail;
      TextInputEditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.editTextName;
      TextInputEditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      TextInputEditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.letsText;
      TextView letsText = ViewBindings.findChildViewById(rootView, id);
      if (letsText == null) {
        break missingId;
      }

      id = R.id.loginHintTextView;
      TextView loginHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (loginHintTextView == null) {
        break missingId;
      }

      // No lookup is needed because this view is the root itself; the cast throws
      // ClassCastException if the layout's root is not a RelativeLayout.
      RelativeLayout registerPage = (RelativeLayout) rootView;

      id = R.id.scrollView2;
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      // The id text_hi_user is stored under the field name textHiUser.
      id = R.id.text_hi_user;
      TextView textHiUser = ViewBindings.findChildViewById(rootView, id);
      if (textHiUser == null) {
        break missingId;
      }

      id = R.id.textInputConfirmPassword;
      TextInputLayout textInputConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (textInputConfirmPassword == null) {
        break missingId;
      }

      id = R.id.textInputEmail;
      TextInputLayout textInputEmail = ViewBindings.findChildViewById(rootView, id);
      if (textInputEmail == null) {
        break missingId;
      }

      id = R.id.textInputName;
      TextInputLayout textInputName = ViewBindings.findChildViewById(rootView, id);
      if (textInputName == null) {
        break missingId;
      }

      id = R.id.textInputPassword;
      TextInputLayout textInputPassword = ViewBindings.findChildViewById(rootView, id);
      if (textInputPassword == null) {
        break missingId;
      }

      // Reached only when every id resolved; the root is cast again here for the private rootView
      // field.
      return new ActivityRegisterBinding((RelativeLayout) rootView, Login, cirSignUpButton,
          editTextConfirmPassword, editTextEmail, editTextName, editTextPassword, letsText,
          loginHintTextView, registerPage, scrollView2, textHiUser, textInputConfirmPassword,
          textInputEmail, textInputName, textInputPassword);
    }
    // Example: if Login and cirSignUpButton are found but editTextConfirmPassword is not, id still
    // holds R.id.editTextConfirmPassword, and the message ends with that entry's package:id/name
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
