package com.sylario.android.volley.cache;

import android.app.Application;
import android.graphics.Bitmap;

import com.sun.management.UnixOperatingSystemMXBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.management.ManagementFactory;

import static org.junit.Assert.assertTrue;
import static pt.staples.app.TestUtil.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnlimitedDiskCacheTest {

	@Test
	public void urlKeyIsWrittenAndReadBackWithoutLeakingFiles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UnlimitedDiskCache cache = new UnlimitedDiskCache(app, "test-cache", Bitmap.CompressFormat.PNG, 70);
		String key = "#W0#H0http://example.com/images/logo.png";
		cache.putBitmap(key, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertTrue(waitFor(() -> cache.getBitmap(key) != null, 5000));

		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 20; i++)
			cache.getBitmap(key);
		assertTrue(os.getOpenFileDescriptorCount() - open < 10);
	}
}
