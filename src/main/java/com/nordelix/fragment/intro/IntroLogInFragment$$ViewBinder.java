/*
 * Extends the base intro binder, so the optional next button is bound before the login page's own
 * views. Both login views are required and get click handlers, while the terms text is only
 * stored.
 */
package com.nordelix.fragment.intro;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nordelix.R;

public class IntroLogInFragment$$ViewBinder<T extends IntroLogInFragment> extends IntroBaseFragment$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Calling super first binds mNext and its handler before the views below.
    super.bind(finder, target, source);

    View view;
    // Missing login views fail the bind, unlike the optional next button bound by super.
    view = finder.findRequiredView(source, R.id.login_fb, "field 'mLoginFb' and method 'onLoginFb'");
    target.mLoginFb = finder.castView(view, R.id.login_fb, "field 'mLoginFb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLoginFb();
        }
      });
    view = finder.findRequiredView(source, R.id.login_email, "field 'mLoginEmail'");
    target.mLoginEmail = finder.castView(view, R.id.login_email, "field 'mLoginEmail'");
    // The email view gets a click handler that opens the email sign-up form, even though its
    // description names only the field.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLoginEmail();
        }
      });
    // The terms text gets no listener here; its link is applied in onViewCreated.
    view = finder.findRequiredView(source, R.id.terms, "field 'mTerms'");
    target.mTerms = finder.castView(view, R.id.terms, "field 'mTerms'");
  }

  @Override public void unbind(T target) {
    // Clears the base field first, then this page's own fields.
    super.unbind(target);

    target.mLoginFb = null;
    target.mLoginEmail = null;
    target.mTerms = null;
  }
}
