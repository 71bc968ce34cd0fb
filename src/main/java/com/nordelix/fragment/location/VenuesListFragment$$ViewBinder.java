/*
 * Binds the list, empty view, top bar icon and top bar title of VenuesListFragment by layout id.
 * findRequiredView reports the quoted field or method name if a view is missing. The top bar
 * button calls onTopBarClicked through a debouncing listener, which drops repeat clicks arriving
 * in quick succession. unbind clears only the four fields and leaves the click listener on the
 * view.
 */
package com.nordelix.fragment.location;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nordelix.R;

public class VenuesListFragment$$ViewBinder<T extends VenuesListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.bar_above_icon, "field 'mTopBarIcon'");
    target.mTopBarIcon = view;
    view = finder.findRequiredView(source, R.id.bar_above_title, "field 'mTopBarTitle'");
    target.mTopBarTitle = finder.castView(view, R.id.bar_above_title, "field 'mTopBarTitle'");
    view = finder.findRequiredView(source, R.id.list_empty, "field 'mEmpty'");
    target.mEmpty = view;
    view = finder.findRequiredView(source, R.id.top_bar_button, "method 'onTopBarClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onTopBarClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mList = null;
    target.mTopBarIcon = null;
    target.mTopBarTitle = null;
    target.mEmpty = null;
  }
}
