// Stand-in for Google Play services maps (com.google.android.gms.maps.MapView): a plain view that
// draws its GoogleMap's markers and passes taps to it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap mMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Answers on the main looper, as the map is ready only after this call returns.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        final GoogleMap map = mMap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    // The map loads nothing and keeps nothing, so the lifecycle calls have nothing to do.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mMap != null) {
            mMap.cameraChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMap != null) {
            mMap.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mMap != null) {
            mMap.tap(event.getX(), event.getY());
        }
        return true;
    }
}
