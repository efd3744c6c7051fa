/*
 * Title and description text plus a list of social links, which stays null if never filled.
 */
package pt.staples.app.models;

import java.util.List;

public class InfoAbout {

	public String Description;
	public String Title;
    public List<SocialLink> SocialLinks;

}
