package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.ServiceItem;

/**
 * Binds BaseResponse's Data to a list of ServiceItem for service listings.
 */
public class ServicesListingResponse extends BaseResponse<List<ServiceItem>> {
    ServicesListingResponse() {}
}
