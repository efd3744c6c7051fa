package pt.staples.app.models;

import java.io.Serializable;

/**
 * A product found by its EAN-13. Passed to ProductDetailsActivity as an intent extra.
 */
public class ProductItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String Id;
	public String Ean13;
	public String Title;
	public String Content;
	public String ImgUrl;
	public String ProdUrl;
}
