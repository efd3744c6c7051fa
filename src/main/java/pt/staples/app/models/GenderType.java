/*
 * Two genders whose values are localized strings, read from the app context when the enum class is
 * first loaded, so the context must be ready by then and later language changes are not reflected.
 */
package pt.staples.app.models;

import pt.staples.app.R;
import pt.staples.app.StaplesApplication;

public enum GenderType {
    MALE(StaplesApplication.getContext().getString(R.string.male)), FEMALE(
            StaplesApplication.getContext().getString(R.string.female));

    private final String value;

    private GenderType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * MALE gives 2, FEMALE 1.
     */
    public int getIntValue() {
	int intValue = 0;
    	switch(this) {
	    	case MALE:
	    		intValue = 2;
	    		break;
	    	case FEMALE:
	    		intValue = 1;
	    		break;
	    	default:
	    		break;
    	}
    
    	return intValue;
    }

    /**
     * First character of the localized name; an empty resource string would throw.
     */
    public String getShortName() {
        return value.substring(0, 1);
    }
}
