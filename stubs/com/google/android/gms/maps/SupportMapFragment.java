// Stand-in for the Google Maps SDK class of the same name, as a support-library Fragment (the
// served play-services-maps builds on AndroidX). Its view paints the fragment's GoogleMap;
// getMapAsync hands that map to the callback on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new MapSurface(inflater.getContext(), map);
        map.attachView(view);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    static final class MapSurface extends View {
        private final GoogleMap map;

        MapSurface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            MapRenderer.draw(map, canvas, getWidth(), getHeight());
        }
    }
}
