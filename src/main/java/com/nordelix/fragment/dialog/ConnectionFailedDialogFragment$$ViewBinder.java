/*
 * Connects the retry and dismiss buttons of the connection error layout to retryConnection and
 * dismissError, and fails if either view is missing. DebouncingOnClickListener ignores a click
 * that follows another too quickly, so a double tap does not run a handler twice.
 */
package com.nordelix.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nordelix.R;

public class ConnectionFailedDialogFragment$$ViewBinder<T extends ConnectionFailedDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.connection_error_retry, "method 'retryConnection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.retryConnection();
      }
    });
    view = finder.findRequiredView(source, R.id.connection_error_dismiss, "method 'dismissError'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.dismissError();
      }
    });
  }

  /**
   * Nothing to clear, since no view fields are stored on the target.
   */
  @Override public void unbind(T target) { }
}
