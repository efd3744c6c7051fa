package com.sylario.android.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BlissStringUtilsTest {

	@Test
	public void rgbGivesTwoHexDigitsEach() {
		assertEquals("ff8005", BlissStringUtils.rgbToHexString(1f, 0.5f, 0.02f));
	}
}
