// Stand-in for Google Maps, which can't be had here: only the members that the app calls. It draws no map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
