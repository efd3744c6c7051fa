/*
 * Serializable, cloneable flyer record with string dates, four density variants of its image URL
 * and a PDF URL.
 */
package pt.staples.app.models;

import android.util.DisplayMetrics;

import java.io.Serializable;

public class BookletItem implements Cloneable, Serializable {
    private static final long serialVersionUID = 1681163528935649970L;

    public long Id;
    public String Title;
    public String Date;
    public String StartDate;
    public String EndDate;
    public String ImgX04;
    public String ImgX06;
    public String ImgX08;
    public String ImgX1;
    public String PdfURL;

    /**
     * Up to 160 dpi returns ImgX04, up to 240 ImgX06, up to 320 ImgX08, otherwise ImgX1; for
     * example 320 returns ImgX08.
     */
    public String getImageUrl(int density) {
        String imageUrl;
        if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            // Medium Density
            imageUrl = ImgX04;
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            // High Density
            imageUrl = ImgX06;
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            // X-High Density
            imageUrl = ImgX08;
        } else {
            // Xx-High Density
            imageUrl = ImgX1;
        }
        return imageUrl;
    }

    /**
     * Shallow copy: every field is copied by value or reference, and since the class implements
     * Cloneable the catch is never entered.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            // Not implemented since the object is cloneable
        }

        return object;
    }
}
