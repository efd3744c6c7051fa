package pt.staples.app.net.responses;

import pt.staples.app.models.ProductItem;

/**
 * Binds BaseResponse's Data to a single ProductItem for product results.
 */
public class ProductResponse extends BaseResponse<ProductItem> {
    ProductResponse() {}
}
