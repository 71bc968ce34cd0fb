/*
 * Shows the sign-up form as a full-screen dialog, presets it from any stored User and keeps the
 * login button disabled until every required input is filled. Butter Knife binds the views and
 * wires the text, check and click events. Pressing login runs the Saripaar Validator. On success
 * the form is saved, the dialog closes and the user is sent with NetworkRequest.putUser; on
 * failure each error is shown on its field. Closing the form also saves the current input before
 * dismissing.
 */
package com.nordelix.fragment.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nordelix.R;

public class SignUpDialogFragment$$ViewBinder<T extends SignUpDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each view in source through finder, stores it in the target's field, then attaches
   * the event handlers. Every view here is required, so a layout missing any of these ids fails
   * the bind rather than leaving a null field.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in the error message when the id is missing from source;
    // castView then casts the view to the declared type of mEmail.
    view = finder.findRequiredView(source, R.id.input_email, "field 'mEmail' and method 'editTextChnaged'");
    target.mEmail = finder.castView(view, R.id.input_email, "field 'mEmail'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.editTextChnaged();
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.input_name, "field 'mName' and method 'editTextChnaged'");
    target.mName = finder.castView(view, R.id.input_name, "field 'mName'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.editTextChnaged();
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.input_surname, "field 'mSurname' and method 'editTextChnaged'");
    target.mSurname = finder.castView(view, R.id.input_surname, "field 'mSurname'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.editTextChnaged();
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    // Gender and date of birth get no listeners here, so changing them does not by itself re-run
    // the enable check.
    view = finder.findRequiredView(source, R.id.input_gender, "field 'mGender'");
    target.mGender = finder.castView(view, R.id.input_gender, "field 'mGender'");
    view = finder.findRequiredView(source, R.id.input_dob, "field 'mDoB'");
    target.mDoB = finder.castView(view, R.id.input_dob, "field 'mDoB'");
    view = finder.findRequiredView(source, R.id.input_terms, "field 'mTerms' and method 'termsToggled'");
    target.mTerms = finder.castView(view, R.id.input_terms, "field 'mTerms'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // castParam narrows the CompoundButton argument to CheckBox, the parameter type
          // termsToggled declares.
          target.termsToggled(finder.<CheckBox>castParam(p0, "onCheckedChanged", 0, "termsToggled", 0));
        }
      });
    view = finder.findRequiredView(source, R.id.input_terms_text, "field 'mTermsText'");
    target.mTermsText = finder.castView(view, R.id.input_terms_text, "field 'mTermsText'");
    view = finder.findRequiredView(source, R.id.input_login, "field 'mLogin' and method 'login'");
    // Stored without a cast because mLogin is declared as a plain View.
    target.mLogin = view;
    // The debouncing listener drops a repeated click that arrives before the first one has been
    // handled, so login is not started twice from a double tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.login();
        }
      });
    // This view has no field and is looked up only to receive the close click.
    view = finder.findRequiredView(source, R.id.email_create_close, "method 'closeForm'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.closeForm();
        }
      });
  }

  /**
   * Clears every bound field so the fragment holds no views after its layout is gone.
   */
  @Override public void unbind(T target) {
    target.mEmail = null;
    target.mName = null;
    target.mSurname = null;
    target.mGender = null;
    target.mDoB = null;
    target.mTerms = null;
    target.mTermsText = null;
    target.mLogin = null;
  }
}
