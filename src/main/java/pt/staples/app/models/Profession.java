/*
 * Plain record with an id, a name and an ordering number.
 */
package pt.staples.app.models;

public class Profession {
	public int Id;
	public String Name;
	public int Order;
}
