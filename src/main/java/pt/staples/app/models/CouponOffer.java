/*
 * Adds availability, an offer id and four density variants of an image URL to the base coupon
 * fields.
 */
package pt.staples.app.models;

import android.util.DisplayMetrics;

public class CouponOffer extends Coupon {
	public int Available;
	/**
	 * CouponOfferList keys offers by this value.
	 */
	public int OfferId;
	public String ImgX04;
	public String ImgX06;
	public String ImgX08;
	public String ImgX1;
	
	
	/**
	 * Same density thresholds as the other models: 160, 240 and 320 dpi choose ImgX04, ImgX06 and
	 * ImgX08, anything higher ImgX1.
	 */
	public String getImageUrl(int density) {
    	String imageUrl;
    	if(density <= DisplayMetrics.DENSITY_MEDIUM) {
    		//Medium Density
    		imageUrl = ImgX04;
    	}
    	else if (density <= DisplayMetrics.DENSITY_HIGH) {
    		//High Density
    		imageUrl = ImgX06;
    	}
    	else if (density <= DisplayMetrics.DENSITY_XHIGH) {
    		//X-High Density
    		imageUrl = ImgX08;
    	}
    	else {
    		//Xx-High Density
    		imageUrl = ImgX1;
    	}
    	return imageUrl;
	}
}
