/*
 * Customer profile record with mostly string fields and contact-consent flags; two getters
 * translate the stored codes.
 */
package pt.staples.app.models;

public class CustomerItem implements Cloneable {
    public String Address;
    public String AvailablePoints;
    public String CP3;
    public String CP4;
    public String CPLocation;
    public String CardBarcode;
    public String CardDig;
    public String CardNumber;
    public String City;
    public String CurrentPoints;
    public String CustomerType;
    public String DateOfBirth;
    public String Email;
    public String Gender;
    public String IdCEC;
    public String NIF;
    public String Name;
    public String Phone;
    public String PhoneMobile;
    public String Profession;
    public int ProfessionId;
    public boolean SendEmail;
    public boolean SendPhone;
    public boolean SendPostal;
    public boolean SendSMS;
    public String StoreNumber;
    public String TotalAccumPoints;
    public boolean IsEmployee = false;

    /**
     * Gender must be non-null. It is compared with the first letter of each localized name, female
     * first, so if both names share a first letter that letter gives the female name; no match
     * returns an empty string.
     */
    public String getGender() {
        if (this.Gender.equals(GenderType.FEMALE.getShortName()))
            return GenderType.FEMALE.getValue();
        else if (this.Gender.equals(GenderType.MALE.getShortName()))
            return GenderType.MALE.getValue();
        else
            return "";
    }

    /**
     * CustomerType must be non-null; a value matching neither Biz nor ProfPlus falls back to
     * Guest.
     */
    public ClientType getCustomerType() {
        if (this.CustomerType.equals(ClientType.Biz.getValue()))
            return ClientType.Biz;
        else if (this.CustomerType
                .equals(ClientType.ProfPlus.getValue()))
            return ClientType.ProfPlus;
        else
            return ClientType.Guest;
    }
    
    /**
     * Shallow copy; the catch is never entered because the class implements Cloneable.
     */
    @Override
    public Object clone() {
	    Object object = null;
	    try {
	        object = super.clone();
	    } catch (CloneNotSupportedException e) {
	        //Not implemented since the object is cloneable
	    }
	    
	    return object;
    }
}
