/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.GoogleMap: only the members the
 * app calls, plus getMarkers, clickMarker and getInfoWindowShown for tests. It keeps the markers,
 * the camera position, the UI settings and the listeners. Its view draws no map: a plain area on
 * which each marker is its icon, placed by the camera, and a tap on a marker opens its info window
 * as the library does (unless an OnMarkerClickListener takes the tap); a tap on the window goes to
 * the OnInfoWindowClickListener, and a tap elsewhere closes it and goes to the OnMapClickListener.
 * Camera moves are not animated.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {

		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {

		/** true when the tap is handled, so the map opens no info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {

		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {

		/** The whole window, or null for the default frame around getInfoContents. */
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {

		void onFinish();

		void onCancel();
	}

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<MarkerOptions> mMarkerOptions = new ArrayList<MarkerOptions>();
	private final List<View> mMarkerViews = new ArrayList<View>();
	private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);

	private OnMapClickListener mOnMapClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;

	private MapLayout mLayout;
	private Marker mInfoWindowMarker;
	private View mInfoWindow;

	GoogleMap() {
	}

	View createView(Context context) {
		mLayout = new MapLayout(context);
		mMarkerViews.clear();
		mInfoWindow = null;
		mInfoWindowMarker = null;
		for (int i = 0; i < mMarkers.size(); i++)
			addMarkerView(i);
		return mLayout;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + mMarkers.size(), options);
		mMarkers.add(marker);
		mMarkerOptions.add(options);
		if (mLayout != null)
			addMarkerView(mMarkers.size() - 1);
		return marker;
	}

	/** The markers in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.apply(mCameraPosition, mLayout == null ? 0 : mLayout.getWidth(),
				mLayout == null ? 0 : mLayout.getHeight());
		if (mLayout != null)
			mLayout.requestLayout();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		moveCamera(update);
		// onFinish runs before this method returns; the library calls it later, once the camera
		// animation ends.
		if (callback != null)
			callback.onFinish();
	}

	/**
	 * What a tap on the marker does: the OnMarkerClickListener gets it first; unless it returns
	 * true, the camera centres on the marker and its info window opens.
	 */
	public void clickMarker(Marker marker) {
		if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker))
			return;
		moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		showInfoWindow(marker);
	}

	/** The open info window (tap it with performClick), or null. */
	public View getInfoWindowShown() {
		return mInfoWindow;
	}

	private void addMarkerView(int index) {
		final Marker marker = mMarkers.get(index);
		ImageView view = new ImageView(mLayout.getContext());
		BitmapDescriptor icon = mMarkerOptions.get(index).getIcon();
		// With no icon the image stays empty and, sized to wrap its content, takes no taps; the
		// library draws its default marker instead.
		if (icon != null)
			view.setImageResource(icon.getResourceId());
		view.setContentDescription(marker.getTitle());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickMarker(marker);
			}
		});
		mMarkerViews.add(view);
		mLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		if (mLayout == null)
			return;
		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null)
				window = mInfoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			// The default window shows the title.
			TextView title = new TextView(mLayout.getContext());
			title.setText(marker.getTitle());
			title.setTextColor(Color.BLACK);
			title.setBackgroundColor(Color.WHITE);
			window = title;
		}
		// The adapter may hand back the same view for every marker.
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
		window.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null)
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		mInfoWindow = window;
		mInfoWindowMarker = marker;
		// The live view is added, so later changes to it show and its clickable child views take
		// their own taps; the library draws the window once as an image.
		mLayout.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void hideInfoWindow() {
		if (mInfoWindow != null && mLayout != null)
			mLayout.removeView(mInfoWindow);
		mInfoWindow = null;
		mInfoWindowMarker = null;
	}

	/** The map's view: places the marker views, and the info window above its marker. */
	private class MapLayout extends FrameLayout {

		MapLayout(Context context) {
			super(context);
			setBackgroundColor(0xFFE8E4D8);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			for (int i = 0; i < mMarkerViews.size(); i++) {
				MarkerOptions options = mMarkerOptions.get(i);
				place(mMarkerViews.get(i), mMarkers.get(i).getPosition(), options.getAnchorU(),
						options.getAnchorV(), 0);
			}
			if (mInfoWindow != null) {
				int index = mMarkers.indexOf(mInfoWindowMarker);
				int above = Math.round(mMarkerOptions.get(index).getAnchorV()
						* mMarkerViews.get(index).getMeasuredHeight());
				place(mInfoWindow, mInfoWindowMarker.getPosition(), 0.5f, 1f, above);
			}
		}

		/** Puts the view's anchor point on the position's place on screen, raised by above pixels. */
		private void place(View view, LatLng position, float anchorU, float anchorV, int above) {
			double size = Mercator.worldSize(mCameraPosition.zoom);
			LatLng centre = mCameraPosition.target;
			long x = Math.round(getWidth() / 2.0
					+ (Mercator.x(position.longitude) - Mercator.x(centre.longitude)) * size);
			long y = Math.round(getHeight() / 2.0
					+ (Mercator.y(position.latitude) - Mercator.y(centre.latitude)) * size);
			int viewLeft = (int) (x - Math.round(anchorU * view.getMeasuredWidth()));
			int viewTop = (int) (y - Math.round(anchorV * view.getMeasuredHeight())) - above;
			view.layout(viewLeft, viewTop, viewLeft + view.getMeasuredWidth(), viewTop + view.getMeasuredHeight());
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Any touch that ends counts as a tap, even after a drag; this view neither pans nor
			// zooms on gestures, unlike the library's map.
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				hideInfoWindow();
				if (mOnMapClickListener != null) {
					double size = Mercator.worldSize(mCameraPosition.zoom);
					LatLng centre = mCameraPosition.target;
					double x = Mercator.x(centre.longitude) + (event.getX() - getWidth() / 2.0) / size;
					double y = Mercator.y(centre.latitude) + (event.getY() - getHeight() / 2.0) / size;
					mOnMapClickListener.onMapClick(new LatLng(Mercator.latitude(y), Mercator.longitude(x)));
				}
			}
			return true;
		}
	}
}
