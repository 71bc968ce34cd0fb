/*
 * Looks up the required list view in the inflated layout and stores it in the fragment's mList
 * field; unbinding sets the field back to null so the fragment stops holding the view.
 */
package com.nordelix.fragment.add;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.nordelix.R;

public class AddLocationFragment$$ViewBinder<T extends AddLocationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
  }

  @Override public void unbind(T target) {
    target.mList = null;
  }
}
