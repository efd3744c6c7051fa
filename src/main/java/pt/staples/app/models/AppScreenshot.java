/*
 * Holds URLs for one screenshot at four densities, both full-size and thumbnail; the two getters
 * pick one by screen density in dpi.
 */
package pt.staples.app.models;

import android.util.DisplayMetrics;

public class AppScreenshot {
	public String ThumbX04;
    public String ThumbX06;
    public String ThumbX08;
    public String ThumbX1;
    
    public String ImgX04;
	public String ImgX06;
	public String ImgX08;
	public String ImgX1;
    
    /**
     * Thresholds: up to 160 gives ImgX04, up to 240 ImgX06, up to 320 ImgX08, above that ImgX1.
     * For example 213 returns ImgX06 and 480 returns ImgX1; a null field is returned as null.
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
    
    
    /**
     * Uses the same thresholds as getImageUrl, but over the thumbnail fields.
     */
    public String getThumbUrl(int density) {
    	String imageUrl;
    	if(density <= DisplayMetrics.DENSITY_MEDIUM) {
    		//Medium Density
    		imageUrl = ThumbX04;
    	}
    	else if (density <= DisplayMetrics.DENSITY_HIGH) {
    		//High Density
    		imageUrl = ThumbX06;
    	}
    	else if (density <= DisplayMetrics.DENSITY_XHIGH) {
    		//X-High Density
    		imageUrl = ThumbX08;
    	}
    	else {
    		//Xx-High Density
    		imageUrl = ThumbX1;
    	}
    	return imageUrl;
    }
}
