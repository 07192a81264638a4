// Stand-in for the Google Maps SDK class of the same name (the served play-services-maps needs
// AndroidX). It keeps what the app draws (markers, polylines, camera, map type) and renders them
// in its view with a plain Web Mercator projection; snapshot() hands back a bitmap of that view.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Owner {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View view;

    void attachView(View view) {
        this.view = view;
        redraw();
    }

    public boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    public void clear() {
        synchronized (this) {
            polylines.clear();
            markers.clear();
        }
        redraw();
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        synchronized (this) {
            polylines.add(polyline);
        }
        redraw();
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        synchronized (this) {
            markers.add(marker);
        }
        redraw();
        return marker;
    }

    @Override
    public void onRemoved(Marker marker) {
        synchronized (this) {
            markers.remove(marker);
        }
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public int getMapType() {
        return mapType;
    }

    public synchronized List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public synchronized List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Draws the map view into a bitmap and hands it to the callback on the main thread, as the
     * SDK does. A view that was never laid out is measured at 512 x 512 px first.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(render());
            }
        });
    }

    Bitmap render() {
        int width = view != null ? view.getWidth() : 0;
        int height = view != null ? view.getHeight() : 0;
        if (width <= 0 || height <= 0) {
            width = 512;
            height = 512;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        MapRenderer.draw(this, new Canvas(bitmap), width, height);
        return bitmap;
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
