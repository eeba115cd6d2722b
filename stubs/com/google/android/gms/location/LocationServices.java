// Plain stand-in for the play-services-location class of the same name: the fused location
// provider lives in Google Play services, which this host lacks. Only the member that the app calls.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
