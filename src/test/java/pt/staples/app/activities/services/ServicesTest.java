/*
 * Tests the services list and the screens it leads to, against the test server. A service with
 * several descriptions opens a tabbed screen listing its descriptions and the stores that offer
 * it, while a service with one description opens that description directly. clickRow builds a row
 * from the adapter and hands it to performItemClick, so clicks work without the list laying out
 * its children. fragmentList idles the main looper first, so the fragment put in place by a tab
 * switch is the one whose list is read. Further tests cover a screen density between resource
 * buckets, a missing extra, and an offline server.
 */
package pt.staples.app.activities.services;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import pt.staples.app.ApiTestBase;
import pt.staples.app.R;
import pt.staples.app.TestUtil;
import pt.staples.app.activities.stores.StoreDetailsActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.models.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends ApiTestBase {

	private static void clickRow(ListView list, int position) {
		// getView with a null convertView builds a fresh row for the given position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static ListView fragmentList(ServiceDescActivity a) {
		// Runs pending main-thread work, including fragment transactions, so the fragment under
		// the tag is current.
		shadowOf(Looper.getMainLooper()).idle();
		// Both tabs use the same tag, so after a tab switch this returns the new tab's list.
		return ((ListFragment) a.getSupportFragmentManager().findFragmentByTag(StaplesConstants.FRAG_TAG)).getListView();
	}

	@Test
	public void testJ24_servicesDescriptionsAndStores() throws Exception {
		ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		ListView list = (ListView) services.findViewById(android.R.id.list);
		// The adapter is set only once the server answers, so it is polled.
		assertTrue(TestUtil.waitFor(() -> list.getAdapter() != null, 5000));
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Centro de cópias", ((TextView) row.findViewById(R.id.service_title_placeholder)).getText().toString());

		// a service with two descriptions opens its own screen
		clickRow(list, 0);
		Intent open = shadowOf(services).getNextStartedActivity();
		ServiceDescActivity desc = Robolectric.buildActivity(ServiceDescActivity.class, open).setup().get();
		// The tabs show for a multi-description service, and the services tab starts selected.
		assertEquals(View.VISIBLE, desc.findViewById(R.id.tab_wrapper).getVisibility());
		assertTrue(desc.findViewById(R.id.services_tab_button).isSelected());
		ListView descriptions = fragmentList(desc);
		assertEquals(2, descriptions.getAdapter().getCount());
		clickRow(descriptions, 1);
		Intent details = shadowOf(desc).getNextStartedActivity();
		assertEquals(ServiceDescDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details intent carries the service's title; the description's own title appears on
		// the details screen itself.
		assertEquals("Centro de cópias", details.getStringExtra(StaplesConstants.SERVICE_TITLE_ARG));

		// Switching tab moves the selection and replaces the fragment in the list area.
		desc.findViewById(R.id.contacts_tab_button).performClick();
		assertTrue(desc.findViewById(R.id.contacts_tab_button).isSelected());
		assertFalse(desc.findViewById(R.id.services_tab_button).isSelected());
		ListView stores = fragmentList(desc);
		assertEquals(2, stores.getAdapter().getCount());
		clickRow(stores, 1);
		Intent store = shadowOf(desc).getNextStartedActivity();
		assertEquals(StoreDetailsActivity.class.getName(), store.getComponent().getClassName());
		// The second store row passes its Store object on to the store details screen.
		assertEquals("Porto Boavista", ((Store) store.getSerializableExtra(StaplesConstants.STORE_ARG)).Title);

		// Built from the details intent captured earlier, before the tab switch.
		ServiceDescDetailsActivity d = Robolectric.buildActivity(ServiceDescDetailsActivity.class, details).setup().get();
		assertEquals("Encadernação", ((TextView) d.findViewById(R.id.serv_details_title_placeholder)).getText().toString());
		assertTrue(shadowOf((android.webkit.WebView) d.findViewById(R.id.serv_details_content_placeholder))
				.getLastLoadDataWithBaseURL().data.contains("Argolas, capas rígidas"));

		// a service with one description opens that description directly
		clickRow(list, 1);
		// With one description, the details screen is started straight from the services list.
		Intent direct = shadowOf(services).getNextStartedActivity();
		assertEquals(ServiceDescDetailsActivity.class.getName(), direct.getComponent().getClassName());
		assertEquals("Reciclagem de tinteiros", direct.getStringExtra(StaplesConstants.SERVICE_TITLE_ARG));
		// The description text travels as a string extra.
		assertTrue(direct.getStringExtra(StaplesConstants.SERVICE_ARG).contains("Entregue os seus tinteiros usados"));
	}

	/**
	 * 420dpi lies between the xhdpi (320) and xxhdpi (480) buckets; the icon and image must still
	 * show at that density.
	 */
	@Test
	@Config(qualifiers = "420dpi")
	public void testServiceIconAndImage_onDensityBetweenBuckets() throws Exception {
		ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		ListView list = (ListView) services.findViewById(android.R.id.list);
		assertTrue(TestUtil.waitFor(() -> list.getAdapter() != null, 5000));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.service_icon_placeholder).getVisibility());
		clickRow(list, 0);
		ServiceDescActivity desc = Robolectric.buildActivity(ServiceDescActivity.class, shadowOf(services).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, desc.findViewById(R.id.service_image_placeholder).getVisibility());
	}

	@Test
	public void testServiceWithoutItsExtra_closes() {
		// Without its service extra, the screen finishes during setup.
		assertTrue(Robolectric.buildActivity(ServiceDescActivity.class).setup().get().isFinishing());
	}

	@Test
	public void testServicesOffline_showsNoConnectivity() throws Exception {
		// The server is stopped before launch, so the services request fails.
		server.stop();
		ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		TextView empty = (TextView) services.findViewById(R.id.empty_list);
		// The empty view shows the no-connectivity text once the request has failed.
		assertTrue(TestUtil.waitFor(() -> services.getString(R.string.no_connectivity).equals(empty.getText().toString()), 5000));
		assertEquals(View.VISIBLE, empty.getVisibility());
	}
}
