// Plain stand-in for the Google Maps SDK (play-services-maps) class of the same name, so the app and
// android-maps-utils run under Robolectric. It holds the camera (target, zoom), the markers, the
// UiSettings, the map style and the listeners; moveCamera/animateCamera apply at once, then call the
// camera move and idle listeners. setMyLocationEnabled(true) throws SecurityException without
// ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION, as the real one does.
// Stand-in only, for tests: getMarkers, performMarkerClick, performMapClick, getMapStyle.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private volatile CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private OnCameraMoveListener onCameraMove;
    private OnCameraIdleListener onCameraIdle;
    private OnMapClickListener onMapClick;
    private OnMarkerClickListener onMarkerClick;
    private OnInfoWindowClickListener onInfoWindowClick;

    GoogleMap(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = CameraPosition.fromLatLngZoom(update.target != null ? update.target : camera.target,
                Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        if (onCameraMove != null) onCameraMove.onCameraMove();
        if (onCameraIdle != null) onCameraIdle.onCameraIdle();
    }

    /** Applied at once, as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** From the camera and the map view's size (the screen's while it is not laid out). */
    public Projection getProjection() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        boolean laidOut = view.getWidth() > 0 && view.getHeight() > 0;
        return new Projection(camera, laidOut ? view.getWidth() : dm.widthPixels,
                laidOut ? view.getHeight() : dm.heightPixels, dm.density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * This stub always returns true, while the real map returns false when the style cannot be
     * parsed.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Shows the my-location button; throws SecurityException without a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !granted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        // Here the button shows regardless of UiSettings. On the real map,
        // setMyLocationButtonEnabled(false) keeps it hidden.
        view.findViewWithTag("GoogleMapMyLocationButton").setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(view.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMove = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdle = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClick = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClick = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClick = listener;
    }

    /** Stand-in only: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in only: the style last set, or null. */
    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /** Stand-in only: a tap on a visible marker of this map; returns what the marker-click listener returns. */
    public boolean performMarkerClick(Marker marker) {
        return markers.contains(marker) && marker.isVisible() && onMarkerClick != null
                && onMarkerClick.onMarkerClick(marker);
    }

    /** Stand-in only: a tap on the map (not on a marker) at {@code point}. */
    public void performMapClick(LatLng point) {
        if (onMapClick != null) onMapClick.onMapClick(point);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
