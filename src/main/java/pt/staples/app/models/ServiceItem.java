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
	 * Only exact density values match, and 480 is the xx-high bucket. Any other value, such as 213
	 * or 640, skips every case and returns the empty string. Low and medium share ImgX04.
	 */
	public String getImageUrl(int density) {
		String imageUrl;
        imageUrl = "";
        switch (density) {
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
            case 480:
                imageUrl = ImgX1;
                break;
        }
        return imageUrl;
	}

	/**
	 * Same exact-match rule as getImageUrl, applied to the IconX fields; unmatched densities
	 * return the empty string.
	 */
	public String getIconUrl(int density) {
		String imageUrl;
        imageUrl = "";
        switch (density) {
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
            case 480:
                imageUrl = IconX1;
                break;
        }
        return imageUrl;
	}
	
}
