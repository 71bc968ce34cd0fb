/*
 * Connects MainActivity's view fields and click handlers to a laid-out view tree. bind looks up
 * eight required views in source through the finder. It casts seven of them to their field types
 * and assigns mLogout as a plain View. The filter button, the filter container and the logout item
 * also get debounced click listeners that call toggleFilter, filterContainerClicked and logOut on
 * the target. unbind sets the same eight fields back to null.
 */
package com.nordelix.activity;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nordelix.R;
import com.nordelix.view.LocationFiltersView;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.location_view_pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.location_view_pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.location_view_tabs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.location_view_tabs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.drawer_menu, "field 'mNavView'");
    target.mNavView = finder.castView(view, R.id.drawer_menu, "field 'mNavView'");
    // One lookup serves both the field and the click handler, so the description string names both
    // for the finder's error message.
    view = finder.findRequiredView(source, R.id.location_filter_button, "field 'mLocationFilterButton' and method 'toggleFilter'");
    target.mLocationFilterButton = finder.castView(view, R.id.location_filter_button, "field 'mLocationFilterButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.toggleFilter();
      }
    });
    view = finder.findRequiredView(source, R.id.location_filter_list_container, "field 'mFilter' and method 'filterContainerClicked'");
    target.mFilter = finder.castView(view, R.id.location_filter_list_container, "field 'mFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // Only this handler is passed the clicked view; the other two handlers take no argument.
        target.filterContainerClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.menu_item_logout, "field 'mLogout' and method 'logOut'");
    // mLogout is declared as a plain View, so no cast is needed here.
    target.mLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.logOut();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_version, "field 'appVersion'");
    target.appVersion = finder.castView(view, R.id.menu_version, "field 'appVersion'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mPager = null;
    target.mTabs = null;
    target.mDrawerLayout = null;
    target.mNavView = null;
    target.mLocationFilterButton = null;
    target.mFilter = null;
    target.mLogout = null;
    target.appVersion = null;
  }
}
