/*
 * Stand-in for Google Maps' Marker: what it was given, kept and changeable.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final String id;
	private final LatLng position;
	private final String title;
	private String snippet;
	private BitmapDescriptor icon;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
