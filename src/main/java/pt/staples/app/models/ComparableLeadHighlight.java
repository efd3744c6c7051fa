package pt.staples.app.models;

import android.util.DisplayMetrics;

import java.util.Comparator;
import java.util.Date;

/**
 * Shared base for dated leads. Subclasses supply the dates and the per-density URLs.
 */
public abstract class ComparableLeadHighlight {
	/**
	 * Sorts newest start date first, and items without a start date go after dated ones. Equal
	 * start dates, or two missing ones, compare as equal. getStartDate is called repeatedly, so
	 * subclasses that parse strings reparse on every comparison.
	 */
	public static Comparator<ComparableLeadHighlight> COMPARE_DATE_NEWEST_TO_OLDEST = new Comparator<ComparableLeadHighlight>() {
	    public int compare(ComparableLeadHighlight o1, ComparableLeadHighlight o2) {
	        return o1.getStartDate() == null
	           ? (o2.getStartDate() == null ? 0 : 1)
	           : (o2.getStartDate() == null
	               ? -1
	               : o2.getStartDate().compareTo(o1.getStartDate()));
	    }
	};
    
    public enum LeadType {
    	HIGHLIGHT, NEWS, PROMOTION
    }
    
    public abstract long getId();
    public abstract Date getStartDate();
    public abstract Date getEndDate();
    public abstract LeadType getType();
    
    public abstract String getImageMediumURL();
    public abstract String getImageHighURL();
    public abstract String getImageXHighURL();
    public abstract String getImageXXHighURL();
    public abstract String getThumbMediumURL();
    public abstract String getThumbHighURL();
    public abstract String getThumbXHighURL();
    public abstract String getThumbXXHighURL();
    
    /**
     * By dpi: up to 160 gives the medium URL, up to 240 high, up to 320 x-high, otherwise xx-high.
     * For example, 213 maps to the high URL.
     */
    public String getImageUrl(int density) {
    	String imageUrl;
    	if(density <= DisplayMetrics.DENSITY_MEDIUM) {
    		//Medium Density
    		imageUrl = getImageMediumURL();
    	}
    	else if (density <= DisplayMetrics.DENSITY_HIGH) {
    		//High Density
    		imageUrl = getImageHighURL();
    	}
    	else if (density <= DisplayMetrics.DENSITY_XHIGH) {
    		//X-High Density
    		imageUrl = getImageXHighURL();
    	}
    	else {
    		//Xx-High Density
    		imageUrl = getImageXXHighURL();
    	}
    	return imageUrl;
    }
    
    /**
     * Same density buckets as getImageUrl, applied to the thumbnail getters.
     */
    public String getThumbUrl(int density) {
    	String imageUrl;
    	if(density <= DisplayMetrics.DENSITY_MEDIUM) {
    		//Medium Density
    		imageUrl = getThumbMediumURL();
    	}
    	else if (density <= DisplayMetrics.DENSITY_HIGH) {
    		//High Density
    		imageUrl = getThumbHighURL();
    	}
    	else if (density <= DisplayMetrics.DENSITY_XHIGH) {
    		//X-High Density
    		imageUrl = getThumbXHighURL();
    	}
    	else {
    		//Xx-High Density
    		imageUrl = getThumbXXHighURL();
    	}
    	return imageUrl;
    }
}
