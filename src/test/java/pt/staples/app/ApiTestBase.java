package pt.staples.app;

import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

	/** The seed data, to be changed and handed to restartWith. */
	protected static JsonObject seed() throws Exception {
		return JsonParser.parseString(new String(Files.readAllBytes(ApiServer.seedFile().toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Restarts the stand-in on the given data and points the app at it. */
	protected void restartWith(JsonObject data) throws Exception {
		File seed = File.createTempFile("seed", ".json");
		Files.write(seed.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = ApiServer.start(0, seed);
		BaseClient.BASE_URL = server.getBaseUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
