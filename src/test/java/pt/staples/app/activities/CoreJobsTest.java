package pt.staples.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import apistub.ApiServer;
import it.sephiroth.android.library.widget.HListView;
import pt.staples.app.ApiTestBase;
import pt.staples.app.R;
import pt.staples.app.activities.booklets.BookletsActivity;
import pt.staples.app.activities.customer.MultivantagensActivity;
import pt.staples.app.activities.customer.MyStaplesActivity;
import pt.staples.app.activities.highlights.HighlightsActivity;
import pt.staples.app.activities.login.LoginWelcomeActivity;
import pt.staples.app.activities.products.zxing.CaptureActivity;
import pt.staples.app.activities.promotions.PromotionsActivity;
import pt.staples.app.activities.services.ServicesActivity;
import pt.staples.app.activities.stores.StoresActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.notifications.IntentReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.staples.app.TestUtil.waitFor;

/** J1 start, J2 sliding menu, J3 static texts, J4 push. */
public class CoreJobsTest extends ApiTestBase {

	static Intent next(Activity a) throws InterruptedException {
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
		return shadowOf(a).getNextStartedActivity();
	}

	static String started(Activity a) throws InterruptedException {
		return next(a).getComponent().getClassName();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the splash screen until it moves on (its minimum wait included). */
	static SplashActivity runSplash() throws InterruptedException {
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		while (!a.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return a;
	}

	static void storeLogin(String idCec, String store, String card, String password) {
		CustomerItem c = new CustomerItem();
		c.IdCEC = idCec;
		c.StoreNumber = store;
		c.CardNumber = card;
		c.CustomerType = "PROFPLUS";
		c.Name = "Ana Silva";
		StaplesPreferenceManager.saveCustomerData(c);
		if (password != null)
			StaplesPreferenceManager.savePasswordForUser(password, idCec);
	}

	/** The server's device registrations, by MachineKey. */
	@SuppressWarnings("unchecked")
	Map<String, JsonObject> pushRegistrations() {
		try {
			Field f = ApiServer.class.getDeclaredField("pushRegistrations");
			f.setAccessible(true);
			return (Map<String, JsonObject>) f.get(server);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void testJ1_startWithoutLogin() throws Exception {
		SplashActivity a = runSplash();
		assertEquals(LoginWelcomeActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
		// the static texts were loaded on the way
		assertEquals("Vantagens de ser cliente", StaplesPreferenceManager.getStaticText("CliSta").Title);
	}

	@Test
	public void testJ1_startWithStoredLogin() throws Exception {
		storeLogin("100001", "01", "123456", "segredo1");
		SplashActivity a = runSplash();
		assertEquals(MyStaplesActivity.class.getName(), started(a));
		// re-validated: the server's customer data and a session were stored
		assertEquals("PROFPLUS", StaplesPreferenceManager.getCustomerData().CustomerType);
		assertEquals("42", StaplesPreferenceManager.getCustomerData().CardDig);
		assertFalse(StaplesPreferenceManager.getSessionToken().isEmpty());
		// J4: after the login the device is registered to the customer
		String apid = PushManager.shared().getAPID();
		assertTrue(waitFor(() -> pushRegistrations().containsKey(apid)
				&& "100001".equals(pushRegistrations().get(apid).get("IdCEC").getAsString()), 10000));
	}

	@Test
	public void testJ1_startErrorPaths() throws Exception {
		// a stored customer without a stored password goes to the login screen
		storeLogin("100002", "02", "654321", null);
		assertEquals(LoginWelcomeActivity.class.getName(), started(runSplash()));
		// the server unreachable: the app still moves on, to the login screen
		StaplesPreferenceManager.clearCustomerData();
		server.stop();
		assertEquals(LoginWelcomeActivity.class.getName(), started(runSplash()));
	}

	@Test
	public void testJ2_slidingMenuGuest() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(getString(R.string.guest_text_1), text(a, R.id.menu_customer_text_1));
		assertEquals(getString(R.string.guest_text_2), text(a, R.id.menu_customer_text_2));
		assertEquals(R.drawable.icn_menu_guest,
				shadowOf(((ImageView) a.findViewById(R.id.menu_customer_icon)).getDrawable()).getCreatedFromResId());
		assertTrue(a.findViewById(R.id.menu_about).isSelected());

		a.findViewById(R.id.bar_menu).performClick();
		assertTrue(a.getSlidingMenu().isMenuShowing());
		int[] items = { R.id.menu_highlights, R.id.menu_promotions, R.id.menu_flyers, R.id.menu_stores,
				R.id.menu_services, R.id.menu_multivantagens, R.id.menu_barcode_scan };
		Class<?>[] screens = { HighlightsActivity.class, PromotionsActivity.class, BookletsActivity.class,
				StoresActivity.class, ServicesActivity.class, MultivantagensActivity.class, CaptureActivity.class };
		for (int i = 0; i < items.length; i++) {
			a.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), started(a));
		}
		a.findViewById(R.id.bar_scan).performClick();
		assertEquals(CaptureActivity.class.getName(), started(a));

		// my account, for a guest: the card's advantages text
		a.findViewById(R.id.goto_mystaples_wrapper).performClick();
		Intent text = next(a);
		assertEquals(DisplayTextActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("Vantagens de ser cliente", text.getStringExtra(StaplesConstants.TEXT_TITLE_ARG));
	}

	@Test
	public void testJ2_slidingMenuCustomer() throws Exception {
		storeLogin("100001", "01", "123456", "segredo1");
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Ana Silva", text(a, R.id.menu_customer_text_1));
		assertEquals(View.GONE, a.findViewById(R.id.menu_customer_text_2).getVisibility());
		// the name alone, centred beside the icon
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) a.findViewById(R.id.menu_customer_text_1)
				.getLayoutParams()).getRule(RelativeLayout.CENTER_VERTICAL));
		assertEquals(R.drawable.icn_menu_profplus,
				shadowOf(((ImageView) a.findViewById(R.id.menu_customer_icon)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.goto_mystaples_wrapper).performClick();
		assertEquals(MyStaplesActivity.class.getName(), started(a));
	}

	@Test
	public void testJ2_screenReopenedFromTheMenuStillLoads() throws Exception {
		// The menu's FLAG_ACTIVITY_CLEAR_TOP starts a new instance; the old one is destroyed after it,
		// before the answers come (the stand-in answers nothing while its lock is held).
		HighlightsActivity home;
		BookletsActivity booklets;
		synchronized (server) {
			ActivityController<HighlightsActivity> oldHome = Robolectric.buildActivity(HighlightsActivity.class).setup().pause();
			home = Robolectric.buildActivity(HighlightsActivity.class).setup().get();
			oldHome.stop().destroy();
			ActivityController<BookletsActivity> oldBooklets = Robolectric.buildActivity(BookletsActivity.class).setup().pause();
			booklets = Robolectric.buildActivity(BookletsActivity.class).setup().get();
			oldBooklets.stop().destroy();
		}
		assertTrue(waitFor(() -> ((HListView) home.findViewById(R.id.highlight_scroller)).getAdapter() != null, 10000));
		assertTrue(waitFor(() -> booklets.findViewById(R.id.booklet_cover_image_wrapper) != null, 10000));
	}

	@Test
	public void testJ3_staticText() throws Exception {
		LoginWelcomeActivity login = Robolectric.buildActivity(LoginWelcomeActivity.class).setup().get();
		login.findViewById(R.id.btn_info).performClick();
		Intent i = next(login);
		DisplayTextActivity a = Robolectric.buildActivity(DisplayTextActivity.class, i).setup().get();
		assertEquals("Como entrar", text(a, R.id.nav_bar_title));
		String html = shadowOf((WebView) a.findViewById(R.id.content_placeholder)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Introduza o número da loja"));
		assertTrue(html.contains("font-size: 14px"));

		// the second time it comes from the store, at once
		server.stop();
		login.findViewById(R.id.btn_info).performClick();
		assertEquals(i.getStringExtra(StaplesConstants.TEXT_CONTENT_ARG),
				shadowOf(login).getNextStartedActivity().getStringExtra(StaplesConstants.TEXT_CONTENT_ARG));

		// neither stored nor reachable: a toast, no screen
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.goto_mystaples_wrapper).performClick();
		assertTrue(waitFor(() -> getString(R.string.no_connectivity).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void testJ4_push() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// the push service started with the app and registered the device as a guest's
		String apid = PushManager.shared().getAPID();
		assertNotNull(apid);
		assertTrue(waitFor(() -> pushRegistrations().containsKey(apid), 10000));
		assertEquals("", pushRegistrations().get(apid).get("IdCEC").getAsString());

		// an opened notification starts the app
		ctx.sendBroadcast(new Intent(ctx, IntentReceiver.class).setAction(PushManager.ACTION_NOTIFICATION_OPENED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
