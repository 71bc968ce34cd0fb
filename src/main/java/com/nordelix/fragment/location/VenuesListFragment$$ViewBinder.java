package com.nordelix.fragment.location;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nordelix.R;
import com.nordelix.view.RecyclerViewWithEmpty;

/**
 * Every bound view is required, so binding fails when the layout lacks any of these ids.
 */
public class VenuesListFragment$$ViewBinder<T extends VenuesListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = (RecyclerViewWithEmpty) finder.castView(view, R.id.list, "field 'mList'");
    view = (View) finder.findRequiredView(source, R.id.bar_above_icon, "field 'mTopBarIcon'");
    target.mTopBarIcon = view;
    view = (View) finder.findRequiredView(source, R.id.bar_above_title, "field 'mTopBarTitle'");
    target.mTopBarTitle = (TextView) finder.castView(view, R.id.bar_above_title, "field 'mTopBarTitle'");
    view = (View) finder.findRequiredView(source, R.id.list_empty, "field 'mEmpty'");
    target.mEmpty = view;
    view = (View) finder.findRequiredView(source, R.id.top_bar_button, "method 'onTopBarClicked'");
    // The debouncing listener drops repeated clicks that arrive in quick succession.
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
    // Clears the view references so they are not kept after the view is gone.
    target.mList = null;
    target.mTopBarIcon = null;
    target.mTopBarTitle = null;
    target.mEmpty = null;
  }
}
