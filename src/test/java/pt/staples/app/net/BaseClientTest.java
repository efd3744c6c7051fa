/*
 * Tests of the app's HTTP clients against the local API server held in the inherited server field.
 * A store listing GET that fails is answered from the cache of an earlier success. A session token
 * handed back in the header of the login POST is saved and then sent on an authorised call. A
 * token renewed in the header of a GET replaces the saved one. Every call is asynchronous: its
 * callbacks fill one-element arrays that waitFor polls for up to 10 seconds, and the error slot is
 * then asserted null, so a failure shows as an assertion rather than a timeout.
 */
package pt.staples.app.net;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;

import pt.staples.app.ApiTestBase;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.net.clients.BaseClient;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.clients.StoresClient;
import pt.staples.app.net.requests.IdCECRequest;
import pt.staples.app.net.requests.StaplesGsonRequest;
import pt.staples.app.net.requests.ValidatePasswordRequest;
import pt.staples.app.net.responses.MyCouponsResponse;
import pt.staples.app.net.responses.StoresListingResponse;
import pt.staples.app.net.responses.ValidatePasswordResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pt.staples.app.TestUtil.waitFor;

public class BaseClientTest extends ApiTestBase {
	private static final String TAG = "BaseClientTest";

	@Test
	public void failedGetIsAnsweredFromTheCache() throws Exception {
		final StoresListingResponse[] answer = new StoresListingResponse[1];
		final VolleyError[] error = new VolleyError[1];
		StoresClient.getStoreListing(TAG, r -> answer[0] = r, e -> error[0] = e);
		assertTrue(waitFor(() -> answer[0] != null || error[0] != null, 10000));
		assertNull(error[0]);
		assertEquals(3, answer[0].Data.size());

		// Stopping the server makes the second call fail, so its answer can only come from what
		// the first call cached; answer is cleared first so the wait cannot pass on the old value.
		server.stop();
		answer[0] = null;
		StoresClient.getStoreListing(TAG, r -> answer[0] = r, e -> error[0] = e);
		assertTrue(waitFor(() -> answer[0] != null || error[0] != null, 10000));
		assertNull(error[0]);
		// The cached answer is marked by Message "ExpiredCache" but keeps the first answer's data,
		// with Lisboa Colombo first.
		assertEquals("ExpiredCache", answer[0].Message);
		assertEquals("Lisboa Colombo", answer[0].Data.get(0).Title);
	}

	@Test
	public void tokenHandedBackByPostIsStoredAndSent() throws Exception {
		ValidatePasswordRequest login = new ValidatePasswordRequest();
		login.CardStore = "01";
		login.CardCust = "123456";
		login.Password = "segredo1";
		final ValidatePasswordResponse[] loggedIn = new ValidatePasswordResponse[1];
		// The error callback is empty, so a failed login shows only as the 10-second wait timing
		// out.
		CustomerClient.validatePassword(TAG, login, r -> loggedIn[0] = r, e -> { });
		assertTrue(waitFor(() -> loggedIn[0] != null, 10000));
		// Only the answer's header stored it: the test saves nothing itself.
		String token = loggedIn[0].Data.SToken;
		assertFalse(token.isEmpty());
		assertEquals(token, StaplesPreferenceManager.getSessionToken());

		// The vouchers call needs the customer's session: the server answers 401 without it.
		final MyCouponsResponse[] coupons = new MyCouponsResponse[1];
		final VolleyError[] error = new VolleyError[1];
		// Success here shows the saved token went out with the request, since the answer depends
		// on the customer's session.
		CustomerClient.requestMyCoupons(TAG, new IdCECRequest("100001"), r -> coupons[0] = r, e -> error[0] = e);
		assertTrue(waitFor(() -> coupons[0] != null || error[0] != null, 10000));
		assertNull(error[0]);
		assertEquals(0, coupons[0].Status);
		assertEquals("RP-2024-0001", coupons[0].Data.get(0).Code);
	}

	@Test
	public void tokenRenewedByGetIsStored() throws Exception {
		// Port 0 lets the system pick a free port; this server answers /Stores with an empty list
		// and the renewed token in the session header, whatever token it receives.
		HttpServer renewing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		renewing.createContext("/Stores", ex -> {
			byte[] body = "{\"Status\":0,\"Data\":[]}".getBytes();
			ex.getResponseHeaders().set(StaplesGsonRequest.SESSION_TOKEN_HEADER_NAME, "renewed");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		renewing.start();
		// BASE_URL is a static field, so every later request of the process goes here until it is
		// set again; the base has no API path, so the listing request arrives as /Stores.
		BaseClient.BASE_URL = "http://127.0.0.1:" + renewing.getAddress().getPort() + "/";
		// A stale token is saved first, so the assertion shows that the token was replaced, not
		// just stored for the first time.
		StaplesPreferenceManager.saveSessionToken("stale");
		final StoresListingResponse[] answer = new StoresListingResponse[1];
		StoresClient.getStoreListing(TAG, r -> answer[0] = r, e -> { });
		assertTrue(waitFor(() -> answer[0] != null, 10000));
		renewing.stop(0);
		assertEquals("renewed", StaplesPreferenceManager.getSessionToken());
	}
}
