/*
 * Registers a machine key for push notifications by sending an authenticated POST to
 * PushNotifications/Register/ with the stored customer's IdCEC and the key as body.
 */
package pt.staples.app.net.clients;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.net.requests.NotificationRegisterRequest;
import pt.staples.app.net.responses.StringResponse;

public class PushNotificationClient {

	private static final String BASE_ENDPOINT = "PushNotifications/Register/";
	
	public static void sendMachineKeyInfo(String requestTag, String machineKey,
			final Listener<StringResponse> listener, final ErrorListener errorListener) {
		
		CustomerItem customer = StaplesPreferenceManager.getCustomerData();
		// With no stored customer the key is registered with an empty IdCEC.
		String idCEC = "";
		if (customer != null)
			idCEC = customer.IdCEC;
		
		NotificationRegisterRequest pushNotificationRequest = new NotificationRegisterRequest(idCEC, machineKey);
		String url = BaseClient.BASE_URL + BASE_ENDPOINT;
		BaseClient.executePostRequest(url, requestTag, true, pushNotificationRequest, StringResponse.class, listener, errorListener);
	}

}
