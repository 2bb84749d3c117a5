/*
 * Stand-in for the AMap map SDK, which can't be had here: the map controller of a MapView, which
 * reports the point the user taps.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    OnMapClickListener onMapClickListener;

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }
}
