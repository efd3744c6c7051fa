/*
 * Data for a recommended app held in public fields, with getIconUrl choosing one of four icon URLs
 * by screen density.
 */
package pt.staples.app.models;

import android.util.DisplayMetrics;

import java.util.List;

public class RecommendedApp {
	
	public int Id;
	public String Name;
	public int Rate;
	public String Genres;
	public String Price;
	public String IconX1;
	public String IconX08;
	public String IconX06;
	public String IconX04;
	public String Developer;
	public String OS;
	public String Devices;
	public String Description;
	public String AppUrl;
	
	public List<AppScreenshot> Screenshots;
	
	/**
	 * Thresholds are inclusive upper bounds: 160 or below gives IconX04, up to 240 gives IconX06,
	 * up to 320 gives IconX08, and anything higher, such as 480, gives IconX1.
	 */
	public String getIconUrl(int density) {
		String iconUrl;
        if(density <= DisplayMetrics.DENSITY_MEDIUM) {
            iconUrl = IconX04;
        }
        else if(density <= DisplayMetrics.DENSITY_HIGH) {
            iconUrl = IconX06;
        }
        else if(density <= DisplayMetrics.DENSITY_XHIGH) {
            iconUrl = IconX08;
        }
        else {
            iconUrl = IconX1;
        }
        return iconUrl;
	}
}
