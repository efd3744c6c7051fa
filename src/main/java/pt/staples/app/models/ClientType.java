package pt.staples.app.models;

/**
 * Customer types. getValue() is the code the server sends in CustomerItem.CustomerType.
 */
public enum ClientType {
	Biz("BIZ"), ProfPlus("PROFPLUS"), Guest("GUEST");

	private final String value;

	private ClientType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
