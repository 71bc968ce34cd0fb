/*
 * Wires the views of a VenuesMapFragment layout into the fragment's fields and click handlers, and
 * clears those fields again. bind looks up each id in source through the ButterKnife Finder,
 * stores the view or a cast of it in the matching field on target, and attaches click listeners
 * that call back into the fragment. unbind nulls the same fields. bind has to run after the layout
 * is inflated and before the fragment reads any bound field, and unbind only after the fragment
 * stops using them.
 */
package com.nordelix.fragment.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.maps.MapView;
import com.nordelix.R;

/**
 * The type parameter lets one binder fill any subclass of VenuesMapFragment, because it only
 * writes fields and calls methods that VenuesMapFragment declares.
 */
public class VenuesMapFragment$$ViewBinder<T extends VenuesMapFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Every lookup uses findRequiredView, so a layout lacking any of these ids makes bind
        // throw instead of leaving a field null. The quoted text names the field or method in that
        // error.
        View view;
        view = finder.findRequiredView(source, R.id.map, "field 'mMapView'");
        // castView narrows the found View to the field's declared type, here MapView, and uses the
        // same description if the cast fails.
        target.mMapView = finder.castView(view, R.id.map, "field 'mMapView'");
        view = finder.findRequiredView(source, R.id.map_venue_info, "field 'mVenueInfo'");
        target.mVenueInfo = view;
        view = finder.findRequiredView(source, R.id.row_venue_thumb, "field 'mInfoThumb'");
        target.mInfoThumb = finder.castView(view, R.id.row_venue_thumb, "field 'mInfoThumb'");
        view = finder.findRequiredView(source, R.id.row_venue_name, "field 'mInfoName'");
        target.mInfoName = finder.castView(view, R.id.row_venue_name, "field 'mInfoName'");
        view = finder.findRequiredView(source, R.id.row_venue_category, "field 'mInfoCategory'");
        target.mInfoCategory = finder.castView(view, R.id.row_venue_category, "field 'mInfoCategory'");
        view = finder.findRequiredView(source, R.id.row_venue_address, "field 'mInfoAddress'");
        target.mInfoAddress = finder.castView(view, R.id.row_venue_address, "field 'mInfoAddress'");
        view = finder.findRequiredView(source, R.id.row_venue_distance, "field 'mInfoDistance'");
        target.mInfoDistance = finder.castView(view, R.id.row_venue_distance, "field 'mInfoDistance'");
        view = finder.findRequiredView(source, R.id.location_wifi_icon, "field 'mInfoWifiIndicator'");
        target.mInfoWifiIndicator = finder.castView(view, R.id.location_wifi_icon, "field 'mInfoWifiIndicator'");
        view = finder.findRequiredView(source, R.id.location_wifi_ssid, "field 'mInfoSsid'");
        target.mInfoSsid = finder.castView(view, R.id.location_wifi_ssid, "field 'mInfoSsid'");
        view = finder.findRequiredView(source, R.id.location_wifi_status, "field 'mInfoStatus'");
        target.mInfoStatus = finder.castView(view, R.id.location_wifi_status, "field 'mInfoStatus'");
        view = finder.findRequiredView(source, R.id.map_current_location, "field 'mMyLocationButton' and method 'centerMyLocation'");
        target.mMyLocationButton = view;
        // DebouncingOnClickListener ignores a click that arrives right after another before the
        // main thread has moved on, so a quick double tap runs centerMyLocation only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.centerMyLocation();
            }
        });
        view = finder.findRequiredView(source, R.id.map_venue_card, "field 'mVenueCard' and method 'onVenueOpened'");
        target.mVenueCard = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVenueOpened();
            }
        });
        view = finder.findRequiredView(source, R.id.map_load_more_hint_container, "field 'mLoadMoreHint'");
        target.mLoadMoreHint = view;
        view = finder.findRequiredView(source, R.id.map_load_more_button, "field 'mLoadMoreButton' and method 'loadMoreClicked'");
        target.mLoadMoreButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loadMoreClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.bar_above_icon, "field 'mTopBarIcon'");
        target.mTopBarIcon = view;
        view = finder.findRequiredView(source, R.id.bar_above_title, "field 'mTopBarTitle'");
        target.mTopBarTitle = finder.castView(view, R.id.bar_above_title, "field 'mTopBarTitle'");
        // The top bar container is looked up only to attach the addVenue handler. No field keeps
        // it, so unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.map_bar_above, "method 'addVenue'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addVenue();
            }
        });
        // This is the same click-only binding, used for the close control of the load-more hint.
        view = finder.findRequiredView(source, R.id.map_load_more_hint_close, "method 'closeLoadMoreClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeLoadMoreClicked();
            }
        });
    }
    @Override
    public void unbind(T target) {
        // Only the sixteen view fields are cleared. The click listeners set in bind are not
        // removed from their views.
        target.mMapView = null;
        target.mVenueInfo = null;
        target.mInfoThumb = null;
        target.mInfoName = null;
        target.mInfoCategory = null;
        target.mInfoAddress = null;
        target.mInfoDistance = null;
        target.mInfoWifiIndicator = null;
        target.mInfoSsid = null;
        target.mInfoStatus = null;
        target.mMyLocationButton = null;
        target.mVenueCard = null;
        target.mLoadMoreHint = null;
        target.mLoadMoreButton = null;
        target.mTopBarIcon = null;
        target.mTopBarTitle = null;
    }
}
