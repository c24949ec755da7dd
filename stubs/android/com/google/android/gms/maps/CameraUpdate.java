/*
 * Stand-in for Google Maps' CameraUpdate: a target to move the camera to (none for a zoom, which nothing here draws).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}

	CameraPosition applyTo(CameraPosition camera) {
		return new CameraPosition(target != null ? target : camera.target);
	}
}
