/*
 * A store's contact details, postal code parts, two schedule lines and map coordinates, held in
 * public fields and serializable and cloneable.
 */
package pt.staples.app.models;

import java.io.Serializable;

public class Store implements Cloneable, Serializable {

    private static final long serialVersionUID = -6683683635656614854L;

    public long Id;

    public String Title;

    public String Email;

    public String Address1;

    public String Address2;

    public String CP3;

    public String CP4;

    public String CPLocation;

    public String Phone;

    public String Fax;

    public String ContactCenter;

    public String Manager;

    public String Schedule1;

    public String Schedule2;

    /**
     * Latitude and Longitude are 0.0 until they are set.
     */
    public double Latitude;

    public double Longitude;

    public Store() {

    }

    /**
     * Shallow copy via super.clone; returns null only if that throws CloneNotSupportedException.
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
}
