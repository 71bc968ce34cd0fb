// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): no tiles, just a
// camera over the MapView, markers drawn at their projected points, and the listeners, called when
// the camera moves or the view is tapped.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final View mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    /** Left, top, right, bottom. */
    private final int[] mPadding = new int[4];
    private CameraPosition mCamera = new CameraPosition.Builder().target(new LatLng(0d, 0d)).zoom(MIN_ZOOM).build();
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;

    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers, mView);
        mMarkers.add(marker);
        mView.postInvalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mView.postInvalidate();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), mPadding,
                mView.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The zoom is kept within the map's levels.
     */
    public void moveCamera(CameraUpdate update) {
        mCamera = new CameraPosition.Builder()
                .target(update.mPosition.target)
                .zoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.mPosition.zoom)))
                .build();
        cameraChanged();
    }

    /**
     * Moves at once; there is no animation to watch here.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The camera target moves to the middle of the area inside the padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
        cameraChanged();
    }

    /**
     * No my-location dot is drawn.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /**
     * The view shows another part of the world: after a camera move, a padding change or a new
     * view size.
     */
    void cameraChanged() {
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
        mView.postInvalidate();
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        for (Marker marker : mMarkers) {
            marker.draw(canvas, projection.toScreenLocation(marker.getPosition()));
        }
    }

    /**
     * A tap on a marker goes to the marker listener; unless it consumes the tap, the camera centres
     * on the marker. Any other tap goes to the map listener with the tapped point.
     */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            if (marker.isHit(projection.toScreenLocation(marker.getPosition()), x, y)) {
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCamera.zoom));
                }
                return;
            }
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    public interface CancelableCallback {

        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {

        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /**
     * Implemented by maps-utils' MarkerManager; this map shows no info windows.
     */
    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
