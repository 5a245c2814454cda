// Stand-in for Play services' map view (play-services-maps): no Play services answer here, so the view hands a plain map that keeps the markers and camera set on it and draws them on a solid placeholder.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
    }

    public final void onCreate(Bundle savedInstanceState) {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
    }

    public final void onLowMemory() {
    }

    /** The map is ready on the main thread after the call returns, as with Play services. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(this);
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** Where a position shows on the view: Web Mercator around the camera target at the camera zoom. */
    private float[] point(LatLng position) {
        double scale = 256 * Math.pow(2, map.camera.zoom) * getResources().getDisplayMetrics().density;
        double[] at = mercator(position), centre = mercator(map.camera.target);
        return new float[] {(float) (getWidth() / 2.0 + (at[0] - centre[0]) * scale), (float) (getHeight() / 2.0 + (at[1] - centre[1]) * scale)};
    }

    private static double[] mercator(LatLng position) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        return new double[] {position.longitude / 360 + 0.5, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) return;
        float dot = 8 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers) {
            float[] p = point(marker.getPosition());
            Bitmap icon = marker.options.getIcon() == null ? null : ObjectWrapper.unwrap(marker.options.getIcon().zzb());
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), null);
            } else {
                paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
                canvas.drawCircle(p[0], p[1], dot, paint);
            }
        }
    }

    /** A tap on a marker goes to the map's marker click listener, the topmost marker first. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
            float reach = 24 * getResources().getDisplayMetrics().density;
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                float[] p = point(marker.getPosition());
                if (Math.abs(event.getX() - p[0]) <= reach && event.getY() <= p[1] + reach / 2 && p[1] - event.getY() <= 2 * reach) {
                    map.markerClickListener.onMarkerClick(marker);
                    break;
                }
            }
        }
        return true;
    }
}
