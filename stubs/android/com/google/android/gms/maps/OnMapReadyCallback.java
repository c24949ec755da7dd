/*
 * Stand-in for Google Maps (a renderer): the callback a MapFragment hands its map to.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
