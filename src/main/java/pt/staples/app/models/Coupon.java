/*
 * Plain coupon record whose fields are all strings; CouponOffer extends it.
 */
package pt.staples.app.models;

public class Coupon {
	public  String Code;
	public String EndDate;
	public String Value;
        public String ValueUnit;
	public String Description;
	public String Message;
	public String StartDate;
	public String ValidDate;
	public String VoucherColorTheme;
}
