/*
 * A promotion shown as a lead highlight. Public fields hold its text, code, price, date strings,
 * and image and thumbnail URLs at four scales. The overridden getters map each density level to
 * one of those fields, parse the start and end dates, and always report the PROMOTION type.
 */
package pt.staples.app.models;

import com.sylario.android.utils.BlissStringUtils;

import java.io.Serializable;
import java.util.Date;

import pt.staples.app.custom.utils.StaplesUtils;

public class PromotionItem extends ComparableLeadHighlight implements Cloneable, Serializable {

    private static final long serialVersionUID = -1672286844718085770L;

    public long Id;

    public String Title;

    public String TopTitle;

    public String Code;

    public String Price;

    public String Description;

    public String ImgX08;

    public String ImgX06;

    public String ImgX04;

    public String ImgX1;

    public String ThumbX08;

    public String ThumbX06;

    public String ThumbX04;

    public String ThumbX1;

    public String StartDate;

    public String EndDate;

    public String PromoDate;

    public boolean LeadingHighlight;

    public PromotionItem() {

    }

    /**
     * Returns a shallow copy from super.clone, or null if that throws CloneNotSupportedException.
     */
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

    /**
     * Density levels map to scale suffixes: XXHigh to X1, XHigh to X08, High to X06 and Medium to
     * X04; the thumbnail getters follow the same order.
     */
    @Override
    public String getImageXXHighURL() {
        return ImgX1;
    }

    @Override
    public String getImageXHighURL() {
        return ImgX08;
    }

    @Override
    public String getImageHighURL() {
        return ImgX06;
    }

    @Override
    public String getImageMediumURL() {
        return ImgX04;
    }

    @Override
    public String getThumbXXHighURL() {
        return ThumbX1;
    }

    @Override
    public String getThumbXHighURL() {
        return ThumbX08;
    }

    @Override
    public String getThumbHighURL() {
        return ThumbX06;
    }

    @Override
    public String getThumbMediumURL() {
        return ThumbX04;
    }

    /**
     * A blank StartDate gives null; any other text is left to StaplesUtils.parseDate.
     */
    @Override
    public Date getStartDate() {
        if (BlissStringUtils.isStringBlank(StartDate)) {
            return null;
        } else {
            return StaplesUtils.parseDate(StartDate);
        }

    }

    @Override
    public Date getEndDate() {
        if (BlissStringUtils.isStringBlank(EndDate)) {
            return null;
        } else {
            return StaplesUtils.parseDate(EndDate);
        }
    }

    @Override
    public long getId() {
        return Id;
    }

    @Override
    public LeadType getType() {
        return LeadType.PROMOTION;
    }

}
