package com.sylario.android.views;

import android.app.Activity;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewPlusTest {

	@Test
	public void textShrinksToFitBetweenMaxAndMin() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AutoResizeTextViewPlus view = new AutoResizeTextViewPlus(activity, Robolectric.buildAttributeSet()
				.addAttribute(pt.staples.app.R.attr.maxTextSize, "40px")
				.addAttribute(pt.staples.app.R.attr.minTextSize, "12px").build());
		view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 60);

		view.maybeSetText("12");
		assertEquals(40f, view.getTextSize(), 0f);

		view.maybeSetText("12.345.678,90 €");
		float size = view.getTextSize();
		assertTrue(size < 40f && size > 12f);
		assertTrue(view.getPaint().measureText("12.345.678,90 €") <= 200);

		view.maybeSetText("1.234.567.890.123.456.789.012.345.678.901.234.567.890,00 €");
		assertEquals(12f, view.getTextSize(), 0f);
	}
}
