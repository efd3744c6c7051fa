/*
 * Exercises the barcode scanner: frames holding an EAN-13 drawn by zxing's writer go into the
 * camera's preview callback, and each decoded code is looked up through the test server to open
 * the product details screen. scanner() reaches the scanner the way a user does, from the services
 * bar, and frame() builds each camera frame, so a test only chooses which code the frame carries.
 * The error test checks that a frame with no code, an unknown code and a stopped server all leave
 * the scanner open and report through toasts.
 */
package pt.staples.app.activities.products.zxing;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pt.staples.app.ApiTestBase;
import pt.staples.app.R;
import pt.staples.app.TestUtil;
import pt.staples.app.activities.products.ProductDetailsActivity;
import pt.staples.app.activities.services.ServicesActivity;
import pt.staples.app.activities.stores.StoresTest;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.models.ProductItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CaptureTest extends ApiTestBase {

	/** Starts the scanner from the bar's scan button, with the camera allowed and the preview surface made. */
	private CaptureActivity scanner() {
		// Camera access is granted before launch, so setup can open the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ServicesActivity from = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		// The scan button lives in the action bar's custom view, not in the activity layout.
		from.getSupportActionBar().getCustomView().findViewById(R.id.bar_scan).performClick();
		// The scanner is launched from the intent the bar produced, keeping the real extras and
		// flags.
		Intent scan = shadowOf(from).getNextStartedActivity();
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		SurfaceView preview = (SurfaceView) a.findViewById(R.id.product_scan_preview_SurfaceView);
		// Robolectric creates no real surface, so the holder's callbacks are called by hand. Only
		// after this does the preview run, as the next assert checks.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		assertTrue(shadowOf(a.camera).isPreviewing());
		return a;
	}

	/** A preview frame (NV21) of the camera's size with the EAN-13 (if any) drawn by zxing's writer in its middle. */
	private static byte[] frame(Camera camera, String ean) {
		// The frame is sized from the camera's own preview size so the decoder reads it as a full
		// frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luma plane followed by interleaved chroma at a quarter resolution,
		// so it takes 3/2 bytes per pixel; for example 640x480 gives 307200 + 153600 = 460800
		// bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// Fills every byte with the neutral chroma value; the loop below then overwrites only the
		// luma plane.
		Arrays.fill(data, (byte) 128);
		// A null ean gives a 1x1 matrix with its only bit clear, so the whole frame comes out
		// white.
		BitMatrix code = ean == null ? new BitMatrix(1)
				: new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, size.width / 2, size.height / 3);
		// Offsets that centre the code in the frame.
		int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) {
				int cx = x - left, cy = y - top;
				// A pixel is black only inside the matrix and where its bit is set; everything
				// outside stays white.
				boolean black = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
				// Luma values run 0 to 255, so the code is drawn at full contrast.
				data[y * size.width + x] = (byte) (black ? 0 : 255);
			}
		return data;
	}

	@Test
	public void testJ25_scanProductAndOpenIt() throws Exception {
		CaptureActivity a = scanner();
		shadowOf(a.camera).invokePreviewCallback(frame(a.camera, "5601234567892"));
		// Decoding and the server lookup take time, so the product screen is awaited.
		assertTrue(TestUtil.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), open.getComponent().getClassName());
		// The product passed on is the server's record for the scanned code.
		assertEquals("5601234567892", ((ProductItem) open.getSerializableExtra(StaplesConstants.PRODUCT_ARG)).Ean13);

		ProductDetailsActivity d = Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
		assertEquals("Papel A4 80 g, resma de 500 folhas",
				((TextView) d.findViewById(R.id.highlight_title_placeholder)).getText().toString());
		assertEquals(d.getString(R.string.product_reference_prefix) + "PAP-A4-500",
				((TextView) d.findViewById(R.id.highlight_top_title_placeholder)).getText().toString());
		StoresTest.click(d, R.string.product_open_page);
		Intent page = shadowOf(d).getNextStartedActivity();
		assertEquals("http://www.example.pt/produtos/papel-a4-80g", page.getDataString());
	}

	@Test
	public void testProductWithoutUrl_showsAndOpensNothing() {
		// A product built with no page URL, passed in without the scanner or the server.
		ProductItem product = new ProductItem();
		product.Id = "PAP-A4-500";
		product.Ean13 = "5601234567892";
		product.Title = "Papel A4";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
				.putExtra(StaplesConstants.PRODUCT_ARG, product);
		ProductDetailsActivity d = Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
		assertEquals("Papel A4", ((TextView) d.findViewById(R.id.highlight_title_placeholder)).getText().toString());
		StoresTest.click(d, R.string.product_open_page);
		// With no URL the page action starts nothing.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void testScanErrors_unknownCodeAndNetworkKeepScanning() throws Exception {
		CaptureActivity a = scanner();
		Camera camera = a.camera;
		// a frame without a code asks the server nothing
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		// No toast within 300 ms makes waitFor return false, which this assert expects.
		assertFalse(TestUtil.waitFor(() -> ShadowToast.getLatestToast() != null, 300));
		// A valid EAN the server does not know gives the not-found toast, and no screen opens.
		shadowOf(camera).invokePreviewCallback(frame(camera, "4006381333931"));
		assertTrue(TestUtil.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
		assertEquals(a.getString(R.string.error_product_not_fount), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// With the server stopped, the next lookup fails at the network.
		server.stop();
		shadowOf(camera).invokePreviewCallback(frame(camera, "5609876543212"));
		// The earlier toast is still the latest, so the wait checks for the network-error text
		// itself, not just for any toast.
		assertTrue(TestUtil.waitFor(() -> a.getString(R.string.error_getting_prod_info).equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
