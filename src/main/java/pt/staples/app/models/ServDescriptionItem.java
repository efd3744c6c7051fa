/*
 * Plain data for one service description: subtitle, message, dates and service id.
 */
package pt.staples.app.models;

public class ServDescriptionItem {
	
	public long Id;
	public String SubTitle;
	public String StartDate;
	public String EndDate;
	public String ServId;
	public String Message;
	

}
