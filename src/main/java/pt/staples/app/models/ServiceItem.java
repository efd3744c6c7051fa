package pt.staples.app.models;

import android.util.DisplayMetrics;

import java.util.List;

public class ServiceItem {
	
	public long Id;
	public String Title;
	public String StartDate;
	public String EndDate;
	public List<ServDescriptionItem> ServicesDescriptionsList;
	public List<Store> ServicesStoreList;
	public String ImgX1;
	public String ImgX08;
	public String ImgX06;
	public String ImgX04;
	public String IconX1;
	public String IconX08;
	public String IconX06;
	public String IconX04;

	
	
	/**
	 * The density is first rounded up to a bucket (see bucket), and 480 is the xx-high bucket. Low
	 * and medium share ImgX04.
	 */
	public String getImageUrl(int density) {
		String imageUrl;
        imageUrl = "";
        switch (bucket(density)) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                imageUrl = ImgX04;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                imageUrl = ImgX06;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                imageUrl = ImgX08;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                imageUrl = ImgX1;
                break;
        }
        return imageUrl;
	}

	/**
	 * Same bucket rule as getImageUrl, applied to the IconX fields.
	 */
	public String getIconUrl(int density) {
		String imageUrl;
        imageUrl = "";
        switch (bucket(density)) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                imageUrl = IconX04;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                imageUrl = IconX06;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                imageUrl = IconX08;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                imageUrl = IconX1;
                break;
        }
        return imageUrl;
	}

	/**
	 * Rounds a density up to the next bucket served, as the platform prefers larger resources:
	 * 213 gives high, 420 gives 480. Densities above 480, such as 640, take 480, the largest.
	 */
	private static int bucket(int density) {
		if (density <= DisplayMetrics.DENSITY_MEDIUM)
			return DisplayMetrics.DENSITY_MEDIUM;
		if (density <= DisplayMetrics.DENSITY_HIGH)
			return DisplayMetrics.DENSITY_HIGH;
		return density <= DisplayMetrics.DENSITY_XHIGH ? DisplayMetrics.DENSITY_XHIGH : DisplayMetrics.DENSITY_XXHIGH;
	}
	
}
