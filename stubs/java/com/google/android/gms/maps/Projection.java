// Stand-in for Google Play services maps (com.google.android.gms.maps.Projection): maps between
// points on the earth and the map view's pixels with the Web Mercator projection, for the camera,
// view size and padding the map had when the projection was taken.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final int mWidth;
    private final int mHeight;
    /** Pixels once around the world: 256 dp at zoom 0, doubling with each zoom level. */
    private final double mWorldSize;
    /** World pixel and screen pixel of the camera target, which sits in the middle of the padded area. */
    private final double mTargetX;
    private final double mTargetY;
    private final double mCenterX;
    private final double mCenterY;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        mWidth = width;
        mHeight = height;
        mWorldSize = 256d * density * Math.pow(2d, camera.zoom);
        mTargetX = worldX(camera.target.longitude);
        mTargetY = worldY(camera.target.latitude);
        mCenterX = padding[0] + (width - padding[0] - padding[2]) / 2d;
        mCenterY = padding[1] + (height - padding[1] - padding[3]) / 2d;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mTargetX + point.x - mCenterX;
        double y = mTargetY + point.y - mCenterY;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * y / mWorldSize))));
        return new LatLng(latitude, x / mWorldSize * 360d - 180d);
    }

    /**
     * A point east or west of the target is placed on the shorter way round the world.
     */
    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - mTargetX;
        dx -= mWorldSize * Math.round(dx / mWorldSize);
        double dy = worldY(location.latitude) - mTargetY;
        return new Point((int) Math.round(mCenterX + dx), (int) Math.round(mCenterY + dy));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(LatLngBounds.builder()
                .include(fromScreenLocation(new Point(0, 0)))
                .include(fromScreenLocation(new Point(mWidth, 0)))
                .include(fromScreenLocation(new Point(0, mHeight)))
                .include(fromScreenLocation(new Point(mWidth, mHeight)))
                .build());
    }

    private double worldX(double longitude) {
        return (longitude + 180d) / 360d * mWorldSize;
    }

    private double worldY(double latitude) {
        // Mercator stops short of the poles.
        double sin = Math.max(-0.9999d, Math.min(0.9999d, Math.sin(Math.toRadians(latitude))));
        return (0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI)) * mWorldSize;
    }
}
