// Part of the Google Maps stand-in: paints a GoogleMap's polylines and markers around its camera
// with the Web Mercator projection (256 px tiles scaled by 2^zoom), on a plain land colour for
// MAP_TYPE_NORMAL and a clear background for MAP_TYPE_NONE.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

final class MapRenderer {
    private MapRenderer() {
    }

    static void draw(GoogleMap map, Canvas canvas, int width, int height) {
        if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
            // For MAP_TYPE_NORMAL this stub paints only one flat land colour, with no tiles, roads
            // or labels, unlike the Maps SDK, which draws its map tiles for that type.
            canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
        CameraPosition camera = map.getCameraPosition();
        double scale = 256 * Math.pow(2, camera.zoom);
        double centerX = mercatorX(camera.target) * scale;
        double centerY = mercatorY(camera.target) * scale;

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : map.getPolylines()) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polyline.getPoints()) {
                float x = (float) (mercatorX(point) * scale - centerX + width / 2.0);
                float y = (float) (mercatorY(point) * scale - centerY + height / 2.0);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setColor(polyline.getColor());
            linePaint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, linePaint);
        }

        Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.RED);
        for (Marker marker : map.getMarkers()) {
            MarkerOptions options = marker.getOptions();
            if (options.getPosition() == null) {
                continue;
            }
            float x = (float) (mercatorX(options.getPosition()) * scale - centerX + width / 2.0);
            float y = (float) (mercatorY(options.getPosition()) * scale - centerY + height / 2.0);
            Bitmap icon = options.getIcon() == null ? null : options.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() * options.getAnchorU(),
                        y - icon.getHeight() * options.getAnchorV(), null);
            } else {
                // A marker without an icon is drawn here as a plain red circle of 8 px radius,
                // unlike the Maps SDK, which shows its default pin icon.
                canvas.drawCircle(x, y, 8, markerPaint);
            }
        }
    }

    /**
     * 0..1 across the world from longitude -180 to 180.
     */
    static double mercatorX(LatLng point) {
        return (point.longitude + 180.0) / 360.0;
    }

    /**
     * 0..1 from the north edge to the south edge of the Mercator world.
     */
    static double mercatorY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
