/*
 * Integer constants 0 to 3 for four voucher types, with conversions between those ints, theme name
 * strings and constant text keys.
 */
package pt.staples.app.models;

import pt.staples.app.custom.StaplesConstants;

public class CouponType {
    /**
     * Matches the four TYPE constants, numbered 0 to 3.
     */
    public static final int COUPON_TYPE_COUNT = 4;

    public static final int TYPE_1 = 0;
    public static final int TYPE_2 = 1;
    public static final int TYPE_3 = 2;
    public static final int TYPE_4 = 3;

    private static final String THEME_TYPE_1 = "GREEN_VOUCHER";
    private static final String THEME_TYPE_2 = "BLUE_VOUCHER";
    private static final String THEME_TYPE_3 = "RED_VOUCHER";
    private static final String THEME_TYPE_4 = "ORANGE_VOUCHER";

    private int mValue;

    CouponType(int value) {
	this.mValue = value;
    }
    
    public int getValue() {
	return mValue;
    }

    /**
     * 0, 1 and 2 map to themselves; every other value, negatives included, becomes TYPE_4, so 7
     * returns 3.
     */
    public static int fromValue(int value) {
	int type = TYPE_1;

	if (TYPE_1 == value) {
	    type = TYPE_1;
	} else if (TYPE_2 == value) {
	    type = TYPE_2;
	} else if (TYPE_3 == value) {
	    type = TYPE_3;
	} else
	    type = TYPE_4;

	return type;
    }
    
    /**
     * Any unmatched theme, including null, stays TYPE_1; equals is called on the constant, so a
     * null theme does not throw.
     */
    public static int fromTheme(String theme) {
	int res = TYPE_1;

	if (THEME_TYPE_1.equals(theme))
	    res = TYPE_1;
	if (THEME_TYPE_2.equals(theme))
	    res = TYPE_2;
	if (THEME_TYPE_3.equals(theme))
	    res = TYPE_3;
	if (THEME_TYPE_4.equals(theme))
	    res = TYPE_4;

	return res;
    }

    /**
     * Mirrors fromValue: out-of-range values get the TYPE_4 theme name.
     */
    public static String ThemefromValue(int value) {
	String type = THEME_TYPE_1;

	if (TYPE_1 == value) {
	    type = THEME_TYPE_1;
	} else if (TYPE_2 == value) {
	    type = THEME_TYPE_2;
	} else if (TYPE_3 == value) {
	    type = THEME_TYPE_3;
	} else
	    type = THEME_TYPE_4;

	return type;
    }

    /**
     * Unlike the other conversions, a value outside 0 to 3 returns null here.
     */
    public static String getStringTypeForStaticTexts(int couponType) {
	switch (couponType) {
	case CouponType.TYPE_1:
	    return StaplesConstants.COUPON_VAL_MUL_COND;
	case CouponType.TYPE_2:
	    return StaplesConstants.COUPON_VAL_RAP_COND;
	case CouponType.TYPE_3:
	    return StaplesConstants.COUPON_VAL_TAL_COND;
	case CouponType.TYPE_4:
	    return StaplesConstants.COUPON_VAL_FLASH_COND;
	default:
	    return null;
	}
    }

}
