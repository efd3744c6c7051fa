/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.SupportMapFragment: a support
 * library fragment (it can be named in a layout's <fragment> tag) whose view is the stand-in map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mMap.createView(inflater.getContext());
	}

	/** Never null; markers and camera changes made before the view exists show once it does. */
	public final GoogleMap getMap() {
		// The library's getMap can return null before the map is ready; this stub always returns
		// the same map.
		return mMap;
	}
}
