/*
 * Extends the base intro binder and adds the required allow-notifications button, storing it as a
 * plain View and routing its clicks to allowNotifications.
 */
package com.nordelix.fragment.intro;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nordelix.R;

public class IntroNotificationsFragment$$ViewBinder<T extends IntroNotificationsFragment> extends IntroBaseFragment$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Binds the optional next button first, so mNext is ready before this page's own view.
    super.bind(finder, target, source);

    View view;
    // Required, so a notifications layout without this button fails the bind.
    view = finder.findRequiredView(source, R.id.tutorial_allow_notifications, "field 'mAllowNotifications' and method 'allowNotifications'");
    target.mAllowNotifications = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.allowNotifications();
        }
      });
  }

  @Override public void unbind(T target) {
    // Clears the base field before this page's own field.
    super.unbind(target);

    target.mAllowNotifications = null;
  }
}
