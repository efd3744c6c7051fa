package pt.staples.app;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import apistub.ApiServer;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.net.clients.BaseClient;

/**
 * Runs each test inside the app's own Application against a fresh API stand-in: the server loads the seed
 * data into memory and starts on a free port, and BaseClient.BASE_URL pointed at it; the app's stored preferences
 * (kept in a static field across tests) are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0, ApiServer.seedFile());
		BaseClient.BASE_URL = server.getBaseUrl();
		Field prefs = StaplesPreferenceManager.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		((SharedPreferences) prefs.get(null)).edit().clear().commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
