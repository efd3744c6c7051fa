package pt.staples.app.custom.simpleImpl;

import com.google.android.gms.maps.GoogleMap;

/**
 * Simple implementation of {@link GoogleMap.CancelableCallback}, which allows a Callback implementation 
 * to override specific methods only.
 */
public class SimpleGMapCancelableCallback implements GoogleMap.CancelableCallback {

	/**
	 * Both callbacks do nothing, so subclasses override only the one they need.
	 */
	@Override
	public void onFinish() {
	}

	@Override
	public void onCancel() {
	}

}
