/*
 * A news lead with string dates and four density variants each for image and thumbnail. It
 * implements the base class's getters from these fields, so base density selection and date
 * sorting apply.
 */
package pt.staples.app.models;

import com.sylario.android.utils.BlissStringUtils;

import java.io.Serializable;
import java.util.Date;

import pt.staples.app.custom.utils.StaplesUtils;

public class NewsItem extends ComparableLeadHighlight implements Cloneable, Serializable {
    private static final long serialVersionUID = 2544491140228749239L;

    public boolean LeadingHighlight;
    public long Id;
    /**
     * Not used by getStartDate; sorting reads StartDate instead.
     */
    public String Date;
    public String StartDate;
    public String EndDate;
    public String Title;
    public String TopTitle;
    public String ImgX04;
    public String ImgX06;
    public String ImgX08;
    public String ImgX1;
    public String ThumbX04;
    public String ThumbX06;
    public String ThumbX08;
    public String ThumbX1;
    public String Description;
    
    /**
     * Shallow copy; the catch is never entered because the class implements Cloneable.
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
    
    /**
     * X1 is the extra-extra-high variant, X08 extra-high, X06 high and X04 medium.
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
     * Blank or null StartDate gives null, which sorts after dated items; otherwise the string is
     * parsed on each call.
     */
    @Override
    public Date getStartDate() {
	return BlissStringUtils.isStringBlank(StartDate) ? null : StaplesUtils.parseDate(StartDate);
    }

    @Override
    public Date getEndDate() {
	return BlissStringUtils.isStringBlank(EndDate) ? null : StaplesUtils.parseDate(EndDate);
    }
    
    @Override
    public long getId() {
	return Id;
    }

    /**
     * Always NEWS.
     */
    @Override
    public LeadType getType() {
	return LeadType.NEWS;
    }
}
