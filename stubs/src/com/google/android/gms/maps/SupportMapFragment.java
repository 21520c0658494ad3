// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): the map's fragment, a plain view with one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain coloured frame; the real fragment makes a MapView that draws the map.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xffe8e4d8);
        return view;
    }

    /** The fragment's map, or null while the fragment has no view (as the real one). */
    public final GoogleMap getMap() {
        return getView() != null ? map : null;
    }
}
