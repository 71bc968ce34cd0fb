/*
 * Binds the three progress header views of AddLocationActivity to its fields and clears them again
 * on unbind.
 */
package com.nordelix.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import com.nordelix.R;

public class AddLocationActivity$$ViewBinder<T extends AddLocationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id in source and cast to the field's type. findRequiredView fails,
   * quoting the field description, if the id is absent, so the layout must contain all three
   * views.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_location_progress_location, "field 'mStepLocation'");
    target.mStepLocation = finder.castView(view, R.id.add_location_progress_location, "field 'mStepLocation'");
    view = finder.findRequiredView(source, R.id.add_location_progress_ssid, "field 'mStepSsid'");
    target.mStepSsid = finder.castView(view, R.id.add_location_progress_ssid, "field 'mStepSsid'");
    view = finder.findRequiredView(source, R.id.add_location_progress_credentials, "field 'mStepCredentials'");
    target.mStepCredentials = finder.castView(view, R.id.add_location_progress_credentials, "field 'mStepCredentials'");
  }

  /**
   * Nulling the fields lets the views be released while the activity object is still alive.
   */
  @Override public void unbind(T target) {
    target.mStepLocation = null;
    target.mStepSsid = null;
    target.mStepCredentials = null;
  }
}
