/*
 * Plain data holder for a promo code's title, text, dates and code.
 */
package pt.staples.app.models;

public class PromoCode {
	
	public int Id;
	public String Title;
	public String Description;
	public String StartDate;
	public String EndDate;
	public String ValidatyDate;
	public String Code;

}
