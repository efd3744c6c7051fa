/*
 * Plain prize record: points needed, id, value with its unit, and a description.
 */
package pt.staples.app.models;

public class Prize {
	public int PointsNeeded;
	public int PrizeId;
	public int Value;
	public String ValueUnit;
	public String Description;
}
