/*
 * Looks up one product by EAN-13 code with a cached GET; the code is appended unencoded, e.g. ean
 * 5601234567890 gives BASE_URL + Products?ean13=5601234567890.
 */
package pt.staples.app.net.clients;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import pt.staples.app.net.responses.ProductResponse;

public class ProductsClient {

	private static final String PRODUCT_ENDPOINT = "Products";

	public static void getProduct(String requestTag, String ean,
			final Listener<ProductResponse> listener,
			final ErrorListener errorListener) {

		String args = BaseClient.EAN13_ARG + ean;
		String url = BaseClient.BASE_URL + PRODUCT_ENDPOINT + "?" + args;
		BaseClient.executeGetRequest(url, requestTag,
				ProductResponse.class, listener, errorListener);
	}
}
