/*
 * Stand-in for android.net.http.AndroidHttpClient, which SDK 35 no longer has: only the members the
 * app calls. An Apache HttpClient that sends the given user agent, follows no redirects and
 * retries nothing; the work is done by a client of the httpclient library.
 */
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

public final class AndroidHttpClient extends CloseableHttpClient {

	private final CloseableHttpClient mDelegate;

	private AndroidHttpClient(String userAgent) {
		mDelegate = HttpClientBuilder.create().setUserAgent(userAgent).disableRedirectHandling()
				.disableAutomaticRetries().build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	@Override
	protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
			throws IOException {
		return mDelegate.execute(target, request, context);
	}

	@Override
	public void close() throws IOException {
		mDelegate.close();
	}

	@Override
	public HttpParams getParams() {
		return mDelegate.getParams();
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return mDelegate.getConnectionManager();
	}
}
