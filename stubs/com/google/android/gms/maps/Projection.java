// Plain stand-in for the Google Maps SDK (play-services-maps) class of the same name: a snapshot of
// the camera and map size, answered with Web-Mercator math (a world 256 dp wide at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Only getVisibleRegion here. The real class also converts between LatLng and screen points.
 */
public final class Projection {

    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int width, int height, float density) {
        double world = 256 * density * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double y = mercatorY(camera.target.latitude) * world;
        double west = -180;
        double east = 179.99999999;
        if (width < world) {
            west = (x - width / 2.0) / world * 360 - 180;
            east = (x + width / 2.0) / world * 360 - 180;
        }
        visibleRegion = new VisibleRegion(new LatLngBounds(
                new LatLng(latitude((y + height / 2.0) / world), west),
                new LatLng(latitude((y - height / 2.0) / world), east)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    /** Latitude to y in [0, 1] down the world. */
    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        y = Math.max(0, Math.min(1, y));
        return Math.toDegrees(2 * Math.atan(Math.exp(Math.PI * (1 - 2 * y))) - Math.PI / 2);
    }
}
