package com.sylario.android.views;

public final class R {

	public static final class attr {
		public static int fontFilename = 0x7f01008e;
		public static int maxTextSize = 0x7f01008f;
		public static int minTextSize = 0x7f010090;
	}

	public static final class drawable {
		public static int transparent_pixel = 0x7f020110;
	}

	public static final class styleable {

		public static final int[] Font = { R.attr.fontFilename };
		public static int Font_fontFilename = 0;

		public static final int[] Text_Extra_Dimensions = { R.attr.maxTextSize, R.attr.minTextSize };
		public static int Text_Extra_Dimensions_maxTextSize = 0;
		public static int Text_Extra_Dimensions_minTextSize = 1;
	}

}
