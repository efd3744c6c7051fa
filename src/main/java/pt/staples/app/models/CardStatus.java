package pt.staples.app.models;

/**
 * Card status values. Fields ending in OS and CC belong to each card type.
 */
public class CardStatus {
	public String EmmittedOn;
	
	public String UpdatedOn;
	
	/*
	 * Specific rules for card type OS
	 */
	public String AccumulatedOS;
	
	public String ReimburseOS;
	
	public String MissingOS;
	
	public String MessageOS;
	
	public boolean ShowSpecialMsgOS;
	
	/*
	 * Specific rules for card type CC
	 */
	
	public String AccumulatedCC;
	
	public String ReimburseCC;
	
	public String MissingCC;
	
	public String MessageCC;
	
	public String AccumulateUntil;
	
	public boolean ShowSpecialMsgCC;
}
