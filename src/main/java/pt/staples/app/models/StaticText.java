/*
 * A text entry by Id and Type; Title and Description start empty, not null.
 */
package pt.staples.app.models;

public class StaticText {

	public StaticText() {
	}

	public int Id;
	public String Type;
	public String Title = "";
	public String Description = "";
}
