/*
 * Robolectric tests of the stores screens, run against the app's API through ApiTestBase.
 * StoresActivity draws one marker per store of the listing, places its camera from the position
 * saved in StaplesPreferenceManager, and filters a search list. StoreDetailsActivity receives a
 * Store in its intent and starts dial, mail, directions and show-on-map intents. The helpers find
 * the map fragment, wait for the listing to arrive, and read the Store out of the next started
 * intent. A test that needs a position saves it before building the activity, because the camera
 * is placed when the markers arrive.
 */
package pt.staples.app.activities.stores;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pt.staples.app.ApiTestBase;
import pt.staples.app.R;
import pt.staples.app.TestUtil;
import pt.staples.app.activities.highlights.HighlightsActivity;
import pt.staples.app.adapters.StoreListAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StoresTest extends ApiTestBase {

	/**
	 * StoresActivity and StoreDetailsActivity both hold their map under R.id.map_frag, so this one
	 * lookup serves either; it throws if that fragment is absent.
	 */
	static GoogleMap map(FragmentActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map_frag)).getMap();
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if root has no such view.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the view showing the given text (a button with no id). */
	public static void click(Activity a, int textId) {
		// findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the
		// string, ignoring case, and the first match in tree order is tapped; an
		// IndexOutOfBoundsException below means no view shows the text.
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private ActivityController<StoresActivity> stores() throws Exception {
		// setup() runs the whole create-start-resume sequence, but the store listing comes back
		// asynchronously, so the helper polls up to 5 seconds for all three markers. It returns
		// the controller rather than the activity, so a test can later pause, stop and re-deliver
		// an intent to the same instance.
		ActivityController<StoresActivity> c = Robolectric.buildActivity(StoresActivity.class).setup();
		assertTrue(TestUtil.waitFor(() -> map(c.get()).getMarkers().size() == 3, 5000));
		return c;
	}

	private static Store startedStore(FragmentActivity a) {
		// Each call takes the next intent off the shadow's queue, so it must follow exactly one
		// tap that opened the details; if nothing was started the intent is null and getComponent
		// throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreDetailsActivity.class.getName(), i.getComponent().getClassName());
		return (Store) i.getSerializableExtra(StaplesConstants.STORE_ARG);
	}

	@Test
	public void testJ22_storesMapAndSearch() throws Exception {
		// 38.73, -9.14 is about 0.0035° south and 0.0054° east of Saldanha (38.7335, -9.1454),
		// roughly 600 m away, which is why the info window below shows the metre form.
		StaplesPreferenceManager.saveMyLocation(38.7300, -9.1400);
		StoresActivity a = stores().get();
		GoogleMap map = map(a);
		// centred on the nearest store (Saldanha), only shifted down the screen
		assertEquals(15f, map.getCameraPosition().zoom, 0.01);
		// -9.1454 is Saldanha's longitude, the same value the directions link in testJ23 carries
		// as daddr; the latitude is left unasserted.
		assertEquals(-9.1454, map.getCameraPosition().target.longitude, 1e-6);

		map.clickMarker(map.getMarkers().get(1));
		View window = map.getInfoWindowShown();
		assertEquals("Lisboa Saldanha", text(window, R.id.marker_title));
		assertTrue(text(window, R.id.marker_distance).matches("\\d+ m"));
		// The details open from a tap on the info window, not from the marker tap itself.
		window.performClick();
		assertEquals("Lisboa Saldanha", startedStore(a).Title);

		// Another marker is selected first, so the my-position button has to move the camera away
		// from a store; it lands exactly on the saved longitude.
		map.clickMarker(map.getMarkers().get(2));
		click(a, R.string.stores_my_position);
		assertEquals(-9.14, map.getCameraPosition().target.longitude, 1e-6);

		EditText field = (EditText) a.findViewById(R.id.search_store_field);
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Robolectric's activity answers getCurrentFocus only with what a test sets; the window knows the field
		shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
		// A single ACTION_DOWN at (5, 5) inside the field opens the result list; the half-second
		// idle lets posted work and animation finish before visibility is read.
		field.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, list.getVisibility());
		// The count is read straight after setText without idling, so the filter runs
		// synchronously from the text change.
		field.setText("porto");
		assertEquals(1, list.getAdapter().getCount());
		// Position 0 of the filtered list is Porto Boavista, while position 0 of the full listing
		// is Lisboa Colombo, so this checks that a tap goes through the filter to the right store.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Porto Boavista", startedStore(a).Title);

		// The clear control resets text, visibility and filter together; the count of 3 shows the
		// filter itself is dropped, not just the text.
		a.findViewById(R.id.clear_search_wrapper).performClick();
		assertEquals("", field.getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void testSearchHeader_slidesUpAndBackDown() throws Exception {
		StoresActivity a = stores().get();
		View wrapper = a.findViewById(R.id.search_wrapper);
		a.slideUpSearchHeader();
		// 500 ms of looper time lets the slide run to its end before the margin is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		int height = a.findViewById(R.id.find_header).getHeight();
		// Checked first because with an unmeasured header the expected margin would be 0 and the
		// slide-up check would pass without any movement.
		assertTrue(height > 0);
		assertEquals(-height, ((ViewGroup.MarginLayoutParams) wrapper.getLayoutParams()).topMargin);
		a.slideDownSearchHeader();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, ((ViewGroup.MarginLayoutParams) wrapper.getLayoutParams()).topMargin);
	}

	@Test
	public void testJ23_storeDetails() throws Exception {
		StaplesPreferenceManager.saveMyLocation(38.7300, -9.1400);
		ActivityController<StoresActivity> sc = stores();
		GoogleMap storesMap = map(sc.get());
		storesMap.clickMarker(storesMap.getMarkers().get(1));
		storesMap.getInfoWindowShown().performClick();
		// The intent is kept before the stores activity is paused and stopped as a navigation
		// would leave it; the same controller is brought back by the show-on-map step.
		Intent open = shadowOf(sc.get()).getNextStartedActivity();
		sc.pause().stop();

		// The details screen is built from the very intent the stores screen produced, so it gets
		// the Store serialized there.
		StoreDetailsActivity d = Robolectric.buildActivity(StoreDetailsActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("Lisboa Saldanha", text(d.getWindow().getDecorView(), R.id.title_placeholder));
		assertEquals("Seg a Sex: 09h00 - 20h00\nSáb: 10h00 - 19h00", text(d.getWindow().getDecorView(), R.id.schedule_placeholder));
		assertEquals("Av. Fontes Pereira de Melo, 30\n1050-122 Lisboa", text(d.getWindow().getDecorView(), R.id.address_placeholder));
		assertEquals(View.GONE, d.findViewById(R.id.fax_wrapper).getVisibility());

		d.findViewById(R.id.phone_1_wrapper).performClick();
		// Each tap starts one intent, and reading them in order keeps the dial, mail and
		// directions checks paired with their taps.
		assertEquals("tel:213190000", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.email_wrapper).performClick();
		assertEquals("mailto:saldanha@lojas.example.pt", shadowOf(d).getNextStartedActivity().getDataString());
		click(d, R.string.stores_get_directions);
		// saddr is the saved position 38.73, -9.14, written without trailing zeros, and daddr is
		// the store's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=38.73,-9.14&daddr=38.7335,-9.1454",
				shadowOf(d).getNextStartedActivity().getDataString());

		// full map and back
		GoogleMap map = map(d);
		// The camera is remembered before full-map mode so that, after the 300 px scroll below,
		// closing can be shown to restore the latitude.
		CameraPosition start = map.getCameraPosition();
		// Despite its name, window is the hide-info button, which itself goes invisible once the
		// full map is open.
		View window = d.findViewById(R.id.hide_info_button);
		window.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View close = d.getSupportActionBar().getCustomView().findViewById(R.id.bar_close_map);
		assertEquals(View.INVISIBLE, window.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		assertTrue(map.getUiSettings().isScrollGesturesEnabled());
		map.moveCamera(CameraUpdateFactory.scrollBy(300, 300));
		close.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, window.getVisibility());
		assertEquals(View.GONE, close.getVisibility());
		assertEquals(start.target.latitude, map.getCameraPosition().target.latitude, 1e-9);

		// show on map: the stores map (single top, under the details) centres on this store
		click(d, R.string.stores_show_on_map);
		Intent back = shadowOf(d).getNextStartedActivity();
		assertEquals(StoresActivity.class.getName(), back.getComponent().getClassName());
		// newIntent hands the show-on-map intent to the existing stopped instance before restart
		// and resume, as a single-top launch does, so storesMap is the same map object, now on
		// Saldanha.
		sc.newIntent(back).restart().resume();
		assertEquals(-9.1454, storesMap.getCameraPosition().target.longitude, 1e-6);
		assertEquals(15f, storesMap.getCameraPosition().zoom, 0.01);
		// The pending centre is empty once the map has used it.
		assertNull(StaplesPreferenceManager.getLocationToCenter());

		// opened from elsewhere, a new map stays on this store when the listing arrives, though another is nearer
		StaplesPreferenceManager.saveMyLocation(41.1500, -8.6300);
		click(d, R.string.stores_show_on_map);
		StoresActivity fresh = Robolectric.buildActivity(StoresActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		// The camera is checked only after the listing has arrived, the moment at which it could
		// have jumped to the nearest store.
		assertTrue(TestUtil.waitFor(() -> map(fresh).getMarkers().size() == 3, 5000));
		assertEquals(-9.1454, map(fresh).getCameraPosition().target.longitude, 1e-6);
	}

	@Test
	public void testJ26_locationFixesSavedAndUsed() throws Exception {
		// Granted before the activity is built so its location request is allowed and the
		// simulated fix below reaches its listener.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		StoresActivity a = stores().get();
		assertNull(StaplesPreferenceManager.getMyLocation());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.1500);
		fix.setLongitude(-8.6300);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The fix is delivered through the main looper, which has to be idled before the saved
		// value is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(41.15, StaplesPreferenceManager.getMyLocation().latitude, 1e-9);

		GoogleMap map = map(a);
		map.clickMarker(map.getMarkers().get(0));
		// From the Porto fix to the first marker is about 270 km, given in whole kilometres.
		assertEquals("270 km", text(map.getInfoWindowShown(), R.id.marker_distance));

		// home's nearest store comes from the same saved fix
		HighlightsActivity home = Robolectric.buildActivity(HighlightsActivity.class).setup().get();
		// The nearest-shop box appears asynchronously, hence the poll before its text is read.
		assertTrue(TestUtil.waitFor(() -> home.findViewById(R.id.nearest_shop_container).getVisibility() == View.VISIBLE, 5000));
		assertEquals("Porto Boavista", text(home.findViewById(R.id.nearest_shop_container), R.id.nearest_shop_text));
	}

	@Test
	public void testStoresWithoutPosition_fitAllBelowHeaderAndLisbon() throws Exception {
		StoresActivity a = stores().get();
		GoogleMap map = map(a);
		CameraPosition cam = map.getCameraPosition();
		// With no saved position the camera fits all stores instead of zooming to 15 on one, so
		// the zoom is below 15.
		assertTrue(cam.zoom < 15);
		// the fit is shifted up by the search header, so the centre lies north of the stores' middle
		assertTrue(cam.target.latitude > (38.7335 + 41.1579) / 2);
		map.clickMarker(map.getMarkers().get(0));
		// The distance text is empty, not "0 m", when no position is known.
		assertEquals("", text(map.getInfoWindowShown(), R.id.marker_distance));
		click(a, R.string.stores_my_position);
		// With no fix, my position goes to a fixed fallback point, whose longitude is -9.148575.
		assertEquals(-9.148575, map.getCameraPosition().target.longitude, 1e-6);
	}

	@Test
	public void testRules_distanceTextAndNameFilter() {
		LatLng here = new LatLng(38.7, -9.1);
		assertEquals("0 m", StaplesUtils.getDistanceString(here, here));
		// 0.0085° of latitude is about 945 m, so the answer stays in metres with three digits.
		assertTrue(StaplesUtils.getDistanceString(here, new LatLng(38.7085, -9.1)).matches("9\\d\\d m"));
		// kilometres are truncated: about 1.5 km and 2.5 km
		assertEquals("1 km", StaplesUtils.getDistanceString(here, new LatLng(38.7135, -9.1)));
		assertEquals("2 km", StaplesUtils.getDistanceString(here, new LatLng(38.7225, -9.1)));

		List<Store> stores = new ArrayList<Store>();
		for (String title : new String[] { "Lisboa Colombo", "Lisboa Saldanha", "Porto Boavista" }) {
			Store st = new Store();
			st.Title = title;
			stores.add(st);
		}
		StoreListAdapter adapter = new StoreListAdapter(stores, null,
				LayoutInflater.from(RuntimeEnvironment.getApplication()));
		// "lisboa s" keeps only Saldanha and "saldanha" keeps nothing, so matching starts at the
		// beginning of the title and ignores case; "Lisboa Colombo" drops out at the "s".
		adapter.filter("lisboa s");
		assertEquals(1, adapter.getCount());
		assertEquals("Lisboa Saldanha", ((Store) adapter.getItem(0)).Title);
		adapter.filter("saldanha");
		assertEquals(0, adapter.getCount());
		// An empty filter restores all three stores.
		adapter.filter("");
		assertEquals(3, adapter.getCount());
		// without a known position the row shows no distance
		View row = adapter.getView(2, null, null);
		assertEquals("Porto Boavista", text(row, R.id.store_title_placeholder));
		assertEquals(View.GONE, row.findViewById(R.id.store_distance_placeholder).getVisibility());
	}
}
