/*
 * Stand-in for the AMap map SDK, which can't be had here: a plain view in place of the map tiles.
 * A tap is turned into a point by a flat projection around a fixed centre (Beijing), 0.0001
 * degree per pixel, and handed to the map's click listener.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;

public class MapView extends View {

    private static final double CENTER_LAT = 39.909;
    private static final double CENTER_LNG = 116.397;
    private static final double DEGREE_PER_PIXEL = 0.0001;

    private final AMap map = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
    }

    public AMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.onMapClickListener != null) {
            double lng = CENTER_LNG + (event.getX() - getWidth() / 2f) * DEGREE_PER_PIXEL;
            double lat = CENTER_LAT - (event.getY() - getHeight() / 2f) * DEGREE_PER_PIXEL;
            map.onMapClickListener.onMapClick(new LatLng(Math.round(lat * 1e6) / 1e6, Math.round(lng * 1e6) / 1e6));
        }
        return true;
    }
}
