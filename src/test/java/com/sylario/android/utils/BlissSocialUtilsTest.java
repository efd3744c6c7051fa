package com.sylario.android.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BlissSocialUtilsTest {

	private TimeZone zone;

	/** Sets the default zone so that the clock reads the 15th of this month at 14:30. */
	@Before
	public void clockReadsThe15thAtHalfPastTwo() {
		zone = TimeZone.getDefault();
		Calendar target = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long now = target.getTimeInMillis();
		target.set(Calendar.DAY_OF_MONTH, 15);
		target.set(Calendar.HOUR_OF_DAY, 14);
		target.set(Calendar.MINUTE, 30);
		target.set(Calendar.SECOND, 0);
		TimeZone.setDefault(new SimpleTimeZone((int) (target.getTimeInMillis() - now), "Test"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void facebookStyleCountsHoursAcrossNoonAndYears() {
		Calendar date = Calendar.getInstance();
		date.set(Calendar.HOUR_OF_DAY, 10);
		assertEquals("Há cerca de 04 horas", BlissSocialUtils.convertDateToFacebookStyle(date.getTimeInMillis()));

		date.add(Calendar.DAY_OF_MONTH, -1);
		date.set(Calendar.HOUR_OF_DAY, 15);
		date.set(Calendar.MINUTE, 20);
		assertEquals("Ontem às 15:20", BlissSocialUtils.convertDateToFacebookStyle(date.getTimeInMillis()));

		// Less than a year ago, in the year before.
		date.add(Calendar.YEAR, -1);
		date.set(Calendar.MONTH, Calendar.DECEMBER);
		date.set(Calendar.DAY_OF_MONTH, 31);
		assertEquals("Em 31 de Dezembro", BlissSocialUtils.convertDateToFacebookStyle(date.getTimeInMillis()));
	}
}
