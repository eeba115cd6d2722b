// Plain stand-in for the play-services-location class of the same name: the fused location
// provider lives in Google Play services, which this host lacks. getLastLocation answers, as an
// already completed task, the newest of the platform LocationManager's last known fixes over its
// providers, or null when there is none; without a location permission the task fails with a
// SecurityException (the call itself never throws).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Location> getLastLocation() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission"));
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(false)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return Tasks.forResult(newest);
    }
}
