/*
 * A social link with its position, URL and icon URLs at four scales. getIconUrl picks one icon by
 * screen density, and clone returns a shallow copy or null.
 */
package pt.staples.app.models;

import android.util.DisplayMetrics;

import java.io.Serializable;

public class SocialLink implements Cloneable, Serializable {

    private static final long serialVersionUID = 306452740250459731L;

    public long Id;
	public long Position;
	public String URL;
	
	public String IconX08;
	public String IconX06; 
	public String IconX04;
	public String IconX1;

	
	/**
	 * Bounds are inclusive: a density of 213 is above 160 but not above 240, so it gets IconX06,
	 * while exactly 240 also gets IconX06.
	 */
	public String getIconUrl(int density) {

		String iconUrl;
        if(density <= DisplayMetrics.DENSITY_MEDIUM){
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

	public SocialLink() {

    }

	@Override
	public Object clone() {
		Object clone;
        try {
        	clone = super.clone();
        } catch (CloneNotSupportedException e) {
        	clone = null;
        }
        return clone;
	}
}
