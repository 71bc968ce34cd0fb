/*
 * Binds the optional next button of the intro pages and routes its clicks to nextStep; the page
 * binders extend it and call it first.
 */
package com.nordelix.fragment.intro;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nordelix.R;

public class IntroBaseFragment$$ViewBinder<T extends IntroBaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // An optional lookup returns null when the layout has no such id, and castView passes that
    // null through to mNext.
    view = finder.findOptionalView(source, R.id.tutorial_next, null);
    target.mNext = finder.castView(view, R.id.tutorial_next, "field 'mNext'");
    // The click handler is attached only when the button exists, so layouts without it bind
    // without error.
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.nextStep();
          }
        });
    }
  }

  /**
   * Clears the next button reference once the views are gone.
   */
  @Override public void unbind(T target) {
    target.mNext = null;
  }
}
