/*
 * Shows the back camera's preview on a SurfaceView and decodes EAN-13 barcodes from single preview
 * frames with ZXing, then looks the code up and opens the product screen. The camera opens only
 * when the surface exists and permission is granted, from surfaceCreated or onResume, and onPause
 * releases it. Each frame is asked for with a one-shot callback, so decoding and the network
 * lookup never overlap the next frame. A frame without a code, a missing product or a failed
 * lookup asks for another frame. After a product opens, no further frame is requested until the
 * activity resumes and the camera restarts.
 */
package pt.staples.app.activities.products.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.sylario.android.utils.BlissLogger;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.activities.products.ProductDetailsActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.net.clients.ProductsClient;
import pt.staples.app.net.responses.ProductResponse;

/**
 * Reads a product's EAN-13 from the camera preview and opens the product. Frames come one at a
 * time through a one-shot preview callback; the next one is asked for after a frame without a
 * code, or after a lookup that found no product or failed.
 */
public class CaptureActivity extends StaplesBaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    private static final String LOG_TAG = "Capture";

    SurfaceHolder holder;
    /**
     * Lets onResume open the camera only when there is a surface to preview on.
     */
    boolean hasSurface = false;
    Camera camera;
    /**
     * Recorded when the camera starts; onPreviewFrame uses it to size the luminance source.
     */
    Camera.Size previewSize;
    /**
     * One reader is reused for every frame and reset after each decode attempt.
     */
    MultiFormatReader reader = new MultiFormatReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Limiting the formats to EAN-13 means other barcode types are not decoded.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13));
        reader.setHints(hints);

        holder = ((SurfaceView) findViewById(R.id.product_scan_preview_SurfaceView)).getHolder();
        holder.addCallback(this);
        // After the answer the activity resumes again, and onResume or surfaceCreated opens the camera.
        if (!cameraAllowed()) {
            requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
        }
    }

    private boolean cameraAllowed() {
        // Below API level M, camera permission is granted at install, so there is no runtime
        // check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera whenever the activity leaves the foreground; it is opened again on
        // return.
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Opens the camera here when onResume ran before the surface existed.
        hasSurface = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is not released here; onPause does that.
        hasSurface = false;
    }

    private void startCamera() {
        // The null check stops a second open when both onResume and surfaceCreated call this
        // method.
        if (camera != null || !cameraAllowed()) {
            return;
        }
        try {
            // null when the device has no back camera
            camera = Camera.open();
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                List<String> focusModes = params.getSupportedFocusModes();
                // Continuous focus is set only when the device lists it; otherwise the default
                // focus mode stays.
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(params);
                }
                // The default preview size is kept, and it is recorded here for decoding frames.
                previewSize = params.getPreviewSize();
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // The first frame is requested only after the preview has started.
                camera.setOneShotPreviewCallback(this);
            }
        } catch (Exception e) {
            // the camera is in use by another app, or the surface is gone
            BlissLogger.e(LOG_TAG, e.getMessage(), e);
            // Releases a partly opened camera, so the next onResume or surfaceCreated can try
            // again.
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // Clears the preview callback before stopping, so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestNextFrame() {
        // The camera is null after onPause, so a lookup answer that arrives later requests
        // nothing.
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The luminance plane comes first in the preview's YUV frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        try {
            // decodeWithState reuses the hints set in onCreate; a frame with no EAN-13 throws a
            // ReaderException subclass.
            String ean = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            handleDecode(ean);
        } catch (ReaderException e) {
            requestNextFrame();
        } finally {
            // Runs after every attempt, success or failure, so the reader's state does not carry
            // over to the next frame.
            reader.reset();
        }
    }

    protected void handleDecode(String ean) {
        showProgress("", getString(R.string.getting_product_data_from_server_string));
        ProductsClient.getProduct(getRequestTag(), ean, new Response.Listener<ProductResponse>() {
            @Override
            public void onResponse(ProductResponse response) {
                hideProgress();
                // A response without Data means the code is not a known product, so scanning
                // continues.
                if (response.Data != null) {
                    Intent intent = new Intent(CaptureActivity.this, ProductDetailsActivity.class);
                    intent.putExtra(StaplesConstants.PRODUCT_ARG, response.Data);
                    startActivity(intent);
                } else {
                    Toast.makeText(CaptureActivity.this, R.string.error_product_not_fount, Toast.LENGTH_SHORT).show();
                    requestNextFrame();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BlissLogger.e(LOG_TAG, error.getMessage(), error);
                hideProgress();
                Toast.makeText(CaptureActivity.this, R.string.error_getting_prod_info, Toast.LENGTH_SHORT).show();
                requestNextFrame();
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_barcode_capture;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.clean_menu;
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.title_activity_capture);
    }

    @Override
    protected int getMenuItemID() {
        return -1;
    }

    @Override
    protected boolean hasHomeAsBack() {
        return true;
    }

    @Override
    protected int getActionBarLayout() {
        return R.layout.action_bar_back_title;
    }
}
