package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.Store;

/**
 * Binds BaseResponse's Data to a list of Store for store listings.
 */
public class StoresListingResponse extends BaseResponse<List<Store>> {
    StoresListingResponse() {}
}
