/*
 * Shows one store's details (title, schedule, address, contact rows) above a small, passive map
 * marked with the store, and lets the user expand that map. The store comes from the launching
 * intent; without it the activity finishes at once. Expanding slides the header up and the footer
 * down with margin animations, locks the page scroll, enables map gestures and shows a close-map
 * action; showInfo reverses all of this and animates the camera back to the saved start position.
 * The animating and infoHidden flags gate both transitions, so a toggle requested mid-animation is
 * ignored.
 */
package pt.staples.app.activities.stores;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.LockableScrollView;
import com.sylario.android.views.TextViewPlus;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import pt.staples.app.R;
import pt.staples.app.StaplesApplication;
import pt.staples.app.activities.base.StaplesBaseFragmentActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.simpleImpl.SimpleAnimatorListener;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.Store;

public class StoreDetailsActivity extends StaplesBaseFragmentActivity {
	
	/**
	 * Slides down out of view when the map is expanded; its height is the animation distance.
	 */
	View footer;
	/**
	 * Header block; its height, plus half the hide-info button, fixes where the marker sits on
	 * screen.
	 */
	View upper;

	LockableScrollView scroller;
	GoogleMap mMap;

	Store store;

	MenuItem phoneButton;
	MenuItem closeMapButton;
	
	View phoneButtonView;
	View closeMapButtonView;

	/**
	 * True while the map is expanded; back and home then collapse it instead of leaving.
	 */
	boolean infoHidden;
	/**
	 * Set for the span of a 400 ms header or footer animation, so taps arriving mid-slide are
	 * dropped.
	 */
	boolean animating;
	
	View hideInfoButton;
	View mapOverlay;
	
	/**
	 * Vertical camera offset in pixels, computed after the first layout; it stays 0 until then.
	 */
	int shift = 0;
	
	CameraPosition startPos;
	
	/**
	 * Guards touching hideInfoButton; cleared in onStop and set again in onStart.
	 */
	boolean didViewSetup = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra(StaplesConstants.STORE_ARG)) {
			// The activity keeps the clone, not the deserialized extra itself.
			store = (Store) ((Store) intent.getSerializableExtra(StaplesConstants.STORE_ARG)).clone();

			scroller = (LockableScrollView) findViewById(R.id.scroll_wrapper);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				scroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			
			upper = findViewById(R.id.store_details_upper);
			footer = findViewById(R.id.store_details_bottom);

			hideInfoButton = findViewById(R.id.hide_info_button);
			mapOverlay = findViewById(R.id.map_overlay);
			
			if (store != null) {
				initStoreContent();
			}
			// Content is filled before the map, because initMap reads the store's coordinates for
			// the marker and camera.
			didViewSetup = true;
			initMap();
		} else
			finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Looked up again on each start, so the field points at the current view once didViewSetup
		// allows its use.
		hideInfoButton = findViewById(R.id.hide_info_button);
		didViewSetup = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		didViewSetup = false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		phoneButton = menu.findItem(R.id.bar_phone);
		closeMapButton = menu.findItem(R.id.bar_close_map);
		
		ActionBar actionBar = getSupportActionBar();
		View customView = actionBar.getCustomView();
		
		phoneButtonView = customView.findViewById(R.id.bar_phone);
		closeMapButtonView = customView.findViewById(R.id.bar_close_map);
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (phoneButton != null)
			phoneButton.setVisible(false);

		if (closeMapButton != null)
			closeMapButton.setVisible(false);

		// Every time the menu is prepared, both the menu items and their custom action bar views
		// are hidden; only showFullMap turns the close-map one back on.
		if (phoneButtonView != null && phoneButtonView.getVisibility() != View.GONE)
			phoneButtonView.setVisibility(View.GONE);

		if (closeMapButtonView != null && closeMapButtonView.getVisibility() != View.GONE)
			closeMapButtonView.setVisibility(View.GONE);

		return true;
	}

	private void initMap() {

		final View innerScroll = scroller.getChildAt(0);
		// Runs once, after the scroll content has been laid out and the real heights are known,
		// then removes itself.
		innerScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@TargetApi(16)
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Forced, so header and footer get zero margins and the map is reset even though
				// infoHidden is false.
				showInfo(true);
				// The map fragment is made as tall as the whole scroll content.
				findViewById(R.id.map_frag).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, innerScroll.getHeight()));
				
				// Shifting the camera by shift moves the centred marker up to finalPosition.
				// Example: content 800 px, header 300, button 40 gives finalPosition 320 and shift
				// 80, so the marker moves from y 400 to y 320, just below the header.
				int finalPosition = upper.getHeight() + (hideInfoButton.getHeight() / 2);
				shift = (innerScroll.getHeight() / 2) - finalPosition;
				CameraUpdateFactory.scrollBy(0, shift);
				
				setMapStartPosition();

				// The listener-removal method was renamed in API 16, hence the version check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					innerScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					innerScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

		});

		// When getMap returns null, every map step below is skipped, and later map calls check
		// mMap first.
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag)).getMap();

		if (mMap != null) {
			// The map starts passive; gestures are enabled only while the map is expanded.
			mMap.getUiSettings().setZoomControlsEnabled(false);

			mMap.getUiSettings().setAllGesturesEnabled(false);

			// Returning true consumes marker taps, so the map does not do its default marker
			// handling.
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					return true;
				}

			});

			try {
				// Needed before BitmapDescriptorFactory is used; on failure the marker is skipped
				// but the camera is still placed.
				MapsInitializer.initialize(StaplesApplication.getContext());

				MarkerOptions marker = new MarkerOptions().title(store.Title).position(new LatLng(store.Latitude, store.Longitude));
				// Centres the icon on the store's coordinate instead of its bottom edge.
				marker.anchor(0.5f, 0.5f);
				marker = marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
				mMap.addMarker(marker);

			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}
			
			// At this point shift is still 0; the layout listener calls this again once the real
			// shift is known.
			setMapStartPosition();
		}
	}

	/**
	 * Order matters: centre on the store, then zoom, then shift by pixels. Moving to the LatLng
	 * last would undo the pixel offset. Without a map there is nothing to position.
	 */
	private void setMapStartPosition() {
		if (mMap == null)
			return;
		LatLng storePos = new LatLng(store.Latitude, store.Longitude);
		CameraUpdate pos = CameraUpdateFactory.newLatLng(storePos);
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
		CameraUpdate scroll = CameraUpdateFactory.scrollBy(0, shift);
		
		mMap.moveCamera(pos);
		mMap.moveCamera(zoom);
		mMap.moveCamera(scroll);
		
		// Saved so resetMap can animate back here after the user has panned the expanded map.
		startPos = mMap.getCameraPosition();
	}
	
	private void resetMap() {
		// Without a saved position, positioning is done directly; that call itself returns when
		// there is no map.
		if(mMap != null && startPos != null)
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(startPos));
		else
			setMapStartPosition();
	}

	private void initStoreContent() {
		((TextViewPlus) findViewById(R.id.title_placeholder)).setText(store.Title);
		((TextViewPlus) findViewById(R.id.schedule_placeholder)).setText(buildSchedule(store));
		((TextViewPlus) findViewById(R.id.address_placeholder)).setText(buildAddress(store));

		// The whole contacts block is hidden only when all four fields are blank; otherwise each
		// row is hidden or filled on its own.
		if (BlissStringUtils.isStringBlank(store.Phone) && BlissStringUtils.isStringBlank(store.ContactCenter) && BlissStringUtils.isStringBlank(store.Fax)
				&& BlissStringUtils.isStringBlank(store.Email))
			findViewById(R.id.contacts_wrapper).setVisibility(View.GONE);
		else {
			if (BlissStringUtils.isStringBlank(store.Phone))
				findViewById(R.id.phone_1_wrapper).setVisibility(View.GONE);
			else {
				((TextViewPlus) findViewById(R.id.phone_1_placeholder)).setText(store.Phone);
				// The value is stored as the row's tag; launchPhoneCall and launchEmail read it
				// back from the tapped view.
				findViewById(R.id.phone_1_wrapper).setTag(store.Phone);
			}

			if (BlissStringUtils.isStringBlank(store.ContactCenter))
				findViewById(R.id.phone_2_wrapper).setVisibility(View.GONE);
			else {
				((TextViewPlus) findViewById(R.id.phone_2_placeholder)).setText(store.ContactCenter);
				findViewById(R.id.phone_2_wrapper).setTag(store.ContactCenter);
			}

			if (BlissStringUtils.isStringBlank(store.Fax))
				findViewById(R.id.fax_wrapper).setVisibility(View.GONE);
			else {
				((TextViewPlus) findViewById(R.id.fax_placeholder)).setText(store.Fax);
				findViewById(R.id.fax_wrapper).setTag(store.Fax);
			}

			if (BlissStringUtils.isStringBlank(store.Email))
				findViewById(R.id.email_wrapper).setVisibility(View.GONE);
			else {
				((TextViewPlus) findViewById(R.id.email_placeholder)).setText(store.Email);
				findViewById(R.id.email_wrapper).setTag(store.Email);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (infoHidden)
			showInfo();
		else
			super.onBackPressed();
	}

	public void hideHeader() {
		// Goes from 0 to the full header height, which animateHeader turns into a negative top
		// margin.
		ValueAnimator an = ValueAnimator.ofFloat(0, upper.getHeight());
		animateHeader(an);
	}

	public void showHeader() {
		ValueAnimator an = ValueAnimator.ofFloat(upper.getHeight(), 0);
		animateHeader(an);
	}

	private void animateHeader(ValueAnimator an) {
		an.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				// Built fresh on every frame from the current params. At value 100 the margins are
				// top -100 and bottom +100, so the header slides up while the space below keeps
				// its position.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(upper.getLayoutParams());
				p.gravity = Gravity.TOP;
				p.setMargins(0, -value.intValue(), 0, value.intValue());
				upper.setLayoutParams(p);
			}

		});

		finalAnimationSetup(an);
	}

	/**
	 * Header and footer animators are started together with the same duration; each one sets and
	 * clears the shared animating flag.
	 */
	private void finalAnimationSetup(ValueAnimator an) {

		an.addListener(new SimpleAnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animating = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}

		});

		an.setDuration(400);
		an.start();
	}

	public void hideFooter() {
		ValueAnimator an = ValueAnimator.ofFloat(0, footer.getHeight());
		animateFooter(an);
	}

	public void showFooter() {
		ValueAnimator an = ValueAnimator.ofFloat(footer.getHeight(), 0);
		animateFooter(an);
	}

	private void animateFooter(ValueAnimator an) {
		an.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(footer.getLayoutParams());
				p.gravity = Gravity.TOP;
				// Mirror of the header: a positive top margin and an equal negative bottom margin
				// push the footer down out of view.
				p.setMargins(0, value.intValue(), 0, -value.intValue());
				footer.setLayoutParams(p);
			}

		});

		finalAnimationSetup(an);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_store_details;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.menu_store_details;
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.title_activity_store_details);
	}

	@Override
	protected int getMenuItemID() {
		return -1;
	}

	@Override
	protected int customBarLayout() {
		return R.layout.menu_title;
	}

	@Override
	protected int getActionBarLayout() {
		return R.layout.action_bar_store_details;
	}

	@Override
	protected boolean hasHomeAsBack() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Routed through onBackPressed, so home also collapses an expanded map before leaving.
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.bar_close_map:
			showInfo();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void closeMapPressed(View v) {
		showInfo();
	}

	/**
	 * Yields Address1, then Address2 on its own line when not blank, then a line "CP4-CP3
	 * CPLocation".
	 */
	public String buildAddress(Store store) {
		String address = "";
		address += store.Address1;
		if (!BlissStringUtils.isStringBlank(store.Address2))
			address += "\n" + store.Address2;
		address += "\n" + store.CP4 + "-" + store.CP3 + " " + store.CPLocation;
		return address;
	}

	public String buildSchedule(Store store) {
		String schedule = "";
		// Schedule1, then Schedule2 on a second line only when it is not blank.
		schedule += store.Schedule1;
		if (!BlissStringUtils.isStringBlank(store.Schedule2))
			schedule += "\n" + store.Schedule2;
		return schedule;
	}

	public void launchPhoneCall(View v) {
		String phone = (String) v.getTag();
		// A row without a tag does nothing.
		if (phone != null) {
			Uri uri = Uri.parse("tel:" + phone);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
			startActivity(intent);
		}
	}

	public void launchEmail(View v) {
		String email = (String) v.getTag();
		if (email != null) {
			Uri uri = Uri.parse("mailto:" + email);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
			startActivity(intent);
		}
	}

	public void launchDirections(View v) {
		LatLng myPos = StaplesPreferenceManager.getMyLocation();
		if (myPos != null) {
			// A store at 0,0 is treated as having no location, and no directions are opened.
			if (store != null && store.Latitude == 0 && store.Longitude == 0)
				return;

			LatLng destination = new LatLng(store.Latitude, store.Longitude);

			// Opens a maps URL with the saved device location as start and the store as
			// destination; nothing happens when no location is saved.
			String url = "http://maps.google.com/maps?saddr=" + myPos.latitude + "," + myPos.longitude + "&daddr=" + destination.latitude + ","
					+ destination.longitude;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}

	public void gotoMapAndCenter(View v) {
		// Saves the store's coordinates for the stores screen to centre on, then starts it with
		// CLEAR_TOP, so an existing copy in the back stack is reused and the activities above it,
		// this one included, are finished.
		StaplesPreferenceManager.saveLocationToCenter(store.Latitude, store.Longitude);
		Intent intent = new Intent(StoreDetailsActivity.this, StoresActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void showFullMap(View v) {
		// Ignored while an animation runs or when already expanded.
		if (!animating && !infoHidden) {
			if (didViewSetup)
				hideInfoButton.setVisibility(View.INVISIBLE);
			
			infoHidden = true;

			// Locking the scroll lets drag gestures reach the map.
			scroller.setScrollingEnabled(false);

			hideFooter();
			hideHeader();

			if (mMap != null)
				mMap.getUiSettings().setAllGesturesEnabled(true);

			if (closeMapButton != null)
				closeMapButton.setVisible(true);

			if (closeMapButtonView != null && closeMapButtonView.getVisibility() != View.VISIBLE)
				closeMapButtonView.setVisibility(View.VISIBLE);
		}
	}

	public void showInfo() {
		showInfo(false);
	}

	public void showInfo(boolean force) {
		// Without force, this runs only when the map is expanded.
		if (!animating && (infoHidden || force)) {
			infoHidden = false;

			showFooter();
			showHeader();

			scroller.setScrollingEnabled(true);

			if (didViewSetup)
				hideInfoButton.setVisibility(View.VISIBLE);

			if (closeMapButton != null)
				closeMapButton.setVisible(false);

			if (closeMapButtonView != null && closeMapButtonView.getVisibility() != View.GONE)
				closeMapButtonView.setVisibility(View.GONE);

			// Animates the camera back to the saved start position, undoing any panning done while
			// expanded.
			resetMap();
		}
	}
}
