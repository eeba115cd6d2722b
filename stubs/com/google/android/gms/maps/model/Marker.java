// Plain stand-in for the Google Maps SDK (play-services-maps) class of the same name, made by
// GoogleMap.addMarker. Stand-in only: getIcon(), for tests to see which icon a marker shows.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    private final BitmapDescriptor icon;
    private final String title;
    private volatile LatLng position;
    private volatile boolean visible = true;

    /** Stand-in internal: {@code map} is the list of markers of the map, left by remove(). */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Null is kept here; the real Marker throws IllegalArgumentException.
     */
    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }

    /** Stand-in only: the icon it was made with (null for the default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
