// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a pin on the
// map, drawn with its icon's bottom centre on its position.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> mMarkers;
    private final View mMapView;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    /**
     * Made by GoogleMap.addMarker: the marker belongs to the map's markers, drawn in its view.
     */
    public Marker(MarkerOptions options, Collection<Marker> markers, View mapView) {
        mMarkers = markers;
        mMapView = mapView;
        mPosition = options.mPosition;
        mIcon = options.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mMapView.postInvalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mMapView.postInvalidate();
    }

    public void remove() {
        mMarkers.remove(this);
        mMapView.postInvalidate();
    }

    /**
     * Draws the icon at the marker's screen point; a marker without an icon shows nothing.
     */
    public void draw(Canvas canvas, Point point) {
        if (mIcon != null) {
            Bitmap bitmap = mIcon.mBitmap;
            canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2f, point.y - bitmap.getHeight(), null);
        }
    }

    /**
     * Whether a tap at (x, y) falls on the icon drawn at the marker's screen point.
     */
    public boolean isHit(Point point, float x, float y) {
        if (mIcon == null) {
            return false;
        }
        Bitmap bitmap = mIcon.mBitmap;
        return Math.abs(x - point.x) <= bitmap.getWidth() / 2f && y <= point.y && y >= point.y - bitmap.getHeight();
    }
}
