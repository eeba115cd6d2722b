// Plain stand-in for the Google Maps SDK (play-services-maps) class of the same name, so the app runs
// under Robolectric. An androidx Fragment; its view is a RelativeLayout holding the my-location button
// (id 2, tagged "GoogleMapMyLocationButton", top right, shown by setMyLocationEnabled(true)), as apps
// that move that button expect. getMapAsync posts the callback to the main looper with the GoogleMap
// bound to that view. No tiles or markers are drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        RelativeLayout view = new RelativeLayout(context);
        View button = new View(context);
        button.setId(2);
        button.setTag("GoogleMapMyLocationButton");
        button.setVisibility(View.GONE);
        int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.addView(button, lp);
        map = new GoogleMap(view);
        for (OnMapReadyCallback callback : pending) getMapAsync(callback);
        pending.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    /** Calls back on the main looper once the view exists. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map != null) callback.onMapReady(map); else pending.add(callback);
        });
    }
}
