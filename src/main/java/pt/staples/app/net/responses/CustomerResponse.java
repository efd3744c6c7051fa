package pt.staples.app.net.responses;

import pt.staples.app.models.CustomerItem;

/**
 * Binds BaseResponse's Data to a single CustomerItem for customer results.
 */
public class CustomerResponse extends BaseResponse<CustomerItem> {
    CustomerResponse() {}
}
